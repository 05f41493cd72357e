/*
 * Models a pitch as a whole MIDI note number plus two offsets in cents, one from the concert pitch
 * and one from the temperament. PitchUtils converts between frequencies and MIDI values. Notes
 * come from static factories that accept a frequency, a name such as E2, or a MIDI id. The shifted
 * frequency applies both offsets, and the range checks measure an input frequency against it
 * within 50 cents either side. One static flag, shared by all notes, decides whether the black
 * keys use sharp or flat spellings in full names.
 */
package pl.weldevo.guitarstuner.serialized;

import java.util.Locale;

import util.audio.PitchUtils;

import pl.weldevo.guitarstuner.AppContextHolder;
import pl.weldevo.guitarstuner.StringIds;

public class Note {
    private final int midiNoteNumber;

    private double concertShiftInCents;
    private double temperamentShiftInCents;

    public static boolean isInFrequencyRange(double frequencyInHz) {
        // These are the same Hz bounds that the range error message is formatted with.
        return (26.0 <= frequencyInHz) && (frequencyInHz <= 12544.0);
    }

    public static boolean isInMidiRange(int midiNoteNumber) {
        // The range is inclusive, so 21 and 104 both pass.
        return midiNoteNumber >= 21
                && midiNoteNumber <= 104;
    }

    public static Note createFromFrequencyInHz(double frequencyInHz, ConcertPitch pitch) {
        double concertShiftInCents = pitch.getShiftInCents();
        // The concert shift is removed before rounding. For example, if frequencyToMidi gives 69.3
        // and the shift is +20 cents, 69.3 - 0.2 = 69.1 rounds to 69 and the leftover 0.1 is
        // dropped. Unlike the other overload, this one does no range check.
        double midiNoteNumber = PitchUtils.frequencyToMidi(frequencyInHz) - (concertShiftInCents / 100.0);
        Note note = new Note((int) Math.round(midiNoteNumber));
        note.setConcertShiftInCents(concertShiftInCents);
        return note;
    }

    public static Note createFromFrequencyInHz(double frequencyInHz) {
        // An out-of-range frequency throws before any conversion, with the message built through
        // the application context.
        if (!isInFrequencyRange(frequencyInHz))
            throw new IllegalArgumentException(
                    String.format(
                            AppContextHolder.getContext().getString(StringIds.frequencyRangeErrorFormat),
                            26.0F, 12544.0F
                    )
            );

        return new Note(frequencyInHz);
    }

    public static Note createFromString(String noteName) {
        return parseStringNote(noteName);
    }

    public static Note createNoteFromMidiId(int midiId) {
        // An id that passes this check becomes a note with both shifts at zero.
        if (!isInMidiRange(midiId))
            throw new IllegalArgumentException(
                    String.format(
                            Locale.US,
                            AppContextHolder.getContext().getString(StringIds.midiRangeErrorFormat),
                            21, 104
                    )
            );

        return new Note(midiId);
    }

    private Note(double frequencyInHz) {
        double midiNumberWithShifts = PitchUtils.frequencyToMidi(frequencyInHz);
        // Rounding splits the value into a whole note and a remainder. For example, 45.27 becomes
        // MIDI 45 with a temperament shift of 27 cents, and 44.8 becomes 45 with -20 cents, so the
        // shift stays between -50 and 50.
        midiNoteNumber = (int) Math.round(midiNumberWithShifts);
        temperamentShiftInCents = (midiNumberWithShifts - midiNoteNumber) * 100.0;
    }

    public static String[] getAmericanSoundNames() {
        // The caller receives the shared static array itself, so writing into it would change the
        // names for every note.
        return isBBNote ? americanSoundNamesBB : americanSoundNames;
    }

    public static String[] getEuropeanSoundNames() {
        return isBBNote ? europeanSoundNamesBB : europeanSoundNames;
    }

    /**
     * Sharp spellings are tried first, then flat ones, ignoring case, so "bb" finds 10. An
     * unrecognised name falls back to 0, which is C, instead of failing.
     */
    private static int getNoteIndex(String noteRawName) {
        for (int i = 0; i < americanSoundNames.length; i++) {
            if (americanSoundNames[i].equalsIgnoreCase(noteRawName))
                return i;
        }

        for (int i = 0; i < americanSoundNamesBB.length; i++) {
            if (americanSoundNamesBB[i].equalsIgnoreCase(noteRawName))
                return i;
        }

        return 0;
    }

    public static String[] getSolmizationSoundNames() {
        return isBBNote ? solmizationSoundNamesBB : solmizationSoundNames;
    }

    public static boolean setIsBBNote(boolean isBBNote) {
        // Returns true only when the flag actually changes. Setting the current value again
        // returns false.
        if (isBBNote != Note.isBBNote) {
            Note.isBBNote = isBBNote;
            return true;
        }

        return false;
    }

    public boolean containsFrequency(double frequencyInHz) {
        return isInCentsRange(frequencyInHz, MAX_FREQUENCY_SHIFT_IN_CENTS);
    }

    public double getBaseFrequencyInHz() {
        // Only the MIDI number is passed, so neither cent shift affects this result, unlike
        // getShiftedFrequencyInHz.
        return PitchUtils.noteToFrequency(midiNoteNumber);
    }

    public String getBaseNoteName(NoteNaming naming) {
        // The remainder mod 12 is the pitch class, so 40 % 12 = 4, which is E. This method always
        // uses the sharp arrays whatever isBBNote says, and Temperament uses its American result
        // as a map key.
        int noteIndex = midiNoteNumber % 12;
        switch (naming) {
            case AMERICAN:
                return Note.americanSoundNames[noteIndex];
            case EUROPEAN:
                return Note.europeanSoundNames[noteIndex];
            case SOLMIZATION:
                return Note.solmizationSoundNames[noteIndex];
        }

        // Execution reaches this only for a naming outside the three constants. A null naming
        // throws in the switch before getting here.
        return null;
    }

    public double getShiftedFrequencyInHz() {
        // Cents divided by 100 become fractional MIDI steps, so MIDI 69 with +20 cents is
        // evaluated at 69.2.
        return PitchUtils.midiToFrequency(midiNoteNumber + (getShiftInCents() / 100.0));
    }

    public double getShiftedFrequencyInHz(double offset) {
        // The offset is also in cents and is added to the note's own shift. The min and max range
        // getters pass -50 and 50.
        return PitchUtils.midiToFrequency(midiNoteNumber + (offset + getShiftInCents()) / 100.0);
    }

    public String getFullNoteName(NoteNaming naming) {
        // For MIDI 40 this gives index 4 and octave 40 / 12 - 1 = 2, so the American name is E2.
        // These getters follow isBBNote, so index 10 reads A# or Bb.
        int noteIndex = midiNoteNumber % 12;
        int octaveIndex = getOctaveIndex();

        switch (naming) {
            case AMERICAN:
                return Note.getAmericanSoundNames()[noteIndex] + octaveIndex;
            case EUROPEAN:
                return Note.getEuropeanSoundNames()[noteIndex] + octaveIndex;
            case SOLMIZATION:
                return Note.getSolmizationSoundNames()[noteIndex] + octaveIndex;
        }

        return null;
    }

    public double getMaxFrequencyInNoteRange() {
        return getShiftedFrequencyInHz(MAX_FREQUENCY_SHIFT_IN_CENTS);
    }

    public int getMidiNoteNumber() {
        return midiNoteNumber;
    }

    public double getMinFrequencyInNoteRange() {
        return getShiftedFrequencyInHz(MIN_FREQUENCY_SHIFT_IN_CENTS);
    }

    public int getOctaveIndex() {
        // MIDI 60 gives 60 / 12 - 1 = 4, which is C4. This is the inverse of the parser's 12 *
        // (octave + 1).
        return ((midiNoteNumber / 12) - 1);
    }

    public double getShiftInCents() {
        return (temperamentShiftInCents + concertShiftInCents);
    }

    public double getShiftInCents(double frequencyInHz) {
        // Returns the difference in cents between the given frequency and this note's shifted
        // frequency, including both offsets.
        return PitchUtils.frequencyToCents(frequencyInHz)
                - PitchUtils.frequencyToCents(getShiftedFrequencyInHz());
    }

    public boolean isInCentsRange(double frequencyInHz, double maxShiftInCents) {
        return Math.abs(getShiftInCents(frequencyInHz)) <= maxShiftInCents;
    }

    public void setConcertShiftInCents(double concertShiftInCents) {
        this.concertShiftInCents = concertShiftInCents;
    }

    public void setTemperamentShiftInCents(double temperamentShiftInCents) {
        this.temperamentShiftInCents = temperamentShiftInCents;
    }

    @Override
    public String toString() {
        return String.format(
                Locale.US, "%s, freq: %.1f, midiId: %d",
                getFullNoteName(NoteNaming.AMERICAN),
                getShiftedFrequencyInHz(),
                getMidiNoteNumber()
        );
    }

    private Note(int midiNoteNumber) {
        // Both shifts start at zero until a factory or setter assigns them.
        this.midiNoteNumber = midiNoteNumber;
    }

    // Splits a name such as "E2" into its octave digits and its note letters
    private static Note parseStringNote(String rawNoteName)
            throws IllegalArgumentException {
        // Digits and non-digits are collected wherever they appear, so "A#4" gives "4" and "A#". A
        // minus sign is not a digit, so "C-1" reads as octave 1 with letters "C-".
        String octaveDigits = rawNoteName.replaceAll("\\D+", "");
        String noteLetters = rawNoteName.replaceAll("[0-9]+", "");

        int octaveIndex;
        try {
            // A name without digits leaves an empty string here, which fails to parse and throws
            // with the raw name appended.
            octaveIndex = Integer.parseInt(octaveDigits);
        } catch (NumberFormatException nfex) {
            throw new IllegalArgumentException(
                    AppContextHolder.getContext().getString(StringIds.noteParseErrorFormat) + rawNoteName
            );
        }

        // For E2 this gives 12 * (2 + 1) + 4 = 40. The result is not checked against
        // isInMidiRange.
        int midiId = 12 * (octaveIndex + 1) + getNoteIndex(noteLetters);
        return new Note(midiId);
    }

    /**
     * The tolerance is half a semitone on each side of the shifted frequency, and MIN is its
     * negation.
     */
    private static final double MAX_FREQUENCY_SHIFT_IN_CENTS = 50;
    private static final double MAX_DIFF_IN_CENTS_FOR_NOTE_RANGE = 50;
    private static final String[] americanSoundNames = {
            "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"
    };
    /**
     * The BB arrays differ from the sharp ones only at indices 3 and 10, where they use flat
     * spellings.
     */
    private static final String[] americanSoundNamesBB = {
            "C", "C#", "D", "Eb", "E", "F", "F#", "G", "G#", "A", "Bb", "B"
    };
    private static final String[] europeanSoundNames = {
            "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "H"
    };
    /**
     * In European naming H is the natural at index 11, so B here stands at index 10.
     */
    private static final String[] europeanSoundNamesBB = {
            "C", "C#", "D", "Eb", "E", "F", "F#", "G", "G#", "A", "B", "H"
    };
    private static final String[] solmizationSoundNames = {
            "do", "do#", "re", "re#", "mi", "fa", "fa#", "sol", "sol#", "la", "la#", "si"
    };
    private static final String[] solmizationSoundNamesBB = {
            "do", "do#", "re", "mib", "mi", "fa", "fa#", "sol", "sol#", "la", "sib", "si"
    };
    private static final double MIN_FREQUENCY_SHIFT_IN_CENTS = -MAX_FREQUENCY_SHIFT_IN_CENTS;

    /**
     * This is shared by every Note and read on each naming-getter call, so changing it renames
     * existing notes as well.
     */
    private static boolean isBBNote = false;

    /**
     * Each constant's toString supplies its display label.
     */
    public enum NoteNaming {
        AMERICAN {
            @Override
            public String toString() {
                return "American";
            }
        },
        EUROPEAN {
            @Override
            public String toString() {
                return "European";
            }
        },
        SOLMIZATION {
            @Override
            public String toString() {
                return "Solmization";
            }
        }
    }
}
