/*
 * Checks that a fresh start reads the default timeouts and intervals, and that the config
 * downloads from the test server replace and store them. It then checks that a second reading
 * neither falls back to the defaults nor fetches again. LocationRig clears the singletons when it
 * is made and in tearDown, so each run starts from the defaults.
 */
package in.ubee.api.private_;

import static org.junit.Assert.assertEquals;

import in.ubee.api.location.LocationRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdaterTest {

    /**
     * Joins four settings from four config sources into one string, so a single equals compares
     * all of them.
     */
    private static String values(LocationRig rig) {
        return LocationConfig.getPreferences(rig.app).getGpsScanTimeout() + " "
                + ScanConfig.getPreferences(rig.app).getCoarseLocationRequestInterval() + " "
                + ServiceConfig.getPreferences(rig.app).getServiceDurationWithoutListeners() + " "
                + CrowdSourcingConfig.getInstance(rig.app).getTimeoutMillis();
    }

    private static int configRequests() {
        int count = 0;
        // Copying to an array fixes the request list at one moment while it is counted.
        for (String request : TestServer.requests().toArray(new String[0])) {
            if (request.startsWith("GET /mobile-api/Android/v1.4/Config/")) count++;
        }
        return count;
    }

    private LocationRig rig;

    @After
    public void tearDown() throws Exception {
        rig.finish();
    }

    @Test
    public void staleConfigsAreFetchedAndStored() throws Exception {
        rig = new LocationRig();
        assertEquals("30000 180000 180000 600000", values(rig));
        rig.runUntil("the configs from the server", () -> values(rig).equals("20000 120000 60000 300000"));
        // Joins the download threads so that the request count taken below is final.
        rig.awaitConfigs();

        // Stored: fresh instances read them back, and they are not stale.
        int requests = configRequests();
        assertEquals("20000 120000 60000 300000", values(new LocationRig()));
        // The pause gives any extra fetch time to reach the server before the counts are compared.
        Thread.sleep(300);
        assertEquals(requests, configRequests());
    }
}
