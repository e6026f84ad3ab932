/*
 * Displays photos in a grid for picking one photo. Tapping a photo selects it, tapping it again
 * clears it, and the owner is told through TextCallback with the count and the absolute path.
 * Selection state lives in selectTotal, isOnclicked and tempPath, and in each PhotoInfo's
 * isSelected flag. convert shows the selected marker only for the photo whose absolute path equals
 * tempPath, and clears isSelected on the others when they are bound again.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.PhotoInfo;
import com.galsadex.emergency.utils.ThumbnailsUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 这个类主要是用来显示照片的适配器
 */
public class NewImageGridSingleAdapter extends IVTCommonAdapter<PhotoInfo> {

    private TextCallback textcallback = null;
    /**
     * Stays at 0 or 1, because a new pick first undoes the previous one through isOnclicked.
     */
    private int selectTotal = 0;
    private boolean isOnclicked = false;
    /**
     * Absolute path of the current pick. It is set to null when the pick is cleared.
     */
    private String tempPath;
    private DisplayImageOptions options;//图片展示

    public NewImageGridSingleAdapter(Context mContext, List<PhotoInfo> datas, int layoutId) {
        super(mContext, datas, layoutId);
        options = MyApplication.getInstance().getLoadUtils().getOptions();
    }

    // 自定义接口，用于回调选择结果
    public interface TextCallback {
        public void onListen(int count, String path);
    }

    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
    }

    @Override
    public void convert(IVTViewHolder ivtViewHolder, final PhotoInfo itemBean) {
        // 获取path
        Log.e("listView", "刷新");
        // The image view's tag holds the file path last loaded into it, so binding the same photo
        // again skips reloading it.
        Object obj = ivtViewHolder.findItemChildView(R.id.image).getTag();
        String curpath = "";
        if (obj != null) {
            curpath = (String) obj;
        }

        if (!curpath.equals(itemBean.getPath_file()) || obj == null) {
            ivtViewHolder.setImageResource(R.id.image, options, ThumbnailsUtil.MapgetHashValue(itemBean.getImage_id(), itemBean.getPath_file()));
        }

        ivtViewHolder.findItemChildView(R.id.image).setTag(itemBean.getPath_file());

        if (itemBean.isSelected && tempPath.equals(itemBean.getPath_absolute())) {
            ivtViewHolder.setImageResource(R.id.isselected, options, "drawable://2130837678");
            ivtViewHolder.findItemChildView(R.id.item_image_grid_text).setBackgroundResource(R.drawable.bgd_relatly_line);
        } else {
            ((ImageView) ivtViewHolder.findItemChildView(R.id.isselected)).setImageResource(R.color.transparent);
            ivtViewHolder.findItemChildView(R.id.item_image_grid_text).setBackgroundColor(0x00000000);
            // A photo that is no longer the current pick loses its flag here, so only one stays
            // selected after a refresh.
            itemBean.isSelected = false;
        }

        ivtViewHolder.findItemChildView(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemBean.isSelected = !itemBean.isSelected;
                if (itemBean.isSelected) {
                    // If another photo was already picked, its count and path are dropped first.
                    // Its isSelected flag is cleared only when convert runs for it again. For
                    // example, picking A and then B moves the total from 1 to 0 and back to 1,
                    // with tempPath set to B.
                    if (isOnclicked) {
                        selectTotal--;
                        tempPath = null;
                    }
                    selectTotal++;
                    tempPath = itemBean.getPath_absolute();
                    if (textcallback != null)
                        textcallback.onListen(selectTotal, tempPath);
                    isOnclicked = true;
                } else {
                    // Clearing the pick resets the count to 0 and reports a null path.
                    tempPath = null;
                    selectTotal = 0;
                    if (textcallback != null)
                        textcallback.onListen(selectTotal, tempPath);
                    isOnclicked = false;
                }
            }
        });
    }
}
