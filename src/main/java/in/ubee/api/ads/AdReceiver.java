/*
 * Dispatches broadcasts by intent action to the NotificationCallbackManager instance: boot
 * completion calls onAppPause, the alarm action calls onAppResume, and a notification click passes
 * the intent to handleClick. Null or unrecognised actions are ignored, and any Throwable is
 * reported instead of propagating out of onReceive.
 */
package in.ubee.api.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.ubee.api.UbeeClient;
import in.ubee.api.ads.notification.NotificationCallbackManager;
import in.ubee.api.private_.DebugFlags;
import in.ubee.api.private_.ErrorReporter;

public class AdReceiver extends BroadcastReceiver {
	
	private static final String TAG = "AdReceiver";

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			// Broadcasts that arrive before the client is initialized are dropped, not queued.
			if(UbeeClient.isInitialized()){
				String action = intent.getAction();
				if(action != null){
					if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
						onBootCompleted(context);
					}else if(action.equals("in.ubee.api.ALARM_FIRED")){
						onAlarmFired(context, intent);
					}else if(action.equals("in.ubee.api.NOTIFICATION_CLICKED")){
						onNotificationClicked(context, intent);
					}
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(context, TAG, e);
		}
	}

	private void onBootCompleted(Context context) {
		if(DebugFlags.isEnabled())
			Log.d(TAG, "Boot was completed");
		
		NotificationCallbackManager.getInstance(context).onAppPause(context);
	}

	private void onAlarmFired(Context context, Intent intent) {
		if(DebugFlags.isEnabled())
			Log.d(TAG, "Notification alarm was fired");
		
		NotificationCallbackManager.getInstance(context).onAppResume(context);
	}

	private void onNotificationClicked(Context context, Intent intent) {
		if(DebugFlags.isEnabled())
			Log.d(TAG, "Notification ad was clicked");
		NotificationCallbackManager.getInstance(context).handleClick(context, intent);
	}
}
