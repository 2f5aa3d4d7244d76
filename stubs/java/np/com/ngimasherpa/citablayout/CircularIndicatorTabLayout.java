/*
 * Stand-in for the CircularIndicatorTabLayout library (not served by any registry): a plain tab
 * strip, one tab per page of the ViewPager titled with the adapter's page title. Tapping a tab
 * selects that page; the selected tab follows the pager and is marked by a coloured underline.
 */
package np.com.ngimasherpa.citablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CircularIndicatorTabLayout extends LinearLayout {

    private static final int COLOR_SELECTED = Color.parseColor("#FF4081");
    private static final int COLOR_TEXT = Color.WHITE;
    private static final int COLOR_TEXT_SELECTED = Color.parseColor("#FFEB3B");

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public CircularIndicatorTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mViewPager = viewPager;
        mAdapter = viewPager.getAdapter();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        populate();
    }

    private void populate() {
        removeAllViews();
        if (mAdapter == null) return;
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = mAdapter.getPageTitle(i);
            tab.setText(title == null ? String.valueOf(i + 1) : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(mViewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? COLOR_TEXT_SELECTED : COLOR_TEXT);
            tab.setBackground(selected ? new UnderlineDrawable(COLOR_SELECTED) : null);
        }
    }

    /** A solid bar along the bottom edge of the selected tab. */
    private static class UnderlineDrawable extends ColorDrawable {

        UnderlineDrawable(int color) {
            super(color);
        }

        @Override
        public void draw(android.graphics.Canvas canvas) {
            android.graphics.Rect b = getBounds();
            canvas.save();
            canvas.clipRect(b.left, b.bottom - Math.max(4, b.height() / 12), b.right, b.bottom);
            super.draw(canvas);
            canvas.restore();
        }
    }
}
