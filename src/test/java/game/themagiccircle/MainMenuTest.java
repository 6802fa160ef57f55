/*
 * Each JUnit method starts a new emulated game with Emulator.run, which calls the static method
 * named in its string inside the game's class loader. Those static methods drive the main menu
 * with Play's key, tap and drag helpers and check GameScreen.menu's state, selection and overlay.
 * Every static method first calls Play.toMainMenu, so it waits out the logos and the sound prompt.
 * Only the exit test adds a check of its own after the run, outside the game.
 */
package game.themagiccircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {

    @Test
    public void soundLevelIsKeptOrPutBack() throws Throwable {
        Emulator.run(MainMenuTest.class, "sound");
    }

    @Test
    public void instructionsScrollWithinTheirEnds() throws Throwable {
        Emulator.run(MainMenuTest.class, "instructions");
    }

    @Test
    public void aboutShowsTheDescriptorsNameAndVersion() throws Throwable {
        Emulator.run(MainMenuTest.class, "about");
    }

    @Test
    public void exitBoxClosesOrEndsTheMidlet() throws Throwable {
        Emulator.run(MainMenuTest.class, "exit");
        // Ending the MIDlet is not immediate, so this polls up to 50 times at 20 ms, about a
        // second, until the current MIDlet's class name is no longer GameMID's.
        for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet().getClass().getName().equals(GameMID.class.getName()); i++) {
            Thread.sleep(20);
        }
        assertNotEquals(GameMID.class.getName(), MIDletBridge.getCurrentMIDlet().getClass().getName());
    }

    @Test
    public void stoneCollectionShowsNewStonesAndClearsTheMarksOnBack() throws Throwable {
        Emulator.run(MainMenuTest.class, "collection");
    }

    /**
     * The sound screen shares menu.selection with the main menu. Opening item 3 and leaving with
     * -7 keeps the level it shows, which must be 3.
     */
    static void sound() {
        Play.toMainMenu();
        MenuScreen menu = GameScreen.menu;
        Play.tap(220, 215); // beside the item window, right: item 2
        Play.key(54); // key 6: item 3
        Play.key(53); // key 5 opens it
        assertEquals(3, menu.state);
        Play.key(-4);
        Play.key(-7);
        assertEquals(0, menu.state);
        assertEquals(3, menu.selection);

        // Opening item 3 again and tapping the bar's first slot drops the level to 0. Leaving with
        // -6 must then put back the 3 held on entry instead of keeping 0.
        Play.key(-5);
        Play.tap(40, 136); // the bar's first slot
        assertEquals(0, menu.selection);
        Play.key(-6);
        assertEquals(0, menu.state);
        assertEquals(3, menu.selection);
    }

    /**
     * Three -4 presses and a tap on the item window open item 4, a ScrollText overlay. A positive
     * maxScroll means the text is taller than its box.
     */
    static void instructions() {
        Play.toMainMenu();
        final MenuScreen menu = GameScreen.menu;
        for (int i = 0; i < 3; i++) {
            Play.key(-4);
        }
        Play.tap(120, 215); // a tap on the item window opens item 4
        assertEquals(4, menu.state);
        ScrollText text = menu.overlay;
        int end = (Integer) Play.get(text, "maxScroll");
        assertTrue(end > 0);

        // Holding -2 for 500 ms scrolls more than once. The position must pass 4 but stay short of
        // the end, and it must not move 200 ms after release, so the repeat stops with the key.
        Play.host.accept("keyPressed", new int[] { -2 });
        Play.pause(500);
        Play.host.accept("keyReleased", new int[] { -2 });
        Play.pause(100);
        int held = (Integer) Play.get(text, "scrollPos");
        assertTrue(held > 4 && held < end);
        Play.pause(200);
        assertEquals(held, Play.get(text, "scrollPos"));

        // Each drag covers twice the scroll range, so it overshoots. scrollPos must stop at
        // maxScroll and at 0, and an up key at 0 must also stay at 0.
        Play.drag(100, 250, 100, 250 - 2 * end);
        assertEquals(end, Play.get(text, "scrollPos"));
        Play.drag(100, 60, 100, 60 + 2 * end);
        assertEquals(0, Play.get(text, "scrollPos"));
        Play.key(-1);
        assertEquals(0, Play.get(text, "scrollPos"));

        Play.key(-6);
        assertEquals(0, menu.state);
    }

    /**
     * -3 and key 4 reach the about item, and -5 opens it as state 5. Its text must start with the
     * name and version line, and a tap on the left soft key's spot must close it.
     */
    static void about() {
        Play.toMainMenu();
        Play.key(-3);
        Play.key(52); // key 4
        Play.key(-5);
        assertEquals(5, GameScreen.menu.state);
        String text = (String) Play.get(GameScreen.menu.overlay, "text");
        assertTrue(text, text.startsWith("The Magic Circle v1.0.0\n"));
        Play.tap(10, 290); // left soft key
        assertEquals(0, GameScreen.menu.state);
    }

    /**
     * -3 and then -5 open the exit box, state 6. -6 closes it and clears showExit. -7 on the box
     * opened again ends the MIDlet, which the JUnit method checks after the run returns.
     */
    static void exit() {
        Play.toMainMenu();
        Play.key(-3);
        Play.key(-5);
        assertEquals(6, GameScreen.menu.state);
        Play.key(-6);
        assertEquals(0, GameScreen.menu.state);
        assertFalse((Boolean) Play.get(GameScreen.menu, "showExit"));
        Play.key(-5);
        assertEquals(6, GameScreen.menu.state);
        Play.key(-7);
    }

    static void collection() {
        Play.toMainMenu();
        MenuScreen menu = GameScreen.menu;
        PuzzleBoard board = menu.collection;
        // useSlot(5) marks index 4, so stone numbers are one above their array indices.
        board.useSlot(5); // what winning stone 5 does
        assertTrue(board.marked[4]);
        Play.key(-4);
        Play.key(-5);
        // Opening the collection, state 2, must show slot 4 in state 0 beside slot 3 in state 1. A
        // fresh load must already have the mark saved.
        assertEquals(2, menu.state);
        int[] slots = (int[]) Play.get(board, "slotStates");
        assertEquals(0, slots[4]);
        assertEquals(1, slots[3]);

        Play.host.accept("keyPressed", new int[] { -2 });
        Play.pause(300);
        Play.host.accept("keyReleased", new int[] { -2 });
        int offset = (Integer) Play.get(board, "scrollOffset");
        // A held -2 may scroll any distance, but scrollOffset must stay between 0 and maxScroll.
        assertTrue(offset >= 0 && offset <= (Integer) Play.get(board, "maxScroll"));

        PuzzleBoard saved = new PuzzleBoard(0, menu.panelWidth, menu.panelHeight);
        saved.load();
        assertTrue(saved.marked[4]);

        // Going back with -6 must clear the mark both in memory and in a fresh load, and the slot
        // states must stay as they were.
        Play.key(-6);
        assertEquals(0, menu.state);
        assertFalse(board.marked[4]);
        saved = new PuzzleBoard(0, menu.panelWidth, menu.panelHeight);
        saved.load();
        assertFalse(saved.marked[4]);
        assertEquals(0, ((int[]) Play.get(saved, "slotStates"))[4]);
        assertEquals(1, ((int[]) Play.get(saved, "slotStates"))[3]);
    }
}
