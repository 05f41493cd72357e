/*
 * Holds one public, mutable static int resource identifier.
 */
package ids;

public final class ResourceIds {
    public static int resourceId = 2130968750;
}
