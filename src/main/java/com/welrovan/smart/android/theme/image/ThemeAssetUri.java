package com.welrovan.smart.android.theme.image;

/**
 * An image in the assets of an installed theme package (MyGlideModule lets Glide load it).
 */
public interface ThemeAssetUri {

    String getPackageName();

    /**
     * The path inside the package's assets, e.g. "screenshots/1.png".
     */
    String getPath();
}
