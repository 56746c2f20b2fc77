/*
 * Keeps an ordered list of result strings, persisted as JSON under the "txQueue" preference, and
 * sends them to Desktop one at a time through a DesktopCommunication it creates. A write appends
 * and, when nothing is in flight, sends the head. Each send starts a once-a-second connection poll
 * which, once connected, arms a ten-second timer that resends the head if it is still queued. When
 * a confirm reaches SendCallback, the head is dropped and the next entry is sent, or the sending
 * flag is cleared once the list is empty. LibraryPreferencesManager.initialize must have run
 * before construction, since loading reads preferences.
 */
package com.raltevex.desktopcommunicationlibrary;

import android.util.Log;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * CommunicationQueue class representing a persisted queue of results to send to Desktop
 *
 */

public class CommunicationQueue {

    private static String TAG = CommunicationQueue.class.getSimpleName();
    private DesktopCommunication desktopCommunication;
    private ScheduledExecutorService queueMonitor;
    private ScheduledExecutorService connectionMonitor;
    /**
     * Counts timer-driven resends; it only grows inside this class and is reset only through
     * setRetries.
     */
    private int retries = 0;
    /**
     * True from the first send until a confirm finds the list empty; while it is set, writes only
     * append and do not start another send.
     */
    private boolean sending = false;
    private List<String> txQueue = new ArrayList<>();

    /**
     * Get tag name
     * @return tag name
     */
    static String getTag() {
        return TAG;
    }

    /**
     * Communication queue constructor
     * @param configurationReceiver
     * @param port
     */
    public CommunicationQueue(DesktopCommunication.ConfigurationReceiver configurationReceiver, int port) {
        // DesktopCommunication calls this SendCallback on every CONFIRM it receives, which is how
        // a confirm advances this queue.
        this.desktopCommunication = new DesktopCommunication(configurationReceiver, port, new CommunicationQueue.SendCallback());
        this.loadTxQueue();
    }

    /**
     * Get DesktopCommunication class
     * @return DesktopCommunication class
     */
    public DesktopCommunication getDesktopCommunication() {
        return this.desktopCommunication;
    }

    /**
     * Retrieve persisted communication save queue from local storage
     */
    private void loadTxQueue() {
        String txQueueString = LibraryPreferencesManager.getString("txQueue", "");
        if (!txQueueString.isEmpty()) {
            Gson gson = new Gson();
            // Restores entries left from an earlier run; they are not sent until a write,
            // writeTxQueue() or the timer started through startMonitor sends the head.
            this.txQueue = (List)gson.fromJson(txQueueString, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
    }

    public synchronized String readTxQueue() {
        // Peeks without removing; null means the list is empty.
        return !this.txQueue.isEmpty() ? (String)this.txQueue.get(0) : null;
    }

    public synchronized void writeTxQueue(List<String> results) {
        // Example: empty list, not sending, input ["a","b"]: "a" is added and sent at once, "b" is
        // only appended because sending is already set.
        for (String result : results) {
            this.txQueue.add(result);
            if (!this.sending) {
                this.sending = true;
                this.pushResults((String) this.txQueue.get(0));
            }
        }
        // Saved once after all appends, so a restart keeps every unconfirmed entry.
        this.saveTxQueue();
    }

    public synchronized void writeTxQueue(String results) {
        this.txQueue.add(results);
        if (!this.sending) {
            this.sending = true;
            this.pushResults((String) this.txQueue.get(0));
        }
        this.saveTxQueue();
    }

    /**
     * Sends the head even when sending is already set; with an empty list it only clears the flag.
     */
    public synchronized void writeTxQueue() {
        Log.i(TAG, "Force pushing results");
        String result = this.readTxQueue();
        if (result != null) {
            this.sending = true;
            this.pushResults(result);
        } else {
            this.sending = false;
        }
        this.saveTxQueue();
    }

    private void pushResults(String results) {
        Log.i(TAG, "Pushing results");
        this.desktopCommunication.sendTestSuiteResults(results);
        // Each send restarts the connection poll, which in turn leads to the ten-second resend
        // timer.
        this.startConnectionMonitor();
    }

    /**
     * Poll the connection every second until it is available, then start the queue monitor
     */
    private synchronized void startConnectionMonitor() {
        Log.i(TAG, "monitorConnection: start");
        if (this.connectionMonitor != null) {
            // Stopping the previous poll keeps at most one scheduled poll per queue.
            this.connectionMonitor.shutdown();
        }
        final ScheduledExecutorService monitor = Executors.newScheduledThreadPool(5);
        this.connectionMonitor = monitor;
        monitor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // Needs the line to report a connection and DesktopCommunication's lost flag to be
                // clear; the poll stops itself first so the timer is started once per successful
                // check.
                if (CommunicationQueue.this.desktopCommunication.getCommunicationLine().isConnectionAvailable() && !CommunicationQueue.this.desktopCommunication.isConnectionLost()) {
                    monitor.shutdown();
                    Log.i(CommunicationQueue.getTag(), "run: Monitor connection: Connected");
                    CommunicationQueue.this.startQueueMonitor();
                }
            }
        }, 0L, 1L, TimeUnit.SECONDS);
    }

    private void startQueueMonitor() {
        Log.i(TAG, "monitorQueue: ");
        final ScheduledExecutorService monitor = Executors.newSingleThreadScheduledExecutor();
        this.queueMonitor = monitor;
        // Runs once after ten seconds; a confirm before then cancels it through shutdownNow in
        // SendCallback.
        monitor.schedule(new Runnable() {
            public void run() {
                monitor.shutdown();
                if (CommunicationQueue.this.desktopCommunication.isConnectionLost()) {
                    Log.i(CommunicationQueue.getTag(), "Connection lost, monitor connection again");
                    CommunicationQueue.this.startConnectionMonitor();
                } else if (!CommunicationQueue.this.txQueue.isEmpty()) {
                    Log.i(CommunicationQueue.getTag(), String.format("Queue is not empty, retry #%1$d", CommunicationQueue.this.retries));
                    // Resend path: handleSendResult(false) keeps the head and pushes it again,
                    // restarting the poll and timer, so an unconfirmed entry is retried about
                    // every ten seconds while connected.
                    CommunicationQueue.this.retries++;
                    (new CommunicationQueue.SendCallback()).handleSendResult(false);
                }
            }
        }, 10L, TimeUnit.SECONDS);
     }

    public int getRetries() {
        return this.retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    private void clearStoredTxQueue() {
        LibraryPreferencesManager.remove("txQueue");
    }

    private void saveTxQueue() {
        // Stores the whole current list as a JSON array, replacing what was saved.
        LibraryPreferencesManager.putString("txQueue", (new Gson()).toJson(this.txQueue));
    }

    public void clearTxQueue() {
        // Empties only the in-memory list and leaves the sending flag unchanged; the saved copy
        // changes at the next save.
        this.txQueue.clear();
    }

    public void startMonitor() {
        // Starts the poll without sending; if the list is non-empty when the ten-second timer
        // fires, the head is resent.
        this.startConnectionMonitor();
    }

    /**
     * Receives send outcomes: true from DesktopCommunication's CONFIRM handling, false from the
     * queue timer.
     */
    class SendCallback implements Callback {
        private SendCallback() {
        }

        public void call(Object connected) {
            this.handleSendResult((Boolean)connected);
        }

        public void handleSendResult(Boolean result) {
            if (result) {
                synchronized(CommunicationQueue.this) {
                    if (!CommunicationQueue.this.txQueue.isEmpty()) {
                        // Any confirm drops the current head; the stored key is removed here and
                        // rewritten by saveTxQueue below.
                        CommunicationQueue.this.txQueue.remove(0);
                        CommunicationQueue.this.clearStoredTxQueue();
                    }
                    if (CommunicationQueue.this.queueMonitor != null) {
                        // Cancels the pending resend timer for the entry just confirmed.
                        CommunicationQueue.this.queueMonitor.shutdownNow();
                    }
                }
            }

            synchronized(CommunicationQueue.this) {
                // Both outcomes end here: the head, new or unchanged, is sent, or sending is
                // cleared so the next write starts a send.
                String nextresult = CommunicationQueue.this.readTxQueue();
                if (nextresult != null) {
                    CommunicationQueue.this.pushResults(nextresult);
                } else {
                    CommunicationQueue.this.sending = false;
                }

                CommunicationQueue.this.saveTxQueue();
            }
        }
    }
}
