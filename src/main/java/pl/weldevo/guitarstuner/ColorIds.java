package pl.weldevo.guitarstuner;

/**
 * 
 * Utility class for managing color IDs.
 *
 */
public final class ColorIds {
  /**
   * Both colours are read once, in GuitarStringsController's constructor.
   */
  public static int activeColor      = 2131099797;
  public static int inactiveColor      = 2131099739;
}
