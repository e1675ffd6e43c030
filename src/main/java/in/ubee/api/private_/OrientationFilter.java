package in.ubee.api.private_;

import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.util.Log;

/**
 * Fuses accelerometer, magnetic field and gyro samples into an attitude quaternion, plus a
 * declination rotation about z. Each temporary Vector3, Quaternion or matrix is recycled once
 * after use. A field is replaced by building the new value first and then recycling the prior one.
 */
public class OrientationFilter {
	static final String TAG = OrientationFilter.class.getSimpleName();
	private double lastMagneticTime, lastAccelTime, lastGyroTime, lastDriftTime;
	private Quaternion attitude = null;
	private Quaternion attitudeTranspose = null;
	private Quaternion driftError = null;
	private Quaternion declinationRotation = null;
	private boolean driftCorrecting;
	private boolean initialized;
	private LowPassFilter accelFilter, magneticFilter;
	private int accelSamples, magneticSamples;
	private GeomagneticField geomagneticField;

	public OrientationFilter() {
		reset();
	}

	/**
	 * Also drops the declination, so globalize uses identity for it until setLocation is called
	 * again.
	 */
	public void reset() {
		clearFilters();
		driftCorrecting = false;
		geomagneticField = null;
		if (declinationRotation != null) {
			declinationRotation.recycle();
		}
		declinationRotation = Quaternion.identity();
	}

	/**
	 * Zeroed timestamps make the next sample of each stream count as a first sample. Clearing
	 * initialized restarts the 20-sample warm-up, and until it finishes, accel and magnetic
	 * samples only feed the low-pass filters.
	 */
	public void clearFilters() {
		if (attitude != null) {
			attitude.recycle();
		}
		attitude = Quaternion.identity();
		if (attitudeTranspose != null) {
			attitudeTranspose.recycle();
		}
		attitudeTranspose = Quaternion.identity();
		if (driftError != null) {
			driftError.recycle();
		}
		driftError = Quaternion.identity();
		lastMagneticTime = 0;
		lastAccelTime = 0;
		lastGyroTime = 0;
		lastDriftTime = 0;

		initialized = false;
		accelFilter = new LowPassFilter(FILTER_CUTOFF_ACCEL);
		magneticFilter = new LowPassFilter(FILTER_CUTOFF_MAGNETIC);
		accelSamples = 0;
		magneticSamples = 0;
	}

	/**
	 * Other sensor types are ignored. The temporary vector is recycled after the
	 * update returns, so updates must not keep a reference to it.
	 */
	public synchronized void onSample(SensorEvent sample) {
		switch (sample.getSensorType()) {
		case Sensor.TYPE_ACCELEROMETER:
			Vector3 accelVector = Vector3.of(sample.getX(), sample.getY(), sample.getZ());
			updateAccel(accelVector, sample.getTimestamp());
			accelVector.recycle();
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			Vector3 magneticVector = Vector3.of(sample.getX(), sample.getY(), sample.getZ());
			updateMagneticField(magneticVector, sample.getTimestamp());
			magneticVector.recycle();
			break;
		case Sensor.TYPE_GYROSCOPE:
			Vector3 gyroVector = Vector3.of(sample.getX(), sample.getY(), sample.getZ());
			updateGyro(gyroVector, sample.getTimestamp());
			gyroVector.recycle();
			break;
		default:
			break;
		}
	}

	/**
	 * Rotates a device-frame vector into the world frame (x east, y north, z up): by the inverse of
	 * the attitude, which maps world vectors into the device frame, and then by the declination.
	 * Before initialization the identity attitude is used and only a debug log is written. The
	 * returned vector belongs to the caller.
	 */
	public synchronized Vector3 globalize(Vector3 localVector) {
		if (!initialized && DebugFlags.isEnabled()) {
			Log.d(TAG, "Globalizing before initialized");
		}
		Quaternion combined = declinationRotation.conjugate().multiply(attitude.conjugate());
		double[] rotationMatrix = combined.toMatrix();
		Vector3 globalVector = RotationUtil.rotateVector(rotationMatrix, localVector);
		RotationUtil.recycleMatrix(rotationMatrix);
		combined.recycle();

		return globalVector;
	}

	/**
	 * getDeclination returns degrees for the current time. For example, -20 degrees becomes about
	 * -0.349 rad about the z axis.
	 */
	public void setLocation(double latitude, double longitude, double altitude) {
		long now = System.currentTimeMillis();
		geomagneticField = new GeomagneticField((float) latitude, (float) longitude, (float) altitude, now);
		double declinationInRadians = Math.toRadians(geomagneticField.getDeclination());
		if (DebugFlags.isEnabled()) {
			Log.d(TAG, "Setting declination to: " + Math.toDegrees(declinationInRadians) + " degrees");
		}

		Vector3 zAxis = Vector3.of(0, 0, 1);
		if (declinationRotation != null) {
			declinationRotation.recycle();
		}
		declinationRotation = Quaternion.fromAxisAngle(zAxis, declinationInRadians);
		zAxis.recycle();
	}

	private static final double FILTER_CUTOFF_ACCEL = 1.0;
	private static final double FILTER_CUTOFF_MAGNETIC = 0.1;
	private static final double STALE_FILTER_STATE_THRESHOLD_SECONDS = 2.0;
	private static final double MAX_ELAPSED_TIME_BETWEEN_SAMPLES_SECONDS = 0.1;
	private static final double MIN_ELAPSED_TIME_BETWEEN_SAMPLES_SECONDS = 0.05;
	private static final double MIN_ELAPSED_TIME_BETWEEN_DRIFT_CORRECTIONS_SECONDS = 2.0;
	private static final double MAX_ELAPSED_TIME_BETWEEN_DRIFT_CORRECTIONS_SECONDS = 4.0;
	private static final double ACCEL_CORRECTION_TIME_CONSTANT = 1.0;
	private static final double MAGNETIC_CORRECTION_TIME_CONSTANT = 0.1;
	private static final double DRIFT_CORRECTION_TIME_CONSTANT = 60.0;
	private static final double GRAVITATIONAL_ACCEL = 9.81;

	/**
	 * Timestamps are in seconds. A gap over 2 s clears all filter state. A gap over 0.1 s,
	 * including the first sample after a clear, only records the time, because the rate cannot be
	 * integrated across it.
	 */
	private void updateGyro(Vector3 data, double timestamp) {
		double elapsedTime = timestamp - lastGyroTime;
		if (lastGyroTime != 0 && elapsedTime > STALE_FILTER_STATE_THRESHOLD_SECONDS) {
			clearFilters();
		}
		lastGyroTime = timestamp;

		if (elapsedTime > MAX_ELAPSED_TIME_BETWEEN_SAMPLES_SECONDS || !initialized) {
			return;
		}

		if (driftCorrecting
				&& (timestamp - lastDriftTime) > MIN_ELAPSED_TIME_BETWEEN_DRIFT_CORRECTIONS_SECONDS) {
			double timeSinceLastDriftCorrection = timestamp - lastDriftTime;
			lastDriftTime = timestamp;
			if (timeSinceLastDriftCorrection < MAX_ELAPSED_TIME_BETWEEN_DRIFT_CORRECTIONS_SECONDS) {
				double alpha = 1 - Math.exp(-timeSinceLastDriftCorrection
						/ DRIFT_CORRECTION_TIME_CONSTANT);
				Quaternion attitudeTransposeInverse = attitudeTranspose.inverse();
				Quaternion unscaledError = attitude.multiply(attitudeTransposeInverse);
				Quaternion correction = unscaledError.scale(1 / timeSinceLastDriftCorrection);
				Quaternion priorDriftError = driftError;
				Quaternion scaledCorrection = correction.scale(alpha);
				driftError = driftError.multiply(scaledCorrection);

				attitudeTransposeInverse.recycle();
				unscaledError.recycle();
				correction.recycle();
				priorDriftError.recycle();
				scaledCorrection.recycle();
			}

			attitudeTranspose.recycle();
			attitudeTranspose = attitude.conjugate();
			if (DebugFlags.isEnabled()) {
				Log.d(TAG, "Gyro drift error corrected: " + driftError.describe());
			}
		}

		// The rotation vector is the rate times elapsed seconds, so 0.5 rad/s over 0.02 s gives
		// 0.01 rad per axis.
		Quaternion delta = Quaternion.fromRotationVector(-data.getX() * elapsedTime, -data.getY()
				* elapsedTime, -data.getZ() * elapsedTime);
		Quaternion correctedDelta = delta;
		if (driftCorrecting) {
			Quaternion scaledDriftError = driftError.scale(elapsedTime);
			correctedDelta = delta.multiply(scaledDriftError);
			delta.recycle();
			scaledDriftError.recycle();
			Quaternion priorAttitudeTranspose = attitudeTranspose;
			attitudeTranspose = correctedDelta.multiply(attitudeTranspose);
			priorAttitudeTranspose.recycle();
		}
		Quaternion priorAttitude = attitude;
		// Pre-multiplication applies the delta after the existing attitude; swapping the operands
		// changes the result.
		attitude = correctedDelta.multiply(attitude);
		priorAttitude.recycle();
		correctedDelta.recycle();
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Both filters need 20 samples, counted since each stream's last gap over 0.05 s.
	 */
	private void tryInitialize() {
		if (accelSamples < FILTER_WARM_UP_SAMPLES || magneticSamples < FILTER_WARM_UP_SAMPLES) {
			return;
		}
		initialize(accelFilter.getValue(), magneticFilter.getValue());
	}

	private static final int FILTER_WARM_UP_SAMPLES = 20;

	/**
	 * z is the normalized acceleration (up), x = magnetic × z (east) and y = z × x (north), all in
	 * device coordinates. The three form the columns of the initial matrix. Calling this directly also marks the filter
	 * initialized.
	 */
	public void initialize(Vector3 accel, Vector3 magnetic) {
		Vector3 z = accel.normalized();
		Vector3 yCross = magnetic.cross(z);
		Vector3 x = yCross.normalized();
		Vector3 y = z.cross(x);
		double[] initialAttitudeMatrix = RotationUtil.buildMatrix(x, y, z);
		Quaternion priorAttitude = attitude;
		Quaternion priorAttitudeTranspose = attitudeTranspose;
		attitude = Quaternion.fromMatrix(initialAttitudeMatrix);
		attitudeTranspose = attitude.conjugate();
		priorAttitude.recycle();
		priorAttitudeTranspose.recycle();

		yCross.recycle();
		y.recycle();
		x.recycle();
		z.recycle();
		RotationUtil.recycleMatrix(initialAttitudeMatrix);
		initialized = true;
	}

	/**
	 * During warm-up, a gap over 0.05 s restarts the count. Twenty samples therefore need a rate
	 * above 20 Hz, which takes at least about one second.
	 */
	private void updateMagneticField(Vector3 data, double timestamp) {
		double elapsedTime = timestamp - lastMagneticTime;
		if (lastMagneticTime != 0 && elapsedTime > STALE_FILTER_STATE_THRESHOLD_SECONDS) {
			clearFilters();
		}
		lastMagneticTime = timestamp;

		if (!initialized) {
			if (elapsedTime > MIN_ELAPSED_TIME_BETWEEN_SAMPLES_SECONDS) {
				magneticSamples = 0;
			}
			magneticFilter.update(data, timestamp);
			++magneticSamples;
			tryInitialize();
			return;
		}

		Vector3 gravityAxis = attitude.gravityAxis();
		Vector3 yAxis = data.cross(gravityAxis);
		Vector3 projected = gravityAxis.cross(yAxis).normalized();
		Vector3 referenceAxis = attitude.referenceAxis();
		double turnAngle = Math.acos(Math.max(-1, Math.min(1, referenceAxis.dot(projected))));

		// The 0.1 s time constant pulls hard: a 0.02 s step gives alpha of about 0.18.
		double alpha = 1 - Math.exp(-elapsedTime / MAGNETIC_CORRECTION_TIME_CONSTANT);
		Vector3 correctionBasis = referenceAxis.cross(projected);
		Quaternion correction = Quaternion.fromAxisAngle(correctionBasis, alpha * turnAngle);
		Quaternion priorAttitude = attitude;
		attitude = correction.multiply(attitude);

		gravityAxis.recycle();
		yAxis.recycle();
		projected.recycle();
		referenceAxis.recycle();
		correctionBasis.recycle();
		correction.recycle();
		priorAttitude.recycle();
	}

	/**
	 * The same gap rules apply as in updateMagneticField, but on the accel stream's own timestamp.
	 */
	private void updateAccel(Vector3 data, double timestamp) {
		double elapsedTime = timestamp - lastAccelTime;
		if (lastAccelTime != 0 && elapsedTime > STALE_FILTER_STATE_THRESHOLD_SECONDS) {
			clearFilters();
		}
		lastAccelTime = timestamp;
		if (!initialized) {
			if (elapsedTime > MIN_ELAPSED_TIME_BETWEEN_SAMPLES_SECONDS) {
				accelSamples = 0;
			}
			accelFilter.update(data, timestamp);
			++accelSamples;
			tryInitialize();
			return;
		}

		Vector3 gravityAxis = attitude.gravityAxis();
		double turnAngle = Math.acos(Math.max(-1, Math.min(1, gravityAxis.dot(data) / data.length())));
		double gravityError = data.length() - GRAVITATIONAL_ACCEL;
		// Trusts samples whose magnitude is near gravity. At 9.81 the weight is 1, at 10.81 about
		// 0.37, and at 11.81 about 0.018.
		double weight = Math.exp(-gravityError * gravityError);
		// A 0.02 s step with the 1 s time constant gives alpha of about 0.0198 before weighting.
		double alpha = (1 - Math.exp(-elapsedTime / ACCEL_CORRECTION_TIME_CONSTANT)) * weight;
		Vector3 correctionBasis = gravityAxis.cross(data);
		Quaternion correction = Quaternion.fromAxisAngle(correctionBasis, alpha * turnAngle);
		Quaternion priorAttitude = attitude;
		attitude = correction.multiply(attitude);
		priorAttitude.recycle();
		correction.recycle();

		gravityAxis.recycle();
		correctionBasis.recycle();
	}
}
