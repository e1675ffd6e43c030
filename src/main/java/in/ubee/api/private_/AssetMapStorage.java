/*
 * Reads one map's bundled data from the app's assets. Each public getter builds a path inside a
 * folder named after the map id, then goes through readJson or openAsset. readJson wraps openAsset
 * and parses the whole stream as one JSON object. A missing file and malformed JSON both come back
 * as null rather than as an exception. The AssetManager is taken from the context once, at
 * construction.
 */
package in.ubee.api.private_;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetMapStorage {

    private AssetManager assets;
    private String mapId;

    public AssetMapStorage(Context context, String mapId) {
        this.assets = context.getAssets();
        this.mapId = mapId;
    }

    public JSONObject getStoresJson() {
        return readJson(storesPath());
    }

    public JSONObject getGraphJson() {
        return readJson(graphPath());
    }

    public JSONObject getRetailMapsJson() {
        return readJson(retailMapsPath());
    }

    public InputStream openMapSvg(String svgId) {
        return openAsset(svgPath(svgId));
    }

    /**
     * Returns null when the asset can't be opened or its text isn't a valid JSON object. Parse
     * errors are logged only when debug flags are on.
     */
    private JSONObject readJson(String path) {
        JSONObject json = null;
        try {
            InputStream stream = openAsset(path);
            if (stream != null) {
                json = new JSONObject(StreamUtils.readAll(stream));
            }
        } catch (JSONException e) {
            if (DebugFlags.isEnabled()) Log.w("IndoorMapViewStorageManager", String.format("assets/%s: %s.", path, e.getMessage()));
        }
        return json;

    }

    /**
     * The caller owns the returned stream. A null return means the path could not be opened; the
     * IOException is swallowed here.
     */
    private InputStream openAsset(String path) {
        InputStream stream = null;

        try {
            // file load from assets
            stream = this.assets.open(path);
            if (DebugFlags.isEnabled()) Log.w("IndoorMapViewStorageManager", String.format("assets/%s is loaded.", path));
        } catch (IOException e) {
            // ignoring...
            if (DebugFlags.isEnabled()) Log.w("IndoorMapViewStorageManager", String.format("assets/%s not found.", path));
        }
        return stream;
    }

    private String storesPath() {
        // For map id "42" this gives "retail#42/stores.json". Every path sits in the same
        // "retail#<mapId>" folder.
        return String.format("retail#%s/stores.json", this.mapId);
    }

    private String graphPath() {
        return String.format("retail#%s/graph.json", this.mapId);
    }

    private String retailMapsPath() {
        return String.format("retail#%s/retail_maps.json", this.mapId);
    }

    private String svgPath(String svgId) {
        // SVG paths add the svg id as a second part, e.g. mapId "42" and svgId "3" give
        // "retail#42/retail_map#3.svg".
        return String.format("retail#%s/retail_map#%s.svg", this.mapId, svgId);
    }
}
