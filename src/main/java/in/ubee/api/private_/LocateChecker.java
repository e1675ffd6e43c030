package in.ubee.api.private_;

import android.content.Context;

import in.ubee.api.models.TrackingStateMap;
import in.ubee.models.Position;
import in.ubee.models.ScanReport;

/**
 * The location service's timing rules. Scan intervals come from LocationConfig and locate
 * intervals from ScanConfig: FINE, SMART_TRACKING and CROWD_SOURCING use the fine ones, COARSE
 * (or no mode) the coarse ones. After ScanConfig's threshold of locates in a row without a
 * location, locating stops for its back-off interval.
 */
public final class LocateChecker {
    private static long lastGpsFixTime;
    private static int failures;
    private static long lastFailureTime;

    private LocateChecker() {
    }

    /**
     * Notes when a scan last carried a GPS fix.
     */
    public static synchronized void checkReport(ScanReport report, TrackingStateMap states) {
        if (report != null && report.hasLocation()) lastGpsFixTime = System.currentTimeMillis();
    }

    /**
     * Counts locates in a row that gave no location; a located position clears the count.
     */
    public static synchronized void checkPosition(Position position, TrackingStateMap states) {
        if (position != null && position.hasAnyLocation()) {
            failures = 0;
        } else {
            failures++;
            lastFailureTime = System.currentTimeMillis();
        }
    }

    public static long getScanInterval(Context context, AccuracyMode mode) {
        LocationConfig config = LocationConfig.getPreferences(context);
        return isCoarse(mode) ? config.getCoarseLocationScanInterval() : config.getFineLocationScanInterval();
    }

    /**
     * True when the last scan with a GPS fix is older than LocationConfig's GPS scan interval.
     */
    public static synchronized boolean isScanDue(Context context) {
        return System.currentTimeMillis() - lastGpsFixTime >= LocationConfig.getPreferences(context).getGpsScanInterval();
    }

    /**
     * False during the back-off that follows too many failed locates.
     */
    public static synchronized boolean isLocateEnabled(Context context) {
        ScanConfig config = ScanConfig.getPreferences(context);
        return failures < config.getFailureThreshold()
                || System.currentTimeMillis() - lastFailureTime >= config.getLocationIntervalAfterFailures();
    }

    /**
     * True when locating is enabled and the mode's locate interval has passed since lastTs.
     */
    public static boolean isTimeToLocate(Context context, AccuracyMode mode, long lastTs) {
        ScanConfig config = ScanConfig.getPreferences(context);
        long interval = isCoarse(mode) ? config.getCoarseLocationRequestInterval() : config.getFineLocationInterval();
        return isLocateEnabled(context) && System.currentTimeMillis() - lastTs >= interval;
    }

    /**
     * Locate at once, whatever the time, when nothing was located before or when the new scan
     * has Wi-Fi measures or a GPS fix that the last located one lacked.
     */
    public static boolean shouldLocate(ScanReport report, TrackingStateMap states, ScanReport lastReport, TrackingStateMap lastStates) {
        return lastReport == null
                || (report.hasMeasures() && !lastReport.hasMeasures())
                || (report.hasLocation() && !lastReport.hasLocation());
    }

    private static boolean isCoarse(AccuracyMode mode) {
        return mode == null || mode == AccuracyMode.COARSE;
    }
}
