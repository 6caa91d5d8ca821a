package app.device;

/**
 * A review: reviewer name, rating, text and time as plain strings; all stay null until set.
 */
public class ProfileRecord
{
	public String userName;
	public String rating;
	public String text;
	public String timestamp;
}
