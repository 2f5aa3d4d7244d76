/*
 * Holds the launcher's package and display name; the no-argument constructor and any missing key
 * fall back to ThemeUtils.LAUNCHER_PACKAGE and an empty name.
 */
package com.welrovan.smart.android.theme.utils;

import org.json.JSONObject;

/**
 * The launcher that applies the themes: the catalogue's "launcher" object (package, name).
 */
public class AppModel {

    private final String packageName;
    private final String name;

    public AppModel() {
        packageName = ThemeUtils.LAUNCHER_PACKAGE;
        name = "";
    }

    public AppModel(JSONObject json) {
        packageName = json.optString("package", ThemeUtils.LAUNCHER_PACKAGE);
        name = json.optString("name", "");
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }
}
