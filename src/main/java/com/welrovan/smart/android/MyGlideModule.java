/*
 * Configures Glide for the app: a 50 MB disk cache on external storage, ARGB_8888 decoding, and a
 * loader that turns ThemeAssetUri models into InputStreams.
 */
package com.welrovan.smart.android;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.welrovan.smart.android.theme.image.ThemeAssetModelLoaderFactory;
import com.welrovan.smart.android.theme.image.ThemeAssetUri;

import java.io.File;
import java.io.InputStream;

public class MyGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The cache root is a hidden directory under the external storage root, created here if
        // absent.
        File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/.cmm_launcher");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // 50 * 1024 * 1024 = 52,428,800 bytes, the cap for the LRU cache inside the .cache/
        // subfolder.
        int cacheSize50MegaBytes = 50 * 1024 * 1024;
        builder.setDiskCache(new DiskLruCacheFactory(cacheDir.getAbsolutePath(), ".cache/",
                cacheSize50MegaBytes));

        // Prefers 32-bit ARGB_8888 bitmaps over smaller formats.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, final Glide glide) {
        glide.register(ThemeAssetUri.class, InputStream.class,
                new ThemeAssetModelLoaderFactory(context));
        Log.e("MyGlideModule", "registerComponents");
    }

}
