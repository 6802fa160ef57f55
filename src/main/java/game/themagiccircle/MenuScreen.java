/*
 * Drives the start-up logos and the front-end menus as one state machine on the field state.
 * paintBackground and paintMenu draw the current state, update advances timed motion once per
 * call, and the key and pointer handlers switch states. States 21 and 22 dissolve two logos
 * through a grid of random thresholds, then state 20 gives way to the carousel, state 0. Its six
 * items open the card panel with best times (7), the collection board (2), the slot strip (3), two
 * scrolling text pages (4 and 5) and the exit box (6). Pointer handlers translate taps into the
 * key codes handleKeyPressed takes.
 */
package game.themagiccircle;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
	/**
	 * Shown only in states 21 and 22. update nulls each one once its dissolve finishes, and
	 * unloadImages(1) drops both.
	 */
	private Image logo1, logo2;
	/**
	 * frameImages holds eight pieces cut from kuang.png by loadImages(3): four corners in slots 0
	 * to 3 and four edge tiles in 4 to 7. soundImages holds the strip and its highlight for state
	 * 3.
	 */
	private Image background, frameImages[], titleImage, soundImages[], softLeftImage, softRightTopImage, softRightBottomImage, isSoundImage, exitImage;
		
	/**
	 * Also stored in Settings.defaultFont; the text pages of states 4 and 5 are laid out with it.
	 */
	static Font font = Settings.defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Values used here: 21 and 22 dissolve the logos, and 20 hands over to 0, the carousel. 2, 3,
	 * 4, 5, 6 and 7 are the screens opened from it. The constructor leaves it at 0.
	 */
	int state;
	private int gridColumns = Settings.columnCount;
	private int gridRows = Settings.rowCount;
	/**
	 * One dissolve threshold per block of a logo, indexed [row][column]; the same grid serves both
	 * logos.
	 */
	private int grid[][] = new int[gridRows][gridColumns];
	private Image menuStrImage, arrowImage; 
	/**
	 * arrowHalfWidth and arrowHeight hold defaults until loadImages(10) replaces them with half
	 * the width and the height of arrow.png.
	 */
	private int arrowHalfWidth = 16, arrowHeight = 22, frameCounter = 0;		
	/**
	 * selectedItem is the carousel item, 1 to 6, wrapping at both ends. scrollOffset is the pixel
	 * slide still to play after a move: positive after a left move, negative after a right one.
	 * itemWidth and itemHeight are the size of one item in menuStr.png, set by loadImages(9).
	 */
	private int selectedItem = 1, scrollOffset = 0, scrollStep = Settings.scrollStep, menuY = Settings.menuTop, itemHeight, itemWidth;
	private boolean showExit = false;
	/**
	 * Text page for states 4 and 5, rebuilt each time item 4 or 5 is opened; painting state 0
	 * drops it.
	 */
	ScrollText overlay;
	
	private int moveStep = Settings.stepSize;
	/**
	 * Panel rectangle shared by drawFrame, the text pages, the exit box and the slot strip. On a
	 * 240 by 320 screen it starts at 20, 40 and is 200 wide and 240 tall.
	 */
	int originX = Screen.screenWidth / 12;
	int originY = Screen.screenHeight >> 3;
	int panelWidth = Screen.screenWidth * 5 / 6;
	int panelHeight = Screen.screenHeight * 3 / 4;
	/**
	 * Created the first time item 1 is opened and kept afterwards.
	 */
	GameData panel;
	PuzzleBoard collection;
	private Image softKeyLeftImage, softKeyRightImage;
	
	/**
	 * Position and timer of drawSlideAnimation; animStartTime is 0 while no hold is being timed.
	 */
	private long animStartTime = 0;          
	private int animOffset = 0;             
	int animPhase = 1;    
	
	/**
	 * While set, state 0 shows the isSound prompt over the menu and handleKeyPressed acts only on
	 * -6 and -7. Nothing here sets it again.
	 */
	private boolean introPending = true;		
	/**
	 * selection is the chosen slot on the strip of state 3, from 0 to 4. savedSelection is the
	 * value restored when state 3 is cancelled with -6.
	 */
	int savedSelection = 2;
	int selection = 2;
	
	private int scrollSpeed = 2;  
	private int pointerHoldCount = 0; 
	/**
	 * dissolveStep moves between 0 and 15, rising while dissolveRising is set. A block stays
	 * covered while its threshold exceeds it.
	 */
	private boolean dissolveRising = true;
	private int dissolveStep = 1;
	/**
	 * Set by pressing up or down in states 4 and 5 and cleared on release, so update keeps
	 * scrolling the page while a key is held.
	 */
	private boolean keyUpHeld, keyDownHeld;
	
	
	/**
	 * Builds the collection board from the panel size, fills the threshold grid, and loads the
	 * logo, strip, menu and soft-key images. The title strip and frame pieces are loaded later, as
	 * each logo finishes dissolving.
	 */
	MenuScreen(GameScreen gameScreen)
	{
		collection = new PuzzleBoard(originX, panelWidth, panelHeight);
				
		// random threshold per cell, used to dissolve the logos block by block
		for(int i=gridColumns - 1; i >= 0; i--)
		{
			for(int j=gridRows-1; j >= 0; j--)
			{
				grid[j][i] = Util.randomInt(0, 15);
			}
		}
		
		loadImages(1);		
		loadImages(4);
		loadImages(9);
		loadImages(10);
		
		state = 0;
	}
	
	/**
	 * Draws the full-screen background only in states 0 and 6, after resetting the clip so no
	 * earlier clipped draw cuts it. Other states paint their own backdrop in paintMenu.
	 */
	final void paintBackground(Graphics g)
	{	
		g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
		switch(state)
		{
		case 0:
		case 6:
			g.drawImage(background, 0, 0, 0);
			break;
		case 20:
			return;
		}
	}		
	
   // side 0 draws at the bottom left, otherwise at the bottom right
   final void drawSoftKey(Graphics g, int side, int label) {
    if (side == 0) {
      if (label == 0) {
        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT and 40 is BOTTOM | RIGHT, so each image
        // sits 5 px in from its corner whatever its size. Label 0 picks softLeftImage, 1 the top
        // half of softr.png, and any other value the bottom half.
        g.drawImage(this.softLeftImage, 5, Screen.screenHeight - 5, 36);
      } else if (label == 1) {
        g.drawImage(this.softRightTopImage, 5, Screen.screenHeight - 5, 36);
      } else {
        g.drawImage(this.softRightBottomImage, 5, Screen.screenHeight - 5, 36);
      }
    } else if (label == 0) {
      g.drawImage(this.softLeftImage, Screen.screenWidth - 5, Screen.screenHeight - 5, 40);
    } else if (label == 1) {
      g.drawImage(this.softRightTopImage, Screen.screenWidth - 5, Screen.screenHeight - 5, 40);
    } else {
      g.drawImage(this.softRightBottomImage, Screen.screenWidth - 5, Screen.screenHeight - 5, 40);
    }
  }

  /**
   * Draws the foreground of the current state; states it does not name draw nothing. Case 0 also
   * advances the arrow bob and clears overlay, so painting changes state as well.
   */
  final void paintMenu(Graphics g) {
    switch (this.state) {
    
    case 21:
    	 g.setColor(255, 255, 255);
         g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
         // Centres the logo; the white fill above leaves a blank screen around it.
         int logoX = (Screen.screenWidth - logo1.getWidth()) / 2, 
         	logoY = (Screen.screenHeight - logo1.getHeight()) / 2;
         g.drawImage(logo1, logoX, logoY, 0);
         for (int i = this.gridColumns - 1; i >= 0; i--) {
           for (int j = this.gridRows - 1; j >= 0; j--) {
             // A cell is painted white while its threshold exceeds dissolveStep, so raising
             // dissolveStep uncovers the logo in random blocks. The +1 on the size closes seams
             // left by integer division: a 100 px logo in 3 columns gives blocks at 0, 33 and 66,
             // each 34 wide, ending at 100.
             if (this.grid[j][i] > this.dissolveStep) {
               g.fillRect(logoX + i * logo1.getWidth() / this.gridColumns, 
                 logoY + j * logo1.getHeight() / this.gridRows, 
                 logo1.getWidth() / this.gridColumns + 1, 
                 logo1.getHeight() / this.gridRows + 1);
             }
           }
         }
      break;
    case 22:
    	g.setColor(255, 255, 255);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        logoX = (Screen.screenWidth - logo2.getWidth()) / 2;
        logoY = (Screen.screenHeight - logo2.getHeight()) / 2;        
        g.drawImage(logo2, logoX, logoY, 0);
        for (int i = this.gridColumns - 1; i >= 0; i--) {
          for (int j = this.gridRows - 1; j >= 0; j--) {
            if (this.grid[j][i] > this.dissolveStep) {
              g.fillRect(logoX + i * logo2.getWidth() / this.gridColumns, 
                logoY + j * logo2.getHeight() / this.gridRows, 
                logo2.getWidth() / this.gridColumns + 1, 
                logo2.getHeight() / this.gridRows + 1);
            }
          }
        }
        break;
      case 0:
      case 6:
        // menuStr.png holds the six items stacked vertically. Three copies are drawn side by side
        // through a one-item clip: the previous item at menuX - scrollW, the current one at menuX
        // and the next at menuX + scrollW. All are shifted by -scrollOffset, so a move slides them
        // across the window.
        int scrollW = this.itemWidth;
        int scrollH = this.itemHeight;
        int menuX = (Screen.screenWidth - scrollW) / 2;
        int verticalOffset = this.menuY;

        g.setClip(menuX, verticalOffset, scrollW, scrollH);
        if (this.selectedItem - 2 >= 0) {
          // Drawing a copy at verticalOffset - k * scrollH shows row k inside the clip, and row k
          // holds item k + 1. With selectedItem 3 and scrollH 20, the previous copy is at menuY -
          // 20 and shows item 2. When selectedItem is 1, the else branch shows row 5, item 6, so
          // the ring wraps.
          g.drawImage(this.menuStrImage, menuX - scrollW - this.scrollOffset, verticalOffset - (this.selectedItem - 2) * scrollH, 0);

          // The badge goes on whichever copy shows item 2, a third of an item width in from that
          // copy's right edge, and only while some entry of collection.marked is set.
          if (this.selectedItem - 1 == 2) {
            for (int i = 0; i < this.collection.marked.length; i++) {
              if (this.collection.marked[i]) {
                this.collection.drawNewBadge(g, menuX - this.scrollOffset - scrollW / 3, verticalOffset);

                break;
              }
            }
          }
        } else {
          g.drawImage(this.menuStrImage, menuX - scrollW - this.scrollOffset, verticalOffset - scrollH * 5, 0);
        }

        g.drawImage(this.menuStrImage, menuX - this.scrollOffset, verticalOffset - (this.selectedItem - 1) * scrollH, 0);

        if (this.selectedItem < 6) {
          // The next copy shows row selectedItem, which is item selectedItem + 1. For item 6 the
          // else branch shows row 0, item 1.
          g.drawImage(this.menuStrImage, menuX + scrollW - this.scrollOffset, verticalOffset - this.selectedItem * scrollH, 0);

          if (this.selectedItem + 1 == 2) {
            for (int i = 0; i < this.collection.marked.length; i++) {
              if (this.collection.marked[i]) {
                this.collection.drawNewBadge(g, menuX + (scrollW << 1) - this.scrollOffset - scrollW / 3, verticalOffset);
                break;
              }
            }
          }
        } else {
          g.drawImage(this.menuStrImage, menuX + scrollW - this.scrollOffset, verticalOffset, 0);
        }

        if (this.selectedItem == 2) {
          for (int i = 0; i < this.collection.marked.length; i++) {
            if (this.collection.marked[i]) {
              this.collection.drawNewBadge(g, menuX + scrollW - scrollW / 3 - this.scrollOffset, verticalOffset);
              break;
            }
          }
        }
        drawSideArrows(g, menuX, verticalOffset, scrollW, scrollH);
		
        // In state 6 the carousel is still painted first, then hidden under the loading backdrop,
        // the frame and the exit picture, with title 4 and a soft key for each answer.
        if(showExit)
        {  
     	   GameScreen.resetClip(g);
     	   g.drawImage(GameScreen.loadingBack, 0, 0, 0);

			drawFrame(g);
  			
			// Shift binds looser than subtraction, so each coordinate is the panel origin plus
			// half the leftover space, which centres the picture in the panel.
			g.drawImage(exitImage, originX + (panelWidth - exitImage.getWidth() >> 1), originY + (panelHeight - exitImage.getHeight() >> 1), 0);
			
			drawTitleStrip(g, 0, 0, Screen.screenWidth, Screen.screenHeight >> 3, 4);
			// Label 0 goes on the right and label 1 on the left. The right tap area sends -7,
			// which exits in state 6; the left sends -6, which returns to the menu.
			drawSoftKey(g, 1, 0);
			drawSoftKey(g, 0, 1);
           
        }
        else if (this.introPending) {
          GameScreen.resetClip(g);
          g.drawImage(GameScreen.loadingBack, 0, 0, 0);
          // Centred with the same shift precedence. The prompt stays until handleKeyPressed clears
          // introPending.
          g.drawImage(this.isSoundImage, Screen.screenWidth - this.isSoundImage.getWidth() >> 1, Screen.screenHeight - this.isSoundImage.getHeight() >> 1, 0);
        }
        else
        {
          // frameCounter cycles from 0 to 6, and drawSideArrows pushes each arrow out by
          // frameCounter / 2, a 0 to 3 px bob. It advances only while neither the exit box nor the
          // sound prompt covers the menu.
          this.frameCounter++;
          if (this.frameCounter > 6) {
            this.frameCounter = 0;
          }
        }

        // Dropping the text page here releases it once a page has been closed back to the menu.
        if (this.overlay != null) {
          this.overlay = null;
        }

        break;

      case 2:
    	
    	// Title 7 and the left soft key frame the board, which draws itself in between.
    	if (GameScreen.loadingBack!=null) {
    		g.drawImage(GameScreen.loadingBack, 0, 0, 0);
         } 	
    	drawTitleStrip(g, 0, 0, Screen.screenWidth, Screen.screenHeight >> 3, 7);  

    	
        this.collection.paint(g);

        
        GameScreen.resetClip(g);

        drawSoftKey(g, 0, 1);
        break;
      
      case 7:
        // Lays out four cards in two rows from panel.cellWidth and cellHeight. Each card's best
        // time goes below it, and corner frames go around the card at panel.cursor.
        GameData panel = this.panel;

        int cardW = panel.cellWidth;
        int cardH = panel.cellHeight;
        g.drawImage(panel.loadingBackground, 0, 0, 0);

        int headerHeight = Settings.listTop;
        
        GameScreen.menu.drawTitleStrip(g, 0, 0, Screen.screenWidth, headerHeight, 6);

        // Two cards plus a quarter-width gap are centred. With cardW 80 on a 240 px screen that
        // block is 180 px wide and starts at x 30.
        int cardX = (Screen.screenWidth - ((cardW << 1) + cardW / 4)) / 2;
        int cardY = (Screen.screenHeight - ((cardH << 1) + cardH / 6)) / 2;
        int selectedIndex = panel.cursor;

        // There are four cards, two per row. panel.barrierIcon holds them side by side, so shifting it
        // left by cardW * column shows card column in the clip.
        for (int column = 0; column < 4; column++) {
          g.setClip(cardX, cardY, cardW, cardH);
          g.drawImage(panel.barrierIcon, cardX - cardW * column, cardY, 0);

          // A time is drawn only once one is recorded, that is, when it is greater than 0.
          if (GameMID.timer.bestTimes[column] > 0L) {
            GameMID.timer.drawTime(g, GameMID.timer.bestTimes[column], cardX + (cardW - GameMID.timer.timeWidth(GameMID.timer.bestTimes[column])) / 2, cardY + cardH);
          }

          if (selectedIndex == column){

            GameScreen.resetClip(g);

            // Corners start 3/5 of a corner width left of the card and half a corner height above
            // it. When a time is shown, the lower pair drops by the digit height so the frame also
            // encloses the time.
            int frameX = cardX - panel.stageFrames[0].getWidth() * 3 / 5;
            int frameY = cardY - panel.stageFrames[0].getHeight() / 2;
            if (GameMID.timer.bestTimes[column] > 0L) {
              g.drawImage(panel.stageFrames[0], frameX, frameY, 0);

              g.drawImage(panel.stageFrames[1], frameX + cardW, frameY, 0);

              g.drawImage(panel.stageFrames[2], frameX, frameY + cardH + GameMID.timer.digits.getHeight(), 0);

              g.drawImage(panel.stageFrames[3], frameX + cardW, frameY + cardH + GameMID.timer.digits.getHeight(), 0);
            }
            else {

              g.drawImage(panel.stageFrames[0], frameX, frameY, 0);

              g.drawImage(panel.stageFrames[1], frameX + cardW, frameY, 0);

              g.drawImage(panel.stageFrames[2], frameX, frameY + cardH, 0);

              g.drawImage(panel.stageFrames[3], frameX + cardW, frameY + cardH, 0);
            }

          }
          
          // After each card x moves on by one card plus a quarter. After column 1 it returns to
          // the left edge, and y moves down by 4/3 of a card height.
          cardX += cardW + cardW / 4;

          if (column == 1) {
            cardX = (Screen.screenWidth - ((cardW << 1) + cardW / 4)) / 2;
            cardY += cardH + cardH / 3;
          }
        }
        GameScreen.resetClip(g);
        GameScreen.menu.drawSoftKey(g, 0, 1);

        break;
      case 4:
      case 5:
    	  // Both text pages share the framed panel and the overlay; only the title differs, 5 for
    	  // state 5 and 3 for state 4. overlay must be set before either state is entered, as
    	  // handleKeyPressed does.
    	  drawFrame(g);
    	  overlay.paint(g);
    	  
    	  if(state == 5)
    		  drawTitleStrip(g, 0, 0, Screen.screenWidth, Screen.screenHeight >> 3, 5);
    	  else
    		  drawTitleStrip(g, 0, 0, Screen.screenWidth, Screen.screenHeight >> 3, 3);
          drawSoftKey(g, 0, 1);
          
    	  break;
      case 3:
        drawFrame(g);

        drawTitleStrip(g, 0, 0, Screen.screenWidth, Screen.screenHeight >> 3, 2);

        // The strip is centred across the panel and placed two fifths of the way down it. With the
        // example panel and a 150 px strip it sits at x 45, y 136. The highlight is drawn first at
        // slot selection, spaced Settings.slotSpacing apart. The strip is then drawn on top,
        // clipped to its own size.
        int settingX = this.originX + (this.panelWidth - this.soundImages[0].getWidth() >> 1);

        int settingY = this.originY + (this.panelHeight << 1) / 5;

        int slotSpacing = Settings.slotSpacing;
        int elementHeight = this.soundImages[0].getHeight();

        g.drawImage(this.soundImages[1], settingX + 
          slotSpacing * this.selection - (this.soundImages[1].getHeight() - this.soundImages[0].getHeight() >> 1), settingY + (
          elementHeight - this.soundImages[1].getHeight() >> 1), 0);

        g.setClip(settingX, settingY, this.soundImages[0].getWidth(), elementHeight);
        g.drawImage(this.soundImages[0], settingX, settingY, 0);

        GameScreen.resetClip(g);
        // Left label 1 cancels and right label 0 confirms, matching -6 and -7 in handleKeyPressed.
        drawSoftKey(g, 0, 1);
        drawSoftKey(g, 1, 0);

        break;
     
      }
    }

    /**
     * Draws the backdrop and then the bordered panel, with corners at the panel corners and edge
     * tiles repeated between them. Only the top-left corner comes before the tiles; the other
     * three corners come last and cover any tile that overruns.
     */
    public final void drawFrame(Graphics g) {
      g.drawImage(GameScreen.loadingBack, 0, 0, 0);

      int stripThickness = this.frameImages[0].getWidth();
      int cornerThickness = this.frameImages[7].getWidth();
      int edgeInset = Settings.frameInset;
      int arcOffset = Settings.frameOffset;

      g.drawImage(this.frameImages[0], this.originX, this.originY, 0);

      // Rounds the tile count up so the edge reaches the far corner. A 200 px panel with 16 px
      // tiles leaves 168 px, which is 10 tiles with 8 px over, so 11 are drawn. They end at 192,
      // under the corner that starts at 184.
      int horizontalSegments = (this.panelWidth - (stripThickness << 1)) / stripThickness;
      if ((this.panelWidth - (stripThickness << 1)) % stripThickness != 0) {
        horizontalSegments++;
      }

      for (int i = 0; i < horizontalSegments; i++) {
        // cornerThickness is the tile depth b from loadImages(3): the height of the top and bottom
        // tiles and the width of the side tiles. The bottom and right tiles therefore end
        // Settings.frameOffset or Settings.frameInset inside the panel edge.
        g.drawImage(this.frameImages[4], this.originX + stripThickness * (i + 1), this.originY + arcOffset, 0);

        g.drawImage(this.frameImages[5], this.originX + stripThickness * (i + 1), this.originY + this.panelHeight - arcOffset - cornerThickness, 0);
      }

      int verticalSegments = (this.panelHeight - (stripThickness << 1)) / stripThickness;
      if ((this.panelHeight - (stripThickness << 1)) % stripThickness != 0) {
        verticalSegments++;
      }

      for (int i = 0; i < verticalSegments; i++) {
        g.drawImage(this.frameImages[6], this.originX + edgeInset, this.originY + stripThickness * (i + 1), 0);

        g.drawImage(this.frameImages[7], this.originX + this.panelWidth - edgeInset - cornerThickness, this.originY + stripThickness * (i + 1), 0);
      }

      g.drawImage(this.frameImages[1], this.originX + this.panelWidth - stripThickness, this.originY, 0);

      g.drawImage(this.frameImages[2], this.originX, this.originY + this.panelHeight - stripThickness, 0);

      g.drawImage(this.frameImages[3], this.originX + this.panelWidth - stripThickness, this.originY + this.panelHeight - stripThickness, 0);
}

   /**
    * Animates one soft-key image at the bottom-left, one step per call, through numbered phases.
    * Phases 1 and 7 hold the left image 5 px above the bottom for 1500 ms, and 2 slides it down 1
    * px per call until it is gone. Phase 3 raises the right image 1 px per call. Phase 4 holds it
    * for 1000 ms and then slides it out 2 px per call, stopping in 5, which draws nothing. From 6
    * the left image rises back, and the cycle restarts through 7 and 1.
    */
   public final void drawSlideAnimation(Graphics g) {
		switch (this.animPhase) {
		case 1:
			// The first call of a hold only records the start time, so the hold is counted from
			// there rather than from the phase change.
			if (this.animStartTime == 0L)
				this.animStartTime = System.currentTimeMillis();

			else if (System.currentTimeMillis() - this.animStartTime > 1500L) {
				this.animPhase = 2;
				this.animStartTime = 0L;
				this.animOffset = 0;
			}
			g.drawImage(this.softKeyLeftImage, 4, Screen.screenHeight
					- this.softKeyLeftImage.getHeight() - 5, 0);
			break;
		case 2:
			this.animOffset += 1;
			g.drawImage(this.softKeyLeftImage, 4, Screen.screenHeight
					- this.softKeyLeftImage.getHeight() - 5
					+ this.animOffset, 0);
			// Height + 5 puts the image's top at the bottom edge, since it started 5 px up.
			// Preloading the offset with the other image's height starts that image just below the
			// screen.
			if (this.animOffset >= this.softKeyLeftImage.getHeight() + 5) {
				this.animOffset = this.softKeyRightImage.getHeight();
				this.animPhase = 3;
			}
			break;
		case 3:
			this.animOffset -= 1;
			g.drawImage(this.softKeyRightImage, 4, Screen.screenHeight
					- this.softKeyRightImage.getHeight()
					+ this.animOffset, 0);

			if (this.animOffset <= 0) {
				this.animOffset = 0;
				this.animStartTime = 0L;
				this.animPhase = 4;
			}
			break;
		case 4:
			// The first call only records the time, so phase 4 draws the image at rest for at
			// least 1000 ms before it starts sliding out.
			if (this.animStartTime == 0L) {
				this.animStartTime = System.currentTimeMillis();
				g.drawImage(this.softKeyRightImage, 4, Screen.screenHeight
						- this.softKeyRightImage.getHeight(), 0);
			} else {
				if (System.currentTimeMillis()
						- this.animStartTime > 1000L) {
					this.animOffset += 2;
					g.drawImage(this.softKeyRightImage, 4, Screen.screenHeight
							- this.softKeyRightImage.getHeight()
							+ this.animOffset, 0);

					if (this.animOffset >= this.softKeyRightImage.getHeight()) {
						this.animOffset = this.softKeyLeftImage.getHeight();
						this.animPhase = 5;
					}
				} else {
					g.drawImage(this.softKeyRightImage, 4, Screen.screenHeight
							- this.softKeyRightImage.getHeight(), 0);
				}
			}
			break;
		case 5:
			// Phase 5 waits, drawing nothing, until setSlidePhase moves it on.
			break;
		case 6:
			this.animOffset -= 2;
			g.drawImage(this.softKeyLeftImage, 4, Screen.screenHeight
					- this.softKeyLeftImage.getHeight()
					+ this.animOffset, 0);
			// Stopping at -5 leaves the left image 5 px above the bottom, where phases 7 and 1
			// hold it.
			if (this.animOffset <= -5) {
				this.animOffset = 0;
				this.animPhase = 7;
			}
			break;
		case 7:
			if (this.animStartTime == 0L)
				this.animStartTime = System.currentTimeMillis();

			else if (System.currentTimeMillis() - this.animStartTime > 1500L) {
				this.animPhase = 1;
				this.animStartTime = 0L;
				this.animOffset = 0;
			}
			g.drawImage(this.softKeyLeftImage, 4, Screen.screenHeight
					- this.softKeyLeftImage.getHeight() - 5, 0);
			break;
		// Phase 8 slides the right image out from rest and hands over to 6, which brings the left
		// image back.
		case 8:
			this.animOffset += 2;
			g.drawImage(this.softKeyRightImage, 
				4, 
				Screen.screenHeight - 
				this.softKeyRightImage.getHeight() + 
				this.animOffset, 0);

			if (this.animOffset >= this.softKeyRightImage.getHeight()) {
				this.animOffset = this.softKeyLeftImage.getHeight();
				this.animPhase = 6;
			}
			break;
		}
	}

  /**
   * Restarts drawSlideAnimation at phase 6, 7 or 8 with the offset each one expects. Phase 6
   * starts the left image fully below the screen, and 8 starts the right image at rest. Phase 7
   * keeps the offset and only restarts the hold timer. Other values change nothing.
   */
  public final void setSlidePhase(int phase) {
    switch (phase) {
    case 6:
      this.animPhase = 6;
      this.animStartTime = 0L;
      this.animOffset = this.softKeyLeftImage.getHeight();
      break;
    case 7:
      this.animPhase = 7;
      this.animStartTime = 0L;
      break;
    case 8:
      this.animPhase = 8;
      this.animStartTime = 0L;
      this.animOffset = 0;
    }
  }

  /**
   * arrow.png holds two arrows side by side, each arrowHalfWidth wide. The left clip shows the
   * first half; the right drawing is shifted left by a half width, so its clip shows the second.
   * Both sit 3 px plus frameCounter / 2 outside the region, centred on its height; with
   * frameCounter 5 the gap is 5 px.
   */
  public final void drawSideArrows(Graphics g, int arrowRegionX, int arrowRegionY, int arrowRegionW, int arrowRegionH)
  {
    g.setClip(arrowRegionX - this.arrowHalfWidth - 3 - this.frameCounter / 2, arrowRegionY + (arrowRegionH - this.arrowHeight >> 1), this.arrowHalfWidth, this.arrowHeight);

    g.drawImage(this.arrowImage, arrowRegionX - this.arrowHalfWidth - 3 - this.frameCounter / 2, arrowRegionY + (arrowRegionH - this.arrowHeight >> 1), 0);

    g.setClip(arrowRegionX + arrowRegionW + 3 + this.frameCounter / 2, arrowRegionY + (arrowRegionH - this.arrowHeight >> 1), this.arrowHalfWidth, this.arrowHeight);

    g.drawImage(this.arrowImage, arrowRegionX + arrowRegionW + 3 + this.frameCounter / 2 - this.arrowHalfWidth, arrowRegionY + (arrowRegionH - this.arrowHeight >> 1), 0);

    GameScreen.resetClip(g);
  }

  // title.png holds eight stacked titles; titleIndex picks one
  public final void drawTitleStrip(Graphics g, int regionX, int regionY, int regionW, int regionH, int titleIndex)
  {
    int titleWidth = this.titleImage.getWidth();
    // Each title is an eighth of the image height. With a 160 px image and titleIndex 4, the image
    // is drawn 80 px above regionY, so its rows 80 to 99 fill the clip.
    int titleHeight = this.titleImage.getHeight() / 8;

    // horizontal position is measured from the screen's left edge, not from regionX
    regionX = (regionW - titleWidth >> 1);
    regionY += (regionH - titleHeight >> 1);

    g.setClip(regionX, regionY, titleWidth, titleHeight);

    g.drawImage(this.titleImage, regionX, regionY - titleIndex * titleHeight, 0);

    GameScreen.resetClip(g);
  }

  /**
   * Advances one tick of motion for the current state. In keys, 0x2 and 0x40 are the values of
   * GameCanvas UP_PRESSED and DOWN_PRESSED, and they scroll by -moveStep and +moveStep.
   */
  final void update(int keys){
      switch (state) {
      case 6:
    	  break;
      case 0:
        // Eases the carousel slide back to 0 by scrollStep per call, clamping so it never crosses
        // 0. With itemWidth 120 and scrollStep 20, a move takes six calls. Once the offset is 0,
        // the case falls through to the break of case 3.
        if (this.scrollOffset > 0) {
          this.scrollOffset -= this.scrollStep;
          if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
          }
          return;
        }
    	   
        if (this.scrollOffset < 0) {
          this.scrollOffset += this.scrollStep;
          if (this.scrollOffset > 0) {
            this.scrollOffset = 0;
          }
          return;
        }

      case 3: break;

      case 2:
        if ((keys & 0x2) != 0) {
          this.collection.scroll(-this.moveStep);
        }
        if ((keys & 0x40) != 0) {
          this.collection.scroll(this.moveStep);
        }
        break;
      case 7:
        GameData panel = this.panel;
        // The panel's own page slide eases to 0 by slideSpeed from either side, like the carousel
        // offset.
        if (panel.slideOffset > 0) {
          panel.slideOffset -= panel.slideSpeed;
          if (panel.slideOffset < 0) {
            panel.slideOffset = 0;
          }
        } else if (panel.slideOffset < 0) {
          panel.slideOffset += panel.slideSpeed;
          if (panel.slideOffset > 0) {
            panel.slideOffset = 0;
          }
        }

        break;
      case 4:
      case 5:
        // The held flags keep the page scrolling every tick after the single step that
        // handleKeyPressed makes on the press.
        if (((keys & 0x2) != 0) || this.keyUpHeld) {
          this.overlay.scrollBy(-this.moveStep);
        }
        if (((keys & 0x40) != 0) || this.keyDownHeld) {
          this.overlay.scrollBy(this.moveStep);
        }
        break;

      // State 20 lasts one call, after both logos are done and their images released.
      case 20:
        this.state = 0;
        break;
      
      case 21:
      case 22:
    	  
        // The loop body runs once per call, since the break at its end leaves it, so dissolveStep
        // moves one step per update. The 1200 ms sleep at the peak blocks the calling thread while
        // the logo is fully shown.
        for (;;){
        	// dissolveStep climbs from 1 to 15, then falls back to 0. Each logo is uncovered on the
        	// way up and covered again on the way down.
        	if (this.dissolveStep == 15) {
	          Util.sleep(1200L);
	          this.dissolveRising = false;
        	} else if (this.dissolveStep == 0) {
	            this.dissolveRising = true;
        	}
         
        
        	// From 1, fourteen calls reach 15. The next fifteen calls, the first of which sleeps,
        	// bring it to 0, where the state changes. The call after that starts rising again for
        	// the next logo.
        	if (this.dissolveRising) {
	        	    this.dissolveStep += 1;
        	} else {
	           this.dissolveStep -= 1;
        	}
        
        	// At 0 the current logo is fully covered again. State 21 moves on to the second logo
        	// and loads the title strip. State 22 ends in state 20, which update turns into
        	// the menu on its next call.
        	if (this.dissolveStep == 0){
                switch (this.state) {
                case 21:
                  this.state = 22;
                  // Between the logos, the title strip is loaded, the collection board loads its
                  // data and the first logo is released.
                  loadImages(2);                
                  if (this.collection != null)
                  {
                      this.collection.load();
                  }
                  this.logo1 = null;
                  break;
                case 22:
                  System.currentTimeMillis();

                  this.state = 20;
                  // After the second logo, the best times and the frame pieces are loaded and the
                  // second logo is released.
                  GameMID.timer.loadBestTimes();
                  loadImages(3);                  
                  this.logo2 = null;
                  break;
                	
                }
        	}
        	break;
        }
        
      }
    }
 
  /**
   * Clears the held flags of the text pages. -1 and -2 pair with 50 and 56, the Canvas KEY_NUM2
   * and KEY_NUM8 codes, as up and down.
   */
  public final void handleKeyReleased(int keys)
  {
    switch (this.state) {
    case 4:
    case 5:
      switch (keys) {
      case -1:
      case 50:
        this.keyUpHeld = false;
        break;
      case -2:
      case 56:
        this.keyDownHeld = false;
      }

    }
  }

  /**
   * Acts on a key code for the current state; the pointer handlers reuse it with -3, -4, -5, -6
   * and -7. While the sound prompt is up, only -6 and -7 count. -7 sets selection to 0, -6 keeps
   * the default of 2, and either one dismisses the prompt.
   */
  final void handleKeyPressed(int keys)
  {
    if ((this.state == 0) && (this.introPending)) {
      if (keys == -7) {
        this.selection = 0;
        this.introPending = false;
      } else if (keys == -6) {
        this.introPending = false;
      }

      return;
    }

    switch (this.state) {
    
    case 3:
      switch (keys) {
      case -7:
      case -5:
      case 53:
        // Confirming keeps the new level as the one to restore, and -6 below puts the saved one
        // back. Coming from the pause menu, both go back to the round.
        this.savedSelection = this.selection;
        if ((GameMID.screen.flow != null) && (GameMID.screen.flow.chosen)) {
          GameMID.screen.flow.chosen = false;
          this.state = 7;
          GameMID.screen.mode = 1;
          break;
        }
        this.state = 0;
        break;
      case -6:
        this.selection = this.savedSelection;
        if ((GameMID.screen.flow != null) && (GameMID.screen.flow.chosen)) {
          GameMID.screen.flow.chosen = false;
          this.state = 7;
          GameMID.screen.mode = 1;
          break;
        }
        this.state = 0;
        break;
      case -4:
      case 54:
        // Right steps (-4 or KEY_NUM6) move the slot up to 4 and left steps (-3 or KEY_NUM4) move
        // it down to 0, clamping at the ends rather than wrapping.
        this.selection += 1;
        if (this.selection > 4)
          this.selection = 4;
        break;
      case -1:
      case 50:
    	  this.pointerHoldCount = 0;
    	  break;
      case -3:
      case 52:
        this.selection -= 1;
        if (this.selection < 0) {
          this.selection = 0;
          break;
        }
      }break;
      
    case 4:
    case 5:
      switch (keys) {
      case -6:
        // Leaving a text page returns to the menu. When screen.flow has chosen set, it goes to
        // state 7 with GameMID.screen.mode set to 1 instead, and chosen is cleared on the way.
        if ((GameMID.screen.flow != null) && (GameMID.screen.flow.chosen)) {
          GameMID.screen.flow.chosen = false;
          this.state = 7;
          GameMID.screen.mode = 1;
          break;
        }
        this.state = 0;
        break;
      case -2:
      // A press scrolls one step at once and sets the held flag, so update continues until the key
      // is released.
      case 56:
        this.keyDownHeld = true;
        this.overlay.scrollBy(this.moveStep);
        break;
      case -1:
      case 50:
        this.keyUpHeld = true;
        this.overlay.scrollBy(-this.moveStep);
      }

      break;
      
    case 0:
      switch (keys) {
      case -7:
        switch (this.state) {
        case 4:
        case 5:
        case 6:
          this.state = 0;
        }
	  	break;
      case -6:
        if (this.state == 6){
          GameMID.instance.notifyDestroyed();
        }
        break;
      case -5:
      // Opens the selected item. Item 1 creates the card panel on first use, and 3 remembers the
      // slot so cancelling can restore it. Items 4 and 5 build a text page inset by half the
      // border size on each side of the panel, and 6 raises the exit box.
      case 53: if (this.selectedItem == 1) {
          if (this.panel == null) {
            this.panel = new GameData();
          }
          this.state = 7;
        }
        else if (this.selectedItem == 3) {
          this.state = 3;
          this.savedSelection = this.selection;
        }
        else if (this.selectedItem == 5) {
          HelpText text = new HelpText();
          this.overlay = new ScrollText(text.aboutText, this.originX + (Settings.borderSize >> 1), this.originY + (Settings.borderSize >> 1), this.panelWidth - Settings.borderSize, this.panelHeight - Settings.borderSize, font);

          this.state = 5;
        }
        else if (this.selectedItem == 4) {
          HelpText helpText = new HelpText();
          this.overlay = new ScrollText(helpText.instructionsText, this.originX + (Settings.borderSize >> 1), this.originY + (Settings.borderSize >> 1), this.panelWidth - Settings.borderSize, this.panelHeight - Settings.borderSize, font);

          this.state = 4;
        }
        else if (this.selectedItem == 2)
        {
          this.state = 2;
        }
        else if (this.selectedItem == 6)
        {
          this.showExit = true;
          this.state = 6;
        }
        break;
      case -3:
      case 52:
        // Steps back with wrap-around, so item 1 goes to 6.
        this.selectedItem -= 1;
        if (this.selectedItem == 0) {
          this.selectedItem = 6;
      	}
        // Starting the offset one item width out keeps the old item in the window as the next
        // copy. update then slides it out as the offset returns to 0.
        this.scrollOffset = this.itemWidth;
        if (this.overlay != null) {
          this.overlay = null;
        }
        break;
      case -4:
      case 54:
        // Steps forward, with 6 wrapping to 1. The negative offset keeps the old item in the
        // window as the previous copy until update slides it back to 0.
        this.selectedItem += 1;
        if (this.selectedItem == 7) {
          this.selectedItem = 1;
		}
        this.scrollOffset = (-this.itemWidth);
        if (this.overlay != null) {
          this.overlay = null;
        }
        break;
      case -1:
      case 50:
        return;
      case -2:
      case 56:
        break;
      }

      break;

    case 2:
      switch (keys) {
      
      // Leaving the board clears every mark in collection.marked, which removes the carousel
      // badge, and saves the board. With a running flow, flow.quitStage decides where to go
      // instead of state 0.
      case -6:
          if (GameMID.screen.flow != null) {
            GameMID.screen.flow.quitStage();
          }
          else {
            this.state = 0;
          }
          for (int i = 0; i < this.collection.marked.length; i++) {
            this.collection.marked[i] = false;
          }
          
          this.collection.save();	
    	  return;
      }
      break;

    case 6:
    	// In the exit box, -7 ends the MIDlet through notifyDestroyed, and -6 closes the box and
    	// returns to the menu.
    	if (keys == -7)
        {
      	  GameMID.instance.notifyDestroyed();
      	  return;
        }
    	
    	if (keys == -6)
        {
    		this.state = 0;
      	  	this.showExit = false;
        }
    	break;

    case 7:
      this.panel.handleKey(keys);
      break;
    }
  }

  /**
   * The tap area is sized from softKeyLeftImage: its width, and its height plus 5 px, at the
   * bottom-left corner.
   */
  public final boolean hitSoftKeyLeft(int x, int y)
  {
    if (Util.isInside(x, y, 0, Screen.screenHeight - this.softKeyLeftImage.getHeight() - 5, this.softKeyLeftImage.getWidth(), 
      this.softKeyLeftImage.getHeight() + 5)) {
      return true;
    }
    return false;
  }

  public final boolean hitSoftKeyRight(int x, int y)
  {
    // The right area also uses the left image's size, placed at the bottom-right corner.
    if (Util.isInside(x, y, Screen.screenWidth - this.softKeyLeftImage.getWidth(), 
      Screen.screenHeight - this.softKeyLeftImage.getHeight() - 5, 
      this.softKeyLeftImage.getWidth(), this.softKeyLeftImage.getHeight() + 5))
    {
      return true;
    }
    return false;
  }

	/**
	 * Turns pointer motion into scrolling. Each step scrolls by the previous y minus the new y and
	 * then stores the new y, so the next step adds only fresh motion; handlePointerPressed stores
	 * the starting y. In state 7 it only flags a drag, once the pointer has moved more than 10 px
	 * sideways from where it was pressed.
	 */
	public final void handlePointerDragged(int x, int y) {
		if ((this.state == 0) && (this.introPending)) {
			return;
		}

		switch (this.state) {
		case 0:
			break;
		case 2:
			this.collection.scroll(GameMID.screen.pointerY - y);
			GameMID.screen.pointerY = y;
			break;
		case 7:
			if (GameMID.screen.dragging)
				break;
			if ((x - GameMID.screen.pointerX > 10)
					|| (x - GameMID.screen.pointerX < -10))
				GameMID.screen.dragging = true;
			break;
		case 4:
		case 5:
			this.overlay.scrollBy(GameMID.screen.pointerY - y);
			GameMID.screen.pointerY = y;
			break;
		}
	}

	/**
	 * Maps a press to the key codes handleKeyPressed takes. On the sound prompt, the left half of
	 * the screen means -6 and the right half -7.
	 */
	public final void handlePointerPressed(int x, int y) {
		if (this.state == 0 && this.introPending) {
			if (Util.isInside(x, y, 0, 0, Screen.screenWidth >> 1, Screen.screenHeight))
			{
				handleKeyPressed(-6);
			}			
			else{
				handleKeyPressed(-7);
			}				
			return;
		}
		
	
		switch (state) {
				case 0:
					// The strips left and right of the carousel window step the carousel; each
					// band is the item height plus 5 px above and below. Taps on the window itself
					// are handled on release.
					int sideWidth = (Screen.screenWidth - itemWidth) >> 1;
					
					if (Util.isInside(x, y, 0, menuY - 5, sideWidth, itemHeight + 10)) {
						handleKeyPressed(-3);
						
					} else if (Util.isInside(x, y, sideWidth + itemWidth, menuY - 5,
							sideWidth, itemHeight + 10)) {
						handleKeyPressed(-4);
						
					}					
					break;
					
				case 2:
				case 4:
				case 5:
				case 6:
					if (hitSoftKeyLeft(x, y)) {
						handleKeyPressed(-6);
						
					} else if (hitSoftKeyRight(x, y)) {
						handleKeyPressed(-7);
						
					}
					else{
							// A press away from the soft keys starts a drag, except in the exit
							// box, which has nothing to scroll.
							if(state != 6)
								GameMID.screen.pointerY = y;
					}								
					break;
					
				case 3:					
					
					if (hitSoftKeyLeft(x, y)) {
						handleKeyPressed(-6);
						
					} else if (hitSoftKeyRight(x, y)) {
						handleKeyPressed(-7);
						
					}
					else if(Util.isInside(x, y, originX, originY, panelWidth, panelHeight * 3 / 5))
					{
						// Taps in the upper three fifths of the panel pick a slot. The slot is the
						// distance from 10 px left of the strip, divided by slotSpacing and
						// clamped to 0 to 4. With the strip at 45 and slotSpacing 30, x 105 gives
						// (105 - 35) / 30 = 2.
						int dspace = Settings.slotSpacing;
						int step = 0;
						int dx = originX + (panelWidth - soundImages[0].getWidth() >> 1);
						if((step = x - (dx - 10)) < 0)
						{
							
							selection = 0;
							break;
						}
						if((step /= dspace) > 4)
						{							
							selection = 4;
							break;
						}
						selection = step;
					}				
					break;
					
				case 7:
					// Remembers where a press starts, so dragging and release can tell a
					// horizontal swipe.
					GameMID.screen.pointerX = x;
					break;
				}
		
	}

	

	/**
	 * Completes taps. A release on the carousel window opens the item. In state 7, a swipe, a soft
	 * key or a card tap is passed to the card panel as a key code.
	 */
	public final void handlePointerReleased(int x, int y) {
		if ((this.state == 0) && (this.introPending)) {
			return;
		}

		switch (this.state) {
		case 0:
			int windowX = Screen.screenWidth - this.itemWidth >> 1;
			if (Util.isInside(x, y, windowX, this.menuY - 5, this.itemWidth, 
				this.itemHeight + 10))
				handleKeyPressed(-5);
			break;
		case 7:
			GameData bestDataPanel = this.panel;

			// a horizontal drag turns the page
			if (GameMID.screen.dragging) {
				// Moving right sends 49, KEY_NUM1; otherwise it sends 51, KEY_NUM3.
				if (x > GameMID.screen.pointerX)
					bestDataPanel.handleKey(49);
				else
					bestDataPanel.handleKey(51);
				return;
			}

			if (GameScreen.menu.hitSoftKeyLeft(x, y)) {
				bestDataPanel.handleKey(-6);
				return;
			}
			if (GameScreen.menu.hitSoftKeyRight(x, y)) {
				// The right soft key sends 51 too, the same code as a leftward swipe.
				bestDataPanel.handleKey(51);
				return;
			}
			// Taps are ignored while the page is still sliding.
			if (bestDataPanel.slideOffset != 0)
				return;
			int cardWidth;
			int headerY = Settings.listTop;
			if (x < 15 || y < headerY)
				return;
			// Cards fill the width between 15 px margins, one cell per column, and each row takes
			// cellHeight plus a third. The bounds check uses panel.stepSize as the number of rows
			// and allows 12 px per extra column.
			cardWidth = (Screen.screenWidth - 30) / bestDataPanel.columns;
			int cardTotalHeight = bestDataPanel.cellHeight
					+ bestDataPanel.cellHeight / 3;
			if (x - 15 > cardWidth * bestDataPanel.columns
					|| y - headerY >= cardTotalHeight * bestDataPanel.stepSize
							+ 12 * (bestDataPanel.columns - 1)) {
				return;
			}
			// The row is found after taking 12 px per column index off the height. With a 240 px
			// screen and 2 columns, cardWidth is 105 and x 130 gives column 1. With cellHeight 60,
			// listTop 40 and y 150, the row is (150 - 40 - 12) / 80 = 1.
			int colIdx = (x - 15) / cardWidth;
			int rowIdx = (y - headerY - colIdx * 12) / cardTotalHeight;
			if (colIdx < bestDataPanel.columns
					&& rowIdx < bestDataPanel.stepSize) {
				// The row, the column and the page set the selection; -5 is then sent to the panel.
				bestDataPanel.cursor = rowIdx * bestDataPanel.columns + colIdx
						+ bestDataPanel.pageIndex * bestDataPanel.stepSize;
				bestDataPanel.handleKey(-5);
			}
			break;
		}
	}

  /**
   * Loads one image group: 1 the logos, 2 the title strip, 3 the frame pieces, 4 the sound strip
   * and its highlight, 9 the menu images and item size, and 10 the soft-key and arrow images.
   * Groups 2, 3 and 4 load only if not yet present; 1, 9 and 10 reload on every call.
   */
  final void loadImages(int group) {
    if (group == 1) {
    	logo1 = Util.loadImage("/logo1.png");
    	logo2 = Util.loadImage("/logo2.png");
    	return;
    }
    
    if (group == 2) {
        if (this.titleImage == null) {
          this.titleImage = Util.loadImage("/title.png");
        }

      return;
    }

    if (group == 3) {
      if (this.frameImages == null) {
        this.frameImages = new Image[8];

        Image localImage = Util.loadImage("/kuang.png");

        // kuang.png is cut with sep, the border size, as the corner side, and with b, the image
        // width less that, as the tile depth.
        int sep = 

          Settings.borderSize;
        int b = localImage.getWidth() - 

          Settings.borderSize;

        // The four corners come from one piece through Sprite transforms. 0 leaves it as drawn for
        // the top-left, and 2 (mirror) gives the top-right. 1 (mirror plus 180 degree rotation, a
        // vertical flip) gives the bottom-left, and 3 (180 degree rotation) the bottom-right.
        this.frameImages[0] = Image.createImage(localImage, 0, 0, sep, sep, 0);

        this.frameImages[1] = Image.createImage(localImage, 0, 0, sep, sep, 2);

        this.frameImages[2] = Image.createImage(localImage, 0, 0, sep, sep, 1);

        this.frameImages[3] = Image.createImage(localImage, 0, 0, sep, sep, 3);

        this.frameImages[4] = Image.createImage(localImage, 0, sep, sep, b, 0);

        // The bottom tile is the top tile flipped vertically, and the right tile is the left tile
        // mirrored.
        this.frameImages[5] = Image.createImage(this.frameImages[4], 0, 0, sep, b, 1);

        this.frameImages[6] = Image.createImage(localImage, sep, 0, b, sep, 0);

        this.frameImages[7] = Image.createImage(this.frameImages[6], 0, 0, b, sep, 2);
      }

      return;
    }

    if (group == 4) {
      if (this.soundImages == null) {
        this.soundImages = new Image[2];

        this.soundImages[0] = Util.loadImage("/sound.png");

        this.soundImages[1] = Util.loadImage("/sound_guang.png");
      }
      return;
    }

    if (group == 9) {
        this.background = Util.loadImage("/mainback.png");

        this.menuStrImage = Util.loadImage("/menuStr.png");

        // Six items are stacked in menuStr.png, so one item takes a sixth of its height and its
        // full width.
        this.itemHeight = (this.menuStrImage.getHeight() / 6);
        this.itemWidth = this.menuStrImage.getWidth();

        this.isSoundImage = Util.loadImage("/isSound.png");

        this.exitImage = Util.loadImage("/exit.png");
        return;
      }

      if (group == 10) {
        Image img = Util.loadImage("/softl.png");

        int width = img.getWidth();
        int halfHeight = img.getHeight() >> 1;

        // softl.png is cut into two pieces. Its full-width top half serves the slide animation and
        // the tap areas. The left half of its bottom half is label 0 of drawSoftKey.
        this.softLeftImage = Image.createImage(img, 0, halfHeight, width >> 1, halfHeight, 0);

        this.softKeyLeftImage = Image.createImage(img, 0, 0, width, halfHeight, 0);
        
        Image arrowSheet = Util.loadImage("/arrow20.png");
        this.softKeyRightImage = Image.createImage(arrowSheet, 
          (Settings.arrowWidth << 1) + Settings.arrowHeight, 0, Settings.arrowHeight, arrowSheet.getHeight(), 0);
       

        img = Util.loadImage("/softr.png");

        width = img.getWidth();
        halfHeight = img.getHeight() >> 1;

        // The top and bottom halves of softr.png become drawSoftKey label 1 and the label used for
        // any other value.
        this.softRightTopImage = Image.createImage(img, 0, 0, width, halfHeight, 0);
        this.softRightBottomImage = Image.createImage(img, 0, halfHeight, width, halfHeight, 0);

          this.arrowImage = Util.loadImage("/arrow.png");

          // Half the width is one arrow, since drawSideArrows shows each half through its own
          // clip.
          this.arrowHalfWidth = (this.arrowImage.getWidth() >> 1);
          this.arrowHeight = this.arrowImage.getHeight();
      }
    }

    /**
     * Releases an image group by dropping its references. Groups 2, 3 and 10 are kept. Group 9
     * leaves itemWidth and itemHeight at their values.
     */
    final void unloadImages(int group){
      System.out.println(new StringBuffer("\ufffd\ufffd\ufffdmenu\ufffd\ufffdres").append(group).toString());
      
      if (group == 1) {
        this.logo1 = null;
        this.logo2 = null;
        return;
      }
      
      if ((group != 2) && (group != 3)) {
        if (group == 4) {
          this.soundImages = null;
          return;
        }
      
        if (group == 9) {
          this.background = null;
          this.menuStrImage = null;

          this.isSoundImage = null;

          this.exitImage = null;
        }
      }
    }
}
