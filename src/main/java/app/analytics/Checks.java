/*
 * Null checks that throw IllegalArgumentException, not NullPointerException, when a required
 * object is null.
 */
package app.analytics;

public class Checks {

	public static void requireNonNull(Object value) {
		if (value == null) {
			throw new IllegalArgumentException("Object cannot be null");
		}
	}

	/**
	 * Same check, with the caller's text placed inside the exception message.
	 */
	public static void requireNonNull(Object value, String msg) {
		if (value == null) {
			throw new IllegalArgumentException(new StringBuilder().append("Object ").append(msg).append("cannot be null").toString());
		}
	}


}
