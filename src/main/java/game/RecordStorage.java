/*
 * Keeps string values in one record store, each record holding a single UTF string of the key
 * followed by the value. readValue and saveValue both open the store first and use findRecord to
 * scan for the record whose text contains the key. saveValue closes the store after writing, while
 * readValue leaves it open.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class RecordStorage {
    RecordStore store;

    final String storeName;

    public RecordStorage() {
        storeName = "spe_mou__";
    }

    /**
     * Returns an empty string when no record matches or reading fails; the value is the stored
     * text after the key's length.
     */
    public String readValue(String key) {
        openStore();

        String value = "";

        try {
            int record = findRecord(key);

            if (record < 0) return "";

            byte[] data = store.getRecord(record);
            DataInputStream d = new DataInputStream(new ByteArrayInputStream(data));
            value = d.readUTF().substring(key.length());
        }
        catch (Exception e) {
        }

        return value;
    }

    /**
     * A matching record is overwritten in place, otherwise a new record is added.
     */
    public void saveValue(String value, String key) {
        openStore();

        int record = findRecord(key);

        ByteArrayOutputStream outbuf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(outbuf);

        try {
            out.writeUTF(key + "" + value);
            byte[] data = outbuf.toByteArray();

            if (record > -1)
                store.setRecord(record, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);

            store.closeRecordStore();

            out.close();
        }
        catch (Exception e) {
        }
    }

    /**
     * Matches by indexOf, not by prefix, so key "a" also finds a record holding "ba1". Returns -1
     * when nothing matches or the store fails.
     */
    private int findRecord(String key) {
        int record = -1;
        try {
            RecordEnumeration recs = store.enumerateRecords(null, null, false);
            for (int rn; recs.hasNextElement(); ) {
                rn = recs.nextRecordId();
                byte[] data = store.getRecord(rn);
                DataInputStream d = new DataInputStream(new ByteArrayInputStream(data));
                String saved = d.readUTF();
                if (saved.indexOf(key) > -1) {
                    record = rn;
                    break;
                }
            }
        }
        catch (Exception ex) {
        }

        return record;
    }

    /**
     * Create set to true makes the store if it does not exist; a failure leaves store as it was.
     */
    void openStore() {
        try {
            store = RecordStore.openRecordStore(storeName, true);
        }
        catch (Exception ex) {
        }
    }

}
