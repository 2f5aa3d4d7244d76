/*
 * Robolectric tests of the themes strip. One binds a single theme through
 * ThemesLayout.ThemeAdapter and checks the row's name and the intent its tap records. The other
 * inflates layout_themes while no catalogue can be fetched, then writes a catalogue through
 * ThemeUtils, reloads and checks the rows the adapter reports.
 */
package com.welrovan.smart.android.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.theme.ThemeDetailActivity;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ThemesStripTest {
	private static final String BLUE = "{\"package\":\"com.example.theme.blue\",\"name\":\"Blue\",\"tags\":[\"PROMO\"]}";

	@Test
	public void themeRowShowsNameAndOpensItsDetailScreen() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ThemesLayout.ThemeAdapter adapter = new ThemesLayout.ThemeAdapter(activity);
		adapter.addItems(Collections.singletonList(new ThemePojo(BLUE)));
		RecyclerView parent = new RecyclerView(activity);
		parent.setLayoutManager(new LinearLayoutManager(activity));
		// Created and bound directly, without a layout pass, for view type 0 at position 0.
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
		adapter.onBindViewHolder(holder, 0);
		assertEquals("Blue", ((TextView) holder.itemView.findViewById(R.id.item_theme_name)).getText().toString());

		holder.itemView.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ThemeDetailActivity.class.getName(), started.getComponent().getClassName());
		// The THEME extra carries the theme's JSON, parsed back here.
		assertEquals("com.example.theme.blue", new ThemePojo(started.getStringExtra("THEME")).getPackageName());
	}

	@Test
	public void stripLoadsAgainWhenShownAfterAFailedFirstLoad() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// no catalogue: the address in tests answers nothing
		ThemesLayout strip = (ThemesLayout) LayoutInflater.from(activity).inflate(R.layout.layout_themes, null);
		RecyclerView list = (RecyclerView) strip.findViewById(R.id.recycler_view);
		// Waits half a second and runs the main looper so the first load's outcome reaches the
		// list.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		// After the failed load, position 0 holds a row of type 1, not the theme-row type 0
		// checked below.
		assertEquals(1, list.getAdapter().getItemViewType(0));

		ThemeUtils.get().writeResponse("{\"themes\":[" + BLUE + "]}");
		strip.reload();
		// Checked right after reload with no wait, so reload is expected to use the written
		// response at once.
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals(0, list.getAdapter().getItemViewType(0));
	}
}
