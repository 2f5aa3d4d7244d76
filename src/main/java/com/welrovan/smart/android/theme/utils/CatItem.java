/*
 * A catalogue category that travels between components as a Parcelable.
 */
package com.welrovan.smart.android.theme.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of the catalogue: its name (the tag its themes carry) and image URL.
 */
public class CatItem implements Parcelable {

    private final String name;
    private final String url;

    public CatItem(JSONObject json) throws JSONException {
        // A missing "name" throws JSONException; "image" may be absent and then defaults to empty.
        name = json.getString("name");
        url = json.optString("image", "");
    }

    private CatItem(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must be in the same order, name then url, as the Parcel constructor reads them back.
        dest.writeString(name);
        dest.writeString(url);
    }

    /**
     * Rebuilds items through the private Parcel constructor.
     */
    public static final Creator<CatItem> CREATOR = new Creator<CatItem>() {
        @Override
        public CatItem createFromParcel(Parcel in) {
            return new CatItem(in);
        }

        @Override
        public CatItem[] newArray(int size) {
            return new CatItem[size];
        }
    };
}
