/*
 * Stand-in for the Wireless Messaging API (JSR-120); see Message.java. A text message's body.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
