/*
 * Tracks the app's open activities in one static, insertion-ordered map keyed by class simple
 * name, so only one instance per activity class is held. addActivity moves an entry to the end,
 * which makes the last key the top activity. The finish methods remove entries and call finish().
 * AppExit finishes everything, logs out through DataSender, stops the TCP service via
 * MyApplication and then kills the process. getTopActivityName and getActivity expect addActivity
 * to have created the map first.
 */
package com.galsadex.emergency;

import android.app.Activity;

import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.view.activity.BaseActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AppManager {
	/**
	 * Static, so every AppManager instance shares one map; LinkedHashMap keeps insertion order, so
	 * the last key is the activity added most recently.
	 */
	private static LinkedHashMap<String, Activity> activityStack;
	public AppManager(){}
	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity){
		if(activityStack==null){
			activityStack=new LinkedHashMap<>();
		}
		
		// Removing before putting moves an existing key to the end, because put alone keeps its
		// old position; e.g. with keys A,B, adding A again gives B,A, so A becomes the top.
		activityStack.remove(activity.getClass().getSimpleName());
		activityStack.put(activity.getClass().getSimpleName(), activity);
	}
	
	/**
	 * 获取顶部activity名称
	 */
	public String getTopActivityName(){
		Set<String> keySet=activityStack.keySet();
		Iterator<String> iterator=keySet.iterator();
		String tempStr="";
		// Walks every key and keeps the last one; with an empty map the result stays "".
		while(iterator.hasNext()){
			tempStr=iterator.next();
		}
		return tempStr;
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity){
		if(activity!= null){
			// The lookup is by class name, so any instance of the same class matches; an untracked
			// activity is not finished.
			if(activityStack.containsKey(activity.getClass().getSimpleName())){
				activityStack.remove(activity.getClass().getSimpleName());
				activity.finish();
			}
			
        }
	}

	/**
	 * 得到制定的Activity
	 */
	public BaseActivity getActivity(String mapKey){
		BaseActivity baseActivity = null;
		// Returns null for a null or empty key or an absent entry; the cast assumes every stored
		// activity is a BaseActivity.
		if(!"".equals(mapKey) && null != mapKey){
			Activity activity = activityStack.get(mapKey);
			if(null != activity)
				baseActivity = (BaseActivity)activityStack.get(mapKey);
		}
		return  baseActivity;
	}
	
	/**
	 * 结束所有Activity
	 */
	public  void finishAllActivity(){
		if(activityStack != null && activityStack.size() >0){
			for(Map.Entry<?, ?> entry : activityStack.entrySet()) {
			    Activity activity = (Activity) entry.getValue();
			    activity.finish();
			}
		// Cleared after the loop rather than removing inside it, so the entry iteration is never
		// modified while in progress.
		activityStack .clear();
		}
	}
	
	/**
	 * 应用退出时调用
	 */
	public void AppExit(){
		try{
			finishAllActivity();
			finishAllActivity();
			DataSender.getInstance().logout();
			MyApplication.getInstance().stopTcp();
	        //关闭应用的进程
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}catch(Exception e){
			e.printStackTrace();
		}
	 }
}
