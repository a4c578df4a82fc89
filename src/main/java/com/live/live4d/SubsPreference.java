/*
 * A ListPreference that lets other code open its choice dialog directly with showSubsDialog, which
 * calls showDialog with no saved state.
 */
package com.live.live4d;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class SubsPreference extends ListPreference {

	public void showSubsDialog() {
		showDialog(null);
	}

	public SubsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
