/*
 * Lists the installed themes. updatePackages rebuilds the list from LocalThemeManager's JSON
 * strings, refreshes the applied package and then redraws. Binding reuses the base card and adds
 * an apply button that sends the apply request for that card's package.
 */
package com.welrovan.smart.android.theme.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed themes (the Mine tab), each card with an apply button.
 */
public class MineThemeAdapter extends BaseThemeAdapter {

    public MineThemeAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        // This layout holds the item_btn used in onBindViewHolder.
        return new ThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme_local, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The "no themes" row has no button and is skipped.
        if (holder instanceof ThemeItemViewHolder) {
            // Captured at each bind, so a recycled holder applies the theme it now shows.
            final String pkg = mItemList.get(position).getPackageName();
            holder.itemView.findViewById(R.id.item_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyTheme(mActivity, pkg);
                }
            });
        }
    }

    /**
     * Lists the installed themes again.
     */
    @Override
    public void updatePackages() {
        List<ThemePojo> items = new ArrayList<>();
        for (String json : LocalThemeManager.getInstalled(mActivity)) {
            try {
                // An entry that fails to parse is dropped instead of failing the whole list.
                items.add(new ThemePojo(json));
            } catch (JSONException ignored) {
            }
        }
        addItems(items);
        // Re-read because the theme in use may have changed as well.
        applied = ThemeUtils.get().getThemePackage(mActivity);
        notifyDataSetChanged();
    }
}
