package in.ubee.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import in.ubee.api.exception.InvalidAndroidSDKVersion;
import in.ubee.api.exception.UnauthorizedAccessException;
import in.ubee.api.models.ServiceSettings;
import in.ubee.api.private_.ApiEndpoints;
import in.ubee.api.private_.BaseApiClient;
import in.ubee.api.private_.DebugFlags;
import in.ubee.api.private_.ErrorReporter;
import in.ubee.api.private_.GeocodeCache;
import in.ubee.api.private_.LocationAuthToken;
import in.ubee.api.private_.LocationProtos;
import in.ubee.api.private_.LocationTimeoutException;
import in.ubee.api.private_.PermissionChecker;
import in.ubee.api.private_.ServerErrorHandler;
import in.ubee.communication.exception.NetworkException;
import in.ubee.communication.exception.UnauthorizedException;
import in.ubee.models.Position;
import in.ubee.models.ScanReport;
import in.ubee.models.exceptions.RetailException;
import in.ubee.models.exceptions.RetailMapException;
import in.ubee.resources.exception.ApplicationException;
import in.ubee.resources.exception.ErrorHandlerManager;
import in.ubee.resources.exception.UbeeException;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton bound to the application context.
 */
public final class LocationClient extends BaseApiClient {
	
	private static LocationClient instance = null;
	
	public static LocationClient getInstance(Context iContext) {
		if (instance == null) {
			// The application context keeps the singleton from holding on to an activity.
			instance = new LocationClient(iContext.getApplicationContext());
		}
		
		return instance;
	}
	
	private ServiceSettings authToken;
	private GeocodeCache geocodeCache;
	
	private LocationClient(Context iContext) {
		super(iContext);
		// Default token until setAuthenticationToken replaces it.
		this.authToken = new LocationAuthToken(iContext);
		// 1024 * 1024 = 1 MiB HTTP cache.
		getHttpClient().setCacheSize(1024 * 1024);
		this.geocodeCache = new GeocodeCache();
	}
	
	/**
	 * Fills country, state, city and neighbourhood from the cache or the Geocoder. Returns false
	 * when no address is found; a geocoder IOException counts as not found.
	 */
	public boolean resolveAddress(Context iContext, Position iPosition) {
		boolean success;
		Address address = geocodeCache.getAddress(iPosition);
		boolean wasCached = address != null;
		
		if (address == null) {
			try {
				// Up to 25 results, in the English locale.
				List<Address> addrlist = new Geocoder(iContext, Locale.ENGLISH).getFromLocation(iPosition.getLat(), iPosition.getLng(), 25);
				
				if (addrlist != null) {
					for (Address addr : addrlist) {
						// The first address is the base; later ones only supply a sublocality. For
						// example, if only the third result has one, it is copied onto the first.
						if (address == null) {
							address = addr;
						}
							
						// Take the sublocality from the first address in the list that has one
						if (addr.getSubLocality() != null) {
							address.setSubLocality(addr.getSubLocality());
							break;
						}
					}
				}
			} catch (IOException e) {
				if (DebugFlags.isDebugEnabled()) {
					Log.w("LocationAPI", "Geocode has failed. Error: " + e.getClass() + " cause : " + e.getMessage());
				}
			}
		}
		
		
		if (address != null) {
			iPosition.setCountry(address.getCountryName());
			iPosition.setState(address.getAdminArea());
			// City prefers the sub-admin area and falls back to locality.
			iPosition.setCity(address.getSubAdminArea() != null ? address.getSubAdminArea() : address.getLocality());
			iPosition.setNeighbourhood(address.getSubLocality());
			
			// Only fresh geocoder results are stored; cache hits are not written again.
			if (!wasCached) {
				geocodeCache.store(iPosition, address);
			}
			
			success = true;
		} else {
			success = false;
		}
		
		return success;
	}
	
	/**
	 * All checks run before the assignment, so a failure leaves the previous token in place.
	 */
	public void setAuthenticationToken(Context iContext, ServiceSettings iToken) throws InvalidAndroidSDKVersion {
		PermissionChecker.checkNotNull(iToken, "Token");
		PermissionChecker.checkNotNull(iToken.getAppId(), "App Id");
		PermissionChecker.checkNotNull(iToken.getAppSecret(), "App Secret");
		PermissionChecker.checkSdkVersion();
		
		authToken = iToken;
	}

	/**
	 * Method responsible for posting scan reports to the Ubee server<br>
	 * 
	 * @param iLocationData - Scan report to be sent
	 * @return The JSON response.
	 * 
	 * @throws NetworkException Is raised when no network connection is available.
	 * @throws UbeeException Is raised when a non-network error occurs.
	 */
	public JSONObject postLocationData(ScanReport iLocationData) throws NetworkException, UbeeException {
		PermissionChecker.checkNotNull(iLocationData, "LocationData");
		PermissionChecker.checkLocationRegistered(authToken);
		
		// The app id is stamped onto the report before it is serialized.
		iLocationData.setAppId(authToken.getAppId());
		LocationProtos.LocationData scanReportBuffer = iLocationData.toProto();
		
		ByteArrayEntity data = new ByteArrayEntity(scanReportBuffer.toByteArray());
        return getHttpClient().postJson(ApiEndpoints.getLocateRequest(), data);
	}
	
    /**
     * Method responsible for acquiring a position based on the given scan report<br>
     * 
	 * @param iLocationData - Scan report to be sent
	 * @param numRetries - Maximum number of retries if the connection fails (raises timeout exception)
     * @return Position response.
     * 
	 * @throws NetworkException Is raised when no network connection is available.
	 * @throws UbeeException Is raised when a non-network error occurs.
     */
    public Position requestLocation(ScanReport iLocationData, int numRetries) throws NetworkException, UbeeException {
		PermissionChecker.checkNotNull(iLocationData, "LocationData");
		PermissionChecker.checkLocationRegistered(authToken);
		Position position;
    	
		try {
			JSONObject json = postLocationData(iLocationData);
			position = new Position(json);
			
		} catch (LocationTimeoutException e) {
			// Only timeouts are retried, by recursion. numRetries = 2 allows three attempts in
			// total; other errors propagate at once.
			if (numRetries > 0) {
				if (DebugFlags.isDebugEnabled()) {
					Log.w("LocationManager", "Location Timeout. Number of remaining retries available: " + numRetries);
				}
				
				position = requestLocation(iLocationData, numRetries - 1);
			} else {
				throw e;
			}
		}

		return position;
    }
    
	/**
	 * Method responsible for getting the navigation data from a given retailId<br>
	 * 
	 * @param iRetailId Id of the retail of interest.
	 * @return A JSON response.
	 * 
	 * @throws UbeeException Is raised whenever there is an error server side or in the client API.
	 */
	public JSONObject getRetail(String iRetailId) throws UbeeException {
		PermissionChecker.checkNotNull(iRetailId, "RetailId");
		
		return getHttpClient().requestJson(ApiEndpoints.getNavigationDataRequest(iRetailId));
	}
	
	/**
	 * Method responsible for getting the retail map data corresponding to the given retail Id.
	 * 
	 * @param iContext The context where this method was called.
	 * @param iRetailId Id of the retail of interest.
	 * @return A JSON response.
	 * 
	 * @throws NetworkException Is raised when no network connection is available
	 * @throws UbeeException Is raised whenever there is an error server side or in the client API.
	 * 
	 */
	public JSONObject getAuthorizedRetail(Context iContext, String iRetailId) throws NetworkException, UbeeException {
		PermissionChecker.checkNotNull(iRetailId, "Retail Id");
		checkMapsAuthorization();
		JSONObject obj;
		
		// On UnauthorizedException the token is refreshed and the request retried once. A second
		// failure propagates.
		try {
			PermissionChecker.checkTokenValid(authToken);
			
    		obj = super.getHttpClient().requestJson(ApiEndpoints.getRetailMapsRequest(
    				iRetailId, authToken.getAuthToken()));
		} catch (UnauthorizedException e) {
			// Token was refused. Id and secret are requested again.
	    	refreshAuthToken(authToken);
			obj = super.getHttpClient().requestJson(ApiEndpoints.getRetailMapsRequest(
					iRetailId, authToken.getAuthToken()));
		}
		
		return obj;
	}
	
	@Override
	protected ErrorHandlerManager createErrorHandlerManager() {
		ErrorHandlerManager manager;
		
		manager = new ErrorHandlerManager();
		
		manager.addErrorHandler(ServerErrorHandler.ERROR_HANDLER);
		manager.addErrorHandler(ApplicationException.ERROR_HANDLER);
		manager.addErrorHandler(RetailException.ERROR_HANDLER);
		manager.addErrorHandler(RetailMapException.ERROR_HANDLER);
    	
		return manager;
	}
	
	private void refreshAuthToken(ServiceSettings iAuthToken) throws NetworkException, UbeeException {
		PermissionChecker.checkNotNull(iAuthToken, "Authentication Token");

		JSONObject obj = super.getHttpClient().requestAccessToken(iAuthToken.getServiceName(), iAuthToken.getAppId(), iAuthToken.getAppSecret());
		
		try {
			if (obj.has("access_token")) {
				iAuthToken.setAuthToken(obj.getString("access_token"));
			}
			if (obj.has("expires_in")) {
				// expires_in is in seconds, for example 3600 becomes 3,600,000 ms. When it is
				// absent, the interval is reset.
				iAuthToken.setRefreshInterval(obj.getLong("expires_in") * 1000L);
			} else {
				iAuthToken.resetRefreshInterval();
			}
			
			// The config version is set to the current time even when no access_token came back.
			iAuthToken.setConfigVersion(System.currentTimeMillis());
		} catch (JSONException e) {
			ErrorReporter.report("Authentication Error", e);
		}
	}

	@Override
	public String getUserAgent() {
		return authToken.getAppId();
	}
	
	private void checkMapsAuthorization() throws UnauthorizedAccessException {
		// Maps features require a token whose service name equals the OAuth endpoint value.
		if (authToken == null || !authToken.getServiceName().equals(ApiEndpoints.oauthTokenRequest.getText())) {
			throw new UnauthorizedAccessException("You do not have maps authorization to request this feature");
		}
	}
}
