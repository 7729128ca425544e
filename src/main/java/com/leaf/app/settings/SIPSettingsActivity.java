/*
 * Shows three call-setting checkboxes (echo, noise and VAD) and keeps each one in sync with a
 * boolean in the default SharedPreferences. Each checkbox starts from the stored value, defaulting
 * to true, and each toggle writes its new state back at once.
 */
package com.leaf.app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;

public class SIPSettingsActivity extends LeafActivity
{
	/**
	 * The keys and defaults are public so other code can read the same preferences with matching
	 * fallbacks.
	 */
	public static final String PREFKEY_ECHO = "sip_echo";
	public static final boolean ECHO_DEFAULT_SETTINGS = true;

	public static final String PREFKEY_NOISE = "sip_noise";
	public static final boolean NOISE_DEFAULT_SETTINGS = true;

	public static final String PREFKEY_VAD = "sip_vad";
	public static final boolean VAD_DEFAULT_SETTINGS = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_callsettings);
		__setSideMenuAndBackBtn(false, true);

		__setupWindowTitle("Call Settings");

		final SharedPreferences sp = F.getDefaultSharedPreferences(ctx);

		// The box is only ever set to checked here; when the stored value is false it keeps the
		// layout's initial state. The listener is attached after this call, so the initial
		// setChecked does not write the preference back.
		if (sp.getBoolean(PREFKEY_ECHO, ECHO_DEFAULT_SETTINGS))
			((CheckBox)findViewById(R.id.echo_cb)).setChecked(true);
		((CheckBox)findViewById(R.id.echo_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(PREFKEY_ECHO, isChecked);
				// apply() commits to memory at once and writes to disk in the background, so a
				// quick toggle does not block the UI thread.
				editor.apply();
			}
		});

		if (sp.getBoolean(PREFKEY_NOISE, NOISE_DEFAULT_SETTINGS))
			((CheckBox)findViewById(R.id.noise_cb)).setChecked(true);
		((CheckBox)findViewById(R.id.noise_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(PREFKEY_NOISE, isChecked);
				editor.apply();
			}
		});

		if (sp.getBoolean(PREFKEY_VAD, VAD_DEFAULT_SETTINGS))
			((CheckBox)findViewById(R.id.vad_cb)).setChecked(true);
		((CheckBox)findViewById(R.id.vad_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(PREFKEY_VAD, isChecked);
				editor.apply();
			}
		});
	}

	@Override
	protected void setupPage() {
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		// Default back handling runs only when __onBackPressedBehaviors returns true.
		if (!__onBackPressedBehaviors()) return;
		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
