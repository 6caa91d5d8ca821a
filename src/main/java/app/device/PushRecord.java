package app.device;

/**
 * Push message fields as plain strings; sentAt is kept as unparsed text.
 */
public class PushRecord
{
	public String token;
	public String title;
	public String message;
	public String imageUrl;
	public String sentAt;
}
