package in.ubee.api.private_;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Registers for the accelerometer, magnetic field and gyroscope at game rate (about 50 Hz) and
 * hands every sample, with its time in seconds, to a SensorFusion. Samples arrive on the main
 * thread.
 */
public class MotionSensor implements SensorEventListener {
    private static final int[] SENSOR_TYPES = {
            Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE };

    private final SensorManager sensorManager;
    private final SensorFusion fusion;

    public MotionSensor(Context context, SensorFusion fusion) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.fusion = fusion;
    }

    /**
     * Sensors the device lacks are skipped.
     */
    public void start() {
        for (int type : SENSOR_TYPES) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(android.hardware.SensorEvent event) {
        fusion.onSample(new SensorEvent(event.sensor.getType(), event.values[0], event.values[1],
                event.values[2], event.timestamp / 1e9));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        fusion.onStatus(new StatusEvent(sensor.getType(), accuracy));
    }
}
