/*
 * Detects hand gestures from accelerometer samples. Each sample's peak-tracked magnitude, minus
 * gravity, drives a state machine: a rise arms it, a strong attack opens a measurement window,
 * then a dip and a recovery reach EVENT. In EVENT, a low average gyro and enough quiet time accept
 * a HandEvent built from the window's statistics. Accepted events are buffered and passed to the
 * listener once three gather or the last delivery was within a second. Rotation rates and tilts
 * arriving between samples add to the same window sums, which resetWindow clears.
 */
package in.ubee.api.private_;

import java.util.ArrayList;
import java.util.List;

public class HandGestureDetector implements SensorListener {

	/**
	 * Used as the starting sentinels for maxAccel and minAccel, so the first accumulated sample
	 * replaces both.
	 */
	private static final double MAX_ACCEL_VALID = 1000;
	private static final double ACCEL_ZERO_REFERENCE = 9.81;
	/**
	 * With DETENT and the other thresholds this forms hysteresis: the window opens above +1.6, a
	 * dip is below -0.8 and recovery is above -0.4.
	 */
	private static final double ACCEL_ATTACK = 1.6;
	private static final double ACCEL_RELEASE = 0.8;
	private static final double ACCEL_BETWEEN = 0.4;
	private static final int MAX_DELAY_BETWEEN_EVENTS_MS = 1000;
	private static final int MAX_EVENT_ARRAY_SIZE = 3;
	private static final int MAX_AVERAGE_ARRAY_SIZE = 5;
	private static final int SUSTAINED_EVENT_TIME_MS = 300;
	private static final double DETENT = 0.6;
	private static final double MAX_AVERAGE_GYRO = 0.8;
	
	private enum State {
		WAIT_EVENT,
		STEP1,
		STEP2,
		STEP3,
		STEP4,
		EVENT,
	}

	/**
	 * Ring of accepted event times indexed by eventIndex; eventTimes[eventIndex] holds the latest
	 * accepted event, and starts at 0.
	 */
	private long eventTimes[];

	private Accumulator accumulator;
	private State state;
	private long startTime, lastMotionTime;
	private GestureListener listener;
	private PeakTracker peakTracker;
	private List<HandEvent> events;
	private double maxGyro;
	private long lastEventTime;
	private double history[] = new double[MAX_AVERAGE_ARRAY_SIZE];
	private int historyIndex = 0;
	private int eventIndex = 0;
	private double average;
	private double eventGyroAverage;
	private double maxAccel;
	private double minAccel;
	private double sumAbsAccel;
	private double sumAbsGyro;
	private int eventSamples; // from the beginning of the event
	private int rotationCount;
	private double rotationSum;
	private Vector2 tilt;

	/**
	 * Constructor
	 * 
	 * @param listener
	 *            GestureListener to notify when hand events are found
	 */
	public HandGestureDetector(GestureListener listener) {
		accumulator = new Accumulator(this);
		eventTimes = new long[MAX_EVENT_ARRAY_SIZE];
		tilt = new Vector2(0.0, 0.0);

		this.listener = listener;

		events = new ArrayList<>();
		peakTracker = new PeakTracker();

		reset();
	}

	@Override
	public void onSample(double sampleTime, Vector3 accel) {
		double mag = accel.length();

		accumulator.addSample(sampleTime, mag);

		peakTracker.update((float) accel.getX(), (float) accel.getY(), (float) accel.getZ(),
				(long) (sampleTime * 1000.0));

		// The state machine uses the peak tracker's magnitude, not the raw mag passed to the
		// accumulator.
		double m = peakTracker.getMagnitude() - ACCEL_ZERO_REFERENCE;

		accumulate(m);

		// Counted before the switch, so resetWindow at the attack zeroes this sample. By EVENT at
		// least four samples have been counted, which keeps the divisions by eventSamples above
		// zero.
		++eventSamples;

		switch (state) {
		case WAIT_EVENT:
			if (m > DETENT) {
				state = State.STEP1;
			}
			break;

		case STEP1:
			if (m > ACCEL_ATTACK) {
				// The window starts at the attack, so the event's duration, extremes, tilt and
				// rotation all cover only the stroke from here on.
				resetWindow(peakTracker.getTimeMillis());
				state = State.STEP2;
			} else if (m < DETENT) {
				state = State.WAIT_EVENT;
			}
			break;

		case STEP2:
			if (m < -ACCEL_RELEASE) {
				state = State.STEP3;
			}
			break;

		case STEP3:
			if (m > -ACCEL_RELEASE) {
				state = State.STEP4;
			}
			break;

		case STEP4:
			// A second dip sends the machine back to STEP3, so bouncing signals wait for a clean
			// recovery.
			if (m < -ACCEL_RELEASE) {
				state = State.STEP3;
			} else if (m > -ACCEL_BETWEEN) {
				state = State.EVENT;
			}
			break;

		case EVENT:
			// EVENT is evaluated on the sample after the transition and always leaves again at its
			// end.
			double averageGyro = sumAbsGyro / eventSamples;

			// Too much rotation marks motion and drops buffered events, and it also blocks
			// acceptance for the next 300 ms.
			if (averageGyro > MAX_AVERAGE_GYRO) {
				lastMotionTime = peakTracker.getTimeMillis();
				events.clear();
			}

			if (averageGyro <= MAX_AVERAGE_GYRO
					&& (peakTracker.getTimeMillis() - lastMotionTime) > SUSTAINED_EVENT_TIME_MS &&
					peakTracker.getTimeMillis() - eventTimes[eventIndex] > SUSTAINED_EVENT_TIME_MS) {
				// A gap over 1000 ms since the previous accepted event discards the buffer, so
				// only close events are grouped.
				if (peakTracker.getTimeMillis() - eventTimes[eventIndex] > MAX_DELAY_BETWEEN_EVENTS_MS)
					events.clear();

				eventGyroAverage = averageGyro;
				// Runs before lastEventTime changes, so its gap test measures time since the last
				// delivery.
				updateAverage(peakTracker.getTimeMillis());
				eventIndex = (eventIndex + 1) % MAX_EVENT_ARRAY_SIZE;
				eventTimes[eventIndex] = peakTracker.getTimeMillis();

				// rotationSum / rotationCount is NaN if no rotation rate arrived since the window started.
				events.add(new HandEvent(ConfigProto.EventType.HAND,
						tilt.getMagnitude(),
						startTime / 1000.0,
						(peakTracker.getTimeMillis() - startTime) / 1000.0,
						maxAccel,
						minAccel,
						sumAbsAccel / eventSamples,
						rotationSum / rotationCount));

				// Example: lastEventTime 5000 and a new event at 5700 gives 700 <= 1000, so
				// delivery is immediate. A lone event at 7000 gives 2000 > 1000 and stays
				// buffered.
				if (events.size() >= MAX_EVENT_ARRAY_SIZE
						|| (peakTracker.getTimeMillis() - lastEventTime) <= MAX_DELAY_BETWEEN_EVENTS_MS) {
					lastEventTime = peakTracker.getTimeMillis();
					for (HandEvent event : events)
						listener.onHandEvent(event);
					events.clear();
				}

			}

			if (m > DETENT) {
				// A sample already above DETENT rearms STEP1 right away instead of waiting.
				state = State.STEP1;
				break;
			}

			state = State.WAIT_EVENT;
			break;

		}
	}

	/**
	 * Accumulates the total amount of movement during a gesture
	 * 
	 * @param m
	 *            Acceleration magnitude minus gravity
	 */
	private void accumulate(double m) {
		sumAbsAccel += Math.abs(m);
		sumAbsGyro += Math.abs(PeakTracker.getCurrentGyro());
		if (m > maxAccel)
			maxAccel = m;
		if (m < minAccel)
			minAccel = m;

		if (peakTracker.getPeakValue() > maxGyro)
			maxGyro = peakTracker.getPeakValue();
	}

	/**
	 * Keeps a rolling mean of maxGyro over five entries. After a gap over 1000 ms all five are
	 * refilled with the current value. Example: four entries of 2.0 plus a new 3.0 give (3 + 8) /
	 * 5 = 2.2.
	 */
	private void updateAverage(long t) {
		if (t - lastEventTime > MAX_DELAY_BETWEEN_EVENTS_MS) {
			historyIndex = 0;
			average = maxGyro;
			for (int i = 0; i < MAX_AVERAGE_ARRAY_SIZE; i++)
				history[i] = maxGyro;
			eventIndex = 0;
			return;
		}

		history[historyIndex] = maxGyro;
		historyIndex = (historyIndex + 1) % MAX_AVERAGE_ARRAY_SIZE;
		average = 0;

		for (int i = 0; i < MAX_AVERAGE_ARRAY_SIZE; i++)
			average += history[i];

		average /= MAX_AVERAGE_ARRAY_SIZE;

		eventIndex = (eventIndex + 1) % MAX_EVENT_ARRAY_SIZE;
	}

	/**
	 * Resets all counters / states
	 */
	public void reset() {
		// Leaves eventTimes, history, lastEventTime and lastMotionTime untouched.
		state = State.WAIT_EVENT;
		events.clear();
		resetWindow(0);
	}

	private void resetWindow(long t) {
		sumAbsGyro = 0;
		sumAbsAccel = 0;
		maxAccel = -MAX_ACCEL_VALID;
		minAccel = MAX_ACCEL_VALID;
		eventSamples = 0;
		rotationCount = 0;
		maxGyro = 0;
		rotationSum = 0;
		tilt = new Vector2(0.0, 0.0);
		startTime = t;
	}

	@Override public void onStatus(StatusEvent status) {
	}

	@Override
	public void onAngle(double mSec, double tSum) {
		accumulator.addAngle(mSec, tSum);
	}

	@Override
	public void onRotationRate(double rotZ) {
		accumulator.addRotation(rotZ);
		// Summed in every state, but resetWindow clears the sums at each attack.
		rotationSum += rotZ;
		rotationCount += 1;
	}

	@Override
	public void onTilt(Vector3 t) {
		// Only the x and y of each tilt are summed; the event reports the sum's magnitude.
		Vector2 delta = Vector2.of(t.getX(), t.getY());
		this.tilt = this.tilt.add(delta);
		delta.recycle();
	}
}
