/*
 * Owns a server-side ServerCommunicationLine on one port and exchanges protobuf Message objects
 * with Desktop over it. Each send method builds a Message of the matching type and hands it to the
 * line's own transmit queue. Incoming messages arrive in handle, which queues a confirm where one
 * is due and forwards payloads to the ConfigurationReceiver. Every CONFIRM received is reported to
 * the callback given at construction, which CommunicationQueue uses to advance its queue.
 * Connection events set or clear a shared lost flag, read by CommunicationQueue's monitors and by
 * a daemon thread, started on the first connect, that resets the line every ten seconds while the
 * flag is set.
 */
package com.raltevex.desktopcommunicationlibrary;

import android.util.Base64;
import android.util.Log;

import com.raltevex.protobuf.communication.CommunicationLineDelegate;
import com.raltevex.protobuf.communication.MessageHandler;
import com.raltevex.protobuf.communication.ServerCommunicationLine;
import com.raltevex.protobuf.communication.messages.AsciMessage.Message;
import com.raltevex.protobuf.communication.messages.AsciMessage.Message.Confirm;
import com.raltevex.protobuf.communication.messages.AsciMessage.Message.Request;
import com.raltevex.protobuf.communication.messages.AsciMessage.Message.SendConfiguration;
import com.raltevex.protobuf.communication.messages.AsciMessage.Message.SendDeviceInformation;
import com.raltevex.protobuf.communication.messages.AsciMessage.Message.SendTestPlan;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * DesktopCommunication class that handles the communication between the connected devices and Desktop
 *
 */

public class DesktopCommunication extends Thread implements CommunicationLineDelegate, MessageHandler {

    /**
     * Optional listener that gets onConnect and onConnectionLost after this class updates its own
     * state; null means no forwarding.
     */
    private CommunicationLineDelegate delegate;
    private String tag = this.getClass().getSimpleName();
    /**
     * Atomic because it is written from connection callbacks and read from the daemon thread and
     * CommunicationQueue's scheduled tasks.
     */
    private final AtomicBoolean connectionLost = new AtomicBoolean(false);
    private ConfigurationReceiver receiver;
    private Callback<Boolean> confirmCallback;
    /**
     * Set by requestConfigurations and cleared after a configuration message is handled; while
     * false, incoming configurations are ignored.
     */
    private boolean configRequested;
    /**
     * Guards the single start of the daemon thread, since a Thread can be started only once.
     */
    private boolean firstConnect;
    private ConnectionDaemon connectionDeamon;
    private ServerCommunicationLine communicationLine;

    // Connecting to specific port
    DesktopCommunication(ConfigurationReceiver receiver, int port, Callback<Boolean> sendCallback ){
        this.receiver = receiver;
        this.confirmCallback = sendCallback;
        this.connectionDeamon = new ConnectionDaemon();
        this.firstConnect = true;

        // Create new communication line by port number
        port = LibraryPreferencesManager.getInt("port", port);
        Log.d(tag, "Creating CommunicationLine with port: " + port);
        this.communicationLine = new ServerCommunicationLine(port);
        // Handler and delegate are set before accept, so handle and onConnect are in place when
        // the line starts listening.
        this.communicationLine.registerMessageHandler(this);
        this.communicationLine.setDelegate(this);
        this.communicationLine.accept();
    }

    ServerCommunicationLine getCommunicationLine() {
        return this.communicationLine;
    }

    // Send Messages:
    //================

    /**
     * Request specific configurations from the connected Desktop
     */
    public void requestConfigurations(){
        // Set before the request is queued; handle ignores configurations while this is false.
        this.configRequested = true;
        Message.Builder message = Message.newBuilder().setType(Message.Type.REQUEST);
        Request request = Request.newBuilder()
                .setType(Request.RequestType.CONFIGURATION)
                .build();
        message.setRequest(request);
        Message msg = message.build();
        Log.i(this.getClass().getSimpleName(), "requestConfigurations: Request Configuration message sent");
        // Goes to the line's transmit queue, not CommunicationQueue, so it is neither persisted
        // nor resent by that class.
        this.communicationLine.writeTxQueue(msg);
    }

    /**
     * Request the results PDF from the connected Desktop
     */
    public void requestResultsPDF() {
        Message.Builder message = Message.newBuilder().setType(Message.Type.REQUEST);
        Request request = Request.newBuilder()
                .setType(Request.RequestType.PDF)
                .build();
        message.setRequest(request);
        Message msg = message.build();
        Log.i(this.getClass().getSimpleName(), "requestResultsPDF: Request Results PDF message sent");
        this.communicationLine.writeTxQueue(msg);
    }

    /**
     * Send the 'Close' message to Desktop
     */
    public void sendCloseMessage() {
        Message.Builder message = Message.newBuilder().setType(Message.Type.CLOSE);
        Log.i(this.getClass().getSimpleName(), "sendCloseMessage: CLOSE message added to txQueue");
        this.communicationLine.writeTxQueue(message.build());
    }

    /**
     * Send the results gathered while testing a test suite to the connected Desktop
     * @param results
     */
    public void sendTestSuiteResults(String results) {
        // CommunicationQueue calls this on each send and resend of its head entry, so the same
        // content can be queued on the line more than once.
        Message.Builder message = Message.newBuilder().setType(Message.Type.SEND);
        Message.SendResults sendResults = Message.SendResults.newBuilder()
                .setType(Message.SendResults.SendResultType.SERVICE_RESULTS)
                .setContent(results)
                .build();
        message.setSendResult(sendResults);
        Message msg = message.build();
        Log.i(this.getClass().getSimpleName(), "sendTestSuiteResults: message added to txQueue");
        this.communicationLine.writeTxQueue(msg);
    }

    /**
     * Send the device information scanned from the connected device to Desktop
     * @param deviceInfo
     */
    public void sendDeviceInformation(String deviceInfo) {
        com.raltevex.protobuf.communication.messages.AsciMessage.Message.Builder message = Message.newBuilder().setType(Message.Type.SEND);
        com.raltevex.protobuf.communication.messages.AsciMessage.Message.SendDeviceInformation configuration = com.raltevex.protobuf.communication.messages.AsciMessage.Message.SendDeviceInformation.newBuilder()
                .setType(SendDeviceInformation.DeviceInformationType.DEVICE_INFORMATION)
                .setContent(deviceInfo)
                .build();
        message.setSendDeviceInformation(configuration);
        Message msg = message.build();
        Log.i(this.getClass().getSimpleName(), "sendDeviceInformation: message added to txQueue");
        this.communicationLine.writeTxQueue(msg);
    }

    /**
     * Send a test plan to Desktop
     * @param testPlan
     */
    public void sendTestPlan(String testPlan){
        com.raltevex.protobuf.communication.messages.AsciMessage.Message.Builder message = Message.newBuilder().setType(Message.Type.SEND);
        com.raltevex.protobuf.communication.messages.AsciMessage.Message.SendTestPlan configuration = com.raltevex.protobuf.communication.messages.AsciMessage.Message.SendTestPlan.newBuilder()
                .setType(SendTestPlan.TestPlanType.TEST_PLAN)
                .setContent(testPlan)
                .build();
        message.setSendTestPlan(configuration);
        Message msg = message.build();
        Log.i(this.getClass().getSimpleName(), "sendTestPlan: message added to txQueue");
        this.communicationLine.writeTxQueue(msg);
    }

    /**
     * Send a status message back to Desktop
     * @param status
     * @param message
     */
    public void sendStatusMessage(String status, String message){
        Message.Builder statusMessage = Message.newBuilder().setType(Message.Type.SEND);
        Message.StatusMessage.Builder status_message = Message.StatusMessage.newBuilder()
                .setType(Message.StatusMessage.StatusType.STATUS)
                .setStatus(status)
                .setMessage(message);
        statusMessage.setStatusMessage(status_message);
        Message msg = statusMessage.build();
        Log.i(this.getClass().getSimpleName(), "sendStatusMessage: message added to txQueue");
        this.communicationLine.writeTxQueue(msg);
    }

    // Receive Messages:
    //===================

    @Override
    public void handle(Message msg) {
        // Message types other than SEND, CONFIRM and REQUEST fall through without action.
        switch (msg.getType()){
            case SEND:
                if (msg.hasSendSlotId()){
                    // Confirm receive SlotID change message
                    sendConfirm(Message.Confirm.ConfirmType.SLOTID);

                    // Pass the new slot ID to the receiver
                    Log.i(this.getClass().getSimpleName(), "handle: Received a SlotId change message");
                    this.receiver.handleSlotIDChange(msg.getSendSlotId().getContent());

                } else if (msg.hasSendPdf()) {
                    // Confirm receiving pdf message
                    sendConfirm(Message.Confirm.ConfirmType.PDF);

                    // Get byte array from bytestring and decode this to a usable byte array
                    byte[] pdfByte = Base64.decode(msg.getSendPdf().getContent().toByteArray(), Base64.DEFAULT);
                    this.receiver.handlePDFReceived(pdfByte);

                } else if (msg.hasStatusMessage()) {
                    // Confirm receiving status message
                    sendConfirm(Message.Confirm.ConfirmType.STATUS);

                    // Pass the status and message to the receiver
                    this.receiver.handleStatusMessage(msg.getStatusMessage().getStatus(), msg.getStatusMessage().getMessage());

                } else if (msg.getSendConfigurationCount() > 0){
                    // Receive configurations
                    if (this.configRequested) {
                        // Foreach configuration message, check what type is handling the correct type of config procedure
                        for (SendConfiguration config : msg.getSendConfigurationList()) {
                            switch (config.getType()) {
                                case FAIL_CODE_DESCRIPTOR:
                                    this.receiver.handleFailCodes(config.getContent());
                                    break;
                                case TEST_DEFINITION_DESCRIPTOR:
                                    this.receiver.handleTestDefinition(config.getContent());
                                    break;
                                case TEST_SUITE_DESCRIPTOR:
                                    this.receiver.handleTestSuites(config.getContent());
                                    break;
                                case TEST_EXCLUSION_DESCRIPTOR:
                                    this.receiver.handleTestExclusions(config.getContent());
                                    break;
                                case DEVICE_ARGUMENT_DESCRIPTOR:
                                    this.receiver.handleDeviceArguments(config.getContent());
                                    break;
                                case DEVICE_DESCRIPTOR:
                                    this.receiver.handleDeviceDescriptor(config.getContent());
                                    break;
                                case USER_AUDIT_CATEGORIES:
                                    this.receiver.handleUserAuditCategories(config.getContent());
                                    break;
                                case TEST_INCLUSION_DESCRIPTOR:
                                    this.receiver.handleTestInclusions(config.getContent());
                                    break;
                            }
                        }

                        // After receiving all configs, send confirm message
                        sendConfirm(Message.Confirm.ConfirmType.CONFIGS);
                        // After this, a further configuration message is ignored until
                        // requestConfigurations is called again.
                        this.configRequested = false;
                        this.receiver.allConfigHandled();
                    } else {
                        Log.i(this.getClass().getSimpleName(), "Receiving an unrequested configuration, ignoring...");
                    }
                }
                break;
            case CONFIRM:
                // Tell the send callback that the sent message was confirmed
                this.confirmCallback.call(true);

                // A TESTPLAN confirm is answered with an ACK before the receiver is told of it.
                if (msg.getConfirm().getType().equals(Message.Confirm.ConfirmType.TESTPLAN)) {
                    // Acknowledge a test plan confirmation
                    sendAcknowledge();
                }

                // Pass the confirm type to the receiver
                this.receiver.handleConfirmMessage(msg.getConfirm().getType());
                break;
            case REQUEST:
                // receiving a request message
                Log.i(this.getClass().getSimpleName(), "Received a request type message from Desktop");
                this.receiver.handleRequestMessage(msg.getRequest().getType());
                break;
        }
    }

    /**
     * Send a confirm message of the given type to Desktop
     * @param confirmType
     */
    private void sendConfirm(Message.Confirm.ConfirmType confirmType) {
        // The confirm type tells Desktop which kind of incoming message is being confirmed.
        Message.Builder confirmMessage = Message.newBuilder().setType(Message.Type.CONFIRM);
        com.raltevex.protobuf.communication.messages.AsciMessage.Message.Confirm confirm = Message.Confirm.newBuilder()
                .setType(confirmType)
                .build();
        confirmMessage.setConfirm(confirm);
        Message msg = confirmMessage.build();
        Log.i(this.getClass().getSimpleName(), "handle: Send Message: CONFIRM added to txQueue");
        this.communicationLine.writeTxQueue(msg);
    }

    public void sendAcknowledge(){
        Message msg = Message.newBuilder().setType(Message.Type.ACK).build();
        Log.i(this.getClass().getSimpleName(), "handle: Confirm Message: ACK added to txQueue");
        this.communicationLine.writeTxQueue(msg);
    }

    /**
     * On the first connect the connection daemon is started; the lost flag is cleared and the delegate notified
     */
    public void onConnect() {
        // Started connection succeeded
        if (this.firstConnect) {
            this.firstConnect = false;
            // The daemon starts only on the first successful connect; later connects only clear
            // the lost flag.
            this.connectionDeamon.start();
        }
        // Clearing the flag lets CommunicationQueue's poll see a usable connection and stops the
        // daemon's resets.
        this.connectionLost.set(false);
        if (this.delegate != null) {
            this.delegate.onConnect();
        }
    }

    public void onConnectionLost() {
        // Set before the delegate is notified; the daemon resets the line on its next check,
        // within ten seconds.
        this.connectionLost.set(true);
        if (this.delegate != null) {
            this.delegate.onConnectionLost();
        }
    }

    public boolean isConnectionLost() {
        return this.connectionLost.get();
    }

    public boolean isConnectionAvailable() {
        return this.getCommunicationLine().isConnectionAvailable();
    }

    public void setDelegate(CommunicationLineDelegate delegate) {
        this.delegate = delegate;
    }

    public CommunicationLineDelegate getDelegate() {
        return this.delegate;
    }

    /**
     * A background thread that handles automatic reset of the connection with the desktop when
     * disconnected.
     * Checks every 10 seconds whether a disconnect occurred and then resets the connection
     */
    class ConnectionDaemon extends Thread {
        /**
         * Never exits; an interrupt only cuts the current wait short, and the lost check still
         * runs.
         */
        public void run() {
            while(true)  {
                // Wait, then reset the connection if it is lost
                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {
                    Log.d(this.getClass().getSimpleName(), "DesktopCommunication - ConnectionDeamondThread- Connection Deamond Interrupted");
                }
                // Uses the outer instance's flag and line; the reset repeats every ten seconds
                // until onConnect clears the flag.
                if (connectionLost.get()) {
                    Log.i(tag, "run: resetting connection");
                    communicationLine.resetConnection();
                }
            }
        }
    }

    /**
     * Interface used to create callback methods
     */
    public interface ConfigurationReceiver {
        /**
         * Every method is called from handle; allConfigHandled runs once per accepted
         * configuration message, after all per-type handlers.
         */
        void allConfigHandled();
        void handleTestSuites(String body);
        void handleFailCodes(String body);
        void handleDeviceArguments(String body);
        void handleDeviceDescriptor(String body);
        void handleTestDefinition(String body);
        void handleTestInclusions(String body);
        void handleTestExclusions(String body);
        void handleUserAuditCategories(String body);
        void handleSlotIDChange(String body);
        /**
         * Receives the bytes already Base64-decoded.
         */
        void handlePDFReceived(byte[] byteArray);
        void handleStatusMessage(String status, String message);
        void handleConfirmMessage(Confirm.ConfirmType type);
        void handleRequestMessage(Request.RequestType requestType);
    }
}
