/*
 * Holds the state the client and server lines share: receive and transmit queues, the two I/O loop
 * threads, the socket streams, the handler list and the delegate. Subclasses start the loops over
 * their socket streams. Callers queue outgoing messages with writeTxQueue and get incoming ones
 * through registered handlers or readRxQueue.
 */
package com.raltevex.protobuf.communication;

import com.raltevex.protobuf.communication.messages.AsciMessage;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class CommunicationLine {
    protected AcquisitionLoop acquisitionLoop;
    protected TransmissionLoop transmitLoop;

    protected CommunicationLineDelegate delegate;

    protected OutputStream out = null;
    protected InputStream in = null;

    /**
     * Both queues order by MessageComparator, so control messages come out first; they are
     * unbounded, so put does not block.
     */
    protected PriorityBlockingQueue<AsciMessage.Message> rxQueue = new PriorityBlockingQueue<>(INITIAL_QUEUE_SIZE, new MessageComparator());
    protected PriorityBlockingQueue<AsciMessage.Message> txQueue = new PriorityBlockingQueue<>(INITIAL_QUEUE_SIZE, new MessageComparator());

    protected Vector<MessageHandler> messageHandlers = new Vector<>();

    protected static final int INITIAL_QUEUE_SIZE = 10;

    protected static final long CLIENT_CONNECTION_TIMEOUT = 7500;
    protected static final TimeUnit CLIENT_CONNECTION_TIMEOUT_UNIT = TimeUnit.MILLISECONDS;

    protected static final int CLIENT_WAIT_RECONNECT = 2500;
    protected static final TimeUnit CLIENT_WAIT_RECONNECT_UNIT = TimeUnit.MILLISECONDS;
    /**
     * 2500 ms converted to milliseconds, so the value stays 2500.
     */
    protected static final long CLIENT_WAIT_RECONNECT_MILLISECONDS = TimeUnit.MILLISECONDS.convert(CLIENT_WAIT_RECONNECT, CommunicationLine.CLIENT_WAIT_RECONNECT_UNIT);

    protected static final int SERVER_REOPEN_DELAY = 1000;
    /**
     * 5 s in nanoseconds (5000000000), for comparison with System.nanoTime differences;
     * SERVER_PINGBACK_TIMEOUT is 2.5 s in the same unit.
     */
    protected static final long SERVER_PING_DELAY = TimeUnit.NANOSECONDS.convert(5, TimeUnit.SECONDS);
    protected static final long SERVER_PINGBACK_TIMEOUT = 2500000000L;

    protected static final int POLL_TIMEOUT = 500;

    public void writeTxQueue(AsciMessage.Message request) {
        txQueue.put(request);
    }

    public AsciMessage.Message readRxQueue() throws InterruptedException {
        // Returns null at once when the queue is empty instead of waiting.
        return rxQueue.poll();
    }

    protected void notifyAllHandler(AsciMessage.Message msg) {
        // Iterating over a copy lets a handler register or unregister handlers during dispatch
        // without a ConcurrentModificationException.
        for(MessageHandler m : new Vector<MessageHandler>(messageHandlers)) {
            m.handle(msg);
        }
    }

    public void registerMessageHandler(MessageHandler m){
        // Adding a handler that is already present has no effect, so it is called once per
        // message.
        if(!messageHandlers.contains(m)) messageHandlers.add(m);
    }

    public void unregisterMessageHandler(MessageHandler m){
        messageHandlers.remove(m);
    }

    public void unregisterAllMessageHandlers(){
        messageHandlers.removeAllElements();
    }

    public void setDelegate(CommunicationLineDelegate d) {
        this.delegate = d;
    }

    public abstract void killConnection();

    public abstract void resetConnection() throws IllegalStateException;

    public abstract boolean isConnectionAvailable();
}
