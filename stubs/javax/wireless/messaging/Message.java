/*
 * Stand-in for the Wireless Messaging API (JSR-120), which MicroEmulator 2.0.4 lacks and no
 * registry serves. It is the SMS billing channel of PurchaseCanvas: only the members that
 * PurchaseCanvas calls. Nothing here sends anything; MicroEmulator's Connector has no sms: scheme,
 * so opening a MessageConnection fails and a purchase stays unpaid.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
