/*
 * Runs a TCP server on SERVERPORT through which an external robot drives the device's diagnostic
 * tests using ASCIOF protobuf messages. The constructor builds a sorted list of supported tests
 * from the first test suite and starts an acceptor thread. That thread gives each accepted socket
 * its own ConnectionHandler thread. Each handler parses incoming bytes as one Message, stores its
 * header id in the shared lastMessageId and picks a reply by message type. Replies echo that id as
 * the acknowledge, and some are followed by raw file or XML bytes whose size the reply announces.
 * Test control goes through the core's test run controller, and CONTINUE is handed to
 * robotListener on the Handler's thread.
 */
package com.raltevex.prodiagnosticscore.framework.communication;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceArgumentsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.gui.robot.RobotResultActivity;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.IMEIMEIDUtils;
import com.raltevex.prodiagnosticscore.utils.TestComparator;

import com_raltevex_optofidelity.ASCIOF;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.IOUtils;

public class RobotCommunication {
    // The port the server socket listens on.
    public final static int SERVERPORT = 18000;
    /**
     * Strings added as the single parameter of a GET_DATA response when the requested test is the
     * one currently running; sendData picks one from the test's system result.
     */
    public final static String PARAMETER_PASS = "PASS";
    public final static String PARAMETER_FAIL = "FAIL";
    public final static String PARAMETER_UNDEFINED = "UNDEFINED";

    /**
     * Created inside the acceptor thread and closed by close(); each startListening run replaces
     * it with a socket opened by the new acceptor.
     */
    private ServerSocket serverSocket;
    /**
     * Header id of the most recently parsed incoming message, written by whichever connection
     * thread parsed last and read by every reply builder for the acknowledge, so a reply always
     * echoes the latest parsed message.
     */
    private long lastMessageId;
    /**
     * Shared by all connections; set from outside through setTestData, cleared on each
     * START_TEST_CASE, and streamed as raw bytes after a GET_DATA reply whenever it is non-null.
     */
    private File testData;
    private Thread listenerThread = null;
    /**
     * Supported tests from suite 0 in TestComparator order; their identifiers are listed in the
     * INITIALIZATION and GET_INFO replies in this order.
     */
    private List<Test> tests = new ArrayList<>();
    /**
     * Used only to move CONTINUE_TEST_CASE callbacks off the socket thread onto the thread that
     * built this object.
     */
    private Handler handler;
    private RobotListener robotListener;

    /**
     * Receives CONTINUE_TEST_CASE from the robot; at most one listener is held at a time.
     */
    public interface RobotListener {
        void handleContinue();
    }

    /**
     * Reading suite 0 requires the collection to hold at least one suite; tests the factory cannot
     * create (null) or the device descriptor does not support are left out of the list.
     */
    public RobotCommunication() {
        Log.d(getClass().getSimpleName(), "Creating Robot communication...");
        startListening();
        // A no-argument Handler binds to the Looper of the constructing thread, so this
        // constructor must run on a thread that has one, and CONTINUE callbacks then run on that
        // thread.
        handler = new Handler();
        robotListener = null;

        DeviceDescriptor dd = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        for(String t:TestSuiteCollectionManager.getInstance().getTestSuiteCollection().getTestSuite(0).getTests()) {
            Test newtest = TestFactory.createInstance(t);
            if (newtest != null) {
                if (dd.isTestSupported(newtest)) {
                    tests.add(newtest);
                }
            }
        }
        // Sort the tests
        Collections.sort(tests, new TestComparator());
    }

    /**
     * Restarts the server, for example after close(); a still-running acceptor is stopped first by
     * startListening.
     */
    public void resume() {
        startListening();
    }

    private void startListening() {
        if(listenerThread != null && listenerThread.isAlive()) {
            listenerThread.interrupt();
            // An interrupt does not end a blocking accept; closing the socket does, and frees the port
            close();
        }
        // Each call makes a fresh acceptor thread, and the ServerSocket itself is opened inside
        // that thread rather than here.
        listenerThread = new Thread(new ServerAcceptor());
        listenerThread.start();
    }

    /**
     * Closes the robot communication and frees up all resources.
     */
    public void close(){
        try {
            Log.d(this.getClass().getSimpleName(), "Closing connection...");
            // Closing makes a blocked accept() in ServerAcceptor throw, which ends its loop;
            // connections accepted earlier keep their own sockets and go on running.
            serverSocket.close();
        } catch (IOException e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Runs on listenerThread; several connections can be served at once, and they all share
     * lastMessageId, testData and the test list.
     */
    class ServerAcceptor implements Runnable {
        private ServerAcceptor() {
        }

        @Override
        public void run () {
            serverSocket = null;
            try {
                serverSocket = new ServerSocket(SERVERPORT);
                serverSocket.setReuseAddress(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The interrupt flag is only checked between accepts; while blocked in accept() the
            // loop ends only when close() makes accept() throw.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Socket socket = serverSocket.accept();
                    Log.d(this.getClass().getSimpleName(), String.format("Accepting new connection from: %s", socket.getInetAddress().toString()));
                    ConnectionHandler handler = new ConnectionHandler(socket);
                    new Thread(handler).start();
                } catch (IOException e) {
                    Log.e(this.getClass().getSimpleName(), e.getMessage());
                    // Any accept failure, including the one caused by close(), ends this acceptor;
                    // nothing listens again until startListening runs.
                    break;
                }
            }
        }
    }

    /**
     * Serves one robot socket until TERMINATE, end of stream or an I/O error sets running to
     * false; each reply is written to the same socket from this thread.
     */
    class ConnectionHandler implements Runnable {
        private Socket socket;
        private boolean running;
        private BufferedInputStream input;
        private BufferedOutputStream output;

        private ConnectionHandler(Socket socket) {
            this.socket = socket;
            running = true;
            try {
                // Buffer sizes only affect batching; all writes through output are pushed out by
                // the flush in send().
                input = new BufferedInputStream(this.socket.getInputStream(), 1024);
                output = new BufferedOutputStream(this.socket.getOutputStream(), 2048);
            } catch (IOException e) {
                Log.e(this.getClass().getSimpleName(), e.getMessage());
            }
        }

        @Override
        public void run() {
            while(running) {
                try {
                    // All bytes buffered at this moment are read and parsed as a single Message,
                    // so the robot is expected to send one message at a time and wait for the
                    // reply.
                    if (input.available() > 0) {
                        int available = input.available();
                        byte[] inputbuffer = new byte[available];
                        int read = input.read(inputbuffer, 0, inputbuffer.length);
                        if (read > 0) {
                            // A parse failure jumps to the InvalidProtocolBufferException handler,
                            // which drops these bytes and keeps the connection open.
                            final ASCIOF.Message message = ASCIOF.Message.parseFrom(inputbuffer);
                            Log.d(this.getClass().getSimpleName(), message.getType().toString() + " Message received with ID: " + message.getHeader().getId());
                            // Set before dispatch so every reply built below acknowledges this
                            // message.
                            lastMessageId = message.getHeader().getId();
                            switch (message.getType()) {
                                case INITIALIZATION:
                                    sendInitializationResponse();
                                    break;
                                case GET_INFO:
                                    sendInfo();
                                    break;
                                case GET_CONFIGURATION:
                                    sendConfiguration(message);
                                    break;
                                case START_TEST_CASE:
                                    // State-changing requests get a plain ACKNOWLEDGE written
                                    // before the action runs, while query requests carry their
                                    // acknowledge inside the response message instead.
                                    sendAcknowledge();
                                    startTestCase(message);
                                    break;
                                case STOP_TEST_CASE:
                                    sendAcknowledge();
                                    stopTestCase(message);
                                    break;
                                case CONTINUE_TEST_CASE:
                                    sendAcknowledge();
                                    if(robotListener != null) {
                                        // Posted so handleContinue runs on the Handler's thread
                                        // instead of this socket thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                robotListener.handleContinue();
                                            }
                                        });
                                    }
                                    else {
                                        Log.e(this.getClass().getSimpleName(), "Received Continue but no robotlistener set");
                                    }
                                    break;
                                case GET_DATA:
                                    sendData(message);
                                    break;
                                case GET_RESULTS:
                                    sendResults();
                                    break;
                                case SET_TEST_STATE:
                                    sendAcknowledge();
                                    setTestState(message);
                                    break;
                                case GET_TEST_STATE:
                                    sendTestState(message);
                                    break;
                                case TERMINATE:
                                    sendAcknowledge();
                                    // The loop is stopped and the socket closed before the suite
                                    // is ended, so no further messages are read on this
                                    // connection.
                                    running = false;
                                    socket.close();
                                    endSuite();
                                    break;
                                default:
                                    // Unknown types are only logged and get no acknowledge.
                                    Log.e(this.getClass().getSimpleName(), "Unknown message type: " + message.getType());
                            }
                        }
                    }
                    else {
                        // Waits for the robot's next bytes; the end of the stream means it has hung up
                        input.mark(1);
                        // mark(1) lets reset() put back the byte read here, so on the next pass it
                        // counts in available() and becomes the first byte of the parsed message.
                        if (input.read() < 0) {
                            running = false;
                            socket.close();
                        }
                        else {
                            input.reset();
                        }
                    }
                }
                catch (InvalidProtocolBufferException e) {
                    // A malformed message is logged and dropped; the connection keeps running.
                    Log.e(this.getClass().getSimpleName(), e.getMessage());
                }
                catch (IOException e) {
                    // A broken connection fails the same way on every further read or write
                    Log.e(this.getClass().getSimpleName(), e.getMessage());
                    running = false;
                    IOUtils.closeQuietly(socket);
                }
            }
        }

        /**
         * Boolean.valueOf gives true only for the text "true" in any letter case and false for
         * null, so a missing RobotReport key or any other value ends the suite through the
         * controller instead of opening RobotResultActivity.
         */
        private void endSuite() {
            boolean roborep = false;
            if(DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().containsKey("RobotReport"))
                roborep = Boolean.valueOf(DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().get("RobotReport").getValue());

            if(roborep){
                final Intent intent = new Intent(ProDiagnosticsCore.getInstance().getApplicationContext(), RobotResultActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ProDiagnosticsCore.getInstance().getApplicationContext().startActivity(intent);
            }else{
                ProDiagnosticsCore.getInstance().getTestRunController().endTestSuite();
            }
        }

        /**
         * A session is created only when none exists, so successive robot test cases are saved
         * into the same session.
         */
        private  void startTestCase(ASCIOF.Message message) {
            // Drops data left from the previous test case, so GET_DATA sends a payload only after
            // setTestData is called again.
            testData = null;
            Test t = TestFactory.createInstance(message.getStartTestCase().getTestCaseName());
            if(ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getTestSessions().isEmpty()) {
                ProDiagnosticsCore.getInstance().getTestRunController().createNewTestSession();
            }
            ProDiagnosticsCore.getInstance().getTestRunController().runTestSaveResult(t);
        }

        /**
         * PASS passes the current test, FAIL fails it with a null second argument, and UNDEFINED
         * stops it as undefined; with no current test or any other verdict nothing happens.
         */
        private void setTestState(ASCIOF.Message message) {
            ASCIOF.Message.TestResult result = message.getSetTestState().getTestResult();
            Test t = ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest();
            if(t != null) {
                if(result == ASCIOF.Message.TestResult.PASS) {
                    ProDiagnosticsCore.getInstance().getTestRunController().passCurrentTest();
                }
                else if(result == ASCIOF.Message.TestResult.FAIL) {
                    ProDiagnosticsCore.getInstance().getTestRunController().failTest(t, null);
                }
                else if(result == ASCIOF.Message.TestResult.UNDEFINED) {
                    ProDiagnosticsCore.getInstance().getTestRunController().stopRobotTestUndefined();
                }
            }
        }

        /**
         * Uses the same mapping as setTestState, but reads the verdict from the StopTestCase
         * payload.
         */
        private void stopTestCase(ASCIOF.Message message) {
            ASCIOF.Message.TestResult result = message.getStopTestCase().getTestResult();
            Test t = ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest();
            if(t != null) {
                if(result == ASCIOF.Message.TestResult.PASS) {
                    ProDiagnosticsCore.getInstance().getTestRunController().passCurrentTest();
                }
                else if(result == ASCIOF.Message.TestResult.FAIL) {
                    ProDiagnosticsCore.getInstance().getTestRunController().failTest(t, null);
                }
                else if(result == ASCIOF.Message.TestResult.UNDEFINED) {
                    ProDiagnosticsCore.getInstance().getTestRunController().stopRobotTestUndefined();
                }
            }
        }

        /**
         * Reply to INITIALIZATION with model, OS release, getDeviceId(0), app version and the
         * supported test identifiers in sorted order, plus the acknowledge of the request.
         */
        private void sendInitializationResponse() throws IOException{
            // The message we will be sending
            ASCIOF.Message.Builder message = ASCIOF.Message.newBuilder();

            // Set the initialization response type
            message.setType(ASCIOF.Message.MessageType.INITIALIZATION_RESPONSE);

            // Build the message its contents
            ASCIOF.Message.InitializationResponse.Builder initializationResponse = ASCIOF.Message.InitializationResponse.newBuilder();
            initializationResponse.setModel(android.os.Build.MODEL);
            initializationResponse.setFirmware(android.os.Build.VERSION.RELEASE);
            initializationResponse.setSerialNumber(IMEIMEIDUtils.getDeviceId(0));
            initializationResponse.setVersion(BuildConfigUtils.getVersion());
            for (int x = 0; x < tests.size(); x++) {
                initializationResponse.addTestcases(tests.get(x).getIdentifier());
            }


            message.setInitializationResponse(initializationResponse.build());

            // Acknowledge the received message
            ASCIOF.Message.Acknowledge.Builder acknowledge = ASCIOF.Message.Acknowledge.newBuilder();
            acknowledge.setOriginalId(lastMessageId);
            message.setAcknowledge(acknowledge.build());

            addHeader(message);

            // Send the message
            send(message.build());
        }

        /**
         * Answers with a message of type GET_INFO itself; unlike the initialization reply it adds
         * the manufacturer and sets replyTo alongside the acknowledge.
         */
        private void sendInfo() throws IOException {
            // The message we will be sending
            ASCIOF.Message.Builder message = ASCIOF.Message.newBuilder();
            // Set the info type
            message.setType(ASCIOF.Message.MessageType.GET_INFO);

            // Build the message its contents
            ASCIOF.Message.GetInfo.Builder getInfo = ASCIOF.Message.GetInfo.newBuilder();
            getInfo.setModel(android.os.Build.MODEL);
            getInfo.setBrand(android.os.Build.MANUFACTURER);
            getInfo.setOsVersion(android.os.Build.VERSION.RELEASE);
            getInfo.setVersion(BuildConfigUtils.getVersion());
            getInfo.setReplyTo(lastMessageId);
            for (int x = 0; x < tests.size(); x++) {
                getInfo.addTestcases(tests.get(x).getIdentifier());
            }
            message.setGetInfo(getInfo.build());

            // Acknowledge the received message
            ASCIOF.Message.Acknowledge.Builder acknowledge = ASCIOF.Message.Acknowledge.newBuilder();
            acknowledge.setOriginalId(lastMessageId);
            message.setAcknowledge(acknowledge.build());

            addHeader(message);

            // Send the message
            send(message.build());
        }

        /**
         * Writes a header message with the file's name and byte size, then the raw file bytes on
         * the same stream with no framing, so the robot has to read exactly filesize bytes after
         * the message.
         */
        private void sendConfiguration(ASCIOF.Message message) throws IOException {
            ASCIOF.Message.ConfigurationType type = message.getGetConfiguration().getType();
            // The message we will be sending
            ASCIOF.Message.Builder configResponse = ASCIOF.Message.newBuilder();
            // Set the configuration response type
            configResponse.setType(ASCIOF.Message.MessageType.GET_CONFIGURATION_RESPONSE);

            // Set the acknowledge on the config response
            ASCIOF.Message.Acknowledge.Builder acknowledge = ASCIOF.Message.Acknowledge.newBuilder();
            acknowledge.setOriginalId(lastMessageId);
            configResponse.setAcknowledge(acknowledge.build());

            // Build the message its contents
            ASCIOF.Message.GetConfigurationResponse.Builder getConfigurationResponse = ASCIOF.Message.GetConfigurationResponse.newBuilder();
            getConfigurationResponse.setType(type);

            // Select the file to send based on the Type that is requested
            File fileToSend;
            switch (type) {
                case TEST_DEFINITION:
                    fileToSend = ProDiagnosticsCore.getInstance().getApplicationContext().getFileStreamPath("persisted_test_definition.xml");
                    getConfigurationResponse.setName("test_definitions");
                    break;
                case TEST_SUITE:
                    fileToSend = ProDiagnosticsCore.getInstance().getApplicationContext().getFileStreamPath("persisted_test_suites.xml");
                    getConfigurationResponse.setName("test_suite");
                    break;
                case DEVICE:
                    fileToSend = ProDiagnosticsCore.getInstance().getApplicationContext().getFileStreamPath("persisted_device_arguments.xml");
                    getConfigurationResponse.setName("device_arguments");
                    break;
                default:
                    Log.e(this.getClass().getSimpleName(), "Received unknown configuration: " + type + " ignoring..");
                    // An unknown type gets no reply at all, not even an acknowledge.
                    return;
            }

            // Set the filesize of the response
            getConfigurationResponse.setFilesize(fileToSend.length());

            configResponse.setGetConfigurationResponse(getConfigurationResponse.build());

            addHeader(configResponse);

            // Send the message
            send(configResponse.build());

            // Send the file
            sendFile(fileToSend);
        }

        /**
         * Reply to GET_DATA with the acknowledge, the echoed command name, and the running test's
         * verdict when the name matches; when testData is set, its size is announced and its raw
         * bytes follow.
         */
        private void sendData(ASCIOF.Message message) throws IOException {
            String commandname = message.getGetData().getTestCaseName();
            // The message we will be sending
            ASCIOF.Message.Builder getData = ASCIOF.Message.newBuilder();
            // Set the data type
            getData.setType(ASCIOF.Message.MessageType.GET_DATA);

            // Set an acknowledge on the data response
            ASCIOF.Message.Acknowledge.Builder acknowledge = ASCIOF.Message.Acknowledge.newBuilder();
            acknowledge.setOriginalId(lastMessageId);
            getData.setAcknowledge(acknowledge.build());

            // Build the message its contents
            ASCIOF.Message.GetDataResponse.Builder getDataResponse = ASCIOF.Message.GetDataResponse.newBuilder();
            getDataResponse.setCommand(commandname);
            getDataResponse.setReplyTo(lastMessageId);
            if(testData != null) {
                // Set the filesize of the response
                getDataResponse.setPayloadJsonSize(testData.length());
             }

            // If this command (= Test) is the current test, add its current result
            Test runningTest = ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest();
            // For example, command "X" while "X" runs with system result FAIL gives the single
            // parameter FAIL; if another test is running or none is, no parameter is added.
            if(runningTest != null && runningTest.getIdentifier().equals(commandname)) {
                if(runningTest.getSystemResult() == TestResult.TestExecutionResult.PASS) //PASS
                    getDataResponse.addParameters(PARAMETER_PASS);
                else if(runningTest.getSystemResult() == TestResult.TestExecutionResult.FAIL) //FAIL
                    getDataResponse.addParameters(PARAMETER_FAIL);
                else //UNDEFINED
                    getDataResponse.addParameters(PARAMETER_UNDEFINED);
            }

            getData.setGetDataResponse(getDataResponse.build());

            addHeader(getData);

            // Send the message
            send(getData.build());

            // If there is data to be sent, send it
            if(testData != null) {
                sendTestData();
            }
        }

        /**
         * The result container is serialized to XML; if that throws, resultString stays empty,
         * size 0 is announced and no bytes follow.
         */
        private void sendResults() throws IOException {
            // The message we will be sending
            ASCIOF.Message.Builder getResultsResponse = ASCIOF.Message.newBuilder();
            // Set the results response type
            getResultsResponse.setType(ASCIOF.Message.MessageType.GET_RESULTS_RESPONSE);

            // Set the acknowledge on the results response
            ASCIOF.Message.Acknowledge.Builder acknowledge = ASCIOF.Message.Acknowledge.newBuilder();
            acknowledge.setOriginalId(lastMessageId);
            getResultsResponse.setAcknowledge(acknowledge.build());

            // Build the message its contents
            ASCIOF.Message.GetResultsResponse.Builder getResultResponse = ASCIOF.Message.GetResultsResponse.newBuilder();

            String resultString = "";
            try {
                resultString = ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getXml();
            } catch (ParserConfigurationException | TransformerException e) {
                Log.e(this.getClass().getSimpleName(), e.getMessage());
            }
            // Set the filesize of the response
            getResultResponse.setFilesize(resultString.getBytes(Charset.forName("UTF-8")).length);
            // Set the results file name
            getResultResponse.setName("results");

            getResultsResponse.setGetResultsResponse(getResultResponse.build());

            addHeader(getResultsResponse);

            // Send the message
            send(getResultsResponse.build());

            // Send the file
            if(!resultString.isEmpty())
                sendString(resultString);
        }

        /**
         * Writes to the socket's own stream rather than the buffered output; it still lands after
         * the reply because send() flushes output before returning.
         */
        private void sendString(String string) {
            try {
                byte[] data = string.getBytes(Charset.forName("UTF-8"));
                socket.getOutputStream().write(data);
            } catch (IOException e) {
                Log.e(this.getClass().getSimpleName(), e.getMessage());
            }
        }

        /**
         * Loads the whole file into one array and writes it raw; any failure, including a missing
         * file, is only logged and nothing is written.
         */
        private void sendFile(File file) {
            try {
                RandomAccessFile f = new RandomAccessFile(file, "r");
                byte[] data = new byte[(int)file.length()];
                f.readFully(data);
                f.close();
                socket.getOutputStream().write(data);

            }
            catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), e.getMessage());
            }
        }

        /**
         * Same as sendFile but for the shared testData field, whose length was announced in the
         * GET_DATA reply.
         */
        private void sendTestData() {
            try {
                RandomAccessFile f = new RandomAccessFile(testData, "r");
                byte[] data = new byte[(int)testData.length()];
                f.readFully(data);
                f.close();
                socket.getOutputStream().write(data);

            }
            catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), e.getMessage());
            }
        }


        /**
         * Reports the user verdict of the latest stored result for the name, not the system
         * verdict that sendData uses. An unknown name gives UNDEFINED with the error "Test not
         * found". An empty name leaves both the name and the result unset.
         */
        private void sendTestState(ASCIOF.Message message) throws IOException {
            // The message we will be sending
            ASCIOF.Message.Builder getTestStateResponse = ASCIOF.Message.newBuilder();
            // Set the getTestStateResponse type on the message
            getTestStateResponse.setType(ASCIOF.Message.MessageType.GET_TEST_STATE_RESPONSE);

            // Build the message contents
            ASCIOF.Message.GetTestStateResponse.Builder getTestState = ASCIOF.Message.GetTestStateResponse.newBuilder();

            String testcasename = message.getGetTestState().getTestCaseName();
            if(testcasename != null && !testcasename.isEmpty()) {
                getTestState.setTestName(testcasename);
                TestResult tr = ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getLatestTestResult(testcasename);
                if(tr != null) {
                    if(tr.getUserExecutionResult() == TestResult.TestExecutionResult.PASS) { //PASS
                        getTestState.setTestResult(ASCIOF.Message.TestResult.PASS);
                    }
                    else if(tr.getUserExecutionResult() == TestResult.TestExecutionResult.FAIL) { //FAIL
                        getTestState.setTestResult(ASCIOF.Message.TestResult.FAIL);
                    }
                    else { //UNDEFINED
                        getTestState.setTestResult(ASCIOF.Message.TestResult.UNDEFINED);
                    }
                }
                else {
                    getTestState.setTestResult(ASCIOF.Message.TestResult.UNDEFINED);
                    getTestState.setError("Test not found");
                }
            }
            getTestStateResponse.setGetTestStateResponse(getTestState.build());

            // Add "Acknowledge" to the value
            ASCIOF.Message.Acknowledge.Builder acknowledge = ASCIOF.Message.Acknowledge.newBuilder();
            acknowledge.setOriginalId(lastMessageId);
            getTestStateResponse.setAcknowledge(acknowledge.build());

            addHeader(getTestStateResponse);

            // Send the message
            send(getTestStateResponse.build());
        }

        /**
         * Send an acknowledge message for this last received message
         * @throws IOException
         */
        private void sendAcknowledge() throws IOException {
            // The message we will be sending
            ASCIOF.Message.Builder message = ASCIOF.Message.newBuilder();

            // Set the acknowledge type
            message.setType(ASCIOF.Message.MessageType.ACKNOWLEDGE);

            // Acknowledge the received message
            ASCIOF.Message.Acknowledge.Builder acknowledge = ASCIOF.Message.Acknowledge.newBuilder();
            acknowledge.setOriginalId(lastMessageId);
            message.setAcknowledge(acknowledge.build());

            addHeader(message);

            // Send the message
            send(message.build());
        }

        /**
         * Each outgoing message gets a fresh random id, and its payload field is always 0, even
         * when raw bytes follow.
         */
        private void addHeader(ASCIOF.Message.Builder message) {
            ASCIOF.Message.Header.Builder header = ASCIOF.Message.Header.newBuilder();
            header.setId(newMessageId());
            header.setPayload(0L);
            message.setHeader(header.build());
        }

        /**
         * writeTo writes the bare serialized message with no length prefix; the flush makes sure
         * it leaves before any raw bytes written straight to the socket.
         */
        private void send(ASCIOF.Message message) throws IOException {
            Log.d(this.getClass().getSimpleName(), "Sending " + message.getType() + "\nin reply to:  " + lastMessageId);
            message.writeTo(output);
            output.flush();
        }

        private long newMessageId() {
            UUID id = UUID.randomUUID();
            // Mask of to reduce to 63 bit value, make sure it is a positive value
            return id.getMostSignificantBits() & 0x7FFFFFFFFFFFFFFFL;
        }

    }

    public File getTestData() {
        return testData;
    }

    /**
     * Not synchronized with the connection threads; setting null stops GET_DATA from announcing or
     * sending a payload.
     */
    public void setTestData(File testData) {
        this.testData = testData;
    }

    public void setRobotListener(RobotListener listener) {
        robotListener = listener;
    }

    /**
     * Clears only when the given listener is the one held, compared by reference, so a previous
     * owner cannot remove a newer listener.
     */
    public void removeRobotListener(RobotListener listener) {
        if(robotListener == listener) {
            robotListener = null;
        }
    }

}
