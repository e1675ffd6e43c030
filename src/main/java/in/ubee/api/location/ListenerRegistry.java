package in.ubee.api.location;

import android.content.Context;

import in.ubee.api.private_.LocationBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps listeners without duplicates. Each new add registers this registry with the broadcast
 * receiver, and removing the last listener unregisters it.
 */
public abstract class ListenerRegistry<T> implements LocationCallback {
	private List<T> listeners;
	private Context appContext;
	
	public ListenerRegistry(Context iContext) {
		this.listeners = new ArrayList<T>();
		this.appContext = iContext;
	}
	
	public void addListener(Context iContext, T iListener) {
		if (!listeners.contains(iListener)) {
			listeners.add(iListener);
			LocationBroadcastReceiver.getInstance(appContext).addListener(this, LocationBroadcastReceiver.ListenerState.ACTIVE);
		}
	}
	
	public void removeListener(T iListener) {
		if (listeners.contains(iListener)) {
			listeners.remove(iListener);
			if (listeners.isEmpty()) LocationBroadcastReceiver.getInstance(appContext).removeListener(this);
		}
	}

	protected List<T> getListeners() {
		return listeners;
	}
}
