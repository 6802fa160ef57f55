/*
 * Runs a code-breaking puzzle on a ring of slots: a secret list of element ids is drawn at random,
 * the player fills the slots from a scrolling selection bar or moves images between slots by key
 * or touch, and a submit rates each slot as exact, misplaced, not needed or empty, with markers
 * shown for the first two. The constructor reads the level table in game.owner.levels through
 * setup. loadStage then loads images and draws the secret one stage number at a time, and after
 * that update advances the countdown and animations each tick while paint draws the state they
 * leave. The input methods work by changing the shared slot arrays, cursor indices and phase flags
 * that update and paint read. A submit starts a drop, and when every slot rates exact the flags
 * pass from finishing through sliding and showingResult to resultReady, where the best time is
 * saved and collection.useSlot is called; on level 4 that happens only at the third solved round,
 * which reset helps count.
 */
package game.themagiccircle;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AlchemyBoard {

    private Image backgroundImage;
    /**
     * Chosen by levels[0][0] in setup; its width and height place the board, the result art and
     * the selection bar below it, so paint needs it before anything else.
     */
    private Image boardFrame;
    /**
     * Four quarters of one shadow shape, built in setup and tiled two by two by drawShadow behind
     * the fusion and result art.
     */
    private Image[] shadowImages;
    private Image slotFrame;
    private Image arrowImage;

    private Image selectBackground;
    private Image selectImage;

    /**
     * Six fusion frames from stage 5: three strips of one image and their half-turned copies,
     * shown in turn while showingResult is set.
     */
    private Image[] fusionFrames;
    private Image lightningImage;
    /**
     * Result art drawn in one centred row: element cells for the sprite numbers in levels[4], or
     * the single unlocked image when levels[4][0] is 100.
     */
    private Image[] resultIcons;
    /**
     * One cell per choice in levels[3]; the ids in elementIds and the values indexOfImage returns
     * are indices into this array.
     */
    private Image[] elementImages;
    /**
     * Indexed by slot state; only entries 2 and 3 are ever loaded, so states 0 and 1 draw no hint
     * marker.
     */
    private Image[] flopImages;
    private int flopHeight;
    private int flopWidth;

    private Image totalImage;
    private Image bestTimeImage;

    /**
     * Size of one frame of the bar cursor image; replaced at stage 4 from choose20.png, which
     * holds two frames stacked.
     */
    private int chooseWidth;
    private int chooseHeight;

    /**
     * Size of one slot frame and of the hit box for taps on a slot; stage 3 sets the height to a
     * quarter of elementframe.png.
     */
    private int frameWidth;
    private int frameHeight;

    /**
     * Side of the square that holds the slot ring; the ring radius is half of it.
     */
    private int wheelSize;
    /**
     * Top-left of that square, centred on screen; the ring centre, where the final slide gathers
     * the slots, is centerX + wheelSize / 2, centerY + wheelSize / 2.
     */
    private int centerX;
    private int centerY;

    /**
     * Countdown length in steps of Settings.tickRate update calls; setup replaces it with
     * levels[2][0].
     */
    private int maxTime;
    /**
     * Slot under the cursor, kept in 0 to slotImages.length - 1 by wrapping in the key handlers.
     */
    private int currentSlot;

    /**
     * The player's guess, one image per slot, null for empty; entries come from elementImages so
     * indexOfImage can map them back to element ids.
     */
    private Image[] slotImages;
    /**
     * Ratings from the last submit, 0 to 3 as slotState returns them; all 3 ends the round.
     */
    private int[] slotStates;
    /**
     * The secret: for each slot, the index in elementImages of the element it needs.
     */
    private int[] elementIds;

    /**
     * 0 after a move between slots, so the slot arrows pulse; 1 after a bar move or placement, so
     * the bar arrows pulse.
     */
    private int arrowMode;
    /**
     * Set to 1 when the bar cursor moves while the held image came from the current slot; a select
     * then replaces the held image with the bar element.
     */
    private int dragState;
    /**
     * Slot a held image was lifted from; a bar move while the cursor is on another slot returns
     * the image here.
     */
    private int dragSlot;

    /**
     * Home centres of the slots as x, y pairs: slot i at indices 2i and 2i + 1.
     */
    private int[] slotPositions;
    /**
     * Where each slot image is drawn now; it differs from slotPositions while a drop or the final
     * slide moves it.
     */
    private int[] slotX;
    private int[] slotY;

    /**
     * Counts update calls in the fusion phase; paint picks fusionFrames[animStep % 6] and shows
     * the slot cursor only while it is 0.
     */
    private int animStep;
    /**
     * One counter shared by the drop, finishing and slide phases; each phase sets it to 0 when it
     * ends, which works because the phases never overlap.
     */
    private int animCounter;
    /**
     * Update calls a normal drop takes; setting animCounter to this value makes the next update
     * end the drop at once.
     */
    private int animDuration;
    /**
     * Length of the final slide; the slide adds 3 per call, so 10 takes four calls.
     */
    private int stepCount;
    private int resultDelay;

    /**
     * Bar column, 0 to visibleColumns - 1, holding the cursor; column 0 shows element scrollIndex
     * - viewIndex, wrapped.
     */
    private int viewIndex;
    /**
     * Element index under the bar cursor, wrapped to 0 to elementImages.length - 1.
     */
    private int scrollIndex;
    private int visibleColumns;
    private int columnWidth;
    private int columnHeight;

    /**
     * Pixels the held image is drawn right and up from its point, so it looks lifted.
     */
    private int dragOffset;
    private int[] bobOffsets;
    /**
     * Pixel shift of the whole bar strip; a scroll at an edge sets it to plus or minus one column
     * and paint eases it back to 0 by scrollSpeed per frame.
     */
    private int scrollOffset;
    private int scrollSpeed;

    /**
     * Phase flags: a drop leads to finishing when all slots are exact, finishing to sliding,
     * sliding to showingResult and that to resultReady.
     */
    private boolean dropping;
    private boolean finishing;
    private boolean sliding;
    private boolean showingResult;

    /**
     * Package-visible flags: resultReady marks the result screen, timeUp the expired countdown.
     */
    boolean resultReady;
    boolean timeUp;

    /**
     * While true the countdown in update stands still; resetTimer clears it, and time-up and a
     * solved round set it.
     */
    private boolean timerStopped;
    boolean paused;
    /**
     * Makes the unlock on time-up happen once; cleared when the stage or the result screen is
     * left.
     */
    private boolean recordSaved;
    private boolean showHint;

    private int fusionCount;
    /**
     * Slot count from levels[1][0]; columnCount is the number of bar choices, levels[3].length.
     */
    private int elementCount;
    private int columnCount;

    /**
     * Effective start time in milliseconds: resetTimer sets it to now and each pause moves it
     * forward, so elapsedTime = now - timeAccumulated leaves pauses out.
     */
    private long timeAccumulated;
    private long elapsedTime;
    /**
     * Time the pause key was pressed, or -1 when no pause is waiting to be added to
     * timeAccumulated.
     */
    long pauseStart;

    /**
     * Size of one cell of elements.png, read from Settings once when the class loads.
     */
    private static int cellWidth = Settings.cellWidth;
    private static int cellHeight = Settings.cellHeight;

    private PauseMenu game;
    /**
     * Rounds solved in a row on level 4; reset adds one each time it runs while resultReady is set
     * and zeroes it otherwise.
     */
    private int resultTicks;
    private int timerTicks;
    private int timeLeft;
    /**
     * Cycles 0 to 4 each update; passed as the arrow offset so the active arrows pulse.
     */
    private int glowStep;

    /**
     * Paints of the result screen so far; the shadow shows for the first introLength of them and
     * the times after.
     */
    private int introTicks;
    private int introLength;

    /**
     * Top-left of the selection bar, written by paint whenever it lays out the bar; taps and key
     * placements read the last painted values, and boardY - 10 is the line between board and bar.
     */
    private int boardX;
    private int boardY;

    /**
     * After a submit, the element exactly placed in each slot, or -1; slotState reads it to tell
     * whether all secret copies of an element are matched.
     */
    private int[] slotRanks;
    /**
     * Scratch counters written by slotState during a rating.
     */
    private int matchCount;
    private int targetCount;
    private int placedCount;
    /**
     * Secret positions already credited during a submit, so one secret copy earns at most one
     * exact or misplaced rating.
     */
    private boolean[] slotUsed;
    /**
     * Slot a drag started from; a drop on another slot moves that slot's image back here.
     */
    private int lastSlot;

    /**
     * Centre of the held image on screen.
     */
    private int dragX;
    private int dragY;
    private Image dragImage;

    /**
     * Sets every field before setup, since setup reads game.owner.levels through game; the image
     * sizes given here hold only until loadStage stages 3 and 4 replace them.
     */
    public AlchemyBoard(PauseMenu game) {
        this.flopImages = new Image[4];
        this.flopHeight = 0;
        this.flopWidth = 0;
        this.chooseWidth = 45;
        this.chooseHeight = 37;
        this.frameWidth = 69;
        this.frameHeight = 75;
        this.maxTime = 1000;
        this.currentSlot = 0;
        this.arrowMode = 1;
        this.dragState = 0;
        this.dragSlot = 0;
        this.animStep = 0;
        this.animCounter = 0;
        this.animDuration = 15;
        this.stepCount = 10;
        this.resultDelay = 12;
        this.viewIndex = 0;
        this.scrollIndex = 0;
        this.visibleColumns = 5;
        this.scrollOffset = 0;
        this.scrollSpeed = Settings.scrollSpeed;
        this.dropping = false;
        this.finishing = false;
        this.sliding = false;
        this.showingResult = false;
        this.resultReady = false;
        this.timeUp = false;
        // The countdown waits for resetTimer.
        this.timerStopped = true;
        this.paused = false;
        this.recordSaved = false;
        this.showHint = true;
        this.fusionCount = 0;
        this.timeAccumulated = 0L;
        this.elapsedTime = 0L;
        this.pauseStart = -1L;
        this.resultTicks = 0;
        this.timerTicks = 0;
        this.timeLeft = this.maxTime;
        this.glowStep = 0;
        this.introTicks = 0;
        this.introLength = 20;
        this.matchCount = 0;
        this.targetCount = 0;
        this.placedCount = 0;
        this.lastSlot = 0;
        this.game = game;
        this.setup();
    }

    /**
     * Reads the current level table into counts and images and lays out the ring; it allocates new
     * slot arrays and element images each time, so any placed images are gone after it runs.
     */
    private void setup() {
        // levels[1][0] is the slot count, levels[3] the sprite numbers offered on the bar,
        // levels[2][0] the countdown and levels[0][0] the mode.
        this.elementCount = this.game.owner.levels[1][0];
        this.columnCount = this.game.owner.levels[3].length;
        this.maxTime = this.game.owner.levels[2][0];
        this.timeLeft = this.maxTime;
        this.wheelSize = Settings.wheelSize;
        // Only modes 1, 2 and 3 load a board frame.
        if (this.game.owner.levels[0][0] == 1) {
            this.boardFrame = Util.loadImage("/backElement21.png");
        } else if (this.game.owner.levels[0][0] == 2) {
            this.boardFrame = Util.loadImage("/backElement23.png");
        } else if (this.game.owner.levels[0][0] == 3) {
            this.boardFrame = Util.loadImage("/backElement25.png");
        }

        this.shadowImages = new Image[4];
        this.shadowImages[0] = Util.loadImage("/backElement22.png");
        // Transforms 2, 1 and 3 are the MIDP Sprite mirror, mirror with half turn, and half turn,
        // so the one quarter image yields the other three corners of the shadow.
        this.shadowImages[1] = Image.createImage(this.shadowImages[0], 0, 0,
                this.shadowImages[0].getWidth(),
                this.shadowImages[0].getHeight(), 2);
        this.shadowImages[2] = Image.createImage(this.shadowImages[0], 0, 0,
                this.shadowImages[0].getWidth(),
                this.shadowImages[0].getHeight(), 1);
        this.shadowImages[3] = Image.createImage(this.shadowImages[0], 0, 0,
                this.shadowImages[0].getWidth(),
                this.shadowImages[0].getHeight(), 3);

        this.elementImages = new Image[this.columnCount];
        this.bobOffsets = new int[this.columnCount];
        Image sheet = Util.loadImage("/elements.png");

        int i;
        for (i = 0; i < this.elementImages.length; ++i) {
            // Sprite numbers are 1-based in a four-column sheet that uses every second row: number
            // 6 gives col 1 and row 2, the cell at cellWidth, 2 * cellHeight.
            int col = (this.game.owner.levels[3][i] - 1) % 4;
            int row = ((this.game.owner.levels[3][i] - 1) / 4) << 1;
            this.elementImages[i] = Image.createImage(sheet,
                    col * cellWidth, row * cellHeight,
                    cellWidth, cellHeight, 0);
        }

        // The value 100 in levels[4][0] selects the single unlocked image instead of element
        // cells.
        if (this.game.owner.levels[4][0] != 100) {
            this.resultIcons = new Image[this.game.owner.levels[4].length];
            for (i = 0; i < this.resultIcons.length; ++i) {
                int col = (this.game.owner.levels[4][i] - 1) % 4;
                int row = ((this.game.owner.levels[4][i] - 1) / 4) << 1;
                this.resultIcons[i] = Image.createImage(sheet,
                        col * cellWidth, row * cellHeight,
                        cellWidth, cellHeight, 0);
            }
        } else {
            this.resultIcons = new Image[1];
            this.resultIcons[0] = Util.loadImage("/unlocked.png");
        }

        // Fresh arrays sized by the slot count leave every slot empty.
        this.slotX = new int[this.elementCount];
        this.slotY = new int[this.elementCount];
        this.slotImages = new Image[this.elementCount];
        // With screenWidth 240 and wheelSize 160 this gives 40, so the ring centre is at 40 + 80 =
        // 120, the middle of the screen.
        this.centerX = (Screen.screenWidth >> 1) - (this.wheelSize >> 1);
        this.centerY = (Screen.screenHeight >> 1) - (this.wheelSize >> 1);
        this.slotPositions = this.layoutPositions(
                this.centerX + (this.wheelSize >> 1),
                this.centerY + (this.wheelSize >> 1),
                this.wheelSize >> 1,
                this.elementCount
        );
    }

    /**
     * Loads one group of resources per stage number 1 to 10, so the work can be spread over calls;
     * other numbers do nothing. paint draws images from stages 2 to 6 and 8, a submit needs the
     * arrays from stage 9, and hint markers show only after stage 10.
     */
    public final void loadStage(int stage) {
        switch (stage) {
            case 1:
                // The pause key and leaving the result screen call setVolume on this player.
                this.game.music = new MusicPlayer("/alchemistmid.mid");
                break;
            case 2:
                this.backgroundImage = Util.loadImage("/gameBackGround20.png");
                break;
            case 3:
                this.slotFrame = Util.loadImage("/elementframe.png");
                this.frameWidth = this.slotFrame.getWidth();
                // elementframe.png holds four frames stacked; paint clips to the first.
                this.frameHeight = this.slotFrame.getHeight() >> 2;
                this.arrowImage = Util.loadImage("/arrow20.png");
                break;
            case 4:
                this.selectImage = Util.loadImage("/choose20.png");
                this.chooseWidth = this.selectImage.getWidth();
                // choose20.png holds two frames stacked; paint shows the lower one while a drop
                // runs.
                this.chooseHeight = this.selectImage.getHeight() >> 1;
                this.bestTimeImage = Util.loadImage("/besttimestr.png");
                break;
            case 5:
                Image effect = Util.loadImage("/fusionEffectImg20.png");
                this.fusionFrames = new Image[6];
                // The effect image is cut into three equal horizontal strips; frames 3 to 5 are
                // the same strips turned half a turn, giving six frames.
                this.fusionFrames[0] = Image.createImage(effect, 0, 0,
                        effect.getWidth(), effect.getHeight() / 3, 0);
                this.fusionFrames[1] = Image.createImage(effect, 0, effect.getHeight() / 3,
                        effect.getWidth(), effect.getHeight() / 3, 0);
                this.fusionFrames[2] = Image.createImage(effect, 0, (effect.getHeight() / 3) << 1,
                        effect.getWidth(), effect.getHeight() / 3, 0);
                this.fusionFrames[3] = Image.createImage(this.fusionFrames[0], 0, 0,
                        this.fusionFrames[0].getWidth(), this.fusionFrames[0].getHeight(), 3);
                this.fusionFrames[4] = Image.createImage(this.fusionFrames[1], 0, 0,
                        this.fusionFrames[1].getWidth(), this.fusionFrames[1].getHeight(), 3);
                this.fusionFrames[5] = Image.createImage(this.fusionFrames[2], 0, 0,
                        this.fusionFrames[2].getWidth(), this.fusionFrames[2].getHeight(), 3);
                break;
            case 6:
                this.lightningImage = Util.loadImage("/lighningEffect20.png");
                this.totalImage = Util.loadImage("/totalLeftRight.png");
                break;
            case 7:
                // frameImage belongs to the game object and is loaded only once.
                if (this.game.frameImage == null) {
                    this.game.frameImage = Util.loadImage("/gameword.png");
                }
                break;
            case 8:
                this.selectBackground = Util.loadImage("/selectbackground20.png");
                // The bar shows visibleColumns cells, so a 240-pixel background gives 48-pixel
                // columns.
                this.columnWidth = this.selectBackground.getWidth() / this.visibleColumns;
                this.columnHeight = this.selectBackground.getHeight();
                break;
            case 9:
                // Mode 3 draws the secret with Util.randomArray; the other modes use
                // randomDistinct, so their secret holds no element twice.
                if (this.game.owner.levels[0][0] == 3) {
                    this.elementIds = Util.randomArray(this.elementCount, this.columnCount);
                } else {
                    this.elementIds = randomDistinct(this.elementCount, this.columnCount);
                }

                // -1 means no slot is exactly matched; slotState reads these before the first
                // submit fills them.
                this.slotRanks = new int[this.elementIds.length];
                int z;
                for (z = 0; z < this.slotRanks.length; ++z) {
                    this.slotRanks[z] = -1;
                }

                this.slotUsed = new boolean[this.elementIds.length];
                for (z = 0; z < this.slotUsed.length; ++z) {
                    this.slotUsed[z] = false;
                }

                // Writes each secret id to standard output.
                for (z = 0; z < this.elementIds.length; ++z) {
                    System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + this.elementIds[z]);
                }

                this.slotStates = new int[this.elementCount];
                // Mode 1 starts with every slot filled with the secret elements in an order taken
                // from Util.randomDistinct, and paint draws no bar in this mode.
                if (this.game.owner.levels[0][0] == 1) {
                    int[] selected = Util.randomDistinct(this.elementIds.length, this.elementIds.length);

                    for (z = 0; z < this.slotImages.length; ++z) {
                        this.slotImages[z] = this.elementImages[this.elementIds[selected[z]]];
                        this.slotX[z] = this.slotPositions[z << 1];
                        this.slotY[z] = this.slotPositions[(z << 1) + 1];
                    }
                }
                break;
            case 10:
                // Only the markers for states 2 and 3 are loaded; drawHints counts a slot only
                // when its state has an image here.
                this.flopImages[2] = Util.loadImage("/flop1.png");
                this.flopImages[3] = Util.loadImage("/flop2.png");
                // The marker size comes from flop2.png and is used for both markers.
                this.flopHeight = this.flopImages[3].getHeight();
                this.flopWidth = this.flopImages[3].getWidth();
        }

    }

    /**
     * Rebuilds slots and element images from the current level table and draws a new secret with
     * randomDistinct whatever the mode, then fills every slot with the secret elements in a
     * shuffled order, each at its home position with state 0.
     */
    private void reloadElements() {
        this.elementCount = this.game.owner.levels[1][0];
        this.elementIds = randomDistinct(this.elementCount, this.columnCount);
        this.slotRanks = new int[this.elementIds.length];
        this.slotUsed = new boolean[this.elementIds.length];

        int z;
        for (z = 0; z < this.slotRanks.length; ++z) {
            this.slotRanks[z] = -1;
        }

        this.columnCount = this.game.owner.levels[3].length;
        this.slotImages = null;
        this.slotX = null;
        this.slotY = null;
        this.slotX = new int[this.elementCount];
        this.slotY = new int[this.elementCount];
        this.elementImages = null;
        this.bobOffsets = null;
        this.elementImages = new Image[this.columnCount];
        this.bobOffsets = new int[this.columnCount];
        Image sheet = Util.loadImage("/elements.png");

        for (z = 0; z < this.elementImages.length; ++z) {
            int col = (this.game.owner.levels[3][z] - 1) % 4;
            int row = ((this.game.owner.levels[3][z] - 1) / 4) << 1;
            this.elementImages[z] = Image.createImage(sheet,
                    col * cellWidth, row * cellHeight,
                    cellWidth, cellHeight, 0);
        }

        this.slotImages = new Image[this.elementCount];
        this.currentSlot = 0;
        this.slotStates = new int[this.elementCount];

        int[] selected = Util.randomDistinct(this.elementIds.length, this.elementIds.length);

        // The slot count may have changed with the level table, so the ring is laid out again.
        this.slotPositions = this.layoutPositions(
                this.centerX + (this.wheelSize >> 1),
                this.centerY + (this.wheelSize >> 1),
                this.wheelSize >> 1,
                this.elementCount
        );

        for (z = 0; z < this.slotImages.length; ++z) {
            this.slotImages[z] = this.elementImages[this.elementIds[selected[z]]];
            this.slotX[z] = this.slotPositions[z << 1];
            this.slotY[z] = this.slotPositions[(z << 1) + 1];
            this.slotStates[z] = 0;
        }

    }

    /**
     * Starts a new round: restarts the clock, picks or reloads the level table by levels[5][0],
     * draws a new secret and clears the guess and every phase flag.
     */
    final void reset() {
        this.resetTimer();
        this.scrollIndex = 0;
        this.currentSlot = 0;
        // A new round starts with nothing held.
        this.dragImage = null;
        GameMID.screen.dragging = false;
        // Levels 1 and 4 reload their table from GameData; any other level keeps its table and
        // only draws a new secret.
        if (this.game.owner.levels[5][0] == 1) {
            this.game.owner.levels = GameData.levelConfig(1);
            this.reloadElements();
        } else if (this.game.owner.levels[5][0] != 4) {
            if (this.game.owner.levels[0][0] == 3) {
                this.elementIds = Util.randomArray(this.elementCount, this.columnCount);
            } else {
                this.elementIds = randomDistinct(this.elementCount, this.columnCount);
            }

            // Empties the guess; the arrays keep their size because the table did not change.
            for (int z = 0; z < this.slotImages.length; ++z) {
                this.slotImages[z] = null;
                this.slotStates[z] = 0;
                this.slotX[z] = 0;
                this.slotY[z] = 0;
            }
        } else {
            this.game.owner.levels = GameData.levelConfig(4);
            this.elementCount = this.game.owner.levels[1][0];
            this.columnCount = this.game.owner.levels[3].length;
            // In mode 1 reloadElements also refills the slots; the other modes get empty slots.
            if (this.game.owner.levels[0][0] == 1) {
                this.reloadElements();
            } else {
                if (this.game.owner.levels[0][0] == 3) {
                    this.elementIds = Util.randomArray(this.elementCount, this.columnCount);
                } else {
                    this.elementIds = randomDistinct(this.elementCount, this.columnCount);
                }

                this.slotRanks = new int[this.elementIds.length];
                this.slotUsed = new boolean[this.elementIds.length];

                int z;
                for (z = 0; z < this.slotRanks.length; ++z) {
                    this.slotRanks[z] = -1;
                }

                this.slotImages = null;
                this.slotX = null;
                this.slotY = null;
                this.slotX = new int[this.elementCount];
                this.slotY = new int[this.elementCount];
                this.slotImages = new Image[this.elementCount];
                this.currentSlot = 0;
                this.slotStates = new int[this.elementCount];
                this.slotPositions = this.layoutPositions(
                        this.centerX + (this.wheelSize >> 1),
                        this.centerY + (this.wheelSize >> 1),
                        this.wheelSize >> 1,
                        this.elementCount
                );
            }
        }

        // A round started from a solved round keeps the countdown and resultTicks running; any
        // other start restores the full time.
        if (!this.resultReady) {
            this.timerTicks = 0;
            this.timeLeft = this.maxTime;
            this.resultTicks = 0;
        }

        // update calls reset with resultReady set after a solved level-4 round, so this counts
        // that round.
        if (this.resultReady) {
            ++this.resultTicks;
            System.out.println("\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\u02f6\ufffd\ufffd\u0678\ufffd\u0127\ufffd\ufffd\ufffd\ufffd=" + this.resultTicks);
        }

        // setup replaces slotImages with an empty array and rebuilds elementImages, so mode 1 has
        // to refill the slots after it through reloadElements.
        this.setup();
        if (this.game.owner.levels[0][0] == 1) {
            this.reloadElements();
        }

        // setup keeps slotStates, so the ratings of the last submit are cleared here and no
        // markers show.
        for (int z = 0; z < this.slotStates.length; ++z) {
            this.slotStates[z] = 0;
        }

        // resultReady is cleared only here, after the checks above have read it.
        this.glowStep = 0;
        this.animStep = 0;
        this.showingResult = false;
        this.sliding = false;
        this.dropping = false;
        this.finishing = false;
        this.timeUp = false;
        this.paused = false;
        this.resultReady = false;
        this.fusionCount = 0;
    }

    /**
     * Draws one frame from the current state; it also advances introTicks and the bar scroll
     * easing, so those move per paint rather than per update.
     */
    final void paint(Graphics g) {
        g.drawImage(this.backgroundImage, 0, 0, 0);
        // Shift binds looser than minus, so this is (screenHeight - frame height) / 2: a 320
        // screen and a 200 frame give 60, centring the board.
        int boardTop = Screen.screenHeight - this.boardFrame.getHeight() >> 1;
        int boardHeight = this.boardFrame.getHeight();
        int boardLeft = Screen.screenWidth - this.boardFrame.getWidth() >> 1;

        // The board frame is hidden once the fusion art or the result screen is up.
        if (!this.showingResult && !this.resultReady) {
            g.drawImage(this.boardFrame, boardLeft, boardTop, 0);
        }

        if (this.showingResult) {
            this.drawShadow(g, boardTop);
            // The fusion frame is centred on the board, and the clip keeps each frame to its own
            // size.
            int fw = this.fusionFrames[0].getWidth();
            int fh = this.fusionFrames[0].getHeight();
            int fx = Screen.screenWidth - fw >> 1;
            int fy = boardTop + (this.boardFrame.getHeight() - fh >> 1);
            g.setClip(fx, fy, fw, fh);
            g.drawImage(this.fusionFrames[this.animStep % 6], fx, fy, 0);
        }

        if (this.resultReady) {
            // The shadow shows for the first introLength result paints.
            if (this.introTicks < this.introLength) {
                this.drawShadow(g, boardTop);
                ++this.introTicks;
            }

            g.drawImage(this.lightningImage, Screen.screenWidth - this.lightningImage.getWidth() >> 1,
                    boardTop + (this.boardFrame.getHeight() - this.lightningImage.getHeight() >> 1), 0);
            // Result icons sit in one centred row: two 40-pixel icons on a 240 screen start at x
            // 80.
            int iconsWidth = this.resultIcons.length * this.resultIcons[0].getWidth();
            int iconsX = Screen.screenWidth - iconsWidth >> 1;
            int iconsY = boardTop + (this.boardFrame.getHeight() - this.resultIcons[0].getHeight() >> 1);

            for (int z = 0; z < this.resultIcons.length; ++z) {
                g.drawImage(this.resultIcons[z], iconsX + z * this.resultIcons[z].getWidth(), iconsY, 0);
            }

            // The times appear only after the intro.
            if (this.introTicks >= this.introLength) {
                this.drawTimes(g, 0,
                        boardTop + (this.boardFrame.getHeight() - this.lightningImage.getHeight() >> 1));
            }

            GameScreen.menu.drawSoftKey(g, 1, 0);
            GameScreen.menu.drawSoftKey(g, 0, 1);
            GameScreen.resetClip(g);
        }

        if (!this.showingResult && !this.resultReady && this.showHint) {
            this.drawHints(g,
                    Screen.screenWidth - this.boardFrame.getWidth() >> 1,
                    Screen.screenHeight - this.boardFrame.getHeight() >> 1,
                    this.boardFrame.getWidth(),
                    this.boardFrame.getHeight());
        }

        // Each slot gets its frame, and the cursor slot gets up and down arrows while animStep is
        // 0, which hides them during the fusion art.
        for (int i = 0; i < this.slotX.length; ++i) {
            if (!this.showingResult && !this.resultReady) {
                // Frame top-left from the slot's home centre.
                int left = this.slotPositions[i << 1] - (this.frameWidth >> 1);
                int top = this.slotPositions[(i << 1) + 1] - (this.frameHeight >> 1);
                g.setClip(left, top, this.frameWidth, this.frameHeight);
                g.drawImage(this.slotFrame, left, top, 0);
                GameScreen.resetClip(g);
                if (this.currentSlot == i && this.animStep == 0) {
                    // Arrows pulse by glowStep only while arrowMode is 0, so the pulsing arrows
                    // show which control the last key moved.
                    if (this.arrowMode == 0) {
                        this.drawArrows(g, 0, 0, 0, 0,
                                this.slotPositions[i << 1],
                                this.slotPositions[(i << 1) + 1] - (this.frameHeight >> 2),
                                this.slotPositions[i << 1],
                                this.slotPositions[(i << 1) + 1] + (this.frameHeight >> 2),
                                this.glowStep);
                    } else {
                        this.drawArrows(g, 0, 0, 0, 0,
                                this.slotPositions[i << 1],
                                this.slotPositions[(i << 1) + 1] - (this.frameHeight >> 2),
                                this.slotPositions[i << 1],
                                this.slotPositions[(i << 1) + 1] + (this.frameHeight >> 2), 0);
                    }
                }
            }
        }

        // Guess images are centred on slotX, slotY, the animated positions.
        for (int i = 0; i < this.slotX.length; ++i) {
            if (this.slotImages[i] != null && !this.showingResult && !this.resultReady) {
                g.drawImage(this.slotImages[i],
                        this.slotX[i] - this.slotImages[i].getWidth() / 2,
                        this.slotY[i] - this.slotImages[i].getHeight() / 2, 0);
            }
        }

        // The bar shows during play and during a drop, not while finishing, sliding or on the
        // result screens.
        if (!this.resultReady && !this.finishing && !this.sliding && !this.showingResult) {
            int barTop = boardTop + boardHeight;
            // selY centres the bar in the space below the board, then lifts it by half its height:
            // with a 320 screen, board bottom 260 and a 40-pixel bar, 260 + 10 - 20 = 250.
            int selX = Screen.screenWidth - this.selectBackground.getWidth() >> 1;
            int selY = barTop + (Screen.screenHeight - barTop - this.selectBackground.getHeight() >> 1)
                    - this.selectBackground.getHeight() / 2;
            // Stored for the pointer and key code, which run between paints.
            this.boardX = selX;
            this.boardY = selY;
            if (this.game.owner.levels[0][0] != 1) {
                g.drawImage(this.selectBackground, selX, selY, 0);
                if (this.arrowMode == 1) {
                    this.drawArrows(g, selX, selY + this.selectBackground.getHeight() / 2,
                            selX + this.selectBackground.getWidth(),
                            selY + this.selectBackground.getHeight() / 2, 0, 0, 0, 0, this.glowStep);
                } else {
                    this.drawArrows(g, selX, selY + this.selectBackground.getHeight() / 2,
                            selX + this.selectBackground.getWidth(),
                            selY + this.selectBackground.getHeight() / 2, 0, 0, 0, 0, 0);
                }

                // Clips to the cursor column; the cursor is chooseWidth wide and centred on the
                // column, so a 55-pixel cursor over a 48-pixel column starts 3 pixels to its left.
                g.setClip(selX + this.viewIndex * this.columnWidth - (this.chooseWidth - this.columnWidth >> 1), selY,
                        this.chooseWidth, this.columnHeight);
                // While a drop runs the cursor image is drawn one frame higher, so the clip shows
                // its second frame.
                if (this.dropping) {
                    g.drawImage(this.selectImage,
                            selX + this.viewIndex * this.columnWidth - (this.chooseWidth - this.columnWidth >> 1),
                            selY - (this.chooseHeight - this.columnHeight >> 1) - this.chooseHeight, 0);
                } else {
                    g.drawImage(this.selectImage,
                            selX + this.viewIndex * this.columnWidth - (this.chooseWidth - this.columnWidth >> 1),
                            selY - (this.chooseHeight - this.columnHeight >> 1), 0);
                }

                g.setClip(selX, selY, this.selectBackground.getWidth(), this.selectBackground.getHeight());

                int rank;
                // visibleColumns + 1 images: the extra one on the right fills the gap while
                // scrollOffset is positive.
                for (int idx = 0; idx < this.visibleColumns + 1; ++idx) {
                    // The rank wraps by one length: with 8 elements, scrollIndex 1, viewIndex 3
                    // and idx 0 it is -2, so 6; idx 3 gives 1, the cursor column.
                    if ((rank = this.scrollIndex - this.viewIndex + idx) > this.elementImages.length - 1) {
                        rank -= this.elementImages.length;
                    } else if (rank < 0) {
                        rank += this.elementImages.length;
                    }

                    g.drawImage(this.elementImages[rank],
                            selX + idx * this.columnWidth
                                    + (this.columnWidth - this.elementImages[rank].getWidth() >> 1)
                                    - this.scrollOffset + this.bobOffsets[rank],
                            selY + (this.columnHeight - this.elementImages[rank].getHeight() >> 1)
                                    - this.bobOffsets[rank], 0);
                }

                // One more image left of column 0 fills the left gap while scrollOffset is
                // negative, after a right move at the last column.
                if ((rank = this.scrollIndex - this.viewIndex - 1) > this.elementImages.length - 1) {
                    rank -= this.elementImages.length;
                } else if (rank < 0) {
                    rank += this.elementImages.length;
                }

                g.drawImage(this.elementImages[rank],
                        selX - this.columnWidth + (this.columnWidth - this.elementImages[rank].getWidth() >> 1)
                                - this.scrollOffset,
                        selY + (this.columnHeight - this.elementImages[rank].getHeight() >> 1), 0);
                GameScreen.resetClip(g);
                // Eases the strip back toward 0 by scrollSpeed per paint, clamped so it stops at
                // 0; with scrollSpeed 8 and 48-pixel columns one step takes six paints.
                if (this.scrollOffset > 0) {
                    this.scrollOffset -= this.scrollSpeed;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                } else if (this.scrollOffset < 0) {
                    this.scrollOffset += this.scrollSpeed;
                    if (this.scrollOffset > 0) {
                        this.scrollOffset = 0;
                    }
                }
            }
        }

        // The held image follows dragX, dragY, lifted by dragOffset.
        if (this.dragImage != null) {
            g.drawImage(this.dragImage,
                    this.dragX - (this.dragImage.getWidth() >> 1) + this.dragOffset,
                    this.dragY - (this.dragImage.getHeight() >> 1) - this.dragOffset, 0);
        }

        if (this.timeUp) {
            // The word image loads on the first time-up paint and shows from the next one.
            if (this.game.frameImage == null) {
                this.game.frameImage = Util.loadImage("/gameword.png");
            } else {
                int wordX = Screen.screenWidth - this.game.frameImage.getWidth() >> 1;
                int wordY = (Screen.screenHeight << 1) / 5;
                // The clip shows the middle third of the word image, drawn one third higher.
                g.setClip(wordX, wordY, this.game.frameImage.getWidth(), this.game.frameImage.getHeight() / 3);
                g.drawImage(this.game.frameImage, wordX, wordY - this.game.frameImage.getHeight() / 3, 0);
            }
            GameScreen.resetClip(g);
            this.resultIcons[0].getWidth();
            this.boardFrame.getHeight();
            this.resultIcons[0].getHeight();
            GameScreen.menu.drawSoftKey(g, 1, 0);
            GameScreen.menu.drawSoftKey(g, 0, 1);
        }

        // During play the menu slide animation and the totals tab are drawn.
        if (!this.timeUp && !this.resultReady) {
            GameScreen.menu.drawSlideAnimation(g);
            // The tab is the left half of totalImage, a sixth of that half in from the right edge:
            // width 60 on a 240 screen gives 240 - 30 - 5 = 205; it sits a sixth of its height
            // above the bottom.
            int totalX = Screen.screenWidth - this.totalImage.getWidth() / 2 - this.totalImage.getWidth() / 2 / 6;
            int totalY = Screen.screenHeight - this.totalImage.getHeight() - this.totalImage.getHeight() / 6;
            g.setClip(totalX, totalY, this.totalImage.getWidth() / 2, this.totalImage.getHeight());
            g.drawImage(this.totalImage, totalX, totalY, 0);
        }

    }

    /**
     * Draws the elapsed time and the best time, each under its label.
     */
    private void drawTimes(Graphics g, int left, int top) {
        // Starts two digit heights above top; the label is the upper half of bestTimeImage and the
        // elapsed time sits two digit heights below it.
        int y = top - (GameMID.timer.digits.getHeight() << 1);
        GameScreen.resetClip(g);
        int labelWidth = this.bestTimeImage.getWidth();
        int labelHeight = this.bestTimeImage.getHeight() >> 1;
        g.setClip(left + (Screen.screenWidth - labelWidth) / 2, y, labelWidth, labelHeight);
        g.drawImage(this.bestTimeImage, left + (Screen.screenWidth - labelWidth) / 2, y, 0);
        GameScreen.resetClip(g);
        y += GameMID.timer.digits.getHeight() << 1;
        GameMID.timer.drawTime(g, this.elapsedTime,
                left + (Screen.screenWidth - GameMID.timer.timeWidth(this.elapsedTime)) / 2, y);
        // The second block is lower by the lightning height less one digit height.
        y += this.lightningImage.getHeight() - GameMID.timer.digits.getHeight();
        GameScreen.resetClip(g);
        g.setClip(left + (Screen.screenWidth - labelWidth) / 2, y, labelWidth, labelHeight);
        // Drawn half a label higher under the same clip, this shows the lower half of
        // bestTimeImage.
        g.drawImage(this.bestTimeImage, left + (Screen.screenWidth - labelWidth) / 2, y - labelHeight, 0);
        y += GameMID.timer.digits.getHeight() << 1;
        GameScreen.resetClip(g);
        // bestTimes holds one entry per level, indexed by levels[5][0] - 1.
        long best = GameMID.timer.bestTimes[this.game.owner.levels[5][0] - 1];
        GameMID.timer.drawTime(g, best,
                left + (Screen.screenWidth - GameMID.timer.timeWidth(best)) / 2, y);
        GameScreen.resetClip(g);
    }

    /**
     * Draws the hint markers for the rated slots, three to a row, centred in the given area.
     */
    private void drawHints(Graphics g, int left, int top, int width, int height) {
        // count is the number of slots whose state has a marker image, which after stage 10 are
        // the states 2 and 3.
        int count = 0;
        int[] states = new int[this.slotStates.length];
        for (int i = 0; i < this.slotStates.length; ++i) {
            states[i] = this.slotStates[i];
            if (this.flopImages[this.slotStates[i]] != null) {
                count++;
            }
        }

        // Markers follow the order of the copy Util.sortDescending returns, not slot order; only
        // its first count entries are drawn.
        int[] sorted = Util.sortDescending(states, states.length);
        int[] shown = new int[count];
        for (int i = 0; i < count; ++i) {
            shown[i] = sorted[i];
        }

        // Rows of three, rounded up: 5 markers give 2 rows.
        int numLines = count / 3;
        if (count % 3 != 0) {
            numLines++;
        }

        int x;
        // The first row is centred for three markers, or for count when fewer.
        if (count >= 3) {
            x = (width - this.flopHeight * 3 >> 1) + left;
        } else {
            x = (width - this.flopHeight * count >> 1) + left;
        }

        int y = (height - this.flopHeight * numLines >> 1) + top;
        for (int k = 0; k < numLines; ++k) {
            // The bound on j + k * 3 stops the last, shorter row at shown.length.
            for (int j = 0; j < 3 && j + k * 3 <= shown.length - 1; ++j) {
                g.setClip(x, y, this.flopHeight, this.flopWidth);
                // Nothing is drawn until stage 10 has loaded the markers.
                if (this.flopImages[2] != null) {
                    g.drawImage(this.flopImages[shown[j + k * 3]], x, y, 0);
                }

                x += this.flopHeight;
                GameScreen.resetClip(g);
            }

            // After a row, x is centred again for count % 3 markers, or for three when count
            // divides evenly.
            if (count % 3 == 0) {
                x = (width - this.flopHeight * 3 >> 1) + left;
            } else {
                x = (width - this.flopHeight * (count % 3) >> 1) + left;
            }

            y += this.flopWidth;
        }
    }

    /**
     * Tiles the four shadow quarters two by two, centred across the screen with the top at
     * shadowY.
     */
    private void drawShadow(Graphics g, int shadowY) {
        int shadowX = Screen.screenWidth - (this.shadowImages[0].getWidth() << 1) >> 1;
        g.drawImage(this.shadowImages[0], shadowX, shadowY, 0);
        g.drawImage(this.shadowImages[1], shadowX + this.shadowImages[0].getWidth(), shadowY, 0);
        g.drawImage(this.shadowImages[2], shadowX, shadowY + this.shadowImages[0].getHeight(), 0);
        g.drawImage(this.shadowImages[3], shadowX + this.shadowImages[0].getWidth(), shadowY + this.shadowImages[0].getHeight(), 0);
    }

    /**
     * Draws up to four arrows from different parts of arrowImage; a zero x1, x2, y3 or y4 skips
     * that arrow. The clips show the parts starting at 0 and arrowW for the x1 and x2 arrows, and
     * at 2 * arrowW + arrowH and 2 * arrowW for the y3 and y4 arrows; offset pushes them left,
     * right, up and down.
     */
    private void drawArrows(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int offset) {
        int arrowW = Settings.arrowWidth;
        int arrowH = Settings.arrowHeight;
        int clipX;
        if (x1 != 0) {
            clipX = x1 - arrowW;
            g.setClip(clipX - offset, y1 - (arrowH >> 1), arrowW, arrowH);
            g.drawImage(this.arrowImage, clipX - offset, y1 - (arrowH >> 1), 0);
        }

        if (x2 != 0) {
            g.setClip(x2 + offset, y2 - (arrowH >> 1), arrowW, arrowH);
            g.drawImage(this.arrowImage, x2 - arrowW + offset, y2 - (arrowH >> 1), 0);
        }

        if (y3 != 0) {
            clipX = y3 - arrowH;
            g.setClip(x3 - (arrowH >> 1), clipX - offset, arrowH, arrowW);
            g.drawImage(this.arrowImage, x3 - (arrowH >> 1) - (arrowW << 1) - arrowH, clipX - offset, 0);
        }

        if (y4 != 0) {
            g.setClip(x4 - (arrowH >> 1), y4 + offset, arrowH, arrowW);
            g.drawImage(this.arrowImage, x4 - (arrowH >> 1) - (arrowW << 1), y4 + offset, 0);
        }

        GameScreen.resetClip(g);
    }

    /**
     * Advances one tick: the countdown, the pulse, then the fusion, slide, finishing and drop
     * phases in that order, then the elapsed clock. Nothing moves while paused; the pause length
     * is added to timeAccumulated on the first update after it.
     */
    final void update() {
        if (!this.paused) {
            int i;
            // With tickRate 20, timeLeft drops by one every 20 calls, so maxTime 60 lasts 1200
            // calls.
            if (!this.timerStopped) {
                ++this.timerTicks;
                if (this.timerTicks % Settings.tickRate == 0) {
                    --this.timeLeft;
                    this.timerTicks = 0;
                    if (this.timeLeft <= 0) {
                        this.timeUp = true;
                        this.timerStopped = true;
                        // The stone is unlocked at most once per time-up, and only if resultTicks
                        // shows a counted round.
                        if (!this.recordSaved && this.resultTicks > 0) {
                            GameScreen.menu.collection.useSlot(this.game.owner.levels[4][0]);
                            this.recordSaved = true;
                        }
                    }
                }
            }

            ++this.glowStep;
            if (this.glowStep > 4) {
                this.glowStep = 0;
            }

            // At resultDelay the result screen takes over and the solve is recorded.
            if (this.showingResult) {
                ++this.animStep;
                if (this.animStep >= this.resultDelay) {
                    this.resultReady = true;
                    // A solved round cannot run out of time on its result screen.
                    this.timerStopped = true;
                    Vector<Object> data = new Vector<Object>();
                    data.addElement(new Integer(this.game.stage));
                    int[] record;
                    // The stage's levelList entry is overwritten with the result sprite numbers;
                    // the second is 0 when the level has one result.
                    if (this.game.owner.levels[4].length == 1) {
                        // levelList is indexed by game.stage - 1, so stage is 1-based. The stored
                        // array is updated in place.
                        record = (int[]) this.game.owner.levelList.elementAt(this.game.stage - 1);
                        record[0] = this.game.owner.levels[4][0];
                        record[1] = 0;
                        data.addElement(record);
                    } else {
                        record = (int[]) this.game.owner.levelList.elementAt(this.game.stage - 1);
                        record[0] = this.game.owner.levels[4][0];
                        record[1] = this.game.owner.levels[4][1];
                        data.addElement(record);
                    }

                    // Level 4 needs three solves: after the first and second, resultTicks is below
                    // 2 and reset starts the next round at once, adding one; on the third it is 2
                    // and becomes 3 here. From 0, solves give 1, 2, then 3.
                    if (this.game.owner.levels[5][0] == 4) {
                        if (this.resultTicks < 2) {
                            this.reset();
                        } else {
                            ++this.resultTicks;
                        }
                    }

                    // The unlock and best time happen on every solve of other levels, and on level
                    // 4 only at the third.
                    if (this.game.owner.levels[5][0] != 4 || this.resultTicks >= 3) {
                        GameScreen.menu.collection.useSlot(this.game.owner.levels[4][0]);
                        // A stored 0 counts as no record: 0 takes 83000 ms, 90000 becomes 83000,
                        // 70000 stays.
                        if (GameMID.timer.bestTimes[this.game.owner.levels[5][0] - 1] > this.elapsedTime
                                || GameMID.timer.bestTimes[this.game.owner.levels[5][0] - 1] == 0L) {
                            GameMID.timer.bestTimes[this.game.owner.levels[5][0] - 1] = this.elapsedTime;
                        }

                        GameMID.timer.saveBestTimes();
                    }

                    this.showingResult = false;
                }
            }

            // Each slot moves toward the ring centre by its remaining distance over stepCount -
            // animCounter; with stepCount 10 the divisors are 10, 7, 4 and 1, so the fourth call
            // lands on the centre and animCounter 12 starts the fusion art.
            if (this.sliding) {
                for (i = 0; i < this.slotX.length; ++i) {
                    this.slotX[i] += (this.centerX + (this.wheelSize >> 1) - this.slotX[i]) / (this.stepCount - this.animCounter);
                    this.slotY[i] += (this.centerY + (this.wheelSize >> 1) - this.slotY[i]) / (this.stepCount - this.animCounter);
                }

                this.animCounter += 3;
                if (this.animCounter >= this.stepCount) {
                    this.sliding = false;
                    this.showingResult = true;
                    this.animStep = 0;
                    this.animCounter = 0;
                }
            }

            // A wait of Settings.tickRate + 1 calls after the last drop, before the slide.
            if (this.finishing) {
                ++this.animCounter;
                if (this.animCounter > Settings.tickRate) {
                    this.sliding = true;
                    this.finishing = false;
                    this.animCounter = 0;
                }
            }

            // In mode 1 the counter jumps to the end, so a drop ends on this call.
            if (this.dropping) {
                if (this.game.owner.levels[0][0] == 1) {
                    this.animCounter = this.animDuration;
                }

                ++this.animCounter;
                // At animDuration + 1 the slot is snapped home, dropping any rounding left by the
                // easing, and finishing starts only if the last submit rated every slot 3.
                if (this.animCounter >= this.animDuration + 1) {
                    this.slotX[this.currentSlot] = this.slotPositions[this.currentSlot << 1];
                    this.slotY[this.currentSlot] = this.slotPositions[(this.currentSlot << 1) + 1];
                    boolean allExact = true;

                    for (int k = 0; k < this.slotStates.length; ++k) {
                        if (this.slotStates[k] != 3) {
                            allExact = false;
                        }
                    }

                    this.finishing = allExact;
                    this.dropping = false;
                    this.animCounter = 0;
                }

                // Moves the slot by its remaining distance over the calls left: 60 pixels with
                // animDuration 15 and animCounter 1 is a 4-pixel step, and the divisor reaches 1
                // on the last moving call.
                if (this.dropping && this.animDuration - this.animCounter > 0) {
                    this.slotX[this.currentSlot] += (this.slotPositions[this.currentSlot << 1] - this.slotX[this.currentSlot])
                            / (this.animDuration - this.animCounter);
                    this.slotY[this.currentSlot] += (this.slotPositions[(this.currentSlot << 1) + 1] - this.slotY[this.currentSlot])
                            / (this.animDuration - this.animCounter);
                }
            }

            // elapsedTime stays fixed on the result screens, so it holds the solve time that paint
            // and the best time read.
            if (!this.showingResult && !this.resultReady && !this.paused) {
                if (this.pauseStart > 0L) {
                    this.timeAccumulated += System.currentTimeMillis() - this.pauseStart;
                    this.pauseStart = -1L;
                }

                this.elapsedTime = System.currentTimeMillis() - this.timeAccumulated;
            }

        }
    }

    public final void resetTimer() {
        // The next result screen plays its shadow intro again.
        this.introTicks = 0;
        // The reference becomes the current time, so elapsedTime restarts from 0, and the
        // countdown runs again.
        this.timeAccumulated = System.currentTimeMillis();
        this.pauseStart = -1L;
        this.timerStopped = false;
    }

    /**
     * Places count slots at fixed offsets for a ring of radius 100, then scales each offset by
     * radius / 100; layouts exist only for 1 to 6 slots.
     */
    private int[] layoutPositions(int centerX, int centerY, int radius, int count) {
        int[] pts = new int[count << 1];
        switch (count) {
            case 1:
                pts[0] = centerX;
                pts[1] = centerY;
                break;
            case 2:
                pts[0] = centerX - 100;
                pts[1] = centerY;
                pts[2] = centerX + 100;
                pts[3] = centerY;
                break;
            case 3:
                pts[0] = centerX - 86;
                pts[1] = centerY - 50;
                pts[2] = centerX + 86;
                pts[3] = centerY - 50;
                pts[4] = centerX;
                pts[5] = centerY + 100;
                break;
            case 4:
                pts[0] = centerX - 70;
                pts[1] = centerY - 70;
                pts[2] = centerX + 70;
                pts[3] = centerY - 70;
                pts[4] = centerX + 70;
                pts[5] = centerY + 70;
                pts[6] = centerX - 70;
                pts[7] = centerY + 70;
                break;
            case 5:
                pts[0] = centerX - 85;
                pts[1] = centerY - 40;
                pts[2] = centerX;
                pts[3] = centerY - 100;
                pts[4] = centerX + 85;
                pts[5] = centerY - 40;
                pts[6] = centerX + 55;
                pts[7] = centerY + 80;
                pts[8] = centerX - 55;
                pts[9] = centerY + 80;
                break;
            case 6:
                pts[0] = centerX - 50;
                pts[1] = centerY - 85;
                pts[2] = centerX + 50;
                pts[3] = centerY - 85;
                pts[4] = centerX + 100;
                pts[5] = centerY;
                pts[6] = centerX + 50;
                pts[7] = centerY + 85;
                pts[8] = centerX - 50;
                pts[9] = centerY + 85;
                pts[10] = centerX - 100;
                pts[11] = centerY;
        }

        for (int i = 0; i < pts.length / 2; ++i) {
            // Integer maths truncates: offset -70 at radius 60 is -70 * 60 / 100 = -42.
            pts[i << 1] = centerX + (pts[i << 1] - centerX) * radius / 100;
            pts[(i << 1) + 1] = centerY + (pts[(i << 1) + 1] - centerY) * radius / 100;
        }

        return pts;
    }

    /**
     * Returns r different values from 0 to max - 1 in draw order, redrawing until each candidate
     * differs from those already kept, so r must be from 1 to max for it to return.
     */
    private static int[] randomDistinct(int r, int max) {
        int[] values = new int[r];
        int i;
        for (i = 0; i < values.length; ++i) {
            values[i] = -1;
        }

        Random rnd = new Random();
        i = 0;

        while (true) {
            int candidate = rnd.nextInt(max);
            int j = 0;
            while (true) {
                // Past index i means the candidate matched none of the kept values; values[i]
                // itself is still -1, which no candidate equals.
                if (j > i) {
                    values[i] = candidate;
                    if (++i == r) {
                        return values;
                    }
                    break;
                }
                if (values[j] == candidate) {
                    break;
                }
                j++;
            }
        }
    }

    /**
     * Codes 50, 52, 53, 54 and 56 are the MIDP number keys 2, 4, 5, 6 and 8, and the negative
     * codes are handled with them. After time-up, on the result screen, while paused or while
     * finishing, only -7 (handleAction) and -6 (quitStage) respond. During a drop, slide or
     * fusion, all keys are ignored.
     */
    final void handleKey(int key) {
        if (this.timeUp || this.resultReady || this.paused || this.finishing) {
            switch (key) {
                case -7:
                    this.handleAction(-7);
                    break;
                case -6:
                    // Leaving the stage clears recordSaved, so the next time-up can unlock again.
                    this.recordSaved = false;
                    this.game.quitStage();
            }

        } else if (this.dropping) {
            return;
        } else if (this.sliding) {
            return;
        } else if (this.showingResult) {
            return;
        } else {
            switch (key) {
                case -7:
                    this.handleDragKey(key);
                    break;
                case -6:
                    // With the menu animation in phase 4 or 5 the key only moves it to phase 8 or
                    // 6; otherwise it pauses the game.
                    if (GameScreen.menu.animPhase == 4) {
                        GameScreen.menu.setSlidePhase(8);
                        return;
                    }
                    if (GameScreen.menu.animPhase == 5) {
                        GameScreen.menu.setSlidePhase(6);
                        return;
                    }
                    this.paused = true;
                    // update adds the time from here to the resume to timeAccumulated, keeping the
                    // pause out of elapsedTime.
                    this.pauseStart = System.currentTimeMillis();
                    GameScreen.menu.setSlidePhase(7);
                    this.game.music.setVolume(0);
                    return;
                case -5:
                case 53:
                    if (this.elementImages[this.scrollIndex] != null) {
                        // Select places the bar element in the cursor slot when the slot is empty
                        // and nothing is held, or when a bar move has set dragState while the
                        // current slot's image is held.
                        if (this.slotImages[this.currentSlot] == null && this.dragImage == null
                                || this.dragState == 1 && GameMID.screen.dragging) {
                            if (this.dragState == 1) {
                                this.dragImage = null;
                                GameMID.screen.dragging = false;
                            }

                            // The placed image starts at its bar column and the drop moves it to
                            // the slot's home centre.
                            this.slotImages[this.currentSlot] = this.elementImages[this.scrollIndex];
                            this.slotX[this.currentSlot] = this.boardX + this.viewIndex * this.columnWidth
                                    + (this.columnWidth - this.elementImages[this.scrollIndex].getWidth() >> 1);
                            this.slotY[this.currentSlot] = this.boardY
                                    + (this.columnHeight - this.elementImages[this.scrollIndex].getHeight() >> 1);
                            this.dropping = true;
                            ++this.fusionCount;
                            this.bobOffsets[this.scrollIndex] = 0;
                            this.dragState = 0;
                            this.arrowMode = 1;
                            return;
                        }

                        // The held image came from this slot with no bar move: it is dropped and
                        // the bar element goes into the slot. dropping is now set, so
                        // handleDragKey below returns at once.
                        if (GameMID.screen.dragging && this.dragSlot == this.currentSlot) {
                            this.dragState = 1;
                            if (this.dragState == 1) {
                                this.dragImage = null;
                                GameMID.screen.dragging = false;
                            }

                            this.slotImages[this.currentSlot] = this.elementImages[this.scrollIndex];
                            this.slotX[this.currentSlot] = this.boardX + this.viewIndex * this.columnWidth
                                    + (this.columnWidth - this.elementImages[this.scrollIndex].getWidth() >> 1);
                            this.slotY[this.currentSlot] = this.boardY
                                    + (this.columnHeight - this.elementImages[this.scrollIndex].getHeight() >> 1);
                            this.dropping = true;
                            ++this.fusionCount;
                            this.bobOffsets[this.scrollIndex] = 0;
                            this.dragState = 0;
                            this.arrowMode = 1;
                        }

                        // Otherwise select lifts the slot image or puts down the held one.
                        this.handleDragKey(53);
                        return;
                    }
                    break;
                case -4:
                case 54:
                    // Right: the element index wraps; the cursor moves until the last column, then
                    // the strip scrolls and paint eases it in.
                    this.scrollIndex++;
                    if (this.scrollIndex > this.elementImages.length - 1) {
                        this.scrollIndex = 0;
                    }

                    if (this.viewIndex < this.visibleColumns - 1) {
                        this.viewIndex++;
                    } else {
                        this.scrollOffset = -this.columnWidth;
                    }

                    this.arrowMode = 1;
                    // An image held from the cursor slot stays held and sets dragState; one from
                    // another slot goes back to its own slot.
                    if (GameMID.screen.dragging) {
                        if (this.dragSlot == this.currentSlot) {
                            this.dragState = 1;
                        } else {
                            this.dragOffset = 0;
                            this.slotImages[this.dragSlot] = this.dragImage;
                            this.dragImage = null;
                            GameMID.screen.dragging = false;
                        }
                    }
                    break;
                case -3:
                case 52:
                    // Left mirrors right, wrapping to the last element and scrolling at column 0.
                    this.scrollIndex--;
                    if (this.scrollIndex < 0) {
                        this.scrollIndex = this.elementImages.length - 1;
                    }

                    if (this.viewIndex > 0) {
                        this.viewIndex--;
                    } else {
                        this.scrollOffset = this.columnWidth;
                    }

                    this.arrowMode = 1;
                    if (GameMID.screen.dragging) {
                        if (this.dragSlot == this.currentSlot) {
                            this.dragState = 1;
                        } else {
                            this.dragOffset = 0;
                            this.slotImages[this.dragSlot] = this.dragImage;
                            this.dragImage = null;
                            GameMID.screen.dragging = false;
                        }
                    }
                    break;
                case -2:
                case 56:
                    // Down moves the slot cursor with wrap and makes the slot arrows pulse;
                    // clearing dragState means select no longer swaps a held image for the bar
                    // element.
                    this.currentSlot++;
                    if (this.currentSlot > this.slotImages.length - 1) {
                        this.currentSlot = 0;
                    }

                    this.arrowMode = 0;
                    this.dragState = 0;
                    break;
                case -1:
                case 50:
                    this.currentSlot--;
                    if (this.currentSlot < 0) {
                        this.currentSlot = this.slotImages.length - 1;
                    }

                    this.arrowMode = 0;
                    this.dragState = 0;
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Key handling for lifting and moving slot images; handleKey forwards -7 and select here. The
     * -7 key hides the hint markers, and every direction key only moves the slot cursor with wrap.
     */
    final void handleDragKey(int key) {
        if (this.timeUp || this.resultReady || this.paused || this.finishing) {
            switch (key) {
                case -7:
                    this.handleAction(-7);
                    break;
                case -6:
                    this.recordSaved = false;
                    this.game.quitStage();
            }

        } else if (this.dropping) {
            return;
        } else if (this.sliding) {
            return;
        } else if (this.showingResult) {
            return;
        } else {
            switch (key) {
                case -7:
                    this.showHint = false;
                    break;
                case -6:
                    if (GameScreen.menu.animPhase == 4) {
                        GameScreen.menu.setSlidePhase(8);
                        return;
                    }
                    if (GameScreen.menu.animPhase == 5) {
                        GameScreen.menu.setSlidePhase(6);
                        return;
                    }
                    this.paused = true;
                    this.pauseStart = System.currentTimeMillis();
                    GameScreen.menu.setSlidePhase(7);
                    this.game.music.setVolume(0);
                    return;
                case -5:
                case 53:
                    // Nothing held: lift the cursor slot's image, if any, leaving the slot empty.
                    if (!GameMID.screen.dragging) {
                        if (this.slotImages[this.currentSlot] != null) {
                            this.dragSlot = this.currentSlot;
                            this.lastSlot = this.currentSlot;
                            this.dragImage = this.slotImages[this.currentSlot];
                            this.dragX = this.slotPositions[2 * this.currentSlot];
                            this.dragY = this.slotPositions[2 * this.currentSlot + 1];
                            // The pointer origin becomes the slot's drawn position, which the
                            // checks below compare with the bar line to tell a board lift from a
                            // bar lift.
                            GameMID.screen.pointerX = this.slotX[this.currentSlot];
                            GameMID.screen.pointerY = this.slotY[this.currentSlot];
                            // A tenth of the frame height: 75 gives a 7-pixel lift.
                            this.dragOffset = this.frameHeight / 10;
                            this.slotImages[this.currentSlot] = null;
                            GameMID.screen.dragging = true;
                        }
                    } else if (GameMID.screen.dragging) {
                        // Back on the slot it came from: the image is put back.
                        if (GameMID.screen.pointerY < this.boardY - 10 && this.currentSlot == this.lastSlot && this.dragImage != null) {
                            if (GameMID.screen.pointerY < this.boardY - 10 && this.dragImage != null) {
                                this.slotImages[this.currentSlot] = this.dragImage;
                            }

                            this.dragImage = null;
                            GameMID.screen.dragging = false;
                        } else {
                            // Another slot: for an image lifted from the board, the target's
                            // image, or nothing, moves to the lifted-from slot, so the two swap; a
                            // bar image replaces the target's image. The drop ends on the next
                            // update.
                            if (GameMID.screen.pointerY < this.boardY - 10) {
                                if (this.slotImages[this.currentSlot] != null) {
                                    this.slotImages[this.lastSlot] = this.slotImages[this.currentSlot];
                                } else {
                                    this.slotImages[this.lastSlot] = null;
                                }
                            }

                            this.slotImages[this.currentSlot] = this.dragImage;
                            this.dropping = true;
                            this.animCounter = this.animDuration;
                            this.dragImage = null;
                            GameMID.screen.dragging = false;
                            this.dragOffset = 0;
                        }
                    }
                    break;
                case -4:
                case -2:
                case 54:
                case 56:
                    // Left and right act like down and up here.
                    ++this.currentSlot;
                    if (this.currentSlot > this.slotImages.length - 1) {
                        this.currentSlot = 0;
                    }
                    break;
                case -3:
                case -1:
                case 50:
                case 52:
                    --this.currentSlot;
                    if (this.currentSlot < 0) {
                        this.currentSlot = this.slotImages.length - 1;
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The -7 action: on the result screen it returns to the menu, during play it submits the
     * guess, and while any animation phase runs it does nothing.
     */
    public final void handleAction(int key) {
        if (!this.dropping && !this.sliding && !this.showingResult && !this.finishing) {
            switch (key) {
                case -7:
                    // Hands control back to the menu screen and clears recordSaved.
                    if (this.resultReady) {
                        GameMID.screen.mode = 0;
                        GameScreen.menu.state = 2;
                        this.game.music.setVolume(0);
                        this.recordSaved = false;
                    } else {
                        this.showHint = true;
                        // The submit runs as a drop of the cursor slot, which blocks keys until it
                        // ends and then checks the new ratings for a solved round.
                        this.dropping = true;
                        // A held image goes back to its slot first, so it is rated.
                        if (GameMID.screen.dragging) {
                            this.dragState = 0;
                            this.dragOffset = 0;
                            this.slotImages[this.dragSlot] = this.dragImage;
                            this.dragImage = null;
                            GameMID.screen.dragging = false;
                        }

                        int i;
                        int ele;
                        // Exact matches are claimed in a first pass over every slot, so the
                        // misplaced check in the second pass cannot credit a secret position
                        // already matched exactly. Secret 4, 2, 7 with guess 2, 2, 5 rates 1, 3,
                        // 1.
                        for (i = 0; i < this.slotUsed.length; ++i) {
                            this.slotUsed[i] = false;
                        }

                        for (i = 0; i < this.slotImages.length; ++i) {
                            ele = this.indexOfImage(this.slotImages[i]);
                            if (this.elementIds[i] == ele) {
                                this.slotRanks[i] = ele;
                                this.slotUsed[i] = true;
                            } else {
                                this.slotRanks[i] = -1;
                            }
                        }

                        // slotState also claims positions in slotUsed, so earlier slots are
                        // credited first: secret 4, 2, 7 with guess 7, 7, 1 rates 2, 1, 1.
                        for (i = 0; i < this.slotImages.length; ++i) {
                            ele = this.indexOfImage(this.slotImages[i]);
                            this.slotStates[i] = this.slotState(i, ele);
                        }
                    }
            }

        }
    }

    /**
     * Rates the element in a slot: 3 in the right place, 2 needed in another slot,
     * 1 not needed, 0 empty slot.
     */
    private int slotState(int index, int element) {
        if (this.elementIds[index] == element) {
            return 3;
        }

        // Scans the secret positions in order, resetting matchCount and targetCount for each.
        this.placedCount = 0;
        for (int j = 0; j < this.elementIds.length; ++j) {
            this.matchCount = 0;
            this.targetCount = 0;
            // An element already exactly placed rates 1 once its exact placements equal its copies
            // in the secret, since no copy is left to find.
            if (this.slotRanks[j] == element && element != -1) {
                for (int k = 0; k < this.elementIds.length; ++k) {
                    if (this.slotRanks[k] == element) {
                        ++this.targetCount;
                    }

                    if (this.elementIds[k] == element) {
                        ++this.matchCount;
                    }
                }

                if (this.targetCount == this.matchCount) {
                    return 1;
                }
            }

            // The first secret position holding this element and not yet credited is claimed,
            // giving 2.
            if (this.elementIds[j] == element && !this.slotUsed[j]) {
                ++this.placedCount;
                this.slotUsed[j] = true;
                return 2;
            }
        }

        // No position claimed: an empty slot rates 0, any other element 1.
        if (element == -1) {
            return 0;
        }
        return 1;
    }

    public final void pointerPressed(int x, int y) {
        // A press acts only while pointerX is set, by a release or a key lift; pointerDragged sets
        // it to -1 when a drag ends.
        if (GameMID.screen.pointerX == -1) {
            return;
        }
        // A press above the bar line outside mode 1 starts a drag at the touch point, holding the
        // bar's current element when nothing else is held.
        if (y <= this.boardY - 10 && this.game.owner.levels[0][0] != 1) {
            GameMID.screen.dragging = true;
            if (this.dragImage == null) {
                this.dragImage = this.elementImages[this.scrollIndex];
            }
            this.dragX = x;
            this.dragY = y;
        }
    }

    public final void pointerReleased(int x, int y) {
        // The left soft key acts as -6 at all times, the right one as -7 only on the time-up or
        // result screens.
        if (GameScreen.menu.hitSoftKeyLeft(x, y)) {
            this.handleKey(-6);
        } else if ((this.timeUp || this.resultReady) && GameScreen.menu.hitSoftKeyRight(x, y)) {
            this.handleKey(-7);
        } else if (!this.timeUp && !this.resultReady) {
            // The totals area at the bottom right acts as releasing the -7 key: it submits.
            if (x > Screen.screenWidth - this.totalImage.getWidth() && x < Screen.screenWidth && y > Screen.screenHeight
                    - this.totalImage.getHeight() && y < Screen.screenHeight) {
                this.handleAction(-7);
            }

            int frameH = this.boardFrame.getHeight();
            // Above this line the tap is on the board, and a tap on a filled slot picks up its
            // image; in mode 1 only while nothing is held, so no element is dropped.
            if (y < (Screen.screenHeight - frameH - this.elementImages[0].getHeight() >> 1) + frameH) {
                for (int i = 0; i < this.slotX.length; ++i) {
                    if (Util.isInside(x, y, this.slotPositions[i * 2]
                            - (this.frameWidth >> 1),
                            this.slotPositions[i * 2 + 1]
                                    - (this.frameHeight >> 1),
                            this.frameWidth, this.frameHeight)
                            && this.slotImages[i] != null
                            && (this.dragImage == null || this.game.owner.levels[0][0] != 1)) {
                        // The tapped slot becomes the cursor, drag source and swap slot, and its
                        // image is lifted with the pointer origin at the tap.
                        this.dragSlot = this.lastSlot = this.currentSlot = i;
                        this.dragImage = this.slotImages[i];
                        this.dragX = this.slotPositions[i * 2];
                        this.dragY = this.slotPositions[i * 2 + 1];
                        GameMID.screen.pointerX = x;
                        GameMID.screen.pointerY = y;
                        this.slotImages[i] = null;
                        GameMID.screen.dragging = true;
                    }
                }
            } else {
                int barWidth = this.selectBackground.getWidth();
                // Taps beside the bar, above the totals row, act as the left and right keys.
                if (x < this.boardX) {
                    if (y < Screen.screenHeight - this.totalImage.getHeight()) {
                        this.handleKey(-3);
                    }
                } else if (x > this.boardX + barWidth) {
                    if (y < Screen.screenHeight - this.totalImage.getHeight()) {
                        this.handleKey(-4);
                    }
                } else if (y > this.boardY && this.game.owner.levels[0][0] != 1) {
                    GameMID.screen.pointerX = x;
                    GameMID.screen.pointerY = y;
                    int column = (x - this.boardX) / this.columnWidth;
                    this.scrollIndex += column - this.viewIndex;
                    if (this.scrollIndex > this.elementImages.length - 1) {
                        this.scrollIndex -= this.elementImages.length;
                    } else if (this.scrollIndex < 0) {
                        this.scrollIndex += this.elementImages.length;
                    }

                    this.viewIndex = column;
                }
            }
        }
    }

    public final void pointerDragged(int x, int y) {
        int k;
        // Dragging across the totals tab submits, like a tap there.
        if (x > Screen.screenWidth - this.totalImage.getWidth() && x < Screen.screenWidth && y > Screen.screenHeight - this.totalImage.getHeight() && y < Screen.screenHeight) {
            this.handleAction(-7);
        }

        if (GameMID.screen.pointerX != -1) {
            if (GameMID.screen.dragging) {
                // The first slot whose frame holds the pointer takes the drop.
                for (k = 0; k < this.slotX.length; ++k) {
                    if (Util.isInside(x, y, this.slotPositions[k * 2] - (this.frameWidth >> 1), this.slotPositions[k * 2 + 1] - (this.frameHeight >> 1), this.frameWidth, this.frameHeight)) {
                        // Back over the slot it came from: the image is put back.
                        if (GameMID.screen.pointerY < this.boardY - 10 && this.currentSlot == k && this.dragImage != null) {
                            this.slotImages[this.currentSlot] = this.dragImage;
                            this.dragImage = null;
                            break;
                        }

                        // Lifted from the board onto a filled slot: that slot's image moves to the
                        // lifted-from slot, so the two swap.
                        if (GameMID.screen.pointerY < this.boardY - 10 && this.slotImages[k] != null) {
                            this.slotImages[this.currentSlot] = this.slotImages[k];
                        }

                        // The target becomes the cursor slot and gets the held image; its drop
                        // ends on the next update.
                        this.currentSlot = k;
                        this.slotImages[this.currentSlot] = this.dragImage;
                        this.dropping = true;
                        ++this.fusionCount;
                        this.animCounter = this.animDuration;
                        this.dragImage = null;
                        break;
                    }
                }

                // Dragged off every slot, the image returns to currentSlot. Either way the drag
                // has let go of it: the slot settles on the circle and the gesture ends here.
                if (GameMID.screen.pointerY < this.boardY - 10 && this.dragImage != null) {
                    this.slotImages[this.currentSlot] = this.dragImage;
                }

                this.dragImage = null;
                this.dropping = true;
                this.animCounter = this.animDuration;
                GameMID.screen.dragging = false;
                GameMID.screen.pointerX = -1;
            } else {
                int j;
                // Nothing held: a left swipe longer than half a column scrolls by 1 + distance /
                // frameWidth elements. From 200 to 110 with 48-pixel columns and frameWidth 69, 90
                // > 24 gives 2 elements, and scrollOffset -96 lets paint slide them in.
                if (GameMID.screen.pointerX - x > this.columnWidth >> 1) {
                    j = (GameMID.screen.pointerX - x) / this.frameWidth;
                    k = j + 1;
                    this.scrollIndex += k;
                    if (this.scrollIndex > this.elementImages.length - 1) {
                        this.scrollIndex -= this.elementImages.length;
                    }

                    this.scrollOffset = -this.columnWidth * k;
                } else if (x - GameMID.screen.pointerX > this.columnWidth >> 1) {
                    j = (x - GameMID.screen.pointerX) / this.frameWidth;
                    k = j + 1;
                    this.scrollIndex -= k;
                    if (this.scrollIndex < 0) {
                        this.scrollIndex += this.elementImages.length;
                    }

                    this.scrollOffset = this.columnWidth * k;
                }

            }
        }
    }

    /**
     * Returns the index of the image among the element images, or -1.
     */
    private int indexOfImage(Image selectImage) {
        if (selectImage == null) {
            return -1;
        }
        if (this.elementImages == null) {
            return -1;
        }

        // The first entry equal to the image gives its index, which is the element id compared
        // with elementIds.
        for (int z = 0; z < this.elementImages.length; ++z) {
            if (selectImage.equals(this.elementImages[z])) {
                return z;
            }
        }

        return -1;
    }

}
