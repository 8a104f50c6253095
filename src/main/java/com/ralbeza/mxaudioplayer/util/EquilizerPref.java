/*
 * Holds the equalizer settings in a private preferences file. Each setter writes one key with
 * apply, so the new value is readable at once and reaches the disk later. Band levels come in as
 * short but are stored and returned as int; a band never saved reads as 0.
 */
package com.ralbeza.mxaudioplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved equalizer settings: the chosen preset position (-1 while none is saved) and the levels of
 * the five bands, named by their centre frequency in Hz (60, 230, 910, 3600, 14000).
 */
public class EquilizerPref {

    /**
     * Every instance opens the same file by this name, so a value saved through one instance is
     * seen by all the others.
     */
    private static final String PREF_NAME = "equilizer_pref";
    private static final String PRESET_POSITION = "preset_position";
    private static final String PROG_60 = "prog_60";
    private static final String PROG_230 = "prog_230";
    private static final String PROG_910 = "prog_910";
    private static final String PROG_3600 = "prog_3600";
    private static final String PROG_14000 = "prog_14000";

    private SharedPreferences pref;

    public EquilizerPref(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getPresetPosition() {
        // The -1 default tells callers that no preset has been chosen yet. A real list position is
        // 0 or more.
        return pref.getInt(PRESET_POSITION, -1);
    }

    public void setPresetPosition(int position) {
        pref.edit().putInt(PRESET_POSITION, position).apply();
    }

    public int getProg_60() {
        return pref.getInt(PROG_60, 0);
    }

    /**
     * The short level is widened to int to be stored. Callers that need a short, for example for a
     * band level of -1500, narrow the int value back.
     */
    public void setProg_60(short level) {
        pref.edit().putInt(PROG_60, level).apply();
    }

    public int getProg_230() {
        return pref.getInt(PROG_230, 0);
    }

    public void setProg_230(short level) {
        pref.edit().putInt(PROG_230, level).apply();
    }

    public int getProg_910() {
        return pref.getInt(PROG_910, 0);
    }

    public void setProg_910(short level) {
        pref.edit().putInt(PROG_910, level).apply();
    }

    public int getProg_3600() {
        return pref.getInt(PROG_3600, 0);
    }

    public void setProg_3600(short level) {
        pref.edit().putInt(PROG_3600, level).apply();
    }

    public int getProg_14000() {
        return pref.getInt(PROG_14000, 0);
    }

    public void setProg_14000(short level) {
        pref.edit().putInt(PROG_14000, level).apply();
    }
}
