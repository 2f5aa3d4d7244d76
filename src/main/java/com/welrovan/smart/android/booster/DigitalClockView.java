package com.welrovan.smart.android.booster;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welrovan.smart.android.R;

import java.util.Date;
import java.util.Locale;

/**
 * The clock widget's time. setCurrentTime writes the current time in the system's 12/24-hour
 * setting and fills its sibling views am_view (AM/PM, gone in 24-hour mode) and date_view (the
 * weekday and date in the device's locale).
 */
public class DigitalClockView extends TextView {

    public DigitalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param withSeconds also show the seconds (the widget refreshes once a minute, so it passes false)
     */
    public void setCurrentTime(boolean withSeconds) {
        Date now = new Date();
        boolean is24 = DateFormat.is24HourFormat(getContext());
        String pattern = (is24 ? "HH:mm" : "h:mm") + (withSeconds ? ":ss" : "");
        setText(DateFormat.format(pattern, now));

        View parent = (View) getParent();
        TextView am = (TextView) parent.findViewById(R.id.am_view);
        am.setVisibility(is24 ? GONE : VISIBLE);
        am.setText(DateFormat.format("a", now));
        TextView date = (TextView) parent.findViewById(R.id.date_view);
        date.setText(DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEMMMMd"), now));
    }
}
