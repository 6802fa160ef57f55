/*
 * Runs the game from one full-screen canvas: the constructor starts a thread that loops forever,
 * updating and painting about every 50 ms, while the key and pointer callbacks route input by
 * mode. Mode 0 is the menu, mode 1 is a stage held in flow (its board, or the pause menu over it),
 * and modes 12 then 13 are a loading transition that steps resources in or out before entering the
 * stage or returning to the menu. Holding the device sideways freezes the loop behind a warning
 * and pauses a running stage.
 */
package game.themagiccircle;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends
        GameCanvas implements Runnable {

    /**
     * True from the first frame whose height equals Screen.screenWidth until the next upright
     * frame; while it is set, the loop skips update and paint and every pointer callback returns
     * at once.
     */
    private boolean                sideways = false;
    private long                   frameStart;
    private long                   frameEnd;
    /**
     * Picks what the loop updates and paints and where input goes: 0 is the menu, 1 a stage, and
     * 12 and 13 the two loading phases; the key handlers also accept 10.
     */
    int                            mode;
    /**
     * Chooses the loading work: 10 tears the stage down and returns to the menu, and 1 to 3 load
     * stage parts through loadStage. Any other value runs only the step-0 unloading and then
     * starts the stage.
     */
    int                            subState      = 0;
    /**
     * stepCount counts the mode-12 frames and is the step number handed to the loading work;
     * holdCount counts the mode-13 frames. Both are zeroed when mode 13 ends.
     */
    private int                    stepCount     = 0;
    private int                    holdCount     = 0;

    /**
     * Never reset; the spinner shows frame (animTick / 2) % 4, so each rotation stays on screen
     * for two frames.
     */
    private int                    animTick      = 0;
    static MenuScreen             menu;

    /**
     * Shared static; if it is null when a loading frame paints, that frame calls loadImages
     * instead of drawing.
     */
    static Image                   loadingBack;
    private Image[]                loadingFrames;
    private Image                  loadingWord;

    /**
     * Holds the stage while mode is 1 or loading; the step-0 work of a return-to-menu transition
     * sets it to null, so menu-mode code cannot count on it.
     */
    PauseMenu              flow;

    boolean                        dragging      = false;
    /**
     * Position of the last press handed to the board; -1 means no press is pending, and
     * pointerReleased checks this before it forwards a release.
     */
    int                            pointerX      = -1;
    int                            pointerY      = -1;

    /**
     * super(false) keeps key events reaching keyPressed and keyReleased, not only getKeyStates.
     */
    protected GameScreen(boolean suppressKeyEvents) {
        super(false);
        setFullScreenMode(true);
        GameData data = new GameData((byte) 0);

        data.recordStore = new SaveStore();
        // recordCount opens the store and creates it if it does not exist. Under ten records, the
        // four entries are written as records 1 to 4, overwriting any that already exist, and the
        // store is closed.
        if (data.recordStore.recordCount(Settings.saveName) < 10) {
            Vector vector = new Vector();
            System.out.println("\ufffd\ufffd\ufffd\u02b2\u00f4\ufffd\ufffd...........");
            for (int i = 0; i < 4; i++) {//4次虚拟的记录
                vector.addElement(new int[] { 4, 0 });
            }
            data.recordStore.saveAll(Settings.saveName, vector);
            data.recordStore.close();
        }
		//管理首界面
        menu = new MenuScreen(this);

        loadImages();
        // mode and menu.state are set before the loop thread starts, so its first frame already
        // paints the menu.
        mode = 0;
        menu.state = 21;
        new Thread(this).start();

    }

    /**
     * Never returns; g is fetched again after the sideways warning. Each pass either shows the
     * warning and sleeps 50 ms, or updates, repaints and sleeps out the rest of the frame.
     */
    public final void run() {
        Graphics g = getGraphics();
        while (true) {
            frameStart = System.currentTimeMillis();


                // The warning is centred as a block six font heights tall, with lines two heights
                // apart: a 20-pixel font on a 240-pixel-high canvas puts the lines at y 60, 100
                // and 140.
                if (getHeight() == Screen.screenWidth) {// 横屏时显示提示
                    g = getGraphics();
                    g.setClip(0, 0, getWidth(), getHeight());
                    g.setColor(0x00000000);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.setFont(Settings.font);
                    g.setColor(0x00ffffff);
                    String warnStr = "This game doesn\ufffd\ufffdt support ", warnStr1 = "horizontal screen mode,please ";
                    String warnStr2 = "change to vertical screen mode.";
                    int gx = (getWidth() - Settings.font
                            .stringWidth(warnStr)) / 2;
                    int gy = (getHeight() - Settings.font.getHeight() * 6) / 2;
                    g.drawString(warnStr, gx, gy, 0);
                    gx = (getWidth() - Settings.font
                            .stringWidth(warnStr1)) / 2;
                    gy += Settings.font.getHeight() << 1;
                    g.drawString(warnStr1, gx, gy, 0);
                    gx = (getWidth() - Settings.font
                            .stringWidth(warnStr2)) / 2;
                    gy += Settings.font.getHeight() << 1;
                    g.drawString(warnStr2, gx, gy, 0);
                    flushGraphics();
                    // Runs only on the first sideways frame of a stage. Flow state 0 becomes 3
                    // with startTime stamped, and a state-7 board that is still running and
                    // unpaused is paused with pauseStart stamped.
                    if (!sideways && mode == 1) {
                        if (flow.state == 0) {
                            flow.state = 3;
                            flow.startTime = System.currentTimeMillis();
                        } else if (flow.state == 7) {
                            if (!flow.board.timeUp && !flow.board.resultReady
                                    && !flow.board.paused) {
                                flow.board.paused = true;
                                flow.board.pauseStart = System.currentTimeMillis();
                            }
                        }
                    }
                    sideways = true;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;

                } else {
                    if (sideways) {
                        g = getGraphics();
                        sideways = false;
                    }
                }

                int keyStates = getKeyStates();

                // update
                if (mode == 1) {
                    if (flow.state == 7
                            && flow.board != null) {
                        flow.board.update();
                    }
                } else if (mode == 0) {
                    menu.update(keyStates);
                }

                // refresh
                g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);

                switch (mode) {
                    /* 显示游戏菜单 */
                    case 0:
                        menu.paintBackground(g);
                        menu.paintMenu(g);
                        break;
                    /* 游戏进行中 */
                    case 1:
                        if (flow.state == 7) {
                            if (flow.board != null) {
                                // Pause menu: five rows of menuRowHeight centred vertically; on a
                                // 320-pixel screen, top = (320 - 145) >> 1 = 87, so the rows start
                                // at 87, 116, 145, 174 and 203. The selected row gets arrows
                                // around a bar of label length times menuCharWidth, so 6
                                // characters give 108 pixels. pointerPressed hit-tests
                                // menuLabels.length rows, so the two layouts agree when there are
                                // five labels.
                                if (flow.board.paused) {
                                    // 暂停菜单
                                    int rowHeight = Settings.menuRowHeight;
                                    menu.drawFrame(g);
                                    int top = (Screen.screenHeight - rowHeight * 5) >> 1;
                                    for (int row = 0; row < 5; row++) {
                                        if (flow.selection == row) {
                                            int barWidth = flow.menuLabels[row].length() * Settings.menuCharWidth;
                                            menu.drawSideArrows(g, (Screen.screenWidth - barWidth) >> 1,
                                                    top + row * rowHeight, barWidth, rowHeight);
                                        }
                                        menu.drawTitleStrip(g, 0, top + row * rowHeight,
                                                Screen.screenWidth, rowHeight, row);
                                    }
                                    menu.drawSoftKey(g, 0, 1);
                                } else {
                                    flow.board.paint(g);
                                }
                            }
                        }
                        break;
                    /* 载入过渡画面 */
                    case 13:
                    // Mode 12 runs the step work for steps 0 to 10, one per frame. Mode 13 then
                    // holds for six frames with stepCount left at 11, so the work below also runs
                    // with step 11 on each hold frame. The whole transition takes 17 frames, at
                    // least 850 ms.
                    case 12:

                        // Return to the menu: step 0 drops the music player and flow, and later
                        // steps pass the step number to menu.panel.handleCommand.
                        if (subState == 10) {
                            if (stepCount == 0) {
                                flow.music = null;
                                flow = null;
                                dragging = false;
                            } else {
                                menu.panel.handleCommand(stepCount);
                            }
                        } else {
                            // Into a stage: step 0 frees menu image groups 4 and 9 and the panel's
                            // loading, barrier and stage images; later steps load stage parts only
                            // for subStates 1 to 3.
                            if (stepCount == 0) {
                                menu.unloadImages(4);
                                menu.unloadImages(9);
                                GameData panel = menu.panel;
                                System.out.println("\ufffd\ufffd\ufffdbarrier\ufffd\ufffdres");
                                panel.loadingBackground = null;
                                panel.barrierIcon = null;
                                panel.stageFrames = null;
                            } else if (subState == 1 || subState == 2
                                    || subState == 3) {
                                flow.board.loadStage(stepCount);
                            }
                        }

                        if (mode == 12) {
                            stepCount++;
                            animTick++;

                            if (stepCount > 10) {
                                mode = 13;
                            }
                        } else {
                            holdCount++;
                            animTick++;

                            // After the hold, subState 10 lands in menu state 7; any other value
                            // starts the stage with a reset timer.
                            if (holdCount > 5) {
                                if (subState == 10)
                                {
                                    mode = 0;
                                    menu.state = 7;
                                } else {
                                    // start stage
                                    mode = 1;
                                    flow.board.resetTimer();
                                    if (flow.music != null) {
                                        // An existing player stays until a new one, muted at 0
                                        // before the volume is set, replaces it.
                                        flow.music = new MusicPlayer(
                                                "/alchemistmid.mid");

                                        flow.music.setVolume(0);
                                    }
                                    // Volume is menu.selection * 25, so selection 2 gives 50;
                                    // selection 0 or a paused board sets no volume here.
                                    if (menu.selection != 0 && !flow.board.paused) {
                                        flow.music.setVolume(menu.selection*25);
                                    }
                                }
                                holdCount = 0;
                                stepCount = 0;
                            }
                        }

                        // The word is centred with its top at two fifths of the height, and the
                        // spinner sits 5 pixels above it. With height 320, a 30-pixel word and a
                        // 24-pixel frame, y = 128 - 30 - 5 - 24 = 69. The clip confines drawing to
                        // one frame's area.
                        if (loadingBack != null) {
                            g.drawImage(loadingBack, 0, 0, 0);

                            // logo
                            g.drawImage(loadingWord,
                                    (Screen.screenWidth - loadingWord
                                            .getWidth()) >> 1,
                                    (Screen.screenHeight << 1) / 5,
                                    0);

                            // loading
                            int x = (Screen.screenWidth - loadingFrames[0]
                                    .getWidth()) / 2;
                            int y = (Screen.screenHeight << 1) / 5
                                    - loadingWord
                                    .getHeight()
                                    - 5
                                    - loadingFrames[0].getHeight();
                            g.setClip(x, y, loadingFrames[0].getWidth(),
                                    loadingFrames[0].getHeight());
                            g.drawImage(loadingFrames[(animTick / 2) % 4], x,
                                    y, 0);
                        } else {
                            loadImages();
                        }

                        resetClip(g);
                        g.setColor(0xff00d6);

                        break;
                }

                flushGraphics();
                frameEnd = System.currentTimeMillis();

                try {
                    // Pads each frame to 50 ms: a 20 ms frame sleeps 30 ms, and a frame longer
                    // than 50 ms does not sleep.
                    if (frameEnd - frameStart < 50) {
                        Thread.sleep(50 - (frameEnd - frameStart));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

        }

    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    }

    /**
     * Mode 0 sends keys to the menu. In modes 1 and 10 a key reaches the stage only while mode is
     * 1 and flow state is 7. A paused board routes it to the pause menu, levels[0][0] equal to 1
     * selects drag-key handling, and otherwise the board's own handler gets it. Loading modes drop
     * keys.
     */
    protected final void keyPressed(int keyCode) {
        if (mode != 0) {
                switch (mode) {
                    /* 游戏进行中 */
                    case 1:
                    case 10:
                        if (GameMID.screen.mode == 1 && flow.state == 7) {
                            if (flow.board.paused) {
                                flow.handleKey(keyCode);
                                return;
                            }
                            if (flow.owner.levels[0][0] == 1) {
                                flow.board.handleDragKey(keyCode);
                                return;
                            }
                            flow.board.handleKey(keyCode);
                        }
                        break;
                }
        }else{
            menu.handleKeyPressed(keyCode);
        }
    }

    /**
     * In modes 1 and 10 the release goes to board.handleAction; the menu then receives every
     * release in any mode.
     */
    protected final void keyReleased(int keyCode) {
        switch (mode) {
            /* 游戏进行中 */
            case 1:
            case 10:

                flow.board.handleAction(keyCode);
                break;
        }

        menu.handleKeyReleased(keyCode);
    }

    /**
     * Dropped while sideways and during loading; on a stage, only an unpaused board in flow state
     * 7 receives drags.
     */
    protected final void pointerDragged(int x, int y) {
        if (sideways) {
            return;
        }
        if (mode != 0) {
            switch (mode) {
                /* 游戏进行中 */
                case 1:
                    if (flow.state == 7 && !flow.board.paused) {
                        flow.board.pointerDragged(x, y);
                    }
                    break;
            }
        }else{
            menu.handlePointerDragged(x, y);
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (sideways) {
            return;
        }
        if (mode != 0) {
                switch (mode) {
                    /* 游戏进行中 */
                    case 1:
                        if (flow.state == 7) {
                            // While paused, a press never reaches the board and leaves pointerX at
                            // -1, so the matching release is not forwarded either.
                            if (flow.board.paused) {
                                // A left soft key press sends code -6 to the pause menu; a press
                                // on a row selects that row and sends -5.
                                if (menu.hitSoftKeyLeft(x, y)) {
                                    flow.handleKey(-6);
                                    break;
                                }
                                // 点击暂停菜单的某一项
                                int rowHeight = Settings.menuRowHeight;
                                // The row index is (y - top) / rowHeight: with top 87 and rows 29
                                // high, y 150 gives 2. A y exactly on the bottom edge gives the
                                // row count, which the clamp turns into the last row.
                                int top = (Screen.screenHeight - flow.menuLabels.length * rowHeight) >> 1;
                                if (y >= top && y <= top + flow.menuLabels.length * rowHeight) {
                                    int index = (y - top) / rowHeight;
                                    if (index < 0) {
                                        index = 0;
                                    } else if (index >= flow.menuLabels.length) {
                                        index = flow.menuLabels.length - 1;
                                    }
                                    flow.selection = index;
                                    flow.handleKey(-5);
                                }
                                return;
                            }
                            // The press position is what the board's drag and swipe tests compare
                            // against; an element already held keeps the height it was taken from.
                            pointerX = x;
                            if (!dragging) {
                                pointerY = y;
                            }
                            flow.board.pointerPressed(x, y);
                        }
                        break;
                }
        }else{
            menu.handlePointerPressed(x, y);
        }

    }

    protected final void pointerReleased(int x, int y) {
        if (sideways) {
            return;
        }
        if (mode != 0) {
                switch (mode) {
                    /* 游戏进行中 */
                    case 1:
                        // The board gets a release only when it got the press and no drag has
                        // let go of the held element yet; it keeps its own dragging state.
                        if (flow.state == 7 && !flow.board.paused && pointerX != -1) {
                            flow.board.pointerReleased(x, y);
                        }
                        break;
                }
        }else{
            menu.handlePointerReleased(x, y);
            dragging = false;
        }
        // Reset after every release that is not dropped as sideways, ending the pending press.
        pointerX = -1;
        pointerY = -1;
    }

    /**
     * Called by the platform and by GameMID.startApp. In a stage, unless a state-7 board is
     * paused, an existing player is replaced by a new muted one. If its level then reads 0 while
     * menu.selection is nonzero, the volume becomes menu.savedSelection * 25, so 3 gives 75.
     */
    protected final void showNotify() {
        if (mode == 1 && flow!=null) {
            if (flow.state != 7
                    || flow.board == null || !flow.board.paused) {
                if (flow.music != null) {
                    flow.music = new MusicPlayer(
                            "/alchemistmid.mid");

                    flow.music.setVolume(0);
                }
                int level = flow.music.volume.getLevel();
                if (level == 0 && menu.selection != 0) {
                    flow.music.setVolume(menu.savedSelection*25);
                }
            }

        }
        super.showNotify();
    }

    /**
     * Called by the platform and by GameMID.pauseApp. A running, unpaused state-7 board is paused
     * with pauseStart stamped and the menu's slide phase set to 7. Music is muted when
     * menu.selection is nonzero, both on a stage and in the two loading modes; during loading the
     * board is only marked paused.
     */
    protected final void hideNotify() {
        if (mode == 1) {
            if (flow != null) {
                if (flow.state == 7
                        && flow.board != null) {
                    if (!flow.board.timeUp
                            && !flow.board.resultReady) {
                        if (!flow.board.paused) {
                            flow.board.paused = true;
                            flow.board.pauseStart = System
                                    .currentTimeMillis();

                            menu.setSlidePhase(7);
                        }
                    }
                }
                if (menu.selection != 0) {
                    flow.music.setVolume(0);
                }
            }
        } else if ((mode == 13||mode == 12) && flow != null) {
            if (menu.selection != 0) {
                flow.music.setVolume(0);
            }
            flow.board.paused = true;
        }
        super.hideNotify();
    }

    /**
     * Loads each loading image only when its field is null, so a repeat call restores just what
     * was cleared. Frames 1 to 3 are Sprite rotations of frame 0, which gives a four-step spinner
     * from one PNG.
     */
    private void loadImages() {
        if (loadingBack == null) {
            loadingBack = Util
                    .loadImage("/loadingback.png");
        }
        if (loadingFrames == null) {
            loadingFrames = new Image[4];
            loadingFrames[0] = Util
                    .loadImage("/loading.png");

            loadingFrames[1] = Image.createImage(loadingFrames[0], 0, 0,
                    loadingFrames[0].getWidth(), loadingFrames[0].getHeight(),
                    Sprite.TRANS_ROT90);
            loadingFrames[2] = Image.createImage(loadingFrames[0], 0, 0,
                    loadingFrames[0].getWidth(), loadingFrames[0].getHeight(),
                    Sprite.TRANS_ROT180);
            loadingFrames[3] = Image.createImage(loadingFrames[0], 0, 0,
                    loadingFrames[0].getWidth(), loadingFrames[0].getHeight(),
                    Sprite.TRANS_ROT270);
        }
        if (loadingWord == null) {
            loadingWord = Util
                    .loadImage("/loadingword.png");
        }
    }
}
