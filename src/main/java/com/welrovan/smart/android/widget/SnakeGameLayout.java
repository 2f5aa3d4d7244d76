/*
 * Hosts the snake game screen: a GameView with four direction buttons, pause and restart buttons,
 * score and best-score text, and two interstitial ad objects that are shown between rounds.
 * onFinishInflate looks up the views, wires the buttons, sizes the play area from the screen and
 * status bar, and registers a score listener whose state callback drives ad display and the
 * play/pause icon. initView must come after inflation because it uses mGameView; it applies the
 * colours and then calls create, which builds both ads and starts loading them. onShow and onHide
 * switch between the activity's theme list and the game controls.
 */
package com.welrovan.smart.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClosed;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.diy.Tool;
import com.welrovan.smart.android.snakegame.GameView;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.internal.AdPlacement;

public class SnakeGameLayout extends LinearLayout implements InterstitialAd.InterstitialListener {

    public static final String PLACEMENT_ID = "YOUR_MM_PLACEMENT_ID";
    protected static final String TAG = "GAMELAYOUT";

    public SnakeGameLayout(Context context) {
        super(context);
    }
    public SnakeGameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @SuppressLint("NewApi")
    public SnakeGameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @SuppressLint("NewApi")
    public SnakeGameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * Returns the height of the platform's status bar in pixels, or 0 when getIdentifier finds no
     * such dimension and returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Releases both ads. Each is null-checked because create may never have run, and
     * createInstance may have thrown and left interstitialAd1 null.
     */
    public void destroy() {
        if (interstitialAd1 != null) {
            interstitialAd1.destroy();
        }
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    /**
     * Call after inflation. It applies the colour set to the controller image, status strip, game
     * parent and the game itself, then creates and loads the ads. themeLayout is looked up in the
     * activity's view tree, not in this layout, so the context must be an Activity.
     */
    public void initView(GameView.GameColor color) {
        themeLayout = ((Activity)getContext()).findViewById(R.id.layout_themes);
        image_controller = (ImageView)findViewById(R.id.image_controller);
        image_controller.setColorFilter(color.colorController, PorterDuff.Mode.SRC_ATOP);
        findViewById(R.id.status_view).setBackgroundColor(color.colorStatusBar);
        findViewById(R.id.game_parent).setBackgroundColor(color.colorStatusBar);
        mGameView.setGameColor(color);
        create();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mGameView is assigned here and used by every listener below, and also by initView,
        // onShow and onHide.
        mGameView = (GameView) findViewById(R.id.game_view);

        // 点击移动的方向
        findViewById(R.id.left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.right2left(v);
            }
        });
        findViewById(R.id.right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.left2right(v);
            }
        });
        findViewById(R.id.up).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.bottom2top(v);
            }
        });
        findViewById(R.id.bottom).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.top2bottom(v);
            }
        });
        // width and gameHeight are applied twice: to game_parent as LinearLayout params and to the
        // game view as FrameLayout params, matching the type of each view's parent.
        int width = getResources().getDisplayMetrics().widthPixels;
        int statusBarHeight = getStatusBarHeight();
        // Play-area height is the screen height minus dp2px(215) minus the status bar. For a 1920
        // px screen where dp2px(215) is 645 and the status bar is 72 px, gameHeight is 1920 − 645 − 72 =
        // 1203.
        int gameHeight = getResources().getDisplayMetrics().heightPixels - Tool.dp2px(215, getContext()) - statusBarHeight;
        findViewById(R.id.game_parent).setLayoutParams(new LinearLayout.LayoutParams(width,  gameHeight));
        mGameView.setLayoutParams(new FrameLayout.LayoutParams(width,gameHeight));
        // status_view is exactly the status bar's height.
        findViewById(R.id.status_view).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight));

        final ImageButton btnPause = (ImageButton) findViewById(R.id.btn_pause);
        btnPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.onPlayButton();

            }
        });
        findViewById(R.id.btn_restart).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.restart();
            }
        });
        // The score views are assigned before the listener that writes into them is registered.
        mTvScore = (TextView) findViewById(R.id.tv_score);
        mTvBest = (TextView) findViewById(R.id.tv_best_score);
        setFocusable(true);
        // 分数监听
        mGameView.setIScoreUpdateListener(new GameView.IScoreUpdateListener() {
            @Override
            public void onScoreUpdate(long score) {
                mTvScore.setText(score+"");
            }

            @Override
            public void onBestScoreUpdate(long score) {
                mTvBest.setText(score+"");
            }

            @Override
            public void onStateChange(GameView.STATE state) {
                // Any state other than RUNNING shows the play icon. Only PAUSED and OVER count
                // toward an ad, and only while the network is up. adCount resets only when show
                // reports success. For example, pause, pause and game over make it 3 and show an
                // ad. If show fails, the count stays at 3 or more, so the next pause or game over
                // tries again.
                if (state != GameView.STATE.RUNNING) {
                    btnPause.setImageResource(R.drawable.icon_game_play);
                    if (Utilities.isNetworkAvailable(getContext())) {
                        if (state == GameView.STATE.PAUSED || state == GameView.STATE.OVER) {
                            adCount++;
                            if (adCount >= 3) {
                                if (show((Activity) getContext())) {
                                    adCount = 0;
                                }
                            }
                        }
                    }
                } else {
                    btnPause.setImageResource(R.drawable.icon_game_pause);
                    // On resume, interstitialAd1 is reloaded if it is not ready, has expired or
                    // was destroyed. The controls come back and the theme list is hidden.
                    if (interstitialAd1 != null &&
                            (!interstitialAd1.isReady() || interstitialAd1.hasExpired()
                            || interstitialAd1.isDestroyed())

                            )  load((Activity) getContext());
                    findViewById(R.id.game_contol_layout).setVisibility(View.VISIBLE);
                    themeLayout.setVisibility(INVISIBLE);
                }
            }
        });

    }
    /**
     * Looked up again in onShow, onHide, onAttachedToWindow and initView, so it always refers to
     * the current activity's theme list view.
     */
    private View themeLayout;
    private ImageView image_controller;
    /**
     * Makes the theme list visible and hides the game controls. If the game view exists, it
     * creates the second interstitial here when create has not yet made one, and starts loading
     * whichever ads are not ready. It then resets the game and shows its current and best scores.
     */
    public void onShow() {
        themeLayout = ((Activity)getContext()).findViewById(R.id.layout_themes);
        findViewById(R.id.game_contol_layout).setVisibility(View.INVISIBLE);
        themeLayout.setVisibility(View.VISIBLE);

        if (mGameView != null) {
            if (interstitial == null) interstitial = new Interstitial(getContext(), "YOUR_APPNEXT_PLACEMENT_ID");
            if (!interstitial.isAdLoaded()) {
                interstitial.loadAd();
            }
            if (interstitialAd1 != null &&
                    (!interstitialAd1.isReady() || interstitialAd1.hasExpired()
                    ||interstitialAd1.isDestroyed())

                   ) load((Activity) getContext());
            mGameView.onReset();
            mTvBest.setText("" + mGameView.getHightscore());
            mTvScore.setText("" + mGameView.getscore());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        themeLayout = ((Activity)getContext()).findViewById(R.id.layout_themes);
    }

    /**
     * Passes the hide to the game when the game view exists.
     */
    public void onHide() {
        themeLayout = ((Activity)getContext()).findViewById(R.id.layout_themes);
        if (mGameView != null) {
            mGameView.onHide();
        }
    }

    private GameView mGameView;
    private TextView mTvScore;
    private TextView mTvBest;


    private InterstitialAd interstitialAd1;
    private Interstitial interstitial;
    /**
     * Counts pause and game-over events since the last ad that was shown successfully. It is
     * compared against 3 in onStateChange.
     */
    private int adCount = 0;
    /**
     * Returns early when the activity is finishing. Otherwise it builds the second interstitial
     * with a closed callback that loads the next ad, so one is ready for the next show. It then
     * creates interstitialAd1 with this class as its listener. If createInstance throws,
     * interstitialAd1 stays null, and the null checks elsewhere skip it.
     */
    private void create() {
        final Activity activity = (Activity)getContext();
        if(activity == null ||activity.isFinishing()) return;
        interstitial = new Interstitial(activity, "YOUR_APPNEXT_PLACEMENT_ID");
        interstitial.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                interstitial.loadAd();
            }
        });
        interstitial.setOrientation("portrait");
        interstitial.setBackButtonCanClose(true);
        /** start loading an ad */
        interstitial.loadAd();


        try {
            /** create an instance for the placement id */
            interstitialAd1 = InterstitialAd.createInstance(PLACEMENT_ID);

            /** set listener for interstitial ad */
            interstitialAd1.setListener(this);
        } catch (MMException exception) {
            Log.e("TAG", "Error creating interstitial ad", exception);

        }
        load(activity);
    }

    @Override
    public void onLoaded(InterstitialAd interstitialAd) {
        Log.i(TAG, "Interstitial loaded successfully.");
    }

    @Override
    public void onLoadFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus errorStatus) {
        Log.i(TAG, errorStatus.toString());
    }

    @Override
    public void onShown(InterstitialAd interstitialAd) {
        Log.i(TAG, "Interstitial shown.");
    }

    @Override
    public void onShowFailed(InterstitialAd interstitialAd, final InterstitialAd.InterstitialErrorStatus errorStatus) {
        // Does nothing once the activity is finishing. Otherwise it posts a reload of both ads to
        // the UI thread, so a failed show is followed by a fresh attempt.
        final Activity activity = (Activity)getContext();
        if(activity == null ||activity.isFinishing()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load(activity);
                Log.i(TAG, errorStatus.toString());
            }
        });
    }

    @Override
    public void onClosed(InterstitialAd interstitialAd) {
        Log.i(TAG, "Interstitial Ad closed.");
    }

    @Override
    public void onClicked(InterstitialAd interstitialAd) {
        Log.i(TAG, "Interstitial Ad clicked.");
    }

    @Override
    public void onExpired(InterstitialAd interstitialAd) {
        Log.i(TAG, "Interstitial Ad expired.");
        // On expiry it posts a reload to the UI thread, under the same finishing check as
        // onShowFailed.
        final Activity activity = (Activity)getContext();
        if(activity == null ||activity.isFinishing()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load(activity);
            }
        });
    }

    @Override
    public void onAdLeftApplication(InterstitialAd interstitialAd) {
        Log.i(TAG, "Interstitial Ad left application.");
    }

    /**
     * Tries interstitialAd1 first, if it is ready and not expired, and shows it immersive. If it
     * is not usable, it falls back to the second interstitial when that one has loaded. It returns
     * false when the show throws or neither ad can be shown; a throw from interstitialAd1 does not
     * fall through to the second ad.
     */
    private boolean show(Activity activity) {
        /** show the interstitial ad */

        if (interstitialAd1 != null && interstitialAd1.isReady() && !interstitialAd1.hasExpired()) {
            /** Use DisplayOptions to show the interstitial immersive */
            AdPlacement.DisplayOptions displayOptions = new AdPlacement.DisplayOptions();
            displayOptions.setImmersive(true);
            try {
                interstitialAd1.show(activity, displayOptions);
            } catch (MMException e) {
                Log.e(TAG, "Unable to show interstitial ad content, exception occurred");
                e.printStackTrace();
                return false;
            }
        } else if (interstitial != null && interstitial.isAdLoaded()) {
            interstitial.showAd();
        }else {
            Log.i(TAG, "Unable to show interstitial ad content, InterstitialAd instance is null.");
            return false;
        }
        return true;
    }

    /**
     * Starts loading the second interstitial only if it has not loaded yet, then loads
     * interstitialAd1 with empty metadata. Any exception from that step, including one from a null
     * interstitialAd1, is caught and ignored.
     */
    private void load(Activity activity) {
        if (interstitial != null && !interstitial.isAdLoaded()) interstitial.loadAd();
        try {

            /**
             * Optional step - set ad metadata for interstitial ad.
             */
            InterstitialAd.InterstitialAdMetadata interstitialAdMetadata = new InterstitialAd.InterstitialAdMetadata();

            interstitialAd1.load(activity, interstitialAdMetadata);
        } catch (Exception ex) {

        }
    }
}
