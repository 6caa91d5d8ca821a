package app.device;

/**
 * One setting as strings; the timestamp is stored as text, not parsed.
 */
public class SettingRecord
{
	public String id;
	public String key;
	public String value;
	public String timestamp;
}
