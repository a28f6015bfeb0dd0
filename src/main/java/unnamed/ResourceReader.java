/*
 * Loads a text resource whole and answers key=value lookups on it. The constructor reads all
 * bytes, decodes them as UTF-8 and trims the result into rawData, and getValue searches that
 * string for a key. The input stream sits in a static field shared by all instances.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 资源读取类
 */
public final class ResourceReader {
    private static InputStream resourceStream;
    private String rawData;

    public ResourceReader(final String path) {
        rawData = null;
        resourceStream = getClass().getResourceAsStream(path);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            int readByte = 0;
            while (true) {
                // Reads byte by byte until -1. An IOException is printed, and whatever bytes were
                // read are still used.
                readByte = resourceStream.read();
                if (readByte == -1) {
                    break;
                }
                buffer.write(readByte);
            }
            resourceStream.close();
        } catch (IOException exception) {
            System.out.println(exception.toString());
        }
        byte[] bytes = buffer.toByteArray();
        String content = "";
        try {
            content = new String(bytes, "UTF-8");
            buffer.close();
        } catch (Exception exception2) {
            System.out.println(exception2.toString());
        }
        rawData = content.trim();
    }

    public final String getValue(final String key) {
        String targetPattern = null;
        if (rawData == null || rawData == "") {
            return "";
        }
        targetPattern = rawData;
        // The value starts after the first occurrence of the key followed by =, and runs to the
        // next CRLF, else the next LF, else the end. For "a=1\nd=Hi" and key "d", keyStart is 4
        // and neither search from 4 finds a break, so the value is "Hi".
        String keyPattern = key + "=";
        int keyStart = targetPattern.indexOf(keyPattern);
        int keyEnd = targetPattern.indexOf("\r\n", keyStart);
        if (keyEnd < 0) {
            keyEnd = targetPattern.indexOf("\n", keyStart);
            if (keyEnd < 0) {
                keyEnd = targetPattern.length();
            }
        }
        if (keyStart >= 0) {
            return "" + targetPattern.substring(keyStart + key.length() + 1, keyEnd);
        }
        // A missing key gives an empty string, not null.
        return "";
    }
}
