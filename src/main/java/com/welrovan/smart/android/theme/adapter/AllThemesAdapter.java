/*
 * Feeds a RecyclerView of themes with one header row ahead of the theme rows, so adapter positions
 * are shifted by one against mItemList. The header is filled from the category list given to
 * setCategories, which is shuffled and then shown in four image slots that open the search screen
 * filtered by that category. When mItemList is empty the adapter shows a single row of type 1,
 * whose holder comes from BaseThemeAdapter. Theme rows are bound by ThemeItemViewHolder with the
 * activity and the base class's applied value.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.SearchThemeActivity;
import com.welrovan.smart.android.theme.utils.CatItem;
import com.welrovan.smart.android.theme.utils.ThemePojo;

import java.util.ArrayList;
import java.util.Collections;

public class AllThemesAdapter extends BaseThemeAdapter {

    /**
     * Categories for the header; null until setCategories runs, and the header stays hidden while
     * it is null or holds fewer than four entries.
     */
    private ArrayList<CatItem> cItems;

    public AllThemesAdapter(Fragment fragment) {
        super(fragment);
    }

    public AllThemesAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the lone empty-state row, type 2 the header at position 0, and 0 every theme
        // row; with three themes, positions 0..3 give 2, 0, 0, 0.
        int size = mItemList.size();
        if (size == 0)
            return 1;
        return position == 0 ? 2 : 0;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so three themes give a count of 4; an empty list gives
        // exactly one row for the empty state, not a header.
        return mItemList.size() == 0 ? 1 : mItemList.size() + 1;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new ThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the header type is built here; types 0 and 1 go to the base class, which calls
        // onCreateItemViewHolder for theme rows.
        if (viewType == 2) {
            return new HeaderViewHolder(inflater.inflate(R.layout.adapter_item_all, parent, false));
        } else return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position > 0 && holder instanceof ThemeItemViewHolder) {
            ThemeItemViewHolder item = (ThemeItemViewHolder) holder;
            // Position 1 maps to mItemList index 0 because the header takes position 0.
            final ThemePojo model = mItemList.get(position - 1);
            item.onBind(mActivity, model, applied);
        } else if (position == 0 && holder instanceof HeaderViewHolder) {
            // The header has four image slots, so with fewer than four categories its category and
            // search views are hidden instead of partly filled.
            if (cItems != null && cItems.size() >= 4) {
                ((HeaderViewHolder) holder).onBind(mActivity, cItems);
            } else {
                ((HeaderViewHolder) holder).itemView.findViewById(R.id.all_1).setVisibility(View.GONE);
                ((HeaderViewHolder) holder).itemView.findViewById(R.id.all_2).setVisibility(View.GONE);
                ((HeaderViewHolder) holder).itemView.findViewById(R.id.adapter_search).setVisibility(View.GONE);
            }
        }
    }

    public void setCategories(ArrayList<CatItem> cItems) {
        // Collections.shuffle reorders the caller's list in place, so the four categories shown
        // change on each call and the caller sees the new order too.
        Collections.shuffle(cItems);
        this.cItems = cItems;
        notifyDataSetChanged();
    }

    @Override
    public void updatePackages() {
        notifyDataSetChanged();
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Slot views filled in list order; its length caps how many categories are bound.
         */
        private int ids[] = new int[]{R.id.category_1, R.id.category_2, R.id.category_3, R.id.category_4};

        public HeaderViewHolder(final View itemView) {
            super(itemView);
        }

        public void onBind(final Activity activity, final ArrayList<CatItem> filters) {
            int i = 0;
            for (final CatItem item : filters) {
                // only as many categories as there are slots in the header
                if (i >= ids.length)
                    break;
                final ImageView v = (ImageView) itemView.findViewById(ids[i]);
                // thumbnail(0.4f) first shows a copy at 40% of the full size while the full image
                // loads.
                Glide.with(itemView.getContext()).load(item.getUrl()).thumbnail(0.4f).into(v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The category name goes under the "TAG" extra, which SearchThemeActivity
                        // reads as its filter.
                        activity.startActivity(new Intent(activity, SearchThemeActivity.class).putExtra("TAG", item.getName()));
                    }
                });
                i++;
            }
            // The search view opens SearchThemeActivity with no extra, which is the unfiltered
            // search.
            itemView.findViewById(R.id.adapter_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, SearchThemeActivity.class));
                }
            });
        }
    }
}
