/*
 * Shows a full-screen pager of images in one of two modes: select mode (0) pages the ImageStore
 * list and lets the user add or remove images in an ordered list of selected paths, capped by a
 * maximum; display mode (1) pages only the passed paths and offers a counter and delete. onCreate
 * reads the intent extras, then builds views and the adapter, then attaches listeners;
 * bindListeners dereferences views found in onShown, so that order is required. Page changes go
 * through onPageSelected to selectPosition, which refreshes the checkbox or counter and the edit
 * button. Edits go to IMGEditActivity with request code 255, and the returned path replaces
 * entries in both lists. Every exit returns the selected paths, a done flag and whether any edited
 * path is still selected.
 */
package me.nereo.multi_image_selector.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.sollenex.android.commonui.theme2.StatusBarUtil2
import com.sollenex.temp.AppBaseActivity

import java.io.Serializable
import java.util.Collections
import java.util.Locale

import me.nereo.multi_image_selector.R
import me.nereo.multi_image_selector.adapter.PreviewPagerAdapter
import me.nereo.multi_image_selector.bean.ImageItem
import me.nereo.multi_image_selector.data.ImageStore
import me.nereo.multi_image_selector.edit.ui.IMGEditActivity
import me.nereo.multi_image_selector.session.EditSessionHelper
import me.nereo.multi_image_selector.utils.StatusBarHelper
import me.nereo.multi_image_selector.widget.ImagePreviewThumbView
import me.nereo.multi_image_selector.widget.PreviewViewPager

@Suppress("DEPRECATION")
class ImagePreviewActivity : AppBaseActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {
    private var barLayout: LinearLayout? = null

    private var selectBarLayout: LinearLayout? = null

    private var doneText: TextView? = null

    private var checkboxSelect: ImageView? = null

    private var previewPager: PreviewViewPager? = null

    private var actionBackLayout: RelativeLayout? = null

    private var deleteImageText: TextView? = null

    private var itemInFolderText: TextView? = null

    private var editText: TextView? = null

    /**
     * Assigned in onShown before any method reads it; an earlier access would throw.
     */
    private lateinit var previewThumbView: ImagePreviewThumbView

    /**
     * Pager position of the shown page; it indexes images in select mode and selectedImagePaths in
     * display mode.
     */
    private var currentPosition = 0

    /**
     * Defaults to 9 when the extra is absent. A value of 1 means a new pick replaces the old one,
     * with no numbered icons and no thumbnail updates.
     */
    private var maxSelectNum = 0

    // model 0-选择   1-展示
    private var selectModel = 0

    private var pagerAdapter: PreviewPagerAdapter? = null

    /**
     * Created on first use by findCachedView.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Empty when ImageStore returns null; onImageEdited replaces entries in place.
     */
    private var images: ArrayList<ImageItem> = ArrayList()

    /**
     * Order of insertion sets the number drawn on the checkbox icon; in display mode this list is
     * what the pager pages.
     */
    private var selectedImagePaths: ArrayList<String?>? = ArrayList()

    /**
     * Not the current state: while true, the next toggleBars call hides the bars and enters
     * fullscreen; each call flips it.
     */
    private var barsHidden = true

    /**
     * Every path returned by the editor, kept to decide EXTRA_SHOW_TOAST on finish.
     */
    private var editedPaths = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }
        setContentView(R.layout.mis_activity_image_preview)
        readIntentExtras()
        onShown()
        bindListeners()
    }

    /**
     * EXTRA_MODEL is absent when launched through startPreview, so it reads as 0 (select mode);
     * both start helpers put the path list, which the cast needs.
     */
    private fun readIntentExtras() {
        maxSelectNum = intent.getIntExtra(EXTRA_MAX_SELECT_NUM, 9)
        currentPosition = intent.getIntExtra(EXTRA_POSITION, 0)
        selectModel = intent.getIntExtra(EXTRA_MODEL, 0)
        selectedImagePaths = intent.getSerializableExtra(EXTRA_ALL_SELECTED_IMAGE_PATHS) as ArrayList<String?>
        images = loadImages()
    }

    fun onShown() {
        setStatusBarEnabled(false)
        StatusBarUtil2.setStatusBarColor(this, Color.BLACK)
        StatusBarHelper.setup(this)

        previewThumbView = findViewById(R.id.image_preview_thumb_view)
        previewThumbView.setData(this, selectedImagePaths, maxSelectNum, images, currentPosition)
        barLayout = findViewById(R.id.bar_layout)
        actionBackLayout = findViewById(R.id.rl_action_back)
        selectBarLayout = findViewById(R.id.select_bar_layout)
        doneText = findViewById(R.id.done_text)
        deleteImageText = findViewById(R.id.delete_image)
        itemInFolderText = findViewById(R.id.tv_item_in_folder)
        checkboxSelect = findViewById(R.id.checkbox_select)
        editText = findViewById(R.id.edit_text)

        // The listener is attached only in bindListeners, after setCurrentItem, so the first page
        // never reaches onPageSelected; the initial checkbox or counter is set here instead.
        if (selectModel == 0) {
            previewThumbView.updateThumbs()
            updateDoneButton()
            selectPosition(currentPosition)
        } else {
            selectBarLayout!!.visibility = View.GONE
            checkboxSelect!!.visibility = View.GONE
            deleteImageText!!.visibility = View.VISIBLE
            itemInFolderText!!.visibility = View.VISIBLE
            updateCounterText(currentPosition)
        }

        previewPager = findViewById(R.id.preview_pager)
        pagerAdapter = PreviewPagerAdapter(supportFragmentManager, selectModel, images, selectedImagePaths!!)
        previewPager!!.adapter = pagerAdapter
        previewPager!!.setCurrentItem(currentPosition)
    }

    private fun loadImages(): ArrayList<ImageItem> {
        val list = ImageStore.getImages()
        // A null store result becomes an empty list, so later size checks work without null
        // handling.
        return if (list != null) list as ArrayList<ImageItem> else ArrayList()
    }

    private fun bindListeners() {
        previewPager!!.addOnPageChangeListener(this)
        actionBackLayout!!.setOnClickListener(this)
        checkboxSelect!!.setOnClickListener(this)
        doneText!!.setOnClickListener(this)
        deleteImageText!!.setOnClickListener(this)
        editText!!.setOnClickListener(this)
    }

    /**
     * With 3 paths selected and a maximum of 9, the label shows the count 3; with a maximum of 1
     * it shows the plain label. An empty selection disables the button and dims its text.
     */
    private fun updateDoneButton() {
        val hasSelected = selectedImagePaths!!.isNotEmpty()
        doneText!!.isEnabled = hasSelected
        if (hasSelected) {
            doneText!!.setTextColor(resources.getColor(R.color.mis_white))
        } else {
            doneText!!.setTextColor(resources.getColor(R.color.mis_opacity_white))
        }
        if (hasSelected && maxSelectNum > 1) {
            doneText!!.text = getString(R.string.mis_done_num, selectedImagePaths!!.size)
        } else {
            doneText!!.setText(R.string.mis_done)
        }
    }

    /**
     * Called for the first page and for every page change; the bounds check skips the checkbox
     * when position is past the end of images.
     */
    fun selectPosition(position: Int) {
        currentPosition = position
        if (selectModel == 0) {
            if (images.isNotEmpty() && images.size > position) {
                val image = images[position]
                updateCheckbox(isImageSelected(image), image, false)
            }
        } else {
            updateCounterText(position)
        }
        // 更新编辑按钮
        updateEditVisibility(position)
    }

    private fun updateEditVisibility(i: Int) {
        // Indexed by pager position into images in select mode, and into selectedImagePaths in
        // display mode. A position past the end leaves the button as it was.
        if ((selectModel == 0 && images.size > i) || (selectModel != 0 && selectedImagePaths!!.size > i)) {
            val path = if (selectModel == 0) images[i].path else selectedImagePaths!![i]
            // The check covers only ".gif" and ".GIF"; a mixed-case extension such as ".Gif"
            // leaves the button visible.
            if (path != null && (path.endsWith(".gif") || path.endsWith(".GIF"))) {
                editText!!.visibility = View.GONE
                return
            }
            editText!!.visibility = View.VISIBLE
        }
    }

    private fun updateCounterText(i: Int) {
        // Position 0 with 4 paths gives "1/4"; the fixed locale keeps the digits Western.
        itemInFolderText!!.text = String.format(Locale.CHINA, "%d/%d", i + 1, selectedImagePaths!!.size) //+1 元素的数量
    }

    /**
     * Removing the only remaining path closes the screen through onBackPressed, which returns the
     * now empty list. With 3 paths and position 2, the list shrinks to 2, the position moves to 1
     * and the counter reads "2/2"; at position 0 the position stays 0 and shows the item that was
     * next.
     */
    private fun removeCurrentImage() {
        selectedImagePaths!!.removeAt(currentPosition)
        if (selectedImagePaths!!.size == 0) {
            onBackPressed()
            return
        }
        pagerAdapter!!.setRefreshType(1)
        pagerAdapter!!.notifyDataSetChanged()
        // Position moves back one unless the removed item was the first.
        if (currentPosition > 0) {
            currentPosition--
        }
        previewPager!!.currentItem = currentPosition
        updateCounterText(currentPosition)
    }

    private fun showDeleteDialog() {
        MaterialDialog.Builder(this)
                .title(getString(R.string.mis_dialog_title))
                .content(getString(R.string.mis_dialog_content))
                .positiveText(getString(R.string.mis_dialog_positive))
                .negativeText(getString(R.string.mis_dialog_negative))
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        removeCurrentImage()
                    }
                }).show()
    }

    /**
     * For multi-select, the icon is looked up by name from the 1-based place of the path in the
     * selection, so the second selected path gets "mis_checkbox_selected_large_2". The zoom plays
     * only when animate is true, which is the case only when the user toggles.
     */
    private fun updateCheckbox(selected: Boolean, image: ImageItem, animate: Boolean) {
        checkboxSelect!!.isSelected = selected
        if (selected) {
            if (maxSelectNum == 1) {
                checkboxSelect!!.setImageResource(R.drawable.mis_checkbox_selected_large)
            } else {
                // 按选中顺序显示带序号的勾选图标
                val index = selectedImagePaths!!.indexOf(image.path)
                val order = String.format(Locale.CHINA, "mis_checkbox_selected_large_%d",
                        index + 1)
                val resId = resources.getIdentifier(order, "drawable", packageName)
                val drawable = resId
                checkboxSelect!!.setImageResource(drawable)
                if (animate) {
                    playZoomAnimation(checkboxSelect!!)
                }
            }
        } else {
            checkboxSelect!!.setImageResource(R.drawable.mis_checkbox_large)
        }
        if (maxSelectNum > 1) {
            previewThumbView.setSelectedImage(image)
        }
    }

    private fun playZoomAnimation(view: View) {
        val animation = AnimationUtils.loadAnimation(this, R.anim.mis_zoom_out)
        // A repeat count of 1 makes the animation play twice.
        animation.setRepeatCount(1)
        view.startAnimation(animation)
    }

    /**
     * Matches by path string equality, so two items with the same path count as the same
     * selection.
     */
    fun isImageSelected(image: ImageItem): Boolean {
        if (selectedImagePaths == null) {
            return false
        }
        for (imagePath in selectedImagePaths!!) {
            if (imagePath == image.path) {
                return true
            }
        }
        return false
    }

    /**
     * Sets only the fullscreen bit and keeps the other window flags; assigning attributes back
     * applies the change.
     */
    private fun setFullscreen() {
        val attrs = window.attributes
        attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.attributes = attrs
    }

    /**
     * Clears just the fullscreen bit with the inverted mask, leaving the other flags set.
     */
    private fun clearFullscreen() {
        val attrs = window.attributes
        attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
        window.attributes = attrs
    }

    fun toggleBars() {
        barLayout!!.visibility = if (barsHidden) View.GONE else View.VISIBLE
        if (selectModel == 0) {
            // The select bar is kept hidden in display mode, so it is toggled only in select mode.
            selectBarLayout!!.visibility = if (barsHidden) View.GONE else View.VISIBLE
        }
        if (barsHidden) {
            setFullscreen()
        } else {
            clearFullscreen()
        }
        barsHidden = !barsHidden
    }

    private fun finishWithResult(isDone: Boolean) {
        // disjoint is false when some edited path is still selected, which sets the toast flag to
        // true.
        val isShowToast = !Collections.disjoint(editedPaths, selectedImagePaths)
        val data = Intent()
        data.putExtra(IMAGE_OUTPUT_LIST, selectedImagePaths as Serializable?)
        data.putExtra(IS_DONE, isDone)
        data.putExtra(EXTRA_SHOW_TOAST, isShowToast)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * The result is set before super runs, so a back press still delivers the current selection
     * with isDone false.
     */
    override fun onBackPressed() {
        if (selectModel == 1) {
            finishWithResult(false)
        } else {
            finishWithResult(false)
        }
        super.onBackPressed()
    }

    override fun shouldSwipeBack(): Boolean {
        return false
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        selectPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Thumbnail clicks arrive here under the id mis_thumb_image.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.rl_action_back) {
            finishWithResult(false)
        } else if (id == R.id.checkbox_select) {
            toggleSelection()
        } else if (id == R.id.done_text) {
            finishWithResult(true)
        } else if (id == R.id.delete_image) {
            showDeleteDialog()
        } else if (id == R.id.mis_thumb_image) {
            onThumbClicked(v)
        } else if (id == R.id.edit_text) {
            openEditor()
        }
    }

    /**
     * The page image must be selected, but the editor gets the path at the thumbnail strip's
     * position, because the selection order can differ from images. EditSessionHelper is notified
     * on every click, even when nothing opens.
     */
    private fun openEditor() {
        if (images.isNotEmpty() && images.size > currentPosition) {
            val selectedImage = images[currentPosition]
            if (selectedImagePaths!!.contains(selectedImage.path)) {
                val position = currentPreviewIndex()
                if (selectedImagePaths!!.size > position) {
                    IMGEditActivity.start(this, selectedImagePaths!![position]!!, 255)
                }
            } else {
                Toast.makeText(this, "请先选中图片哦", Toast.LENGTH_SHORT).show()
            }
        }
        EditSessionHelper.onEditClicked()
    }

    private fun currentPreviewIndex(): Int {
        return previewThumbView.currentPosition
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 255 matches the request code used in openEditor.
        if (requestCode == 255 && resultCode == Activity.RESULT_OK) {
            onImageEdited(data?.getStringExtra("image_path"))
        }
    }

    /**
     * 编辑完成
     */
    private fun onImageEdited(path: String?) {
        editedPaths.add(path!!)
        val index = currentPreviewIndex()
        if (selectedImagePaths!!.size <= index) return
        if (images.size > currentPosition && !TextUtils.isEmpty(path)) {
            selectedImagePaths!![index] = path
            images[currentPosition] = ImageItem(path, "", 0, "")
            previewThumbView.setData(this, selectedImagePaths, maxSelectNum, images, currentPosition)
            previewThumbView.updateThumbs()
            pagerAdapter!!.setRefreshType(0)
            pagerAdapter!!.notifyDataSetChanged()
        }
    }

    private fun onThumbClicked(v: View) {
        // The tag holds the image path. Moving the pager fires onPageSelected, which updates the
        // checkbox and edit button.
        val path = v.tag as String
        for (image in images) {
            if (path == image.path) {
                val position = images.indexOf(image)
                previewPager!!.currentItem = position
                previewThumbView.setSelectedImage(image)
            }
        }
    }

    /**
     * selected is the state wanted after the tap. With a maximum of 9 and 9 already selected, a
     * new pick shows a toast and changes nothing. With a maximum of 1 the old pick is cleared, so
     * the new one replaces it.
     */
    private fun toggleSelection() {
        val selected = !checkboxSelect!!.isSelected
        if (selectedImagePaths!!.size >= maxSelectNum && selected && maxSelectNum != 1) {
            val toast = Toast.makeText(this, getString(R.string.mis_preview_message_max_num, maxSelectNum), Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            return
        }
        if (selectedImagePaths == null) {
            selectedImagePaths = ArrayList()
        }
        if (selectedImagePaths!!.size >= maxSelectNum && maxSelectNum == 1) {
            selectedImagePaths!!.clear()
        }

        // The image is taken from the pager's current item, not from currentPosition.
        val item = images[previewPager!!.currentItem]

        if (!selected) {
            for (selectedPath in selectedImagePaths!!) {
                if (selectedPath == item.path) {
                    selectedImagePaths!!.remove(selectedPath)
                    if (maxSelectNum > 1) {
                        previewThumbView.removeThumb(item)
                    }
                    // The break is needed: removing from the list inside its own for-each loop
                    // would throw ConcurrentModificationException on the next step.
                    break
                }
            }
        } else {
            selectedImagePaths!!.add(item.path)
            if (maxSelectNum > 1) {
                previewThumbView.addThumb(item)
            }
        }
        // The list is updated first, so updateCheckbox reads the new order for the numbered icon.
        updateDoneButton()
        updateCheckbox(selected, item, true)
    }

    /**
     * Caches lookups by id. A null result is looked up again on the next call, because null counts
     * as a miss.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![id]
        if (v == null) {
            v = findViewById(id)
            viewCache!![id] = v
        }
        return v
    }

    companion object {
        const val IMAGE_OUTPUT_LIST = "outputList"
        const val EXTRA_SHOW_TOAST = "isShowToast"
        val IS_DONE = "isDone"
        private val EXTRA_ALL_SELECTED_IMAGE_PATHS = "extra_all_selected_image_paths"
        val EXTRA_MODEL = "extra_model"
        private val EXTRA_POSITION = "position"

        private val EXTRA_MAX_SELECT_NUM = "maxSelectNum"

        /**
         * Opens select mode with request code 68; the mode extra is left out, so it reads as 0.
         */
        fun startPreview(context: Activity, allSelectedImagePaths: ArrayList<String>, maxSelectNum: Int, position: Int) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra(EXTRA_POSITION, position)
            intent.putExtra(EXTRA_MAX_SELECT_NUM, maxSelectNum)
            intent.putExtra(EXTRA_ALL_SELECTED_IMAGE_PATHS, allSelectedImagePaths)
            context.startActivityForResult(intent, 68)
        }

        /**
         * Opens display mode under the caller's request code. No maximum is passed, so it defaults
         * to 9.
         */
        fun startPreviewWithModel(context: Activity, selectImagePaths: ArrayList<String>, position: Int, requestCode: Int) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra(EXTRA_ALL_SELECTED_IMAGE_PATHS, selectImagePaths)
            intent.putExtra(EXTRA_POSITION, position)
            intent.putExtra(EXTRA_MODEL, 1)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
