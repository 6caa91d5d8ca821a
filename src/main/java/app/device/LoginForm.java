package app.device;

/**
 * Fields start empty rather than null, so isEmpty checks need no null guard.
 */
public class LoginForm
{
	public String email = "";
	public String password = "";
	public String token = "";
}
