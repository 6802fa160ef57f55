/*
 * Drives the alchemy board with taps and drags through Play, then checks the board's private
 * fields, which Play.get reads by name. Each test runs a static scenario through Emulator.run, and
 * each scenario begins with Play.startStage. After any tap or drag that drops an element, the
 * scenario calls Play.waitForDrop before asserting. slot and dragOnto turn a slot index into
 * screen coordinates taken from the board's slotPositions array.
 */
package game.themagiccircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Comparator;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TouchTest {

    @Test
    public void tapsSelectSwipesScrollAndDragsPlaceAndMoveElements() throws Throwable {
        Emulator.run(TouchTest.class, "stripAndSlots");
    }

    @Test
    public void stageOneSlotsAreRearrangedByTouchWithoutLosingAnElement() throws Throwable {
        Emulator.run(TouchTest.class, "rearrange");
    }

    @Test
    public void cornersSubmitPauseAndLeaveTheResult() throws Throwable {
        Emulator.run(TouchTest.class, "corners");
    }

    /** The centre of a slot on the circle. */
    static int[] slot(int i) {
        int[] positions = (int[]) Play.get(Play.board(), "slotPositions");
        // slotPositions holds x, y pairs, so slot 2 reads indices 4 and 5.
        return new int[] { positions[2 * i], positions[2 * i + 1] };
    }

    /** A press on a slot with a small drag inside it. */
    static void dragOnto(int i) {
        int[] at = slot(i);
        // The 4 px offset keeps the end of the drag inside the same slot, so the drop lands on it.
        Play.drag(at[0], at[1], at[0] + 4, at[1] + 4);
    }

    static void stripAndSlots() {
        Play.startStage(2);
        AlchemyBoard board = Play.board();
        Image[] elements = (Image[]) Play.get(board, "elementImages");
        Image[] slots = (Image[]) Play.get(board, "slotImages");
        int stripTop = (Integer) Play.get(board, "boardY");
        // Columns are 40 px wide starting at x = 20, so 20 + 2 * 40 + 20 is the middle of column
        // index 2. That tap sets both scrollIndex and viewIndex to 2.
        Play.tap(20 + 2 * 40 + 20, stripTop + 20); // the third column
        assertEquals(2, Play.get(board, "scrollIndex"));
        assertEquals(2, Play.get(board, "viewIndex"));
        // a swipe to the left, 70 px: one element plus one per frame width
        Play.drag(200, stripTop + 20, 130, stripTop + 20);
        assertEquals(4, Play.get(board, "scrollIndex"));

        dragOnto(0);
        Play.waitForDrop();
        // A drag onto an empty slot seats the element at scrollIndex, here 4, and the slot's y
        // ends at the slot's centre.
        assertSame(elements[4], slots[0]);
        assertEquals(slot(0)[1], ((int[]) Play.get(board, "slotY"))[0]);
        // With scrollIndex at 4, a tap on the first column picks element 2, as the next assertion
        // shows.
        Play.tap(20 + 20, stripTop + 20);
        dragOnto(1);
        Play.waitForDrop();
        assertSame(elements[2], slots[1]);
        assertSame(elements[4], slots[0]);

        int[] first = slot(0);
        Play.tap(first[0], first[1]); // lift it
        dragOnto(2);
        Play.waitForDrop();
        // Lifting empties the source slot, and the drop seats the same image in slot 2. dragging
        // is false once the drop ends.
        assertNull(slots[0]);
        assertSame(elements[4], slots[2]);
        assertFalse(GameMID.screen.dragging);

        // past the strip's end a tap wraps to the element shown in the tapped column
        for (int i = 0; i < 3; i++) {
            Play.key(-3);
        }
        // After three presses of key -3, the scroll index sits at the last element.
        assertEquals(elements.length - 1, Play.get(board, "scrollIndex"));
        Play.tap(20 + 2 * 40 + 20, stripTop + 20);
        // From the last index, the third column gives index 1, wrapping past the end.
        assertEquals(1, Play.get(board, "scrollIndex"));
    }

    static void rearrange() {
        Play.startStage(1);
        AlchemyBoard board = Play.board();
        Image[] slots = (Image[]) Play.get(board, "slotImages");
        // A copy of the starting seats. The final check compares against it to prove that no
        // element was lost or duplicated.
        Image[] before = slots.clone();
        int[] a = slot(0);
        int[] b = slot(1);
        Play.tap(a[0], a[1]);
        // Tapping a filled slot lifts its element and leaves the slot empty.
        assertNull(slots[0]);
        Play.tap(b[0], b[1]); // a second tap lifts nothing while one is held
        assertSame(before[1], slots[1]);
        dragOnto(1);
        Play.waitForDrop();
        assertSame(before[1], slots[0]);
        assertSame(before[0], slots[1]);

        Play.tap(b[0], b[1]);
        int[] c = slot(2);
        Play.drag(c[0], 260, c[0], c[1]); // a drag that starts below the circle still swaps
        Play.waitForDrop();
        assertSame(before[0], slots[2]);
        assertSame(before[2], slots[1]);

        Play.tap(a[0], a[1]);
        Play.tap(235, 295); // the totals corner submits, seating the held element first
        Play.waitForDrop();
        assertFalse(GameMID.screen.dragging);
        Image[] now = slots.clone();
        for (Image slot : now) {
            assertNotNull(slot);
        }
        // Sorting both arrays by identity hash lets Arrays.equals compare them as the same set of
        // objects, whatever seats they now hold.
        Comparator<Image> byIdentity = new Comparator<Image>() {
            public int compare(Image x, Image y) {
                return Integer.compare(System.identityHashCode(x), System.identityHashCode(y));
            }
        };
        Arrays.sort(before, byIdentity);
        Arrays.sort(now, byIdentity);
        assertTrue(Arrays.equals(before, now));
    }

    static void corners() {
        Play.startStage(2);
        AlchemyBoard board = Play.board();
        Image[] elements = (Image[]) Play.get(board, "elementImages");
        int[] solution = (int[]) Play.get(board, "elementIds");
        ((Image[]) Play.get(board, "slotImages"))[0] = elements[solution[0]];
        Play.tap(235, 295);
        assertEquals(3, ((int[]) Play.get(board, "slotStates"))[0]);
        Play.waitForDrop();
        // The corner at (10, 290) toggles pause: the first tap sets paused, the second clears it.
        Play.tap(10, 290);
        assertTrue(board.paused);
        Play.tap(10, 290);
        // Waits before the check, since paused reads false only after this pause.
        Play.pause(200);
        assertFalse(board.paused);

        Play.solveToResult();
        // On the result, this corner tap returns the screen to mode 0 and leaves the menu in state
        // 2.
        Play.tap(235, 290);
        assertEquals(0, GameMID.screen.mode);
        assertEquals(2, GameScreen.menu.state);
    }
}
