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
}
