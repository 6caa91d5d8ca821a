package app.device;

/**
 * Profile fields as plain strings; all stay null until set.
 */
public class ProfileRecord
{
	public String firstName;
	public String lastName;
	public String avatarUrl;
	public String bio;
}
