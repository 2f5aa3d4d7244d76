/*
 * Parses a theme from JSON, and toJSonString writes it back under the same keys. A theme can so
 * travel as a string, as in the "THEME" extra and LocalThemeManager's list. Package, name, time,
 * URLs and screenshots are fixed at construction; downloads, rating and tags have setters.
 * Installation state is not stored but asked of ThemeUtils on every call.
 */
package com.welrovan.smart.android.theme.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One theme of the catalogue (or an installed theme package). Field names of its JSON:
 * package, name, tags, time, downloads, rating, icon, thumbnail, promo, download, screenshots.
 */
public class ThemePojo {

    private final String packageName;
    private final String name;
    /**
     * Not final because setTags replaces the list with a copy.
     */
    private List<String> tags = new ArrayList<>();
    /**
     * The detail header offers an update when this is larger than ThemeUtils' time for the
     * package.
     */
    private final long time;
    private long downloads;
    private float rating;
    private final String urlIcon;
    private final String urlThumb;
    private final String urlPromo;
    private final String urlDownload;
    private final List<String> screenshots = new ArrayList<>();

    public ThemePojo(String json) throws JSONException {
        this(new JSONObject(json));
    }

    /**
     * "package" and "name" are required; every other field may be absent.
     */
    public ThemePojo(JSONObject json) throws JSONException {
        packageName = json.getString("package");
        name = json.getString("name");
        time = json.optLong("time", 0);
        downloads = json.optLong("downloads", 0);
        rating = (float) json.optDouble("rating", 0);
        urlIcon = json.optString("icon", "");
        urlThumb = json.optString("thumbnail", "");
        urlPromo = json.optString("promo", "");
        urlDownload = json.optString("download", "");
        JSONArray t = json.optJSONArray("tags");
        // A missing or non-array "tags" leaves the list empty.
        for (int i = 0; t != null && i < t.length(); i++)
            tags.add(t.getString(i));
        JSONArray s = json.optJSONArray("screenshots");
        // Entries can be URLs or asset paths; imageOf tells them apart by "://".
        for (int i = 0; s != null && i < s.length(); i++)
            screenshots.add(s.getString(i));
    }

    public String toJSonString() {
        try {
            JSONObject json = new JSONObject();
            json.put("package", packageName);
            json.put("name", name);
            json.put("tags", new JSONArray(tags));
            json.put("time", time);
            json.put("downloads", downloads);
            // The float goes out as a double; the constructor casts it back.
            json.put("rating", (double) rating);
            json.put("icon", urlIcon);
            json.put("thumbnail", urlThumb);
            json.put("promo", urlPromo);
            json.put("download", urlDownload);
            json.put("screenshots", new JSONArray(screenshots));
            return json.toString();
        } catch (JSONException e) {
            // JSONObject.put rejects NaN or infinite doubles; the "{}" then lacks "package", so
            // parsing it back throws.
            return "{}";
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public List<String> getTag() {
        return tags;
    }

    public void setTags(List<String> tags) {
        // Copied, so later changes to the caller's list leave this theme unchanged.
        this.tags = new ArrayList<>(tags);
    }

    public long getTime() {
        return time;
    }

    public long getDownloads() {
        return downloads;
    }

    public void setDownload(long downloads) {
        this.downloads = downloads;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    /**
     * Whether the package was among the installed themes at the last ThemeUtils.update.
     */
    public boolean isInstalled() {
        // Not cached, so the answer follows each ThemeUtils.update.
        return ThemeUtils.get().isInstalled(packageName);
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public String getUrlThumb() {
        return urlThumb;
    }

    public String getUrlPromo() {
        return urlPromo;
    }

    public String getUrlDownload() {
        return urlDownload;
    }

    public List<String> getScreenshots() {
        return screenshots;
    }
}
