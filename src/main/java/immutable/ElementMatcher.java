/*
 * Contract that tests whether a value matches and gives it an integer rank.
 */
package immutable;

public interface ElementMatcher<T> {

	boolean matches(T value);

	int rank(T value);
}
