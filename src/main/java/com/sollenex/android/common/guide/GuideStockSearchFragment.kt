/*
 * Runs the stock-search step of a guide flow: the user types a keyword, matching stocks appear in
 * a grid, and tapping one follows it and hands its symbol to the guide listener. Each text change
 * schedules a search 500 ms later, and the keyboard's editor action searches at once. Responses
 * fill the adapter or show the empty layout. The grid's visibility is the shared state: GONE means
 * the input was cleared, so late responses are ignored. Views and adapter are wired in
 * onActivityCreated, so the host activity must already exist and be a GuideInterestedActivity.
 */
package com.sollenex.android.common.guide

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.GroupDialogHelper
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.common.adapter.InterestSearchAdapter
import com.sollenex.android.common.format.JsonHelper
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.model.ResultBean
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.temp.AppBaseActivity
import com.sollenex.temp.stock.Stock

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import rx.functions.Action0

/**
 * 股票搜索页面
 */
class GuideStockSearchFragment : GuideBaseFragment() {
  /**
   * Views bind lazily to the inflated layout. deleteText and ivDelete both bind
   * action_delete_text: one toggles its visibility, the other clears the input.
   */
  private val inputText: EditText by bindView(R.id.search_input_text)
  private val deleteText: ImageView by bindView(R.id.action_delete_text)
  private val tvSkip: TextView by bindView(R.id.tv_skip)
  private val searchGridView: GridView by bindView(R.id.gird_search)
  private val emptyLayout: RelativeLayout by bindView(R.id.empty_layout)
  private val tvTitle: TextView by bindView(R.id.tv_title)
  private val tvContent: TextView by bindView(R.id.tv_content)
  private val ivDelete: ImageView by bindView(R.id.action_delete_text)
  /**
   * Null until setupAdapter runs; the search callbacks use adapter!!, so they rely on that having
   * happened first.
   */
  private var adapter: InterestSearchAdapter? = null
  /**
   * Last keyword sent to searchStocks, null before any search; read on selection to tag the
   * tracking event.
   */
  private var searchKeyword: String? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_guide_stock_search, container, false)
  }

  /**
   * setupViews attaches the text watcher before the adapter exists, which is why the watcher uses
   * adapter?.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    setupViews()
    setupAdapter()
  }

  private fun setupAdapter() {
    adapter = InterestSearchAdapter(context)
    searchGridView.adapter = adapter
    adapter?.onStockSelectListener = object : InterestSearchAdapter.OnStockSelectListener {
      override fun onStockSelected(stock: Stock) {
        followStocks(stock.symbol)
        // The tracking event is reported only after at least one search has run, so picks without
        // a keyword send nothing.
        if (!TextUtils.isEmpty(searchKeyword)) {
          val event = TrackEvent(626, 2)
          event.addProperty("content", searchKeyword)
          EventFacade.report(event)
        }
      }
    }
  }

  private fun setupViews() {
    // Both lookups pass a default string as the third argument; if getGuideConfig returns null,
    // the texts from the layout stay.
    val activity = activity as GuideInterestedActivity
    val jsonObject = activity.getGuideConfig()
    if (null != jsonObject) {
      tvTitle.text = JsonHelper.getString(jsonObject, "startTile", "添加一只你最关注的股票")
      tvContent.text = JsonHelper.getString(jsonObject, "startSubTitle", "获得更精准的内容推荐")
    }
    // Focus and show the soft keyboard so the user can type straight away.
    inputText.requestFocus()
    val manager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.showSoftInput(inputText, 0)
    inputText.addTextChangedListener(textWatcher)
    tvSkip.setOnClickListener {
      if (listener != null) {
        listener?.onSkip()
      }
    }
    inputText.setOnEditorActionListener(editorActionListener)
    ivDelete.setOnClickListener { inputText.setText("") }
  }

  /**
   * Consumes the action only for non-blank input; whitespace-only text returns false and leaves
   * default handling alone.
   */
  private val editorActionListener: TextView.OnEditorActionListener = TextView.OnEditorActionListener { v, actionId, event ->
    val editable = inputText.text
    val searchString = editable!!.toString()
    if (!TextUtils.isEmpty(searchString.trim())) {
      GroupDialogHelper.hideKeyboard(activity as AppBaseActivity?)
      searchStocks(editable!!.toString().trim())
      true
    } else {
      false
    }
  }

  /**
   * An empty vararg makes no request; only the first symbol is passed to the listener on response.
   */
  private fun followStocks(vararg symbols: String) {
    if (symbols.isEmpty()) {
      return
    }
    ApiManager.getHttpClient()
        .followStocks(symbols, 1, object : HostBoundListener<ResultBean<*>>((activity as Liveness?)!!) {
          // The listener is notified on any response, even a null or unsuccessful bean; the
          // success toast needs isData to be true.
          override fun onResponse(resultBean: ResultBean<*>?) {
            if (listener != null) {
              listener?.onStockSelected(symbols[0])
              if (resultBean != null && resultBean.isData) {
                SNBNoticeManager.showToast(activity, 3, getString(R.string.ok_follow_success))
              }
            }
          }

          override fun onErrorResponse(error: SNBFClientException) {
            ToastUtils.showError(error)
          }
        })
  }

  /**
   * 搜索股票
   */
  private fun searchStocks(keyword: String) {
    // Guarding here keeps the (activity as Liveness?)!! below from failing once the fragment is
    // detached.
    if (activity == null) {
      return
    }
    searchKeyword = keyword
    ApiManager.getHttpClient()
        .searchStocks(keyword, 1, 50, SNBAccountManager.getInstance().tokenTime, object : HostBoundListener<ArrayList<Stock>>((activity as Liveness?)!!) {
          override fun onResponse(stocks: ArrayList<Stock>?) {
            //如果List view隐藏，不更新view。 这里是处理一种情况，用户在request没成功之前把字删除了
            if (searchGridView.visibility == View.GONE) {
              return
            }
            // A null or empty list shows the empty layout; otherwise the grid is made visible
            // before the adapter is filled.
            if (stocks == null || stocks.size == 0) {
              showEmptyState()
              return
            } else {
              emptyLayout.visibility = View.GONE
              searchGridView.visibility = View.VISIBLE
            }
            // The keyword goes to the adapter along with the stocks it matched.
            adapter!!.setKeyword(keyword)
            adapter!!.setStocks(stocks)
          }

          override fun onErrorResponse(error: SNBFClientException) {
            ToastUtils.showError(error)
            // After an error, cleared input (grid GONE) stays blank instead of switching to the
            // empty layout.
            if (searchGridView.visibility != View.GONE) {
              showEmptyState()
            }
          }
        })
  }

  /**
   * 显示空布局
   */
  private fun showEmptyState() {
    // Clears the adapter's rows before hiding the grid, so old results don't reappear when the
    // grid is shown again.
    adapter!!.setStocks(ArrayList())
    searchGridView.visibility = View.GONE
    emptyLayout.visibility = View.VISIBLE
  }

  private val textWatcher = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    // Empty text resets everything and sets the grid to GONE, the flag later responses check;
    // non-empty text shows the grid and delete icon and schedules a search.
    override fun afterTextChanged(editable: Editable) {
      if (TextUtils.isEmpty(editable.toString())) {
        searchGridView.visibility = View.GONE
        emptyLayout.visibility = View.GONE
        deleteText.visibility = View.GONE
        adapter?.setStocks(ArrayList())
      } else {
        searchGridView.visibility = View.VISIBLE
        emptyLayout.visibility = View.GONE
        deleteText.visibility = View.VISIBLE
        // The editable is read when the task runs, not when it is scheduled; typing "a" then "b"
        // quickly schedules two searches, and both send "ab".
        RxSchedulers.mainWorker.schedule(object : Action0 {
          override fun call() {
            searchStocks(editable.toString().trim())
          }
        }, 500, TimeUnit.MILLISECONDS)
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
