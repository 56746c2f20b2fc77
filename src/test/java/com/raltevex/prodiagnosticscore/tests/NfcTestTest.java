/*
 * Runs the NFC diagnostics against Robolectric's NFC adapter shadow. It plays the other phone or
 * tag by calling the Beam callbacks the tests registered on the adapter and by handing
 * NDEF_DISCOVERED intents to the running screen. Before each test, phoneWithNfcOn marks NFC
 * hardware present, sets up a phone with the NFC feature through ConnectivityTestRun, and enables
 * the adapter. Each case waits for the result strings that mark each step, then sends or receives
 * messages built with ndeftools TextRecord. The cases cover the sent message coming back, a
 * different one, a tag's expected text, the jig echoing back, and NFC off.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.ndeftools.Message;
import org.ndeftools.Record;
import org.ndeftools.wellknown.TextRecord;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The NFC tests: the playback test (send, then receive the message back), the tag test, the jig
 * test (receive, then send back) and the NFC-off test.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private final Context app = RuntimeEnvironment.getApplication();
    private NfcAdapter adapter;

    @Before
    public void phoneWithNfcOn() {
        // Hardware must be marked present before getDefaultAdapter, or no adapter comes back.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        ConnectivityTestRun.phoneWith(env, PackageManager.FEATURE_NFC);
        adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(true);
    }

    @org.junit.Test
    public void theMessageSentComingBackPasses() {
        ConnectivityTestRun run = new ConnectivityTestRun("NfcTest");
        run.awaitResults(app.getString(R.string.nfc_test_waiting_to_send));

        // the other phone takes the message by Beam, then sends it back
        NdefMessage sent = shadowOf(adapter).getNdefPushMessageCallback().createNdefMessage(null);
        shadowOf(adapter).getOnNdefPushCompleteCallback().onNdefPushComplete(null);
        run.awaitResults(app.getString(R.string.nfc_test_waiting_to_receive));
        receive(run, sent);

        run.await(TestExecutionResult.PASS);
    }

    @org.junit.Test
    public void anotherMessageComingBackFails() {
        ConnectivityTestRun run = new ConnectivityTestRun("NfcTest");
        run.awaitResults(app.getString(R.string.nfc_test_waiting_to_send));
        // The push is completed without the message ever being taken, so what comes back cannot
        // match it.
        shadowOf(adapter).getOnNdefPushCompleteCallback().onNdefPushComplete(null);
        run.awaitResults(app.getString(R.string.nfc_test_waiting_to_receive));

        // "hello" differs from what the test sent, so it fails with the read-failure message.
        receive(run, text("hello"));

        run.await(TestExecutionResult.FAIL);
        run.awaitResults(app.getString(R.string.nfc_test_fail_read));
    }

    @org.junit.Test
    public void aTagPassesOnlyWithTheExpectedText() {
        ConnectivityTestRun run = new ConnectivityTestRun("NfcPassiveTest");
        run.awaitResults(app.getString(R.string.nfc_passive_test_waiting_to_read));
        receive(run, text("NFC test"));
        run.await(TestExecutionResult.PASS);
        // The first run is stopped before a second run of the same test starts.
        ConnectivityTestRun.stopCurrentTest();

        run = new ConnectivityTestRun("NfcPassiveTest");
        run.awaitResults(app.getString(R.string.nfc_passive_test_waiting_to_read));
        // One extra letter is enough to fail, and the result string shows the read text in
        // brackets.
        receive(run, text("NFC tests"));
        run.await(TestExecutionResult.FAIL);
        run.awaitResults("[NFC tests]");
    }

    @org.junit.Test
    public void theJigSendsBackWhatItReceived() throws FormatException {
        ConnectivityTestRun run = new ConnectivityTestRun("NfcJigTest");
        run.awaitResults(app.getString(R.string.nfc_test_jig_waiting_to_receive));

        // The jig takes a message first and only then offers to send.
        receive(run, text("from the jig"));

        run.awaitResults(app.getString(R.string.nfc_test_jig_waiting_to_send));
        NdefMessage sent = shadowOf(adapter).getNdefPushMessageCallback().createNdefMessage(null);
        // The jig must beam back exactly the text it received.
        assertEquals("from the jig", textOf(sent));
        shadowOf(adapter).getOnNdefPushCompleteCallback().onNdefPushComplete(null);
        // Once the push completes, the jig waits to receive again for another round.
        run.awaitResults(app.getString(R.string.nfc_test_jig_waiting_to_receive));
    }

    @org.junit.Test
    public void nfcOffPassesAndTurningItOnFails() {
        // NFC is off before the run starts, so the NFC-off test passes. Switching NFC on during
        // the run turns the result to FAIL.
        shadowOf(adapter).setEnabled(false);
        ConnectivityTestRun run = new ConnectivityTestRun("NfcOffTest");
        run.await(TestExecutionResult.PASS);

        shadowOf(adapter).setEnabled(true);
        run.await(TestExecutionResult.FAIL);
    }

    /** The phone finds an NDEF message, which Android hands to the screen in front. */
    private static void receive(ConnectivityTestRun run, NdefMessage message) {
        // Pause, newIntent and resume follow how Android delivers a new intent to a screen in
        // front. The message goes in EXTRA_NDEF_MESSAGES as a one-element array.
        run.controller.pause().newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message})).resume();
    }

    private static NdefMessage text(String text) {
        // The message holds a single text record.
        Message message = new Message();
        message.add(new TextRecord(text));
        return message.getNdefMessage();
    }

    private static String textOf(NdefMessage message) throws FormatException {
        // Only the first record is read, and the cast throws if it is not a text record.
        return ((TextRecord) Record.parse(message.getRecords()[0])).getText();
    }
}
