/*
 * Enabled and active flags with a timestamp for one location source. The two setters keep active
 * implying enabled, and equals and hashCode compare all five fields.
 */
package in.ubee.api.models;

import java.io.Serializable;

public class TrackingState implements Serializable {
	public enum LocationSource implements Serializable {
		WIFI,
		GPS,
		NETWORK,
		GEOCODE,
		DEAD_RECKONING,
		UBEE_LOCATION,
        UBEE_SERVICE
	}

	private LocationSource source;
	private String label;
	private long timestamp;
	private boolean enabled;
	private boolean active;

	public TrackingState(LocationSource source) { setSource(source); }
	public LocationSource getSource() { return source; }
	public void setSource(LocationSource source) { this.source = source; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public boolean isActive() { return active; }
	/**
	 * Turning active on also enables; setEnabled(true) does not call back here, so the calls
	 * cannot loop.
	 */
	public void setActive(boolean active) {
		this.active = active;
		if(active) setEnabled(true);
	}

	public boolean isEnabled() { return enabled; }
	/**
	 * Disabling also clears active; setActive(false) does not call back, so after enabled goes
	 * false, active is false too.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if(!enabled) setActive(false);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (enabled ? 1231 : 1237);
		result = prime * result + (active ? 1231 : 1237);
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		// Folds the long's high 32 bits into the low ones before the int cast.
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		result = prime * result + ((source == null) ? 0 : source.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		TrackingState other = (TrackingState) obj;
		if (enabled != other.enabled) return false;
		if (active != other.active) return false;
		if (label == null) {
			if (other.label != null) return false;
		} else if (!label.equals(other.label)) return false;
		if (timestamp != other.timestamp) return false;
		if (source != other.source) return false;
		return true;
	}

}
