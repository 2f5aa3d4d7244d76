/*
 * Shows one tab of themes as a two-column grid built from the JSON strings passed in its
 * arguments. newInstance packs the position, the items and optional categories into a Bundle;
 * onViewCreated reads them back, and the position picks the adapter type. A broadcast receiver,
 * registered with the host activity for the fragment's whole lifetime, tells the adapter to
 * refresh package state when the package-changed action arrives.
 */
package com.welrovan.smart.android.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.theme.adapter.AllThemesAdapter;
import com.welrovan.smart.android.theme.adapter.BaseThemeAdapter;
import com.welrovan.smart.android.theme.adapter.MineThemeAdapter;
import com.welrovan.smart.android.theme.adapter.ThemesAdapter;
import com.welrovan.smart.android.theme.utils.CatItem;
import com.welrovan.smart.android.theme.utils.ThemePojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ThemeFragment extends Fragment    {

	
	/**
	 * Argument keys shared by newInstance and onViewCreated.
	 */
	protected static final String ARG_POSITION = "position";
	protected static final String ARG_ITEMS = "items";
	protected static final String ARG_CAT = "cats";

	private BroadcastReceiver mReceiver;
	protected GridLayoutManager mLayoutMgr;
	protected int mPosition;
	protected RecyclerView mRecyclerView;
	protected BaseThemeAdapter recyclerAdapter;

	/**
	 * Only this overload stores categories, and onViewCreated uses them only for the adapter built
	 * at position 0.
	 */
	public static Fragment newInstance(int position, ArrayList<String> items, ArrayList<CatItem> cItems) {
		
		ThemeFragment fragment = new ThemeFragment();
		Bundle args = new Bundle();
		
		args.putInt(ARG_POSITION, position);
		args.putStringArrayList(ARG_ITEMS, items);
		args.putParcelableArrayList(ARG_CAT, cItems);
		fragment.setArguments(args);
		return fragment;
	}

    public static Fragment newInstance(int position,ArrayList<String> items) {
        ThemeFragment fragment = new ThemeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putStringArrayList(ARG_ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }

    public ThemeFragment() {
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		// Without a position no adapter is created, so the grid stays empty.
		if (getArguments().containsKey(ThemeFragment.ARG_POSITION)) {
			mPosition = getArguments().getInt(ThemeFragment.ARG_POSITION);

			setupRecyclerView(getArguments().getStringArrayList(
					ThemeFragment.ARG_ITEMS));

			// Categories go only to the adapter type built for position 0, and only when the
			// bundle carries them.
			if (recyclerAdapter instanceof AllThemesAdapter) {

				if (getArguments().containsKey(ThemeFragment.ARG_CAT)) {
					ArrayList<CatItem> cItems = getArguments()
							.getParcelableArrayList(ThemeFragment.ARG_CAT);

					((AllThemesAdapter) recyclerAdapter).setCategories(cItems);

				}
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy against the same activity, so the
		// two calls stay paired; the receiver can fire before the view exists.
		mReceiver = new PackageChangedReceiver();
		final IntentFilter inf = new IntentFilter();
		inf.addAction("com.welrovan.smart.android.intent.action.PACKGE_CHANGED");
		getActivity().registerReceiver(mReceiver, inf);
	}
	@Override
		public void onDestroy() {
			if (mReceiver != null) {
				getActivity().unregisterReceiver(mReceiver);
			}
			super.onDestroy();
		}
	private void setupRecyclerView(ArrayList<String> models) {

		mLayoutMgr = new GridLayoutManager(getActivity(),2);
		mRecyclerView.setLayoutManager(mLayoutMgr);
		
		// Position 0 gets AllThemesAdapter, 3 gets MineThemeAdapter, and every other position a
		// plain ThemesAdapter.
		if (mPosition == 0) {
			recyclerAdapter = new AllThemesAdapter(this);
		} else  if (mPosition == 3) {
			recyclerAdapter = new MineThemeAdapter(this);
		} else {
			
			recyclerAdapter = new ThemesAdapter(this);
		}

		recyclerAdapter.addItems(createItemList(models));
		// View type 0 fills one of two columns, so two such items share a row; any other type
		// spans both.
		mLayoutMgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int arg0) {
				// view type 0 takes one column, everything else spans the full row
				return recyclerAdapter.getItemViewType(arg0) == 0 ? 1
						: 2;
			}
		});

		mRecyclerView.setAdapter(recyclerAdapter);
		
	}

	private List<ThemePojo> createItemList(ArrayList<String> models) {
		List<ThemePojo> items = new ArrayList<ThemePojo>();
		// Entries that fail to parse as JSON are logged and dropped, so the list can be shorter
		// than the input.
		for (int i = 0; i < models.size(); i++) {
			try {
				items.add(new ThemePojo(models.get(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return items;
	}
    public class PackageChangedReceiver extends BroadcastReceiver {
		public PackageChangedReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The adapter is null until onViewCreated runs, so a broadcast that arrives earlier is
			// ignored.
			if (recyclerAdapter != null) {
				recyclerAdapter.updatePackages();
			}
		}
	}

}
