/*
 * Lets Glide load ThemeAssetUri models. build returns a loader whose fetcher opens the named asset
 * from another installed package through that package's context, and closes the stream in cleanup.
 * getId keys the cache by package and path, so two themes with the same asset path cache apart.
 */
package com.welrovan.smart.android.theme.image;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide loader for ThemeAssetUri: the stream of that asset in that package.
 */
public class ThemeAssetModelLoaderFactory implements ModelLoaderFactory<ThemeAssetUri, InputStream> {

    private final Context context;

    public ThemeAssetModelLoaderFactory(Context context) {
        // Only the application context is kept, never the caller's.
        this.context = context.getApplicationContext();
    }

    @Override
    public ModelLoader<ThemeAssetUri, InputStream> build(Context c, GenericLoaderFactory factories) {
        return new ModelLoader<ThemeAssetUri, InputStream>() {
            @Override
            public DataFetcher<InputStream> getResourceFetcher(final ThemeAssetUri model, int width, int height) {
                return new DataFetcher<InputStream>() {
                    private InputStream stream;

                    @Override
                    public InputStream loadData(Priority priority) throws Exception {
                        // A removed package throws NameNotFoundException and a missing asset
                        // throws IOException; both leave loadData, so Glide treats the load as
                        // failed.
                        stream = context.createPackageContext(model.getPackageName(), 0).getAssets().open(model.getPath());
                        return stream;
                    }

                    @Override
                    public void cleanup() {
                        // Still null when loadData failed before the stream opened.
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                    @Override
                    public String getId() {
                        return "theme-asset:" + model.getPackageName() + "/" + model.getPath();
                    }

                    @Override
                    public void cancel() {
                    }
                };
            }
        };
    }

    @Override
    public void teardown() {
    }
}
