/*
 * Public-field holder for one question's ids, text, marks and bookmark flag, all kept as strings
 * without checks.
 */
package app.device;

/**
 * One question of a paper, module or sample list; isBookmarked is "1" or "0".
 */
public class QuestionItem
{
	public String subjectId;
	public String questionId;
	public String qpId;
	public String productId;
	public String label;
	public String question;
	public String marks;
	public String isBookmarked;
}
