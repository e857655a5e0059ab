package com.igaworks.adpopcorn.interfaces;

/**
 * The parameters that the adPOPcorn SDK is built with.
 */
public interface IAdPOPcornParameter {
}
