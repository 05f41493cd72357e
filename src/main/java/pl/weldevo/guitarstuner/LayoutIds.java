package pl.weldevo.guitarstuner;

/**
 * 
 * Utility class for managing layout IDs.
 *
 */
public final class LayoutIds {
  /**
   * TunerActivity sets this layout as its content.
   */
  public static int tunerLayout   = 2131558616;
  public static int activityLayout = 2131558464;
  public static int settingsLayout = 2131558612;
  public static int drawerItemLayout = 2131558613;
}
