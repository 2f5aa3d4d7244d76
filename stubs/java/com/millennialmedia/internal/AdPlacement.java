/*
 * Stand-in for the Millennial Media ad SDK (not served by any registry): only the display options
 * that the app passes to InterstitialAd.show.
 */
package com.millennialmedia.internal;

public class AdPlacement {

    public static class DisplayOptions {

        public boolean immersive;

        public DisplayOptions setImmersive(boolean immersive) {
            this.immersive = immersive;
            return this;
        }
    }
}
