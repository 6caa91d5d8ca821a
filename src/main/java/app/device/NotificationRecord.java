package app.device;

/**
 * A module of a subject: its fields held as strings, hours included; nothing here validates them.
 */
public class NotificationRecord
{
	public String id;
	public String label;
	public String name;
	public String content;
	public String hours;
}
