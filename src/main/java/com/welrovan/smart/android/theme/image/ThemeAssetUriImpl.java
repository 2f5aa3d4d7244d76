/*
 * Package-and-path pair that imageOf builds so Glide loads an image from an installed theme's
 * assets.
 */
package com.welrovan.smart.android.theme.image;

public class ThemeAssetUriImpl implements ThemeAssetUri {

    private final String packageName;
    private final String path;

    public ThemeAssetUriImpl(String packageName, String path) {
        this.packageName = packageName;
        this.path = path;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getPath() {
        return path;
    }
}
