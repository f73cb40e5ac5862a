/*
 * Shows topics as cover images with an optional title, using the inflater and context from
 * StockRecyclerAdapter. Each bind loads the cover, sets the title's visibility from the topic
 * type, and attaches a click. The click reports a tracking event with the title and then opens the
 * topic's link.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import com.sollenex.android.stockmodule.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.model.SimpleTopic;

import java.util.List;

public class QuotesTopicRecyclerAdapter extends StockRecyclerAdapter {

  private List<SimpleTopic> topics;

  public QuotesTopicRecyclerAdapter(Context context) {
    super(context);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new QuotesTopicRecyclerAdapter.TopicViewHolder(inflater.inflate(R.layout.quotes_us_topic_item, parent, false));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindTopic((QuotesTopicRecyclerAdapter.TopicViewHolder) holder, position);
  }

  @Override
  public int getItemCount() {
    // A null topic list gives zero items.
    return topics == null ? 0 : topics.size();
  }

  private void bindTopic(TopicViewHolder holder, int position) {
    final SimpleTopic topic = topics.get(position);
    holder.coverImage.loadImage(topic.getCover());
    // type 为 0 时不显示标题
    if (topic.getType() == 0) {
      // Visibility is set in both branches because holders are recycled and may still carry the
      // other state.
      holder.titleText.setVisibility(View.GONE);
    } else {
      holder.titleText.setVisibility(View.VISIBLE);
      holder.titleText.setText(topic.getTitle());
    }

    // Set anew on each bind so the click uses this position's topic; the event is reported before
    // the link opens.
    holder.coverImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        TrackEvent event = new TrackEvent(2800, 35);
        event.addProperty("name", topic.getTitle());
        EventFacade.report(event);
        DefaultUrlOpener.INSTANCE.open(context, topic.getLink());
      }
    });
  }

  /**
   * Static, so a holder keeps no reference to the adapter.
   */
  public static class TopicViewHolder extends RecyclerView.ViewHolder {
    NetImageView coverImage;
    TextView titleText;

    public TopicViewHolder(View v) {
      super(v);
      coverImage = (NetImageView) v.findViewById(R.id.tactic_image);
      titleText = (TextView) v.findViewById(R.id.tactic_title);
    }
  }
}
