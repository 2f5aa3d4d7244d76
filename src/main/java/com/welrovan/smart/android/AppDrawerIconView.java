/*
 * Styles an app drawer entry's label from theme settings and the device profile when it is
 * inflated, and dims the whole entry while it is pressed. Styling happens once in onFinishInflate,
 * so later theme changes reach the view only when it is inflated again.
 */
package com.welrovan.smart.android;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.settings.ThemeSettings;

public class AppDrawerIconView extends LinearLayout {

    ImageView mIcon;
    TextView mLabel;

    public AppDrawerIconView(Context context) {
        super(context);
    }

    public AppDrawerIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppDrawerIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLabel = (TextView) findViewById(R.id.label);
        mIcon = (ImageView) findViewById(R.id.image);

        // In the layout editor only a fixed label color is set, and the theme and launcher lookups
        // below are skipped.
        if (isInEditMode()) {
            mLabel.setTextColor(0xFF3038C0);
        } else {
            mLabel.setTextColor(ThemeSettings.get().getDrawerAppTextColor());
        }

        if (!isInEditMode()) {
            LauncherAppState app = LauncherAppState.getInstance();
            DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
            // The device profile gives the size in pixels, so COMPLEX_UNIT_PX keeps it from being
            // scaled a second time.
            mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);

            Typeface tf = ThemeHelper.get().getTypeface();
            if (tf != null && !isInEditMode()) {
                mLabel.setTypeface(tf);
            }
            if (ThemeSettings.get().isShadowAppDrawer()) {
                mLabel.setShadowLayer(4.0F, 0, 2.0F, 0xDD000000);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Alpha drops to 0.4 on down and goes back to 1 on up or cancel, so a cancelled gesture
        // does not leave the entry dimmed. The super call still does the normal click handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.4f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1f);
                break;
        }
        return super.onTouchEvent(event);
    }
}
