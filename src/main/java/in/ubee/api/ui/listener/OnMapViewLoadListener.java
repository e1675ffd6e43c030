package in.ubee.api.ui.listener;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;

import java.util.List;

/**
 * Told, on the main thread, how the loads started by the indoor map view end.
 */
public interface OnMapViewLoadListener {

    /**
     * The retail's maps were listed, sorted by floor.
     */
    void onRetailLoadFinished(Retail retail, List<RetailMap> retailMaps);

    /**
     * A floor's map is shown.
     */
    void onRetailMapLoadFinished(RetailMap retailMap);

    void onLoadError(UbeeAPIException error);
}
