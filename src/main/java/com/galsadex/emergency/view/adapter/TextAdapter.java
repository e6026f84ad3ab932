/*
 * Renders a string into a LinearLayout of TextViews, turning red each character that also appears
 * in a search query. The TextViews are cached as a list in the layout's tag and reused by index on
 * later calls, so a recycled row only creates or removes the difference.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsadex.emergency.utils.CharacterParser;

import java.util.ArrayList;
import java.util.List;

public class TextAdapter {

	private Context context;
	private int color;
	private int textSize;
	private CharacterParser characterParser;
	public TextAdapter(Context context) {
		super();
		this.context = context;
		characterParser = CharacterParser.getInstance();
	}
	public void setText(LinearLayout lLayout,char[] query,String itemString) {
		// The tag must be null or the list stored here by an earlier call.
		List<TextView> cache = (List<TextView>) lLayout.getTag();
		if (cache == null) {
			cache = new ArrayList<TextView>();
		}
		int usingSize = 0;
		int length = cache.size();
		// With a query, each character gets its own view: "abc" with query "b" yields three views
		// with only the middle one red. Without a query, one view holds the whole string.
		if(query!=null&&query.length>0){
			char[] substr = itemString.toCharArray();
			for (int i = 0; i < substr.length; i++) {
				TextView text = null;
				if (i < length) {
					// 直接从缓存中拿
					text = cache.get(i);
				}else {
					text = new TextView(context);
					lLayout.addView(text);
					cache.add(text);// 如果对应位置不存在，先存下缓存
				}
				// Runs before the query check because it resets the color; the red must be applied
				// after it.
				setTextParmas(text);
				for (char c : query) {
					if(c == substr[i]){
						text.setTextColor(Color.RED);
					}
				}
				text.setText(String.valueOf(substr[i]));
				usingSize++;
			}
		}else{
			TextView text = null;
			if (length > 0) {
				text = (TextView) cache.get(0);
			}else {
				text = new TextView(context);
				lLayout.addView(text);
				cache.add(text);
			}
			setTextParmas(text);
			text.setText(itemString);
			usingSize++;
		}
		clearCache(lLayout, cache, usingSize);
		lLayout.setTag(cache);
	}
	private void setTextParmas(TextView text){
    	// textSize and color stay 0 until setTextSize and SetColor are called.
    	text.setTextSize(textSize);
    	text.setTextColor(color);
		text.setMaxEms(3);
		text.setSingleLine(false);
		text.setGravity(Gravity.CENTER_VERTICAL);
	}
	public void SetColor(int color){
		this.color = color;
	}
	public void setTextSize(int size){
		this.textSize = size;
	}
	/**
	 * 根据当前对应关系结合缓存继续处理 ListView在拖动过程中，ConverView总共就只有这么几个,每个位置对应的ConvertView都是不一样的，
	 * 对于一个位置来说，我们要再测量的时候尽量利用现有的数据，少做处理。由于getView是一个个来处理的，每个位置来的时候我们不清楚前面或后面的位置上是什么情况的缓存，
	 * 但是可以确定的是同一个位置两次处理结果不一样，所以我把它缓存在了Tag中，拿出来确数据的来源之后再进行处理。
	 * 
	 * @param convertView
	 *            当前的缓存ConvertView
	 * @param cache
	 *            当前对应的children
	 * @param usingSize
	 *            已经使用的下标
	 */
	private void clearCache(View convertView, List<TextView> cache,
			int usingSize) {
		// Removes from the end down to usingSize in both layout and list so their indexes stay
		// aligned; e.g. 5 cached and 2 used removes indexes 4, 3 and 2.
		int allSize = cache.size();// 总共的Item数量
		if (usingSize < allSize) {// 如果使用量小于缓存，那么移除缓存，等待下一次被使用
			for (int i = allSize; i > usingSize; i--) {
				((LinearLayout) convertView).removeView(cache.get(i - 1));
				cache.remove(i - 1);
			}
		}
	}
}
