/*
 * Stand-in for Firebase Cloud Messaging's delivery, the part between the server and the app
 * (beside the FCM client stand-in in stubs/app/com/google/firebase/messaging). It takes the
 * messages the server stand-in queued for this installation's token and hands each to the app's
 * messaging service as the platform does: the service that the manifest declares for
 * com.google.firebase.MESSAGING_EVENT, started with that intent, the message as its extras. It
 * also hands the service a new token, as FCM does on the first start of an installation.
 */
package standin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Map;

public final class PushDelivery {

    private PushDelivery() {
    }

    /**
     * Delivers the server's queued messages for FirebaseMessaging.getInstance().getToken() to the
     * app's messaging service, oldest first, and returns how many were delivered.
     */
    public static int deliver(Context context, ApiServer server) {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        List<ApiServer.Push> pushes = server.takePushes(token);
        for (ApiServer.Push push : pushes) {
            Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
            for (Map.Entry<String, String> entry : push.data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            if (push.title != null) {
                intent.putExtra("gcm.n.title", push.title);
            }
            if (push.body != null) {
                intent.putExtra("gcm.n.body", push.body);
            }
            start(context, intent);
        }
        return pushes.size();
    }

    /** Hands the app's messaging service a new token (onNewToken). */
    public static void newToken(Context context, String token) {
        start(context, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token));
    }

    /** Starts the service the manifest declares for MESSAGING_EVENT with the intent. */
    private static void start(Context context, Intent intent) {
        Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services.isEmpty()) {
            throw new IllegalStateException("No service of " + context.getPackageName() + " handles " + query.getAction());
        }
        ServiceInfo serviceInfo = services.get(0).serviceInfo;
        Class<? extends Service> serviceClass;
        try {
            serviceClass = Class.forName(serviceInfo.name, true, context.getClassLoader()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Service " + serviceInfo.name + " not found", e);
        }

        intent.setComponent(new ComponentName(serviceInfo.packageName, serviceInfo.name));
        ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass, intent)
                .create()
                .startCommand(0, 1);
        if (Shadows.shadowOf(controller.get()).isStoppedBySelf()) {
            controller.destroy();
        }
    }
}
