/*
 * Checks stage rules. levelConfig's tables are checked over 20 calls for each stage. Inside the
 * emulated game, the tests check when a best time is replaced and how stage labels follow the
 * records in the save store.
 */
package game.themagiccircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StageRulesTest {

    @Test
    public void levelTablesOfTheFourStages() {
        // Allowed stone range for each stage, indexed by stage - 1. For example, stage 3 may give
        // stones 8 to 10.
        int[][] stones = { { 1, 3 }, { 4, 7 }, { 8, 10 }, { 10, 12 } };
        for (int stage = 1; stage <= 4; stage++) {
            for (int i = 0; i < 20; i++) {
                int[][] levels = GameData.levelConfig(stage);
                int mode = levels[0][0];
                // Row 0 holds the mode, which equals the stage for stages 1 to 3 and may be 1, 2
                // or 3 for stage 4. Row 1 holds the element count, 3 to 6. Row 5 holds the stage.
                assertTrue(stage == 4 ? mode >= 1 && mode <= 3 : mode == stage);
                assertTrue(levels[1][0] >= 3 && levels[1][0] <= 6);
                assertTrue(levels[4][0] >= stones[stage - 1][0] && levels[4][0] <= stones[stage - 1][1]);
                assertEquals(stage, levels[5][0]);
                for (int id : levels[3]) {
                    assertTrue(id >= 1 && id <= 12);
                }
            }
        }
    }

    @Test
    public void aBestTimeIsReplacedOnlyByALowerOne() throws Throwable {
        Emulator.run(StageRulesTest.class, "bestTime");
    }

    @Test
    public void stageLabelsFollowTheSavedRecords() throws Throwable {
        Emulator.run(StageRulesTest.class, "labels");
    }

    /**
     * A saved best of 1 ms cannot be beaten, so solving stage 1 must leave it unchanged.
     */
    static void bestTime() {
        Play.startStage(1);
        GameMID.timer.bestTimes[0] = 1;
        Play.solveToResult();
        assertEquals(1, GameMID.timer.bestTimes[0]);

        // -7 and -6 leave the result for stage select, and one -4 moves the cursor to stage 2.
        Play.key(-7);
        Play.key(-6);
        Play.waitForStageSelect();
        Play.key(-4);
        Play.key(-5);
        Play.waitForRound();
        // A best of 1000000000 ms must be replaced by the round's lower elapsedTime.
        GameMID.timer.bestTimes[1] = 1000000000;
        Play.solveToResult();
        long elapsed = (Long) Play.get(Play.board(), "elapsedTime");
        assertEquals(elapsed, GameMID.timer.bestTimes[1]);
        assertTrue(elapsed < 1000000000);
    }

    /**
     * With the save store deleted, a new GameData must write one record and label only stage 1, as
     * 01. Three saved records of {4, 0} then unlock 01 to 03 and leave the fourth stage as n.
     */
    static void labels() throws Exception {
        RecordStore.deleteRecordStore(Settings.saveName);
        assertEquals("[[01, n], [n, n]]", labels(new GameData()));
        assertEquals(1, new SaveStore().recordCount(Settings.saveName));

        Vector records = new Vector();
        records.addElement(new int[] { 4, 0 });
        records.addElement(new int[] { 4, 0 });
        records.addElement(new int[] { 4, 0 });
        SaveStore store = new SaveStore();
        store.saveAll(Settings.saveName, records);
        store.close();
        assertEquals("[[01, 02], [03, n]]", labels(new GameData()));
    }

    /**
     * Joins the rows of the private cellLabels grid into one string, such as "[[01, n], [n, n]]",
     * so each assert compares a single value.
     */
    static String labels(GameData data) {
        String[][] cells = (String[][]) Play.get(data, "cellLabels");
        StringBuffer text = new StringBuffer("[");
        for (int row = 0; row < cells.length; row++) {
            text.append(row == 0 ? "" : ", ").append(java.util.Arrays.toString(cells[row]));
        }
        return text.append("]").toString();
    }
}
