package app.device;

/**
 * A question paper of a subject, as plain strings; the date stays as unparsed text.
 */
public class ArticleRecord
{
	public String id;
	public String subjectId;
	public String date;
	public String url;
	public String isOld;
	public String answersViewedCount;
}
