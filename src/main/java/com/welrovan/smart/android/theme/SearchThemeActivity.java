/*
 * Lets the user narrow the theme list to one tag, either passed in as the "TAG" intent extra or
 * picked from a cloud of tag chips, the autocomplete field, the search button or the keyboard
 * search action. Loading is asynchronous: onCreate asks RequestServiceImpl for themes, and only
 * its setResult callback counts tags, builds the chips, creates the recycler adapter and wires the
 * input listeners. Every later pick funnels into updateTag, which stores the tag and re-filters
 * the stored JSON list through createItemList. If loading fails, the activity simply finishes.
 */
package com.welrovan.smart.android.theme;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.welrovan.smart.android.theme.adapter.BaseThemeAdapter;
import com.welrovan.smart.android.theme.adapter.ThemesAdapter;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.CatItem;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.theme.widget.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SearchThemeActivity extends FragmentActivity {


	protected RecyclerView mRecyclerView;
	private AutoCompleteTextView etTheme;
	/**
	 * Unfiltered theme JSON strings from the first list of the load result, kept so updateTag can
	 * filter them again for each new tag.
	 */
	private ArrayList<String> models;

	private FlowLayout mFlowLayout;
	/**
	 * Current filter tag; null means no tag was chosen yet, so the chip cloud is shown and the
	 * recycler starts out empty.
	 */
	private String tag;
	private GridLayoutManager mLayoutMgr;

	private BaseThemeAdapter recyclerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_theme);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mFlowLayout = (FlowLayout) findViewById(R.id.flow_tag_layout);
		// Both views stay hidden until the load result decides which one to show.
		mFlowLayout.setVisibility(View.GONE);
		mRecyclerView.setVisibility(View.INVISIBLE);

		etTheme = (AutoCompleteTextView) findViewById(R.id.et_search_theme);

		if (getIntent().hasExtra("TAG")) {
			tag = getIntent().getStringExtra("TAG");
		} else {
			tag = null;
		}

		hideKeyboard();
		RequestServiceImpl.get().loadThemes(this,new RequestServiceImpl.IThemeLoadListener() {

			@Override
			public void setResult(AppModel model,
					HashMap<Integer, ArrayList<String>> models,
					ArrayList<CatItem> catItems) {
				ThemeUtils.LAUNCHER_PACKAGE_ = model.getPackageName();
				ArrayList<String> models1 = models.get(0);
				// createTagList shuffles models1 in place, so the recycler later lists themes in
				// that shuffled order.
				final Map<String, Integer> tagCounts = createTagList(models1);
				final ArrayList<String> tags = new ArrayList<String>(
						tagCounts.keySet());
				
				Collections.sort(tags);
				if (tag == null) {
					
					// only show tags used by more than two themes
					for (String string : tags) {
						// Counts come from createTagList: a tag found on three themes maps to 3
						// and gets a chip, while one found on two themes does not.
						if(tagCounts.get(string)>2)
							addTag(string);
					}
					// Limits the chip cloud to four lines and then lays it out again with the
					// chips just added.
					mFlowLayout.specifyLines(4);
					mFlowLayout.relayoutToCompressAndAlign();
				} else {
					// With a preset tag the field shows it, and createItemList in
					// setupRecyclerView filters by it straight away.
					etTheme.setText(tag);
				}

				if (tag != null) {
					mFlowLayout.setVisibility(View.GONE);
					mRecyclerView.setVisibility(View.VISIBLE);
					mRecyclerView.requestFocus();
				} else {
					mFlowLayout.setVisibility(View.VISIBLE);
					mRecyclerView.setVisibility(View.INVISIBLE);
					mRecyclerView.requestFocus();
				}

				// Must run before any listener below can fire, since updateTag uses the
				// recyclerAdapter and models set here.
				setupRecyclerView(models1);
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						SearchThemeActivity.this,
						android.R.layout.simple_dropdown_item_1line,
						android.R.id.text1, tags);

				// Suggestions are the same sorted tag list as the chips, but without the count
				// threshold.
				etTheme.setAdapter(adapter);
				etTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						updateTag(adapter.getItem(arg2));
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

				etTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						updateTag(adapter.getItem(arg2));
					}
				});

				hideKeyboard();
				findViewById(R.id.ib_search).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String keyword = etTheme.getText().toString();

								// A typed keyword only filters when it equals a known tag exactly;
								// otherwise the button just hides the keyboard.
								if (tags.contains(keyword)) {
									Iterator<String> iterator = tags.iterator();

									while (iterator.hasNext()) {
										String string = iterator
												.next();
										if (string.equalsIgnoreCase(keyword)) {
											updateTag(keyword);
											return;
										}
									}
								}

								hideKeyboard();
							}
						});
				etTheme.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning true marks the search action as consumed; false leaves other
						// actions and unmatched keywords to the default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String keyword = v.getText().toString();

							if (tags.contains(keyword)) {
								Iterator<String> iterator = tags.iterator();

								while (iterator.hasNext()) {
									String string = iterator.next();
									if (string.equalsIgnoreCase(keyword)) {
										updateTag(keyword);
										return true;
									}
								}
							}

							hideKeyboard();
						}
						return false;
					}
				});
			}

			@Override
			public void onError(String message, ArrayList<String> packList) {
				finish();
			}
		});

	}

	public void hideKeyboard() {
		// Nothing is hidden when no view has focus, because there is no window token to pass.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Called from chip clicks, suggestion picks and searches, all of which exist only after
	 * setupRecyclerView has run.
	 */
	public void updateTag(String tag) {
		this.tag = tag;
		mRecyclerView.setVisibility(View.VISIBLE);
		mFlowLayout.setVisibility(View.GONE);
		// Filters the full stored list with the new tag before the adapter is told to redraw.
		recyclerAdapter.addItems(createItemList(models));
		recyclerAdapter.notifyDataSetChanged();
		hideKeyboard();
	}

	private void setupRecyclerView(ArrayList<String> models) {

	 this.models = models;
		// Two columns; the span lookup below decides how many of them each item fills.
		mLayoutMgr = new GridLayoutManager(this, 2);
		mRecyclerView.setLayoutManager(mLayoutMgr);
		
		recyclerAdapter = new ThemesAdapter(this);

		recyclerAdapter.addItems(createItemList(models));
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
		// A null or empty tag yields an empty list, which is why the recycler has nothing to show
		// before a tag is chosen.
		if (tag != null && tag.length() != 0) {

			for (int i = 0; i < models.size(); i++) {
				try {
					ThemePojo themePojo = new ThemePojo(models.get(i));
					// getTag returns a collection, so this is an exact element match rather than a
					// substring test; entries that fail JSON parsing are skipped.
					if (themePojo.getTag().contains(tag)) {
						items.add(themePojo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return items;
	}

	private void addTag(final String tag) {
		// Sizes are given in dp and converted with dip2px; at density 1.5 the 30 dp height becomes
		// 45 px.
		int tagHeight = dip2px(this, 30);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, tagHeight);
		int margin = dip2px(this, 10);
		int padding = dip2px(this, 15);

		lp.setMargins(margin, 0, margin, 0);

		TextView tv = new TextView(this);
		tv.setPadding(padding, 0, padding, 0);
		tv.setTextColor(Color.parseColor("#FF3030"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		tv.setText(tag);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setLines(1);
		tv.setBackgroundResource(R.drawable.bg_tag);

		mFlowLayout.addView(tv, lp);

		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Puts the chip text into the search field so the field matches the active filter.
				etTheme.setText(tag);
				updateTag(tag);
				mRecyclerView.requestFocus();
			}
		});
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 15 dp at density 1.5 gives
		// 22.5 + 0.5 = 23.
		return (int) (dpValue * scale + 0.5f);
	}

	private static Map<String, Integer> createTagList(ArrayList<String> models) {
		Map<String, Integer> items = new HashMap<String, Integer>();

		List<String> tags = new ArrayList<String>();
		// Shuffles the caller's list in place, not a copy.
		Collections.shuffle(models);
		for (int i = 0; i < models.size(); i++) {
			try {
				ThemePojo themePojo = new ThemePojo(models.get(i));
				tags.addAll(themePojo.getTag());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Removes every occurrence of the NEW and PROMO markers, so they never appear as chips or
		// suggestions.
		if(tags.contains("NEW"))
			tags.removeAll(Collections.singleton("NEW"));
		
		if(tags.contains("PROMO"))
			tags.removeAll(Collections.singleton("PROMO"));
		
		Collections.sort(tags);
		
		// count occurrences; sorting keeps equal tags adjacent
		int num =0;
		// Sorted input [a, a, b] gives a:1, then a:2, then num resets for b:1; the count is
		// correct only because equal tags sit next to each other.
		for (String tag : tags) {
			if (items.containsKey(tag)) {
				items.put(tag, ++num);
			} else {
				num = 1;
				items.put(tag, num);
			}
		}

		return items;
	}
}
