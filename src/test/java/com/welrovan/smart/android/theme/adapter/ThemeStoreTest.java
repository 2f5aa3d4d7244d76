/*
 * Runs the theme gallery, detail and search activities under Robolectric against a catalogue
 * served by MockWebServer. setUp points the catalogue URL system property at the server and
 * deletes the saved response file, so each test starts with nothing saved. tearDown restores the
 * property. awaitLoad drives the main looper until an answer has filled a list. names reads an
 * adapter's items, tab finds a tab's list, and applyRequest reads the last apply broadcast. The
 * tests cover tab contents and order, the daily new-theme offer, applying through the launcher,
 * opening the detail screen, the offline fallbacks, related themes, full-size screenshots,
 * category search and the tag cloud.
 */
package com.welrovan.smart.android.theme.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovan.smart.android.settings.ui.ThemesActivity;
import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.SearchThemeActivity;
import com.welrovan.smart.android.theme.ThemeDetailActivity;
import com.welrovan.smart.android.theme.ThemeFragment;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.weather.WeatherTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The theme store's screens on a catalogue served by MockWebServer. Legacy graphics: there
 * Robolectric runs the gallery's circular reveal on the looper's clock (natively it never ends).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ThemeStoreTest {

    /**
     * Written with single quotes for readability; CATALOGUE converts every quote to a double quote
     * afterwards. Each package gets a "t." prefix, and every theme has the same thumbnail and a
     * single screenshot.
     */
    private static String theme(String pkg, String name, int time, int downloads, String tags) {
        return "{'package':'t." + pkg + "','name':'" + name + "','time':" + time + ",'downloads':" + downloads
                + ",'tags':[" + tags + "],'thumbnail':'x.png','screenshots':['s1.png']}";
    }

    /**
     * Kept as its own constant so the detail test can pass this exact JSON as the THEME extra.
     */
    static final String GAMMA = theme("c", "Gamma", 7, 5, "'Dark','Neon','NEW'");
    /** NEW on four themes, so a tag cloud that kept it would show it (tags used more than twice). */
    static final String CATALOGUE = ("{'themes':[" + theme("a", "Alpha", 5, 10, "'Dark','PROMO'") + ","
            + theme("b", "Beta", 9, 20, "'Dark','NEW'") + "," + GAMMA + ","
            + theme("d", "Delta", 3, 30, "'Neon','NEW'") + "," + theme("e", "Eps", 8, 1, "'Dark','Neon','PROMO','NEW'")
            + "],'categories':[{'name':'Dark','label':'Dark themes','image':'c.png'},{'name':'Neon','image':'c.png'},"
            + "{'name':'Love','image':'c.png'},{'name':'Minimal','image':'c.png'}],"
            + "'launcher':{'package':'com.welrovan.smart.android','name':'Launcher'}}").replace('\'', '"');

    private MockWebServer server;
    private Context context;
    private String catalogUrl;

    @Before
    public void setUp() throws Exception {
        // Called before any activity is built. awaitLoad relies on answers being delivered on the
        // main looper.
        WeatherTestSupport.retrofitOnMainLooper();
        context = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.start();
        // setProperty returns the previous value, which tearDown puts back, or clears when there
        // was none.
        catalogUrl = System.setProperty("theme.catalog.url", server.url("/result.json").toString());
        // A catalogue saved by an earlier test would otherwise serve as the offline fallback
        // tested below.
        new File(new File(android.os.Environment.getExternalStorageDirectory(), ".cmm_launcher"), ".theme_response").delete();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        if (catalogUrl == null) System.clearProperty("theme.catalog.url");
        else System.setProperty("theme.catalog.url", catalogUrl);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the answer is in (Retrofit posts it there), then the reveal. */
    private static void awaitLoad(Activity a) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about 5 s). The sleep gives the server thread time
        // to answer, and idle(0) runs whatever was posted. After that, 2000 ms of looper time lets
        // the reveal finish.
        for (int i = 0; i < 100; i++) {
            RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView);
            if (list != null && list.getAdapter() != null)
                break;
            Thread.sleep(50);
            idle(0);
        }
        idle(2000);
    }

    private static List<String> names(RecyclerView.Adapter adapter) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's item list directly, so every adapter passed in must be a
        // BaseThemeAdapter.
        for (ThemePojo t : ((BaseThemeAdapter) adapter).mItemList)
            names.add(t.getName());
        return names;
    }

    private static RecyclerView tab(FragmentActivity a, int position) {
        // Finds a tab by the fragment's "position" argument, not by its order in the fragment
        // manager. Returns null if that tab's fragment was never created.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof ThemeFragment && f.getArguments().getInt("position") == position)
                return (RecyclerView) f.getView().findViewById(R.id.recyclerView);
        return null;
    }

    /** The package of the last THEME_CHANGE request sent to the launcher. */
    private static String applyRequest() {
        String pkg = null;
        // Scans every recorded broadcast and keeps the last matching one, so an earlier request is
        // superseded.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (ThemeUtils.THEME_ACTION_CHANGE_REQUEST.equals(i.getAction()))
                pkg = i.getStringExtra("package");
        return pkg;
    }

    private ThemesActivity gallery() throws InterruptedException {
        ThemesActivity a = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        awaitLoad(a);
        return a;
    }

    @Test
    public void galleryShowsTheFourTabsAndOffersANewThemeOnceADay() throws Exception {
        server.enqueue(new MockResponse().setBody(CATALOGUE));
        // The last offer is dated two days back, so the once-a-day offer is due.
        context.getSharedPreferences("_theme", 0).edit()
                .putLong("time_theme_dialog", System.currentTimeMillis() - 2 * 86400000L).commit();
        ThemesActivity a = gallery();

        assertEquals(View.VISIBLE, a.findViewById(R.id.content_parent).getVisibility());
        assertEquals("Mine", ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().getPageTitle(3));
        // All five themes. In the fixture their downloads are Eps 1, Gamma 5, Alpha 10, Beta 20
        // and Delta 30, the order asserted here.
        assertEquals(Arrays.asList("Eps", "Gamma", "Alpha", "Beta", "Delta"), names(tab(a, 0).getAdapter()));
        // Tab 1 holds only the PROMO-tagged themes, Eps and Alpha.
        assertEquals(Arrays.asList("Eps", "Alpha"), names(tab(a, 1).getAdapter()));
        // Tab 2 holds the NEW-tagged themes, in time order 9, 8, 7, 3.
        assertEquals(Arrays.asList("Beta", "Eps", "Gamma", "Delta"), names(tab(a, 2).getAdapter()));
        // The Mine tab holds one entry, labelled with the app's own label.
        assertEquals(Arrays.asList(a.getApplicationInfo().loadLabel(a.getPackageManager()).toString()),
                names(tab(a, 3).getAdapter()));
        // The All tab's header holds the categories and the search entry.
        View header = tab(a, 0).getChildAt(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.all_2).getVisibility());

        // The newest theme not installed is offered, and the day's offer is recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Beta has the highest time, 9, among the themes, none of which is installed. Its package
        // is stored as the day's offer.
        assertEquals("New theme: Beta", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("t.b", context.getSharedPreferences("_theme", 0).getString("package_showed", ""));
    }

    @Test
    public void mineAppliesThroughTheLauncherAndCardsOpenTheDetail() throws Exception {
        server.enqueue(new MockResponse().setBody(CATALOGUE));
        ThemesActivity a = gallery();
        // The button on the first Mine item asks the launcher to apply the app's own package.
        tab(a, 3).getChildAt(0).findViewById(R.id.item_btn).performClick();
        assertEquals(a.getPackageName(), applyRequest());

        // The first card of tab 1 is Eps. The detail screen receives the theme's JSON as its THEME
        // extra, which parses back into a ThemePojo.
        tab(a, 1).getChildAt(0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Eps", new ThemePojo(detail.getStringExtra("THEME")).getName());
    }

    @Test
    public void failedLoadShowsTheSavedCatalogueElseTheInstalledThemes() throws Exception {
        // A saved catalogue and a 500 answer: the gallery falls back to the saved copy and shows
        // all five themes.
        ThemeUtils.get().writeResponse(CATALOGUE);
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals(5, names(tab(gallery(), 0).getAdapter()).size());

        // With nothing saved, the same failure leaves the All and NEW tabs empty. The Mine tab
        // still lists the installed app.
        new File(new File(android.os.Environment.getExternalStorageDirectory(), ".cmm_launcher"), ".theme_response").delete();
        server.enqueue(new MockResponse().setResponseCode(500));
        ThemesActivity a = gallery();
        assertEquals(0, names(tab(a, 0).getAdapter()).size());
        assertEquals(0, names(tab(a, 2).getAdapter()).size());
        assertEquals(1, names(tab(a, 3).getAdapter()).size());
    }

    @Test
    public void detailListsRelatedThemesBySharedTags() throws Exception {
        ThemeUtils.get().writeResponse(CATALOGUE);
        // No answer is enqueued: the detail screen works from the saved catalogue.
        Intent intent = new Intent(context, ThemeDetailActivity.class).putExtra("THEME", GAMMA);
        ThemeDetailActivity a = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
        idle(100);
        assertEquals("Gamma", ((TextView) a.findViewById(R.id.title_detail)).getText().toString());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView);
        // Gamma's tags are Dark, Neon and NEW. Eps shares all three, Beta and Delta share two
        // each, and Alpha shares only Dark, giving this order.
        assertEquals(Arrays.asList("Eps", "Beta", "Delta", "Alpha"), names(list.getAdapter()));
        // Not installed: the header offers the download.
        assertEquals("Download", ((TextView) list.getChildAt(0).findViewById(R.id.item_btn)).getText().toString());
    }

    @Test
    public void detailOfTheAppsOwnThemeAppliesItAndShowsScreenshotsFullSize() throws Exception {
        ThemeUtils.get().writeResponse(CATALOGUE);
        // With no THEME extra, the detail screen shows the app's own theme, which is installed, so
        // the button reads Apply.
        ThemeDetailActivity a = Robolectric.buildActivity(ThemeDetailActivity.class).setup().get();
        idle(100);
        assertEquals("Smart Launcher", ((TextView) a.findViewById(R.id.title_detail)).getText().toString());
        View header = ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(0);
        TextView button = (TextView) header.findViewById(R.id.item_btn);
        assertEquals("Apply", button.getText().toString());
        button.performClick();
        assertEquals(a.getPackageName(), applyRequest());

        ViewPager shots = (ViewPager) header.findViewById(R.id.pc_themes_detail);
        // Two pages, matching the app's two screenshots.
        assertEquals(2, shots.getAdapter().getCount());
        shots.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.frame_fullview).getVisibility());
        a.onBackPressed();
        // Back closes the full-size view by making it INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.frame_fullview).getVisibility());
    }

    @Test
    public void categoryOpensTheSearchOnItsTagAndTheSearchEntryOnTheCloud() throws Exception {
        server.enqueue(new MockResponse().setBody(CATALOGUE));
        ThemesActivity gallery = gallery();
        View header = tab(gallery, 0).getChildAt(0);
        header.findViewById(R.id.category_1).performClick();
        Intent byTag = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SearchThemeActivity.class.getName(), byTag.getComponent().getClassName());
        // Any of the four categories is accepted, so the test does not fix which category sits in
        // the first slot.
        assertTrue(Arrays.asList("Dark", "Neon", "Love", "Minimal").contains(byTag.getStringExtra("TAG")));
        header.findViewById(R.id.adapter_search).performClick();
        Intent cloud = shadowOf(gallery).getNextStartedActivity();
        assertNull(cloud.getStringExtra("TAG"));

        // Each search activity makes its own request, so each needs its own enqueued answer.
        server.enqueue(new MockResponse().setBody(CATALOGUE));
        // Reuses the category intent with its TAG replaced by Neon. The result is compared as a
        // set, so its order is not checked.
        SearchThemeActivity search = Robolectric.buildActivity(SearchThemeActivity.class, byTag.putExtra("TAG", "Neon")).setup().get();
        awaitLoad(search);
        assertEquals(new HashSet<>(Arrays.asList("Gamma", "Delta", "Eps")),
                new HashSet<>(names(((RecyclerView) search.findViewById(R.id.recyclerView)).getAdapter())));

        // The cloud shows the tags of more than two themes, never NEW or PROMO.
        server.enqueue(new MockResponse().setBody(CATALOGUE));
        search = Robolectric.buildActivity(SearchThemeActivity.class, cloud).setup().get();
        awaitLoad(search);
        ViewGroup flow = (ViewGroup) search.findViewById(R.id.flow_tag_layout);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++)
            tags.add(((TextView) flow.getChildAt(i)).getText().toString());
        // In the fixture Dark is on four themes and Neon on three. NEW is on four and PROMO on
        // two, yet neither appears.
        assertEquals(Arrays.asList("Dark", "Neon"), tags);
        assertEquals(View.VISIBLE, flow.getVisibility());
    }
}
