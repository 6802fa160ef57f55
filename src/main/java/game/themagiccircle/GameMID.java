/*
 * Entry point that, when constructed, builds the single GameScreen and a TimerDisplay and makes
 * the screen current; the platform's pause and start callbacks go to the screen's hideNotify and
 * showNotify.
 */
package game.themagiccircle;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMID extends
        MIDlet {

    static GameMID instance;
    private Display display;
    static GameScreen screen;
    static TimerDisplay timer;

    public GameMID() {
        instance = this;
        display = Display.getDisplay(this);
        screen = new GameScreen(false);
        timer = new TimerDisplay();
        display.setCurrent(screen);
    }

    protected void destroyApp(boolean unconditional) {

    }

    protected void pauseApp() {
        screen.hideNotify();
    }

    protected void startApp() {
        screen.showNotify();

    }
}
