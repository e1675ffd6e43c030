package in.ubee.api.private_;

import android.location.Address;
import android.util.LruCache;

import in.ubee.models.Position;

import java.util.Locale;

/**
 * Remembers geocoded addresses by coordinates rounded to three decimals (about 100 m), for the
 * last 50 places.
 */
public final class GeocodeCache {
    private final LruCache<String, Address> addresses = new LruCache<String, Address>(50);

    /**
     * The address stored for the position's coordinates, or null.
     */
    public Address getAddress(Position position) {
        return addresses.get(key(position));
    }

    public void store(Position position, Address address) {
        addresses.put(key(position), address);
    }

    private static String key(Position position) {
        return String.format(Locale.US, "%.3f,%.3f", position.getLat(), position.getLng());
    }
}
