package app.device;

/**
 * Article fields as plain strings; the date stays as unparsed text.
 */
public class ArticleRecord
{
	public String id;
	public String title;
	public String body;
	public String url;
	public String category;
	public String date;
}
