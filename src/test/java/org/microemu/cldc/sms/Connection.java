/*
 * Lets tests choose how an SMS send ends: open returns a fresh connection carrying the given name,
 * newMessage returns a text message that keeps only its payload, and send either throws or records
 * the name and payload in the shared static sent.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * The tests' own sms:// connection, which MicroEmulator opens by this name. It answers unpaid
 * (the message is not sent) unless a test sets answer to PAID or REFUSED.
 */
public class Connection implements ClosedConnection, MessageConnection
{
    public static final int UNPAID = 0, PAID = 1, REFUSED = 2;
    /**
     * Static, so one setting holds for every connection and test until changed back.
     */
    public static int answer = UNPAID;
    /**
     * The last successful send: the name given to open, a space, then the payload text.
     */
    public static String sent;

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException
    {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type)
    {
        return new TextMessage()
        {
            private String text;

            // The address set on the message is ignored; send uses the name from open.
            public void setAddress(String address)
            {
            }

            public void setPayloadText(String text)
            {
                this.text = text;
            }

            // send builds its record from this payload text.
            public String toString()
            {
                return text;
            }
        };
    }

    public void send(Message message) throws IOException
    {
        if (answer == REFUSED)
        {
            throw new SecurityException("refused");
        }
        // Any answer other than PAID, including UNPAID, fails with an IOException.
        if (answer != PAID)
        {
            throw new IOException("unpaid");
        }
        sent = address + " " + message;
    }

    public void close()
    {
    }
}
