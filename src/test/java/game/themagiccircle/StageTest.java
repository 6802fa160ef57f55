/*
 * Plays stages through the emulated game: moving and tapping on stage select, loading a round in
 * mode 12, placing and moving elements by key, rating a submitted guess, solving and saving, the
 * time limit, and stage four's three solves. Each JUnit method runs its static method inside the
 * game through Emulator.run. The static methods read private AlchemyBoard fields by name through
 * Play.get. They also set the solution, the slots or timeLeft directly to reach a state without
 * playing it out.
 */
package game.themagiccircle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StageTest {

    /**
     * Play.shows looks for this colour where a best time is drawn under a stage card.
     */
    static final int TIME_COLOUR = 0xffff00;

    @Test
    public void stageSelectMovesTheCursorAndATapStartsTheTappedCard() throws Throwable {
        Emulator.run(StageTest.class, "stageSelect");
    }

    @Test
    public void startingAStageLoadsItBehindTheLoadingScreen() throws Throwable {
        Emulator.run(StageTest.class, "starting");
    }

    @Test
    public void keysPlaceMoveAndPickUpElements() throws Throwable {
        Emulator.run(StageTest.class, "keys");
    }

    @Test
    public void keysRearrangeTheFilledSlotsOfStageOne() throws Throwable {
        Emulator.run(StageTest.class, "keysModeOne");
    }

    @Test
    public void submittingRatesEverySlotCountingRepeatedElements() throws Throwable {
        Emulator.run(StageTest.class, "submitting");
    }

    @Test
    public void solvingShowsTheResultSavesTheBestTimeAndUnlocksTheStone() throws Throwable {
        Emulator.run(StageTest.class, "solving");
    }

    @Test
    public void aRoundEndsWhenItsTimeRunsOutButNotOnItsResult() throws Throwable {
        Emulator.run(StageTest.class, "timeLimit");
    }

    @Test
    public void stageFourPaysOutOnTheThirdSolve() throws Throwable {
        Emulator.run(StageTest.class, "stageFour");
    }

    static void stageSelect() {
        Play.toMainMenu();
        Play.key(53);
        assertEquals(7, GameScreen.menu.state);
        GameData panel = GameScreen.menu.panel;
        // The cursor moves on a 2 by 2 grid, traced from 0: -4 gives 1, -4 gives 2, 6 gives 3, -4
        // wraps to 0, 4 wraps to 3, -1 goes up to 1, 8 down to 3, and 2 back to 1.
        int[] keys = { -4, -4, 54, -4, 52, -1, 56, 50 };
        int[] cursor = { 1, 2, 3, 0, 3, 1, 3, 1 };
        for (int i = 0; i < keys.length; i++) {
            Play.key(keys[i]);
            assertEquals("after key " + keys[i], cursor[i], panel.cursor);
        }
        // Key 3 (51), key * (42) and a sideways drag each bring the cursor back to 0, each from 1.
        Play.key(51);
        assertEquals(0, panel.cursor);
        Play.key(-4);
        Play.key(42);
        assertEquals(0, panel.cursor);
        Play.key(-4);
        Play.drag(60, 120, 160, 120);
        assertEquals(0, panel.cursor);

        // a best time shows under its card, and none under a card without one
        assertFalse(Play.shows(165, 150, TIME_COLOUR));
        // A best time of 65000 ms for stage 2, card 1, must then appear at (165, 150) within a few
        // frames.
        GameMID.timer.bestTimes[1] = 65000;
        assertTrue(Play.shows(165, 150, TIME_COLOUR));

        Play.key(-6);
        assertEquals(0, GameScreen.menu.state);
        Play.key(-5);
        // A tap on the lower right card moves the cursor to 3 and starts that card, which the
        // round shows as flow.stage 4.
        Play.tap(165, 200); // the lower right card
        assertEquals(3, panel.cursor);
        Play.waitForRound();
        assertEquals(4, GameMID.screen.flow.stage);
    }

    /**
     * The second card starts loading in mode 12, with flow.stage and the levels rows 0 and 5 all
     * set to 2. Once the round runs, the menu's sound images and barrierIcon must be released, and
     * the board must have its backgrounds, music and a solution of levels[1][0] elements.
     */
    static void starting() {
        Play.toMainMenu();
        Play.key(-5);
        Play.key(-4);
        Play.key(-5);
        assertEquals(12, GameMID.screen.mode);
        PauseMenu flow = GameMID.screen.flow;
        assertEquals(2, flow.stage);
        assertEquals(2, flow.owner.levels[0][0]);
        assertEquals(2, flow.owner.levels[5][0]);
        Play.waitForRound();
        assertNull(Play.get(GameScreen.menu, "soundImages"));
        assertNull(GameScreen.menu.panel.barrierIcon);
        AlchemyBoard board = flow.board;
        assertNotNull(flow.music);
        assertNotNull(Play.get(board, "backgroundImage"));
        assertNotNull(Play.get(board, "selectBackground"));
        int[] solution = (int[]) Play.get(board, "elementIds");
        assertEquals(flow.owner.levels[1][0], solution.length);
        assertTrue((Long) Play.get(board, "elapsedTime") < 2000);
        assertFalse(board.paused);
    }

    static void keys() {
        Play.startStage(2);
        AlchemyBoard board = Play.board();
        Image[] elements = (Image[]) Play.get(board, "elementImages");
        Image[] slots = (Image[]) Play.get(board, "slotImages");
        // Two -4 presses and one -3 must leave scrollIndex at 1. Two -2 presses and one -1 must
        // leave currentSlot at 1.
        Play.key(-4);
        Play.key(-4);
        Play.key(-3);
        assertEquals(1, Play.get(board, "scrollIndex"));
        Play.key(-2);
        Play.key(-2);
        Play.key(-1);
        assertEquals(1, Play.get(board, "currentSlot"));
        // -5 drops element 1 into slot 1. waitForDrop is needed because keys are ignored while an
        // element is falling.
        Play.key(-5);
        Play.waitForDrop();
        assertSame(elements[1], slots[1]);

        // fire on a placed element picks it up, and fire on another slot puts it down there
        Play.key(53);
        assertNull(slots[1]);
        Play.key(-2);
        Play.key(-5);
        Play.waitForDrop();
        assertNull(slots[1]);
        assertSame(elements[1], slots[2]);
    }

    /**
     * Stage 1 starts with every slot filled. -5 lifts slot 0's element, and key 5 on slot 2 after
     * two -4 presses swaps it with slot 2's element. Every other slot must keep its element.
     */
    static void keysModeOne() {
        Play.startStage(1);
        AlchemyBoard board = Play.board();
        Image[] slots = (Image[]) Play.get(board, "slotImages");
        Image[] before = slots.clone();
        for (int i = 0; i < slots.length; i++) {
            assertNotNull(slots[i]);
        }
        Play.key(-5);
        assertNull(slots[0]);
        Play.key(-4);
        Play.key(-4);
        Play.key(53);
        Play.waitForDrop();
        assertSame(before[0], slots[2]);
        assertSame(before[2], slots[0]);
        for (int i = 1; i < slots.length; i++) {
            if (i != 2) {
                assertSame(before[i], slots[i]);
            }
        }
    }

    /**
     * The solution for n slots is set to [0, 0, 1, 2, ...], with element 0 twice. n follows the
     * stage's element count, so copyOf trims the expected ratings or pads them with 0.
     */
    static void submitting() {
        Play.startStage(3);
        AlchemyBoard board = Play.board();
        Image[] elements = (Image[]) Play.get(board, "elementImages");
        Image[] slots = (Image[]) Play.get(board, "slotImages");
        int n = slots.length;
        int[] solution = new int[n];
        for (int i = 0; i < n; i++) {
            solution[i] = i < 2 ? 0 : i - 1; // element 0 twice, as Util.randomArray repeats one
        }
        Play.set(board, "elementIds", solution);

        // element 0 seated once exactly: a second 0 elsewhere earns 2, a 1 in the wrong slot 2
        int[] guess = { 0, 1, 0, 2, 3, 4 };
        // Worked rating: slot 0 holds 0 in place and rates 3. Slot 1 holds 1, which belongs in
        // slot 2, so it rates 2. Slot 2 holds 0 while the second 0 is unseated, so it rates 2.
        // Slots 3 to 5 are in place and rate 3.
        int[] rated = { 3, 2, 2, 3, 3, 3 };
        for (int i = 0; i < n; i++) {
            slots[i] = elements[guess[i]];
        }
        Play.key(-7);
        assertArrayEquals(java.util.Arrays.copyOf(rated, n), (int[]) Play.get(board, "slotStates"));
        assertTrue((Boolean) Play.get(board, "showHint"));
        Play.waitForDrop();

        // both copies of 0 seated exactly: a third 0 is not needed, and empty slots rate 0
        slots[1] = elements[0];
        for (int i = 3; i < n; i++) {
            slots[i] = null;
        }
        Play.key(-7);
        assertArrayEquals(java.util.Arrays.copyOf(new int[] { 3, 3, 1 }, n), (int[]) Play.get(board, "slotStates"));
        Play.waitForDrop();

        // Holding -7 must hide the hint while the key is down and show it again on release.
        Play.host.accept("keyPressed", new int[] { -7 });
        Play.pause(100);
        assertFalse((Boolean) Play.get(board, "showHint"));
        Play.host.accept("keyReleased", new int[] { -7 });
        Play.pause(100);
        assertTrue((Boolean) Play.get(board, "showHint"));
    }

    /**
     * Solving stage 1 must save the elapsed time as bestTimes[0], both in memory and in a fresh
     * TimerDisplay load. A fresh PuzzleBoard load must show stone levels[4][0] unlocked, with slot
     * state 0 and marked at stone - 1.
     */
    static void solving() {
        Play.startStage(1);
        AlchemyBoard board = Play.board();
        int stone = GameMID.screen.flow.owner.levels[4][0];
        Play.solveToResult();
        long elapsed = (Long) Play.get(board, "elapsedTime");
        assertTrue(elapsed > 0);
        assertEquals(elapsed, GameMID.timer.bestTimes[0]);
        TimerDisplay saved = new TimerDisplay();
        saved.loadBestTimes();
        assertEquals(elapsed, saved.bestTimes[0]);
        PuzzleBoard collection = new PuzzleBoard(0, 200, 224);
        collection.load();
        assertEquals(0, ((int[]) Play.get(collection, "slotStates"))[stone - 1]);
        assertTrue(collection.marked[stone - 1]);

        // -7 leads from the result to the collection, state 2. -6 leads from there to stage
        // select, where flow is gone, the menu images are back and card 0 shows the new time.
        Play.key(-7);
        assertEquals(0, GameMID.screen.mode);
        assertEquals(2, GameScreen.menu.state);
        Play.key(-6);
        Play.waitForStageSelect();
        assertNull(GameMID.screen.flow);
        assertNotNull(GameScreen.menu.panel.barrierIcon);
        assertNotNull(Play.get(GameScreen.menu, "soundImages"));
        assertTrue(Play.shows(75, 150, TIME_COLOUR));
    }

    static void timeLimit() {
        Play.startStage(1);
        Play.solveToResult();
        // With timeLeft set to 1 after the result, timeUp must stay false for 1.5 s. The same
        // setting on a running round must end it.
        Play.set(Play.board(), "timeLeft", 1);
        Play.pause(1500);
        assertFalse(Play.board().timeUp);
        Play.key(-7);
        Play.key(-6);
        Play.waitForStageSelect();

        Play.key(-5);
        Play.waitForRound();
        final AlchemyBoard board = Play.board();
        Play.set(board, "timeLeft", 1);
        Play.waitFor("time up", new Play() {
            boolean done() {
                return board.timeUp;
            }
        });
        // -6 leaves the timed-out round for stage select.
        Play.key(-6);
        Play.waitForStageSelect();
    }

    /**
     * Stage 4 needs three solves in one round. resultTicks counts the solves, and only the third
     * sets resultReady and records bestTimes[3].
     */
    static void stageFour() {
        Play.startStage(4);
        final AlchemyBoard board = Play.board();
        for (int round = 1; round <= 3; round++) {
            final int solved = round;
            Play.solve();
            Play.waitFor("solve " + round, new Play() {
                boolean done() {
                    return (Integer) Play.get(board, "resultTicks") == solved;
                }
            });
            Play.pause(100);
            assertEquals(round == 3, board.resultReady);
            assertEquals(round == 3, GameMID.timer.bestTimes[3] > 0);
        }
        // The stone for stage 4 is 10 to 12, and it must be marked in the menu's collection once
        // the third solve pays out.
        int stone = GameMID.screen.flow.owner.levels[4][0];
        assertTrue(stone >= 10 && stone <= 12);
        assertTrue(GameScreen.menu.collection.marked[stone - 1]);
    }
}
