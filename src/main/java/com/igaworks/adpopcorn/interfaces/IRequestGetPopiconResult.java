package com.igaworks.adpopcorn.interfaces;

/**
 * Whether a popicon could be shown, and why not.
 */
public interface IRequestGetPopiconResult {
	/**
	 * APGetPopiconResult returns these values exactly as it was constructed.
	 */
	public boolean isResult();

	public String getResultMessage();

	public int getResultCode();
}
