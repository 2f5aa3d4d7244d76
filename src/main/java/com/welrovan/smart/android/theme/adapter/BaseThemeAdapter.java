package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.ThemeDetailActivity;
import com.welrovan.smart.android.theme.image.ThemeAssetUriImpl;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of theme cards. Type 0 is a theme, type 1 the single "no themes" row of an empty list.
 * applied is the package of the theme in use, read from the launcher's theme provider.
 */
public abstract class BaseThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final List<ThemePojo> mItemList = new ArrayList<>();
    protected final LayoutInflater inflater;
    protected final Activity mActivity;
    protected String applied;

    public BaseThemeAdapter(Fragment fragment) {
        this(fragment.getActivity());
    }

    public BaseThemeAdapter(Activity activity) {
        mActivity = activity;
        inflater = LayoutInflater.from(activity);
        applied = ThemeUtils.get().getThemePackage(activity);
    }

    /**
     * Replaces the items; null leaves the list empty. The caller notifies the change.
     */
    public void addItems(List<ThemePojo> items) {
        mItemList.clear();
        if (items != null)
            mItemList.addAll(items);
    }

    /**
     * Whether no theme is listed; getItemCount still counts the "no themes" row then.
     */
    public boolean isEmpty() {
        return mItemList.isEmpty();
    }

    /**
     * Called when theme packages were added or removed.
     */
    public abstract void updatePackages();

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    @Override
    public int getItemViewType(int position) {
        return mItemList.size() == 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return mItemList.size() == 0 ? 1 : mItemList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0)
            return onCreateItemViewHolder(parent);
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.adapter_item_empty, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThemeItemViewHolder)
            ((ThemeItemViewHolder) holder).onBind(mActivity, mItemList.get(position), applied);
    }

    /**
     * What Glide loads for an image of the theme: a URL as it is, a plain path (an installed
     * theme's screenshot) from that package's assets.
     */
    public static Object imageOf(ThemePojo theme, String path) {
        return path.contains("://") ? path : new ThemeAssetUriImpl(theme.getPackageName(), path);
    }

    /**
     * Asks the launcher to apply the theme (its ThemeChangedReceiver opens ApplyThemeActivity).
     */
    public static void applyTheme(Activity activity, String pkg) {
        activity.sendBroadcast(new Intent(ThemeUtils.THEME_ACTION_CHANGE_REQUEST)
                .putExtra("package", pkg).setPackage(ThemeUtils.LAUNCHER_PACKAGE_));
    }

    /**
     * A theme card: thumbnail, name, downloads and the mark of the theme in use. A tap opens the
     * theme's detail screen.
     */
    public static class ThemeItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvName;
        public final ImageView imImage;
        public final TextView tvDownloads;
        public final ImageView imApplied;

        public ThemeItemViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.item_theme_name);
            imImage = (ImageView) itemView.findViewById(R.id.im_theme_thumb);
            tvDownloads = (TextView) itemView.findViewById(R.id.item_theme_downloads);
            imApplied = (ImageView) itemView.findViewById(R.id.im_theme_applied);
        }

        public void onBind(final Activity activity, final ThemePojo model, String applied) {
            tvName.setText(model.getName());
            tvDownloads.setText(NumberFormat.getIntegerInstance().format(model.getDownloads()));
            imApplied.setVisibility(model.getPackageName().equals(applied) ? View.VISIBLE : View.GONE);
            Glide.with(activity).load(imageOf(model, model.getUrlThumb())).placeholder(R.drawable.empty_cover)
                    .error(R.drawable.empty_cover).dontAnimate().into(imImage);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a result, so the gallery counts the returns (its interstitial turns).
                    activity.startActivityForResult(new Intent(activity, ThemeDetailActivity.class)
                            .putExtra("THEME", model.toJSonString()), 0);
                }
            });
        }
    }
}
