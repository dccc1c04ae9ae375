/*
 * Holds one wifi record as string fields, plus a total-time string and an int availability value,
 * each read and written through its own getter and setter pair. Extending BaseObject makes
 * instances Serializable.
 */
package vn.ixrivel.openwifi.model.object;

public class ObjectWifi extends BaseObject{
	private static final long serialVersionUID = 1L;
	/**
	 * Every string starts as "" rather than null, so getters return "" for fields never set; lat
	 * and lng are kept as text and must be parsed before use as numbers.
	 */
	String wifiSSID="", wifiPassword="",wifiBSSID="", email="", lat="", lng="" , statusConnect="", typeWifi="", facebookId="", facebookName="", facebookImg="";
	/**
	 * Has no matching column constant in DBDefinition.
	 */
	String totalTime="";


	public ObjectWifi(){}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	/**
	 * Defaults to 0 when never set; also has no column in DBDefinition.
	 */
	int wifiAvailable;

	public int getWifiAvailable() {
		return wifiAvailable;
	}

	public void setWifiAvailable(int wifiAvailable) {
		this.wifiAvailable = wifiAvailable;
	}

	public String getFacebookName() {
		return facebookName;
	}

	public void setFacebookName(String facebookName) {
		this.facebookName = facebookName;
	}

	public String getFacebookImg() {
		return facebookImg;
	}

	public void setFacebookImg(String facebookImg) {
		this.facebookImg = facebookImg;
	}

	/**
	 * Static, so it returns 1 without needing an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getTypeWifi() {
		return typeWifi;
	}

	public void setTypeWifi(String typeWifi) {
		this.typeWifi = typeWifi;
	}

	public String getWifiBSSID() {
		return wifiBSSID;
	}

	public void setWifiBSSID(String wifiBSSID) {
		this.wifiBSSID = wifiBSSID;
	}

	public String getStatusConnect() {
		return statusConnect;
	}

	public void setStatusConnect(String statusConnect) {
		this.statusConnect = statusConnect;
	}

	public String getWifiSSID() {
		return wifiSSID;
	}

	/**
	 * Setters store the argument as given, so passing null replaces the "" default.
	 */
	public void setWifiSSID(String wifiSSID) {
		this.wifiSSID = wifiSSID;
	}

	public String getWifiPassword() {
		return wifiPassword;
	}

	public void setWifiPassword(String wifiPassword) {
		this.wifiPassword = wifiPassword;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
}
