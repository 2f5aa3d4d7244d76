/*
 * Shows one theme's detail screen: a blurred backdrop from its first screenshot, a two-column grid
 * of related themes, a full-screen screenshot pager fitted inside a phone frame, and a circular
 * floating menu to rate, share or, for installed themes, uninstall. Subclasses supply the theme
 * through getThemeModel and are notified through onLoaded once ThemeUtils delivers the related
 * themes. recyclerAdapter is assigned only inside that delivery callback, so onHideItemSelected
 * and disableAutoScroll depend on it having run. Back navigation unwinds in a fixed order:
 * full-screen viewer first, then the open menu, then an optional jump into the launcher before
 * finishing.
 */
package com.welrovan.smart.android.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.theme.adapter.DetailsThemesAdapter;
import com.welrovan.smart.android.theme.image.BlurBitmapTransform;
import com.welrovan.smart.android.theme.image.ThemeAssetUriImpl;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.util.List;

public abstract class BaseThemeDetailActivity extends Activity {
    /**
     * Supplies the theme shown; a null result makes onCreate show a toast and finish before any
     * view is wired.
     */
    protected abstract ThemePojo getThemeModel();
    private FloatingActionMenu circleMenu;
    private DetailsThemesAdapter recyclerAdapter;
    private RecyclerView mRecyclerView;
    private View fullView;
    private ViewPager mViewPagerFull;
    


    /**
     * Starts at the ThemeUtils default and is replaced by the package name of the AppModel
     * delivered with the related themes; onBackPressed builds both the intent action and the
     * target package from it.
     */
    private String launcherPackage = ThemeUtils.LAUNCHER_PACKAGE_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_details);
        ThemeUtils.get().update(getApplicationContext());
        final ThemePojo model=getThemeModel();
        if(model==null)
        {
        	Toast.makeText(getApplicationContext(), "Error Occured", Toast.LENGTH_SHORT).show();
        	finish();
        	return;
        }

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The menu is built first because it needs only the model, and its contents depend on
        // model.isInstalled().
        showOption(model);
        
        fullView=  findViewById(R.id.frame_fullview) ;
        mViewPagerFull = (ViewPager) findViewById(R.id.vp_themes_detail);

        final ImageView image = (ImageView) findViewById(R.id.image_blur);
        final ImageView imagePhone = (ImageView)findViewById(R.id.image_phone);

        // Once the phone frame is measured, fit the pager into its screen area
        imagePhone.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

			@Override
        	public void onGlobalLayout() {
        		// Removing the listener on the first call makes the sizing run once, so later
        		// layout passes do not reset these params.
        		imagePhone.getViewTreeObserver().removeOnGlobalLayoutListener(this);
       
        		android.widget.FrameLayout.LayoutParams lp1 = new android.widget.FrameLayout.LayoutParams(imagePhone.getWidth(),imagePhone.getHeight());
			        lp1.gravity=Gravity.CENTER;
			        findViewById(R.id.frame_fullview_inner).setLayoutParams(lp1);
        		

        		// Worked example: a 500x1000 px phone image gives a pager 486 px wide and 829 px
        		// high (0.8296*1000 truncated), with a 57 px top margin, centred horizontally
        		// inside an inner frame sized 500x1000.
        		int h= (int) (0.8296f* imagePhone.getHeight());
        		int w=(int) (0.972f* imagePhone.getWidth());
        		
        		android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(w,h);
        		lp.topMargin=(int) (0.05753f*imagePhone.getHeight());
        	
        		lp.gravity=Gravity.CENTER_HORIZONTAL;
        		mViewPagerFull.setLayoutParams(lp);
        	}
        });

        mRecyclerView=(RecyclerView) findViewById(R.id.recyclerView);

        // The pager gets the model immediately; fullView stays invisible until onItemSelected
        // shows it.
        mViewPagerFull.setAdapter(new PromoPager(this, model));
        fullView.setVisibility(View.INVISIBLE);
        // Inside the callback the backdrop loads from the first screenshot, so the model needs at
        // least one screenshot. Installed themes load it through ThemeAssetUriImpl with the
        // package name; otherwise the screenshot string is handed to Glide directly.
        ThemeUtils.get().getRelatedTheme(this, model, new ThemeUtils.ThemesReader() {
            @Override
            public void onThemes(AppModel appModel, List<ThemePojo> themes) {
                launcherPackage = appModel.getPackageName();
                if (model.isInstalled()) {
                    Glide.with(BaseThemeDetailActivity.this).load(new ThemeAssetUriImpl(model.getPackageName(),
                            model.getScreenshots().get(0))).asBitmap().transform(new BlurBitmapTransform(getApplicationContext())).into(image);
                } else
                    Glide.with(BaseThemeDetailActivity.this).load(model.getScreenshots().get(0)).asBitmap().transform(new BlurBitmapTransform(getApplicationContext())).into(image);

                final GridLayoutManager mLayoutMgr = new GridLayoutManager(BaseThemeDetailActivity.this, 2);
               
                mRecyclerView.setLayoutManager(mLayoutMgr);
                recyclerAdapter = new DetailsThemesAdapter(BaseThemeDetailActivity.this);
              
                recyclerAdapter.addItems(themes);
               
                recyclerAdapter.setTheme(model, appModel);
               
                // Items of view type 0 take one of the two columns and pair up per row, while any
                // other type fills a whole row; for example, a type 1 item followed by four type 0
                // items lays out as three rows.
                mLayoutMgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return recyclerAdapter.getItemViewType(position) == 0 ? 1 : 2;
                    }
                });

                mRecyclerView.setAdapter(recyclerAdapter);
                // Called last, so a subclass sees launcherPackage and a populated adapter.
                onLoaded(appModel);
            }
        });
    }
    
    /**
     * Returns 0 below API 19 or when the framework's status_bar_height dimen is not found
     * (getIdentifier returns 0); otherwise returns that dimen in pixels.
     */
    public int getStatusBarHeight() { 
        int result = 0;
        if( Build.VERSION.SDK_INT<19)
        	return result;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        } 
        return result;
    }
    
    protected abstract void onLoaded(AppModel appModel);



    /**
     * Installed themes get three sub-buttons (remove, rate, share) spread over 95 to 150 degrees;
     * others get only rate and share over 100 to 145 degrees with a different radius dimen. Each
     * sub-button closes the menu before acting, and opening or closing the menu drives toggle to
     * show or hide the overlay.
     */
    private void showOption(final ThemePojo model) {

        final View overlay =findViewById(R.id.overlay);
        ImageView remove = new ImageView(this);
        ImageView rate = new ImageView(this);
        ImageView share = new ImageView(this);

        remove.setImageResource(R.drawable.ic_theme_delete);
        rate.setImageResource(R.drawable.ic_theme_rateus);
        share.setImageResource(R.drawable.ic_theme_share);

        // Converts 5 dp to pixels; at density 2.0 this is 10 px of padding on every side.
        int p5= dip2px(this, 5);

        remove.setPadding(p5, p5, p5, p5);
        rate.setPadding(p5, p5, p5, p5);
        share.setPadding(p5, p5, p5, p5);

        // One builder is reused; setting the content view before each build gives every
        // SubActionButton its own image.
        SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(this);

        android.widget.FrameLayout.LayoutParams tvParams = new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,  android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);

        remove.setLayoutParams(tvParams);
        rate.setLayoutParams(tvParams);
        share.setLayoutParams(tvParams);


        if (model.isInstalled()) {
            circleMenu = new FloatingActionMenu.Builder(this)
                    .setStartAngle(95).setEndAngle(150).setRadius(getResources().getDimensionPixelSize(R.dimen.action_menu_radius_))
                    .addSubActionView(rLSubBuilder.setContentView(remove).build())
                    .addSubActionView(rLSubBuilder.setContentView(rate).build())
                    .addSubActionView(rLSubBuilder.setContentView(share).build())
                    .attachTo(findViewById(R.id.btn_more))
                    .build();
        } else {
            circleMenu = new FloatingActionMenu.Builder(this)
                    .setStartAngle(100).setEndAngle(145).setRadius(getResources().getDimensionPixelSize(R.dimen.action_menu_radius))
                    .addSubActionView(rLSubBuilder.setContentView(rate).build())
                    .addSubActionView(rLSubBuilder.setContentView(share).build())
                    .attachTo(findViewById(R.id.btn_more))
                    .build();
        }

        circleMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {

            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                toggle(true);
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                toggle(false);
            }
        });

        // Tapping the dimmed overlay closes the menu, which in turn hides the overlay through the
        // state listener.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                circleMenu.close(true);
            }
        });

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                circleMenu.close(true);
                ThemeUtils.uninstall(BaseThemeDetailActivity.this, model.getPackageName());
                // Runs right after the uninstall request so a subclass can react; the base hook
                // does nothing.
                finishOnDelete();
            }


        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                circleMenu.close(true);
                ThemeUtils.shareLauncherTheme(BaseThemeDetailActivity.this, model.getPackageName(), model.getName());
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                circleMenu.close(true);
                ThemeUtils.openMarketPackage(BaseThemeDetailActivity.this, model.getPackageName());
            }
        });
    }

    /**
     * Empty by default; subclasses override it to react after the remove button is used.
     */
    protected void finishOnDelete()
    {

    }

    /**
     * Stops the grid's auto-scroll, jumps the pager to pos without animation, then shows the
     * viewer and switches the window to full screen.
     */
    public void onItemSelected(int pos)
    {
        disableAutoScroll();
        mViewPagerFull.setCurrentItem(pos, false);
        fullView.setVisibility(View.VISIBLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


    }

    public void onHideItemSelected()
    {
        // Hands the pager's current page back to the adapter before hiding the viewer and leaving
        // full screen.
        recyclerAdapter.setPosition(mViewPagerFull.getCurrentItem());
        fullView.setVisibility(View.INVISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * Each press handles only the topmost state: an open viewer closes first, then an open menu,
     * and only after both does the activity finish.
     */
    @Override
    public void onBackPressed() {
        if ( fullView.getVisibility()==View.VISIBLE) {
           onHideItemSelected();

            return;
        }
        if (circleMenu !=null && circleMenu.isOpen()) {
            circleMenu.close(true);
            return;
        }
        // Only when started with a "FROM" extra and the launcher is installed, an intent with
        // action launcherPackage + ".intent.action.VIEW_THEME", restricted to that package and
        // clearing the top, is started. Any exception, such as no matching activity, is swallowed
        // so the activity still finishes.
        if (getIntent().hasExtra("FROM") && ThemeUtils.get().isLauncherInstalled(this)) {
            try {
                Intent in = new Intent(launcherPackage + ".intent.action.VIEW_THEME");
                in.putExtra("from_theme", true);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.setPackage(launcherPackage);
                startActivity(in);
            } catch (Exception e) {
            }
        }
        super.onBackPressed();
    }

    public void disableAutoScroll()
    {
        recyclerAdapter.disable();
    }

    /**
     * Below Lollipop the overlay fades its alpha in or out and becomes GONE when the fade-out
     * ends. From Lollipop on it uses a circular reveal centred at the content's right edge minus
     * the button width, at the content's top.
     */
    @SuppressLint("NewApi")
	private void toggle(boolean show) {
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
            if (show) {
                findViewById(R.id.overlay).setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(findViewById(R.id.overlay), "alpha", new float[]{0f, 1f}).start();
            } else {
                Animator animator = ObjectAnimator.ofFloat(findViewById(R.id.overlay), "alpha", new float[]{1f, 0f});
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        findViewById(R.id.overlay).setVisibility(View.GONE);
                    }
                });
                animator.start();
            }

            return;
        }
        final View btn = findViewById(R.id.btn_more);
        final View layoutContent = findViewById(R.id.content);
        final View layoutMain = findViewById(R.id.main);
        final View layoutButtons = findViewById(R.id.overlay);

        if (show) {
            int x = layoutContent.getRight() - btn.getWidth();
            int y = layoutContent.getTop();
            // The reveal grows to the main layout's diagonal so it covers the whole screen; a
            // 1080x1920 layout gives hypot 2202.9, truncated to 2202.
            int finalRadius = (int) Math.hypot(layoutMain.getWidth(), layoutMain.getHeight());
            Animator anim;

            anim = ViewAnimationUtils
                    .createCircularReveal(layoutButtons, x, y, 0, finalRadius);


            // The overlay must be visible before the reveal starts, or the animation has nothing
            // to show.
            layoutButtons.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            int x = layoutButtons.getRight() - btn.getWidth();
            int y = layoutButtons.getTop();
            // Hiding shrinks from the larger of the content's width and height to 0, and only when
            // it ends is the overlay set to GONE, so it stays visible for the whole animation.
            int initialRadius = Math.max(layoutContent.getWidth(), layoutContent.getHeight());
            Animator anim;

            anim = ViewAnimationUtils
                    .createCircularReveal(layoutButtons, x, y, initialRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    layoutButtons.setVisibility(View.GONE);
                }
            });

            anim.start();
        }
    }

    /**
     * Adding 0.5 before truncating rounds positive results to the nearest pixel; 5 dp at density
     * 1.5 is 7.5 + 0.5, which gives 8.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Shows one page per screenshot. An installed theme found by LocalThemeManager uses its local
     * screenshot list loaded through ThemeAssetUriImpl; otherwise the model's screenshots load as
     * given with a 0.4 thumbnail. Tapping any page calls onHideItemSelected to close the viewer.
     */
    private static class PromoPager extends PagerAdapter {
        private final LayoutInflater mInflater;
        BaseThemeDetailActivity activity;
        private ThemePojo themePojo;
        private List<String> themes;
        private ThemePojo themeLocal;

        PromoPager(BaseThemeDetailActivity activity, ThemePojo themePojo) {
            this.activity = activity;
            this.themePojo = themePojo;
            themes = themePojo.getScreenshots();
            mInflater = activity.getLayoutInflater();

            // If the local lookup returns null, the model's own screenshot list stays and
            // instantiateItem takes the direct-load branch.
            if (this.themePojo.isInstalled()) {
                themeLocal = LocalThemeManager.getInstalledThemesByPackage(activity, themePojo.getPackageName());
                if (themeLocal != null) {
                    themes = themeLocal.getScreenshots();
                }
            }
           
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = mInflater.inflate(R.layout.item_pager_full_item, container, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);


            // Both checks are needed: themes holds local asset names only when themeLocal was
            // found.
            if (themePojo.isInstalled() && themeLocal != null) {
                Glide.with(activity.getApplicationContext()).load(new ThemeAssetUriImpl(themePojo.getPackageName(), themes.get(position))).placeholder(R.drawable.empty_screen).error(R.drawable.empty_screen).into(image);
            } else {
                Glide.with(activity.getApplicationContext()).load(themes.get(position)).thumbnail(0.4f).placeholder(R.drawable.empty_screen).error(R.drawable.empty_screen).into(image);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity. onHideItemSelected();
                }

            });

            // The page is added to the container and returned itself, so isViewFromObject can
            // match by identity and destroyItem can remove it.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public int getCount() {
            // Counts whichever screenshot list the constructor settled on.
            return themes.size();
        }


    }
}
