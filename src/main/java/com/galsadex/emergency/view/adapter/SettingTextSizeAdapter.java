/*
 * Fills a three-row text-size preview from a list of strings. Row 0 shows the right-hand person
 * with its text and, once setUrl has supplied a path, an image loaded from HttpRequest.BASEPATH
 * plus that path. Rows 1 and 2 show the left-hand person with their text. Every row uses the
 * inherited pSize and a width cap from TextSizeActivity.nummax, so a size given to setTextSize
 * appears as rows are bound again.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.view.activity.setting.TextSizeActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class SettingTextSizeAdapter extends IVTCommonAdapter<String>{

	private DisplayImageOptions options;
	private String url;
	
	public SettingTextSizeAdapter(Context mContext, List<String> datas,
			int layoutId) {
		super(mContext, datas, layoutId);
		options = MyApplication.getInstance().getLoadUtils().getOptionsFrom();
	}

	@Override
	public void convert(IVTViewHolder ivtViewHolder, String itemBean) {
		// Rows past position 2 are left untouched by convert.
		if(ivtViewHolder.getmPos() == 0){
			ivtViewHolder.findItemChildView(R.id.right_person).setVisibility(View.VISIBLE);
			ivtViewHolder.findItemChildView(R.id.left_person).setVisibility(View.GONE);
			ivtViewHolder.setText(R.id.text_1,itemBean);
			((TextView)ivtViewHolder.findItemChildView(R.id.text_1)).setTextSize(pSize);
			((TextView)ivtViewHolder.findItemChildView(R.id.text_1)).setMaxEms(TextSizeActivity.nummax);
			// With no url set, the image view keeps whatever it already shows.
			if(url!=null){
				ivtViewHolder.setImageResource(R.id.aid_image_1, options, HttpRequest.BASEPATH+url);
			}
		}else if(ivtViewHolder.getmPos() == 1){
			ivtViewHolder.findItemChildView(R.id.left_person).setVisibility(View.VISIBLE);
			ivtViewHolder.findItemChildView(R.id.right_person).setVisibility(View.GONE);
			ivtViewHolder.setText(R.id.text,itemBean);
			((TextView)ivtViewHolder.findItemChildView(R.id.text)).setTextSize(pSize);
			((TextView)ivtViewHolder.findItemChildView(R.id.text)).setMaxEms(TextSizeActivity.nummax);
		}else if(ivtViewHolder.getmPos() == 2){
			ivtViewHolder.findItemChildView(R.id.left_person).setVisibility(View.VISIBLE);
			ivtViewHolder.findItemChildView(R.id.right_person).setVisibility(View.GONE);
			ivtViewHolder.setText(R.id.text,itemBean);
			((TextView)ivtViewHolder.findItemChildView(R.id.text)).setTextSize(pSize);
			((TextView)ivtViewHolder.findItemChildView(R.id.text)).setMaxEms(TextSizeActivity.nummax);
		}
	}
	
	public void setTextSize(int size){
		// Overwrites the base class's pSize, which convert reads for all three text views.
		this.pSize = size;
	}
	public void setUrl(String url){
		this.url=url;
	}

}
