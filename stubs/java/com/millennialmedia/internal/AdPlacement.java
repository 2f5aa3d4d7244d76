/*
 * Stand-in for the Millennial Media ad SDK (not served by any registry): only the display options
 * that the app passes to InterstitialAd.show.
 */
package com.millennialmedia.internal;

public class AdPlacement {

    public static class DisplayOptions {

        public DisplayOptions setImmersive(boolean immersive) {
            return this;
        }
    }
}
