/*
 * Catalogue theme cards with the base class's binding; it only picks the card layout and refreshes
 * state on package changes.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

/**
 * Plain grid of theme cards (the Top and New tabs, the search results).
 */
public class ThemesAdapter extends BaseThemeAdapter {

    public ThemesAdapter(Fragment fragment) {
        super(fragment);
    }

    public ThemesAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new ThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme, parent, false));
    }

    @Override
    public void updatePackages() {
        // Update first, so isInstalled sees the new state; then the applied package is re-read
        // before every card rebinds.
        ThemeUtils.get().update(mActivity);
        applied = ThemeUtils.get().getThemePackage(mActivity);
        notifyDataSetChanged();
    }
}
