/*
 * Plays 150 ms DTMF tones on the DTMF audio stream at volume 80 of ToneGenerator's 0 to 100 scale.
 */
package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

public class DtmfPlayer {

    private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

    /** Tone 0-9 is the digit, 10 star and 11 hash, as ToneGenerator numbers its TONE_DTMF_ tones. */
    public void play(int tone) {
        toneGenerator.startTone(tone, 150);
    }
}
