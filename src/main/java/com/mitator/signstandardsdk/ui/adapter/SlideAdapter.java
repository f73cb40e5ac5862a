/*
 * Shows RiskLineEntity lines that the user confirms one at a time by dragging a cover view to the
 * right. Each entity's read and current flags set its row's look. Only the current row runs a
 * looping finger-hint animation and has an enabled cover. A drag must start in the left quarter of
 * the screen and be released past two thirds of the width. It then marks the row read, moves
 * current to the next row and rebinds all rows. Finishing the last row posts SlideSuccessEvent on
 * RxBus. The touch state and the Handler are held by the adapter and shared by all rows, and the
 * handler is cleared on detach.
 */
package com.mitator.signstandardsdk.ui.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.RxBus;
import com.mitator.signstandardsdk.R;
import com.mitator.signstandardsdk.event.SlideSuccessEvent;
import com.mitator.signstandardsdk.http.bean.RiskLineEntity;

import java.util.List;

/**
 * @describe: 左右滑动的adapter
 */

public class SlideAdapter extends RecyclerView.Adapter<SlideAdapter.SlideViewHolder> {

    /**
     * Entities are changed in place (read and current flags), so the caller's list reflects the
     * user's progress.
     */
    private List<RiskLineEntity> list;
    /**
     * Raw screen X of the latest touch event; it serves both as the base for each move delta and
     * as the release position tested on ACTION_UP.
     */
    private int lastX;
    /**
     * Screen width in px, read once. With 1080, a drag starts only if down is at X ≤ 270, and
     * completes only if released at X ≥ 720 (1080/3*2 in integer math).
     */
    private int width;
    boolean dragging = false;
    private Context context;
    /**
     * One handler serves every row, so removeCallbacksAndMessages(null) stops whichever row's
     * finger loop is running.
     */
    Handler handler = new Handler();

    public SlideAdapter(Context context, List<RiskLineEntity> list) {
        this.list = list;
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
    }

    @Override
    public SlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_risk_switch_line, parent, false);
        return new SlideViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SlideViewHolder holder, final int position) {
        holder.TvContent.setText(list.get(position).getContent());
        holder.TvContent1.setText(list.get(position).getContent());
        // This sets the read and unread look, but the current-flag branch below sets the cover's
        // enabled state and the finger's visibility again, overriding it.
        if (list.get(position).isRead()) {
            holder.IvFinger.setVisibility(View.GONE);
            holder.IvRead.setVisibility(View.VISIBLE);
            holder.ViewCover.setBackgroundResource(R.drawable.slide_trans);
            holder.TvLabel.setVisibility(View.GONE);
            holder.ViewCover.setEnabled(false);
        } else {
            holder.IvFinger.setVisibility(View.VISIBLE);
            holder.IvRead.setVisibility(View.INVISIBLE);
            holder.ViewCover.setBackgroundResource(R.drawable.slide_bg);
            holder.TvLabel.setVisibility(View.VISIBLE);
            holder.ViewCover.setEnabled(true);
        }
        // Slides the finger 0→300 px along X over 1 s, then reposts itself after 1 s, so the hint
        // loops until the handler is cleared.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ObjectAnimator mPropertyAnimator = new ObjectAnimator();
                mPropertyAnimator = ObjectAnimator.ofFloat(holder.IvFinger, "translationX", 0f, 300);
                //设置动画的过程时间是1秒

                mPropertyAnimator.setDuration(1000);
                if (mPropertyAnimator.isStarted()) {
                    return;
                }
                mPropertyAnimator.start();
                handler.postDelayed(this, 1000);
            }
        };
        // Clearing the handler first stops the loop of any previously bound current row, so only
        // one row animates.
        if (list.get(position).isCurrent()) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(runnable, 0);
            holder.ViewCover.setEnabled(true);
            holder.IvFinger.setVisibility(View.VISIBLE);
            holder.IvFingerSeat.setVisibility(View.GONE);
        } else {
            holder.ViewCover.setEnabled(false);
            holder.IvFinger.setVisibility(View.GONE);
            if (list.get(position).isRead()) {
                holder.IvFingerSeat.setVisibility(View.GONE);
            } else {
                holder.IvFingerSeat.setVisibility(View.VISIBLE);
            }
        }
        // Android does not call the touch listener of a disabled view, so only the current row
        // reacts. Returning true claims the whole gesture for the cover.
        holder.ViewCover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) motionEvent.getRawX();
                        // A down past the left quarter is ignored for dragging, so a gesture must
                        // begin near the cover's start edge.
                        if (lastX > width / 4) {
                            dragging = false;
                        } else {
                            holder.IvFinger.setVisibility(View.GONE);
                            holder.ViewCover.setBackgroundResource(R.drawable.slide_gradient);
                            dragging = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (dragging) {//拖动进行距离判断
                            // lastX holds the final position of the move sequence here; below two
                            // thirds of the width, only the hint and background are restored.
                            if (lastX < width / 3 * 2) {
                                holder.IvFinger.setVisibility(View.VISIBLE);
                                holder.ViewCover.setBackgroundResource(R.drawable.slide_bg);
                            } else {
                                // With 3 rows, completing row 1 makes row 2 current. Completing
                                // row 2 leaves no row current and posts the success event.
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setCurrent(false);
                                }
                                if (position < list.size() - 1) {
                                    list.get(position + 1).setCurrent(true);
                                }
                                list.get(position).setRead(true);
                                // Rebinding every row applies the new flags and restarts the
                                // finger loop on the new current row.
                                notifyDataSetChanged();
                                if (position == list.size() - 1) {
                                    RxBus.get().post(new SlideSuccessEvent(position));
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (dragging) {
                            holder.IvFinger.setVisibility(View.VISIBLE);
                            holder.ViewCover.setBackgroundResource(R.drawable.slide_bg);
                            // Requesting layout lets the parent position the cover again, which
                            // undoes the offsets applied by layout() during the drag.
                            holder.ViewCover.requestLayout();
                            dragging = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (dragging) {//控制拖动
                            //view跟随手指水平移动
                            int dx = (int) motionEvent.getRawX() - lastX;
                            // The drag moves the cover by the finger's delta. Example: with left
                            // 0, a move from X 100 to 160 gives dx 60 and left 60.
                            int left = holder.ViewCover.getLeft() + dx;
                            int right = holder.ViewCover.getRight() + dx;
                            // Left is clamped at 0 so the cover cannot move past its starting
                            // edge; the right side has no clamp.
                            if (left < 0) {
                                left = 0;
                                right = left + holder.ViewCover.getWidth();
                            }
                            // Calling layout() directly moves the view without changing its layout
                            // params, so any later layout pass resets the position.
                            holder.ViewCover.layout(left, holder.ViewCover.getTop(),
                                    right, holder.ViewCover.getBottom());
                            lastX = (int) motionEvent.getRawX();
                        }
                        break;
                }
                return true;
            }

        });
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clears the shared handler so the self-reposting finger loop stops once the adapter
        // leaves the RecyclerView.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 滑动文件
     */
    static class SlideViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both TvContent and TvContent1 receive the same line text.
         */
        LinearLayout ViewCover;
        ImageView IvFinger, IvFingerSeat, IvRead;
        TextView TvLabel, TvContent, TvContent1;

        public SlideViewHolder(View itemView) {
            super(itemView);
            ViewCover = itemView.findViewById(R.id.ViewCover);
            IvFinger = itemView.findViewById(R.id.IvFinger);
            IvFingerSeat = itemView.findViewById(R.id.IvFingerSeat);
            TvLabel = itemView.findViewById(R.id.TvLabel);
            IvRead = itemView.findViewById(R.id.IvRead);
            TvContent = itemView.findViewById(R.id.TvContent);
            TvContent1 = itemView.findViewById(R.id.TvContent1);
        }
    }
}
