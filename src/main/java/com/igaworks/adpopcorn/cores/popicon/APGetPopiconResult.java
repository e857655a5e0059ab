/*
 * Immutable outcome of a popicon request. It is built once with its success flag, message and
 * code, and is handed to the app through IAdPOPcornEventListener.OnRequestedGetPopicon.
 */
package com.igaworks.adpopcorn.cores.popicon;

import com.igaworks.adpopcorn.interfaces.IRequestGetPopiconResult;

public class APGetPopiconResult implements IRequestGetPopiconResult {
	private final boolean result;
	private final String resultMessage;
	private final int resultCode;

	public APGetPopiconResult(boolean result, String resultMessage, int resultCode) {
		this.result = result;
		this.resultMessage = resultMessage;
		this.resultCode = resultCode;
	}

	@Override
	public boolean isResult() {
		return result;
	}

	@Override
	public String getResultMessage() {
		return resultMessage;
	}

	@Override
	public int getResultCode() {
		return resultCode;
	}
}
