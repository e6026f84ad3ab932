/*
 * Keeps one process-wide list of listeners that are told when the text size changes. Screens
 * register and unregister themselves, and notifyTextChange calls change on each registered
 * listener.
 */
package com.galsadex.emergency.utils;

import java.util.ArrayList;
import java.util.List;

public class TextSizeChnageManager {

	private static TextSizeChnageManager textSizeChnageManager = null;

	private TextSizeChnageManager() {
	}

	public static TextSizeChnageManager getInstance() {
		if (null == textSizeChnageManager) {
			synchronized (TextSizeChnageManager.class) {
				if (null == textSizeChnageManager) {
					textSizeChnageManager = new TextSizeChnageManager();
				}
			}
		}
		return textSizeChnageManager;
	}

	private List<NotifyTextChange> textChangeLst = new ArrayList<NotifyTextChange>();

	/**
	 * Copies the list under the lock and calls listeners outside it, so a listener can register or
	 * unregister during its callback without disturbing the loop.
	 */
	public void notifyTextChange() {
		NotifyTextChange[] temp;
		synchronized (textChangeLst) {
			temp = new NotifyTextChange[textChangeLst.size()];
			textChangeLst.toArray(temp);
		}
		for (NotifyTextChange result : temp) {
			result.change();
		}
	}

	public void registerTextChangeListener(NotifyTextChange listener) {
		// Null and already-registered listeners are ignored, so each listener is called once per
		// notification.
		if(null != listener && !textChangeLst.contains(listener)) {
			synchronized (textChangeLst) {
				textChangeLst.add(listener);
			}
		}
	}

	public void unregisterTextChangeListener(NotifyTextChange listener) {
		if(null != listener && textChangeLst.contains(listener)) {
			synchronized (textChangeLst) {
				textChangeLst.remove(listener);
			}
		}
	}

	public interface NotifyTextChange {
		void change();
	}

}
