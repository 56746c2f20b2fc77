/*
 * Takes messages from a shared priority queue on its own thread and writes each one,
 * length-delimited, to one output stream, with control messages first because of the queue's
 * ordering. It runs until stopLoop is called.
 */
package com.raltevex.protobuf.communication;

import com.raltevex.protobuf.communication.messages.AsciMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.PriorityBlockingQueue;

public class TransmissionLoop extends Thread {
    private OutputStream output;
    private PriorityBlockingQueue<AsciMessage.Message> messageQueue;

    private volatile boolean running = false;

    public TransmissionLoop(OutputStream outputStream, PriorityBlockingQueue<AsciMessage.Message> messageQueue) {
        this.output = outputStream;
        this.messageQueue = messageQueue;
    }

    @Override
    public void start() {
        this.running = true;
        super.start();
    }

    @Override
    public void run() {
        while (running) {
            AsciMessage.Message message = null;

            try {
                // The timed poll rechecks the running flag at least every 7.5 s; an interrupt from
                // stopLoop ends the wait at once.
                message = messageQueue.poll(CommunicationLine.CLIENT_CONNECTION_TIMEOUT, CommunicationLine.CLIENT_CONNECTION_TIMEOUT_UNIT);
                if(message != null) {
                    try {
                        message.writeDelimitedTo(output);
                    } catch (IOException e) {
                        // A message whose write fails goes back into the queue and is retried
                        // later, possibly by the next link's loop, since the queue is shared.
                        messageQueue.add(message);
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    public void stopLoop() {
        this.running = false;
        super.interrupt();
    }
}
