/*
 * Opens external pages through ACTION_VIEW intents. openPlayStore first tries the store app's
 * market: URI. If no activity can handle it, it logs the failure and opens the equivalent https
 * store page through openUrl. openUrl, which also takes a string-resource id, shows a short toast
 * when no browser can handle the link, so neither method throws ActivityNotFoundException to its
 * caller.
 */
package com.zenlatra.texter.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.types.LogType;

public abstract class IntentUtil {
    public static String getPlayStoreLink() {
        return "https://play.google.com/store/apps/details?id=" + "com.zenlatra.texter";
    }

    public static void openPlayStore(Context ctx) {
        try {
            Uri uri = Uri.parse("market://details?id=" + "com.zenlatra.texter");
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // google play not installed
            Logger.log("IntentUtil", "Could not open Play Store app", LogType.ERROR_LOG, e);
            openUrl(ctx, getPlayStoreLink());
        }
    }

    public static void openUrl(Context ctx, int textResourceUrl) {
        openUrl(ctx, ctx.getString(textResourceUrl));
    }

    public static void openUrl(Context ctx, String url) {
        try {
            Uri uri = Uri.parse(url);
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Logger.log("IntentUtil", "Could not open URL: " + url + " (" +
                    ctx.getClass().getSimpleName() + ")", LogType.ERROR_LOG, e);
            Toast.makeText(ctx, R.string.error_opening_browser, Toast.LENGTH_SHORT).show();
        }
    }
}
