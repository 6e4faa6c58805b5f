/*
 * Posts a high-importance notification that opens an app screen when tapped. The four public
 * createNotification overloads take either string resource ids or ready strings. They take the
 * channel id either explicitly or derived from a NotificationActivity. Each one resolves the tap
 * Intent and hands off to one private createNotification. That method registers the channel (API
 * 26+) and then builds and posts the notification under the identifier's int value, so a later
 * post with the same identifier replaces the earlier one. The channel is registered before every
 * post because the builder names a channel id that must already exist on Oreo and later.
 */
package com.zenlatra.texter.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.configuration.ConfigurationActivity;
import com.zenlatra.texter.ui.main.MainActivity;
import com.zenlatra.texter.ui.splash.SplashActivity;

public abstract class NotificationHelper {

    /**
     * Each value is used both as the notification id and as the PendingIntent request code, so the
     * five distinct numbers keep different categories from overwriting each other.
     */
    public enum NotificationIdentifier {
        LOCAL(0),
        PUSH(1),
        CONFIGURATION(2),
        SMS(3),
        CASHOUT(4);

        private final int value;

        NotificationIdentifier(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Chooses where a tap leads and, in the overloads without a channel argument, which channel
     * the notification is posted to.
     */
    public enum NotificationActivity {
        STARTUP,
        SETTINGS,
        NEWS,
        CONFIGURATION
    }

    /**
     * Resolves both resource ids through context.getString before delegating, and keeps the
     * caller's channel id unchanged.
     */
    public static void createNotification(Context context, NotificationIdentifier notificationIdentifier, int title, int text, NotificationActivity notificationActivity, String channelType) {
        createNotification(
                context,
                notificationIdentifier.getValue(),
                context.getString(title),
                context.getString(text),
                getIntentFromNotificationActivity(context, notificationActivity),
                channelType
        );
    }

    /**
     * Does nothing below API 26. Only the four listed ids get a localized name and description.
     * channelType must not be null, because a switch on a null String throws NullPointerException.
     */
    private static void createNotificationChannel(final Context context, String channelType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationName = null;
            String notificationDescription = null;
            switch (channelType) {
                case "channel_sms":
                    notificationName = context.getString(R.string.notification_channel_sms);
                    notificationDescription =
                            context.getString(R.string.notification_channel_sms_description);
                    break;
                case "channel_news":
                    notificationName = context.getString(R.string.notification_channel_news);
                    notificationDescription =
                            context.getString(R.string.notification_channel_news_description);
                    break;
                case "channel_account":
                    notificationName = context.getString(R.string.notification_channel_account);
                    notificationDescription =
                            context.getString(R.string.notification_channel_account_description);
                    break;
                case "channel_cashout":
                    notificationName = context.getString(R.string.notification_channel_cashout);
                    notificationDescription =
                            context.getString(R.string.notification_channel_cashout_description);
                    break;
            }

            // Registering an id that already exists does not add a second channel, which is why
            // this can run before every post.
            NotificationChannel mChannel =
                    new NotificationChannel(channelType, notificationName, NotificationManager.IMPORTANCE_HIGH);

            if (notificationDescription != null) {
                mChannel.setDescription(notificationDescription);
            }

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    /**
     * A null activity falls back to the splash screen. NEWS and SETTINGS both open MainActivity
     * and differ only in the drawer item id carried in the "Extra_FragmentToLoad" extra.
     */
    private static Intent getIntentFromNotificationActivity(Context context, NotificationActivity notificationActivity) {
        if (notificationActivity == null) {
            return new Intent(context, SplashActivity.class);
        } else {
            switch (notificationActivity) {
                case NEWS: {
                    Intent newsIntent = new Intent(context, MainActivity.class);
                    newsIntent.putExtra("Extra_FragmentToLoad", R.id.text_view_drawer_news);
                    return newsIntent;
                }
                case SETTINGS: {
                    Intent settingsIntent = new Intent(context, MainActivity.class);
                    settingsIntent.putExtra("Extra_FragmentToLoad", R.id.text_view_drawer_account);
                    return settingsIntent;
                }
                case CONFIGURATION:
                    return new Intent(context, ConfigurationActivity.class);
                case STARTUP:
                default:
                    return new Intent(context, SplashActivity.class);
            }
        }
    }

    /**
     * SETTINGS and CONFIGURATION map to "channel_account", and everything else maps to
     * "channel_news". A null argument throws NullPointerException here, because switching on a
     * null enum does. So the overloads that derive their channel need a non-null activity, even
     * though the Intent lookup accepts null.
     */
    private static String getNotificationChannelFromNotificationActivity(NotificationActivity notificationActivity) {
        switch (notificationActivity) {
            case SETTINGS:
            case CONFIGURATION:
                return "channel_account";
            case NEWS:
            case STARTUP:
            default:
                return "channel_news";
        }
    }

    /**
     * Example: SETTINGS posts to "channel_account" with an Intent that opens MainActivity on the
     * account drawer entry.
     */
    public static void createNotification(Context context, NotificationIdentifier notificationIdentifier, int title,
        int text, NotificationActivity notificationActivity) {

        createNotification(
                context,
                notificationIdentifier.getValue(),
                context.getString(title),
                context.getString(text),
                getIntentFromNotificationActivity(context, notificationActivity),
                getNotificationChannelFromNotificationActivity(notificationActivity)
        );
    }

    /**
     * Same as the resource-id variant, but the title and text are used as given.
     */
    public static void createNotification(Context context, NotificationIdentifier notificationIdentifier, String
            title, String text, NotificationActivity notificationActivity, String channelType) {

        createNotification(
                context,
                notificationIdentifier.getValue(),
                title,
                text,
                getIntentFromNotificationActivity(context, notificationActivity),
                channelType
        );
    }

    public static void createNotification(Context context, NotificationIdentifier notificationIdentifier, String
            title, String text, NotificationActivity notificationActivity) {

        createNotification(
                context,
                notificationIdentifier.getValue(),
                title,
                text,
                getIntentFromNotificationActivity(context, notificationActivity),
                getNotificationChannelFromNotificationActivity(notificationActivity)
        );
    }

    /**
     * The channel must be registered before the builder is created with it, or the post is not
     * shown on Oreo and later. Every public overload arrives here with a non-null channel id.
     */
    private static void createNotification(Context context, int identifier, String title, String text, Intent intentToLaunch,
        String channelType) {

        createNotificationChannel(context, channelType);

        //Build the notification - icons, text, etc.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelType);
        mBuilder.setSmallIcon(R.drawable.icon_small);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        // BigTextStyle lets a long message expand instead of being cut to a single collapsed line.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        //Building an Intent for the notification
        if (intentToLaunch != null) {
            // The notification's identifier is the request code. Intents that differ only in
            // extras count as the same PendingIntent, so NEWS and SETTINGS notifications, posted
            // under different identifiers, each keep their own extra. FLAG_IMMUTABLE is needed
            // because Android 12+ rejects a PendingIntent with no mutability flag.
            PendingIntent contentIntent =
                    PendingIntent.getActivity(context, identifier, intentToLaunch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(contentIntent);
        } else {
            // Gives the builder a content intent even without a target: an empty Intent under
            // request code 0.
            mBuilder.setContentIntent(PendingIntent.getActivity(context,
                    0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        }

        mBuilder.setColor(ContextCompat.getColor(context, R.color.blue_dark));
        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);

        //LED lights
        mBuilder.setLights(Color.BLUE, 500, 500);

        //Visibility
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        //Priority
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // before Android 8.0 (API level 26) no notification channels are created.
            // Instead every notification gets an importance assigned.
            // (on Android Oreo and higher, it is the Notification Channel at creation time that gets an importance)
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        //Sound
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The sound, lights and priority set on the builder apply before Oreo. From API 26 onward,
        // the channel's settings govern these instead.
        mBuilder.setSound(alarmSound);

        //Send notification
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // If the notification service is unavailable, the notification is silently not posted.
        if (mNotificationManager != null) {
            mNotificationManager.notify(identifier, mBuilder.build());
        }
    }
}
