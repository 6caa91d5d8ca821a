/*
 * Plain holder filled from one product-details row, as VivaFragment's ProductDataTask does, and
 * handed to ProductAdapter for the buy card.
 */
package app.device;

/**
 * One product's details as shown on the buy card; every value is the stored string.
 */
public class SolutionItem
{
	public String courseName;
	public String termTitle;
	public String instituteAbbr;
	public String solvedAnswersText;
	public String vivaAnswersCountText;
	public String imageUrl;
	public String showBuySolutions;
	public String buyUrl;
}
