package app.device;

/**
 * One subject row of a subject list: its id, its name and the count the list shows.
 */
public class TokenBundle
{
	public String subjectId;
	public String subjectName;
	public String count;
}
