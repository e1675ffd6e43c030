/*
 * Coordinates indoor positioning for one retail. Wifi-based fixes enter through start, which loads
 * the retail's map properties and then either feeds the real-time locator or passes the fix
 * straight to the output listener. Once the sensors run, step events arrive in onHandEvent and
 * move the particle filter. The locator's thread calls back onLocationUpdated with smoothed
 * positions, a heading and a dead-reckoning state. The MapProperties instance is shared with the
 * locator and is replaced, not mutated, when the retail changes; stop tears the components down
 * and stopIfIdle reports completion once nothing is running.
 */
package in.ubee.api.private_;

import android.content.Context;
import android.util.Log;

import in.ubee.api.location.LocationClient;
import in.ubee.api.location.LocationServiceManager;
import in.ubee.api.models.TrackingState;
import in.ubee.api.models.TrackingStateMap;
import in.ubee.communication.exception.NetworkException;
import in.ubee.models.Position;
import in.ubee.models.RetailMap;
import in.ubee.models.ScanReport;
import in.ubee.resources.exception.UbeeException;

import java.util.List;

import org.json.JSONObject;

public class IndoorLocationManager implements GestureListener, Thread.UncaughtExceptionHandler {
    private static final String TAG = IndoorLocationManager.class.getSimpleName();

    /**
     * Last position handed to start; reapplyCurrent re-sends it when the real-time track goes
     * stale.
     */
    private Position locationData;
    private TrackingStateMap currentStates;
    private RealTimeLocator realTimeLocator;
    private SensorFusion sensorFusion;
    private MotionSensor motionSensor;
    private LocationServiceManager outputListener;
    private BluetoothScanner bluetoothScanner;
    private Context context;

    private MapProperties mapProperties;

    /**
     * Set by startSensors and cleared by stopIfIdle, so start launches the sensors only while this
     * is false.
     */
    private boolean ready;
    /**
     * Set only by destroy; after that, start refuses every call and returns false.
     */
    private boolean stopped;

    public IndoorLocationManager(Context context, LocationServiceManager outputListener) {
        this.outputListener = outputListener;
        this.context = context;

        mapProperties = new MapProperties();
        realTimeLocator = new RealTimeLocator(context, mapProperties, this);
        sensorFusion = new SensorFusion();
        motionSensor = new MotionSensor(context, sensorFusion);
        bluetoothScanner = new BluetoothScanner(context, this);
        ready = false;

        stopped = false;
    }

    public boolean start(Position position, TrackingStateMap states) {
        if (stopped) return false;

        try {
            // The map is fetched only when the fix names a different retail, so repeated fixes in
            // the same retail do not refetch the retail and its maps.
            if (isNewRetail(position)) {
                loadRetailMap(position.getRetailId());
                if (DebugFlags.isDebugEnabled()) Log.d(TAG, "Map properties for the retail (" + position.getRetailId() + ") is loaded");
            }
        } catch (UbeeException e) {
            if (DebugFlags.isDebugEnabled())Log.w(TAG, "Failed to load map properties. Error:" + e.getClass() + ": " + e.getMessage());
        }

        // A fix without coordinates falls back to the retail's own latitude and longitude, but
        // only when the retail JSON supplied both.
        if(!position.hasCoordinates() && mapProperties.getLatitude() != null && mapProperties.getLongitude() != null) {
            position.setLat(mapProperties.getLatitude());
            position.setLng(mapProperties.getLongitude());
        }

        this.currentStates = states;
        this.locationData = position;
        if (!isStarted())
            startSensors(position);
        // Only fixes that carry a precision reach the particle filter. Others go to the listener
        // directly, and only while real-time tracking is off, so they do not interleave with
        // smoothed output.
        if (position.hasPrecision())
            updateRealTime(position, states);
        else {
            if (!isRealTimeReady())
                applyMapProperties(position, states);
        }
        bluetoothScanner.setPosition(position);
        return true;
    }

    public boolean updateRealTime(Position position, TrackingStateMap states) {
        realTimeLocator.onWifiUpdate(position, mapProperties);
        return ready;
    }

    public void updateBeacons(ScanReport scanReport) {
        bluetoothScanner.onScanReport(scanReport);
    }

    private void startSensors(Position position) {
        ready = true;
        sensorFusion.setPosition(position);
        sensorFusion.addListener(this);
        realTimeLocator.start();
        motionSensor.start();
        bluetoothScanner.start();
    }

    public void stop() {
        if (DebugFlags.isDebugEnabled()) Log.d(TAG, "IndoorLocationManager is stopping...");
        motionSensor.stop();
        sensorFusion.removeListener(this);
        sensorFusion.stop();
        bluetoothScanner.stop();
        realTimeLocator.stop();
        stopIfIdle();
    }

    public void destroy() {
        stop();
        stopped = true;
    }

    /**
     * Returns true when the ids differ. The reference check settles identical objects, and the
     * equals check covers a null stored id or equal strings held in different objects. Example:
     * stored null with position "A" gives true; stored "A" with a separate "A" gives false.
     */
    private boolean isNewRetail(Position position) {
        return mapProperties.getRetailId() != position.getRetailId()
                && (mapProperties.getRetailId() == null || !mapProperties.getRetailId().equals(position.getRetailId()));
    }

    /**
     * Called from the locator thread on each push. The map rotation is subtracted from the
     * sensor-fusion heading, and IEEEremainder wraps the result into [-π, π]. For heading 3.5 and
     * rotation 0.2, the difference 3.3 becomes about -2.98.
     */
    public void onLocationUpdated(Position location, MapProperties properties) {
        location.setNeedsCrowdsourcing(properties.isNeedsCrowdsourcing());
        if (isRealTimeReady()) {
            location.setAngle((float) Math.IEEEremainder(sensorFusion.getHeading() - properties.getRotation(), 2 * Math.PI));
            TrackingState state = new TrackingState(TrackingState.LocationSource.DEAD_RECKONING);
            state.setActive(true);
            // Records an active dead-reckoning entry in the shared states map that is passed to
            // the listener.
            currentStates.putState(state);
        }
        if (outputListener != null)
            outputListener.handleLocation(location, currentStates);
    }

    /**
     * Emits a fix without real-time smoothing, tagged only with the crowdsourcing flag. It sends
     * the stored currentStates, which start assigns before calling it.
     */
    public void applyMapProperties(Position location, TrackingStateMap states) {
        location.setNeedsCrowdsourcing(mapProperties.isNeedsCrowdsourcing());
        if (outputListener != null)
            outputListener.handleLocation(location, currentStates);
    }

    public boolean isRealTimeReady() {
        return realTimeLocator.isTracking();
    }

    public boolean isStarted() {
        return ready;
    }

    @Override
    public void onHandEvent(HandEvent event) {
        if (DebugFlags.isDebugEnabled()) Log.d(TAG, "Step detected");
        realTimeLocator.onStepDetected(event);
        if (outputListener != null) {
            outputListener.onHandEvent(event);
        }
        bluetoothScanner.onStepDetected(event);
    }

    public MapProperties getMapProperties() {
        return mapProperties;
    }

    public void setAccuracy(AccuracyMode mode) {
        realTimeLocator.setAccuracy(mode);
    }

    /**
     * A new MapProperties object is created instead of resetting the current one, because
     * RealTimeLocator detects a map change by comparing references in onWifiUpdate. Both the
     * retail description and the authorized map list are fetched; a null id leaves an object that
     * holds no data.
     */
    private void loadRetailMap(String retailId)
            throws NetworkException, UbeeException {
        mapProperties = new MapProperties();
        mapProperties.setRetailId(retailId);
        if (retailId != null) {
            JSONObject retail = LocationClient.getInstance(context).getRetail(retailId);
            mapProperties.loadFromJson(retail,retailId);
            JSONObject json = LocationClient.getInstance(context).getAuthorizedRetail(context, retailId);
            List<RetailMap> retailMaps = RetailMap.parseListFromJSON(json);
            mapProperties.setRetailMaps(retailMaps);
        }
    }

    /**
     * Reports completion only when sensor fusion, the locator thread and the beacon scanner have
     * all stopped. stop calls this at once while the locator thread may still be finishing, so
     * that thread calls it again when its loop exits.
     */
    public void stopIfIdle() {
        boolean running = sensorFusion.isScanning();
        running = running | realTimeLocator.isRunning();
        running = running | bluetoothScanner.isScanning();
        if (!running) {
            ready = false;
            outputListener.onFinished();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        outputListener.uncaughtException(thread, ex);
    }

    /**
     * Invoked by the locator thread when its track goes stale, to re-send the last fix without
     * real-time data.
     */
    public void reapplyCurrent() {
        applyMapProperties(locationData, currentStates);
    }

}
