/*
 * A full-screen result screen that colours its root layout green when the shared test-run result
 * container reports PASS, and red for any other outcome. It reads the result once, in onCreate, so
 * it does not update while it is open.
 */
package com.raltevex.prodiagnosticscore.gui.robot;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

public class RobotResultActivity extends AppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_robot_result);

        LinearLayout layout = findViewById(R.id.layout);

        if(ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getTestContainerResult() == TestResult.TestExecutionResult.PASS) {
            layout.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
        } else {
            layout.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        }
    }
}
