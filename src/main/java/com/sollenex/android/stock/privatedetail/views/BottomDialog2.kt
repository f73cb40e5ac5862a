/*
 * Bottom-anchored dialog explaining three fund risk metrics, each with its leading term in bold,
 * closed by tapping the confirm view. onCreate inflates the layout and fills the texts. show()
 * then docks the window to the bottom at full width with a slide animation.
 */
package com.sollenex.android.stock.privatedetail.views

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R

class BottomDialog2(context: Context, themes: Int) : Dialog(context, themes) {

    /**
     * These bound views are first read in onCreate after setContentView, so they resolve against
     * the inflated layout.
     */
    private val tvOne: TextView by bindView(R.id.tv_one)
    private val tvTwo: TextView by bindView(R.id.tv_two)
    private val tvThr: TextView by bindView(R.id.tv_thr)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_private_metric_introduce, null))
        findViewById<TextView>(R.id.tv_sure)?.setOnClickListener {
            this@BottomDialog2.dismiss()
        }
        val one = SpannableString("最大回撤：基金成立以来，基金净值走到最低点时的收益率回撤幅度的最大值。最大回撤用来描述买入后可能出现的最糟糕的情况。通常用来衡量该基金的抗风险能力。")
        // The bold span covers indices 0 to 3 (end 4 is exclusive), the term before the full-width
        // colon; the other two spans use 5 and 4 to match their own terms.
        one.setSpan(StyleSpan(Typeface.BOLD),0,4,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvOne.text = one

        val two = SpannableString("年化波动率：代表基金收益率的年化波动程度。通常用来衡量基金的风险水平，该比率越低，代表基金表现越平稳。若基金成立时间不足半年，不具备参考价值，不展示该数据。")
        two.setSpan(StyleSpan(Typeface.BOLD),0,5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvTwo.text = two

        val thr = SpannableString("夏普比率：衡量基金承担单位风险所获得的超额回报率，即每承受一单位总风险，会产生多少的超额报酬。该比率越高则基金承担单位风险得到的超额回报率越高。如果夏普比率为正值，说明基金平均收益率超过了无风险利率。若基金成立时间不足半年，不具备参考价值，不展示该数据。")
        thr.setSpan(StyleSpan(Typeface.BOLD),0,4,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvThr.text = thr
    }

    override fun show() {
        super.show()
        // Window changes come after super.show(); the attributes are edited and then assigned
        // back, because only the reassignment applies the new width and height.
        window!!.setWindowAnimations(R.style.slideBottomDialogAnim)
        window!!.setGravity(Gravity.BOTTOM)
        val layoutParams: WindowManager.LayoutParams = window!!.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = layoutParams
    }
}
