package in.ubee.api.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import in.ubee.api.UbeeClient;
import in.ubee.api.exception.RetailMapImageInvalidException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.location.OnGoalReachedListener;
import in.ubee.api.models.Location;
import in.ubee.api.private_.DebugFlags;
import in.ubee.api.private_.Graph;
import in.ubee.api.private_.GraphNode;
import in.ubee.api.private_.IndoorMapViewManager;
import in.ubee.api.private_.Preconditions;
import in.ubee.api.ui.listener.OnMapViewLoadListener;
import in.ubee.models.MapSvgObject;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;
import in.ubee.resources.ui.views.InteractiveView;
import in.ubee.resources.ui.views.MapImageView;

import java.util.List;

/**
 * Map view that stacks the map image, route, user marker, store balloon and close-route bar as
 * children. MapState decides whether taps open balloons and whether location updates drive
 * navigation.
 */
public class InternalIndoorMapView extends InteractiveView {
	
	
	/**
	 * Minimum gap in milliseconds between handled user locations. 16 ms is about one frame at 60
	 * fps (1000 / 60 ≈ 16.7).
	 */
	private static final long PERIOD_FOR_60_FPS = 16;
	private static final String MAIN_THREAD_VALIDATION_TAG = "IndoorMapView data change error";
	
	/**
	 * States for {@link InternalIndoorMapView}
	 */
	private static enum MapState {
		
		/**
		 * EMPTY lasts until the first map load, and taps are ignored in it. NAVIGATING and
		 * GOAL_IS_REACHED swap as the user's distance to the route end crosses 5.
		 */
		EMPTY, LOADED, NAVIGATING, GOAL_IS_REACHED
	}
	
	/**
	 * Options can only be replaced while the view is EMPTY; setOptions throws after that.
	 */
	public static class MapOptions{
		
		private boolean balloonEnabled;
		private boolean showStores;
        private boolean showFloors;
        private boolean showRoute;
        private boolean showUserPosition;
		
        public boolean isBalloonEnabled(){
        	return balloonEnabled;
        }
        
        public boolean isRouteEnabled(){
        	return showRoute;
        }
        
		public static MapOptions createDefaultOptions(){
			
			MapOptions options = new MapOptions();
			options.balloonEnabled = true;
            options.showStores = true;
            options.showFloors = true;
            options.showRoute = true;
            options.showUserPosition = true;
            return options;
		}
	}
	
	public static interface OnStoreClickListener{
		
		public void onStoreClick(Store store);
	}
	
    private MapOptions mOptions;
    private MapState mState;
    private MapImageView mMapImageView;
    private UserPositionView mUserPositionView;
	private RouteView mRouteView;
	private StoreBalloonView mBalloonView;
	private CloseRouteView mCloseRouteView;
	private IndoorMapViewManager mManager;
	private RetailMap mRetailMap;
    private Store mClickedStore;
    
    private OnStoreClickListener mListener;
    
    private int mBalloonLayoutResId;
    private int mDifferentFloorsErrorStringId;
    private int mRouteNotAvailableErrorStringId;
    
    private int mCloseRouteGravity,mCloseRouteXOffset,mCloseRouteYOffset;
    
    private boolean mIsTrackUserEnabled;
    
    private int mCloseRouteLayoutResId;
    
    private long mLastValidUserLocationReceivedTimestamp;
    
    private volatile Graph<GraphNode> mGraph;
    
    public InternalIndoorMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public InternalIndoorMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InternalIndoorMapView(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * In the layout editor nothing is created, so the manager, options and children stay null
     * there.
     */
    private void init(Context context){
    	
    	if(!isInEditMode()){
    		mOptions = MapOptions.createDefaultOptions();
            mState = MapState.EMPTY;
    		mManager = new IndoorMapViewManager(this);
            mMapImageView = new MapImageView(context);
            // Default gravity for the close-route bar until setCloseRouteGravity is called.
            mCloseRouteGravity = Gravity.FILL_VERTICAL;
            addView(mMapImageView);
            setSoftwareAccelerated();
    	}
    }
    
    /**
     * Allows the client to customize the {@link InternalIndoorMapView} before 
     * using the view. {@link MapOptions} uses default values.
     * 
     * @param options
     * 
     * @throws UnsupportedOperationException if Retail Map is already loaded. 
     */
    public void setOptions(MapOptions options){
    	
    	// Only the first load moves the state out of EMPTY, so options are frozen from then on.
    	if(mState != MapState.EMPTY){
    		throw new UnsupportedOperationException("You can not change the map options after loading it");
    	}
    	
    	mOptions = options;
    }
    
    /**
     * Loads the maps of the given {@link Retail}.
     * 
     * @param retail - the {@link Retail} to load
     *  
     */
    public void setRetail(Retail retail){
    	setRetail(retail,null);
    }
    
    /**
     * Loads the maps of the given {@link Retail}. Must be called on the main thread.
     * 
     * @param retail - the {@link Retail} to load
     * @param listener - listener that notifies you with the default map retrieval
     *  
     */
    public void setRetail(Retail retail, OnMapViewLoadListener listener){
    	    
    	Preconditions.checkMainThread(MAIN_THREAD_VALIDATION_TAG);
    	mManager.loadRetail(retail, listener);
    }
    
    /**
     * Loads the maps of the retail with the given id.
     * 
     * @param retailId - the id of the {@link Retail} to load
     *  
     */
    public void setRetailById(String retailId){
    	setRetailById(retailId, null);
    }
    
    /**
     * Loads the maps of the retail with the given id. Must be called on the main thread.
     * 
     * @param retailId - the id of the {@link Retail} to load
     * @param listener - listener that notifies you with the default map retrieval
     * 
     * @see {@link RetailMap}
     */
    public void setRetailById(String retailId, OnMapViewLoadListener listener){
    	
    	// The id is checked before the thread, so a null id throws even off the main thread.
    	Preconditions.checkNotNull(retailId, "retail id");
    	Preconditions.checkMainThread(MAIN_THREAD_VALIDATION_TAG);
    	
    	Retail retail = new Retail();
    	retail.setId(retailId);
    	mManager.loadRetail(retail, listener);
    }
    
    /**
     * Shows the given {@link RetailMap} in the view.
     * 
     * @param retailMap - a {@link RetailMap} to show in the view
     */
    public void setRetailMap(RetailMap retailMap){
    	mManager.showMap(retailMap);
    }
    
    /**
     * Shows the map of the next floor. Must be called on the main thread.
     * 
     */
    public void setNextFloor(){
    	
    	Preconditions.checkMainThread(MAIN_THREAD_VALIDATION_TAG);
    	mManager.nextFloor();
    }
    
    /**
     * Shows the map of the previous floor. Must be called on the main thread.
     * 
     */
    public void setPreviousFloor(){
    	
    	Preconditions.checkMainThread(MAIN_THREAD_VALIDATION_TAG);
    	mManager.previousFloor();
    }
    
    /**
     * Moves the user position to the center of the screen.
     * 
     */
    public void focusOnUserPosition(){
        
    	centralize(mUserPositionView,false);
    }
    
    /**
     * Sets a listener for when loading the default Retail Map
    
     * @param listener - {@link OnMapViewLoadListener}
     */
    public void setOnMapViewLoadListener(OnMapViewLoadListener listener){
    	
    	mManager.setListener(listener);
    }
    
    /**
     * Sets a listener that does something when the user clicks on a store point at the map.
     * 
     * @param listener - {@link OnStoreClickListener}
     */
    public void setOnStoreClickListener(OnStoreClickListener listener){
    	
    	mListener = listener;
    }
    
    /**
     * Loads a {@link RetailMap} to the view and {@link MapSvgObject}
     * 
     * @param map
     * @param svg
     * @throws RetailMapImageInvalidException
     */
    public void loadRetailMap(RetailMap map, MapSvgObject svg) throws RetailMapImageInvalidException{
    	
    	// Hidden while children are swapped and shown again once the new map is centred, so a
    	// half-built layout is never drawn.
    	setVisibility(View.INVISIBLE);
    	// The current state is kept across floor changes, so an active route survives. A first
    	// load turns EMPTY into LOADED.
    	MapState oldState = mState;
    	if(mState == MapState.EMPTY){
    		oldState = MapState.LOADED;
    	}
    	// Every child is removed first. Each one is re-added below only if its option and floor
    	// allow it.
    	unattachChildren();
    	if(mMapImageView != null && mMapImageView.getBitmap() != null){
    		mMapImageView.recycle();
    	}
    	
    	// Throwing here leaves the view invisible and with no children attached.
    	if(map == null || svg == null){
    		throw new RetailMapImageInvalidException("The RetailMap either does not possess a bitmap or it is recycled");
    	}
    	
    	mMapImageView.loadMap(map, svg);
    	// Added first, so the route, balloon and marker draw above the map.
    	addView(mMapImageView);
    	if(mOptions.showRoute){
    		if(mRouteView == null){
        		mRouteView = new RouteView(getContext());
        		mRouteView.setGraph(mGraph);
        	}
        	mRouteView.setMap(map, svg);
        	addView(mRouteView);
        	// The route view was just re-added on top, so the close-route bar is raised above it
        	// again.
        	if(mCloseRouteView != null){
        		bringChildToFront(mCloseRouteView);
        	}
    	}
    	
    	// The open balloon is restored only when its store belongs to the map being loaded.
    	if(mOptions.balloonEnabled && mClickedStore != null && mClickedStore.getRetailMapId().equals(map.getId())){
    		addView(mBalloonView);
    	}
    	
    	if(mOptions.showUserPosition){
    		if(mUserPositionView == null){
    			mUserPositionView = new UserPositionView(getContext());
    		}
    		Location userLocation = mUserPositionView.getLocation();
    		// The marker is shown only when the last known location is on this map's floor.
    		if(userLocation != null && userLocation.getFloor() == map.getFloor()){
				addView(mUserPositionView);
			}
    	}
		
    	setCenterView(mMapImageView);
    	centralize(mMapImageView, false);
    	setVisibility(View.VISIBLE);
    	// Loading a map turns user tracking off. Starting a route or calling setTrackUserEnabled
    	// turns it back on.
    	mIsTrackUserEnabled = false;
    	mState = oldState;
    	mRetailMap = map;
    	invalidate();
    }
    
    /**
     * Removes only children that are currently attached. The close-route bar is never removed
     * here, so it stays across map loads.
     */
    private void unattachChildren(){
    	
    	setCenterView(null);
    	if(mMapImageView != null && mMapImageView.getParent() != null){
    		removeView(mMapImageView);
    	}
    	if(mUserPositionView != null && mUserPositionView.getParent() != null){
    		removeView(mUserPositionView);
        }
    	if(mRouteView != null && mRouteView.getParent() != null){
    		removeView(mRouteView);
    	}
    	if(mBalloonView != null && mBalloonView.getParent() != null){
    		removeView(mBalloonView);
    	}
    }
    
    /**
     * Releases the manager, unbinds the child views and recycles the map bitmap.
     */
    public void clear(){
    	mManager.destroy();
    	unattachChildren();
    	if(mMapImageView != null && mMapImageView.getBitmap() != null){
    		mMapImageView.recycle();
    	}
    }
    
    /**
     * Sets the position of the user. Considering that the {@link Location}
     * corresponds to the same {@link Retail} that was set <b>using setRetail()</b>.
     * 
     * @param userLocation - a {@link Location}
     */
    public void setUserLocation(Location userLocation){
    	
    	// Only locations the manager accepts are handled.
    	if(mManager.matchesLocation(userLocation)){
    		// An update within 16 ms of the last handled one is dropped entirely, null included.
    		// The timestamp starts at 0, so the first update always passes.
    		if(System.currentTimeMillis() > mLastValidUserLocationReceivedTimestamp + PERIOD_FOR_60_FPS){
    			//60fps pure
    			mLastValidUserLocationReceivedTimestamp = System.currentTimeMillis();
    			if(mOptions.showUserPosition){
    				if(mUserPositionView == null){
    					mUserPositionView = new UserPositionView(getContext());
    				}
        			
        			// A null location, or no map yet, counts as a different floor, so the marker
        			// is removed.
        			boolean onSameFloorAsCurrentMap = userLocation != null && mRetailMap != null && (userLocation.getFloor() == mRetailMap.getFloor());
        					
        			if(mUserPositionView.getParent() == null){
        				if(onSameFloorAsCurrentMap){
        					addView(mUserPositionView);
        				}
        			}else if(!onSameFloorAsCurrentMap){
        				removeView(mUserPositionView);
        			}
        			// The location is stored even while the marker is detached. A later load of
        			// that floor then re-adds the marker.
        			mUserPositionView.setLocation(userLocation);
        		}
        		
        		if(mOptions.showRoute && userLocation != null){
	        		if(mState == MapState.NAVIGATING || mState == MapState.GOAL_IS_REACHED){
	    				PointF currentLocation = userLocation.getPoint();
	    				RetailMap currentRetailMap = mManager.getMapByFloor(userLocation.getFloor());
	        			int distance = mRouteView.calculateDistance(currentLocation, currentRetailMap);
	        			// Distance 1 to 5 means the goal is reached, and above 5 means back to
	        			// navigating. A distance of 0 or less leaves the state unchanged.
	        			if(distance > 0 && distance <= 5){
	        				onGoalIsReached();
	        			}else{
	        				if(distance > 5){
	        					if(mCloseRouteView != null){
	        						mCloseRouteView.setShowGoalReached(false);
	        					}
	        					mState = MapState.NAVIGATING;
	        				}
	        			}
		        		if(mIsTrackUserEnabled){
		        			centralize(mUserPositionView, false);
		        		}
	        		}
    			}
    		// Redraws for every handled update, even when neither the marker nor the route is
    		// shown.
    		invalidate();
        	}
    	}
    }

	@Override
	public void onLongPress(PointF point) {
		
	}

	@Override
	public void onPointClick(PointF point) {
		
		// Taps only serve balloons. With balloons disabled, or while EMPTY, a tap does nothing. A
		// tap away from a store closes the open balloon.
		if(mOptions.isBalloonEnabled()){
			switch (mState) {
			case LOADED:
			case NAVIGATING:
			case GOAL_IS_REACHED:
				Store store = mMapImageView.findStoreAt(point);
				if(store != null){
					onStoreSelected(store);
				}else{
					dismissBalloon();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Notifies the store click listener and shows a balloon for the store,
	 * if the store is on the current map and not already selected.
	 * 
	 * @param store
	 */
	public void onStoreSelected(Store store){
	
		// Re-tapping the selected store, or a store from another floor's map, neither notifies the
		// listener nor opens a balloon.
		if(!store.equals(mClickedStore) && mRetailMap != null && mRetailMap.getId().equals(store.getRetailMapId())){
			if(mListener != null){
				mListener.onStoreClick(store);
			}
	        showBalloonOnStore(store);
	    }
	}
	
	private void showBalloonOnStore(final Store store){
		
		// With no balloon layout set, nothing opens and mClickedStore stays unchanged, so the same
		// store notifies the listener on every tap.
		if(mBalloonLayoutResId != 0){
			dismissBalloon();
			mBalloonView = new StoreBalloonView(getContext(), store, mBalloonLayoutResId);
			mBalloonView.setOnButtonClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					onTraceRouteClick(store);
				}
			});
			addView(mBalloonView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			centralize(mBalloonView, true);
			mClickedStore = store;
		}
	}
	
	private void onTraceRouteClick(Store store){
		
		Location currentLocation = mUserPositionView.getLocation();
		
		//Verifies whether there is route to trace, and the request user position is available
		if(mRouteView.hasGraph() && currentLocation != null){
			if(currentLocation.getFloor() == (mRetailMap.getFloor())){
				dismissBalloon();
				
				int pathGoToStore = traceRouteFromUser(store);
				// 1 means the user already stands at the store, so no route is drawn.
				if(pathGoToStore == 1){
					onGoalIsReached();
				}else{
					showHighlightStore(store);
					showCloseRouteView();
					centralize(mRouteView, true);
					mIsTrackUserEnabled = true;
					mState = MapState.NAVIGATING;
					Retail retail = mManager.getRetail();
					Location storeLocation = new Location(store.getTextRectX(), store.getTextRectY(), mRetailMap.getFloor(), null, 0, retail.getId(), retail.getLatitude(), retail.getLongitude());
					
					try {
						UbeeClient.getInstance(getContext()).reportLocation(getContext(), storeLocation, new OnGoalReachedListener() {
							
							@Override
							public void onGoalReached(final Location location) {
								// The raw goal is shown only while debugging.
								if (!DebugFlags.isDebugEnabled()) {
									return;
								}
								post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getContext(), location.toString(), Toast.LENGTH_LONG).show();
									}
								});
							}
						});
					} catch (UbeeAPIException e) {
						e.printStackTrace();
					}
					
				}	
			}else{
				// On another floor, the balloon message gets the user's floor map name first and
				// this map's name second. The string resource needs two placeholders in that
				// order.
				RetailMap otherMap = mManager.findMapByFloor(currentLocation.getFloor());
				String description = mDifferentFloorsErrorStringId != 0 && otherMap != null ? getContext().getString(mDifferentFloorsErrorStringId) : null;
				if(otherMap != null && mDifferentFloorsErrorStringId != 0){
					mBalloonView.setDescription(String.format(description, otherMap.getName(),mRetailMap.getName()));
				}	
			}
		}else{
			// The message disappears after 3000 ms.
			if(mRouteNotAvailableErrorStringId != 0){
				String description = getContext().getString(mRouteNotAvailableErrorStringId);
				mBalloonView.showDescriptionFor(description, 3000);
			}
			
		}
	}
	
	/**
	 * Repeated calls do nothing, so the bar is switched only once per arrival.
	 */
	private void onGoalIsReached(){
		
		if(mState != MapState.GOAL_IS_REACHED){
			if(mCloseRouteView != null){
				mCloseRouteView.setShowGoalReached(true);
			}
			mState = MapState.GOAL_IS_REACHED;
		}
	}
	
	/**
	 * Clearing mClickedStore lets the same store be selected again.
	 */
	private void dismissBalloon(){
		
		removeView(mBalloonView);
		mBalloonView = null;
		mClickedStore = null;
	}
	
	private void showCloseRouteView(){
		
		// The bar is built once and reused. Gravity and offsets are read only at creation, so
		// later setCloseRouteGravity calls do not move an existing bar.
		if(mCloseRouteLayoutResId != 0){
			if(mCloseRouteView == null){
				mCloseRouteView = new CloseRouteView(getContext(), mCloseRouteLayoutResId, mCloseRouteGravity, mCloseRouteXOffset,mCloseRouteYOffset);
				mCloseRouteView.setOnButtonClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						onCloseRouteButtonClick();
					}
				});
				addView(mCloseRouteView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,mCloseRouteGravity));
			}
			mCloseRouteView.setShowGoalReached(false);
			mCloseRouteView.setVisibility(View.VISIBLE);
		}
	}
	
	private void onCloseRouteButtonClick(){
		
		// Any of the bar's buttons ends the route and returns the state to LOADED.
		mRouteView.clearRoute();
		mCloseRouteView.setVisibility(View.GONE);
		dismissHighlightStore();
		mState = MapState.LOADED;
	}
	
	private void showHighlightStore(Store store){
		
		mMapImageView.highlightPoint(store.getPoint());
	}
	
	private void dismissHighlightStore(){
		
		mMapImageView.clearHighlight();
	}
	
	/**
	 * When enabled, the view will change center of the screen to the user position
	 * when there is any change in user position. After a single drag the value is set 
	 * automatically to false.
	 * 
	 * @param isEnabled
	 */
	public void setTrackUserEnabled(boolean isEnabled){
		
		mIsTrackUserEnabled = isEnabled;
		// Enabling centres on the user at once. Any drag turns it off again.
		if(isEnabled){
			focusOnUserPosition();
		}
	}
	
	/**
	 * Returns whether or not is tracking user position.
	 * 
	 */
	public boolean isTrackUserEnabled(){
		
		return mIsTrackUserEnabled;
	}
	
	/**
	 * Traces route from user position to the given store.
	 * 
	 * @param to - a {@link Store}
	 * @return <ul>
	 * 	<li>-1 if no route trace has done</li>
	 *  <li>1 if goal was reached</li>
	 * </ul>
	 */
	public int traceRouteFromUser(Store to){
		
		// Returns -1 until the route view exists, which is only after a map load with showRoute
		// on.
		if(mRouteView == null){
			return -1;
		}
		PointF start = mUserPositionView.getLocation().getPoint();
		RetailMap fromRetailMap = mManager.getMapByFloor(mUserPositionView.getLocation().getFloor());
		PointF end = to.getPoint();
		RetailMap toRetailMap = mManager.getMapById(to.getRetailMapId());
		return mRouteView.traceRoute(start, fromRetailMap, end, toRetailMap);
	}
	
	/**
	 * Same as traceRouteFromUser, with explicit end points and maps on both sides.
	 */
	public int traceRoute(PointF start, RetailMap fromMap, PointF end, RetailMap toMap){
		
		if(mRouteView == null){
			return -1;
		}
		return mRouteView.traceRoute(start, fromMap, end, toMap);
	}
	
	/**
	 * Returns whether or not retail for this view is loaded
	 * 
	 */
	public boolean isRetailLoaded(){
		
		return mManager.isRetailLoaded();
	}
	
	/**
	 * Returns whether or not a retail map is loaded in this view
	 * 
	 */
	public boolean hasRetailMapLoaded(){
		
		return mRetailMap != null;
	}
	
	/**
	 * Sets the resources of the user marker, the accuracy and the direction.
	 * 
	 * @param markerResId
	 * @param accuracyResId
	 * @param directionResId
	 */
	public void setUserResources(int markerResId, int accuracyResId, int directionResId){
		
		// The marker view exists only after a map load or a location update with showUserPosition
		// on. Calling this earlier throws NullPointerException.
		mUserPositionView.setMarkerResId(markerResId);
		mUserPositionView.setAccuracyResId(accuracyResId);
		mUserPositionView.setDirectionResId(directionResId);
	}
	
	public void setCloseRouteGravity(int gravity, int xOffset, int yOffset){
		
		mCloseRouteGravity = gravity;
		mCloseRouteXOffset = xOffset;
		mCloseRouteYOffset = yOffset;
	}
	
	public void setStoreColor(int color){
		
		mMapImageView.setStoreColor(color);
	}
	
	public void setHighlightColor(int color){
		
		mMapImageView.setHighlightColor(color);
	}
	
	public void setTextColor(int color){
		
		mMapImageView.setTextColor(color);
	}
	
	public void setRouteColor(int color){
		
		// Needs the route view, which is created on a map load with showRoute on.
		mRouteView.setColor(color);
	}
	
	public void setHallColor(int color){
		
		mMapImageView.setHallColor(color);
	}
	
	public void setBalloonLayoutResId(int layoutResId){
		
		mBalloonLayoutResId = layoutResId;
	}
	
	public void setDifferentFloorsErrorStringId(int stringId){
		
		mDifferentFloorsErrorStringId = stringId;
	}
	
	public void setRouteNotAvailableErrorStringId(int stringId){
		
		mRouteNotAvailableErrorStringId = stringId;
	}
	
	public void setCloseRouteLayout(int layoutId){
		
		mCloseRouteLayoutResId = layoutId;
	}
	
	public boolean hasNextFloor(){
		
		return mManager.hasNextFloor();
	}
	
	public boolean hasPreviousFloor(){
		
		return mManager.hasPreviousFloor();
	}
	
	public void setStores(List<Store> stores){
		
		mMapImageView.setStores(stores);
	}
	
	public void setGraph(Graph<GraphNode> graph){
		
		// Kept for a route view created later, by the first map load.
		mGraph = graph;
		if(mRouteView != null){
			mRouteView.setGraph(graph);
		}
	}
	
	@SuppressLint("NewApi")
	private void setSoftwareAccelerated(){
		
		// setLayerType exists only from API 11. The view and its children are drawn in a software
		// layer.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	public void onScroll(float distanceX, float distanceY) {
		
		// Any drag stops following the user.
		mIsTrackUserEnabled = false;
	}
	
	public MapOptions getOptions(){
		
		return mOptions;
	}
}
