package com.torrabex.realenginesim;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.torrabex.realenginesim.audio.SoundManager;

/**
 * Settings screen, opened from the main menu with result 4; its back button sends 2, as the about
 * screen's does. It keeps the music volume (0 to 100) and the effect volume (0 to 1000, which
 * SoundManager keeps a tenth of), 50 by default, vibration and the mph/yard units ("Smeter") in
 * the default preferences, where MainActivity, the game screens and RaceRecords read them. A
 * volume is handed to SoundManager at once, as MainActivity.onStart does.
 */
public class SettingFragment extends AboutFragment {

    private SharedPreferences preferences;

    private void bindVolume(int id, final String key) {
        SeekBar seekBar = (SeekBar) rootView.findViewById(id);
        // Set before the listener is attached, so showing the saved value writes nothing back. The
        // default is 50 when none is saved.
        seekBar.setProgress(preferences.getInt(key, 50));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saved on every change while dragging, not only on release. apply writes in the
                // background.
                preferences.edit().putInt(key, progress).apply();
                // Any key other than BgmVolume is taken as the effect volume.
                if ("BgmVolume".equals(key)) {
                    SoundManager.getInstance().setBgmVolume(progress);
                } else {
                    SoundManager.getInstance().setGlobalVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void bindSwitch(int id, final String key) {
        CompoundButton button = (CompoundButton) rootView.findViewById(id);
        // Unset switches read as off, and the listener is attached after, as with the seek bars.
        button.setChecked(preferences.getBoolean(key, false));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                preferences.edit().putBoolean(key, isChecked).apply();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView, which inflates layoutResId and wires backButtonId as the
        // back button.
        layoutResId = R.layout.fragment_setting;
        backButtonId = R.id.imageButtonSettingBack;
        super.onCreateView(inflater, container, savedInstanceState);

        // Must be set before the bind calls, which read it along with rootView.
        preferences = PreferenceManager.getDefaultSharedPreferences(SimUtils.appContext);
        bindVolume(R.id.seekBarSettingBgmVolume, "BgmVolume");
        bindVolume(R.id.seekBarSettingSeVolume, "SeVolume");
        bindSwitch(R.id.switchSettingVibration, "Vibration");
        bindSwitch(R.id.switchSettingSmeter, "Smeter");
        return rootView;
    }
}
