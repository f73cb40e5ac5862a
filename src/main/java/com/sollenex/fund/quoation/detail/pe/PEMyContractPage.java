/*
 * Shows a list of contract entries for the fund code passed in the page parameters, and each entry
 * opens route page 160 with that fund code and the entry's order id. The constructor reads the
 * parameters, inflates and binds the views, then shows the loading dialog. Each call to visible()
 * requests the list through getContractList, and the subscriber either fills ContractAdapter or
 * attaches the empty view to the list. The dialog is dismissed on completion or on either error.
 * The adapter's getItemCount also switches the margin view, so that view follows the list size.
 */
package com.sollenex.fund.quoation.detail.pe;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.pe.PeContractRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.RecyclerViewWithEmpty;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The pageId here matches the 152 that getPageID returns.
 */
@DJRouteNode(
    path = "/pe/my/contract",
    pageId = 152,
    desc = "私募我的合同页")
public class PEMyContractPage extends FunctionPage {
  protected View statusBarView;
  protected ImageView backButton;
  protected TextView titleText;
  protected TextView fdNameText;
  protected RelativeLayout actionBar;
  protected RecyclerViewWithEmpty contractList;
  protected View marginView;
  protected SimpleDraweeView topImage;
  protected TextView contentText;
  protected TextView explainText;
  protected View emptyView;

  /**
   * Both fields stay null when the page is opened without a Bundle; fundCode is sent with the
   * request and forwarded on each item click.
   */
  String fundName;
  String fundCode;

  View rootView;
  ContractAdapter adapter;

  /**
   * The loading dialog is shown here, before the first request in visible(), and only the
   * subscriber callbacks dismiss it.
   */
  public PEMyContractPage(WindowController mWinlorController, Bundle params) {
    super(mWinlorController, params);
    if (null != params) {
      fundName = params.getString("key_name");
      fundCode = params.getString("key_code");
    }
    setupViews();
    showLoadingDialog();
  }

  private void setupViews() {
    rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_pe_contrasts, null);

    // Must run right after inflation, because every later step uses the view fields that bindViews
    // fills.
    bindViews(rootView);

    adapter = new ContractAdapter();
    contractList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
    contractList.setAdapter(adapter);
    // The spacer takes its height from getFundTopPadding, because this page draws its own action
    // bar; getTitlebarParams returns null.
    statusBarView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        FundViewUtils.getFundTopPadding()));

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mWindowController.showPrevious();
      }
    });
  }

  @Override
  public void visible() {
    super.visible();
    // Runs each time the page becomes visible; setContracts replaces the adapter's contents, so
    // repeated loads do not duplicate rows.
    loadContracts();
  }

  private void loadContracts() {
    HttpSubscriber subscriber = new HttpSubscriber() {
      @Override
      public void onNext(Object data) {
        handleContracts((PeContractRsp) data);
      }

      @Override
      public void onCompleted() {
        // Dismisses the dialog on the success path; the two error callbacks dismiss it themselves.
        dismissLoadingDialog();
      }

      @Override
      public void onHttpError(VolleyError error) {
        super.onHttpError(error);
        dismissLoadingDialog();
        // On failure the adapter keeps whatever it held before, and only the empty view is
        // attached.
        contractList.setEmptyView(emptyView);
      }

      @Override
      public void onRspError(int errorCode, String errorMsg) {
        super.onRspError(errorCode, errorMsg);
        dismissLoadingDialog();
        contractList.setEmptyView(emptyView);
      }

      public void handleContracts(PeContractRsp rsp) {
        // A null response, a null list or an empty list all show the empty view, and the adapter
        // is cleared.
        if (null == rsp || null == rsp.contracts || rsp.contracts.size() == 0) {
          adapter.setContracts(new ArrayList<PeContractRsp.Contract>());
          contractList.setEmptyView(emptyView);
          return;
        }
        adapter.setContracts(rsp.contracts);
      }
    };

    addSubscription(subscriber);
    // The fund code is sent with the fixed status argument "success".
    FundHttpManager.getInstance().getFundApi().getContractList(fundCode, "success", subscriber);
  }

  @Override
  public View getView() {
    return rootView;
  }


  /**
   * Keeps its own list, which is changed only through setContracts.
   */
  public class ContractAdapter extends RecyclerView.Adapter<ContractViewHolder> {
    List<PeContractRsp.Contract> contracts = new ArrayList<>();

    public void bindItem(ContractViewHolder holder, int position) {
      if (null == contracts) {
        return;
      }
      final PeContractRsp.Contract contract = contracts.get(position);
      // createdAt is passed to the Date(long) constructor, so it is read as epoch milliseconds
      // before being formatted with DateUtils.datePattern.
      holder.dateText.setText(DateUtils.formatDate(new Date(contract.createdAt), DateUtils.datePattern));
      holder.fdNameText.setText(contract.fdName);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Bundle bundle = new Bundle();
          // PeContractDetailListPage, route 160, reads these same "key_code" and "key_order_id"
          // keys.
          bundle.putString("key_code", fundCode);
          bundle.putString("key_order_id", contract.orderId);
          RouteManager.getInstance().openPage(mWindowController, 160, bundle);
        }
      });

      // The last item has no divider line
      if (position == contracts.size() - 1) {
        View view = holder.itemView.findViewById(R.id.line);
        view.setVisibility(View.GONE);
      } else {
        // The line is made visible again because a recycled holder may have been the last row
        // earlier, with its line hidden.
        holder.itemView.findViewById(R.id.line).setVisibility(View.VISIBLE);
      }
    }


    @Override
    public void onBindViewHolder(ContractViewHolder holder, int position) {
      bindItem(holder, position);
    }

    /**
     * RecyclerView calls this often, so the margin view stays in step with the list, for example
     * visible after an empty response and hidden once at least one contract is set.
     */
    @Override
    public int getItemCount() {
      // The margin view is only shown while the list is empty
      if (contracts.size() > 0) {
        marginView.setVisibility(View.GONE);
      } else {
        marginView.setVisibility(View.VISIBLE);
      }
      return contracts.size();
    }


    @Override
    public ContractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return inflateViewHolder(parent, viewType);
    }

    /**
     * Copies the entries into the adapter's own list; an empty argument leaves zero items and the
     * margin view visible.
     */
    public void setContracts(List<PeContractRsp.Contract> contracts) {
      this.contracts.clear();
      this.contracts.addAll(contracts);
      notifyDataSetChanged();
    }

    public ContractViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
      return new ContractViewHolder(ViewInflater.inflate(R.layout.layout_contract_item, parent, false));
    }
  }

  public class ContractViewHolder extends RecyclerView.ViewHolder {
    TextView fdNameText;
    TextView dateText;

    public ContractViewHolder(View itemView) {
      super(itemView);
      fdNameText = (TextView) itemView.findViewById(R.id.tv_fd_name);
      dateText = (TextView) itemView.findViewById(R.id.tv_date);
    }
  }

  /**
   * Looks up every view in the inflated layout; a missing id leaves its field null, and later
   * calls on that field would then fail.
   */
  private void bindViews(View rootView) {
    statusBarView = rootView.findViewById(R.id.v_status_bar);
    backButton = (ImageView) rootView.findViewById(R.id.iv_back);
    titleText = (TextView) rootView.findViewById(R.id.tv_my_contract);
    fdNameText = (TextView) rootView.findViewById(R.id.tv_fd_name);
    actionBar = (RelativeLayout) rootView.findViewById(R.id.ll_action_bar);
    contractList = (RecyclerViewWithEmpty) rootView.findViewById(R.id.rv_contract);
    marginView = rootView.findViewById(R.id.margin_view);
    topImage = (SimpleDraweeView) rootView.findViewById(R.id.top_image);
    contentText = (TextView) rootView.findViewById(R.id.content_text);
    explainText = (TextView) rootView.findViewById(R.id.explain_text);
    emptyView = rootView.findViewById(R.id.empty_view);
  }

  @Override
  public int getPageID() {
    return 152;
  }

  /**
   * With no title bar config, the page relies on the action bar and back button in its own layout.
   */
  @Override
  public TitleBar.TitleBarConfig getTitlebarParams() {
    return null;
  }
}
