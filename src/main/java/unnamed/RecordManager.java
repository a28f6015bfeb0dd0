/*
 * Wraps one RMS record store, opened or created by name. Every operation prints and swallows
 * exceptions. If the open fails, the store stays null, writes change nothing, and readRecord falls
 * back to the bytes of "0".
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordManager
{
    private RecordStore recordStore;

    public RecordManager(String name)
    {
        try
        {
            recordStore = RecordStore.openRecordStore(name, true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void write(byte[] data, int offset, int length)
    {
        try
        {
            // Appends a new record; the store assigns its id, starting from 1.
            recordStore.addRecord(data, offset, length);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final byte[] readRecord(int id)
    {
        try
        {
            return recordStore.getRecord(id);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Fallback when the id is absent or the store never opened.
        return "0".getBytes();
    }

    public final void writeRecord(int id, byte[] data, int offset, int length)
    {
        try
        {
            // Replaces an existing record and fails if the id does not exist yet.
            recordStore.setRecord(id, data, offset, length);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
