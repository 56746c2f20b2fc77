/*
 * Callbacks for a line's link coming up and going down.
 */
package com.raltevex.protobuf.communication;

public interface CommunicationLineDelegate {
    void onConnectionLost();
    void onConnect();
}
