package com.raltevex.prodiagnosticscore.utils;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * One-shot SNTP query. The fields change only on success, so after a failure the getters still
 * return the previous values, or 0 if none.
 */
public class SntpClient {

    private long ntpTime;
    private long ntpTimeReference;
    private long roundTripTime;

    /**
     * Sends an SNTP request to the given host and processes the response.
     *
     * @param host host name of the server.
     * @param timeout network timeout in milliseconds.
     * @return true if the transaction was successful.
     */
    public boolean requestTime(String host, int timeout){

        DatagramSocket socket = null;
        try{
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            // 48-byte NTP packet, sent to port 123.
            byte[] buf = new byte[48];
            DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 123);

            // NTP version 3, client mode
            buf[0] = 0x1b;

            // Record the time the request was sent
            long requestTicks = System.currentTimeMillis();
            // elapsedRealtime is monotonic, so the round trip is unaffected by wall-clock changes
            // during the request.
            long requestTime = SystemClock.elapsedRealtime();
            // The client transmit time goes at offset 40; the server echoes it back in the
            // originate field at offset 24.
            writeNtpTimestamp(buf, 40, requestTicks);

            socket.send(packet);
            // The response is read into the same buffer, overwriting the request.
            packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
            long responseTime = SystemClock.elapsedRealtime();
            long roundTrip = responseTime - requestTime;
            // The wall time at response is derived from the request wall time plus the monotonic
            // elapsed time, instead of reading the wall clock again.
            long responseTicks = requestTicks + roundTrip;

            // millisSinceEpoch at the client when the request was sent, echoed by the server
            long originateTime = readNtpTimestamp(buf, 24);

            // millisSinceEpoch at the server when the request was received (see RFC-1305)
            long receiveTime = readNtpTimestamp(buf, 32);

            // millisSinceEpoch at the server when the response was sent (see RFC-1305)
            long transmitTime = readNtpTimestamp(buf, 40);

            // the current time: client time at the response plus the clock offset
            long serverTime = responseTicks + ((receiveTime - originateTime) + (transmitTime - responseTicks)) / 2;

            // set NTP time, NTP reference time and NTP round trip time
            ntpTime = serverTime;
            ntpTimeReference = responseTime;
            // The round trip excludes the time the server held the packet. Example: 100 ms
            // measured, server receive-to-transmit 4 ms, gives 96 ms.
            roundTripTime = roundTrip - (transmitTime - receiveTime);

            return true;

        }catch (Exception e){
            // Timeout, unknown host or any other exception all report false.
            return false;
        } finally {
            if(socket != null){
                socket.close();
            }
        }
    }

    /**
     * Returns the value of the last successfully obtained NTP time
     */
    public long getNtpTime(){ return ntpTime; }

    /**
     * if time was obtained successfully, this returns the device uptime (result of SystemClock.elapsedRealtime)
     * at the time this time was obtained
     */
    public long getNtpTimeReference(){ return ntpTimeReference; }

    /**
     * if time was obtained successfully, this returns the round trip time (delta between sending the request and receiving the response)
     */
    public long getRoundTripTime(){ return roundTripTime; }

    /**
     * Big-endian 32-bit read. Each signed byte is mapped to 0..255 (byte 0xFF, i.e. -1, becomes
     * 255). The result is a long so values of 2^31 and above stay positive.
     */
    private long readUnsignedInt(byte[] bytes, int i){

        int b0 = bytes[i];
        int b1 = bytes[i + 1];
        int b2 = bytes[i + 2];
        int b3 = bytes[i + 3];

        // Convert each signed byte to its unsigned value
        return  ((long) ((b0 & 0x80) == 0x80 ? (b0 & 0x7F) + 0x80 : b0) << 24)  +
                ((long) ((b1 & 0x80) == 0x80 ? (b1 & 0x7F) + 0x80 : b1) << 16)  +
                ((long) ((b2 & 0x80) == 0x80 ? (b2 & 0x7F) + 0x80 : b2) << 8)  +
                ((b3 & 0x80) == 0x80 ? (b3 & 0x7F) + 0x80 : b3);
    }

    private long readNtpTimestamp(byte[] bytes, int i){

        // NTP seconds count from 1900; 2208988800 is the standard NTP-to-Unix epoch offset. The
        // 32-bit fraction becomes ms: 0x80000000 gives 500.
        return ((readUnsignedInt(bytes,  i) - 2208988800L) * 1000L + (readUnsignedInt(bytes,  i + 4) * 1000L) / 0x100000000L);
    }

    private void writeNtpTimestamp(byte[] buffer, int offset, long millis){

        long seconds = millis / 1000L;
        // Despite its name, "nanos" holds the 32-bit binary fraction of a second: 500 ms gives
        // 0x80000000.
        long nanos = ((millis - seconds * 1000L) * 0x100000000L) / 1000L;

        long v = seconds + 2208988800L;
        buffer[offset++] = (byte) (v >> 24);
        buffer[offset++] = (byte) (v >> 16);
        buffer[offset++] = (byte) (v >> 8);
        buffer[offset++] = (byte) (v >> 0);

        v = nanos;
        buffer[offset++] = (byte) (v >> 24);
        buffer[offset++] = (byte) (v >> 16);
        buffer[offset++] = (byte) (v >> 8);
        // The lowest fraction byte is random rather than real bits. It is worth under 1/2^24 s, so
        // the millisecond value is unchanged.
        buffer[offset] = (byte) (Math.random() * 255.0);
    }
}
