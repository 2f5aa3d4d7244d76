/*
 * Settings sub-screen with two radio groups, one for swipe up and one for swipe down. UP_IDS and
 * DOWN_IDS map a stored action number to a row id by array index and back again, so index i of
 * each array stands for action i. Loading checks the stored row before the listener is attached.
 * Each later check writes that group's action to AppSettings.
 */
package com.welrovan.smart.android.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

/**
 * Gestures: what a swipe up and a swipe down on the home screen do.
 */
public class GestureFragment extends BaseSettingFragment implements RadioGroup.OnCheckedChangeListener {

    /** The rows of each group, in the order of AppSettings.GESTURE_NONE .. GESTURE_SEARCH. */
    private static final int[] UP_IDS = {R.id.gesture_up_none, R.id.gesture_up_drawer,
            R.id.gesture_up_menu, R.id.gesture_up_search};
    private static final int[] DOWN_IDS = {R.id.gesture_down_none, R.id.gesture_down_drawer,
            R.id.gesture_down_menu, R.id.gesture_down_search};

    @Override
    public int getTitleId() {
        return R.string.setting_gesture;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_gesture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup up = (RadioGroup) view.findViewById(R.id.radio_swipe_up);
        up.check(idOf(UP_IDS, AppSettings.get().getSwipeUpAction()));
        up.setOnCheckedChangeListener(this);
        RadioGroup down = (RadioGroup) view.findViewById(R.id.radio_swipe_down);
        down.check(idOf(DOWN_IDS, AppSettings.get().getSwipeDownAction()));
        down.setOnCheckedChangeListener(this);
    }

    private static int idOf(int[] ids, int action) {
        // An action outside the array, negative or too large, falls back to the row at
        // GESTURE_NONE. For example, action 7 with four rows checks the none row.
        return ids[action >= 0 && action < ids.length ? action : AppSettings.GESTURE_NONE];
    }

    private static int actionOf(int[] ids, int id) {
        // Linear search of the row ids. An id not in the array, such as -1 when a group is
        // cleared, gives GESTURE_NONE.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) return i;
        }
        return AppSettings.GESTURE_NONE;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.radio_swipe_up) {
            AppSettings.get().setSwipeUpAction(actionOf(UP_IDS, checkedId));
        } else {
            AppSettings.get().setSwipeDownAction(actionOf(DOWN_IDS, checkedId));
        }
    }
}
