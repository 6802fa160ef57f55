/*
 * Tests the pause menu of a running round. Each JUnit method runs its static method inside the
 * emulated game through Emulator.run. Each static method starts a stage with Play.startStage and
 * then pauses with -6 or an app event. The tests check board.paused, GameMID.screen.mode and the
 * menu state, and they sample the screen buffer for the frame colour. PauseMenu.handleKey moves
 * selection with wraparound over five rows, fire acts on the selected row, and -6 sets row 0
 * first, so -6 always continues.
 */
package game.themagiccircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PauseTest {

    /**
     * Play.shows looks for this colour at (22, 40) to tell whether the pause frame is drawn.
     */
    static final int FRAME_COLOUR = 0x966e3c; // kuang, the pause menu's frame

    @Test
    public void leftSoftKeyFirstBringsTheHintBackThenPauses() throws Throwable {
        Emulator.run(PauseTest.class, "pausing");
    }

    @Test
    public void continueGoesOnWhereTheRoundStopped() throws Throwable {
        Emulator.run(PauseTest.class, "resume");
    }

    @Test
    public void restartDrawsANewSolutionAndEmptiesTheSlots() throws Throwable {
        Emulator.run(PauseTest.class, "restart");
    }

    @Test
    public void musicFromThePauseMenuReturnsToThePausedRound() throws Throwable {
        Emulator.run(PauseTest.class, "music");
    }

    @Test
    public void helpFromThePauseMenuReturnsToThePausedRound() throws Throwable {
        Emulator.run(PauseTest.class, "help");
    }

    @Test
    public void quitGoesBackToStageSelect() throws Throwable {
        Emulator.run(PauseTest.class, "quit");
    }

    @Test
    public void hidingPausesARunningRoundAndShowingRebuildsTheResultsMusic() throws Throwable {
        Emulator.run(PauseTest.class, "hidden");
    }

    @Test
    public void turningTheScreenSidewaysPausesTheRound() throws Throwable {
        Emulator.run(PauseTest.class, "sideways");
    }

    @Test
    public void tapsChooseThePauseMenuRowsAndTheSoftKeyContinues() throws Throwable {
        Emulator.run(PauseTest.class, "taps");
    }

    static void pausing() {
        Play.startStage(2);
        AlchemyBoard board = Play.board();
        // The test waits for the hint to reach phase 5 first. Then the first -6 only brings the
        // hint back, as phase 6, and the second -6 pauses.
        Play.waitFor("the hint to hide", new Play() {
            boolean done() {
                return GameScreen.menu.animPhase == 5;
            }
        });
        Play.key(-6);
        assertFalse(board.paused);
        assertEquals(6, GameScreen.menu.animPhase);
        Play.key(-6);
        assertTrue(board.paused);
        assertTrue(Play.shows(22, 40, FRAME_COLOUR));
        PauseMenu flow = GameMID.screen.flow;
        // Traced from row 0 with PauseMenu's wraparound: -2 gives 1, 8 gives 2, -1 gives 1, 2
        // gives 0, -1 wraps to 4, and -2 wraps back to 0. Moving must never unpause the board.
        int[] keys = { -2, 56, -1, 50, -1, -2 };
        int[] rows = { 1, 2, 1, 0, 4, 0 };
        for (int i = 0; i < keys.length; i++) {
            Play.key(keys[i]);
            assertEquals(rows[i], flow.selection);
            assertTrue(board.paused);
        }
    }

    /**
     * elapsedTime must not grow during 1.5 s paused. After -5 continues, less than a second more
     * is allowed, so the paused span is left out, and a music player must exist.
     */
    static void resume() {
        Play.startStage(2);
        AlchemyBoard board = Play.board();
        Play.key(-6);
        assertTrue(board.paused);
        long before = (Long) Play.get(board, "elapsedTime");
        Play.pause(1500);
        assertEquals(before, Play.get(board, "elapsedTime"));
        Play.key(-5);
        assertFalse(board.paused);
        assertNotNull(GameMID.screen.flow.music);
        Play.pause(200);
        long after = (Long) Play.get(board, "elapsedTime");
        assertTrue(after - before < 1000);
    }

    /**
     * Seating element 0 and lifting it with -5 leaves a drag in progress. The restart row, reached
     * with one -2 and then key 5, must end the drag and the drag image, empty every slot and draw
     * a new elementIds array.
     */
    static void restart() {
        Play.startStage(2);
        AlchemyBoard board = Play.board();
        Image[] elements = (Image[]) Play.get(board, "elementImages");
        ((Image[]) Play.get(board, "slotImages"))[0] = elements[0];
        int[] solution = (int[]) Play.get(board, "elementIds");
        // A second passes before restarting, so an elapsedTime under 500 ms afterwards shows that
        // the clock was reset.
        Play.pause(1000);
        Play.key(-5); // lift the element
        assertTrue(GameMID.screen.dragging);
        Play.key(-6);
        Play.key(-2);
        Play.key(53);
        assertFalse(board.paused);
        assertFalse(GameMID.screen.dragging);
        assertNull(Play.get(board, "dragImage"));
        assertNotSame(solution, Play.get(board, "elementIds"));
        for (Image slot : (Image[]) Play.get(board, "slotImages")) {
            assertNull(slot);
        }
        long elapsed = (Long) Play.get(board, "elapsedTime");
        assertTrue(elapsed >= 0 && elapsed < 500);
    }

    /**
     * Two -2 presses reach row 2, music, which hands over to the menu's sound screen in mode 0,
     * state 3. Leaving with -5 after a -4 must return to the paused round, mode 1, with level 3.
     */
    static void music() {
        Play.startStage(2);
        AlchemyBoard board = Play.board();
        Play.key(-6);
        Play.key(-2);
        Play.key(-2);
        Play.key(-5);
        assertEquals(0, GameMID.screen.mode);
        assertEquals(3, GameScreen.menu.state);
        Play.key(-4);
        Play.key(-5);
        assertEquals(1, GameMID.screen.mode);
        assertTrue(board.paused);
        assertEquals(3, GameScreen.menu.selection);

        // The sound screen opens again. -3 changes the level, and leaving with -6 must drop that
        // change and restore 3 while the round stays paused.
        Play.key(-5);
        assertEquals(3, GameScreen.menu.state);
        Play.key(-3);
        Play.key(-6);
        assertEquals(1, GameMID.screen.mode);
        assertTrue(board.paused);
        assertEquals(3, GameScreen.menu.selection);
    }

    /**
     * Two -1 presses wrap from row 0 to 4 and then to 3, help. Help builds the ScrollText overlay
     * in menu state 4, and -6 must bring back the paused round.
     */
    static void help() {
        Play.startStage(2);
        AlchemyBoard board = Play.board();
        Play.key(-6);
        Play.key(-1);
        Play.key(-1);
        Play.key(-5);
        assertEquals(0, GameMID.screen.mode);
        assertEquals(4, GameScreen.menu.state);
        assertNotNull(GameScreen.menu.overlay);
        Play.key(-6);
        assertEquals(1, GameMID.screen.mode);
        assertTrue(board.paused);
    }

    /**
     * One -1 wraps to row 4, quit. Its quitStage mutes the music and sets mode 12. After flow is
     * dropped, hiding and showing the app must still reach stage select with no round and with
     * barrierIcon loaded again.
     */
    static void quit() {
        Play.startStage(2);
        Play.key(-6);
        Play.key(-1);
        Play.key(-5);
        Play.waitFor("the loading screen to drop the round", new Play() {
            boolean done() {
                return GameMID.screen.flow == null;
            }
        });
        assertEquals(12, GameMID.screen.mode);
        Play.host.accept("pauseApp", new int[0]);
        Play.host.accept("startApp", new int[0]);
        Play.waitForStageSelect();
        assertNull(GameMID.screen.flow);
        assertNotNull(GameScreen.menu.panel.barrierIcon);
    }

    /**
     * pauseApp during play must pause the board and set pauseStart. After startApp the round stays
     * paused under the frame and keeps the same music object.
     */
    static void hidden() {
        Play.startStage(1);
        AlchemyBoard board = Play.board();
        Play.host.accept("pauseApp", new int[0]);
        assertTrue(board.paused);
        assertTrue(board.pauseStart > 0);
        MusicPlayer music = GameMID.screen.flow.music;
        Play.host.accept("startApp", new int[0]);
        Play.pause(200);
        assertTrue(board.paused);
        assertTrue(Play.shows(22, 40, FRAME_COLOUR));
        assertEquals(music, GameMID.screen.flow.music);

        // -6 continues here because it always acts on row 0.
        Play.key(-6); // continue
        Play.solveToResult();
        // Once the round shows its result, pauseApp must not pause it, and startApp must put a new
        // music player in place.
        Play.host.accept("pauseApp", new int[0]);
        assertFalse(board.paused);
        music = GameMID.screen.flow.music;
        Play.host.accept("startApp", new int[0]);
        assertNotSame(music, GameMID.screen.flow.music);
        assertNotNull(GameMID.screen.flow.music);
    }

    /**
     * Turning the screen to 299 by 240 must pause the round without drawing the frame. Turning it
     * back draws the frame, and the round stays paused.
     */
    static void sideways() {
        Play.startStage(2);
        AlchemyBoard board = Play.board();
        Play.host.accept("resize", new int[] { 299, 240 });
        Play.pause(300);
        assertTrue(board.paused);
        assertFalse(Play.shows(22, 40, FRAME_COLOUR));
        Play.host.accept("resize", new int[] { 240, 299 });
        Play.pause(300);
        assertTrue(board.paused);
        assertTrue(Play.shows(22, 40, FRAME_COLOUR));
    }

    static void taps() {
        Play.startStage(2);
        AlchemyBoard board = Play.board();
        int[] solution = (int[]) Play.get(board, "elementIds");
        Play.key(-6);
        // Rows are 29 pixels tall from y 77, so y 120 falls in row 1, restart, which must unpause
        // the board and draw a new solution.
        Play.tap(120, 77 + 29 + 14); // row 1, restart
        assertFalse(board.paused);
        assertNotSame(solution, Play.get(board, "elementIds"));

        Play.key(-6);
        Play.tap(10, 290); // the left soft key continues
        Play.pause(200);
        assertFalse(board.paused);

        Play.key(-6);
        // y 77 + 5 * 29 = 222 is the bottom edge, and it still counts as row 4, quit, whose
        // quitStage sets subState 10.
        Play.tap(120, 77 + 5 * 29); // the bottom edge is the last row, quit
        assertEquals(10, GameMID.screen.subState);
        Play.waitForStageSelect();
    }
}
