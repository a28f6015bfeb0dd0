// Stand-in for the Wireless Messaging API (JSR 120), which MicroEmulator does not serve:
// only the members SmsSender calls.
package javax.wireless.messaging;

public interface TextMessage extends Message
{
    void setPayloadText(String text);
}
