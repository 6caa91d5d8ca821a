package app.device;

/**
 * Plain holder of a book's fields; all fields default to null.
 */
public class DeviceRecord
{
	public String id;
	public String title;
	public String author;
	public String imageUrl;
	public String ratingsCount;
	public String ratingsCountText;
}
