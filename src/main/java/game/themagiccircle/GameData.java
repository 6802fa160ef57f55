/*
 * Runs the stage-select screen: it reads saved progress into levelList, counts the unlocked stages
 * and labels a paged grid of cells, loads the icon and frame images, and turns key presses into
 * cursor moves, page slides or the start of a stage. The no-argument constructor runs
 * buildLevelGrid before loadImages. The byte constructor skips both and leaves only field
 * defaults. Selecting a stage calls levelConfig for its table, copies the table's first value into
 * the screen's subState and hands control to a PauseMenu by setting screen mode 12.
 */
package game.themagiccircle;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Keeps selection, paging and image state per instance, while the static levelConfig can be called
 * without one.
 */
public final class GameData {

	Image loadingBackground;
	Image barrierIcon;
	/**
	 * Defaults only: loadImages replaces them with a quarter of the barrier icon's width and its
	 * full height.
	 */
	int cellWidth = 72, cellHeight = 62;
	Image[] stageFrames;
	Image barrierNoImage;
	private byte totalStages = 4;
	/**
	 * Set from levelList.size() after the save is read, so a stage number at or below it is
	 * labelled as unlocked.
	 */
	private int unlockedCount = 1;
	/**
	 * One int[] per saved row; the number of rows, not their contents, decides how many stages are
	 * unlocked.
	 */
	Vector levelList;
	byte columns = Settings.defaultColumns;
	byte stepSize = Settings.defaultStepSize;
	private String[][] cellLabels;
	/**
	 * Index 0 to 3 in a 2x2 grid; handleKey wraps it and starts stage cursor + 1.
	 */
	int cursor = 0;
	int[][] levels;
	/**
	 * slideOffset stays nonzero while a page slide runs, and handleKey ignores paging keys until
	 * it is back at 0.
	 */
	int pageIndex = 0, slideOffset = 0;
	int slideSpeed = Settings.defaultSlideSpeed;
	/**
	 * Only live inside loadSaveData, which sets it to null once the save is read or written.
	 */
	SaveStore recordStore;

	/**
	 * No save is read and no image is loaded, so only the field initializers apply.
	 */
	public GameData(byte ignored) {
	}

	public GameData() {
		buildLevelGrid();
		loadImages();

	}

	private void buildLevelGrid() {
		this.levelList = new Vector();
		// Must run before unlockedCount is read, because the count is the number of rows this call
		// adds.
		loadSaveData();
		this.unlockedCount = this.levelList.size();

		// Ceiling division of stages by cells per page: with 4 stages and 3 cells per page, 4 / 3
		// = 1 with remainder 1, so there are 2 pages.
		int totalPages = this.totalStages / (this.stepSize * this.columns);
		if (this.totalStages % (this.stepSize * this.columns) > 0) {
			totalPages = totalPages + 1;
		}

		// Unlocked stages get their two-digit number, locked ones "n", cells past the last stage "w"
		this.cellLabels = new String[totalPages * this.stepSize][this.columns];
		// Rows run page after page, stepSize rows each, and stage numbers run left to right, then
		// down; with 2 columns the cell at row 1, col 0 is stage 1 * 2 + 0 + 1 = 3.
		for (int row = 0; row < this.cellLabels.length; row++) {
			for (int col = 0; col < this.cellLabels[row].length; col++) {
				int stageNum = row * this.columns + col + 1;
				if (stageNum <= this.unlockedCount) {
					if (stageNum < 10) {

						// Pads to two digits, so stage 7 becomes "07".
						this.cellLabels[row][col] = new StringBuffer("0").append(String.valueOf(stageNum)).toString();
					} else {
						this.cellLabels[row][col] = String.valueOf(stageNum);
					}
				} else if (stageNum > this.totalStages) {
					this.cellLabels[row][col] = "w";
				} else {
					this.cellLabels[row][col] = "n";
				}
			}
		}

		System.out.println(new StringBuffer("\ufffd\ufffd\ufffd\ufffd\ufffd\u0139\u063f\ufffd\ufffd\ufffd:").append(this.unlockedCount).toString());

	}

	private void loadImages() {
		this.barrierNoImage = Util.loadImage("/barrierNo.png");

		this.barrierIcon = Util.loadImage("/barrier_icon.png");
		// The icon is a strip of four equal frames, so a 288-pixel strip gives a cell width of 72.
		this.cellWidth = this.barrierIcon.getWidth() / 4;
		this.cellHeight = this.barrierIcon.getHeight();

		this.stageFrames = new Image[4];
		this.stageFrames[0] = Util.loadImage("/kuangstage.png");
		// The other frames are copies of the loaded one made with the MIDP Sprite transform codes:
		// 2 mirrors it, 1 mirrors and rotates it by 180 degrees, and 3 rotates it by 180 degrees.
		this.stageFrames[1] = Image.createImage(this.stageFrames[0], 0, 0, this.stageFrames[0].getWidth(),
				this.stageFrames[0].getHeight(), 2);
		this.stageFrames[2] = Image.createImage(this.stageFrames[0], 0, 0, this.stageFrames[0].getWidth(),
				this.stageFrames[0].getHeight(), 1);
		this.stageFrames[3] = Image.createImage(this.stageFrames[0], 0, 0, this.stageFrames[0].getWidth(),
				this.stageFrames[0].getHeight(), 3);
		this.loadingBackground = Util.loadImage("/loadingback.png");
		Util.loadImage("/elements.png");

	}

	final void handleKey(int keyCode) {
		switch (keyCode) {
		case -7:

			// Handled just like key 51, which pages forward.
			handleKey(51);
			return;
		case -6:
			// Leaves stage select by resetting both the screen mode and the menu state to 0.
			GameMID.screen.mode = 0;
			GameScreen.menu.state = 0;
			return;
		case 53:
		case -5:
			GameScreen.menu.animPhase = 1;
			// The cursor counts from 0 and stages from 1, so cursor 2 starts stage 3.
			int stageIndex = this.cursor + 1;
			this.levels = levelConfig(stageIndex);
			// Must follow levelConfig, since the first value of the table's first row becomes the
			// screen's subState before the PauseMenu is built.
			GameMID.screen.subState = this.levels[0][0];
			GameMID.screen.flow = new PauseMenu(this, (byte) stageIndex);
			GameMID.screen.mode = 12;
			return;
		case 52:
		case -3:
			this.cursor--;
			if (this.cursor < 0) {
				// Wraps from the first cell to the last; the return here and the break below end
				// the same way.
				this.cursor = 3;
				return;
			}
			break;
		case 54:
		case -4:
			this.cursor++;
			if (this.cursor > 3) {
				this.cursor = 0;
				return;
			}
			break;
		case 50:
		case 56:
		case -2:
		case -1:
			// Up and down swap between the two rows of the 2x2 grid
			if (this.cursor == 0) {
				this.cursor = 2;
				return;
			}
			if (this.cursor == 2) {
				this.cursor = 0;
				return;
			}
			if (this.cursor == 1) {
				this.cursor = 3;
				return;
			}
			if (this.cursor == 3) {
				this.cursor = 1;
				return;
			}
			break;
		case 49:
		case 42:
			// Refuses to page while a slide is still moving.
			if (this.slideOffset != 0) {
				return;
			}
			int maxPage = this.totalStages / (this.columns * this.stepSize);
			if (this.totalStages % (this.columns * this.stepSize) > 0) {
				maxPage = maxPage + 1;
			}
			this.pageIndex--;
			if (this.pageIndex < 0) {
				// Wraps to the last page; with only one page pageIndex stays 0.
				this.pageIndex = maxPage - 1;
			}

			if (maxPage > 1) {
				// Starts the slide to the right by the screen width less 30 plus one slide step; a
				// single page gets no slide.
				this.slideOffset = Screen.screenWidth - 30 + Settings.defaultSlideSpeed;
			}
			// Puts the cursor on the new page's first cell, pageIndex times stepSize.
			this.cursor = this.pageIndex * this.stepSize;
			return;
		case 35:
		case 51:
			if (this.slideOffset != 0) {
				return;
			}
			int maxPage2 = this.totalStages / (this.columns * this.stepSize);
			if (this.totalStages % (this.columns * this.stepSize) > 0) {
				maxPage2 = maxPage2 + 1;
			}
			this.pageIndex++;
			if (this.pageIndex > maxPage2 - 1) {
				this.pageIndex = 0;
			}

			if (maxPage2 > 1) {
				// Mirror of the backward case: the slide starts to the left, and the index wraps
				// from the last page back to 0.
				this.slideOffset = -(Screen.screenWidth - 30) - Settings.defaultSlideSpeed;
			}
			this.cursor = this.pageIndex * this.stepSize;

		}
	}

	/**
	 * Commands 1 and 3 do nothing, 2 reloads this screen's images, and 4 and 5 call the menu's
	 * loadImages with 4 or 9.
	 */
	final void handleCommand(int commandId) {
		switch (commandId) {
		case 1:

			return;
		case 2:

			loadImages();
			return;
		case 3:

			return;
		case 4:

			GameScreen.menu.loadImages(4);
			return;
		case 5:
			GameScreen.menu.loadImages(9);
		}
	}

	/**
	 * Fills levelList from the store named by Settings.saveName, reading two values per row, or
	 * creates and saves one default row when the store is empty.
	 */
	private void loadSaveData() {
		this.recordStore = new SaveStore();
		try {
			if (this.recordStore.hasRecords(Settings.saveName)) {
				int[][] stageData = this.recordStore.loadAll(Settings.saveName, 2);
				for (int i = 0; i < stageData.length; i++) {
					// Adds each loaded row as it is, so the row count later becomes unlockedCount.
					this.levelList.addElement(stageData[i]);
					System.out.println(new StringBuffer("\ufffd\ufffd\ufffd\ufffd\ufffd.\ufffd\ufffd\ufffd\ufffd\u01f5\ufffd").append(i).append("\ufffd\ufffd:").append(stageData[i][0])
							.append(":\ufffd\u00f7\ufffd:").append(stageData[i][1]).toString());
				}
			} else {

				// No save yet: start with a single default entry and store it
				this.unlockedCount = 1;
				// The default row gives a list of size 1, which matches the unlockedCount that
				// buildLevelGrid then computes.
				this.levelList.addElement(new int[] { 4, 0 });
				this.recordStore.saveAll(Settings.saveName, this.levelList);
				System.out.println(new StringBuffer("\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd!!!").append(this.levelList.size()).toString());
			}

			this.recordStore.close();
			this.recordStore = null;
		} catch (Exception e) {
			// On failure the stack trace is printed and any rows already added stay in levelList,
			// so the unlocked count reflects what was read.
			e.printStackTrace();
		}
	}

	// Stage layout table; stage 4 picks one of three variants at random and yields null if none matches
	public static int[][] levelConfig(int level) {
		// m_first supplies the one-value first rows and the values that stage 4 compares its
		// variant against.
		Rect m_first = new Rect(1, 2, 3, 4);

		// All six random values are drawn on every call, whatever the level, but only stages 1 to
		// 4 use them.
		int stone1 = Util.randomInt(1, 3);
		int stone2 = Util.randomInt(4, 7);
		int stone3 = Util.randomInt(8, 10);
		int stone4 = Util.randomInt(10, 12);
		int variant = Util.randomInt(1, 3);
		int slotCount = Util.randomInt(3, 6);
		// Tables differ in shape: stages 5, 6, 12, 18, 24 and 30 have five rows and the rest six,
		// and stages 7, 13, 19, 20 and 25 have an empty second row. Any longer second row is a run
		// of triples whose third value is always 80, so callers must check lengths.
		switch (level) {
		default:

			// Any level without its own case, such as 0 or one above 30, gets this table.
			return new int[][] { { m_first.third }, { 5, 1, 80, 3, 2, 80, 3, 3, 80, 3, 4, 80, 5, 5, 80, 6, 3, 80 },
					{ 250, 350, 1, 0 }, { 1, 2, 3, 4, 5, 6, 7 },
					{ 1, 2, 3, 4, 5, 20, 20, 20, 20, 20 }, new int[0] };
		case 22:

			return new int[][] { { m_first.third }, new int[] { 3, 0, 80, 3, 1, 80, 3, 2, 80, 4, 4, 80, 4, 5, 80, 4, 6, 80 },
					{ 180, 540, 1, 60 }, { 1, 2, 6, 4, 5 }, { 1, 5, 25, 30 }, { 4, 1, 2, 5 } };
		case 23:

			return new int[][] { { m_first.third }, new int[] { 3, 1, 80, 3, 2, 80, 3, 3, 80, 4, 4, 80, 4, 5, 80 },
					{ 180, 500, 1, 70 }, { 1, 8, 3, 4, 5 }, { 1, 5, 25, 25 }, { 4, 1, 3, 5 } };
		case 1:

			// Stages 1 to 3 share one shape: a random count, 60, a pool of values, one random
			// value from that stage's range, and a last row that repeats the first.
			return new int[][] { { m_first.first }, { slotCount }, { 60 }, { 1, 2, 3, 4, 5, 6 }, { stone1 }, { m_first.first } };
		case 2:

			return new int[][] { { m_first.second }, { slotCount }, { 60 }, { 4, 5, 6, 7, 8, 9, 10 }, { stone2 }, { m_first.second } };
		case 3:

			return new int[][] { { m_first.third }, { slotCount }, { 60 }, { 6, 7, 8, 9, 10, 11, 12 }, { stone3 }, { m_first.third } };
		case 4:
			// Stage 4 keeps the first-row value of the chosen variant but always ends with
			// m_first.fourth instead of repeating its first row.
			if (variant == m_first.first) {

				return new int[][] { { m_first.first }, { slotCount }, { 60 }, { 1, 2, 3, 4, 5, 6 }, { stone4 }, { m_first.fourth } };
			}
			if (variant == m_first.second) {

				return new int[][] { { m_first.second }, { slotCount }, { 60 }, { 3, 4, 5, 6, 7, 8, 9, 10 }, { stone4 }, { m_first.fourth } };
			}
			if (variant == m_first.third) {

				return new int[][] { { m_first.third }, { slotCount }, { 60 }, { 6, 7, 8, 9, 10, 11, 12 }, { stone4 }, { m_first.fourth } };
			}

			return null;
		case 5:

			return new int[][] { { m_first.first }, { 4, 0, 80, 4, 1, 80, 4, 5, 80, 4, 6, 80 }, { 140, 700, 0 }, { 1, 2, 3, 4, 5 },
					{ 16, 10, 19, 12, 30 } };
		case 6:

			return new int[][] { { m_first.second }, { 3 }, { 30 }, { 1, 2, 3, 4, 5 }, { 6 } };
		case 7:

			return new int[][] { { m_first.third }, new int[0], { 180, 700, 0, 40 }, { 1, 2, 3, 4, 5, 6 },
					{ 1, 4, 5, 13, 13, 28 }, { 3, 4, 2, 5 } };
		case 8:

			return new int[][] { { m_first.third }, { 3, 2, 80, 3, 3, 80, 3, 4, 80, 3, 5, 80 }, { 180, 600, 1, 40 },
					{ 1, 2, 3, 4, 5, 6 }, { 1, 3, 5, 30, 14, 14 }, { 2, 5, 4, 3 } };
		case 9:

			return new int[][] { { m_first.third }, { 3, 2, 80, 3, 4, 80, 5, 1, 80, 5, 5, 80 }, { 180, 550, 1, 60 },
					{ 1, 2, 3, 4, 5, 6 }, { 1, 2, 4, 24, 30, 13 }, { 3, 4, 5, 1 } };
		case 10:

			return new int[][] { { m_first.third }, { 3, 1, 80, 3, 2, 80, 5, 3, 80, 5, 4, 80, 3, 4, 80, 3, 5, 80 },
					{ 180, 500, 1, 60 }, { 1, 2, 3, 4, 5, 6 }, { 1, 3, 4, 30, 15, 20 }, { 2, 3, 5, 4 } };
		case 11:

			return new int[][] { { m_first.third }, { 3, 1, 80, 3, 2, 80, 5, 2, 80, 5, 3, 80, 3, 4, 80, 3, 5, 80 },
					{ 180, 550, 1, 70 }, { 1, 2, 3, 4, 5, 6 }, { 2, 4, 5, 12, 30, 12 }, { 1, 2, 3, 5 } };
		case 12:

			return new int[][] { { m_first.second }, { 3 }, { 30 }, { 1, 2, 3, 4, 5, 6 }, { 7 } };
		case 13:

			return new int[][] { { m_first.third }, new int[0], { 230, 600, 0, 60 }, { 1, 2, 3, 4, 5, 6, 7 },
					{ 1, 2, 3, 5, 15, 25, 20, 20 }, { 4, 1 } };
		case 14:

			return new int[][] { { m_first.third }, { 3, 2, 80, 3, 3, 80, 3, 4, 80 }, { 230, 500, 1, 60 },
					{ 1, 2, 3, 4, 5, 6, 7 }, { 1, 3, 4, 5, 20, 25, 20, 15 }, { 2, 5 } };
		case 15:

			return new int[][] { { m_first.third }, { 2, 1, 80, 2, 5, 80, 5, 3, 80 }, { 230, 500, 1, 60 },
					{ 1, 2, 3, 4, 5, 6, 7 }, { 2, 3, 4, 5, 15, 20, 20, 25 }, { 1, 2 } };
		case 16:

			return new int[][] { { m_first.third }, { 2, 1, 80, 2, 5, 80, 5, 2, 80, 5, 3, 80, 5, 4, 80 }, { 230, 500, 1, 70 },
					{ 1, 2, 3, 4, 5, 6, 7 }, { 1, 2, 4, 5, 20, 20, 10, 25 }, { 3, 4 } };
		case 17:

			return new int[][] { { m_first.third }, { 2, 1, 80, 2, 5, 80, 4, 2, 80, 5, 3, 80, 4, 4, 80 }, { 230, 450, 1, 70 },
					{ 1, 2, 3, 4, 5, 6, 7 }, { 1, 2, 3, 4, 15, 20, 20, 25 }, { 5, 1 } };
		case 18:

			return new int[][] { { m_first.second }, { 4 }, { 50 }, { 1, 2, 3, 4, 5, 6, 7 }, { 8 } };
		case 19:

			return new int[][] { { m_first.third }, new int[0], { 180, 600, 0, 60 }, { 6, 2, 3, 4, 5 }, { 3, 5, 25, 25 },
					{ 4, 3, 2, 5 } };
		case 20:

			return new int[][] { { m_first.third }, new int[0], { 180, 600, 0, 80 }, { 1, 2, 3, 4, 7 }, { 2, 4, 23, 20 },
					{ 1, 2, 3, 4 } };
		case 21:

			return new int[][] { { m_first.third }, { 3, 2, 80, 3, 3, 80, 3, 4, 80, 5, 2, 80, 5, 3, 80, 5, 4, 80 },
					{ 180, 600, 0, 60 }, { 1, 8, 3, 4, 5 }, { 1, 3, 28, 25 }, { 4, 1, 5, 3 } };
		case 24:

			return new int[][] { { m_first.second }, { 4 }, { 70 }, { 1, 2, 3, 4, 5, 6, 7, 8 }, { 9, 10 } };
		case 25:

			// The third row of stages 25 to 29 carries a fifth value, 2, that the other tables
			// lack.
			return new int[][] { { m_first.third }, new int[0], { 250, 500, 0, 0, 2 }, { 1, 2, 3, 4, 5, 6, 7 },
					{ 1, 2, 3, 4, 5, 20, 20, 20, 20, 20 }, new int[0] };
		case 26:

			return new int[][] { { m_first.third }, { 3, 0, 80, 3, 3, 80, 3, 5, 80, 4, 2, 80, 4, 4, 80, 4, 6, 80 },
					{ 250, 400, 1, 0, 2 }, { 1, 2, 3, 4, 5, 7, 8, 9 }, { 1, 2, 3, 4, 5, 20, 25, 20, 25, 20 }, new int[0] };
		case 27:

			return new int[][] { { m_first.third }, { 3, 1, 80, 3, 2, 80, 3, 3, 80, 6, 3, 80, 6, 4, 80, 6, 5, 80 },
					{ 250, 400, 1, 0, 2 }, { 1, 2, 3, 4, 5, 6, 8 }, { 1, 2, 3, 4, 5, 25, 25, 25, 25, 20 }, new int[0] };
		case 28:

			return new int[][] { { m_first.third }, { 3, 1, 80, 4, 2, 80, 4, 3, 80, 4, 4, 80, 3, 5, 80 }, { 250, 350, 1, 0, 2 },
					{ 1, 2, 3, 4, 5, 9, 10 }, { 1, 2, 3, 4, 5, 29, 29, 29, 29, 29 }, new int[0] };
		case 29:

			return new int[][] { { m_first.third }, { 5, 1, 80, 3, 2, 80, 3, 3, 80, 3, 4, 80, 5, 5, 80, 6, 3, 80 },
					{ 250, 350, 1, 0, 2 }, { 1, 2, 3, 4, 5, 7, 8, 10 }, { 1, 2, 3, 4, 5, 20, 20, 20, 20, 20 }, new int[0] };
		case 30:

			return new int[][] { { m_first.second }, { 5 }, { 90 }, { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, { 100 } };
		}
	}
}
