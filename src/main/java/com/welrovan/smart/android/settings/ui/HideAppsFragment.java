/*
 * Lists launchable apps, each with its icon, its label and a checkbox showing whether its package
 * is in AppSettings' hidden set. The hidden set is read once, when the view is made, and kept in
 * mHidden. loadApps fills mApps from the package manager, and the adapter draws mApps against
 * mHidden. A row click toggles the package in mHidden, writes the whole set back, marks the home
 * screen for a rebuild and redraws the list. mHidden must be loaded before loadApps, which filters
 * on it in hidden-only mode.
 */
package com.welrovan.smart.android.settings.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hidden apps: the launchable apps with a box each; a checked app is left out of the app drawer.
 */
public class HideAppsFragment extends BaseSettingFragment implements AdapterView.OnItemClickListener {

    /**
     * Argument key read in onViewCreated. Missing arguments count as false, so every app is
     * listed.
     */
    private static final String ARG_HIDDEN_ONLY = "hidden_only";

    /** One app of the list: its package and the launcher entry that gives label and icon. */
    private static class AppRow {
        final String packageName;
        final String label;
        /**
         * Kept so that the icon can be loaded from the package manager each time the row is drawn.
         */
        final ResolveInfo info;

        AppRow(String packageName, String label, ResolveInfo info) {
            this.packageName = packageName;
            this.label = label;
            this.info = info;
        }
    }

    private final List<AppRow> mApps = new ArrayList<AppRow>();
    private Set<String> mHidden;
    private BaseAdapter mAdapter;

    /**
     * @param hiddenOnly true lists only the apps hidden now (unchecking one shows it again),
     *                   false every launchable app.
     */
    public static HideAppsFragment getInstance(boolean hiddenOnly) {
        HideAppsFragment fragment = new HideAppsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_HIDDEN_ONLY, hiddenOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleId() {
        return R.string.setting_hide_apps;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_hide_apps, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHidden = AppSettings.get().getHiddenApps();
        loadApps(getArguments() != null && getArguments().getBoolean(ARG_HIDDEN_ONLY));
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final PackageManager pm = getActivity().getPackageManager();
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mApps.size();
            }

            @Override
            public AppRow getItem(int position) {
                return mApps.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is. Icon, label and check are all set again
                // below, so nothing from its old app remains.
                View row = convertView != null ? convertView
                        : inflater.inflate(R.layout.item_hide_app, parent, false);
                // The check is worked out from mHidden on every draw, so notifyDataSetChanged is
                // enough to refresh it.
                AppRow app = getItem(position);
                ((ImageView) row.findViewById(R.id.hide_app_icon)).setImageDrawable(app.info.loadIcon(pm));
                ((TextView) row.findViewById(R.id.hide_app_label)).setText(app.label);
                ((CheckBox) row.findViewById(R.id.hide_app_check)).setChecked(mHidden.contains(app.packageName));
                return row;
            }
        };
        ListView list = (ListView) view.findViewById(R.id.list_hide_apps);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
    }

    /** One row a package, this app left out, sorted by label. */
    private void loadApps(boolean hiddenOnly) {
        PackageManager pm = getActivity().getPackageManager();
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> seen = new HashSet<String>();
        // Seeding the set with this app's package makes seen.add fail for it, so the launcher
        // itself never gets a row.
        seen.add(getActivity().getPackageName());
        mApps.clear();
        for (ResolveInfo info : pm.queryIntentActivities(launchable, 0)) {
            String pkg = info.activityInfo.packageName;
            // A package with several launcher activities gets one row, taken from the first entry
            // the query returns. For example, two entries for one package add a single row.
            if (seen.add(pkg) && (!hiddenOnly || mHidden.contains(pkg))) {
                mApps.add(new AppRow(pkg, String.valueOf(info.loadLabel(pm)), info));
            }
        }
        // Collator sorts by the default locale's rules rather than by raw string order.
        final Collator collator = Collator.getInstance();
        Collections.sort(mApps, new Comparator<AppRow>() {
            @Override
            public int compare(AppRow a, AppRow b) {
                return collator.compare(a.label, b.label);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String pkg = mApps.get(position).packageName;
        // remove returns false when the package was not hidden, and then the same click hides it.
        // Two clicks bring the set back to where it started.
        if (!mHidden.remove(pkg)) {
            mHidden.add(pkg);
        }
        AppSettings.get().setHiddenApps(mHidden);
        homeChanged();
        // This only redraws; mApps is not reloaded. In hidden-only mode an app that is shown again
        // keeps its row, now unchecked.
        mAdapter.notifyDataSetChanged();
    }
}
