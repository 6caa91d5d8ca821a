package app.device;

/**
 * Plain holder of device fields; all fields default to null.
 */
public class DeviceRecord
{
	public String deviceId;
	public String deviceName;
	public String deviceModel;
	public String osVersion;
	public String appVersion;
	public String appName;
}
