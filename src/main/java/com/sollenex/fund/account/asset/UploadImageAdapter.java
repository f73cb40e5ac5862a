package com.sollenex.fund.account.asset;

import com.sollenex.fund.account.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.methodProvider.AppService;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供上传图片的数据适配器
 */
public class UploadImageAdapter extends BaseAdapter {

    /**
     * Real paths first, then at most one "file_path_add" entry at the end; getCount includes that
     * entry.
     */
    protected List<String> items = new ArrayList<>();

    private LayoutInflater inflater;
    /**
     * Upper bound checked by setData and removeItem before appending the add entry, and passed on
     * to the image selector.
     */
    private int maxCount = 1; //默认1张

    private Context context;

    /**
     * 图片加载配置
     */
    DisplayImageOptions imageOptions;

    public UploadImageAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        // The loading, empty-URI and failure placeholders all use card_icon_add; RGB_565 stores 2
        // bytes per pixel instead of ARGB_8888's 4.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(getAddIconRes()).showImageForEmptyUri(getAddIconRes()).showImageOnFail(getAddIconRes()).build();
        this.context = context;
    }
    private int getAddIconRes() {
        return R.drawable.card_icon_add;
    }

    /**
     * 设置最大的显示张数
     */
    public void setMaxCount(int count) {
        this.maxCount = count;
    }

    /**
     * Replaces the contents wholesale. With maxCount 3, a list of 2 gives [a, b, add] (count 3),
     * and a list of 3 gives [a, b, c]. A null list gives only [add]. A list longer than maxCount
     * is kept whole with no add entry.
     */
    public void setData(List<String> list) {
        items.clear();

        if (list!=null)
            items.addAll(list);

        //最后加一个添加的标志
        if (list==null || list.size()< maxCount) {
            items.add("file_path_add");
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public String getImagePath(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getImagePath(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return bindView(position, convertView, parent);
    }

    protected View bindView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so each row starts from
        // the layout's defaults with fresh listeners.
        convertView = inflater.inflate(R.layout.dj_cmy_list_item_upload_image, parent, false);

        if (getItemViewType(position) == 1) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        ImageView buttonDelete = (ImageView) convertView.findViewById(R.id.delete);
        ImageView isGifImageView = (ImageView) convertView.findViewById(R.id.gif_tag);

        final String imagePath = items.get(position);
        // The add entry returns early, so it gets neither a delete listener nor an image load.
        if (imagePath.equals("file_path_add")) {
            buttonDelete.setVisibility(View.GONE);
            isGifImageView.setVisibility(View.GONE);
            showAddButton(imageView);
            return convertView;
        }
        // Case-insensitive, so "A.GIF" also shows the tag.
        if (imagePath.toLowerCase().endsWith(".gif")) {
            isGifImageView.setVisibility(View.VISIBLE);
        }
        // position is captured at bind time; removeItem calls notifyDataSetChanged, which rebinds
        // rows with their new positions.
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(position);
            }
        });
        ImageLoader.getInstance().displayImage("file://" + imagePath, imageView, imageOptions);
        return convertView;
    }

    private void showAddButton(ImageView imageView) {
        imageView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.add_photo));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //上传图片的
                AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (appService != null) {
                    // Nothing happens if the plugin lookup returns null; the selector gets the
                    // current real paths, not the add entry.
                    appService.openImageSelector(context, true, true, maxCount, getImagePaths(), 100);
                }
            }
        });
    }

    /**
     * 返回真正选择的图片（排除添加图标）
     */
    public ArrayList<String> getImagePaths() {
        // Works on a copy, so callers cannot change items; only the last slot is checked because
        // that is the only place the add entry is put.
        ArrayList<String> result = new ArrayList<>();
        result.addAll(items);
        if (result.size() > 0) {
            final int index = result.size() - 1;
            if("file_path_add".equals(result.get(index))) {
                result.remove(index);
            }
        }
        return result;
    }

    /**
     * Re-adds the add entry when the count drops below maxCount, unless it is already last. With
     * maxCount 3, [a, b, c] minus a gives [b, c, add]; [a, b, add] minus a gives [b, add] with no
     * second add entry.
     */
    private void removeItem(int position) {
        items.remove(position);
        if (items.size() < maxCount) {
            if(items.isEmpty() || !"file_path_add".equals(items.get(items.size()-1))) {
                items.add("file_path_add");
            }
        }
        notifyDataSetChanged();
    }
}
