package app.device;

/**
 * A university of the search list: its id, name and abbreviation.
 * Fields start empty rather than null, so isEmpty checks need no null guard.
 */
public class LoginForm
{
	public String id = "";
	public String name = "";
	public String abbreviation = "";
}
