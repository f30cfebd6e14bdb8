/*
 * Declares a public class with no members of its own.
 */
package app.remote.codec;

public class EmptyMarker {
}
