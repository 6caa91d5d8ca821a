/*
 * Data holder that adds two string fields to the question fields of QuestionItem.
 */
package app.device;

/**
 * A question asked in several papers: how often it was asked and the date of its paper.
 */
public class FrequentQuestion extends QuestionItem
{
	public String repetition;
	public String qpDate;
}
