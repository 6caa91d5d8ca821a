package app.device;

/**
 * A bookmarked question with its marks, notes and paper; every field stays null until assigned.
 */
public class UserRecord
{
	public String question;
	public String marks;
	public String qpDate;
	public String notes;
	public String qpId;
	public String questionId;
}
