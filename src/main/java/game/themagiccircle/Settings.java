package game.themagiccircle;

import javax.microedition.lcdui.Font;

public final class Settings {
    static Font font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static int cellMargin = 8;
    static int boardCell = 19;
    static int boardPad = 15;
    //本地存档名
    static String saveName = "alchemistone_able101";
    static int frameThickness = 8;
    static int maxScore = 265;
    static int buttonWidth = 29;
    static int buttonHeight = 29;
    static int rowCount = 4;
    static int columnCount = 3;
    static int titleY = 40;
    static int titleHeight = 32;
    static int logoY = 60;
    static int gapSize = 10;
    static byte startMode = 2;
    static byte startStage = 2;
    /**
     * Row height of the pause menu; GameScreen uses it for both drawing and tap hit-testing, so
     * the two stay aligned.
     */
    static int menuRowHeight = 29;
    /**
     * Per-character width; a 4-character pause item gets a 72-pixel selection bar.
     */
    static int menuCharWidth = 18;
   
    static int logoWidth = 140;
 
    static int iconSize = 16;
    static int iconGap = 17;
    static int iconOffset = 8;
    static int shadowOffset = 8;

    static boolean soundOn = true;
    //记录排行榜人数
    static int bestTimeCount = 10;

    static boolean useMidi = true;
    static Font defaultFont;
    static int borderSize = 16;
    static int slotSpacing = 30;
    static int defaultSlideSpeed = 10;
    // The stage panel is a 2 x 2 grid of four cards.
    static byte defaultColumns = 2;
    static byte defaultStepSize = 2;
    // One cell of elements.png.
    static int cellWidth = 32;
    static int cellHeight = 32;
    // arrow20.png: left and right arrows arrowWidth wide, then down and up arrows arrowHeight wide.
    static int arrowWidth = 12;
    static int arrowHeight = 20;
    // Frames per countdown step; a frame is 50 ms.
    static int tickRate = 20;
    static int scrollStep = 20;
    static int menuTop = 200;
    static int stepSize = 4;
    static int listTop = 66;
    static int frameInset = 0;
    static int frameOffset = 0;
    static int wheelSize = 96;
    static int scrollSpeed = 8;
    static int sleepInterval = 50;
}
