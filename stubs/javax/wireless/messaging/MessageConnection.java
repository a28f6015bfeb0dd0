// Stand-in for the Wireless Messaging API (JSR 120), which MicroEmulator does not serve:
// only the members SmsSender calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection
{
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
