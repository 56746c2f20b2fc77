/*
 * Receives the messages a line passes on from its daemon thread.
 */
package com.raltevex.protobuf.communication;

import com.raltevex.protobuf.communication.messages.AsciMessage;

public interface MessageHandler {
    void handle(AsciMessage.Message m);
}
