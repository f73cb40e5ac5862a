/*
 * Hosts an image grid fragment for picking pictures. onCreate styles the window, copies the
 * launching intent's settings into fields, and then passes them to the fragment as arguments under
 * the same keys. readIntentExtras must therefore run before attachImageGridFragment. A result for
 * request code 68 either closes the activity, returning the paths under "select_result", or makes
 * the grid redraw. Permission results are forwarded to the fragment.
 */
package com.sollenex.android.common.multiImageSelector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.common.camera.CameraSetting
import com.sollenex.android.commonui.statusbar.StatusBarHelper
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.temp.AppBaseActivity

/**
 * 多图选择.
 */
class MultiImageSelectorActivity : AppBaseActivity(){
    //最大图片选择次数，int类型
    private var maxSelectCount = 9
    //单选、多选模式，int类型
    private var selectCountMode = 1

    private var showCamera = true
    private var showCustomCamera = false
    /**
     * Stays null unless the intent carries it, and it reaches the fragment only when both camera
     * flags are true.
     */
    private var customCameraSetting:CameraSetting?=null
    /**
     * Set once in attachImageGridFragment; the callbacks below use ?. so they do nothing if it is
     * still null.
     */
    private var gridFragment: ImageGridFragment? = null
    //默认选择图片的路径,ArrayList<String>类型
    private var selectedList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置无ActionBar style
        setTheme(R.style.MIS_NO_ACTIONBAR)
        setContentView(R.layout.activity_multi_image_selector)
        supportActionBar?.hide()
        StatusBarHelper.setStatusBarColor(this, ResourceUtil.getAttrColor(R.attr.attr_nav_color, theme),false,false)
        // Must precede attachImageGridFragment, because the fragment bundle is built from the
        // fields filled here.
        readIntentExtras()
        attachImageGridFragment()
    }

    /**
     * 获取外部传递配置项
     */
    private fun readIntentExtras(){
        maxSelectCount = intent.getIntExtra("max_select_count",9)
        selectCountMode = intent.getIntExtra("select_count_mode",1)
        showCamera = intent.getBooleanExtra("show_camera",true)
        showCustomCamera = intent.getBooleanExtra("show_custom_camera",false)
        customCameraSetting = intent.getParcelableExtra<CameraSetting>("custom_camera_setting")
        // The default selection is read only in mode 1; in any other mode the list stays empty.
        if(selectCountMode == 1 && intent.hasExtra("default_selected_list"))
            selectedList = intent.getStringArrayListExtra("default_selected_list")
    }

    /**
     * 传递配置项到gridFragment
     */
    private fun attachImageGridFragment(){
        val bundle = Bundle()
        bundle.putInt("max_select_count",maxSelectCount)
        bundle.putInt("select_count_mode",selectCountMode)
        bundle.putBoolean("show_camera",showCamera)
        // The custom camera keys are written only when both flags are true. For example,
        // showCamera=false with showCustomCamera=true leaves both keys out of the bundle.
        if(showCamera && showCustomCamera){
            bundle.putBoolean("show_custom_camera",showCustomCamera)
            bundle.putParcelable("custom_camera_setting",customCameraSetting)
        }
        bundle.putStringArrayList("default_selected_list",selectedList)
        gridFragment = ImageGridFragment.newInstance(bundle)
        supportFragmentManager.apply {
            beginTransaction()
                    .add(R.id.image_grid, gridFragment!!)
                    .commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 68 is handled here; any other code goes no further than super.
        if(requestCode == 68){
            //自定义相机返回
            if(resultCode == Activity.RESULT_OK){
                // A missing extra defaults to false, which takes the redraw branch rather than
                // finishing.
                val isDone = data!!.getBooleanExtra("isDone",false)
                val outputList:ArrayList<String> = data.getSerializableExtra("outputList") as ArrayList<String>
                // When true, the camera's output list becomes this activity's result and the
                // activity closes; otherwise only the grid adapter is refreshed.
                if(isDone){
                    setResult(Activity.RESULT_OK, Intent().apply { putStringArrayListExtra("select_result",outputList) })
                    finish()
                }else{
                    //刷新grid
                    gridFragment?.getImageAdapter()?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun applyMethodProviderTheme() {
        val themeManager = AppEngine.getInstance()
        // Outside night mode the theme is left unchanged.
        if(themeManager.isNightMode()) setTheme(R.style.SNB_Theme_Night)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //交给子fragment处理
        gridFragment?.onRequestPermissionsResult(requestCode,permissions,grantResults)
    }
}
