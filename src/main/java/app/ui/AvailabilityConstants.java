/*
 * Holds one mutable static int used as a resource id.
 */
package app.ui;

public abstract class AvailabilityConstants
{
    public static int resourceId = 2131427338;
}
