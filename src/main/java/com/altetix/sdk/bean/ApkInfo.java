package com.altetix.sdk.bean;

/**
 * What the running package is: its channel, the device and the app id from the manifest. Sent
 * with every request and every report.
 */
public class ApkInfo {
	private static ApkInfo instance;
	private int channelId;
	private String deviceId;
	private int appId;

	public static ApkInfo getInstance() {
		if (instance == null) {
			instance = new ApkInfo();
		}
		return instance;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}
}
