/*
 * Saves and loads byte arrays in MIDP record stores. The public methods map a logical slot to a
 * store name and record id, and two private helpers open the store, write or read, and close it.
 * Slot names pass through DataCodec in both directions. Failures are printed and swallowed, so
 * callers see only a null result on load and nothing at all on save.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Handles save/load through two RMS stores:
 *   "record", record 2       save slot names
 *   "game", record slot + 1  game data per slot
 */
public final class RecordStorage {

    /**
     * When the store holds fewer records than slot, the ids below slot are padded so the data
     * lands at id slot, since addRecord hands out ids in sequence. For example, an empty store
     * with slot 3 gets placeholders 1 and 2, then the data as record 3.
     */
    private static final void writeRecord(byte[] data, String recordName, int slot) {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(recordName, true);

            if (store.getNumRecords() < slot) {
                // fill missing records before the slot with one-byte placeholders
                int count = 1;
                while (count < slot) {
                    byte[] existing = null;
                    try { existing = store.getRecord(count); } catch (Exception e) {}
                    if (existing == null) {
                        store.addRecord(new byte[1], 0, 1);
                    }
                    count++;
                }
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(slot, data, 0, data.length);
            }

            store.closeRecordStore();
            // Cleared after a successful close so the catch block never closes the store a second
            // time.
            store = null;
        } catch (Exception ex) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opening with create set to true makes a read of an absent store create it empty. A missing
     * record makes getRecord throw, which is turned into null.
     */
    private static final byte[] readRecord(String recordName, int slot) {
        RecordStore store = null;
        byte[] result = null;

        try {
            store = RecordStore.openRecordStore(recordName, true);
            String[] stores = RecordStore.listRecordStores();

            if (stores == null && store.getNumRecords() < slot) {
                return null;
            }

            try {
                result = store.getRecord(slot);
            } catch (Exception ex) {
                result = null;
            }

            store.closeRecordStore();

            if (result == null) {
                return null;
            }

            // one-byte records are placeholders
            return result.length == 1 ? null : result;
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static final void saveData(byte[] data, int slot) {
        try {
            writeRecord(data, "record", slot);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final byte[] loadData(int slot) {
        byte[] result = null;

        try {
            result = readRecord("record", slot);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Without saved names, three copies of one fixed placeholder string are returned. Otherwise
     * the result is whatever decodeStrings yields, whose length may differ from three.
     */
    public static final String[] loadNames() {
        String[] names = null;
        byte[] data = loadData(2);

        if (data == null) {
            names = new String[3];
            for (int i = 0; i < names.length; i++) {
                names[i] = "\u6ca1\u6709\u5b58\u6863";
            }
        } else {
            names = DataCodec.decodeStrings(data);
        }

        return names;
    }

    public static final void saveNames(String[] names) {
        saveData(DataCodec.encodeStrings(names), 2);
    }

    public static final void saveGame(byte[] data, int slot) {
        try {
            writeRecord(data, "game", slot + 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final byte[] loadGame(int slot) {
        byte[] result = null;

        try {
            result = readRecord("game", slot + 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
