package app.device;

/**
 * A course of the search list, as plain strings.
 */
public class PushRecord
{
	public String instituteCourseId;
	public String courseId;
	public String name;
	public String abbreviation;
	public String degree;
}
