/*
 * Checks, inside the emulated game, how ScrollText splits text into lines at spaces and newlines.
 */
package game.themagiccircle;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class ScrollTextTest {

    @Test
    public void textWrapsAtSpacesAndBreaksAtNewlines() throws Throwable {
        Emulator.run(ScrollTextTest.class, "wrap");
    }

    static void wrap() {
        Font font = MenuScreen.font;
        // The width is one pixel short of "alpha beta g", so "gamma" moves to the next line. The
        // empty entry comes from the two newlines in a row.
        int width = font.stringWidth("alpha beta g") - 1;
        ScrollText text = new ScrollText("alpha beta gamma\ndelta\n\nepsilon", 0, 0, width, 100, font);
        Vector lines = (Vector) Play.get(text, "lines");
        assertEquals("[alpha beta , gamma, delta, , epsilon]", lines.toString());
    }
}
