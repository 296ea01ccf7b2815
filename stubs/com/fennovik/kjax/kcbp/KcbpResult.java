/*
 * Stand-in for the KCBP middleware client, which can't be had here: the answer of one call, a
 * list of datasets, each a list of row maps.
 */
package com.fennovik.kjax.kcbp;

import java.util.List;

public class KcbpResult {
	private int errorCode;
	private String errorMessage;
	private List result;

	void set(int errorCode, String errorMessage, List result) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.result = result;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public List getResult() {
		return result;
	}
}
