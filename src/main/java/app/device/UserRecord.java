package app.device;

/**
 * Plain holder of user fields; every field stays null until assigned.
 */
public class UserRecord
{
	public String userId;
	public String userName;
	public String userEmail;
	public String deviceId;
	public String token;
	public String createdAt;
}
