/*
 * Drives the robot link end to end on loopback. Setup puts the core in robot mode, gives the fake
 * Wi-Fi a loopback address and shows the QR screen. Each test decodes the QR code with ZXing,
 * connects a socket as the robot, and exchanges protobuf messages with the phone. exchange()
 * writes one message under a rising header id, and replyIn() gathers incoming bytes until some
 * prefix parses as the acknowledgement of that id, with exactly as many bytes after it as the
 * reply announces for its file. The socket opened in a test is closed after it.
 */
package com.raltevex.prodiagnosticscore.framework.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.gui.robot.QRCodeActivity;
import com.raltevex.prodiagnosticscore.gui.robot.RobotResultActivity;

import com_raltevex_optofidelity.ASCIOF;
import com_raltevex_optofidelity.ASCIOF.Message.MessageType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The robot link: the phone shows its address in a QR code and serves the robot, which is a socket
 * client on loopback, reading the phone's address from that code.
 */
@RunWith(RobolectricTestRunner.class)
public class RobotCommunicationTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /**
     * The view that shows the QR code; set in setup and read by readQrCode().
     */
    private ImageView qrCode;
    private Socket robot;
    /**
     * Header id of the last message sent; exchange() increments it before sending, so the first
     * message carries id 1.
     */
    private long messageId;
    /**
     * Bytes that followed the last matched reply, that is, the file the reply announced; empty
     * when it announced none.
     */
    private byte[] file;

    @Before
    public void showTheQrCodeInRobotMode() throws Exception {
        // Both the LaunchRobot and the RobotReport arguments are set to true before the QR screen
        // is built.
        ProDiagnosticsCore.getInstance().handleDeviceArguments("<DeviceArguments version=\"1.0\">"
                + "<Argument name=\"LaunchRobot\" type=\"Boolean\" value=\"true\"/>"
                + "<Argument name=\"RobotReport\" type=\"Boolean\" value=\"true\"/></DeviceArguments>");
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The phone-state permission is granted before the screen starts, so device identifiers
        // set later by the tests can be read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        qrCode = Robolectric.buildActivity(QRCodeActivity.class).setup().get().findViewById(R.id.qrCodeImageView);
        // The code is drawn after the activity is set up, so this waits up to 10 s for the image
        // to appear.
        TestEnvironment.idleUntil(() -> qrCode.getDrawable() != null, 10000);
    }

    @After
    public void leave() throws IOException {
        if (robot != null) {
            robot.close();
        }
    }

    private JSONObject readQrCode() throws Exception {
        Bitmap bitmap = ((BitmapDrawable) qrCode.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the bitmap row by row, with the stride equal to the width, into ARGB ints that
        // ZXing turns into luminance values.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The decoded QR text must be a JSON object, or the constructor throws and the test fails.
        return new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
    }

    /**
     * Sends one message and waits for the phone's reply, and the file that the reply announces,
     * while the phone's screen goes on.
     */
    private ASCIOF.Message exchange(ASCIOF.Message.Builder message) throws IOException {
        // in one write: the phone parses whatever has arrived as one message
        robot.getOutputStream().write(message.setHeader(ASCIOF.Message.Header.newBuilder().setId(++messageId)).build().toByteArray());
        // The buffer lives across polls, so bytes that arrive in several pieces add up to one
        // reply.
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // A one-element array lets the polling lambda hand the parsed reply back out.
        ASCIOF.Message[] reply = new ASCIOF.Message[1];
        TestEnvironment.idleUntil(() -> (reply[0] = replyIn(received)) != null, 10000);
        return reply[0];
    }

    private ASCIOF.Message replyIn(ByteArrayOutputStream received) {
        try {
            // The buffer is sized to what is available now; with nothing available it is empty,
            // and read returns 0 without blocking.
            byte[] buffer = new byte[robot.getInputStream().available()];
            received.write(buffer, 0, robot.getInputStream().read(buffer));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        byte[] all = received.toByteArray();
        // Tries prefixes from the longest down, because a reply may be followed by file bytes that
        // would not parse as part of it. For example, with 40 bytes received and a 30-byte reply
        // that announces 10 bytes of file, end = 30 matches and the last 10 bytes become the file.
        for (int end = all.length; end > 0; end--) {
            try {
                ASCIOF.Message reply = ASCIOF.Message.parseFrom(Arrays.copyOf(all, end));
                // An unset file size reads as 0, so a reply with no file matches only when it
                // fills the whole buffer; the id check skips a reply to an earlier message.
                if (reply.getAcknowledge().getOriginalId() == messageId && reply.getGetResultsResponse().getFilesize() == all.length - end) {
                    file = Arrays.copyOfRange(all, end, all.length);
                    return reply;
                }
            } catch (InvalidProtocolBufferException notTheWholeReply) {
                // a reply and the start of its file
            }
        }
        // Null tells idleUntil() that the reply is not complete yet, so it keeps reading.
        return null;
    }

    /**
     * Used as a poll condition, because the phone's server may not be listening yet when the test
     * starts.
     */
    private boolean robotConnects() {
        try {
            robot = new Socket(InetAddress.getLoopbackAddress(), RobotCommunication.SERVERPORT);
            return true;
        } catch (IOException refused) {
            return false;
        }
    }

    private static ASCIOF.Message.Builder message(MessageType type) {
        return ASCIOF.Message.newBuilder().setType(type);
    }

    private static Intent nextStartedActivity() {
        Intent[] started = new Intent[1];
        // Polls for up to 5 s for the next activity the application starts.
        TestEnvironment.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        return started[0];
    }

    @Test
    public void theQrCodeTellsTheRobotTheScreenAndTheAddressToCall() throws Exception {
        JSONObject code = readQrCode();
        assertEquals("dut", code.getString("kind"));
        assertEquals(Build.MODEL, code.getString("model"));
        // The first value of the resolution array is checked against the display width in pixels.
        assertEquals(qrCode.getResources().getDisplayMetrics().widthPixels, code.getJSONArray("resolution").getInt(0));
        JSONArray address = code.getJSONArray("addr");
        assertEquals("127.0.0.1", address.getString(0));
        assertEquals(RobotCommunication.SERVERPORT, address.getInt(1));
    }

    @Test
    public void theRobotStartsATestSetsItsResultAndGetsTheResults() throws Exception {
        JSONArray address = readQrCode().getJSONArray("addr");
        // The robot dials whatever address and port the QR code gives, which checks that the code
        // is usable as it stands.
        robot = new Socket(address.getString(0), address.getInt(1));
        // The device id is set after connecting but before INITIALIZATION, and the reply's serial
        // number is expected to equal it.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("490154203237518");
        ASCIOF.Message phone = exchange(message(MessageType.INITIALIZATION));
        assertEquals("490154203237518", phone.getInitializationResponse().getSerialNumber());

        assertEquals(MessageType.ACKNOWLEDGE, exchange(message(MessageType.START_TEST_CASE)
                .setStartTestCase(ASCIOF.Message.StartTestCase.newBuilder().setTestCaseName("PowerButtonTest"))).getType());
        // Starting a test case makes the phone start that test's activity, which the next lines
        // build so that the test actually runs.
        Intent test = nextStartedActivity();
        assertEquals("PowerButtonTest", ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest().getIdentifier());
        Robolectric.buildActivity(ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest().getActivityClass(), test).setup();

        // The robot sets the result of the current test to PASS; GET_TEST_STATE then reads it back
        // by test name.
        exchange(message(MessageType.SET_TEST_STATE)
                .setSetTestState(ASCIOF.Message.SetTestState.newBuilder().setTestResult(ASCIOF.Message.TestResult.PASS)));
        ASCIOF.Message state = exchange(message(MessageType.GET_TEST_STATE)
                .setGetTestState(ASCIOF.Message.GetTestState.newBuilder().setTestCaseName("PowerButtonTest")));
        assertEquals(ASCIOF.Message.TestResult.PASS, state.getGetTestStateResponse().getTestResult());
        // A test name that has not run gets an error text in place of a result.
        state = exchange(message(MessageType.GET_TEST_STATE)
                .setGetTestState(ASCIOF.Message.GetTestState.newBuilder().setTestCaseName("VibrationTest")));
        assertEquals("Test not found", state.getGetTestStateResponse().getError());

        // The GET_RESULTS reply announces a file, which replyIn() stores in file; it must mention
        // the test that ran.
        ASCIOF.Message results = exchange(message(MessageType.GET_RESULTS));
        assertEquals("results", results.getGetResultsResponse().getName());
        assertTrue(new String(file, StandardCharsets.UTF_8).contains("PowerButtonTest"));

        // at the end the phone shows the robot's report: green, as the test passed
        assertEquals(MessageType.ACKNOWLEDGE, exchange(message(MessageType.TERMINATE)).getType());
        // Ending the session starts the robot's report screen, whose background colour stands for
        // the overall result.
        Intent report = nextStartedActivity();
        assertEquals(RobotResultActivity.class.getName(), report.getComponent().getClassName());
        ColorDrawable background = (ColorDrawable) Robolectric.buildActivity(RobotResultActivity.class, report).setup().get()
                .findViewById(R.id.layout).getBackground();
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.green), background.getColor());
    }

    @Test
    public void aSecondQrCodeScreenTakesOverThePortAndFreesItWhenClosed() throws Exception {
        // The second screen is set up while the first still runs; the robot may connect only after
        // that screen's server is listening.
        ActivityController<QRCodeActivity> second = Robolectric.buildActivity(QRCodeActivity.class).setup();
        TestEnvironment.idleUntil(this::robotConnects, 5000);
        // A GET_INFO message is answered with a reply of the same type.
        assertEquals(MessageType.GET_INFO, exchange(message(MessageType.GET_INFO)).getType());

        second.destroy();
        // Destroying the screen that holds the port must close the listener, so a new connection
        // is refused.
        assertThrows(ConnectException.class, () -> new Socket(InetAddress.getLoopbackAddress(), RobotCommunication.SERVERPORT));
    }

    @Test
    public void thePhoneHangsUpWhenTheRobotDoes() throws Exception {
        TestEnvironment.idleUntil(this::robotConnects, 5000);
        // Half-closing the robot's side sends end of stream to the phone, which is expected to
        // close its side in turn.
        robot.shutdownOutput();
        // A 10 s read timeout makes the read fail instead of hanging if the phone never closes.
        robot.setSoTimeout(10000);
        assertEquals(-1, robot.getInputStream().read());
    }

    @Test
    public void theResultsSizeCountsTheBytesOfACarrierNameWithAnAccent() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("21407");
        // The "ó" takes two bytes in UTF-8, so the character count of the text falls one short of
        // its byte count.
        shadowOf(telephony).setSimOperatorName("Telefónica");
        TestEnvironment.idleUntil(this::robotConnects, 5000);

        exchange(message(MessageType.GET_RESULTS));
        // replyIn() accepts the reply only once the bytes after it number exactly the announced
        // size, so the whole document, ending with its closing tag, must have arrived.
        assertTrue(new String(file, StandardCharsets.UTF_8).trim().endsWith("DeviceTestService>"));
    }
}
