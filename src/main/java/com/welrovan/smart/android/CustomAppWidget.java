package com.welrovan.smart.android;

/**
 * A widget that lives inside this app rather than in another package: the launcher inflates
 * {@link #getWidgetLayout()} into an AppWidgetHostView itself instead of binding a provider.
 */
public interface CustomAppWidget {

    String getLabel();

    int getPreviewImage();

    int getIcon();

    int getWidgetLayout();

    int getSpanX();

    int getSpanY();

    int getMinSpanX();

    int getMinSpanY();

    int getResizeMode();
}
