/*
 * Keeps the high-score table in a single record of an RMS record store named after the MIDlet. The
 * constructor reads record 1 into the public fields, and save writes every field back in the same
 * order. Reader and writer must stay in step: five name and score pairs, then the best level, then
 * a flag and the optional records string. Any exception is printed and otherwise ignored, so the
 * caller always gets an object.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The score store: the top 5 names and scores, the highest scene unlocked and the
 * "name::email::country::" string of the name form. The constructor loads them from the record
 * store and save() saves them all, so they survive a restart.
 */
public class ScoreStore
{
    /**
     * These defaults remain when the store is empty, and every slot left unread keeps its default
     * if a read fails partway.
     */
    public String[] names = {"---", "---", "---", "---", "---"};
    public int[] scores = new int[5];
    public int bestLevel;
    public String records;

    public ScoreStore()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("supertonicMan60", true);
            if(store.getNumRecords() > 0)
            {
                // MIDP numbers records from 1, and save only adds a record while the store is
                // empty, so the data is always record 1.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for(int i = 0; i < 5; i++)
                {
                    names[i] = in.readUTF();
                    scores[i] = in.readInt();
                }
                bestLevel = in.readInt();
                // The flag tells whether a records string follows; save writes one only when
                // records is non-null, because writeUTF cannot take null.
                if(in.readBoolean())
                    records = in.readUTF();
            }
            store.closeRecordStore();
        }
        catch(Exception ex)
        {
            System.out.println(ex);
        }
    }

    public void save()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for(int i = 0; i < 5; i++)
            {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            out.writeInt(bestLevel);
            out.writeBoolean(records != null);
            if(records != null)
                out.writeUTF(records);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("supertonicMan60", true);
            // The first save adds the record; later saves overwrite record 1, so the store never
            // grows beyond one record.
            if(store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch(Exception ex)
        {
            System.out.println(ex);
        }
    }
}
