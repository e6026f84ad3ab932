/*
 * Orders DoctorInfo by home character using String.compareTo, placing every entry whose home
 * character is "#" after all others and treating two "#" entries as equal.
 */
package com.galsadex.emergency.utils;

import com.galsadex.emergency.bean.DoctorInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<DoctorInfo> {

	@Override
	public int compare(DoctorInfo o1, DoctorInfo o2) {
		if (!o1.getHomeChar().equals("#") && !o2.getHomeChar().equals("#")) {
			return o1.getHomeChar().compareTo(o2.getHomeChar());
		} else if(o1.getHomeChar().equals("#") && !o2.getHomeChar().equals("#")){
			return 1;
		}else if(!o1.getHomeChar().equals("#") && o2.getHomeChar().equals("#")){
			return -1;
		}else{
			return 0;
		}
	}

}
