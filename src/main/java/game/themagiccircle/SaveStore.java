/*
 * Stores int arrays in a record store, writing each value as five base-128 digits, lowest first,
 * so one int takes five bytes. One store is open at a time: every public method first reassigns
 * store from openStore, which reuses the handle for a matching name and otherwise closes it.
 * Record IDs are used as 1-based positions.
 */
package game.themagiccircle;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveStore {


    SaveStore() {
    }

    /**
     * Returns the cached store when the name matches openName, ignoring case. Otherwise it closes
     * the current store and opens the named one, creating it if needed. On failure it returns null
     * and leaves openName unchanged.
     */
    private RecordStore openStore(String name) {
        if (name.equalsIgnoreCase(openName)) {
            return this.store;
        }
        close();
        RecordStore opened = null;

        try {
            opened = RecordStore.openRecordStore(name, true);
            openName = name;
            return opened;
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
            return opened;
        } catch (RecordStoreNotFoundException e2) {
            e2.printStackTrace();
            return opened;
        } catch (RecordStoreException e3) {
            e3.printStackTrace();
            return opened;
        }
    }

    public final void close() {
        if (this.store != null) {
            try {
                this.store.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e2) {
                e2.printStackTrace();
            }
            // 关闭后需重新打开，不能再复用已关闭的记录集
            openName = "";
        }
    }

    public final boolean hasRecords(String name) {
        this.store = openStore(name);
        try {
            if (this.store.getNumRecords() > 0) {
                return true;
            }
            return false;
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final int recordCount(String name) {
        this.store = openStore(name);
        try {
            if (this.store.getSize() <= 0) {
                return 0;
            }
            return this.store.getNumRecords();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Rebuilds an int from five base-128 digits at offset, lowest first: bytes 44, 2, 0, 0, 0 give
     * 44 + 2 * 128 = 300. Negative values round-trip because Java's remainder and division keep
     * the sign, so -1 is stored as -1, 0, 0, 0, 0.
     */
    private int decodeValue(byte[] data, int offset) {
        int ret = 0;
        int mul = 1;
        for (int i = 0; i < digits; i++) {
            ret += data[offset + i] * mul;
            mul *= radix;
        }
        return ret;
    }

    /**
     * Encodes each value into digits bytes, lowest digit first. It overwrites record mainRecord
     * when the store already holds that many records; otherwise it appends, and the store assigns
     * the new ID. Any exception is printed and the write is dropped.
     */
    public final void saveRecord(String name, int mainRecord, int[] subRecords) {
        this.store = openStore(name);
        if (this.store != null) {
            try {
                byte[] dataBuf = new byte[(subRecords.length * digits)];
                for (int i = 0; i < subRecords.length; i++) {
                    int data = subRecords[i];
                    byte[] temp = new byte[digits];
                    for (int j = 0; j < digits; j++) {
                        temp[j] = (byte) (data % radix);
                        data /= radix;
                    }
                    for (int k = 0; k < temp.length; k++) {
                        dataBuf[(i * digits) + k] = temp[k];
                    }
                }
                if (this.store.getNumRecords() >= mainRecord) {
                    this.store.setRecord(mainRecord, dataBuf, 0, dataBuf.length);
                } else {
                    this.store.addRecord(dataBuf, 0, dataBuf.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //将记录集合逐条保存到记录集中
    public final void saveAll(String name,
                              Vector recordSet) {
        // Each element must be an int[]; elements are written in order, element i as record i + 1,
        // so an empty store gains records 1, 2, 3 and so on.
        this.store = openStore(name);
        if (this.store != null) {
            for (int i = 0; i < recordSet.size(); i++) {
                saveRecord(
                        name, i + 1,
                        (int[]) recordSet.elementAt(i));
            }
        }
    }

    /**
     * Decodes the first rowCount values of record mainRecord. If the store cannot be opened or
     * reading fails, the zero-filled or partly filled array is still returned.
     */
    public final int[] loadRecord(String name, int mainRecord, int rowCount) {
        this.store = openStore(name);
        int[] record = new int[rowCount];
        try {
            if (this.store != null) {
                byte[] dataBuf =
                        this.store.getRecord(mainRecord);
                for (int i = 0; i < record.length; i++) {
                    record[i] = decodeValue(dataBuf, i * digits);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }
    //将整个记录集加载进来,每个记录读取两个字段
    public final int[][] loadAll(String name, int rowCount) {
        // Builds one two-value row per record, fetching the record again for each value. Returns
        // null when the store cannot be opened, and a partly filled array if reading fails midway.
        this.store = openStore(name);
        int[][] record = null;
        if (this.store != null) {
            try {
                int count = this.store.getNumRecords();
                System.out.println("rs\ufffd\u0134\ufffd\u0421\ufffd\ufffd:" + count);
                record = new int[count][2];
                for (int i = 0; i < record.length; i++) {
                    for (int j = 0; j < record[i].length;
                         j++) {
                        record[i][j] = decodeValue(
                                this.store.getRecord(i + 1),
                                j * digits);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return record;
    }

    private RecordStore store;
    private String     openName = "";
    /**
     * Five base-128 digits cover 2^35 values, more than an int needs, and each digit's range of
     * -127 to 127 fits in a byte.
     */
    private int        radix              = 128;
    private int        digits             = 5;
}
