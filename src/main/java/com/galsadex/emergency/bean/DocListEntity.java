/*
 * Wraps a list of DocInfoEntity doctors together with the ResponseInfo fields. The list starts
 * empty, and setDoclist stores the list it is given.
 */
package com.galsadex.emergency.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 多学科
 */
public class DocListEntity extends ResponseInfo {
	private List<DocInfoEntity> doclist = new ArrayList<DocInfoEntity>();

	public List<DocInfoEntity> getDoclist() {
		return doclist;
	}
	public void setDoclist(List<DocInfoEntity> doclist) {
		this.doclist = doclist;
	}
	
}
