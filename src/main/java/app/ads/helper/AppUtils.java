/*
 * Static helpers for date formatting, flag logging and sharing a content URI together with a store
 * link to this app.
 */
package app.ads.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import app.braveto.StringIds;

public abstract class AppUtils {

    /**
     * Seeded with the current time and publicly reassignable, so any caller can replace the shared
     * generator.
     */
    public static Random random = new Random(System.currentTimeMillis());

    public static String formatDate(String format) {
        Calendar calendar = Calendar.getInstance();
        // Formats the current time in the default locale; an invalid pattern makes
        // SimpleDateFormat throw IllegalArgumentException.
        return new SimpleDateFormat(format).format(calendar.getTime());
    }

    public static void logFlag(String message) {
        Log.i("APPCO-FLAG", message);
    }

    public static void shareApp(Context context, Uri uri) {
        final StringBuilder builder = new StringBuilder(context.getString(StringIds.shareMessage));
        // The link is appended straight after the share message with no separator.
        builder.append("https://play.google.com/store/apps/details?id=").append(context.getPackageName());
        Intent intent = new Intent("android.intent.action.SEND");
        // The MIME type comes from the content resolver and is null when the URI's provider
        // reports none.
        intent.setType(context.getContentResolver().getType(uri));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        context.startActivity(Intent.createChooser(intent, context.getString(StringIds.shareChooserTitle)));
    }
}
