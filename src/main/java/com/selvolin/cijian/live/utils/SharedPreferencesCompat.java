/*
 * Saves an editor's changes through apply, asynchronously, without a result.
 */
package com.selvolin.cijian.live.utils;

import android.content.SharedPreferences;

public class SharedPreferencesCompat {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
