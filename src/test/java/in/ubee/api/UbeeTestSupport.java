package in.ubee.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import in.ubee.api.ads.AdRequestManager;
import in.ubee.api.ads.notification.NotificationCallbackManager;
import in.ubee.api.location.LocationClient;
import in.ubee.api.private_.CrowdSourcingConfig;
import in.ubee.api.private_.CrowdSourcingListener;
import in.ubee.api.private_.DiskCache;
import in.ubee.api.private_.LastLocationStore;
import in.ubee.api.private_.LocationBroadcastReceiver;
import in.ubee.api.private_.LocationConfig;
import in.ubee.api.private_.ScanConfig;
import in.ubee.api.private_.ServiceConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.TestServer;

/**
 * Shared steps of the in.ubee ads tests: a fresh SDK set up with the ads key, and waiting for the
 * SDK's background threads.
 */
public final class UbeeTestSupport {
    /** How many requests the server had served when the test reset the SDK. */
    private static int served;

    /**
     * Starts the stand-in server and drops the SDK's singletons, which outlive the Application of
     * an earlier test in this sandbox.
     */
    public static String reset() throws Exception {
        for (Class<?> c : new Class<?>[] {Ubee.class, UbeeClient.class, UbeeOptions.class, AdRequestManager.class,
                NotificationCallbackManager.class, LocationBroadcastReceiver.class, LocationClient.class,
                LastLocationStore.class, CrowdSourcingListener.class, LocationConfig.class, ScanConfig.class,
                ServiceConfig.class, CrowdSourcingConfig.class, DiskCache.class}) {
            Field f = c.getDeclaredField(c == UbeeOptions.class ? "mInstance" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        String server = TestServer.start();
        served = TestServer.requests().size();
        return server;
    }

    /** Resets the SDK and sets it up with the ads key and secret, as an app does. */
    public static String init(Context app) throws Exception {
        String server = reset();
        UbeeOptions.getInstance(app).setAdsKey("words-ads", "words-ads-secret");
        Ubee.init(app, UbeeOptions.getInstance(app));
        return server;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.call() && System.nanoTime() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.call());
    }

    /** The requests served since the reset whose "METHOD /path?query" starts with the prefix. */
    public static List<String> requests(String prefix) {
        List<String> found = new ArrayList<String>();
        synchronized (TestServer.requests()) {
            for (String request : TestServer.requests().subList(served, TestServer.requests().size())) {
                if (request.startsWith(prefix)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private UbeeTestSupport() {
    }
}
