package in.ubee.api.private_;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeClient;
import in.ubee.api.exception.InvalidFloorException;
import in.ubee.api.exception.RetailMapImageInvalidException;
import in.ubee.api.exception.RetailMapsUnavailableException;
import in.ubee.api.exception.RouteUnavailableException;
import in.ubee.api.exception.StoresUnavailableException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.api.models.Location;
import in.ubee.api.ui.listener.OnMapViewLoadListener;
import in.ubee.api.ui.views.InternalIndoorMapView;
import in.ubee.communication.exception.NetworkException;
import in.ubee.models.MapSvgObject;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.exceptions.ModelParseException;
import in.ubee.resources.exception.UbeeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Controls loading tasks for the IndoorMap View
 */
public final class IndoorMapViewManager {
    private List<RetailMap> maps;
    private HashMap<String, RetailMap> mapsById;
    private SparseArray<RetailMap> mapsByFloor;
    private Retail retail;
    private RetailMap currentMap;
    private OnMapViewLoadListener listener;
    private ThreadPoolExecutor executor;
    private LinkedBlockingQueue<Runnable> taskQueue;
    private Integer floorIndex;
    private Handler mainHandler;
    private Thread extrasThread;
    private AssetMapStorage cache;
    /**
     * True if IndoorMapView has been destroyed.
     */
    private boolean destroyed;
    /**
     * The IndoorMapView
     */
    private InternalIndoorMapView mapView;

    /**
     * Creates an {@link in.ubee.api.private_.IndoorMapViewManager} for the specific {@link in.ubee.api.ui.views.InternalIndoorMapView}
     *
     * @param mapView The IndoorMapView to be controlled by the manager
     */
    public IndoorMapViewManager(InternalIndoorMapView mapView) {
        this.mapView = mapView;
        this.taskQueue = new LinkedBlockingQueue<Runnable>();
        // A single worker thread with an unbounded queue, so tasks run one at a time in submission
        // order. Because taskQueue is the executor's own queue, clearing it drops pending loads
        // but never the one already running.
        this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, taskQueue);
        // Bound to the main looper so listener callbacks and view updates posted through it run on
        // the UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Change the retail map. If an error occurs, {@link in.ubee.api.ui.listener.OnMapViewLoadListener#onLoadError(in.ubee.api.exception.UbeeAPIException)}
     * will be called
     *
     * @param map     The Retail Map to be loaded. It must be a {@link in.ubee.models.RetailMap}
     *                that exists in the current retail context.
     */
    public void showMap(RetailMap map) {
        if (checkOperationAllowed("SetRetailMap")) {
            // The lookup is by map id within the loaded list. A map from another retail yields
            // null, which checkFloorValid reports as an InvalidFloorException.
            Integer floorIndex = indexOfMap(maps, map);
            if (checkFloorValid(floorIndex, " a map with floor " + map.getFloor() )) {
                // The index is recorded when the load is requested, not when it finishes. A quick
                // second next or previous therefore steps from the requested floor, not the
                // displayed one.
                this.floorIndex = floorIndex;
                //Cleans all tasks already scheduled for execution.
                clearQueue();
                executor.submit(new MapImageLoader(floorIndex, listener, retail));
            }
        }
    }

    /**
     * Change the displayed map for the next floor.  If an error occurs, {@link in.ubee.api.ui.listener.OnMapViewLoadListener#onLoadError(in.ubee.api.exception.UbeeAPIException)}
     * will be called
     */
    public void nextFloor() {
        if (checkOperationAllowed("NextFloor")) {
            if (floorIndex == null) {
                // With no floor chosen yet, starting at -1 makes the first next floor index 0,
                // which is the lowest floor after the sort by floor.
                floorIndex = -1;
            }
            if (checkFloorValid(floorIndex + 1, "a next floor")) {
                floorIndex++;
                /*  Cleans all tasks already scheduled for execution.
                 * We use this so we can keep only the latest operation requested by the user.*/
                clearQueue();
                executor.submit(new MapImageLoader(floorIndex, listener, retail));
            }
        }
    }

    /**
     * Change the displayed map for the previous floor. If an error occurs, {@link in.ubee.api.ui.listener.OnMapViewLoadListener#onLoadError(in.ubee.api.exception.UbeeAPIException)}
     * will be called
     */
    public void previousFloor() {
        if (checkOperationAllowed("PreviousFloor")) {
            if (floorIndex == null) {
                // Starting at 1 makes the first previous floor index 0, the same starting map that
                // nextFloor picks.
                floorIndex = 1;
            }
            if (checkFloorValid(floorIndex - 1, "a previous floor")) {
                floorIndex--;
                //Cleans all tasks already scheduled for execution.
                clearQueue();
                executor.submit(new MapImageLoader(floorIndex, this.listener, this.retail));
            }
        }
    }

    /**
     * Retrieve the retail set to this IndoorMapView
     *
     * @return The last retail sent by {@link #loadRetail(in.ubee.models.Retail, in.ubee.api.ui.listener.OnMapViewLoadListener)}
     */
    public Retail getRetail() {
        return retail;
    }

    /**
     * Retrieve a map by a specific floor.
     *
     * @param floor The floor of the map to be retrieved
     * @return A RetailMap if the input floor matches any of the maps
     */
    public RetailMap getMapByFloor(int floor) {
        // Keyed by floor number, not by position in maps. The lookup exists only after
        // RetailMapsLoader has built it, and is null before that.
        return mapsByFloor.get(floor);
    }

    /**
     * Retrieve a map by it's ID
     * @param mapId The requested map ID
     * @return A RetailMap if the map is currently avaliable in this IndorMapview
     */
    public RetailMap getMapById(String mapId) {
        // Keyed by map id. Like mapsByFloor, it is built only after the retail maps have loaded.
        return mapsById.get(mapId);
    }

    /**
     * Indicates if there is any map after the map currently displayed in the IndoorMapView
     *
     * @return True if this IndoorMapView include a map after the displayed map, False otherwise.
     */
    public boolean hasNextFloor() {
        // currentMap is set only once a map image has been handed to the view, so this stays false
        // until the first map is displayed; loading another retail clears floorIndex until it
        // picks a floor.
        return currentMap != null && floorIndex != null && isValidFloorIndex(floorIndex + 1);
    }

    /**
     * Indicates if there is any map before the map currently displayed in this IndoorMapView
     *
     * @return True if this IndoorMapView include a map before the displayed map, False otherwise.
     */
    public boolean hasPreviousFloor() {
        return currentMap != null && floorIndex != null && isValidFloorIndex(floorIndex - 1);
    }

    /**
     * Indicates if this IndoorMapView is already loaded with a Retail
     *
     * @return True if a Retail has already been loaded.
     */
    public boolean isRetailLoaded() {
        return retail != null;
    }

    /**
     * Check if the IndoorMap can be used before the current operation.
     *
     * @param operation operation being requested by the user (used to show the missing pre-condition problem).
     * @return True if the IndoorMapView can be used, False otherwise.
     */
    private boolean checkOperationAllowed(String operation) {
        // retail is set synchronously by loadRetail, while maps is set only by the background
        // loader. This split tells "never loaded" apart from "still loading".
        boolean ok = false;
        if (retail == null) {
            UbeeAPIException error = new UbeeAPIException(
                    "You need to load a retail before using this operation (" + operation + ")");
            notifyError(listener, error);
        } else if (maps == null) {
            UbeeAPIException error = new UbeeAPIException(
                    "Retail not loaded. Wait the setRetail to finish before using this operation"
                            + " (" + operation + ")");
            notifyError(listener, error);
        } else {
            ok = true;
        }

        return ok;
    }

    /**
     * Checks if the current floor is valid (if it is not valid should throw an error)
     *
     * @param floorIndex        The floor index to check.
     * @param floorDescription  How the requested floor should be described in the error. The text is inserted in the structure "The retail does not have {floorDescription}"
     * @return                  True if the floor is valid, False otherwise.
     */
    private boolean checkFloorValid(Integer floorIndex, String floorDescription) {
        if (!isValidFloorIndex(floorIndex)) {
            InvalidFloorException error = new InvalidFloorException("The retail does not have " + floorDescription);
            notifyError(listener, error);
            return false;
        }
        return true;
    }

    /**
     * Download and load retail Maps. Errors are reported to the given
     * {@link OnMapViewLoadListener}.
     *
     * @param newRetail The retail that contains all the retail maps to be loaded
     * @param listener  The listener to be notified in case of error when loading the retail, map and extras objects or when they are available
     * @see in.ubee.api.ui.listener.OnMapViewLoadListener
     */
    public void loadRetail(Retail newRetail, OnMapViewLoadListener listener) {
        this.listener = listener;
        this.retail = newRetail;
        // Drops map loads still pending for the previous retail. A task that is already running
        // still completes.
        clearQueue();
        // The cache is scoped to the retail id. Tasks read this field when they run, not when they
        // are submitted.
        cache = new AssetMapStorage(mapView.getContext(), newRetail.getId());
        // Resets the position so the next or previous call after a reload starts again from index
        // 0.
        floorIndex = null;
        executor.submit(new RetailMapsLoader(newRetail, this.listener));
    }

    /**
     * Set the desired listener to be notified in case of error when loading the retail, map and extras objects or
     * when they are available. This parameter can be null, in that case means that no one is listening anymore
     * for the operations result.
     *
     * @param listener The callback to be notified. It can be null.
     */
    public void setListener(OnMapViewLoadListener listener) {
        this.listener = listener;
    }

    public RetailMap findMapByFloor(int floor) {
        // Linear scan of the floor-sorted list, returning the first map with that floor or null.
        // maps must already be loaded.
        for (RetailMap map : maps) {
            if (map.getFloor() == floor) {
                return map;
            }
        }
        return null;
    }

    /**
     * Notify listener about an error while executing an operation requested by the user.
     *
     * @param error Error that occurred.
     */
    private void notifyError(final OnMapViewLoadListener listener, final UbeeAPIException error) {
        // The warning is logged even when no listener will be told.
        if (DebugFlags.isDebugEnabled()) {
            Log.w("IndoorMapViewManager", "Warning: " + error.getClass().getName() + ". Cause " + error.getMessage());
        }
        // Nothing is delivered after destroy or when there is no listener. The listener passed in
        // is the one captured by the task, not necessarily the current field.
        if (listener == null || !isActive()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadError(error);
            }
        });
    }


    private Integer indexOfMap(List<RetailMap> maps, RetailMap map) {
        // The position follows list order, which is floor order after loading. Ids are compared,
        // so a different instance with the same id still matches.
        Integer index = 0;
        for (RetailMap iteratingMap : maps) {
            if (iteratingMap.getId().equals(map.getId())) {
                return index;
            }
            index++;
        }
        return null;
    }

    /**
     * Check if the requested floor index is a valid floor index from the list of floors available in this retail
     *
     * @return True if the floor is within the list of floors available in this retail, False otherwise.
     */
    private boolean isValidFloorIndex(Integer floorIndex) {
        // Null is rejected. With 3 maps, only indexes 0, 1 and 2 pass. Requires maps to be
        // non-null.
        return floorIndex != null && floorIndex >= 0 && floorIndex < maps.size();
    }

    /**
     * Validates if a given location matches the current retail.
     *
     * @param location The location to be validated. If the current retail is valid, and the location is null, it should be considered true by default
     * @return True if a retail is set and the provided Location is null or from the same retail. False if no retail is set or the provided location is from another retail
     */
    public boolean matchesLocation(Location location) {
        return retail != null && (location == null || retail.getId().equals(location.getRetailId()));
    }

    /**
     * Cleans all tasks already scheduled for execution.
     */
    private void clearQueue() {
        // Removes only pending tasks. A running task keeps going, which is why the loaders recheck
        // isActive.
        taskQueue.clear();
    }

    /**
     * Erase all resources used by this Manager. This includes:
     * <ul>
     * <li>
     * The thread in charge of loading the stores and the route graph.
     * </li>
     * <li>
     * The executor in charge of loading the retail maps and the map images.
     * </li>
     * <li>
     * All queued tasks not yet executed.
     * </li>
     *
     * </ul>
     * This also removes any reference for this object.
     */
    public void destroy() {
        // Set first so that running tasks and runnables already posted see isActive() as false.
        this.destroyed = true;
        // shutdownNow interrupts the worker and discards its queue. From then on the executor
        // rejects new submissions, so the manager cannot be reused.
        executor.shutdownNow();
        if (extrasThread != null) {
            extrasThread.interrupt();
            extrasThread = null;
        }
        clearQueue();

        retail = null;
        currentMap = null;
        maps = null;
        listener = null;
        floorIndex = null;
    }

    public boolean isActive() {
        return !destroyed && mapView != null;
    }

    /**
     * Background thread responsible for getting extras from the current retail. This includes
     * <ul>
     * <li>Stores list</li>
     * <li>Routes</li>
     * </ul>
     */
    class ExtrasLoaderThread extends Thread {
        /**
         * A separate thread outside the executor. It runs alongside map image loads and is not
         * affected by clearQueue.
         */
        private Retail retail;
        private OnMapViewLoadListener listener;

        public ExtrasLoaderThread(Retail retail, OnMapViewLoadListener toListener) {
            super("Ubee IndoorMapView Extras Thread");
            this.retail = retail;
            this.listener = toListener;
        }

        @Override
        public void run() {
            if (!isActive()) {
                return;
            }
            Context context = mapView.getContext();
            if (context != null) {
                InternalIndoorMapView.MapOptions options = mapView.getOptions();
                loadStores(context, retail, listener);
                // Routes are loaded after stores and only while still active. loadStores catches
                // its own errors, so a failure in stores does not prevent routes from loading.
                if (isActive() && options.isRouteEnabled()) {
                    loadRoutes(context, retail, listener);
                }
            }
        }

        private void loadStores(Context context, Retail retail, OnMapViewLoadListener toListener) {
            try {
                /*Use the cached stores JSON when it is available. Otherwise the stores
                are requested from the API. */
                JSONObject storeJson = cache.getStoresJson();
                // Prefers the cached JSON. Otherwise it makes a blocking API request on this
                // background thread.
                JSONObject data = storeJson != null ? storeJson : Ubee.requestAreas(context, retail.getId(), Locale.getDefault());
                List<Store> stores = Store.parseListFromJSON(data);
                mapView.setStores(stores);
            } catch (InvalidMappingException e) {
                // Only the message of the mapping error is kept; the original exception is not
                // chained.
                StoresUnavailableException cause = new StoresUnavailableException("Internal server error (InvalidJSONMappingException), with code message (" + e.getMessage() + ")");
                notifyError(toListener, cause);
            } catch (UbeeAPIException e) {
                StoresUnavailableException cause = new StoresUnavailableException("Stores request has failed", e);
                notifyError(toListener, cause);
            }
        }

        private void loadRoutes(Context context, Retail retail, OnMapViewLoadListener toListener) {
            try {
                /*Its the same logic as we make for the stores here. In case of error getting this resource
                or any other resource, we call the error notification */
                JSONObject jsonRoute = cache.getGraphJson();
                // Same cache-first fallback as stores, using the client for the request.
                JSONObject json = jsonRoute != null ? jsonRoute : UbeeClient.getInstance(context).requestNavigationGraph(mapView.getContext(), retail.getId());

                OperationTimer timer = new OperationTimer();
                // Skips the graph build if destroy happened during the request.
                if (isActive()) {
                    List rootNodes = GraphNode.buildNodeList(GraphNode.parseNodes(json));

                    timer.logElapsed("Graph serialization", DebugFlags.isDebugEnabled());
                    mapView.setGraph(new Graph<>(rootNodes));
                }
            } catch (NetworkException e) {
                RouteUnavailableException cause = new RouteUnavailableException("Route request has failed",  e);
                notifyError(toListener, cause);
            } catch (UbeeException e) {
                RouteUnavailableException cause = new RouteUnavailableException("Route is unavaialble",  e);
                notifyError(toListener, cause);
            }
        }
    }


    /**
     * Loads and parses the SVG for the map at a list index on the worker thread, then hands the
     * result to the view on the main thread.
     */
    class MapImageLoader implements Runnable {
        private OnMapViewLoadListener listener;
        private int floorIndex;
        private Retail retail;

        public MapImageLoader(int floorIndex, OnMapViewLoadListener listener, Retail retail) {
            this.listener = listener;
            this.floorIndex = floorIndex;
            this.retail = retail;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("Retail Map Image Loader");

            // Takes a local snapshot so the index is applied to one list even if a reload replaces
            // the field meanwhile.
            List<RetailMap> maps = IndoorMapViewManager.this.maps;
            if (!checkOperationAllowed("Load map at index " + floorIndex)) {
                return;
            }

            RetailMap retailMap = maps.get(floorIndex);
            InputStream is = null;
            try {

                // isActive is rechecked after each blocking step (opening the cache, the network
                // request, parsing), so a destroy at any point stops before the view is touched.
                if (!isActive() || !checkOperationAllowed("Switch to map " + retailMap)) {
                    return;
                }

                // A null stream means this map is not cached, so the image is requested from the
                // API.
                is = cache.openMapSvg(retailMap.getId());
                if (is == null) {
                    is = Ubee.requestMapImage(mapView.getContext(), retail.getId(), retailMap.getId(), retailMap.getVersion(), true);
                }

                if (!isActive()) {
                    return;
                }

                // Parsing happens here, off the main thread, so the UI thread receives a ready
                // object.
                final MapSvgObject svgObject = new MapSvgObject(is);

                if (!isActive()) {
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, because destroy may run between
                        // posting and execution.
                        if (isActive()) {
                            try {
                                // currentMap changes only here, on the main thread, so
                                // hasNextFloor and hasPreviousFloor follow the map actually shown.
                                currentMap = retailMap;
                                mapView.loadRetailMap(retailMap, svgObject);
                                if (listener != null) {
                                    listener.onRetailMapLoadFinished(retailMap);
                                }
                            } catch (RetailMapImageInvalidException e) {
                                notifyError(listener, e);
                            }
                        }
                    }
                });

            } catch (UbeeAPIException e) {
                notifyError(this.listener, e);
            } catch(ModelParseException e) {
                // Parse failures are converted to the public exception type before being reported.
                UbeeAPIException cause = ExceptionMapping.parseException(e);
                notifyError(this.listener, cause);
            } finally {
                // The image stream is closed on every path, the early returns included.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }


    }


    /**
     * Fetches and sorts the retail's maps, builds the lookups, notifies the listener and starts
     * loading extras.
     */
    class RetailMapsLoader implements Runnable {
        private Retail retail;
        private OnMapViewLoadListener listener;

        public RetailMapsLoader(Retail retail, OnMapViewLoadListener listener) {
            super();
            this.retail = retail;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                JSONObject data = cache.getRetailMapsJson();
                JSONObject json = data != null ? data : Ubee.requestMaps(mapView.getContext(), retail.getId());
                List<RetailMap> retailMaps = RetailMap.parseListFromJSON(json);
                // Sorting by floor makes list order match floor order, so next and previous move
                // one floor by stepping one index.
                Collections.sort(retailMaps, RetailMap.getComparatorByFloor());
                // Publishing maps is what lets checkOperationAllowed pass for later operations.
                IndoorMapViewManager.this.maps = retailMaps;
                IndoorMapViewManager.this.retail = retail;

                // An empty list is reported as an error. maps still holds the empty list, so later
                // operations pass checkOperationAllowed but fail the floor check.
                if (maps.size() > 0) {
                    mapsByFloor = new SparseArray<RetailMap>(retailMaps.size());
                    mapsById = new HashMap<String, RetailMap>(retailMaps.size());
                    for (RetailMap map : retailMaps) {
                        // The list is sorted, so keys arrive in ascending order, which append
                        // expects. With two maps on the same floor, the later one wins here, while
                        // findMapByFloor returns the earlier one.
                        mapsByFloor.append(map.getFloor(), map);
                        mapsById.put(map.getId(), map);
                    }
                    // After destroy, the extras thread is never started.
                    if (!isActive()) {
                        return;
                    }
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRetailLoadFinished(RetailMapsLoader.this.retail, retailMaps);
                            }
                        });
                    }
                    // Overwrites the previous reference. destroy interrupts only the thread held
                    // here.
                    extrasThread = new ExtrasLoaderThread(retail, listener);
                    extrasThread.start();
                } else {
                    RetailMapsUnavailableException cause = new RetailMapsUnavailableException("The selected retail does not have maps");
                    notifyError(listener, cause);
                }
            } catch (UbeeAPIException e) {
                notifyError(this.listener, e);
            } catch (InvalidMappingException e) {
                RetailMapsUnavailableException error = new RetailMapsUnavailableException("Internal server error (InvalidJSONMappingException), with code message (" +
                        e.getMessage() + ")");
                notifyError(listener, error);
            }
        }

    }


}
