package app.device;

/**
 * One expired subscription's product as strings: course name, term title, institute abbreviation
 * and image URL.
 */
public class SettingRecord
{
	public String courseName;
	public String termTitle;
	public String instituteAbbr;
	public String imageUrl;
}
