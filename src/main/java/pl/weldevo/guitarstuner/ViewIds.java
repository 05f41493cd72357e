/*
 * Holds view identifiers as plain int fields for findViewById. Each value must match a view id in
 * the built resources, because a mismatch gives null or the wrong view. TunerActivity uses the
 * entries for the tuner screen.
 */
package pl.weldevo.guitarstuner;

/**
 * 
 * Utility class for managing view IDs.
 *
 */
public final class ViewIds {
  public static int spinnerClickArea   = 2131362147;
  public static int instrumentIcon   = 2131362184;
  /**
   * Area and text ids come in pairs, one pair per string. TunerActivity hands the six areas and
   * the six texts to GuitarStringsController in this order, so string n's area and text share the
   * row index n-1.
   */
  public static int guitarString1Area   = 2131362135;
  public static int guitarString1Text   = 2131362136;
  public static int guitarString2Area   = 2131362137;
  public static int guitarString2Text   = 2131362138;
  public static int guitarString3Area   = 2131362139;
  public static int guitarString3Text   = 2131362140;
  public static int guitarString4Area   = 2131362141;
  public static int guitarString4Text   = 2131362142;
  public static int guitarString5Area   = 2131362143;
  public static int guitarString5Text   = 2131362144;
  public static int guitarString6Area   = 2131362145;
  public static int guitarString6Text   = 2131362146;
  public static int rightArrow   = 2131362521;
  public static int leftArrow   = 2131362520;
  public static int instrumentSpinner   = 2131362185;
  public static int playModeButton   = 2131362412;
  public static int autoModeButton   = 2131361920;
  public static int manualModeButton = 2131362260;
  /**
   * The root layout is the target of the insets listener and the anchor for every Snackbar on the
   * tuner screen, and it is also passed to DrawerManager.
   */
  public static int rootLayout   = 2131362068;
  public static int drawerHeader   = 2131362502;
  public static int centsDownButton   = 2131361972;
  /**
   * The drawer list, the root and header views and the toggle id are passed together to
   * DrawerManager when the tuner screen builds its menu.
   */
  public static int drawerList   = 2131362223;
  public static int graphView   = 2131362129;
  public static int drawerToggleId   = 2131362121;
  public static int centsUpButton   = 2131361973;
  public static int aboutMenuItem   = 2131361974;
  public static int rateMenuItem   = 2131361975;
  public static int tenthHzDownButton   = 2131361991;
  public static int hzDownButton   = 2131361992;
  public static int tuningLabel   = 2131362186;
  public static int notesList   = 2131362522;
  public static int resetButton   = 2131362449;
  public static int noteNamingSpinner   = 2131362360;
  public static int pitchBarFill   = 2131362361;
  public static int settingsRoot   = 2131362463;
  public static int hzUpButton   = 2131361993;
  public static int centerMarker   = 2131362473;
  public static int tenthHzUpButton   = 2131361994;
  public static int centsLabel   = 2131361995;
  public static int menuButton   = 2131361996;
  public static int temperamentSpinner   = 2131362575;
  public static int footerLabelBackground   = 2131362576;
  public static int footerText   = 2131362601;
  /**
   * The settings screen's titles, values and save button.
   */
  public static int saveSettingsText   = 2131362608;
  public static int calibrationTitle   = 2131362609;
  public static int instrumentTitle   = 2131362610;
  public static int systemTitle   = 2131362611;
  public static int directionTitle   = 2131362612;
  public static int backgroundTitle   = 2131362613;
  public static int settingsTitle   = 2131362614;
  public static int centsValueText   = 2131362615;
  public static int concertPitchText   = 2131362616;
}
