package in.ubee.api.private_;

import android.net.wifi.ScanResult;

import in.ubee.models.util.JsonModel;

/**
 * One access point seen by a Wi-Fi scan: its BSSID and signal level (dBm).
 */
public class ScanMeasure extends JsonModel {

    @JsonField(name = "access_point_id")
    private String accessPointId;

    @JsonField(name = "signal")
    private int signal;

    public ScanMeasure() {
    }

    public ScanMeasure(ScanResult result) {
        this.accessPointId = result.BSSID;
        this.signal = result.level;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    public int getSignal() {
        return signal;
    }
}
