package in.ubee.api.private_;

import android.content.Context;

import in.ubee.models.Position;
import in.ubee.models.ScanReport;

/**
 * The beacon part of IndoorLocationManager's lifecycle: started, stopped and asked whether it
 * still runs. Nothing in the SDK consumes beacon data, so it scans no radio, and the position,
 * scan reports and steps it is given are dropped.
 */
public class BluetoothScanner {
    private boolean scanning;

    public BluetoothScanner(Context context, IndoorLocationManager manager) {
    }

    public void start() {
        scanning = true;
    }

    public void stop() {
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void setPosition(Position position) {
    }

    public void onScanReport(ScanReport scanReport) {
    }

    public void onStepDetected(HandEvent event) {
    }
}
