/*
 * Shows the contract documents under one order, using the order id and fund code that page 152
 * passes in. Each call to visible() loads the items through getContractSubList into DetailAdapter,
 * or shows the empty view. An item with a non-empty path shows an arrow; a click on it calls
 * previewContractOrder with the item's file name and contract id. The returned URL is opened
 * through RouteManager, or a network error toast appears if the URL is missing. The loading dialog
 * covers only this preview request, not the list request.
 */
package com.sollenex.fund.quoation.detail.pe;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.ContractDetailListRsp;
import com.sollenex.fund.commonlib.model.ContractUrl;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.RecyclerViewWithEmpty;
import com.logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 152 opens this page through RouteManager.openPage with this pageId, 160.
 */
@DJRouteNode(
    pageId = 160,
    path = "/pe/contract/detail",
    desc = "私募-我的合同-合同列表")
public class PeContractDetailListPage extends FunctionPage {
  protected RecyclerViewWithEmpty contractList;
  protected View marginView;
  protected SimpleDraweeView topImage;
  protected TextView contentText;
  protected TextView explainText;
  protected View emptyView;

  View rootView;
  DetailAdapter adapter;

  /**
   * Read from the keys that page 152 puts in the Bundle; both stay null if no Bundle is given.
   */
  String orderId;
  String fundCode;

  public PeContractDetailListPage(WindowController mWinlorController, Bundle params) {
    super(mWinlorController, params);
    if (null != params) {
      orderId = params.getString("key_order_id");
      fundCode = params.getString("key_code");
    }
    setupViews();
  }

  private void setupViews() {
    rootView = ViewInflater.inflate(R.layout.layout_contract_detail_list, null);
    bindViews(rootView);
    adapter = new DetailAdapter();
    contractList.setAdapter(adapter);
    contractList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
  }

  @Override
  public TitleBar.TitleBarConfig getTitlebarParams() {
    // Unlike page 152, this page uses a standard title bar.
    return TitleBar.createTitleConfig("合同列表");
  }

  @Override
  public View getView() {
    return rootView;
  }

  @Override
  public void visible() {
    super.visible();
    // Reloads every time the page is shown; setItems replaces the list instead of appending to it.
    loadDetailList();
  }

  private void loadDetailList() {
    HttpSubscriber subscriber = new HttpSubscriber() {
      @Override
      public void onNext(Object data) {
        handleDetailList((ContractDetailListRsp) data);
      }

      // Nothing to do here, because no loading dialog is shown for the list request.
      @Override
      public void onCompleted() {

      }

      @Override
      public void onRspError(int errorCode, String errorMsg) {
        super.onRspError(errorCode, errorMsg);
        Logger.log(errorMsg);
        // Earlier items stay in the adapter; only the empty view is attached.
        contractList.setEmptyView(emptyView);
      }

      @Override
      public void onHttpError(VolleyError error) {
        super.onHttpError(error);
        Logger.log(error.toString());
        contractList.setEmptyView(emptyView);
      }

      public void handleDetailList(ContractDetailListRsp rsp) {
        // A null response, a null list or an empty list all clear the adapter and show the empty
        // view.
        if (null == rsp || null == rsp.items || rsp.items.size() == 0) {
          adapter.setItems(new ArrayList<ContractDetailListRsp.Items>());
          contractList.setEmptyView(emptyView);
          return;
        }

        adapter.setItems(rsp.items);
      }
    };

    addSubscription(subscriber);

    FundHttpManager.getInstance().getFundApi().getContractSubList(fundCode, orderId, subscriber);
  }

  private void bindViews(View rootView) {
    contractList = (RecyclerViewWithEmpty) rootView.findViewById(R.id.rv_contract);
    marginView = rootView.findViewById(R.id.margin_view);
    topImage = (SimpleDraweeView) rootView.findViewById(R.id.top_image);
    contentText = (TextView) rootView.findViewById(R.id.content_text);
    explainText = (TextView) rootView.findViewById(R.id.explain_text);
    emptyView = rootView.findViewById(R.id.empty_view);
  }


  public class DetailAdapter extends RecyclerView.Adapter<DetailViewHolder> {

    List<ContractDetailListRsp.Items> items = new ArrayList<>();

    public void bindItem(DetailViewHolder holder, int position) {
      final ContractDetailListRsp.Items item = items.get(position);
      if (null == item) {
        return;
      }

      // Shares the item layout with page 152, but this list shows only names, so the date view is
      // hidden.
      holder.dateText.setVisibility(View.GONE);
      holder.nameText.setText(item.name);
      // Items without a file path cannot be opened
      if (FundStringUtil.isEmpty(item.path)) {
        holder.itemView.setClickable(false);
        holder.arrowIcon.setVisibility(View.GONE);
      } else {
        // The arrow is shown again because a recycled holder may have hidden it for an item
        // without a path.
        holder.arrowIcon.setVisibility(View.VISIBLE);
      }

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The path is checked again at click time, so an item without a path does nothing when
          // tapped.
          if (FundStringUtil.isEmpty(item.path)) {
            return;
          }
          // Only the file name and contract id are sent; the path decides just whether the item
          // can be opened.
          loadContractUrl(item.fileName, item.contractId);
        }
      });
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
      bindItem(holder, position);
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return inflateViewHolder(parent, viewType);
    }

    public DetailViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
      return new DetailViewHolder(ViewInflater.inflate(R.layout.layout_contract_item, parent, false));
    }

    @Override
    public int getItemCount() {
      // The margin view is only shown while the list is empty
      if (items.size() == 0) {
        marginView.setVisibility(View.VISIBLE);
      } else {
        marginView.setVisibility(View.GONE);
      }
      return items.size();
    }

    /**
     * Clears and copies, so the adapter never shares the response's list.
     */
    public void setItems(List<ContractDetailListRsp.Items> items) {
      this.items.clear();
      this.items.addAll(items);
      notifyDataSetChanged();
    }
  }

  public class DetailViewHolder extends RecyclerView.ViewHolder {
    TextView nameText;
    TextView dateText;
    ImageView arrowIcon;

    public DetailViewHolder(View itemView) {
      super(itemView);
      nameText = (TextView) itemView.findViewById(R.id.tv_fd_name);
      dateText = (TextView) itemView.findViewById(R.id.tv_date);
      arrowIcon = (ImageView) itemView.findViewById(R.id.iv_arrow_right);
    }
  }

  @Override
  public int getPageID() {
    return 160;
  }

  /**
   * Sends one preview request per click. onStart shows the dialog, and onCompleted or either error
   * callback dismisses it.
   */
  private void loadContractUrl(String fileName, String contractId) {
    HttpSubscriber subscriber = new HttpSubscriber() {
      @Override
      public void onNext(Object data) {
        handleContractUrl((ContractUrl) data);
      }

      @Override
      public void onStart() {
        super.onStart();
        showLoadingDialog();
      }

      @Override
      public void onCompleted() {
        dismissLoadingDialog();
      }

      @Override
      public void onRspError(int errorCode, String errorMsg) {
        super.onRspError(errorCode, errorMsg);
        dismissLoadingDialog();
      }

      @Override
      public void onHttpError(VolleyError error) {
        super.onHttpError(error);
        dismissLoadingDialog();
      }

      public void handleContractUrl(ContractUrl data) {
        // A null response or an empty URL shows the net_error_msg toast instead of opening a page.
        if (null == data || FundStringUtil.isEmpty(data.getContractUrl())) {
          Toast.makeText(getHostActivity(), ResourceUtil.getString(R.string.net_error_msg),
              Toast.LENGTH_SHORT).show();
          return;
        }

        // Opens the returned contract URL in a page run by this page's window controller.
        RouteManager.getInstance().openUrlSimple(mWindowController, data.getContractUrl());
      }
    };

    addSubscription(subscriber);

    FundHttpManager.getInstance().getFundApi().previewContractOrder(fileName, contractId, subscriber);
  }
}
