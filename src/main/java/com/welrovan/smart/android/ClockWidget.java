/*
 * Drives a 1x1 clock widget. It binds the clock, date, AM text, weather view and three themed
 * image layers from the host view. On every minute tick it refreshes the time, booster and
 * weather, and it plays a bounce-and-shake animation whenever the widget's screen is shown. init
 * must run first, because it sets mLauncher and the views the other methods use, and it calls
 * onResume itself. onResume registers the tick receiver, unRegister removes it, and a date check
 * in shared preferences broadcasts when the day changes.
 */
package com.welrovan.smart.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.smart.android.booster.DigitalClockView;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.Tool;
import com.welrovan.smart.android.search.utils.TagsHandler;
import com.welrovan.smart.android.settings.ThemeSettings;
import com.welrovan.smart.android.weather.WeatherLayout;

import java.util.Calendar;

public class ClockWidget implements CustomAppWidget {

    private DigitalClockView clockView;

    private TextView tvAm;
    private TextView tvDate;
    private ImageView bottomLayer, middleLayer, topLayer;
    private Launcher mLauncher;
    private WeatherLayout mWeatherView;
    /**
     * The workspace screen that holds the widget. onShow compares against it, and updateScreenId
     * replaces it.
     */
    long mScreenId;

    /**
     * Receives ACTION_TIME_TICK once a minute after onResume registers it.
     */
    private BroadcastReceiver rec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    private int bounceCount = 0;
    private AnimatorSet animLayer1;
    private AnimatorSet animLayer2;
    private AnimatorSet animLayer3;
    private AnimatorSet clockAnimator;

    ClockWidget() {

    }

    /**
     * Stores the day of the month under "_date" in the "_calendar" preferences and broadcasts
     * DATE_CHANGED to this app's package when it differs. On the first run the stored value is 0,
     * so the day is only recorded. Only the day field is compared: stored 14 with today 15
     * broadcasts, but the same day one month later does not. Any exception is swallowed.
     */
    public static void onReset(Launcher mLauncher) {
        try {
            SharedPreferences pref = mLauncher.getSharedPreferences("_calendar", Context.MODE_PRIVATE);
            int cDate = Calendar.getInstance().get(Calendar.DATE);
            int dDate = pref.getInt("_date", 0);
            if (dDate != cDate) {
                if (dDate != 0) {
                    mLauncher.sendBroadcast(new Intent("com.android.launcher.action.DATE_CHANGED").setPackage("com.welrovan.smart.android"));
                }
                pref.edit().putInt("_date", cDate).apply();
            }
        } catch (Exception e) {
        }

    }

    public void onResume() {
        try {
            updateTime();
            onReset(mLauncher);
            if (mWeatherView != null) {
                mWeatherView.onResume();
            }

            // The receiver is registered on each resume. unRegister swallows the exception
            // unregisterReceiver throws when nothing is registered.
            IntentFilter in = new IntentFilter(Intent.ACTION_TIME_TICK);

            mLauncher.registerReceiver(rec, in);
        } catch (Exception e) {
        }

    }


    public void unRegister() {
        try {
            mLauncher.unregisterReceiver(rec);
        } catch (Exception e) {
        }
    }

    public void updateScreenId(long screenId) {
        mScreenId = screenId;
    }

    public void init(final Launcher launcher, AppWidgetHostView layout, long screenId) {
        mLauncher = launcher;
        mScreenId = screenId;
        clockView = (DigitalClockView) layout.findViewById(R.id.digitalClockView);
        mWeatherView = (WeatherLayout) layout.findViewById(R.id.weatherView);
        tvAm = (TextView) layout.findViewById(R.id.am_view);
        tvDate = (TextView) layout.findViewById(R.id.date_view);
        tvDate.setTextColor(ThemeSettings.get().getClockDateColor());
        tvAm.setTextColor(ThemeSettings.get().getClockTimeAmColor());
        Typeface tf = ThemeHelper.get().getTheme().getWidgetDateTypeface();
        if (tf != null) {
            tvDate.setTypeface(tf);
            tvAm.setTypeface(tf);
        }
        bottomLayer = (ImageView) layout.findViewById(R.id.layer1);
        middleLayer = (ImageView) layout.findViewById(R.id.layer2);
        topLayer = (ImageView) layout.findViewById(R.id.layer3);

        // A missing layer bitmap leaves its image view as inflated. In RTL layouts each bitmap
        // that is present is mirrored first.
        Bitmap bottomBmp = ThemeHelper.get().getTheme().loadBitmap("bottom_layer");
        Bitmap middleBmp = ThemeHelper.get().getTheme().loadBitmap("middle_layer");
        Bitmap topBmp = ThemeHelper.get().getTheme().loadBitmap("top_layer");
        if (bottomBmp != null) {
            if (launcher.isRtl()) {
                bottomBmp = Utilities.mirror(bottomBmp);
            }
            bottomLayer.setImageBitmap(bottomBmp);
        }

        if (middleBmp != null) {
            if (launcher.isRtl()) {
                middleBmp = Utilities.mirror(middleBmp);
            }
            middleLayer.setImageBitmap(middleBmp);
        }

        if (topBmp != null) {
            if (launcher.isRtl()) {
                topBmp = Utilities.mirror(topBmp);
            }
            topLayer.setImageBitmap(topBmp);
        }

        launcher.mWorkspace.setWidgetContentCallbacks(new Workspace.WidgetContentCallbacks() {
            @Override
            public void onScrollProgressChanged(int screen, float progress) {

            }

            @Override
            public void onShow(int screen) {
                // Cancelling before starting resets each set's repeat counter through its
                // onAnimationCancel listener, so every replay runs the full number of repeats.
                if (screen == mScreenId) {
                    clockAnimator.cancel();
                    clockAnimator.start();
                    animLayer1.cancel();
                    animLayer1.start();
                    animLayer2.cancel();
                    animLayer2.start();
                    animLayer3.cancel();
                    animLayer3.start();
                }
            }
        });

        // This runs before the animators below exist; it only touches the clock, the weather view
        // and the receiver.
        onResume();

        // 5 dp converted to pixels scales every offset. At density 2 that is 10 px, which gives
        // shakes of 10, 15 and 30 px and a bounce of 20 px. The middle layer starts 200 ms late,
        // the bottom layer 400 ms late, and the top layer at once.
        float factor = Tool.dp2px(5, launcher);
        animLayer1 = getShakeAnim(bottomLayer, 1, (int) factor);
        animLayer2 = getShakeAnim(middleLayer, 1, (int) (factor * 1.5f));
        animLayer3 = getShakeAnim(topLayer, 2, (int) (factor * 3f));
        animLayer2.setStartDelay(200);
        animLayer1.setStartDelay(400);

        clockAnimator = new AnimatorSet();
        // Starting clockAnimator plays the clock layout's bounce and the bottom layer's shake
        // together.
        clockAnimator.playTogether(initBounce(layout.findViewById(R.id.layout_clock), (int) (factor * 2f)), animLayer1);

        clockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clock intent is launched through Utilities.startActivitySafely, and only
                // when it is non-null.
                Intent intent = TagsHandler.getClockIntent(mLauncher);
                if (intent != null) {
                    Utilities.startActivitySafely(mLauncher, intent);
                }

            }
        });

    }

    /**
     * Called on every tick and on resume. It depends on init having bound clockView and
     * mWeatherView first.
     */
    private void updateTime() {
        clockView.setCurrentTime(false);
        mLauncher.updateBooster();
        mWeatherView.load();
    }

    @Override
    public String getLabel() {
        return "Clear Launcher Widget";
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.ic_launcher_home;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_launcher_application;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.app_widget_layout;
    }

    /**
     * The widget has a fixed 1x1 cell size, and getResizeMode turns resizing off.
     */
    @Override
    public int getSpanX() {
        return 1;
    }

    @Override
    public int getSpanY() {
        return 1;
    }

    @Override
    public int getMinSpanX() {
        return 1;
    }

    @Override
    public int getMinSpanY() {
        return 1;
    }

    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_NONE;
    }

    /**
     * Moves the view down by factor, up to -factor, down again and back to 0, each step 100 ms
     * with ease in and out. The end listener restarts the set until bounceCount reaches 2, so one
     * start plays twice, about 800 ms, and then resets the counter. A cancel also resets it.
     */
    private AnimatorSet initBounce(final View view, final int factor) {
        final AnimatorSet bounceAnim = new AnimatorSet();
        bounceAnim.playSequentially(
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, factor),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -factor),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, factor),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0));
        bounceAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        int duration = 100;
        bounceAnim.setDuration(duration);
        bounceAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bounceCount++;
                if (bounceCount == 2) {
                    bounceCount = 0;
                } else {
                    bounceAnim.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                bounceCount = 0;
            }
        });
        return bounceAnim;
    }

    int shakeCount = 0;

    /**
     * Shakes right by half of pxFactor, left to -pxFactor, right to half again and back to 0,
     * repeating shakeCounts times. The view's tag keeps the run count. Each step lasts 800 /
     * shakeCounts / 2 ms, so 1 shake uses 400 ms steps and 2 shakes use 200 ms steps, both 1600 ms
     * in all; the 1 ms floor only applies past 400 shakes. pxFactor / 2 is integer division, so 15
     * gives 7.
     */
    private AnimatorSet getShakeAnim(final View view, final int shakeCounts, final int pxFactor) {
        view.setTag(0);
        int duration = 800 / shakeCounts / 2;
        if (duration == 0) duration = 1;
        final AnimatorSet shakeAnim = new AnimatorSet();
        shakeAnim.playSequentially(
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, pxFactor / 2),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -pxFactor),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, pxFactor / 2),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0));
        shakeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        shakeAnim.setDuration(duration);
        shakeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                int count = (int) view.getTag();
                count++;
                if (count == shakeCounts) {
                    view.setTag(0);
                } else {
                    view.setTag(count);
                    shakeAnim.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Resetting the tag on cancel makes the next start count from 0 again.
                view.setTag(0);
                view.clearAnimation();
            }
        });
        return shakeAnim;
    }

}
