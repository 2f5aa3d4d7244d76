/*
 * onMeasure measures every child that is not GONE, assigns each one to a line and fills three
 * parallel lists: the children, the width and the height of each line. onLayout only reads those
 * lists, so it depends on a measure pass having run since the children or settings last changed.
 * specifyLines and relayoutToCompressAndAlign change a setting and call requestLayout, so the
 * change takes effect on the next pass. mCompress is only ever set to true, so compressed packing
 * and centring stay on once requested.
 */
package com.welrovan.smart.android.theme.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.theme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lays its children out left to right in lines, a new line when the next child does not fit,
 * lineSpacing between lines and at most maxLine lines (children beyond them are not shown).
 * After relayoutToCompressAndAlign the children are packed tighter (the widest first, each into
 * the first line with room) and every line is centred.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Pixels from the lineSpacing attribute (default 0), added once between each pair of lines in
     * both onMeasure and onLayout.
     */
    private int mLineSpacing;
    /**
     * Defaults to Integer.MAX_VALUE, which means no cap; a value of 0 drops every line in
     * onMeasure.
     */
    private int mMaxLine;
    /**
     * Switches two things at once: the sort plus first-fit packing in onMeasure, and the centring
     * of each line in onLayout.
     */
    private boolean mCompress;
    /**
     * Index l of mLines, mLineWidths and mLineHeights describes the same line, so all three are
     * cleared, grown and trimmed together.
     */
    private final List<List<View>> mLines = new ArrayList<>();
    /**
     * Sum of the outer widths (including margins) of the children on each line; no spacing is
     * added between children.
     */
    private final List<Integer> mLineWidths = new ArrayList<>();
    private final List<Integer> mLineHeights = new ArrayList<>();

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        mLineSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing, 0);
        mMaxLine = a.getInt(R.styleable.FlowLayout_maxLine, Integer.MAX_VALUE);
        a.recycle();
    }

    /**
     * 0 hides every child; the limit is applied on the next measure.
     */
    public void specifyLines(int lines) {
        mMaxLine = lines;
        requestLayout();
    }

    public void relayoutToCompressAndAlign() {
        mCompress = true;
        requestLayout();
    }

    /**
     * Outer width including horizontal margins, valid only after the child is measured; the cast
     * relies on checkLayoutParams accepting only MarginLayoutParams.
     */
    private int widthOf(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private int heightOf(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // UNSPECIFIED gives no width limit, so every child fits on the first line; e.g. a width of
        // 300 with padding 10 + 10 gives 280.
        int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        List<View> children = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Used sizes are passed as 0, so each child is measured against the full spec
                // rather than the room left on its line.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                children.add(child);
            }
        }
        if (mCompress) {
            // Widest first, then first-fit below, packs the lines tighter; Collections.sort is
            // stable, so children of equal width keep their order.
            Collections.sort(children, new Comparator<View>() {
                @Override
                public int compare(View a, View b) {
                    return widthOf(b) - widthOf(a);
                }
            });
        }
        mLines.clear();
        mLineWidths.clear();
        mLineHeights.clear();
        for (View child : children) {
            int w = widthOf(child);
            int line = -1;
            // Compressed: the first line with room; otherwise only the last line.
            for (int l = mCompress ? 0 : Math.max(0, mLines.size() - 1); l < mLines.size(); l++) {
                if (mLineWidths.get(l) + w <= available) {
                    line = l;
                    break;
                }
            }
            // A child wider than available fails every check and starts a new line; because that
            // line is then too full for any other child, the wide child ends up alone on it.
            if (line < 0) {
                mLines.add(new ArrayList<View>());
                mLineWidths.add(0);
                mLineHeights.add(0);
                line = mLines.size() - 1;
            }
            mLines.get(line).add(child);
            mLineWidths.set(line, mLineWidths.get(line) + w);
            // The line height is that of its tallest child, margins included.
            mLineHeights.set(line, Math.max(mLineHeights.get(line), heightOf(child)));
        }
        // Lines are removed from the end, so the children on them are not placed by onLayout.
        while (mLines.size() > mMaxLine) {
            int last = mLines.size() - 1;
            mLines.remove(last);
            mLineWidths.remove(last);
            mLineHeights.remove(last);
        }
        int height = getPaddingTop() + getPaddingBottom();
        int width = 0;
        for (int l = 0; l < mLines.size(); l++) {
            // E.g. line heights 40 and 40, spacing 8 and no padding give 88: the spacing is
            // counted once between the two lines.
            height += mLineHeights.get(l) + (l > 0 ? mLineSpacing : 0);
            width = Math.max(width, mLineWidths.get(l));
        }
        // resolveSize lets an EXACTLY spec force the size and an AT_MOST spec cap it.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Zeroing every child first gives children dropped by maxLine (and GONE ones) an empty
        // frame instead of stale bounds.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).layout(0, 0, 0, 0);
        // Taken from the actual bounds, which can differ from the width available during measure.
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int y = getPaddingTop();
        for (int line = 0; line < mLines.size(); line++) {
            // E.g. available 280 and a line of 200 give a 40 px offset; Math.max keeps an overwide
            // line starting at the left padding.
            int x = getPaddingLeft() + (mCompress ? Math.max(0, (available - mLineWidths.get(line)) / 2) : 0);
            for (View child : mLines.get(line)) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // Centres the child in its line: a 40 px line with a child of outer height 30
                // shifts it down 5 px (integer division).
                int top = y + lp.topMargin + (mLineHeights.get(line) - heightOf(child)) / 2;
                child.layout(x + lp.leftMargin, top, x + lp.leftMargin + child.getMeasuredWidth(),
                        top + child.getMeasuredHeight());
                x += widthOf(child);
            }
            // Spacing is added after every line; after the last one it has no effect because
            // nothing is placed below.
            y += mLineHeights.get(line) + mLineSpacing;
        }
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // onMeasure and onLayout cast every child's params to MarginLayoutParams, so only those
        // are accepted.
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
