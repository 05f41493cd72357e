package pl.weldevo.guitarstuner;

/**
 *
 * Utility class for managing attribute IDs.
 *
 */
public final class AttrIds {
    /**
     * Fixed resource ID; it must be updated by hand whenever resource IDs are reassigned.
     */
    public static int themeAttr   = 2130903041;
}
