/*
 * Shows the settings screen, filling it from the preferences XML resource when the activity is
 * created.
 */
package altevel.core;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import net.altevel.R;

/**
 * 設定画面
 */
public class LPPrefActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
