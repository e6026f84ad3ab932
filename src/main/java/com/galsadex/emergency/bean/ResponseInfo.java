package com.galsadex.emergency.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * The result every server reply carries: 0 for success, otherwise the error and its message.
 */
public class ResponseInfo extends DataSupport implements Serializable {

	protected int errorCode;

	protected String errorMsg;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	@Override
	public String toString() {
		return "ResponseInfo [errorCode=" + errorCode + ", errorMsg=" + errorMsg + "]";
	}
}
