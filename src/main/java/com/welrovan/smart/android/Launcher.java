package com.welrovan.smart.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetHostView;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.smart.android.booster.WaveDrawable;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.search.utils.DataHandler;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.ui.SettingsActivity;
import com.welrovan.smart.android.settings.ui.ThemesActivity;
import com.welrovan.smart.android.snakegame.GameView;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.widget.SnakeGameLayout;
import com.welrovan.smart.android.widget.ThemesLayout;
import com.welrovan.smart.android.wizard.CleanWizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The home screen: a workspace of two pages (the clock widget, then the snake game with the
 * themes strip), the search bar, the page dots, the hotseat with the all-apps button, the app
 * drawer and the menu panel with the booster.
 */
public class Launcher extends Activity implements View.OnClickListener, LauncherModel.Callbacks {

    static final String ACTION_UNREAD_CHANGED = "com.android.launcher.action.UNREAD_CHANGED";
    static final String ACTION_DATE_CHANGED = "com.android.launcher.action.DATE_CHANGED";
    static final int PAGE_HOME = 0;
    static final int PAGE_GAME = 1;
    static final int MAX_SEARCH_RESULTS = 6;

    /** Set when the theme changed: the next resume rebuilds the home screen with the new theme. */
    public static boolean mShouldRestart = false;
    /** Set while the applied theme's wallpaper is still to be set: the next resume sets it. */
    public static boolean mShouldChangeWallpaper = false;

    Workspace mWorkspace;
    BlurLayout mBlurLayout;
    private View mHotseat;
    private View mSearchBar;
    private EditText mSearchText;
    private LinearLayout mSearchResults;
    private View mAppDrawer;
    private GridView mAppGrid;
    private final AppsAdapter mAppsAdapter = new AppsAdapter();
    private MenuLayout mMenu;
    private WaveDrawable mBoosterWave;
    private TextView mBoosterText;
    private ClockWidget mClockWidget;
    private SnakeGameLayout mGame;
    private ThemesLayout mThemes;
    private LauncherModel mModel;
    private GestureDetector mGestureDetector;
    private int mCurrentPage = PAGE_HOME;
    private final HashMap<ComponentName, Integer> mUnreadCounts = new HashMap<ComponentName, Integer>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_UNREAD_CHANGED.equals(intent.getAction())) {
                ComponentName component = intent.getParcelableExtra("component_name");
                if (component != null) {
                    setUnreadCount(component, intent.getIntExtra("unread_number", 0));
                }
            } else if (ACTION_DATE_CHANGED.equals(intent.getAction())) {
                // The calendar app's icon is the theme's page for the day the list is loaded.
                mModel.forceReload();
            } else if (ThemeUtils.THEME_INTENT_PACKGE_CHANGED.equals(intent.getAction())) {
                // An app was installed or removed: the drawer and the search read the apps again.
                mModel.forceReload();
                DataHandler.get(context).disconnectAll();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherAppState.setApplicationContext(this);
        // Started before any theme was chosen, the home screen wears the default theme (this app).
        if (AppSettings.get().getIconPack().isEmpty()) {
            AppSettings.get().setIconPack(getPackageName());
        }
        ThemeHelper.init(getApplicationContext());
        // Built now with the current theme, so an earlier theme change needs no rebuild.
        mShouldRestart = false;
        mModel = LauncherAppState.getInstance().getModel();
        mModel.setCallbacks(this);

        final float minSwipe = dp(48);
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dy = e2.getY() - e1.getY();
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dy) < minSwipe || Math.abs(dy) < 2 * Math.abs(dx)) {
                    return false;
                }
                performGesture(dy < 0 ? AppSettings.get().getSwipeUpAction()
                        : AppSettings.get().getSwipeDownAction());
                return true;
            }
        });

        setupViews();
        bindAllApps(mModel.getAllApps());

        IntentFilter filter = new IntentFilter(ACTION_UNREAD_CHANGED);
        filter.addAction(ACTION_DATE_CHANGED);
        filter.addAction(ThemeUtils.THEME_INTENT_PACKGE_CHANGED);
        // Other apps' badge counts arrive through BadgeReceiver's relay, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    private void setupViews() {
        setContentView(R.layout.launcher);
        mWorkspace = (Workspace) findViewById(R.id.workspace);
        mWorkspace.setPageIndicator((Workspace.PageIndicator) findViewById(R.id.page_indicator));
        mBlurLayout = (BlurLayout) findViewById(R.id.blur_layout);
        mHotseat = findViewById(R.id.hotseat);

        mSearchBar = findViewById(R.id.search_bar);
        findViewById(R.id.search_go).setOnClickListener(this);
        mSearchResults = (LinearLayout) findViewById(R.id.search_results);
        mSearchText = (EditText) findViewById(R.id.search_text);
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showSearchResults(s.toString());
            }
        });
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    launchFirstSearchResult();
                    return true;
                }
                return false;
            }
        });

        ImageView allApps = (ImageView) findViewById(R.id.all_apps_button);
        Drawable allAppsIcon = ThemeHelper.get().getAllAppsIcon();
        allApps.setImageDrawable(allAppsIcon != null ? allAppsIcon : getResources().getDrawable(R.drawable.app_allapps));
        allApps.setOnClickListener(this);

        mAppDrawer = findViewById(R.id.app_drawer);
        mAppGrid = (GridView) findViewById(R.id.app_drawer_grid);
        mAppGrid.setAdapter(mAppsAdapter);

        mMenu = (MenuLayout) findViewById(R.id.menu_layout);
        mMenu.setup(this);
        findViewById(R.id.menu_settings).setOnClickListener(this);
        findViewById(R.id.menu_themes).setOnClickListener(this);
        mBoosterWave = new WaveDrawable(getResources().getDrawable(R.drawable.booster_fan));
        ((ImageView) findViewById(R.id.booster_image)).setImageDrawable(mBoosterWave);
        mBoosterText = (TextView) findViewById(R.id.booster_text);

        // Home page: the clock widget, inflated into a host view as a custom widget.
        FrameLayout home = new FrameLayout(this);
        home.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu();
                return true;
            }
        });
        mClockWidget = new ClockWidget();
        AppWidgetHostView host = new AppWidgetHostView(this);
        getLayoutInflater().inflate(mClockWidget.getWidgetLayout(), host, true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        lp.topMargin = (int) dp(64);
        home.addView(host, lp);
        mWorkspace.addPage(home);

        View gamePage = getLayoutInflater().inflate(R.layout.launcher_game_page, mWorkspace, false);
        mWorkspace.addPage(gamePage);
        mGame = (SnakeGameLayout) gamePage.findViewById(R.id.snake_game);
        mThemes = (ThemesLayout) gamePage.findViewById(R.id.layout_themes);
        mGame.initView(new GameView.GameColor());
        mCurrentPage = PAGE_HOME;
        mWorkspace.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });

        mClockWidget.init(this, host, PAGE_HOME);
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mShouldChangeWallpaper) {
            mShouldChangeWallpaper = false;
            ThemeHelper.setWallpaper(this, AppSettings.get().getIconPack());
        }
        if (mShouldRestart) {
            mShouldRestart = false;
            rebuild();
        }
        mClockWidget.onResume();
        // Hidden apps and the icon size may have changed in the settings meanwhile.
        mAppsAdapter.refresh();
        updateChromeVisibility();
        updateBooster();
        mWorkspace.showCurrentPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mClockWidget.unRegister();
        if (mCurrentPage == PAGE_GAME) {
            mGame.onHide();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        mClockWidget.unRegister();
        mGame.destroy();
        CleanWizard.releaseAd();
        mModel.setCallbacks(null);
        super.onDestroy();
    }

    /** Builds the home screen again with the theme now loaded, and reloads the app icons. */
    private void rebuild() {
        mClockWidget.unRegister();
        mGame.destroy();
        CleanWizard.releaseAd();
        ThemeHelper.init(getApplicationContext());
        LauncherAppState.getInstance().getIconCache().flush();
        setupViews();
        mModel.forceReload();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Home pressed while the home screen is shown: back to the clock page, panels closed.
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            mMenu.onBackKey();
            closeDrawer();
            mSearchText.setText("");
            mWorkspace.setCurrentItem(PAGE_HOME);
        }
    }

    @Override
    public void onBackPressed() {
        if (mMenu.onBackKey()) {
            return;
        }
        if (isDrawerOpen()) {
            closeDrawer();
        } else if (mSearchText.length() > 0) {
            mSearchText.setText("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mMenu.getVisibility() == View.VISIBLE) {
                mMenu.onBackKey();
            } else {
                showMenu();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** Swipes up and down on the home page (panels closed) do what the gesture settings say. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mCurrentPage == PAGE_HOME && mMenu.getVisibility() != View.VISIBLE && !isDrawerOpen()) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    void performGesture(int action) {
        switch (action) {
            case AppSettings.GESTURE_APP_DRAWER:
                showDrawer();
                break;
            case AppSettings.GESTURE_MENU:
                showMenu();
                break;
            case AppSettings.GESTURE_SEARCH:
                if (mSearchBar.getVisibility() == View.VISIBLE) {
                    mSearchText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSearchText, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mMenu) {
            mMenu.onBackKey();
            return;
        }
        switch (v.getId()) {
            case R.id.all_apps_button:
                showDrawer();
                break;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.menu_themes:
                startActivity(new Intent(this, ThemesActivity.class));
                break;
            case R.id.search_go:
                launchFirstSearchResult();
                break;
            default:
                break;
        }
    }

    private void showMenu() {
        closeDrawer();
        mSearchText.setText("");
        updateBooster();
        mMenu.show(true);
    }

    void showDrawer() {
        if (mMenu.getVisibility() == View.VISIBLE) {
            return;
        }
        mSearchText.setText("");
        mAppDrawer.setVisibility(View.VISIBLE);
    }

    private void closeDrawer() {
        mAppDrawer.setVisibility(View.GONE);
    }

    boolean isDrawerOpen() {
        return mAppDrawer.getVisibility() == View.VISIBLE;
    }

    private void onPageShown(int page) {
        if (page == PAGE_GAME) {
            mGame.onShow();
            mThemes.reload();
        } else if (mCurrentPage == PAGE_GAME) {
            mGame.onHide();
        }
        mCurrentPage = page;
        mSearchText.setText("");
        updateChromeVisibility();
    }

    /** The search bar and hotseat belong to the home page; the game page uses the whole screen. */
    private void updateChromeVisibility() {
        if (mMenu.getVisibility() == View.VISIBLE) {
            return;
        }
        boolean home = mCurrentPage == PAGE_HOME;
        mHotseat.setVisibility(home ? View.VISIBLE : View.INVISIBLE);
        mSearchBar.setVisibility(home && AppSettings.get().getSearchBarEnable() ? View.VISIBLE : View.GONE);
    }

    // ---- search bar ----

    private void showSearchResults(String query) {
        mSearchResults.removeAllViews();
        if (query.trim().isEmpty()) {
            mSearchResults.setVisibility(View.GONE);
            return;
        }
        List<DataHandler.AppResult> found = DataHandler.get(this).searchApps(query);
        int iconSize = (int) dp(32);
        int pad = (int) dp(8);
        for (int i = 0; i < found.size() && i < MAX_SEARCH_RESULTS; i++) {
            final DataHandler.AppResult result = found.get(i);
            TextView row = new TextView(this);
            row.setText(result.label);
            row.setTextColor(0xFFFFFFFF);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setCompoundDrawablePadding(pad);
            LauncherModel.AppInfo app = findApp(result.component);
            if (app != null) {
                Drawable icon = new BitmapDrawable(getResources(), app.icon);
                icon.setBounds(0, 0, iconSize, iconSize);
                row.setCompoundDrawables(icon, null, null, null);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchSearchResult(result);
                }
            });
            mSearchResults.addView(row);
        }
        mSearchResults.setVisibility(found.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void launchFirstSearchResult() {
        List<DataHandler.AppResult> found = DataHandler.get(this).searchApps(mSearchText.getText().toString());
        if (!found.isEmpty()) {
            launchSearchResult(found.get(0));
        }
    }

    private void launchSearchResult(DataHandler.AppResult result) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(result.component);
        if (Utilities.startActivitySafely(this, intent)) {
            mSearchText.setText("");
        }
    }

    private LauncherModel.AppInfo findApp(ComponentName component) {
        for (LauncherModel.AppInfo app : mModel.getAllApps()) {
            if (app.componentName.equals(component)) {
                return app;
            }
        }
        return null;
    }

    // ---- drawer, badges, booster ----

    @Override
    public void bindAllApps(List<LauncherModel.AppInfo> apps) {
        mAppsAdapter.setApps(apps);
    }

    void setUnreadCount(ComponentName component, int count) {
        if (count > 0) {
            mUnreadCounts.put(component, count);
        } else {
            mUnreadCounts.remove(component);
        }
        mAppsAdapter.notifyDataSetChanged();
    }

    /**
     * The count sent for that component; a count sent for another component of the same package
     * (a badge protocol naming a non-launcher activity) is shown on the app's cell too.
     */
    int getUnreadCount(ComponentName component) {
        Integer count = mUnreadCounts.get(component);
        if (count == null) {
            for (Map.Entry<ComponentName, Integer> e : mUnreadCounts.entrySet()) {
                if (e.getKey().getPackageName().equals(component.getPackageName())) {
                    return e.getValue();
                }
            }
            return 0;
        }
        return count;
    }

    /** Shows the share of memory in use as the booster's wave level and as a percentage. */
    public void updateBooster() {
        if (mBoosterWave == null) {
            return;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(info);
        int percent = memoryUsedPercent(info);
        mBoosterWave.setLevel(percent * 100);
        mBoosterText.setText(getString(R.string.home_booster_level, percent));
    }

    static int memoryUsedPercent(ActivityManager.MemoryInfo info) {
        if (info.totalMem <= 0) {
            return 0;
        }
        long used = Math.max(0, info.totalMem - info.availMem);
        return (int) Math.round(used * 100.0 / info.totalMem);
    }

    // ---- what MenuLayout and the widgets use ----

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public View getHotseat() {
        return mHotseat;
    }

    public View getQsbBar() {
        return mSearchBar;
    }

    /** The panel opened over the workspace: here the menu panel. */
    public View getOverviewPanel() {
        return mMenu;
    }

    public boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public void dispatchOnLauncherTransitionPrepare(View v, boolean animated, boolean toWorkspace) {
        if (v instanceof LauncherTransitionable) {
            ((LauncherTransitionable) v).onLauncherTransitionPrepare(this, animated, toWorkspace);
        }
    }

    public void dispatchOnLauncherTransitionStart(View v, boolean animated, boolean toWorkspace) {
        if (v instanceof LauncherTransitionable) {
            ((LauncherTransitionable) v).onLauncherTransitionStart(this, animated, toWorkspace);
        }
    }

    public void dispatchOnLauncherTransitionEnd(View v, boolean animated, boolean toWorkspace) {
        if (v instanceof LauncherTransitionable) {
            ((LauncherTransitionable) v).onLauncherTransitionEnd(this, animated, toWorkspace);
        }
        // After the panel closed, the page's own search bar and hotseat rules apply again.
        updateChromeVisibility();
    }

    /**
     * The drawer's cells: every app of the model except the hidden ones, with the icon size of the
     * current DeviceProfile and the app's unread count.
     */
    private class AppsAdapter extends BaseAdapter {
        private List<LauncherModel.AppInfo> mAll = new ArrayList<LauncherModel.AppInfo>();
        private final List<LauncherModel.AppInfo> mShown = new ArrayList<LauncherModel.AppInfo>();

        void setApps(List<LauncherModel.AppInfo> apps) {
            mAll = new ArrayList<LauncherModel.AppInfo>(apps);
            refresh();
        }

        void refresh() {
            Set<String> hidden = AppSettings.get().getHiddenApps();
            mShown.clear();
            for (LauncherModel.AppInfo app : mAll) {
                if (!hidden.contains(app.componentName.getPackageName())) {
                    mShown.add(app);
                }
            }
            if (mAppGrid != null) {
                mAppGrid.setNumColumns(LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().numColumns);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mShown.size();
        }

        @Override
        public LauncherModel.AppInfo getItem(int position) {
            return mShown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private final View.OnClickListener mAppClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.startActivitySafely(Launcher.this, ((LauncherModel.AppInfo) v.getTag()).getIntent());
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppDrawerIconView cell = (AppDrawerIconView) convertView;
            if (cell == null) {
                cell = (AppDrawerIconView) getLayoutInflater().inflate(R.layout.app_drawer_item, parent, false);
            }
            LauncherModel.AppInfo app = getItem(position);
            int size = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().iconSizePx;
            ViewGroup.LayoutParams lp = cell.mIcon.getLayoutParams();
            lp.width = size;
            lp.height = size;
            cell.mIcon.setLayoutParams(lp);
            cell.mIcon.setImageBitmap(app.icon);
            cell.mLabel.setText(app.title);
            TextView badge = (TextView) cell.findViewById(R.id.unread_badge);
            int unread = getUnreadCount(app.componentName);
            badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            badge.setText(unread > 99 ? "99+" : String.valueOf(unread));
            cell.setTag(app);
            // the cell takes the tap itself, so that AppDrawerIconView sees the release and undims
            cell.setOnClickListener(mAppClick);
            return cell;
        }
    }
}
