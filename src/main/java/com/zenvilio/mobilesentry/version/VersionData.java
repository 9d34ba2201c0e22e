package com.zenvilio.mobilesentry.version;

/**
 * 类名:VersionData
 * 功  能:请求报文中几个必需的公共字段
 */
public class VersionData {
	
	/**
	 * The one shared state: every getter and setter reads or writes this static, never the
	 * instance's own fields.
	 */
	private static VersionData versionData;
	
	/**
	 * @return the newVersion
	 */
	String getNewVersion() {
		return versionData.newVersion;
	}

	/**
	 * @param newVersion
	 *            the newVersion to set
	 */
	void setNewVersion(String newVersion) {
		versionData.newVersion = newVersion;
	}
	
	private String newVersion;
	/**
	 * VER and KIND go into every request header and don't depend on the installed versionName.
	 */
	public static final String VER="depart3.0.2";
	public static final String KIND="MOBILESENTRY";
	private String url;
	private String imsi;
	private String imei;
	private String updateUrl;

	static VersionData getVersionData() {
		return versionData;
	}

	static void setVersionData(VersionData versionData) {
		VersionData.versionData = versionData;
	}

	private VersionData() {

	}

	/**
	 * 
	 * @return VersionData
	 */
	public static VersionData getInstance() {
		// Creates the shared state on the first call. Each call returns a fresh instance, but
		// since all accessors go through versionData, every instance sees the same values.
		if (versionData == null) {
			versionData = new VersionData();
		}
		return new VersionData();

	}

	/**
	 * @return the url
	 */
	String getUrl() {
		versionData.url="http://version-server.example:8080/";
		versionData.url=System.getProperty("version.url", "http://203.0.113.10:8180/");
		return versionData.url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	void setUrl(String url) {
		versionData.url = url;
	}

	/**
	 * @return the imsi
	 */
	String getImsi() {
		return versionData.imsi;
	}

	/**
	 * @param imsi
	 *            the imsi to set
	 */
	public void setImsi(String imsi) {
		versionData.imsi = imsi;
	}

	/**
	 * @return the imei
	 */
	String getImei() {
		return versionData.imei;
	}

	/**
	 * @param imei
	 *            the imei to set
	 */
	public void setImei(String imei) {
		versionData.imei = imei;
	}
	
	/**
	 * @return the updateUrl
	 */
	String getUpdateUrl() {
		versionData.updateUrl=System.getProperty("version.updateurl", "http://203.0.113.20/mobileapp/Android_MobileSentry.apk");
	    return versionData.updateUrl;
	}

	/**
	 * @param updateUrl
	 *            the updateUrl to set
	 */
	void setUpdateUrl(String updateUrl) {
		versionData.updateUrl = updateUrl;
	}
	

}
