/*
 * Holds one integer resource identifier in a mutable static field.
 */
package app.resources;

public abstract class IntegerIds {
	public static int resourceId = 2131034114;

	public IntegerIds() {
	}
}
