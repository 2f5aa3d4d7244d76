/*
 * Two theme helpers that keep no state between calls. showNewThemeDialog builds a one-off Dialog
 * from the install layout, loads its icon and promo picture through Glide, and wires its two
 * buttons. launchTheme looks a package up among the installed themes to word a short toast.
 */
package com.welrovan.smart.android.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

public class DialogUtils {

    /**
     * Offers a theme that is not installed: its icon, promo picture and name, with install (its
     * store page) and later.
     */
    public static void showNewThemeDialog(final Activity activity, final ThemePojo theme, String urlIcon, String urlPromo) {
        final Dialog dialog = new Dialog(activity);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_install_launcher, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(activity.getString(R.string.theme_info1, theme.getName()));
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setVisibility(View.VISIBLE);
        Glide.with(activity).load(urlIcon).into(icon);
        // The launcher_banner drawable is shown until the promo picture has loaded, and stays if
        // it never loads.
        Glide.with(activity).load(urlPromo).placeholder(R.drawable.launcher_banner).into((ImageView) view.findViewById(R.id.image_promo));
        view.findViewById(R.id.dialog_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store page is opened before the dismiss; either button closes the dialog, so
                // a choice never leaves it open.
                ThemeUtils.openThemePage(activity, theme);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tells the user which theme is being applied: its label, or the package when it has none.
     */
    public static void launchTheme(Activity activity, String pkg) {
        ThemePojo theme = LocalThemeManager.getInstalledThemesByPackage(activity, pkg);
        // A null lookup, such as a package that is not an installed theme, falls back to the raw
        // package string as the toast text.
        Toast.makeText(activity, theme != null ? theme.getName() : pkg, Toast.LENGTH_SHORT).show();
    }
}
