/*
 * Checks the two answers to the start menu's sound prompt. Each test hands the name of a static
 * scenario to Emulator.run. Each scenario reaches the prompt through Play, sends one key, and
 * reads the menu's state.
 */
package game.themagiccircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {

    @Test
    public void leftSoftKeyOnTheSoundPromptKeepsLevelTwo() throws Throwable {
        Emulator.run(StartTest.class, "keepSound");
    }

    @Test
    public void rightSoftKeyOnTheSoundPromptTurnsSoundOff() throws Throwable {
        Emulator.run(StartTest.class, "soundOff");
    }

    static void keepSound() {
        Play.toSoundPrompt();
        Play.key(-6);
        // Either key clears introPending. Only the selection differs: 2 after key -6, 0 after key
        // -7.
        assertFalse((Boolean) Play.get(GameScreen.menu, "introPending"));
        assertEquals(2, GameScreen.menu.selection);
    }

    static void soundOff() {
        Play.toSoundPrompt();
        Play.key(-7);
        assertFalse((Boolean) Play.get(GameScreen.menu, "introPending"));
        assertEquals(0, GameScreen.menu.selection);
    }
}
