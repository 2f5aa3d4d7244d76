/*
 * Translates unread-count broadcasts in several action formats into one UNREAD_CHANGED broadcast
 * that carries a ComponentName and a count. Each recognized action reads its own extras for
 * package, class and count. An unrecognized action leaves both names empty, so nothing is sent.
 */
package com.welrovan.smart.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Aim to catch badge broadcast
 */
public class BadgeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String packageName = "";
        String className = "";
        int badges = 0;

        String action = intent.getAction();

        // Intents without extras or without an action are dropped with no broadcast.
        if (intent.getExtras() != null && action != null) {

            if (action.equals("org.adw.launcher.counter.SEND")) {
                packageName = intent.getExtras().getString("PNAME");
                className = intent.getExtras().getString("CNAME");
                badges = intent.getExtras().getInt("COUNT");
            } else if (action.equals("com.anddoes.launcher.COUNTER_CHANGED")) {
                packageName = intent.getExtras().getString("package");
                className = intent.getExtras().getString("class");
                badges = intent.getExtras().getInt("count");
            } else if (action.equals("android.intent.action.BADGE_COUNT_UPDATE")) {
                packageName = intent.getExtras().getString("badge_count_package_name");
                className = intent.getExtras().getString("badge_count_class_name");
                badges = intent.getExtras().getInt("badge_count");
            } else if (action.equals("com.htc.launcher.action.SET_NOTIFICATION")) {
                packageName = intent.getExtras().getString("packagename");
                // When the component extra is present, it overrides the packagename extra. If
                // there is no such extra, or its value has no slash, className stays empty and the
                // send below is skipped.
                if (packageName == null || intent.hasExtra("com.htc.launcher.extra.COMPONENT")) {
                    String component = intent.getExtras().getString("com.htc.launcher.extra.COMPONENT");
                    if (component != null && component.contains("/")) {
                        String[] arr = component.split("/");
                        // A short class name gets the package as a prefix: "com.example/.Main"
                        // gives package "com.example" and class "com.example.Main".
                        if (arr.length >= 2) {
                            packageName = arr[0];
                            className = arr[1];
                            if (!className.startsWith(packageName))
                                className = packageName + arr[1];
                        }
                    }
                }
                // getInt gives 0 when the count extra is missing.
                badges = intent.getExtras().getInt("com.htc.launcher.extra.COUNT");
            } else if (action.equals("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM")) {
                packageName = intent.getExtras().getString("packageName");
                className = intent.getExtras().getString("className");
                badges = intent.getExtras().getInt("notificationNum");
            } else if (action.equals("android.intent.action.APPLICATION_MESSAGE_UPDATE")) {
                String component = intent.getExtras().getString("android.intent.extra.update_application_component_name");
                if (component != null && component.contains("/")) {
                    String[] arr = component.split("/");
                    if (arr.length >= 2) {
                        packageName = arr[0];
                        className = arr[1];
                        if (!className.startsWith(packageName))
                            className = packageName + arr[1];
                    }
                }
                // Here the count arrives as text. A missing or non-numeric value gives 0, because
                // parseInt throws NumberFormatException in both cases.
                String badge = intent.getExtras().getString("android.intent.extra.update_application_message_text");
                try {
                    badges = Integer.parseInt(badge);
                } catch (NumberFormatException e) {
                    badges = 0;
                }
            }
            // Both names must be non-null and non-empty. A count of 0 is still forwarded.
            if (packageName != null && !packageName.isEmpty()
                    && className != null && !className.isEmpty()) {

                ComponentName component = new ComponentName(packageName, className);
                // component_name and unread_number are the single format that every branch is
                // turned into.
                context.sendBroadcast(new Intent("com.android.launcher.action.UNREAD_CHANGED")
                        .putExtra("component_name", component)
                        .putExtra("unread_number", badges));

            }
        }

    }
}
