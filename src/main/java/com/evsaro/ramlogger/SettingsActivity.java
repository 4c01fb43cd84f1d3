/*
 * Hosts a preference screen and, while visible, restarts the overlay service whenever a stored
 * preference changes, so the service rebuilds itself from the new values in onCreate. The listener
 * is registered in onStart and unregistered in onStop, so it reacts only between those calls. Back
 * and up navigation finish with the reverse slide animation.
 */
package com.evsaro.ramlogger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import app.anim.ActivityTransitions;

import com.evsaro.ramlogger.Services.OverlayShowingService;
import com.evsaro.ramlogger.system.ServiceUtils;

public class SettingsActivity extends AppCompatActivity {


    private SharedPreferences preferences;
    /**
     * Held in a field because SharedPreferences keeps listeners weakly; a local would be collected
     * and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;


    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed so it also gets the slide-back animation.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the transition overrides the default animation of the finishing
        // activity.
        ActivityTransitions.applySlideInLeftTransition(SettingsActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                // restart the running overlay so it picks up the changed settings
                Intent i = new Intent(SettingsActivity.this, OverlayShowingService.class);
                // Stopping and then starting is needed because the service reads its settings only
                // in onCreate; nothing is restarted unless the service was already running.
                if (key.length() > 0) {
                    if (ServiceUtils.isServiceRunning(OverlayShowingService.class, SettingsActivity.this)) {
                        stopService(i);

                        if (!ServiceUtils.isServiceRunning(OverlayShowingService.class, SettingsActivity.this)) {
                            startService(i);
                        }
                    }
                }

            }
        };
        // replace, not add, keeps a single fragment in pref_content.
        getFragmentManager().beginTransaction().replace(R.id.pref_content, new SettingsFragment()).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // start listening for preference changes
        preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // stop listening for preference changes
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);


            // Add the preferences to the PreferenceScreen
            addPreferencesFromResource(R.xml.preference_screen);
        }
    }
}
