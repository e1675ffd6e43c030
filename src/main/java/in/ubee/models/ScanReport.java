/*
 * Bundles one Wi-Fi scan with the device's GPS fix and app identifiers, and converts it into a
 * LocationProtos.LocationData message. replaceMeasures turns Android ScanResults into
 * ScanMeasures, setLocation copies a Location's coordinates and accuracy, and toProto assembles
 * the client, coordinates, timestamps, measures and source. Equality rests only on the entry and
 * exit timestamps.
 */
package in.ubee.models;

import android.location.Location;
import android.net.wifi.ScanResult;

import in.ubee.api.private_.AccessPointMeasureProto;
import in.ubee.api.private_.AccessPointProto;
import in.ubee.api.private_.ClientProto;
import in.ubee.api.private_.LocationProtos;
import in.ubee.api.private_.LocationSource;
import in.ubee.api.private_.PlatformType;
import in.ubee.api.private_.ScanMeasure;
import in.ubee.models.util.JsonModel;

import java.util.ArrayList;
import java.util.List;

public class ScanReport extends JsonModel {

	@JsonField(name ="app_id")
	private String appId;

	@JsonField(name ="ad_id")
	private String adId;

	@JsonField(name ="lat")
	private Double lat;

	@JsonField(name ="lng")
	private Double lng;


	/**
	 * Starts as an empty list and is refilled in place by replaceMeasures, so a list obtained
	 * earlier from getMeasures also sees later replacements.
	 */
	@JsonField(name ="measures")
	private List<ScanMeasure> measures = new ArrayList<ScanMeasure>();

	@JsonField(name ="in_ts")
	private long inTs;

	@JsonField(name ="out_ts")
	private long outTs;

	@JsonField(name ="accuracy")
	private Float accuracy;

	@JsonField(name ="os_type")
	private String osType = "android";

	/**
	 * Has no JsonField tag; it is read only by toProto, which sets it on the message when it is
	 * non-null.
	 */
	private LocationSource.Type source;
	

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public List<ScanMeasure> getMeasures() {
		return measures;
	}

	/**
	 * Clears the list before adding, so calling this with an empty list leaves no measures.
	 */
	public void replaceMeasures(List<ScanResult> measures) {
		this.measures.clear();
		for (ScanResult r: measures) {
			this.measures.add(new ScanMeasure(r));
		}

	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public long getInTs() {
		return inTs;
	}

	/**
	 * The Long argument is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public void setInTs(Long inTs) {
		this.inTs = inTs;
	}

	public long getOutTs() {
		return outTs;
	}

	public void setOutTs(Long outTs) {
		this.outTs = outTs;
	}

	public Float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(Float accuracy) {
		this.accuracy = accuracy;
	}

	public boolean hasMeasures() {
		return getMeasures()!=null && getMeasures().size()>0;
	}

	/**
	 * Requires accuracy as well as both coordinates, whereas toProto writes coordinates whenever
	 * lat and lng alone are set.
	 */
	public boolean hasLocation() {
		return (lat!=null) && (lng!=null) && accuracy!=null;
	}

	public boolean hasData() {
		return hasMeasures() || hasLocation();
	}

	/**
	 * Location returns primitives, so lat, lng and accuracy are all non-null afterwards and
	 * hasLocation becomes true.
	 */
	public void setLocation(Location location) {
		setLat(location.getLatitude());
		setLng(location.getLongitude());
		setAccuracy(location.getAccuracy());
	}

	public LocationProtos.LocationData toProto() {
		LocationProtos.LocationData.Builder data = LocationProtos.LocationData.newBuilder();
        // The platform is fixed to ANDROID; app id and ad id are set only when present, since
        // protobuf builder setters reject null.
        ClientProto.Client.Builder proto = ClientProto.Client.newBuilder()
        		.setPlatform(PlatformType.Type.ANDROID);
        if (getAppId()!=null)
        	proto.setAppId(getAppId());
        if (getAdId()!=null)
        	proto.setAdId(getAdId());
        data.setClient(proto.build());

		if (getLat()!=null && getLng()!=null) {
			// The coordinates are narrowed to float before they are set on the message.
			data.setLatitude(getLat().floatValue()).setLongitude(getLng().floatValue());
		}
		// Timestamps are set whether or not they were assigned, so unassigned ones go out as 0.
		data.setInTs(getInTs());
		data.setOutTs(getOutTs());
		for (ScanMeasure measure: getMeasures()) {
			data.addMeasure(AccessPointMeasureProto.AccessPointMeasure.newBuilder()
					.setAccessPoint(AccessPointProto.AccessPoint.newBuilder().setAccessPointId(measure.getAccessPointId()).build())
					.setSignal(measure.getSignal())
					.build());
		}
		if (getSource()!=null) {
			data.setSource(getSource());
		}
		return data.build();
	}

	public LocationSource.Type getSource() {
		return source;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}


	/**
	 * Hash and equality use only inTs and outTs, so two reports with equal timestamps but
	 * different measures or locations are equal; the shift-and-xor folds each long into an int.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (inTs ^ (inTs >>> 32));
		result = prime * result + (int) (outTs ^ (outTs >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ScanReport other = (ScanReport) obj;
		if (inTs != other.inTs)
			return false;
		if (outTs != other.outTs)
			return false;
		return true;
	}

}
