/*
 * Drives the ProDiagnostics program end to end against a desktop played by a
 * ClientCommunicationLine on loopback. Before each test, a free port is picked and stored under
 * the "port" preference, and the program is restarted. Each test then connects the desktop, whose
 * handler records every message from the phone in fromPhone. The handler answers a configuration
 * request with six configurations, and answers results with a CONFIRM while confirmResults is set.
 * The tests wait on fromPhone through awaitFromPhone, then check the parsed suites, device
 * arguments, stored files, the resent results queue, and a slot id and PDF pushed from the
 * desktop.
 */
package com.raltevex.desktopcommunicationlibrary;

import static com.raltevex.prodiagnosticscore.TestEnvironment.startedActivity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceArgumentsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuiteCollection;
import com.raltevex.prodiagnosticscore.gui.PdfResultsActivity;
import com.raltevex.protobuf.communication.ClientCommunicationLine;
import com.raltevex.protobuf.communication.messages.AsciMessage.Message;
import com.raltevex.protobuf.communication.messages.AsciMessage.Message.SendConfiguration.ConfigurationType;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ProDiagnostics build and its desktop: the phone listens on the "port" setting, and the
 * desktop is the project's own client line on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopCommunicationTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /**
     * One suite, desk_suite, holding only AudioControlTest; the first test expects the stored
     * suite file to equal this text exactly.
     */
    private static final String SUITES = "<TestSuiteCollection name=\"root\"><TestSuite name=\"desk_suite\">"
            + "<Test class=\"AudioControlTest\"/></TestSuite></TestSuiteCollection>";

    /**
     * A copy-on-write list lets awaitFromPhone stream over it while desktopHandles keeps adding
     * messages.
     */
    private final List<Message> fromPhone = new CopyOnWriteArrayList<>();
    /**
     * What the desktop sends as its suite configuration; a test may replace it before
     * desktop.connect, as the broken-XML test does.
     */
    private String suites = SUITES;
    /**
     * Read in desktopHandles; the results test clears it to hold back the CONFIRM, then sets it
     * again before reconnecting.
     */
    private volatile boolean confirmResults = true;
    private ClientCommunicationLine desktop;

    @Before
    public void startTheProDiagnosticsBuild() throws IOException {
        int port;
        // Port 0 lets the system pick a free port; the socket closes at the end of the try, so
        // that port is open again for the phone side.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // commit writes the port before restartProgram, so the restarted program listens on this
        // port.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("port", port).commit();
        TestEnvironment.restartProgram("prodiagnostics");
        // Only built here; each test calls connect itself, after setting what the handler should
        // send.
        desktop = new ClientCommunicationLine("127.0.0.1", port, 1000, 0);
        // The handler is in place before any connect, so the phone's first request reaches it.
        desktop.registerMessageHandler(this::desktopHandles);
    }

    @After
    public void disconnectTheDesktop() {
        desktop.disconnect();
    }

    /**
     * The desktop answers the phone's request for configurations with the shipped files, its own
     * suites and a slot number, and confirms results.
     */
    private void desktopHandles(Message message) {
        fromPhone.add(message);
        // The answer to a configuration request: fail codes, test definitions, exclusions and
        // inclusions from the program's raw resources, the suites field, and device arguments with
        // SlotNumber 3, which the slot test later sees as "#3".
        if (message.getType() == Message.Type.REQUEST && message.getRequest().getType() == Message.Request.RequestType.CONFIGURATION) {
            desktop.writeTxQueue(Message.newBuilder().setType(Message.Type.SEND)
                    .addSendConfiguration(configuration(ConfigurationType.FAIL_CODE_DESCRIPTOR, raw(R.raw.fail_codes)))
                    .addSendConfiguration(configuration(ConfigurationType.TEST_DEFINITION_DESCRIPTOR, raw(R.raw.test_definitions)))
                    .addSendConfiguration(configuration(ConfigurationType.TEST_SUITE_DESCRIPTOR, suites))
                    .addSendConfiguration(configuration(ConfigurationType.TEST_EXCLUSION_DESCRIPTOR, raw(R.raw.test_exclusions)))
                    .addSendConfiguration(configuration(ConfigurationType.TEST_INCLUSION_DESCRIPTOR, raw(R.raw.test_inclusions)))
                    .addSendConfiguration(configuration(ConfigurationType.DEVICE_ARGUMENT_DESCRIPTOR, "<DeviceArguments version=\"1.0\">"
                            + "<Argument name=\"SlotNumber\" type=\"String\" value=\"3\"/></DeviceArguments>"))
                    .build());
        } else if (message.hasSendResult() && confirmResults) {
            // Results get a CONFIRM only while confirmResults is true; otherwise the phone keeps
            // them queued, as the results test checks.
            desktop.writeTxQueue(Message.newBuilder().setType(Message.Type.CONFIRM).build());
        }
    }

    private static Message.SendConfiguration configuration(ConfigurationType type, String content) {
        return Message.SendConfiguration.newBuilder().setType(type).setContent(content).build();
    }

    private static String raw(int id) {
        try {
            return IOUtils.toString(RuntimeEnvironment.getApplication().getResources().openRawResource(id), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Message awaitFromPhone(Predicate<Message> wanted) {
        // Waits up to 30 s for a match, then returns the earliest matching message, so a later
        // duplicate is never the one returned.
        TestEnvironment.idleUntil(() -> fromPhone.stream().anyMatch(wanted), 30000);
        return fromPhone.stream().filter(wanted).findFirst().get();
    }

    private void awaitConfirm(Message.Confirm.ConfirmType type) {
        awaitFromPhone(m -> m.getType() == Message.Type.CONFIRM && m.getConfirm().getType() == type);
    }

    /** A listener of the core's new configurations, as the program's screens would register one. */
    private static List<String> listenToNewConfigurations() {
        List<String> calls = new CopyOnWriteArrayList<>();
        // A dynamic proxy implements NewConfigListener without naming its methods. Each call is
        // recorded as the method name, plus the first argument's suite name and the second
        // argument when there are arguments. So onNewConfig with desk_suite and true becomes
        // "onNewConfig desk_suite true".
        ProDiagnosticsCore.getInstance().addNewConfigListener((ProDiagnosticsCore.NewConfigListener) java.lang.reflect.Proxy.newProxyInstance(
                DesktopCommunicationTest.class.getClassLoader(), new Class<?>[] {ProDiagnosticsCore.NewConfigListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : " " + ((TestSuite) args[0]).getName() + " " + args[1]));
                    return null;
                }));
        return calls;
    }

    private static TestSuiteCollection collection() {
        return TestSuiteCollectionManager.getInstance().getTestSuiteCollection();
    }


    @Test
    public void theDesktopsConfigurationsAreParsedStoredAndConfirmed() throws IOException {
        List<String> calls = listenToNewConfigurations();
        desktop.connect();
        awaitConfirm(Message.Confirm.ConfirmType.CONFIGS);
        // Also waits up to 5 s for the listener to report desk_suite with true before checking the
        // stored state.
        TestEnvironment.idleUntil(() -> calls.contains("onNewConfig desk_suite true"), 5000);

        assertNotNull(collection().getTestSuite("desk_suite"));
        // checkup_suite, still present when the desktop's suites are not applied (as the
        // broken-XML test shows), is gone once desk_suite's collection replaces it.
        assertNull(collection().getTestSuite("checkup_suite"));
        assertEquals("3", DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().get("SlotNumber").getValue());
        File stored = RuntimeEnvironment.getApplication().getFileStreamPath(ProDiagnosticsCore.TEST_SUITES_PERSISTED_FILE);
        // The suite XML is persisted exactly as sent, compared as UTF-8 text.
        assertEquals(SUITES, new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aBrokenConfigurationIsConfirmedReportedAndNotApplied() {
        // Unclosed elements, so the suite XML cannot be parsed.
        suites = "<TestSuiteCollection><TestSuite name=\"broken\">";
        List<String> calls = listenToNewConfigurations();
        desktop.connect();
        awaitConfirm(Message.Confirm.ConfirmType.CONFIGS);
        TestEnvironment.idleUntil(() -> calls.contains("onTestSuiteXMLParseError"), 5000);

        // The parse error is the listener's only call: no onNewConfig follows a broken suite file.
        assertEquals(Collections.singletonList("onTestSuiteXMLParseError"), calls);
        assertNotNull(collection().getTestSuite("checkup_suite"));
    }

    @Test
    public void aFinishedSuitesResultsWaitForTheDesktopsConfirmAndAreSentAgainAfterALostLink() throws Exception {
        confirmResults = false;
        desktop.connect();
        awaitConfirm(Message.Confirm.ConfirmType.CONFIGS);
        TestRunController controller = ProDiagnosticsCore.getInstance().getTestRunController();
        // Runs desk_suite's container, so the current test is its AudioControlTest.
        controller.runTests(collection().getTestSuite("desk_suite").getTestContainer());
        Activity activity = startedActivity();
        com.raltevex.prodiagnosticscore.framework.Test audioControl = controller.getCurrentTest();
        // the test shows what it waits for once it listens to the keys
        TestEnvironment.idleUntil(() -> !audioControl.getResultString().isEmpty(), 5000);
        // Each key is sent as a down then an up event, volume up first, after which the test waits
        // for PASS.
        for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        TestEnvironment.idleUntil(() -> audioControl.getSystemResult() == TestExecutionResult.PASS, 5000);
        // Continuing past the passed test ends the suite, after which the phone sends its results.
        activity.findViewById(R.id.continueButton).performClick();

        String results = awaitFromPhone(Message::hasSendResult).getSendResult().getContent();
        assertTrue(results.contains("AudioControlTest"));
        // Unconfirmed results stay in the txQueue preference as a JSON array holding the one
        // results string.
        assertEquals(new Gson().toJson(Collections.singletonList(results)), LibraryPreferencesManager.getString("txQueue", ""));

        // the link is lost before the desktop confirms; the desktop comes back and confirms them
        desktop.disconnect();
        confirmResults = true;
        desktop.connect();
        // Passes only when the phone has sent the results a second time and the queue has emptied
        // to [] after the CONFIRM, within 40 s.
        TestEnvironment.idleUntil(() -> fromPhone.stream().filter(Message::hasSendResult).count() == 2
                && "[]".equals(LibraryPreferencesManager.getString("txQueue", "")), 40000);
        // The resent content, taken as the last send, equals the first.
        assertEquals(results, fromPhone.stream().filter(Message::hasSendResult).reduce((a, b) -> b).get().getSendResult().getContent());
    }

    @Test
    public void aSlotIdAndAPdfFromTheDesktopAreConfirmedAndShown() throws Exception {
        desktop.connect();
        awaitConfirm(Message.Confirm.ConfirmType.CONFIGS);
        TestRunController controller = ProDiagnosticsCore.getInstance().getTestRunController();
        controller.createNewTestSession();
        // Running one saved test in a new session opens the screen that shows the slot number.
        controller.runTestSaveResult(TestFactory.createInstance("PowerButtonTest"));
        TextView slot = startedActivity().findViewById(R.id.slotNumberTextView);
        assertEquals("#3", slot.getText().toString());
        // The desktop pushes slot id 7; the phone confirms with SLOTID and the same view changes
        // to "#7".
        desktop.writeTxQueue(Message.newBuilder().setType(Message.Type.SEND)
                .setSendSlotId(Message.SendSlotId.newBuilder().setContent("7")).build());
        awaitConfirm(Message.Confirm.ConfirmType.SLOTID);
        TestEnvironment.idleUntil(() -> slot.getText().toString().equals("#7"), 5000);

        // 16 ASCII bytes sent Base64-encoded; the stored file is compared with the raw bytes and
        // waited on until its length reaches 16, so the phone must write them decoded.
        byte[] pdf = "%PDF-1.4 results".getBytes(StandardCharsets.US_ASCII);
        desktop.writeTxQueue(Message.newBuilder().setType(Message.Type.SEND).setSendPdf(Message.SendPdf.newBuilder()
                .setContent(ByteString.copyFrom(Base64.encode(pdf, Base64.DEFAULT)))).build());
        awaitConfirm(Message.Confirm.ConfirmType.PDF);
        File shown = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ProDiagnosticsCore.PDF_RESULTS_FILE);
        TestEnvironment.idleUntil(() -> shown.length() == pdf.length, 5000);
        assertArrayEquals(pdf, Files.readAllBytes(shown.toPath()));
        assertNotNull(Robolectric.buildActivity(PdfResultsActivity.class).setup().get().findViewById(R.id.pdfView));
    }
}
