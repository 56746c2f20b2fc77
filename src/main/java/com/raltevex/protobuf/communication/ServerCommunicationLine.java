/*
 * Listens on a port on a daemon thread, serves one accepted client, and listens again after that
 * link ends. After accepting, it waits for the client's ACK, then starts an AcquisitionLoop and a
 * TransmissionLoop on the inherited queues and passes received messages to handlers. While
 * serving, it sends a PING every 5 s, and a check scheduled 2.5 s later ends the link if no timely
 * PINGBACK was recorded. accept starts the daemon, and close must run before accept can be called
 * again.
 */
package com.raltevex.protobuf.communication;

import com.raltevex.protobuf.communication.messages.AsciMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ServerCommunicationLine extends CommunicationLine {
    private ServerSocket serverSocket;
    private Socket clientSocket;
    private ScheduledExecutorService scheduler;

    private ServerDaemon daemon;

    private int port;

    private boolean open;

    private boolean pingSent;

    public ServerCommunicationLine(int port) {
        super();
        this.port = port;
        this.open = false;
        this.pingSent = false;
    }

    public void accept() throws IllegalStateException {
        if(daemon != null) {
            throw new IllegalStateException("Server is already open");
        }
        this.daemon = new ServerDaemon();
        this.daemon.setName("Server deamon and message handler");
        this.daemon.start();
    }

    public void close() {
        if(daemon != null) {
            daemon.requestStop();
            // The field is copied to a local because the daemon may set it to null at any moment.
            // Closing it makes a blocked accept throw, so the daemon sees the stop flag instead of
            // waiting for a client.
            ServerSocket listening = serverSocket;
            if(listening != null) {
                try {listening.close();} catch (IOException ignored) {}
            }
            try {
                this.daemon.join();
            } catch (InterruptedException ignored) {
            }
            this.daemon = null;
            this.open = false;
        }
    }

    public int getPort() {
        return port;
    }

    public boolean isServerOpen() {
        return this.open;
    }

    @Override
    public void resetConnection() throws IllegalStateException {
        this.close();
        this.accept();
    }

    @Override
    public boolean isConnectionAvailable() {
        return this.open;
    }

    @Override
    public void killConnection() {
        this.close();
    }

    class ServerDaemon extends Thread
    {
        volatile long lastPingbackTime;
        volatile long lastPingTime;

        volatile boolean running = true;

        /**
         * Set by the scheduled check on the scheduler thread and read by the daemon, hence
         * volatile.
         */
        volatile boolean pingbackMissed;

        public ServerDaemon() {
            this.lastPingbackTime = System.nanoTime();
            this.lastPingTime = System.nanoTime();
        }

        public void run()
        {
            // Each pass accepts one client, serves it until the link fails, then releases
            // everything and listens again until requestStop.
            while(running) {
                try {
                    acceptClient();
                    handleMessages();
                } catch (IOException | NullPointerException ignored) {
                }
                tearDown();
            }
        }

        public void acceptClient() throws IOException {
            while(true) {
                if(!running) {
                    break;
                }
                try{
                    // A new ServerSocket is bound on every attempt; if binding or accept fails,
                    // the attempt waits 1 s and retries.
                    serverSocket = new ServerSocket();
                    serverSocket.bind(new InetSocketAddress(port));

                    clientSocket = serverSocket.accept();
                    if(clientSocket.isConnected() && !serverSocket.isClosed()) {
                        break;
                    }else{
                        clientSocket.close();
                        serverSocket.close();
                    }
                }catch(IOException e){
                    try {
                        Thread.sleep(SERVER_REOPEN_DELAY);
                    } catch (InterruptedException ignored) {}
                }
            }

            if(!running) {
                tearDown();
                return;
            }

            out = clientSocket.getOutputStream();
            in = clientSocket.getInputStream();

            while(true) {
                // Reads and discards messages until the client's ACK arrives. At end of stream
                // parseDelimitedFrom returns null, and the resulting NullPointerException is
                // caught in run, which tears down and listens again.
                if(AsciMessage.Message.parseDelimitedFrom(in).getType() == AsciMessage.Message.Type.ACK) {
                    break;
                }
            }

            // The loops start only after the handshake, so the ACK never reaches rxQueue or the
            // handlers.
            acquisitionLoop = new AcquisitionLoop(in, rxQueue);
            acquisitionLoop.setName("Acquisition Loop");
            acquisitionLoop.start();

            transmitLoop = new TransmissionLoop(out, txQueue);
            transmitLoop.setName("Transmission Loop");
            transmitLoop.start();

            open = true;

            if(delegate != null) {delegate.onConnect();}
        }

        public void requestStop() {
            running = false;
        }

        public void tearDown() throws IllegalStateException {
            if(acquisitionLoop != null) {
                acquisitionLoop.stopLoop();
                try {
                    acquisitionLoop.join();
                } catch (InterruptedException ignored) {
                }
                acquisitionLoop = null;
            }

            if(transmitLoop != null) {
                transmitLoop.stopLoop();
                try {
                    transmitLoop.join();
                } catch (InterruptedException ignored) {
                }
                transmitLoop = null;
            }

            if(in != null) {
                try {in.close();} catch (IOException ignored) {}
                in = null;
            }

            if(out != null) {
                try {out.close();} catch (IOException ignored) {}
                out = null;
            }

            if(clientSocket != null) {
                try {clientSocket.close();} catch (IOException ignored) {}
                clientSocket = null;
            }

            if(serverSocket != null) {
                try {serverSocket.close();} catch (IOException ignored) {}
                serverSocket = null;
            }

            if(scheduler != null) {
                // shutdownNow discards any pending pingback check from this link.
                scheduler.shutdownNow();
                scheduler = null;
            }

            open = false;

            if(delegate != null) {delegate.onConnectionLost();}
        }

        private void handleMessages() {
            // A new scheduler is needed for each link because tearDown shuts the previous one
            // down.
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // Cleared for each link; the scheduled check sets it to end this loop.
            pingbackMissed = false;
            while (running && !pingbackMissed &&
                    acquisitionLoop != null && acquisitionLoop.isAlive() &&
                    transmitLoop != null && transmitLoop.isAlive()) {
                AsciMessage.Message msg = null;
                try {
                    // Waits at most 500 ms so the ping timer below is checked at least twice a
                    // second even when nothing arrives.
                    msg = rxQueue.poll(POLL_TIMEOUT, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ignored) {
                }
                if(msg != null) {
                    switch(msg.getType()) {
                        case PINGBACK:
                            // Only the arrival time is recorded, for the scheduled check to
                            // compare with the last ping; PINGBACKs are not passed to handlers.
                            lastPingbackTime = System.nanoTime();
                            break;
                        default:
                            notifyAllHandler(msg);
                            break;
                    }
                }

                // pingSent starts false, so the first pass after the line is created pings at
                // once. After that a ping goes out once 5 s have passed since the last one: with a
                // ping at t=0 and 500 ms polls, the next goes out between 5.0 and 5.5 s.
                if(System.nanoTime() - lastPingTime > SERVER_PING_DELAY || !pingSent) {
                    pingSent = true;
                    writeTxQueue(AsciMessage.Message.newBuilder().setType(AsciMessage.Message.Type.PING).build());
                    lastPingTime = System.nanoTime();
                    // Drop the link when the pingback did not arrive in time
                    scheduler.schedule(new Runnable(){
                        public void run(){
                            // For a ping at t=0 the check runs at t=2.5 s. If no PINGBACK has
                            // arrived, lastPingTime is still the larger value, so the link is
                            // dropped and the server listens again. A pingback arriving more than
                            // 2.5 s after the ping also drops it.
                            if(lastPingbackTime - lastPingTime > SERVER_PINGBACK_TIMEOUT || lastPingTime > lastPingbackTime) {
                                pingbackMissed = true;
                            }
                        }
                    }, SERVER_PINGBACK_TIMEOUT, TimeUnit.NANOSECONDS);
                }
            }
        }
    }
}
