package util.audio;

import pl.weldevo.guitarstuner.AppContextHolder;
import pl.weldevo.guitarstuner.StringIds;

public final class PitchUtils {

	static final private double LN_2 = Math.log(2.0);
 
	/**
	 * @param freq	Frequency in Hz
	 * @return		Midi note, where 60 is C4 (and therefore A440 is midi note 69)
	 */
	public static double frequencyToMidi(double freq) {
		// 0 Hz maps to 0 instead of negative infinity. As an example, 880 Hz -> 81.
		return (freq == 0) ? 0 : 69 + (12 * Math.log(freq / 440) / LN_2);
	}
 
	/**
	 * @param midi	Midi note, where 60 is C4 (and therefore A440 is midi note 69)
	 * @return		Frequency in Hz
	 */
	public static double midiToFrequency(double midi) {
		return 440 * Math.pow(2, (midi - 69) / 12);
	}
	 
	/**
	 * @param freq	Frequency in Hz
	 * @return		Cents, with A4=6900
	 */
	public static double frequencyToCents(double freq) {

		if (freq > 0.0) {
			// 8.17579892 Hz is MIDI note 0, so the result is 100 times the MIDI number. For
			// example, 440 Hz -> 6900.
			return 1200 * Math.log(freq / 8.17579892) / LN_2;
		}

		throw new IllegalArgumentException(AppContextHolder.getContext().getString(StringIds.invalidFrequencyMessage) + freq);
	}

	/**
	 * @param note	Midi note, where 60 is C4 (and therefore A440 is midi note 69)
	 * @return		Frequency in Hz
	 */
	public static double noteToFrequency(int note) {
		// Only the MIDI range 0 to 127 is accepted.
		if(note < 0 || note > 127)
			throw new IllegalArgumentException(AppContextHolder.getContext().getString(StringIds.invalidNoteMessage) + note +  AppContextHolder.getContext().getString(StringIds.invalidNoteMessageSuffix));

		return midiToFrequency(note);
	}
}
