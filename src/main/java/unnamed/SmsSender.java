/*
 * Sends one text SMS through the Wireless Messaging API and reports the outcome as a byte code.
 */
package unnamed;

import java.io.IOException;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public final class SmsSender {

    /**
     * 发送短信
     * 
     * @param content  短信内容
     * @param address  接收短信的号码
     * @return  {@code byte} 值:
     *              <ul>
     *                  <li>      0 代表成功
     *                  <li>      1 代表权限不足
     *                  <li>      2 代表其他错误
     *              </ul> 
     */
    public static byte sendSms(final String content, final String address) {
        // Starts at 2, so any failure other than a SecurityException, including an IOException,
        // returns 2.
        byte result = 2;
        MessageConnection smsConnection = null;
        try {
            smsConnection = (MessageConnection) Connector.open("sms://" + address);
            TextMessage smsTextMsg = (TextMessage) smsConnection.newMessage("text");
            smsTextMsg.setAddress("sms://" + address);
            smsTextMsg.setPayloadText(content);
            smsConnection.send(smsTextMsg);
            result = 0;
        } catch(SecurityException ex) {
            result = 1;
        } catch(IOException ex) {
        } catch (Exception e) {
        } finally {
            // The connection is closed whether or not sending worked. A failure to close is only
            // printed and does not change the result.
            try {
                if(smsConnection != null) {
                    smsConnection.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        
        return result;
    }
}
