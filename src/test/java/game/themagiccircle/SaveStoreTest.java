package game.themagiccircle;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SaveStoreTest {

    @Test
    public void recordsRoundTripAndAnOpenStoreIsReusedWhateverTheCase() throws Throwable {
        Emulator.run(SaveStoreTest.class, "records");
    }

    static void records() {
        SaveStore store = new SaveStore();
        int[] values = { 300, -300, 0, Integer.MAX_VALUE, Integer.MIN_VALUE };
        store.saveRecord("Probe", 1, values);
        store.saveRecord("Probe", 2, new int[] { 7 });
        store.saveRecord("Probe", 2, new int[] { 9 });
        assertArrayEquals(values, store.loadRecord("Probe", 1, values.length));
        // the open store is handed back for a name that differs only in case
        assertArrayEquals(new int[] { 9 }, store.loadRecord("probe", 2, 1));
        store.close();
        // once closed, "probe" opens a store of its own, which holds nothing
        assertArrayEquals(new int[] { 0 }, store.loadRecord("probe", 1, 1));
        store.close();
        assertArrayEquals(values, new SaveStore().loadRecord("Probe", 1, values.length));
    }
}
