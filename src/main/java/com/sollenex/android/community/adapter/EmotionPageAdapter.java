/*
 * Pages grids of emoticon drawables in a ViewPager and reports taps to an
 * EmotionWidget.EmotionClickListener. The constructor splits three comma-separated string
 * resources into per-page texts and slices the face icon list into pages of 27, adding the list's
 * last icon to the first two pages. Each page gets a GridView whose cell position indexes the same
 * page's text list. A tap sends that text or a delete, and a long press shows it in a toast above
 * the cell.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.sollenex.android.R;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.widget.EmotionWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmotionPageAdapter extends PagerAdapter {

    /**
     * One drawable list per page; the text at the same page and index names the icon.
     */
    private List<List<Drawable>> emotionPages;
    private List<List<String>> emotionTexts;

    private EmotionWidget.EmotionClickListener emotionListener;


    public EmotionPageAdapter(Context context) {
        super();

        //init text set

        List<String> texts1 = Arrays.asList(ResourceUtil.getAppResources().getString(R.string.face_texts_slide1).split(","));
        List<String> texts2 = Arrays.asList(ResourceUtil.getAppResources().getString(R.string.face_texts_slide2).split(","));
        List<String> texts3 = Arrays.asList(ResourceUtil.getAppResources().getString(R.string.face_texts_slide3).split(","));
        emotionTexts = new ArrayList<>();
        emotionTexts.add(texts1);
        emotionTexts.add(texts2);
        emotionTexts.add(texts3);


        emotionPages = new ArrayList<>();
        List<Drawable> faceIconDrawables = PicUtil.getFaceIconDrawables(context);
        // For example, with 80 icons, page 0 takes icons 0 to 26 plus icon 79, page 1 takes 27 to
        // 53 plus 79, and page 2 takes 54 to 79.
        for (int i = 0; i < 3; i++) {

            int size = Math.min((i + 1) * 27, faceIconDrawables.size());
            List<Drawable> icons = new ArrayList<>();
            icons.addAll(faceIconDrawables.subList(i * 27, size));
            // Only the first two pages get the extra icon; the third already ends with it when its
            // slice reaches the end of the list.
            if (i < 2) {
                icons.add(faceIconDrawables.get(faceIconDrawables.size() - 1));
            }
            emotionPages.add(icons);
        }
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without a parent and added to the container by hand, since the returned object
        // must be the attached page.
        View parent = LayoutInflater.from(container.getContext()).inflate(R.layout.cmy_emotion_item, null);
        final GridView gridView = parent.findViewById(R.id.emoticon_grid_view);
        EmotionGridAdapter gridAdapter = new EmotionGridAdapter(container.getContext(), emotionPages.get(position));
        gridView.setAdapter(gridAdapter);
        // Both listeners capture the page position so that a cell index looks up that page's
        // texts.
        gridView.setOnItemClickListener((adapterView, view, i, l) -> onEmotionItemClick(position, adapterView, view, i, l));
        gridView.setOnItemLongClickListener((adapterView, view, i, l) -> onEmotionItemLongClick(position, container, adapterView, view, i, l));
        container.addView(parent);
        return parent;
    }

    private void onEmotionItemClick(int pagePosition, AdapterView<?> parent, View view, int position, long id) {
        String emotionDescText = emotionTexts.get(pagePosition).get(position);

        // A tap does nothing when there is no listener or the text is empty.
        if (emotionListener != null && !TextUtils.isEmpty(emotionDescText)) {
            // The [删除] entry triggers a delete instead of inserting text.
            if ("[删除]".equals(emotionDescText)) {
                emotionListener.onDeleteClick();
            } else {
                emotionListener.onEmotionClick(emotionDescText);
            }
        }
    }

    private boolean onEmotionItemLongClick(int pagePosition, ViewGroup container, AdapterView<?> adapterView, View view, int position, long l) {
        String emotionDescText = emotionTexts.get(pagePosition).get(position);

        Toast toast = Toast.makeText(container.getContext(), emotionDescText, Toast.LENGTH_SHORT);

        int[] itemLocation = new int[2];
        view.getLocationOnScreen(itemLocation);
        // The toast is raised one and a half cell heights. For example, a 100 px cell at y 900
        // puts it at y 750.
        int offsetY = (int) (view.getHeight() * 1.5);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, itemLocation[0], itemLocation[1] - offsetY);
        toast.show();
        // Returning true consumes the long press so that no click follows it.
        return true;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page object is its own root view.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The count is 3 once the constructor has run.
        return emotionPages == null ? 0 : emotionPages.size();
    }

    /**
     * May be null, and taps are then ignored.
     */
    public void setEmotionListener(EmotionWidget.EmotionClickListener emotionListener) {
        this.emotionListener = emotionListener;
    }
}
