/*
 * Holds integer identifiers that are passed to a Context's getString to fetch message text; Note
 * reads three of the named fields to build its error messages. The fields are public, static and
 * not final, so any code can read or reassign them.
 */
package pl.weldevo.guitarstuner;

public final class StringIds {
    /**
     * In each field named stringRes followed by digits, the value is the same number its name ends
     * with, so the name reveals no more than the value does.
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
    /**
     * Note.parseStringNote appends the raw, unparsable note name directly after the text looked up
     * with this id.
     */
    public static int noteParseErrorFormat = 2131951941;
    public static int stringRes2131951942 = 2131951942;
    /**
     * Note.createFromFrequencyInHz uses the text as a String.format pattern with the float bounds
     * 26.0 and 12544.0 as its two arguments.
     */
    public static int frequencyRangeErrorFormat = 2131951948;
    public static int stringRes2131951950 = 2131951950;
    public static int stringRes2131951951 = 2131951951;
    public static int stringRes2131951953 = 2131951953;
    /**
     * Note.createNoteFromMidiId formats this pattern with Locale.US and the integer bounds 21 and
     * 104.
     */
    public static int midiRangeErrorFormat = 2131951954;
    public static int stringRes2131951955 = 2131951955;
    public static int stringRes2131951956 = 2131951956;
    public static int stringRes2131951969 = 2131951969;
    public static int stringRes2131951980 = 2131951980;
    public static int stringRes2131951994 = 2131951994;
    public static int stringRes2131951995 = 2131951995;
    /**
     * From here to the last field, each id is one greater than the one before it.
     */
    public static int valuesError = 2131952128;
    public static int settingsSavedMessage = 2131952129;
    public static int audioStartFailed = 2131952130;
    public static int windowSizeTooSmall = 2131952131;
    public static int audioResourceFail = 2131952132;
    public static int invalidFrequencyMessage = 2131952133;
    public static int invalidNoteMessage = 2131952134;
    public static int invalidNoteMessageSuffix = 2131952135;
    public static int argumentTooSmallMessage = 2131952136;
    public static int autoMode = 2131952137;
    public static int manualMode = 2131952138;
    public static int playMode = 2131952139;
    public static int permissionExplanation = 2131952140;
    public static int title = 2131952141;
    public static int explain = 2131952142;
    public static int ok = 2131952143;
    public static int goToSettings = 2131952144;
    public static int cancel = 2131952145;
    public static int menuSettings = 2131952146;
    public static int menuAbout = 2131952147;
}
