/*
 * Stand-in for Android's HTTP stack. On a device, java.net.URL hands http and https to the
 * platform's OkHttp (com.android.okhttp.HttpHandler and HttpsHandler), whose HttpURLConnection
 * takes a request body for POST, PUT and PATCH without setDoOutput, as client/RestClient sends
 * them. The JDK's does not, so install() makes those same platform handlers, from android-all,
 * the JVM's handlers for http and https.
 */
package standin;

import java.net.URL;

public final class HttpStack {

    private static final String SANDBOX_CLASS_LOADER = "org.robolectric.internal.bytecode.SandboxClassLoader";

    private static boolean installed;

    private HttpStack() {
    }

    /**
     * Installs the platform's OkHttp handlers for http and https URLs, once per JVM. URL takes a
     * factory only once, and a Robolectric sandbox loads its own copy of this class, so inside a
     * sandbox the installation is done by the copy in the class loader around it, which every
     * sandbox shares; the handlers are then plain android-all classes from that class loader.
     */
    public static void install() {
        ClassLoader loader = HttpStack.class.getClassLoader();
        if (isSandbox(loader)) {
            try {
                Class.forName(HttpStack.class.getName(), true, loader.getParent()).getMethod("install").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not install the HTTP stack outside the Robolectric sandbox", e);
            }
            return;
        }
        synchronized (HttpStack.class) {
            if (!installed) {
                URL.setURLStreamHandlerFactory(protocol -> {
                    switch (protocol) {
                        case "http":
                            return new com.android.okhttp.HttpHandler();
                        case "https":
                            return new com.android.okhttp.HttpsHandler();
                        default:
                            return null;
                    }
                });
                installed = true;
            }
        }
    }

    private static boolean isSandbox(ClassLoader loader) {
        for (Class<?> type = loader == null ? null : loader.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().equals(SANDBOX_CLASS_LOADER)) {
                return true;
            }
        }
        return false;
    }
}
