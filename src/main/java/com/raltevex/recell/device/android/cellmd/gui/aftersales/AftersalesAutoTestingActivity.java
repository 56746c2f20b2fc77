/*
 * Runs the first configured suite's automatic tests and lists them with a live status per test,
 * then lets the user go on to that suite's manual tests. Two flags gate the controls:
 * permissionsGranted is set once every permission the auto tests need is held, and testsInProgress
 * blocks a second run until areAllTestsComplete finds every auto test finished. onResume checks
 * permissions and then starts the run, asks for the missing permissions, or shows continue; the
 * permission callback starts the run once all are granted. The activity observes tests that run
 * without their own UI: a test's setup arms a five-second timer that enables skipping, and each
 * system result redraws the list and, once all tests are done, reveals continue.
 */
package com.raltevex.recell.device.android.cellmd.gui.aftersales;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestStateObserver;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestResultContainer;
import com.raltevex.prodiagnosticscore.framework.test.container.TestContainer;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.recell.device.android.cellmd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AftersalesAutoTestingActivity extends BasicAftersalesActivity implements TestStateObserver {
    private RecyclerView recyclerView;
    private AutoTestResultsAdapter resultsAdapter;
    private TestContainer autoTestContainer;
    private TestContainer manualTestContainer;
    private RelativeLayout skipButton;
    private RelativeLayout continueButton;
    private RelativeLayout repeatButton;
    private boolean testsInProgress;
    private boolean permissionsGranted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aftersales_auto_testing);

        // Setup controls
        continueButton = findViewById(R.id.continueButton);
        // Hidden until areAllTestsComplete reports every auto test finished.
        continueButton.setVisibility(View.INVISIBLE);
        repeatButton = findViewById(R.id.repeatButton);
        skipButton = findViewById(R.id.skipButton);
        // Enabled only after the current test has been running for five seconds.
        skipButton.setEnabled(false);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // Setup results recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener());

        autoTestContainer = null;
        manualTestContainer = null;
        // Only the first suite of the collection is used; its containers supply both the auto and
        // the manual runs.
        TestSuite firstSuite = (TestSuite) TestSuiteCollectionManager.getInstance().getTestSuiteCollection().getTestSuites().get(0);

        // Get a local reference to the automated test container
        try {
            autoTestContainer = firstSuite.getAutoTestContainer();
            // Only tests that run without a UI report to this activity, and onDestroy removes the
            // observer from that same set.
            for(Test test : autoTestContainer.getTests()){
                if(test.isRunNoUI())
                    test.addTestStateObserver(this);
            }

            manualTestContainer = firstSuite.getManualTestContainer();
        } catch (Exception e) {
            // A failure leaves any container not yet fetched as null, and the null checks below
            // and in onResume then log instead of running.
            logger.log(Logger.Level.ERROR, e);
        }

        // Setup recycler view adapter
        if(autoTestContainer != null){
            // Without an auto container no adapter is set, so the list stays empty.
            resultsAdapter = new AutoTestResultsAdapter(autoTestContainer);
            recyclerView.setAdapter(resultsAdapter);
        }else{
            logger.log(Logger.Level.ERROR, "Error creating test autoTestContainer, check configuration files");
        }

        // Setup button listeners
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the manual tests when no run is in progress
                if(!testsInProgress && permissionsGranted) {
                    if (manualTestContainer != null) {
                        ProDiagnosticsCore.getInstance().getTestRunController().runTests(manualTestContainer);
                        testsInProgress = true;
                    } else
                        logger.log(Logger.Level.ERROR, "Error creating manual test container");
                }
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(permissionsGranted) {
                    restartAutoTests();
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(permissionsGranted) {
                    // Disabled before skipping so one press skips only the current test; the next
                    // test's setup disables it again and restarts the timer.
                    skipButton.setEnabled(false);
                    ProDiagnosticsCore.getInstance().getTestRunController().skipAutoTest();
                    refreshResults();
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The flag is kept here, so a run still going is not restarted; areAllTestsComplete
        // clears it once every auto test has finished.

        if(autoTestContainer != null){
            // The list holds only permissions not yet granted. An empty list means the run can
            // start now, or continue can be shown if every auto test has already finished.
            if(getPermissionsForContainer(autoTestContainer).isEmpty()){
                permissionsGranted = true;

                if(!areAllTestsComplete())
                    startAutoTests();
                else
                    continueButton.setVisibility(View.VISIBLE);
            }else{
                permissionsGranted = false;
                List<String> permissionsForContainer = getPermissionsForContainer(autoTestContainer);
                if(permissionsForContainer != null && !permissionsForContainer.isEmpty())
                    ActivityCompat.requestPermissions(this, permissionsForContainer.toArray(new String[permissionsForContainer.size()]), 1);
            }
        }else{
            logger.log(Logger.Level.ERROR, "Error creating test autoTestContainer, check configuration files");
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        if(autoTestContainer != null){
            for(Test test : autoTestContainer.getTests()){
                if(test != null && test.isRunNoUI())
                    test.removeTestStateObserver(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The running test is stopped before the activity closes.
        ProDiagnosticsCore.getInstance().getTestRunController().stopTest();

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST doubles as the item id that onOptionsItemSelected matches to restart the auto
        // tests.
        menu.add(0, Menu.FIRST, 0, R.string.test_settings_repeat);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until permissions are granted, every item, home included, is consumed with true and does
        // nothing.
        if(permissionsGranted){
            switch(item.getItemId()) {
                case R.id.aftersalesModeSettingsHome:
                    ProDiagnosticsCore.getInstance().getTestRunController().stopTest();
                    return super.onOptionsItemSelected(item);
                case Menu.FIRST:
                    restartAutoTests();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }else
            return true;
    }

    /**
     * Collects each permission that some test in the container needs and this context does not
     * hold yet, listing each one once. If two tests both ask for the same missing permission it
     * appears once, and a permission already held never appears.
     */
    public List<String> getPermissionsForContainer(TestContainer container){
        List<String> permissions = new ArrayList<>();

        for (Test test : container.getTests()){
            for(String permission : test.getPermissions()) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED && !permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }

        return permissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission, @NonNull int[] grantResults) {
        // An empty result array changes nothing. A single denial also leaves permissionsGranted
        // false, so nothing starts.
        if(requestCode ==1){
            if(grantResults.length > 0){
                // Only continue when every requested permission has been granted
                boolean permissionsAllowed = true;
                for(int i = 0; i<grantResults.length; i++){
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        permissionsAllowed = false;
                }

                if(permissionsAllowed){
                    permissionsGranted = true;

                    if(!areAllTestsComplete())
                        startAutoTests();

                }
            }
        }
    }

    private void startAutoTests(){
        // Ignored while a run is marked in progress. Otherwise any current test is stopped before
        // the auto container runs, and continue is hidden until that run completes.
        if(!testsInProgress) {
            ProDiagnosticsCore.getInstance().getTestRunController().stopTest();
            ProDiagnosticsCore.getInstance().getTestRunController().runTests(autoTestContainer);
            testsInProgress = true;
            continueButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the stored result of every auto test, keyed by identifier, so areAllTestsComplete
     * sees them as missing and the run starts again.
     */
    private void restartAutoTests(){
        if(!testsInProgress) {
            ProDiagnosticsCore.getInstance().getTestRunController().stopTest();
            TestResultContainer resultContainer = ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer();
            for(Test test : autoTestContainer.getTests()){
                resultContainer.getTestResults().remove(test.getIdentifier());
            }

            // With the results removed, any container that has tests counts as incomplete and the
            // run restarts. An empty container counts as complete, which clears the flag and
            // starts nothing.
            if(!areAllTestsComplete()) {
                startAutoTests();
            }
        }
    }

    /**
     * A test counts as finished only when its latest user result is AUTO_NEXT or SKIPPED; no
     * result, or PASS, FAIL or any other value, returns false. For [AUTO_NEXT, SKIPPED] it returns
     * true, and for [AUTO_NEXT, none] it returns false. Returning true also clears
     * testsInProgress, which lets startAutoTests, restartAutoTests and the continue button act
     * again.
     */
    private boolean areAllTestsComplete(){
        TestResultContainer resultContainer = ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer();

        for(Test test : autoTestContainer.getTests()){
            TestResult result = resultContainer.getLatestTestResult(test.getIdentifier());
            if(result == null)
                return false;
            else{
                if(result.getUserExecutionResult() != TestResult.TestExecutionResult.AUTO_NEXT && result.getUserExecutionResult() != TestResult.TestExecutionResult.SKIPPED)
                    return false;
            }
        }

        testsInProgress = false;
        return true;
    }

    private void enableSkipAfterDelay(final Test test){
        // A one-thread scheduler waits five seconds off the UI thread, then posts back to it.
        // Calling shutdown right after scheduling still lets this delayed task run under the
        // executor's default policy, and the thread ends afterwards.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Test currentTest = ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest();
                        // Acts only if the same test object is still current, so a test that
                        // finished before the delay cannot enable skipping for the test after it.
                        if(currentTest != null && currentTest == test) {
                            logger.log(Logger.Level.INFO, "Test exceeded 5s, manual skip enabled");
                            skipButton.setEnabled(true);

                            // Show the test's reminder message, if it has one
                            if(currentTest.getReminderMessage() != null)
                                currentTest.showMessage(currentTest.getReminderMessage());
                        }
                    }
                });
            }
        }, 5, TimeUnit.SECONDS);
        scheduler.shutdown();
    }

    private void refreshResults(){
        // Rebinds every row from the latest results. Once all auto tests are finished, continue
        // appears and skip is turned off.
        resultsAdapter.notifyDataSetChanged();
        if(areAllTestsComplete()) {
            continueButton.setVisibility(View.VISIBLE);
            skipButton.setEnabled(false);
        }
    }

    @Override
    public void onSetupComplete() {
        // Update the UI on the main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs through runOnUiThread so the buttons are touched on the UI thread. Each new
                // test's setup disables skip and starts a fresh five-second timer for that test.
                final Test currentTest = ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest();
                if(currentTest != null){
                    skipButton.setEnabled(false);
                    enableSkipAfterDelay(currentTest);
                }
            }
        });
    }

    @Override
    public void updateSystemResults(final Test test) {
        // Update the UI on the main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The run controller is told of the test's result before the list is redrawn from
                // the result container.
                ProDiagnosticsCore.getInstance().getTestRunController().onUpdateSystemResults(test);
                refreshResults();
            }
        });
    }

    @Override
    public void updateDescription(Test test) {

    }

    @Override
    public void updateExtraInstruction(Test test) {

    }

    @Override
    public void updateDetailsImage(Test test) {

    }

    @Override
    public void updateThumbnail(Test test) {

    }

    @Override
    public void updateControlsState(Test test, boolean isEnabled) {

    }

    @Override
    public void updateResults(Test test) {

    }

    @Override
    public void updateIcon(Test test) {

    }

    @Override
    public void updateName(Test test) {

    }

    /**
     * Shows one row per auto test, by index, and picks each row's image from the test's latest
     * system result, not the user result that areAllTestsComplete checks.
     */
    public class AutoTestResultsAdapter extends RecyclerView.Adapter<AutoTestResultsAdapter.ViewHolder>{
        TestContainer testContainer;

        public AutoTestResultsAdapter(TestContainer testContainer){
            this.testContainer = testContainer;
        }

        @Override
        public AutoTestResultsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_single_line, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Test test = testContainer.getTest(position);
            holder.icon.setImageDrawable(test.getIconImage());
            holder.testName.setText(test.getName());

            TestResult result = ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getLatestTestResult(test.getIdentifier());
            // No result shows the incomplete icon, and PASS and FAIL show their own icons.
            // AUTO_NEXT and any value not matched below also show the incomplete icon.
            if(result == null){
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.result.setVisibility(View.VISIBLE);
                holder.result.setImageDrawable(ContextCompat.getDrawable(AftersalesAutoTestingActivity.this, R.drawable.result_incomplete));
            }else{
                switch(result.getSystemExecutionResult()){
                    case PASS:
                        holder.result.setVisibility(View.VISIBLE);
                        holder.result.setImageDrawable(ContextCompat.getDrawable(AftersalesAutoTestingActivity.this, R.drawable.result_pass));
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        break;
                    case FAIL:
                        holder.result.setVisibility(View.VISIBLE);
                        holder.result.setImageDrawable(ContextCompat.getDrawable(AftersalesAutoTestingActivity.this, R.drawable.result_fail));
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        break;
                    case INCOMPLETE:
                        // Skipped tests show the skip icon, otherwise the progress bar is shown
                        if(result.getUserExecutionResult() == TestResult.TestExecutionResult.SKIPPED){
                            holder.result.setVisibility(View.VISIBLE);
                            holder.result.setImageDrawable(ContextCompat.getDrawable(AftersalesAutoTestingActivity.this, R.drawable.result_skip));
                            holder.progressBar.setVisibility(View.INVISIBLE);
                        }else {
                            holder.result.setVisibility(View.INVISIBLE);
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                    case AUTO_NEXT:
                    default:
                        holder.result.setVisibility(View.VISIBLE);
                        holder.result.setImageDrawable(ContextCompat.getDrawable(AftersalesAutoTestingActivity.this, R.drawable.result_incomplete));
                        holder.progressBar.setVisibility(View.INVISIBLE);

                }
            }
        }

        @Override
        public int getItemCount() {
            return testContainer.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView testName;
            public ImageView result;
            public ProgressBar progressBar;

            public ViewHolder(View itemView) {
                super(itemView);

                icon = (ImageView) itemView.findViewById(R.id.iconImageView);
                testName = (TextView) itemView.findViewById(R.id.textView);
                result = (ImageView) itemView.findViewById(R.id.resultImageView);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            }
        }
    }
}
