/*
 * Orders messages in the receive and transmit priority queues so that PING, PINGBACK and ACK come
 * out before other messages.
 */
package com.raltevex.protobuf.communication;

import com.raltevex.protobuf.communication.messages.AsciMessage;

import java.util.Comparator;

public class MessageComparator implements Comparator<AsciMessage.Message> {
    // Control messages (PING, PINGBACK, ACK) are placed ahead of all others
    public int compare(AsciMessage.Message firstMsg, AsciMessage.Message secondMsg) {
        int result;
        // Only the first message's type is checked.
        if(firstMsg.getType() == AsciMessage.Message.Type.PING ||
           firstMsg.getType() == AsciMessage.Message.Type.PINGBACK ||
           firstMsg.getType() == AsciMessage.Message.Type.ACK) {
            result = -1;
        } else {
            result = 1;
        }
        return result;
    }
}
