/*
 * Response wrapper with a public CurrentSOSEntity list that starts null; toString prints only that
 * list and leaves out the inherited error fields.
 */
package com.galsadex.emergency.bean;

import java.util.List;

public class SOSEntityList extends ResponseInfo{
 public List<CurrentSOSEntity> soslist;

public List<CurrentSOSEntity> getSosList() {
	return soslist;
}

public void setSosList(List<CurrentSOSEntity> sosList) {
	this.soslist = sosList;
}

@Override
public String toString() {
	return "SOSEntityList [soslist=" + soslist + "]";
}
 
}
