/*
 * Wraps an optional app event listener for the SDK and forwards each callback only when a listener
 * was supplied, so a missing listener is skipped without error. OnCompletedEvent is the one
 * callback with SDK work of its own: it asks the SDK for reward items before notifying the
 * listener, and it does so even when no listener exists.
 */
package com.igaworks.adpopcorn.interfaces;

import android.graphics.Bitmap;

import com.igaworks.adpopcorn.cores.AdPOPcornSDK;

public class ADPOPcornEventListenerWrapper implements IAdPOPcornEventListener{
    private AdPOPcornSDK adPOPcornSDK;
	private IAdPOPcornEventListener adPOPcornEventListener;

	public ADPOPcornEventListenerWrapper(AdPOPcornSDK sdk){
		// Leaves the listener null, so only the SDK's reward request in OnCompletedEvent has any
		// effect.
		this(sdk, null);
	}
	
	public ADPOPcornEventListenerWrapper(AdPOPcornSDK sdk, IAdPOPcornEventListener adPOPcornEventListner){
		this.adPOPcornEventListener = adPOPcornEventListner;
        this.adPOPcornSDK = sdk;
    }
	
	@Override
	public void OnRequestedGetPopicon(IRequestGetPopiconResult result) {
		if (adPOPcornEventListener != null){
			adPOPcornEventListener.OnRequestedGetPopicon(result);
		}
	}
	
	@Override
	public void OnClickedPopicon() {
		if (adPOPcornEventListener != null){
			adPOPcornEventListener.OnClickedPopicon();
		}
	}
	
	@Override
	public void OnCompletedEvent() {
		adPOPcornSDK.tryToGetRewardItem();
		if (adPOPcornEventListener != null){
			adPOPcornEventListener.OnCompletedEvent();
		}
	}
	
	@Override
	public void OnClosedAdPage() {
		if (adPOPcornEventListener != null){
			adPOPcornEventListener.OnClosedAdPage();
		}
	}
	
	@Override
	public void Onpopicon_info(String redirectUrl, Bitmap bmImg){
		if (adPOPcornEventListener != null){
			adPOPcornEventListener.Onpopicon_info(redirectUrl, bmImg);
		}
	}
	
}
