/*
 * Shows a horizontal strip of theme thumbnails, plus a button that opens the full themes activity.
 * After inflation it sets up the RecyclerView and adapter, then asks ThemeUtils for the top
 * themes; these arrive in a callback that appends them to the adapter and refreshes it. reload
 * repeats that request only when the adapter is still empty. When there are no themes,
 * ThemeAdapter reports one item of view type 1 instead of none. Tapping a theme opens its detail
 * view.
 */
package com.welrovan.smart.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.diy.Tool;
import com.welrovan.smart.android.settings.ui.ThemesActivity;
import com.welrovan.smart.android.theme.adapter.BaseThemeAdapter;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.util.List;

public class ThemesLayout extends LinearLayout {
    public ThemesLayout(Context context) {
        super(context);
    }

    public ThemesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public ThemesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public ThemesLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    private ThemeAdapter adapter;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Bottom padding of 48 dp is added only when the Activity has soft navigation keys and the
        // API level is above LOLLIPOP, so API 21 itself gets no padding.
        boolean softKey = false;
        if (getContext() instanceof Activity) {
            softKey = Utilities.hasSoftKeys(((Activity) getContext()).getWindowManager());
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && softKey) {
            recyclerView.setPadding(0, 0, 0, Tool.dp2px(48, getContext()));
        }
        adapter = new ThemeAdapter((Activity) getContext());
        // The third argument reverses the item order, and setStackFromEnd anchors the items to the
        // end of the strip; together they set which side the first theme appears on.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        ThemeUtils.get().getTopTheme(getContext(), new ThemeUtils.ThemesReader() {
            @Override
            public void onThemes(AppModel info, List<ThemePojo> listThemes) {
                adapter.addItems(listThemes);
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_side_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ThemesActivity.class));
            }
        });
    }

    public void reload() {
        // Refetches only when the adapter exists and holds no items. This avoids appending a
        // second copy of themes that addItems would add to an already filled list.
        if (adapter != null && adapter.isEmpty()) {
            ThemeUtils.get().getTopTheme(getContext(), new ThemeUtils.ThemesReader() {
                @Override
                public void onThemes(AppModel info, List<ThemePojo> listThemes) {
                    adapter.addItems(listThemes);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * sizeW and height start as raw 100 and 120 but are replaced in the constructor by those
     * values converted from dp to pixels. Glide resizes every thumbnail to that box.
     */
    public static class ThemeAdapter extends BaseThemeAdapter {
        int sizeW = 100;
        int height = 120;
        public ThemeAdapter(Activity activity) {
            super(activity);
            sizeW = Tool.dp2px(100, activity);
            height = Tool.dp2px(120, activity);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
            return new ThemeItemViewHolder(inflater.inflate(R.layout.item_theme_side, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder _holder, int position) {
            // Only real theme rows are bound. The holder made for the empty-list view type is left
            // as it is.
            if (_holder instanceof ThemeItemViewHolder) {
                final ThemeItemViewHolder holder = (ThemeItemViewHolder) _holder;
                final ThemePojo model = mItemList.get(position);
                holder.tvName.setText(model.getName());
                // Uses the application context for the request. Glide first loads a preview at 40%
                // of full size, shows empty_cover on error, and fits the image within sizeW by
                // height. Both listener methods return false, so Glide keeps its default handling
                // of the result.
                Glide.with(holder.itemView.getContext().getApplicationContext())
                        .load(model.getUrlThumb())
                        .thumbnail(0.4F)
                        .error(R.drawable.empty_cover)
                        .override(sizeW,height)
                        .fitCenter()
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(holder.imImage);
                // The downloads count and the applied marker are hidden in this compact strip.
                holder.tvDownloads.setVisibility(View.INVISIBLE);
                holder.imApplied.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThemeDetailOpener.show(v.getContext(), model);
                    }
                });
            }
        }

        @Override
        public void updatePackages() {
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            final int count = mItemList.size();
            // An empty list still reports one item, so a single placeholder row is shown. For
            // example, 0 themes gives a count of 1, and 5 themes gives 5.
            return count == 0 ? 1 : count;
        }

        @Override
        public int getItemViewType(int position) {
            final int count = mItemList.size();
            // Every position is type 0 while themes exist. Type 1 appears only for the single
            // placeholder row of an empty list.
            return count == 0 ? 1 : 0;
        }
    }
}
