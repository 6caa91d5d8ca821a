/*
 * Declares no members, so implementing it adds only a marker type.
 */
package app.ui.papers;

public interface ListCallback
{
}
