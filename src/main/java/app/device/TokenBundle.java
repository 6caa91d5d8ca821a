package app.device;

/**
 * Token pair with the expiry kept as a string; nothing here checks it.
 */
public class TokenBundle
{
	public String accessToken;
	public String refreshToken;
	public String expiry;
}
