/*
 * Builds a scrollable list of configuration parsing errors, adding one error_item row for each
 * manager that reports an error. It checks test definitions, test suites, fail codes, test
 * exclusions and user audit categories in that order. Each row shows a fixed heading and the short
 * error, and the first four rows also show the detailed error. A manager whose parsing error is
 * null adds no row, so when none report errors the list stays empty.
 */
package com.raltevex.prodiagnosticscore.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.FailCodesManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestDefinitionsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestExclusionsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.configuration.UserAuditCategoriesManager;

/**
 * Shows the parsing errors of the configuration files.
 */
public class ErrorActivity extends BasicActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class applies the stored locale and the orientation before the layout below is
        // inflated.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_error);

        // Rows are appended to this container in the same order as the checks below.
        LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.scrollViewLayout);

        // Each manager is reached through its singleton getInstance. A null result means that
        // manager reports no error, and no row is added for it.
        String parsingError = TestDefinitionsManager.getInstance().getParsingError();
        if (parsingError != null) {
            // Inflated with no parent, so the root layout attributes from the XML are not applied.
            // addView then gives the row the LinearLayout's default parameters.
            View errorItem = getLayoutInflater().inflate(R.layout.error_item, null);
            TextView textViewFileName = (TextView) errorItem.findViewById(R.id.textViewFileName);
            TextView textViewError = (TextView) errorItem.findViewById(R.id.textViewError);
            TextView textViewDetailedError = (TextView) errorItem.findViewById(R.id.textViewDetailedError);
            // The heading is a fixed English string rather than a resource, so the language
            // setting does not translate it.
            textViewFileName.setText("Test Definitions");
            textViewError.setText(TestDefinitionsManager.getInstance().getParsingError());
            textViewDetailedError.setText(TestDefinitionsManager.getInstance().getDetailedParsingError());
            scrollLayout.addView(errorItem);
        }

        // parsingError is reused for each check, and every block reads its own manager again
        // before using it.
        parsingError = TestSuiteCollectionManager.getInstance().getParsingError();
        if (parsingError != null) {
            View errorItem = getLayoutInflater().inflate(R.layout.error_item, null);
            TextView textViewFileName = (TextView) errorItem.findViewById(R.id.textViewFileName);
            TextView textViewError = (TextView) errorItem.findViewById(R.id.textViewError);
            TextView textViewDetailedError = (TextView) errorItem.findViewById(R.id.textViewDetailedError);
            textViewFileName.setText("Test Suites");
            textViewError.setText(TestSuiteCollectionManager.getInstance().getParsingError());
            textViewDetailedError.setText(TestSuiteCollectionManager.getInstance().getDetailedParsingError());
            scrollLayout.addView(errorItem);
        }

            parsingError = FailCodesManager.getInstance().getParsingError();
        if (parsingError != null) {
            View errorItem = getLayoutInflater().inflate(R.layout.error_item, null);
            TextView textViewFileName = (TextView) errorItem.findViewById(R.id.textViewFileName);
            TextView textViewError = (TextView) errorItem.findViewById(R.id.textViewError);
            TextView textViewDetailedError = (TextView) errorItem.findViewById(R.id.textViewDetailedError);
            textViewFileName.setText("Fail Codes");
            textViewError.setText(FailCodesManager.getInstance().getParsingError());
            textViewDetailedError.setText(FailCodesManager.getInstance().getDetailedParsingError());
            scrollLayout.addView(errorItem);
        }

        // Same pattern as above, with the test exclusions manager and its heading.
        parsingError = TestExclusionsManager.getInstance().getParsingError();
        if (parsingError != null) {
            View errorItem = getLayoutInflater().inflate(R.layout.error_item, null);
            TextView textViewFileName = (TextView) errorItem.findViewById(R.id.textViewFileName);
            TextView textViewError = (TextView) errorItem.findViewById(R.id.textViewError);
            TextView textViewDetailedError = (TextView) errorItem.findViewById(R.id.textViewDetailedError);
            textViewFileName.setText("Test Exclusions");
            textViewError.setText(TestExclusionsManager.getInstance().getParsingError());
            textViewDetailedError.setText(TestExclusionsManager.getInstance().getDetailedParsingError());
            scrollLayout.addView(errorItem);
        }

        // This row sets only the heading and the short error. Its detailed text view keeps
        // whatever text the layout defines.
        parsingError = UserAuditCategoriesManager.getInstance().getParsingError();
        if (parsingError != null) {
            View errorItem = getLayoutInflater().inflate(R.layout.error_item, null);
            TextView textViewFileName = (TextView) errorItem.findViewById(R.id.textViewFileName);
            TextView textViewError = (TextView) errorItem.findViewById(R.id.textViewError);
            TextView textViewDetailedError = (TextView) errorItem.findViewById(R.id.textViewDetailedError);
            textViewFileName.setText("User Audit Categories");
            textViewError.setText(UserAuditCategoriesManager.getInstance().getParsingError());
            scrollLayout.addView(errorItem);
        }

    }
}
