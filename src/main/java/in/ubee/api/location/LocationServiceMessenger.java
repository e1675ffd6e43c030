package in.ubee.api.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import in.ubee.api.models.Location;
import in.ubee.api.models.ServiceSettings;
import in.ubee.api.models.TrackingStateMap;
import in.ubee.api.private_.AccuracyMode;
import in.ubee.api.private_.DebugFlags;
import in.ubee.models.Position;
import in.ubee.models.exceptions.InvalidMappingException;

import java.util.List;

/**
 * This implementation will forward all location and error messages to an Intent
 * broadcast. It also has static methods for sending relevant Extras to the
 * Location Service as new Intents.
 */
public final class LocationServiceMessenger implements LocationDispatcher {

	/**
	 * Broadcasts to the package-specific action from getActionName, only to receivers that hold
	 * the permission from getPermissionName. Each extra is left out when it is null, so receivers
	 * must handle either one being absent.
	 */
	@Override
	public void sendLocation(Context context, Position location, TrackingStateMap states) {
		Intent intent = new Intent(getActionName(context));
		if (location != null) intent.putExtra("location_service.message_tag", location);
		// The state map is carried under the error message key.
		if (states != null) intent.putExtra("location_service.error_message_tag", states);
		context.sendBroadcast(intent, getPermissionName(context));
	}

	/*
	 * Sends the authentication token to the Location Service.
	 */
	public static void sendAuthToken(Context c, ServiceSettings token) {
		Intent i = new Intent(c, LocationService.class);
		i.putExtra("message.wifi_unavailable", true);
		i.putExtra("service.authentication_token", token);
		c.startService(i);
	}

	/*
	 * Sends a location request to the service.
	 */
	public static void sendRequest(Context context) {
		if (DebugFlags.isEnabled()) Log.d(LocationServiceMessenger.class.getSimpleName(), "Location Service [Request Intent] sent");

		Intent intent = new Intent(context, LocationService.class);
		intent.putExtra("service.advertisement.request_message_tag", true);
		context.startService(intent);
	}

	/*
	 * Sends the new tracking type to the running LocationService.
	 */
	public static void sendRegister(Context context, AccuracyMode trackingType, Bundle goals) {
		Intent intent = new Intent(context, LocationService.class);
		intent.putExtra("service.location.register", true);
		intent.putExtra("service.location.register_type", trackingType);
		// Registering also asks for a location, using the same flag as sendRequest.
		intent.putExtra("service.advertisement.request_message_tag", true);
		// Goal extras are merged in last, so any key that matches one above overwrites it.
		if (goals != null) intent.putExtras(goals);
		context.startService(intent);
	}

	/*
	 * Unregisters location tracking in the running LocationService.
	 */
	public static void sendUnregister(Context context) {
		Intent intent = new Intent(context, LocationService.class);
		// Only the register flag is sent, set to false, with no type and no location request.
		intent.putExtra("service.location.register", false);
		context.startService(intent);
	}

	/*
	 * Sends additional Extras to the running LocationService.
	 */
	public static void sendExtras(Context context, Bundle extras) {
		// Null extras send nothing, while an empty bundle still starts the service.
		if (extras != null) {
			Intent intent = new Intent(context, LocationService.class);
			intent.putExtras(extras);
			context.startService(intent);
		}
	}

	/*
	 * Add list of Location goals to a Bundle object
	 */
	public static Bundle createGoalsBundle(List<Location> locations){
		Bundle out = new Bundle();
		try {
			// If mapping fails, the bundle comes back empty with no goals key.
			out.putString("service.location.extras_location_goals", Location.parseListToJSON(locations).toString());
		} catch (InvalidMappingException e) {
			e.printStackTrace();
		}
		return out;
	}

	public static String getActionName(Context context) {
		// For example, the package com.example.app gets the action
		// "com.example.app.action.new_location_action".
		return context.getPackageName() + ".action.new_location_action";
	}

	/**
	 * The signature permission that the location broadcasts are sent and received with, declared
	 * in the app's manifest: for example, "com.example.app.permission.LOCATION".
	 */
	public static String getPermissionName(Context context) {
		return context.getPackageName() + ".permission.LOCATION";
	}
}
