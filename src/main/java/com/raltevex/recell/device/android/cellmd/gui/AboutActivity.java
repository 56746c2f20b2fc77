/*
 * Information screen that shows the app version name, the Android release and the API level, and
 * hides the settings button of the shared layout.
 */
package com.raltevex.recell.device.android.cellmd.gui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.gui.BasicActivity;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.recell.device.android.cellmd.R;

public class AboutActivity extends BasicActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_consumer_about);

        String version;
        // If the package lookup fails, the version falls back to an empty string and the error is
        // logged, so the screen still opens.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            version = "";
            logger.log(Logger.Level.ERROR, e);
        }

        // In debug builds the suffix is appended. For example, "2.1" becomes "2.1 (Debug)", or the
        // text is just " (Debug)" after a failed lookup.
        if (BuildConfigUtils.isDebug()) {
            version += " (Debug)";
        }

        ((TextView)findViewById(R.id.versionNameTextView)).setText(version);
        ((TextView)findViewById(R.id.osVersionNumberTextView)).setText(Build.VERSION.RELEASE);
        ((TextView)findViewById(R.id.TextViewApiLevelInt)).setText(Integer.toString(Build.VERSION.SDK_INT));
        // The settings button is hidden so it is neither shown nor given any layout space on this
        // screen.
        findViewById(R.id.settingsButton).setVisibility(View.GONE);
    }
}
