package pl.weldevo.guitarstuner;

/**
 * Each field holds an Android string resource id that is passed to Context.getString, as Note does
 * for its three error messages.
 */
public final class StringIds {
    /**
     * These fields are not final, so they are not compile-time constants and callers read the
     * current value at run time rather than a copied literal.
     */
    public static int stringRes2131952001 = 2131952001;
    public static int stringRes2131952002 = 2131952002;
    public static int stringRes2131952003 = 2131952003;
    public static int stringRes2131952041 = 2131952041;
    public static int stringRes2131952067 = 2131952067;
    public static int stringRes2131951677 = 2131951677;
    public static int stringRes2131951744 = 2131951744;
    public static int stringRes2131951755 = 2131951755;
    public static int stringRes2131951763 = 2131951763;
    public static int stringRes2131951782 = 2131951782;
    public static int stringRes2131951783 = 2131951783;
    public static int stringRes2131951920 = 2131951920;
    public static int stringRes2131951928 = 2131951928;
    public static int stringRes2131951929 = 2131951929;
    public static int stringRes2131951930 = 2131951930;
    public static int stringRes2131951932 = 2131951932;
    public static int stringRes2131951933 = 2131951933;
    public static int stringRes2131951935 = 2131951935;
    public static int noteParseErrorFormat = 2131951941;
    public static int stringRes2131951942 = 2131951942;
    public static int frequencyRangeErrorFormat = 2131951948;
    public static int stringRes2131951950 = 2131951950;
    public static int stringRes2131951951 = 2131951951;
    public static int stringRes2131951953 = 2131951953;
    public static int midiRangeErrorFormat = 2131951954;
    public static int stringRes2131951955 = 2131951955;
    public static int stringRes2131951956 = 2131951956;
    public static int stringRes2131951969 = 2131951969;
    public static int stringRes2131951980 = 2131951980;
    public static int stringRes2131951994 = 2131951994;
    public static int stringRes2131951995 = 2131951995;
}
