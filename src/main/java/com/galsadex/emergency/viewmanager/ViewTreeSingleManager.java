/*
 * Keeps already built pagers by string key so they can be fetched instead of built again,
 * BasePager in one map and BaseNisPager in another. Each constructor creates only its own map, so
 * the Nis methods need an instance made with a Context and the others one made without.
 * getInstance returns the static field when set, otherwise a new manager.
 */
package com.galsadex.emergency.viewmanager;

import android.content.Context;

import com.galsadex.emergency.pager.BaseNisPager;
import com.galsadex.emergency.view.adapter.BasePager;

import java.util.HashMap;
import java.util.Map;

public class ViewTreeSingleManager {
	private Map<String,BasePager> viewHibenateLst;
	
	private Map<String,BaseNisPager> viewHibenateNihiss;
	
	public static ViewTreeSingleManager viewTreeSingleManager;
	
	public ViewTreeSingleManager(){
		viewHibenateLst = new HashMap<String, BasePager>();
	}
	public ViewTreeSingleManager(Context contxext){
		viewHibenateNihiss = new HashMap<String, BaseNisPager>();
	}
	public static ViewTreeSingleManager getInstance(){
		if(viewTreeSingleManager == null)
			return new ViewTreeSingleManager();
		else
			return viewTreeSingleManager;
	}
	public static ViewTreeSingleManager getInstance(Context contxext){
		if(viewTreeSingleManager == null)
			return new ViewTreeSingleManager(contxext);
		else
			return viewTreeSingleManager;
	}
	public boolean isFinishInflate(String key){
		return viewHibenateLst.containsKey(key);
	}
	public boolean isFinishNisInflate(String key){
		return viewHibenateNihiss.containsKey(key);
	}
	public BasePager getInilatePager(String key){
		// Returns null for a key never added.
		if(isFinishInflate(key)){
			return viewHibenateLst.get(key);
		}else{
			return null;
		}
	}
	public BaseNisPager getInilateNisPager(String key){
		if(isFinishNisInflate(key)){
			return viewHibenateNihiss.get(key);
		}else{
			return null;
		}
	}
	public void addView(String key, BasePager value){
		// Null or empty keys and null values are ignored; an existing key is replaced.
		if(key!=null && !"".equals(key) && value!=null){
			viewHibenateLst.put(key, value);
		}
	}
	
	public void addNisView(String key, BaseNisPager value){
		if(key!=null && !"".equals(key) && value!=null){
			viewHibenateNihiss.put(key, value);
		}
	}
}
