/*
 * A mutable pair of strings; both are null until assigned.
 */
package app.device;

public class KeyValue
{
	public String key;
	public String value;
}
