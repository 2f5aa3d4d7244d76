/*
 * Drives the detail screen's list with one extra leading row: setTheme stores the theme and
 * launcher, binding position 0 fills the header, and positions from 1 on map to mItemList at
 * position - 1 as ordinary theme cards. Each header bind rebuilds the screenshot ViewPager with a
 * new ScreenshotPager. A Handler then runs nextPage every PAGE_DELAY milliseconds to advance it,
 * wrapping back to the first page, until disable stops the loop for good. The pager field is
 * shared by bindHeader, setPosition and nextPage, so setPosition acts only once the header has
 * been bound.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.theme.BaseThemeDetailActivity;
import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.text.NumberFormat;
import java.util.List;

/**
 * Detail screen list: row 0 is the theme's header (screenshots paging by themselves, rating,
 * downloads and the apply, download or update button), the related themes follow as cards.
 */
public class DetailsThemesAdapter extends BaseThemeAdapter {

    /**
     * Milliseconds between automatic page turns, and also the wait before the first turn after a
     * header bind.
     */
    private static final long PAGE_DELAY = 3000;

    /**
     * Null until setTheme; the header row stays unbound while it is null.
     */
    private ThemePojo theme;
    /**
     * Handed to openLauncherPage when applying needs a launcher that is not installed.
     */
    private AppModel appModel;
    /**
     * The pager of the most recent header bind; null before the first one.
     */
    private ViewPager pager;
    /**
     * Cleared only by disable; once false, nextPage returns without posting itself again and
     * bindHeader no longer starts it.
     */
    private boolean autoScroll = true;
    private final Handler handler = new Handler();
    /**
     * Each run turns one page and posts itself again. Example: with 3 screenshots and page 2
     * shown, (2 + 1) % 3 = 0 wraps to the first.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // Returning without a repost is what ends the loop.
            if (!autoScroll || mActivity.isFinishing())
                return;
            int count = pager.getAdapter().getCount();
            // With zero or one screenshot nothing moves, but the run still reschedules itself.
            if (count > 1)
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            handler.postDelayed(this, PAGE_DELAY);
        }
    };

    public DetailsThemesAdapter(Activity activity) {
        super(activity);
    }

    public void setTheme(ThemePojo theme, AppModel appModel) {
        this.theme = theme;
        this.appModel = appModel;
        // Rebinds every row, so the header appears only after this call.
        notifyDataSetChanged();
    }

    /**
     * Shows that screenshot in the header's pager.
     */
    public void setPosition(int position) {
        // Before the header is bound the call is ignored; false jumps without the slide animation.
        if (pager != null)
            pager.setCurrentItem(position, false);
    }

    /**
     * Stops the header's automatic paging.
     */
    public void disable() {
        autoScroll = false;
        // Removing the pending run stops paging at once; the flag keeps later header binds from
        // restarting it.
        handler.removeCallbacks(nextPage);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 keeps the header apart from the base's card type 0; the base's "no themes" type 1
        // never occurs here.
        return position == 0 ? 2 : 0;
    }

    @Override
    public int getItemCount() {
        // One more than the related themes for the header, so with no related themes the list is
        // only the header.
        return mItemList.size() + 1;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new ThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A plain holder; bindHeader looks its views up on every bind.
        if (viewType == 2)
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.adapter_item_detail, parent, false)) {
            };
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Shifted by one for the header. Example: position 3 binds mItemList.get(2).
        if (position > 0) {
            ((ThemeItemViewHolder) holder).onBind(mActivity, mItemList.get(position - 1), applied);
        } else if (theme != null) {
            bindHeader(holder.itemView);
        }
    }

    private void bindHeader(View v) {
        ((TextView) v.findViewById(R.id.tv_theme_name)).setText(theme.getName());
        ((RatingBar) v.findViewById(R.id.item_theme_ratingbar)).setRating(theme.getRating());
        ((TextView) v.findViewById(R.id.item_theme_rating)).setText(String.valueOf(theme.getRating()));
        ((TextView) v.findViewById(R.id.theme_downloads)).setText(NumberFormat.getIntegerInstance().format(theme.getDownloads()));

        TextView button = (TextView) v.findViewById(R.id.item_btn);
        // Read from ThemeUtils' state at its last update.
        final boolean installed = theme.isInstalled();
        // An installed theme older than the catalogue's entry can be updated.
        final boolean update = installed && theme.getTime() > ThemeUtils.get().getTime(theme.getPackageName());
        // Example: catalogue time 200 against installed time 150 shows the update label; equal
        // times show apply.
        button.setText(!installed ? R.string.btn_download_now : update ? R.string.btn_update_theme : R.string.btn_apply_theme);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Download and update both open the theme's page; applying needs the launcher, so
                // without it the launcher's page opens instead.
                if (!installed || update)
                    ThemeUtils.openThemePage(mActivity, theme);
                else if (!ThemeUtils.get().isLauncherInstalled(mActivity))
                    ThemeUtils.openLauncherPage(mActivity, appModel);
                else
                    applyTheme(mActivity, theme.getPackageName());
            }
        });

        // The same list as the full-size pager, so a page index means the same screenshot in both.
        List<String> shots = theme.getScreenshots();
        // An installed theme shows its package's own asset screenshots; when the lookup returns
        // null the catalogue list is kept.
        ThemePojo local = installed ? LocalThemeManager.getInstalledThemesByPackage(mActivity, theme.getPackageName()) : null;
        if (local != null)
            shots = local.getScreenshots();
        pager = (ViewPager) v.findViewById(R.id.pc_themes_detail);
        pager.setAdapter(new ScreenshotPager(shots));
        // Removed before posting so repeated binds never stack several loops, which would turn
        // pages faster.
        handler.removeCallbacks(nextPage);
        if (autoScroll)
            handler.postDelayed(nextPage, PAGE_DELAY);
    }

    /**
     * Each page is inflated on demand and removed on destroy; the view itself is the page object,
     * which isViewFromObject depends on.
     */
    private class ScreenshotPager extends PagerAdapter {
        private final List<String> shots;

        ScreenshotPager(List<String> shots) {
            this.shots = shots;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.item_pager_full_item, container, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            Glide.with(mActivity).load(imageOf(theme, shots.get(position))).placeholder(R.drawable.empty_screen)
                    .error(R.drawable.empty_screen).dontAnimate().into(image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseThemeDetailActivity) mActivity).onItemSelected(position);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return shots.size();
        }
    }

    @Override
    public void updatePackages() {
        // Refreshes installed-package state first, so the rebound header recomputes its button
        // from it.
        ThemeUtils.get().update(mActivity);
        notifyDataSetChanged();
    }
}
