package com.igaworks.adpopcorn.interfaces;

import android.graphics.Bitmap;

/**
 * The app's listener of adPOPcorn events.
 */
public interface IAdPOPcornEventListener {
	public void OnRequestedGetPopicon(IRequestGetPopiconResult result);

	public void OnClickedPopicon();

	/**
	 * This is reached through the static AdPOPcornSDK.onCompletedEvent, for the last SDK made.
	 */
	public void OnCompletedEvent();

	public void OnClosedAdPage();

	/**
	 * The popicon's link and image, for an app that shows the popicon itself.
	 */
	public void Onpopicon_info(String redirectUrl, Bitmap bmImg);
}
