/*
 * Shows a list of title strings for NihissActivity and highlights the row whose index equals the
 * activity's itemNum with inverted colours. Each row reuses a ViewHolder stored in the view's tag,
 * and its text size is the stored preference minus two. Touching a row passes its position and
 * TextView to the activity's dissWindowAndColor. The listener returns false, so the touch is not
 * consumed.
 */
package com.galsadex.emergency.view.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.view.activity.NihissActivity;

import java.util.List;

public class NihissTitleAdapter extends BaseAdapter {
	private NihissActivity context;
	private List<String> mList;
	/**
	 * Read once when the adapter is created, so a later change to the text size preference needs a
	 * new adapter.
	 */
	private int pSize=SharedPreferencesHelper.getInstance().getTextSizes();
	public NihissTitleAdapter(NihissActivity context,List<String> mList){
		this.context=context;
		this.mList=mList;
	}	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers index mList by position themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder=null;

		if(convertView==null){
			// A fresh row is inflated only when no recycled view is given; the holder goes into
			// its tag for reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.nihis_item,null);
			viewholder=new ViewHolder();
			viewholder.item=(TextView)convertView.findViewById(R.id.nis_item);
			convertView.setTag(viewholder);
		}else{
			viewholder=(ViewHolder)convertView.getTag();
		}
		
		// The selected row gets light text on the button colour, and all other rows get black text
		// on the light background.
		if(context.itemNum==position){
			viewholder.item.setText(mList.get(position));
			viewholder.item.setTextColor(context.getResources().getColor(R.color.backWrite));
			viewholder.item.setBackgroundColor(context.getResources().getColor(R.color.back_button));
		}else{
			viewholder.item.setText(mList.get(position));
			viewholder.item.setTextColor(context.getResources().getColor(R.color.black));
			viewholder.item.setBackgroundColor(context.getResources().getColor(R.color.backWrite));
		}
		viewholder.item.setTextSize(pSize-2);
		// The lambda-free anonymous listener needs an effectively final local, and viewholder is
		// assigned more than once.
		ViewHolder holder=viewholder;
		
			// The listener is replaced on every bind, so a recycled row reports its current
			// position rather than an old one.
			viewholder.item.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					context.dissWindowAndColor(position,holder.item);
					// Returning false leaves the event unconsumed, so other touch and click
					// handling still runs.
					return false;
				}
			});
		
		return convertView;
	}
	
	 public class ViewHolder{
		public TextView item;
	}

}
