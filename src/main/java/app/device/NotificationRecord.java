package app.device;

/**
 * Notification fields held as strings, time included; nothing here validates them.
 */
public class NotificationRecord
{
	public String id;
	public String name;
	public String type;
	public String status;
	public String time;
}
