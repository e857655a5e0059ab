package com.igaworks.adpopcorn.interfaces;

/**
 * The adPOPcorn SDK as an app holds it, from AdPOPcornLauncher.getAdPOPcorn.
 */
public interface IAdPOPcornSDK {
}
