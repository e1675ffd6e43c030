/*
 * Runs the location Android service, which handles every start intent on one background worker
 * thread created in onCreate. Each start command posts its intent to that worker, where
 * onHandleIntent reads extras to set the auth token, start or stop the LocationServiceManager,
 * pick accuracy and the shutdown timer, request a location or set location goals. When the config
 * check reports a warning, it instead sends an empty position marked inactive and stops the
 * manager. The service also acts as an uncaught exception handler that reports the error and stops
 * the manager.
 */
package in.ubee.api.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import in.ubee.api.models.Location;
import in.ubee.api.models.ServiceSettings;
import in.ubee.api.models.TrackingState;
import in.ubee.api.models.TrackingStateMap;
import in.ubee.api.private_.AccuracyMode;
import in.ubee.api.private_.BackgroundWorker;
import in.ubee.api.private_.DebugFlags;
import in.ubee.api.private_.ErrorReporter;
import in.ubee.api.private_.PermissionChecker;
import in.ubee.models.Position;

import java.util.List;

import org.json.JSONObject;

public final class LocationService extends Service implements Thread.UncaughtExceptionHandler {
	private BackgroundWorker mMessageHandler;
	private LocationServiceManager mServiceManager;
	private LocationServiceMessenger mServiceMessenger;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		if (DebugFlags.isDebugEnabled()) {
			Log.d("LocationService", "Initializating Location Service");
		}
		
        // The worker is started before onStartCommand can post to it; the manager is built last
        // and receives the worker.
        mMessageHandler = new BackgroundWorker("LocationService", this);
        mMessageHandler.start();
		mServiceMessenger = new LocationServiceMessenger();
        mServiceManager = new LocationServiceManager(this, mMessageHandler);
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Intent handling runs on the worker, not the main thread; a null intent is ignored.
		mMessageHandler.post(new Runnable() {
        	@Override public void run() {
        		if (intent != null) {
        			onHandleIntent(intent);
        		}
        	}
        });
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// until a new start command arrives.
		return START_NOT_STICKY;
	}
	
	/**
	 * Handles incoming intents.
	 *
	 * @param iIntent The incoming intent.
	 */
	private void onHandleIntent(Intent iIntent) {
		// The intent's commands are applied only when isConfigWarned returns false; otherwise the
		// else branch replies with an inactive state and stops.
		if (!PermissionChecker.isConfigWarned("LocationService")) {
			if (DebugFlags.isDebugEnabled()) {
				ErrorReporter.report("LocationService", intentToString(iIntent));
			}
			// Check if the next step is to start the service
			if (iIntent.hasExtra("message.wifi_unavailable")) {
				// The cast assumes the extra holds a ServiceSettings; setAuthenticationToken
				// rejects a null token, id or secret through PermissionChecker before storing it.
				ServiceSettings token = (ServiceSettings) iIntent.getSerializableExtra("service.authentication_token");
				
				LocationClient.getInstance(this).setAuthenticationToken(this, token);
				
				// This path always falls back to coarse accuracy and arms the shutdown timer.
				mServiceManager.setLocationType(AccuracyMode.COARSE);
				mServiceManager.startShutdownTimer();
			}
			
			// Stop when the command is to stop the service
			if (iIntent.hasExtra("service.stop")) {
				
				mServiceManager.stop();
				
			} else {
				
				// Any intent without the stop extra starts the manager, so the register, request
				// and goal extras below are applied after that start.
				mServiceManager.start(this, mServiceMessenger);
			}
			
			// Register a new listener
			if (iIntent.hasExtra("service.location.register")) {
				// Apply the requested location type
				if (iIntent.hasExtra("service.location.register_type")) {
					// An explicit accuracy cancels the shutdown timer so the service keeps
					// running; without one the service drops to coarse and arms the timer.
					AccuracyMode type = (AccuracyMode) iIntent.getSerializableExtra("service.location.register_type");
					
					mServiceManager.setLocationType(type);
					mServiceManager.cancelShutdownTimer();
				} else {
					mServiceManager.setLocationType(AccuracyMode.COARSE);
					mServiceManager.startShutdownTimer();
				}
			}
			
			if (iIntent.hasExtra("service.advertisement.request_message_tag")) {
				// Request a location update from the manager
				mServiceManager.requestLocation();
			}
			
	        // Check for location goals
	        if (iIntent.hasExtra("service.location.extras_location_goals")) {
	        	String jarray = iIntent.getStringExtra("service.location.extras_location_goals");
	        	try {
					// Goals are parsed from a JSON object held as a string extra; any parse error
					// is caught so the rest of the service keeps working, and it is logged only
					// when debug is enabled.
					List<Location> goals = Location.parseListFromJSON(new JSONObject(jarray));
		        	mServiceManager.setLocationGoals(goals);
	        	} catch (Exception e) {
					if (DebugFlags.isDebugEnabled()) {
						Log.w("LocationService", e);
					}
	        	}
	        }
		} else {
			// The reply is an empty Position with a map that marks the Ubee service source
			// inactive; the manager is then stopped.
			TrackingStateMap map = new TrackingStateMap();
			TrackingState state = new TrackingState(TrackingState.LocationSource.UBEE_SERVICE);
			state.setActive(false);
			map.putState(state);
			
			mServiceMessenger.sendLocation(this, new Position(), map);			
			mServiceManager.stop();
		}
	}
	
	/**
	 * Stops the message handler thread if it exists.
	 */
	@Override
	public void onDestroy() {
		// The null check covers destruction before onCreate assigned the worker.
		if (mMessageHandler != null) {
			mMessageHandler.quit();
		}
		super.onDestroy();
		
		if (DebugFlags.isDebugEnabled()) {
			Log.d("LocationService", "Service onDestroy method called");
		}
	}
	
	/**
	 * The service is unbindable.
	 * 
	 * @see android.app.Service#onBind(Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Builds a debug description from the same extras that onHandleIntent reads. The unregister
	 * tag appears only when the register extra is present and false, and a null intent yields the
	 * prefix with ": null" appended.
	 */
	private String intentToString(Intent iIntent) {
		String description;
		
		description = "New Intent Received. Description: ";
		
		if (iIntent == null) {
			description += ": null";
		} else {
			if (iIntent.hasExtra("message.wifi_unavailable")) {
				description += "[Start Service] ";
			}
			
			if (iIntent.hasExtra("service.stop")) {
				description += "[Stop Service] ";
			}
			
			if (iIntent.hasExtra("service.location.register_type")) {
				AccuracyMode type = (AccuracyMode) iIntent.getSerializableExtra("service.location.register_type");
				description += "[Register Listener " + type + "] ";
			}
			
			if (iIntent.hasExtra("service.location.register") &&
					!iIntent.getBooleanExtra("service.location.register", false)) {
				description += "[Unregister Listener] ";
			}
			
			if (iIntent.hasExtra("service.advertisement.request_message_tag")) {
				description += "[Location Request] ";
			}
		}
		
		return description;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Reports the throwable with this service as context, then stops the manager; the thread
		// argument is not used.
		ErrorReporter.report(this, "LocationService", ex);
		mServiceManager.stop();
	}
}
