// Stand-in for PreferenceCategory of the preference-v7 fix library
// (com.takisoft.fix.support.v7.preference), which no registry here serves; it holds just the
// members the app calls.
package com.takisoft.fix.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's preference category, as inflated from preference XML.
 */
public class PreferenceCategory extends android.support.v7.preference.PreferenceCategory {

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
