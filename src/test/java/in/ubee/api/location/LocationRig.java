package in.ubee.api.location;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.UbeeTestSupport;
import in.ubee.api.private_.LocateChecker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowScanResult;

/**
 * Test support for the location jobs. Robolectric keeps static fields from test to test, so it
 * clears the SDK's singletons first; and it plays the system's part for LocationService: each
 * intent the SDK hands to startService is delivered to the service. (The SDK's timestamps are the
 * real time; its delayed tasks wait for Robolectric's clock, which ShadowSystemClock advances.)
 */
public final class LocationRig {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Intent> serviceIntents = new ArrayList<Intent>();
    private ServiceController<LocationService> service;

    public LocationRig() throws Exception {
        reset();
    }

    private static void reset() throws Exception {
        UbeeTestSupport.reset();
        for (String name : new String[] { "lastGpsFixTime", "failures", "lastFailureTime" }) {
            setStatic(LocateChecker.class, name, name.equals("failures") ? (Object) 0 : (Object) 0L);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Ubee.init with the maps and ads keys of the manifest. */
    public void initUbee() {
        UbeeOptions options = UbeeOptions.getInstance(app);
        options.setMapsKey("words-maps", "words-maps-secret");
        options.setAdsKey("words-ads", "words-ads-secret");
        Ubee.init(app, options);
    }

    /** The access points the next Wi-Fi scans find (none: the scan fails at once). */
    public void wifi(int count) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (int i = 0; i < count; i++) {
            results.add(ShadowScanResult.newInstance("mall", "00:11:22:33:44:0" + i, "", -50 - i, 2412));
        }
        shadowOf(wifi).setScanResults(results);
        shadowOf(wifi).setStartScanSucceeds(count > 0);
    }

    /** Runs the main looper and the service until done holds; fails after 20 s. */
    public void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            for (Intent intent : idle()) {
                if (service == null) service = Robolectric.buildService(LocationService.class, intent).create();
                service.withIntent(intent).startCommand(0, serviceIntents.size());
            }
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Runs the main looper; returns (and keeps) the intents handed to startService meanwhile. */
    public List<Intent> idle() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<Intent>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) started.add(intent);
        serviceIntents.addAll(started);
        return started;
    }

    public LocationService service() {
        return service == null ? null : service.get();
    }

    /** The accuracy modes of the register intents sent so far, in order (null: unregister). */
    public List<Object> registrations() {
        List<Object> modes = new ArrayList<Object>();
        for (Intent intent : serviceIntents) {
            if (intent.hasExtra("service.location.register")) modes.add(intent.getSerializableExtra("service.location.register_type"));
        }
        return modes;
    }

    /**
     * Stops the location session as the service's stop command does and destroys the service,
     * waits for the config downloads and clears the singletons again, so that nothing of this
     * test acts in the next one.
     */
    public void finish() throws Exception {
        if (service != null) {
            service.withIntent(new Intent(app, LocationService.class).putExtra("service.stop", true)).startCommand(0, 0);
            runUntil("the service to stop itself", () -> shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
        }
        awaitThreads("ScanThread", "LocateThread", "Particle Filter Handler", "RTIndoorLocation");
        awaitConfigs();
        reset();
    }

    /** Waits for the config downloads (threads "SdkVendor" + config) to end. */
    public void awaitConfigs() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("SdkVendor")) thread.join(10000);
        }
    }

    private static void awaitThreads(String... names) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (Arrays.asList(names).contains(thread.getName())) thread.join(2000);
        }
    }
}
