/*
 * Reads length-delimited protobuf messages from one input stream on its own thread and puts each
 * into a shared priority queue, where the owning line's daemon takes them. It runs until stopLoop
 * is called, the stream ends or a read fails.
 */
package com.raltevex.protobuf.communication;

import com.raltevex.protobuf.communication.messages.AsciMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.PriorityBlockingQueue;

public class AcquisitionLoop extends Thread {
    private InputStream input;
    private PriorityBlockingQueue<AsciMessage.Message> messageQueue;

    private volatile boolean running = false;

    public AcquisitionLoop(InputStream input, PriorityBlockingQueue<AsciMessage.Message> messageQueue) {
        this.input = input;
        this.messageQueue = messageQueue;
    }

    @Override
    public void start() {
        // Set before the thread starts, so the first check in run sees true.
        this.running = true;
        super.start();
    }

    @Override
    public void run() {
        while (running) {
            try {
                // Blocks until a whole message arrives and returns null at end of stream, which
                // ends the loop.
                AsciMessage.Message message = AsciMessage.Message.parseDelimitedFrom(input);
                if(message!=null) {
                    messageQueue.put(message);
                }else{
                    running = false;
                }
            } catch(IOException e) {
                System.err.println("AcquisitionLoop exception");
                e.printStackTrace();
                running = false;
            }
        }
    }

    public void stopLoop() {
        this.running = false;
        super.interrupt();
    }
}
