// Stand-in for PreferenceFragmentCompat of the preference-v7 fix library
// (com.takisoft.fix.support.v7.preference), which no registry here serves; it holds just the
// members the app calls.
package com.takisoft.fix.support.v7.preference;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * The support library's preference fragment, handing preference creation on to
 * onCreatePreferencesFix.
 */
public abstract class PreferenceFragmentCompat extends android.support.v7.preference.PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        onCreatePreferencesFix(savedInstanceState, rootKey);
    }

    public abstract void onCreatePreferencesFix(@Nullable Bundle savedInstanceState, String rootKey);
}
