/*
 * Holds drawable resource identifiers as plain int fields. GuitarStringsController passes the
 * instrument icons to setImageResource, and TunerActivity loads the mode icons with getDrawable,
 * so each value must match a drawable in the built app's resources.
 */
package pl.weldevo.guitarstuner;

/**
 * 
 * Utility class for managing drawable IDs.
 *
 */
public final class DrawableIds {
  public static int banjoIcon   = 2131230926;
  public static int defaultInstrumentIcon   = 2131230984;
  public static int stringBassIcon   = 2131230985;
  public static int englishHornIcon   = 2131230988;
  public static int doubleBassIcon   = 2131231027;
  /**
   * The mode icons come in on/off or start/stop pairs, and TunerActivity swaps between the two
   * icons of a pair to show which tuner mode is active.
   */
  public static int modeAutoOffIcon   = 2131231053;
  public static int modeAutoOnIcon   = 2131231054;
  public static int modeManualOffIcon   = 2131231055;
  public static int modeManualOnIcon   = 2131231056;
  public static int oboeIcon   = 2131231207;
  public static int saxophoneIcon=2131231241;
  public static  int modePlayStartIcon   = 2131231248;
  public static  int modePlayStopIcon   = 2131231249;
  public static int trumpetIcon   = 2131231264;
  public static int ukuleleIcon   = 2131231265;
  public static int violaIcon   = 2131231266;
  public static int violinIcon   = 2131231267;
  public static int violoncelloIcon   = 2131231268;
}
