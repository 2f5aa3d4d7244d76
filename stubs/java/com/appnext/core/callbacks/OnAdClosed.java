/*
 * Stand-in for the Appnext ad SDK (not served by any registry): the callback that Interstitial
 * calls when a shown ad is closed. This project's ad stand-ins never have an ad.
 */
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
