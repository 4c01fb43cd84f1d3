package com.evsaro.ramlogger;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.anim.ActivityTransitions;

import com.evsaro.ramlogger.Services.OverlayShowingService;
import com.evsaro.ramlogger.system.ServiceUtils;

import io.ghyeok.stickyswitch.widget.StickySwitch;

public class MainActivity extends AppCompatActivity implements StickySwitch.OnSelectedChangeListener {

    private StickySwitch stickySwitch;
    private TextView versionView;

    /**
     * Helper method to set the direction of the selector between LEFT and RIGHT
     * according to the overlay state
     *
     * @param isOn boolean containing the overlay state
     */
    private void setSwitchDirection(boolean isOn) {

        // RIGHT means the overlay is on and LEFT means it is off. onSelectedChange relies on the
        // same mapping.
        stickySwitch.setDirection(isOn ? StickySwitch.Direction.RIGHT : StickySwitch.Direction.LEFT);
    }

    /**
     * Method responsible for the custom setup of the UI components
     */
    private void initViews() {

        // Show the toolbar subtitle on the ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(getString(R.string.toolbar_subtitle));
        }

        stickySwitch = findViewById(R.id.sticky_switch);
        versionView = findViewById(R.id.tv_version);

        // set the listener for the sticky switch
        stickySwitch.setOnSelectedChangeListener(this);

        showVersion();
    }

    /**
     * Helper method showing the app version to the user
     */
    private void showVersion() {

        try {

            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;

            // Both a null and an empty version name hide the view instead of showing a bare label.
            if (versionName != null && versionName.length() > 0) {
                versionView.setText(getString(R.string.app_version).concat(" ").concat(versionName));

            } else {
                versionView.setVisibility(View.GONE);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionView.setVisibility(View.GONE);
        }

    }

    /**
     * Helper method to show an AlertDialog which is asking for the DRAW PERMISSION
     */
    private void showOverlayPermissionDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.info_dialog, null);

        dialog.setView(dialogView);
        // Back can still cancel the dialog, which onCancel handles like "No Thanks".
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes, Take Me There", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // Request code 123 must match the check in onActivityResult.
                startActivityForResult(intent, 123);
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No Thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The switch was already moved to RIGHT, so it is reset to match the service,
                // which was never started.
                setSwitchDirection(false);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setSwitchDirection(false);

            }
        });

        dialog.show();
    }

    /**
     * This method opens the Google Play Store app to show the Play Store listing of this app,
     * falling back to the web listing
     */
    private void openPlayStoreListing() {

        final String appPackageName = getPackageName();
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // This is used when no installed app handles the market: scheme.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(i);
        }
    }

    @Override
    public void onSelectedChange(StickySwitch.Direction direction, String text) {

        // Only RIGHT starts the service. Any other direction stops it, and stopping a service that
        // is not running does nothing.
        boolean startService = direction.name().equalsIgnoreCase("RIGHT");
        Intent i = new Intent(this, OverlayShowingService.class);

        if (startService) {

            // start service
            if (!ServiceUtils.isServiceRunning(OverlayShowingService.class, this)) {

                // From API 23, drawing over other apps needs a runtime grant. Starting without it
                // would make the service's addView fail.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (!Settings.canDrawOverlays(MainActivity.this)) {
                        showOverlayPermissionDialog();

                    } else {
                        startService(i);
                    }

                } else {
                    startService(i);
                }
            }

        } else {
            stopService(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not used. The permission is checked again because the settings screen
        // returns no useful result.
        if (requestCode == 123) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (!Settings.canDrawOverlays(MainActivity.this)) {

                    setSwitchDirection(false);

                } else {

                    Toast.makeText(this, "Thank you :)", Toast.LENGTH_LONG).show();
                    setSwitchDirection(true);

                    startService(new Intent(MainActivity.this, OverlayShowingService.class));
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // sync switch state according to the service state
        boolean overlayRunning = ServiceUtils.isServiceRunning(OverlayShowingService.class, this);
        // The service may have started or stopped while this screen was hidden, so the switch
        // follows the real state.
        setSwitchDirection(overlayRunning);
    }

    /**
     * Opens the Play Store listing of this app
     *
     * @param view clicked view
     */
    public void openPlayStore(View view) {
        openPlayStoreListing();
    }

    /**
     * Opens the SettingsActivity of the application with a slide transition
     *
     * @param view clicked view
     */
    public void openSettings(View view) {

        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        // overridePendingTransition only applies when called right after startActivity.
        ActivityTransitions.applySlideLeftTransition(MainActivity.this);

    }
}
