/*
 * Lists photo albums with each album's name, its photo count and a cover thumbnail, using the
 * shared image options from MyApplication.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.AlbumInfo;
import com.galsadex.emergency.utils.ThumbnailsUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 显示相册列表的Adapter
 */
public class NewImageBucketAdapter extends IVTCommonAdapter<AlbumInfo> {
    private DisplayImageOptions options;

    public NewImageBucketAdapter(Context mContext, List<AlbumInfo> datas, int layoutId) {
        super(mContext, datas, layoutId);

        options = MyApplication.getInstance().getLoadUtils().getOptions();
    }

    @Override
    public void convert(IVTViewHolder ivtViewHolder, AlbumInfo itemBean) {
        Log.e("TODO", itemBean.getList().size() + "");
        // The count is the size of the album's photo list.
        ivtViewHolder.setText(R.id.count, itemBean.getList().size() + "");

        ivtViewHolder.setText(R.id.name, itemBean.getName_album());

        // The selection marker in the shared item layout is always hidden in the album list.
        ivtViewHolder.findItemChildView(R.id.isselected).setVisibility(View.GONE);
        // The cover is loaded only for albums with at least one photo. Its URI comes from
        // ThumbnailsUtil, using the album's image id and file path.
        if (itemBean.getList() != null && itemBean.getList().size() > 0)
            ivtViewHolder.setImageResource(R.id.image, options, ThumbnailsUtil.MapgetHashValue(itemBean.getImage_id(), itemBean.getPath_file()));
    }
}
