/*
 * Lists the latest reports for a stock, up to maxCount, as vertical report rows. setStockQuote
 * stores the quote and sends a paged request. Each non-empty response replaces every row, and the
 * last row added hides its divider.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.LinearLayout
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.StockReport
import com.sollenex.temp.stock.StockQuote

/**
 * 个股综合 - F10 综合评级区域 - 研报（最多加载 3 篇）
 */
internal class F10CNCompositeReportView: LinearLayout {

  /**
   * Used both as the page size of the request and as the cap on rows shown.
   */
  private val maxCount = 3

  private var stockQuote: StockQuote = StockQuote()

  constructor(context: Context) : super(context) {
    this.orientation = VERTICAL
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    this.orientation = VERTICAL
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int
  ) : super(context, attrs, defStyleAttr) {
    this.orientation = VERTICAL
  }

  fun setStockQuote(stockQuote: StockQuote) {
    this.stockQuote = stockQuote
    loadReports()
  }

  private fun loadReports() {
    // A blank symbol sends no request, so existing rows remain.
    if (!TextUtils.isEmpty(stockQuote.symbol)) {
      // Asks for page 1 with maxCount items.
      StockClientManager.instance().basicApi.getLatestReportsPaged(stockQuote.symbol,
          1, maxCount, object: ResponseListener<ArrayList<StockReport>> {
        override fun onResponse(data: ArrayList<StockReport>?) {
          // A null or empty response keeps the current rows instead of clearing them.
          if (data.isNullOrEmpty()) {
            return
          }
          removeAllViews()
          // index of the last item to show
          var count = data.size - 1
          if (count >= maxCount) {
            count = maxCount - 1
          }
          for (i in 0..count) {
            val reportItemView = F10CNCompositeReportItemView(context)
            reportItemView.bind(i, stockQuote, data[i])
            if (i == count) {
              // 移除末尾分隔线
              reportItemView.hideDivider()
            }
            addView(reportItemView)
          }
        }

        // Errors are ignored and the rows stay unchanged.
        override fun onErrorResponse(error: SNBFClientException) {

        }
      })
    }
  }
}
