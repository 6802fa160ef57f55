package game.themagiccircle;

import java.lang.reflect.Field;
import java.util.function.BiConsumer;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Test helpers that run inside the game's class loader: send keys and pointer events the way
 * MicroEmulator does, wait for the game thread, and read members the tests need.
 */
abstract class Play {

    /** Set by Emulator: hands events to MicroEmulator's display. */
    static BiConsumer<String, int[]> host;

    /** A condition the game reaches within a few seconds. */
    abstract boolean done();

    static void waitFor(String what, Play condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses and releases a key, then lets a few frames pass. */
    static void key(int code) {
        host.accept("keyPressed", new int[] { code });
        pause(60);
        host.accept("keyReleased", new int[] { code });
        pause(150);
    }

    static void tap(int x, int y) {
        host.accept("pointerPressed", new int[] { x, y });
        pause(60);
        host.accept("pointerReleased", new int[] { x, y });
        pause(150);
    }

    /** Presses, drags to the end point in one move, and releases there. */
    static void drag(int x, int y, int toX, int toY) {
        host.accept("pointerPressed", new int[] { x, y });
        host.accept("pointerDragged", new int[] { toX, toY });
        host.accept("pointerReleased", new int[] { toX, toY });
        pause(150);
    }

    /** Waits through the logos to the sound prompt over the main menu. */
    static void toSoundPrompt() {
        waitFor("the sound prompt", new Play() {
            boolean done() {
                return GameScreen.menu != null && GameScreen.menu.state == 0
                        && Boolean.TRUE.equals(get(GameScreen.menu, "introPending"));
            }
        });
    }

    /** Keeps the sound at level 2 and stands on the main menu's first item. */
    static void toMainMenu() {
        toSoundPrompt();
        key(-6);
    }

    /** From the main menu through stage select into a running round of the given stage. */
    static void startStage(int stage) {
        toMainMenu();
        key(-5);
        for (int i = 1; i < stage; i++) {
            key(-4);
        }
        key(-5);
        waitForRound();
    }

    static void waitForRound() {
        waitFor("the round", new Play() {
            boolean done() {
                return GameMID.screen.mode == 1;
            }
        });
        pause(300); // the frame that started the round rebuilds its music player
    }

    static AlchemyBoard board() {
        return GameMID.screen.flow.board;
    }

    /** Waits until a dropped element has landed; keys are ignored until then. */
    static void waitForDrop() {
        waitFor("the drop", new Play() {
            boolean done() {
                return !(Boolean) get(board(), "dropping");
            }
        });
    }

    /** Seats the solution's elements and submits them with the right soft key. */
    static void solve() {
        AlchemyBoard board = board();
        int[] solution = (int[]) get(board, "elementIds");
        Image[] elements = (Image[]) get(board, "elementImages");
        Image[] slots = (Image[]) get(board, "slotImages");
        for (int i = 0; i < slots.length; i++) {
            slots[i] = elements[solution[i]];
        }
        key(-7);
    }

    /** Seats the solution, submits it and waits for the result screen. */
    static void solveToResult() {
        solve();
        waitFor("the result", new Play() {
            boolean done() {
                return board().resultReady;
            }
        });
    }

    static void waitForStageSelect() {
        waitFor("stage select", new Play() {
            boolean done() {
                return GameMID.screen.mode == 0 && GameScreen.menu.state == 7;
            }
        });
    }

    /** Whether the screen shows the colour at (x, y) within a few frames. */
    static boolean shows(int x, int y, int rgb) {
        try {
            Field f = GameCanvas.class.getDeclaredField("offscreenBuffer");
            f.setAccessible(true);
            int[] seen = new int[1];
            for (int i = 0; i < 20; i++) {
                ((Image) f.get(GameMID.screen)).getRGB(seen, 0, 1, x, y, 1, 1);
                if ((seen[0] & 0xffffff) == rgb) {
                    return true;
                }
                pause(25);
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
