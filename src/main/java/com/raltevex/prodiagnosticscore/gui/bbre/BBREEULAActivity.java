/*
 * Shows the licence text once and lets the user into the tab screen only after accepting it.
 * Agreeing stores the "eulaShown" flag, so every later launch skips straight to BBRETabActivity;
 * Exit closes the screen without storing anything.
 */
package com.raltevex.prodiagnosticscore.gui.bbre;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

public class BBREEULAActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Once accepted, the EULA is not shown again: the tab screen opens at once.
        if (PreferencesManager.getBoolean("eulaShown", false)) {
            startActivity(new Intent(this, BBRETabActivity.class).setAction(Intent.ACTION_MAIN));
            finish();
            return;
        }

        // The layout is set only on the path where the licence still has to be shown.
        setContentView(R.layout.activity_bbreeula);

        TextView eulaTextView = (TextView) findViewById(R.id.eulaTextView);

        String htmlString = getString(R.string.eula);

        // The string resource is parsed as HTML so its markup shows as formatted text.
        eulaTextView.setText(Html.fromHtml(htmlString));

        Button exitButton = (Button) findViewById(R.id.exitButton);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button agreeButton = (Button) findViewById(R.id.agreeButton);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before the next screen starts, so any later onCreate takes
                // the early branch.
                PreferencesManager.putBoolean("eulaShown", true);
                Intent intent = new Intent( BBREEULAActivity.this, BBRETabActivity.class );
                intent.setAction(Intent.ACTION_MAIN);
                // If a BBRETabActivity is already in the task, the activities above it are cleared
                // instead of stacking another copy.
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity( intent );
                finish();
            }
        });
    }
}
