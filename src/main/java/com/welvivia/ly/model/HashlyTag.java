/*
 * Holds one tag record (its URLs, tag text, counters, BSSID, coordinates and validity), filled
 * either through setters or from a JSON object. Both init and update parse JSON through update,
 * which sets the validity code, copies fields only when the record is valid, and then marks the
 * scan complete. Callers read isValid and isScanComplete afterwards to tell a usable tag from a
 * rejected record or a failed parse.
 */
package com.welvivia.ly.model;

import com.pelrotia.utill.ConvertSystem;
import com.pelrotia.utill.Debug;

import java.util.Date;

import org.json.JSONObject;

public class HashlyTag {
	private String type;
	private Date usedTime;
	private String shortUrl;
	private String landingUrl;
	private String tag;
	private String hashTag;
	private String bssid;
	/**
	 * Stored as the raw status code; only the value 1 counts as valid, so a status of 2 makes
	 * isValid false.
	 */
	private int isValid;
	private long urlId;
	private long useCount;
	private long likeCount;
	private long dislikeCount;
	// Location coord of tag
	private double latitude;
	private double longitude;
	private boolean scanComplete;
	// Whether the wifi requires a password
	private boolean isSecured;
	private String macAddress;

	String markerId = "";

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getType() {
		return type;
	}

	public void setType(String historyType) {
		this.type = historyType;
	}

	public Date getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(Date usedTime) {
		this.usedTime = usedTime;
	}

	public String getShortUrl() {
		return shortUrl;
	}

	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
	}

	public String getLandingUrl() {
		return landingUrl;
	}

	public void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getHashTag() {
		return hashTag;
	}

	public void setHashTag(String hashTag) {
		this.hashTag = hashTag;
	}

	public boolean isValid() {
		return isValid == 1;
	}

	public void setIsValid(int isValid) {
		this.isValid = isValid;
	}

	/**
	 * A missing or null status counts as valid. Any required key that is absent makes getString or
	 * getLong throw, and the outer catch only logs it; fields already copied keep their new
	 * values, the rest keep their old ones, and scanComplete is not set.
	 */
	public void update(JSONObject jo) {
		try {
			if (!jo.isNull("status")) {
				isValid = jo.getInt("status");
			} else {
				this.isValid = 1;
			}
			if (isValid()) {

				this.type = jo.getString("historyType");
				this.shortUrl = jo.getString("shortUrl");
				this.landingUrl = jo.getString("landingUrl");
				this.hashTag = jo.getString("tag");
				this.tag = this.hashTag;
				this.useCount = jo.getLong("useCount");
				this.likeCount = jo.getLong("likeCount");
				this.dislikeCount = jo.getLong("dislikeCount");
				this.urlId = jo.getLong("urlId");
				if (jo.has("bssid")) {
					this.bssid = jo.getString("bssid");
				}
				// A date that fails to parse only clears usedTime and does not stop the rest of
				// the update.
				try {
					usedTime = ConvertSystem.getDate(
							jo.getString("usedTime"),
							ConvertSystem.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS);
				} catch (Exception e) {
					usedTime = null;
					e.printStackTrace();
				}
				// Set Location Coord
				if (jo.has("latitude")) {
					// Coordinates are read as strings and parsed, so a non-numeric value throws
					// NumberFormatException into the outer catch and leaves scanComplete false.
					this.setLatitude(Double.parseDouble(jo
							.getString("latitude")));
				}
				if (jo.has("longitude")) {
					this.setLongitude(Double.parseDouble(jo
							.getString("longitude")));
				}
			}

			// Even a status-valid record is downgraded when tag or landingUrl is blank: with no
			// status but tag "  ", isValid ends as 0. Short-circuiting keeps trim from running on
			// fields that were left unread when the status was not 1.
			if (!isValid() || tag.trim().length() == 0 || landingUrl.trim().length() == 0) {
				this.isValid = 0;
			}
			this.setScanComplete(true);
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	public long getUseCount() {
		return useCount;
	}

	public void setUseCount(long useCount) {
		this.useCount = useCount;
	}

	public long getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public long getDislikeCount() {
		return dislikeCount;
	}

	public void setDislikeCount(long dislikeCount) {
		this.dislikeCount = dislikeCount;
	}

	public long getUrlId() {
		return urlId;
	}

	public void setUrlId(long urlId) {
		this.urlId = urlId;
	}

	/**
	 * Forces the valid code to 1 before delegating, so all parsing and validation come from
	 * update.
	 */
	public void init(JSONObject jo) {
		try {
			this.isValid = 1;
			update(jo);
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setScanComplete(boolean scanComplete) {
		this.scanComplete = scanComplete;
	}

	public boolean isScanComplete() {
		return scanComplete;
	}

	public void setIsSecured(boolean isSecured) {
		this.isSecured = isSecured;
	}

	public boolean isSecured() {
		return isSecured;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMarkerId(String markerId) {
		this.markerId = markerId;
	}

	public String getMarkerId() {
		return markerId;
	}
}
