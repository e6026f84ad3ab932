/*
 * Orders SosMsg ascending by message id, comparing the values rather than subtracting them so that
 * large ids cannot overflow.
 */
package com.galsadex.emergency.utils;

import com.galsadex.emergency.bean.SosMsg;

import java.util.Comparator;

public class SosMsgComparator implements Comparator<SosMsg> {

	@Override
	public int compare(SosMsg o1, SosMsg o2) {
		int id1 = o1.getMsgid(), id2 = o2.getMsgid();
		return id1 > id2 ? 1 : id1 == id2 ? 0 : -1;
	}

}
