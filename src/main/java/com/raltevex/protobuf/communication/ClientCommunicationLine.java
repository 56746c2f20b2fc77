/*
 * Keeps a TCP client link to a fixed host and port on a daemon thread, retrying until it connects
 * and reconnecting whenever the link drops. Once connected, the daemon sends an ACK, starts an
 * AcquisitionLoop and a TransmissionLoop over the socket streams with the inherited queues, then
 * dispatches received messages. PINGs are answered with PINGBACK and all other messages go to
 * registered handlers. connect starts the daemon, and disconnect must run before connect can be
 * called again.
 */
package com.raltevex.protobuf.communication;

import com.raltevex.protobuf.communication.messages.AsciMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ClientCommunicationLine extends CommunicationLine {
    private Socket socket;
    private ConnectionDaemon daemon;

    private String host;
    private int port;
    private int connectTimeout;
    private int readTimeout;

    private volatile boolean connected;

    public ClientCommunicationLine(String host, int port, int connectTimeout, int readTimeout) {
        super();
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.connected = false;
    }

    public void connect() throws IllegalStateException {
        if(daemon != null) {
            throw new IllegalStateException("Client is already connected");
        }
        this.daemon = new ConnectionDaemon();
        this.daemon.setName("Client connection deamon and message handler (" +port+ ")");
        this.daemon.start();
    }

    public void disconnect() throws IllegalStateException {
        if(daemon != null) {
            // This only clears the flag. join then waits until the daemon's current step ends,
            // which can be a connect attempt, a 2.5 s retry sleep or a 7.5 s queue wait.
            this.daemon.requestStop();
            try {
                this.daemon.join();
            } catch (InterruptedException ignored) {
            }
            this.daemon = null;
        }
        this.connected = false;
    }

    @Override
    public void killConnection() {
        this.disconnect();
    }

    @Override
    public void resetConnection() throws IllegalStateException {
        // disconnect clears daemon, so connect does not throw here.
        this.disconnect();
        this.connect();
    }

    public boolean isClientConnected() {
        return connected;
    }

    @Override
    public boolean isConnectionAvailable() {
        return connected;
    }

    class ConnectionDaemon extends Thread
    {
        volatile boolean running = true;

        public ConnectionDaemon() {
        }


        public void run()
        {
            // Each pass connects, serves messages until the link fails, then releases everything,
            // so the line keeps reconnecting until requestStop clears running.
            while(running) {
                try {
                    openConnection();
                    handleMessages();
                } catch (IOException ignored) {
                }
                tearDown();
            }
        }

        public void openConnection() throws IOException {
            System.out.println("connecting");
            // Retries every 2.5 s until a connect succeeds or a stop is requested; a host name
            // that cannot be resolved counts as a failed attempt.
            while(true) {
                if(!running) {
                    break;
                }
                try
                {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(InetAddress.getByName(host), port), connectTimeout);
                    if(socket.isConnected()) {
                        // With this read timeout a silent peer makes the AcquisitionLoop's read
                        // throw, which ends that loop and, with it, message handling.
                        socket.setSoTimeout(readTimeout);
                        break;
                    }else{
                        socket.close();
                    }

                }catch(IOException e) {
                    try {
                        Thread.sleep(CLIENT_WAIT_RECONNECT_MILLISECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            if(!running) {
                tearDown();
                return;
            }

            System.out.println("connected");
            out = socket.getOutputStream();
            in = socket.getInputStream();

            // The server reads nothing else until this ACK arrives, so it is written straight to
            // the stream before the TransmissionLoop exists.
            AsciMessage.Message.newBuilder().setType(AsciMessage.Message.Type.ACK).build().writeDelimitedTo(out);

            // Both loops use the inherited queues, so messages queued with writeTxQueue while
            // disconnected are sent once the next link is up.
            acquisitionLoop = new AcquisitionLoop(in, rxQueue);
            acquisitionLoop.setName("Acquisition Loop");
            acquisitionLoop.start();

            transmitLoop = new TransmissionLoop(out, txQueue);
            transmitLoop.setName("Transmission Loop");
            transmitLoop.start();

            connected = true;

            if(delegate != null) {delegate.onConnect();}
        }

        public void tearDown() throws IllegalStateException {
            // Streams and socket are closed before the loops are joined, so a read blocked in the
            // AcquisitionLoop fails and its join can return.
            if(in != null) {
                try {in.close();} catch (IOException ignored) {}
                in = null;
            }

            if(out != null) {
                try {out.close();} catch (IOException ignored) {}
                out = null;
            }

            if(socket != null) {
                try {socket.close();} catch (IOException ignored) {}
                socket = null;
            }

            if(acquisitionLoop != null) {
                acquisitionLoop.stopLoop();
                try {acquisitionLoop.join();} catch (InterruptedException ignored) {}
                acquisitionLoop = null;
            }

            if(transmitLoop != null) {
                transmitLoop.stopLoop();
                try {transmitLoop.join();} catch (InterruptedException ignored) {}
                transmitLoop = null;
            }

            if(delegate != null) {
                delegate.onConnectionLost();
            }

            connected = false;
        }

        public void requestStop() {
            running = false;
        }

        private void handleMessages() {
            System.out.println("handling message");
            // Ends when a stop is requested or either loop has finished, for example after a read
            // timeout or a closed stream.
            while (running &&
                       acquisitionLoop != null && acquisitionLoop.isAlive() &&
                       transmitLoop != null && transmitLoop.isAlive()) {
                AsciMessage.Message msg;
                try {
                    // The server pings every 5 s, so 7.5 s with nothing received counts as a lost
                    // link and leads to a reconnect.
                    msg = rxQueue.poll(CLIENT_CONNECTION_TIMEOUT, ClientCommunicationLine.CLIENT_CONNECTION_TIMEOUT_UNIT);
                } catch (InterruptedException e) {
                    break;
                }

                if(msg == null) {
                    System.out.println("ping timeout");
                    break;
                }

                System.out.println(msg.getType().toString());

                switch(msg.getType()) {
                    case PING:
                         // PINGs are answered here and not passed to handlers; the comparator puts
                         // this PINGBACK ahead of queued data messages.
                         writeTxQueue(AsciMessage.Message.newBuilder().setType(AsciMessage.Message.Type.PINGBACK).build());
                        break;
                    default:
                        notifyAllHandler(msg);
                        break;
                }
            }
        }
    }
}
