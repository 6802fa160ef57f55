/*
 * Shows the collected stones as a scrolling grid and stores their state. The constructor loads the
 * tile sheet. On the first paint the grid is laid out, and every paint draws each slot's stone
 * with an element image picked by the slot's state, plus a "new" badge for marked slots. useSlot
 * sets a slot's state to 0, flags it as new and writes everything out. save and load write and
 * read the states and badge flags through SaveStore record stores.
 */
package game.themagiccircle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleBoard 
{
	private int originY;
	private int rows;
	private int columns;
	private int boardWidth;
	private int boardHeight;
	private int scrollOffset;
	private int maxScroll;
	private static int tileHeight = Settings.cellHeight;
	private static int tileWidth = Settings.cellWidth;	
	private Image stoneImage;
	private Image newBadge;	
	private Image[] tiles;
	private int[] elementIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };
	private boolean needsLayout;
	/**
	 * The constructor replaces this with twelve 1s, one per slot, matching marked and the twelve
	 * images in each half of tiles.
	 */
	private int[] slotStates = { 2, 4, 6, 9, 8, 7, 5, 3, 1, 4, 5, 9, 7, 5 };
	boolean[] marked = new boolean[12];
	private SaveStore store;
	
	
	public PuzzleBoard(int unused, int panelWidth, int panelHeight)
	{
		scrollOffset = 0;
		originY = 0;
		maxScroll = 0;
		needsLayout = true;
		// The grid top sits at 0.28125 of the screen height, e.g. 84 pixels on a 299-pixel screen.
		originY = (int)(0.28125F * Screen.screenHeight);
		slotStates = (new int[] {
				1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
		});		
		boardWidth = panelWidth - Settings.borderSize;
		boardHeight = panelHeight - Settings.borderSize;
		loadTiles();
	}

	public final void paint(Graphics g)
	{
		if(needsLayout)
		{
			// The scroll limit is how far the rows' total height exceeds the panel. Columns and
			// rows are then set to 3 by 4, giving twelve slots. Since needsLayout is only set in
			// the constructor, this runs on the first paint only.
			columns = boardWidth / tileWidth;
			rows = elementIds.length / columns;
			if(slotStates.length % columns != 0)
				rows++;
			maxScroll = rows * tileHeight - boardHeight;
			if(maxScroll < 0)
				maxScroll = 0;
			columns = 3;
			rows = 4;
			needsLayout = false;
		}
		if(scrollOffset > maxScroll)
			scrollOffset = maxScroll;
		if(scrollOffset < 0)
			scrollOffset = 0;
		// The starting x centres a block four stone widths wide and then shifts so the smaller
		// tile sits in the middle of its stone. E.g. a 240-pixel screen, 48-pixel stones and
		// 40-pixel tiles give 24 + 4 = 28, and each column then moves 1.5 stone widths right.
		int x = (Screen.screenWidth - stoneImage.getWidth()*4)/2 + (stoneImage.getWidth()-tileWidth)/2;
		int y = (originY - scrollOffset) - (stoneImage.getHeight() / 2);
		for(int i = 0; i < rows; i++)
		{
			// Rows scrolled above the grid top are not drawn but still advance y, so later rows
			// keep their positions.
			if(y + tileHeight > originY)
			{
				for(int j = 0; j < columns && j + columns*i <= slotStates.length-1; j++)
				{									
					//draw the stone image
					g.drawImage(stoneImage, x-(stoneImage.getWidth()-tileWidth)/2, 
							y-(stoneImage.getHeight()-tileHeight)/2, 0);
					
					//draw the element
					g.drawImage(tiles[j + columns*i + (slotStates[j + columns*i]*tiles.length/2)], 
							x, y,
							0);
					if(marked[j + columns*i])
					{
						int newX = x + (tileWidth - newBadge.getWidth())/2;
						int newY = y + tileHeight - newBadge.getHeight();
						drawNewBadge(g, newX, newY);
					}	
					x += stoneImage.getWidth() * 3 / 2;
				}
			}
			x = (Screen.screenWidth - stoneImage.getWidth()*4)/2 + (stoneImage.getWidth()-tileWidth)/2;
			// Rows are two tile heights apart, and drawing stops once a row starts below the
			// panel's bottom edge.
			y += tileHeight << 1;
			if(y > originY + boardHeight)
				break;
		}

	}

	public final void drawNewBadge(Graphics g, int x, int y)
	{
		if(newBadge == null)
			newBadge = Util.loadImage("new.png");
		g.drawImage(newBadge, x, y, 0);
	}

	/**
	 * Slots are numbered from 1. A slot still in state 1 is flagged new before its state becomes
	 * 0. The count, the states and the flags then go to records 1 and 2 of "Baoshi" and record 1
	 * of "newrecord".
	 */
	public final void useSlot(int slot)
	{
		if(slotStates[slot - 1] == 1)
			marked[slot - 1] = true;
		slotStates[slot - 1] = 0;
		if(store == null)
			store = new SaveStore();
		int[] data = new int[slotStates.length];
		int[] countData = new int[1];
		countData[0] = data.length;
		for(int i=0; i<slotStates.length; i++)
		{
			data[i] = slotStates[i];
            System.out.println("\u0434\ufffd\ufffd\ufffd\u00bc\ufffd\ufffddata--->"+data[i]);
		}
		int[] dataNew = new int[marked.length];
		for(int i=0; i<marked.length; i++)
		{
			if(marked[i])
				dataNew[i] = 1;
			else
				dataNew[i] = 0;
		}
		store.saveRecord("Baoshi", 1, countData);
		store.saveRecord("Baoshi", 2, data);
		store.saveRecord("newrecord", 1, dataNew);
		
		// Each write opens a fresh SaveStore and closes it when done, so no store stays open
		// between calls.
		store.close();
		store = null;
	}

	private void loadTiles()
	{
		tiles = new Image[12*2];
		Image element = Util.loadImage("/elements.png");
		// The sheet is a 4-by-6 grid: even sheet rows give the twelve state-0 images and odd rows
		// the twelve state-1 images. The tile size set here replaces the static defaults from
		// Settings for every board.
		tileWidth = element.getWidth() / 4;
		tileHeight = element.getHeight() / 6;
		for(int j = 0; j < tiles.length/2; j++)
		{
			int x = (j % 4);
			int y = (j / 4) * 2 * tileHeight;
			tiles[j] = Image.createImage(element, x * tileWidth, y, tileWidth, tileHeight, 0);
		}
		for(int k = 0; k < tiles.length/2; k++)
		{
			int col = k % 4;
			int rowY = (k / 4) * 2 * tileHeight + tileHeight;			
			tiles[k + tiles.length/2] = Image.createImage(element, col * tileWidth, rowY, tileWidth, tileHeight, 0);			
		}
		newBadge = Util.loadImage("/new.png");		
		stoneImage = Util.loadImage("/stone.png");
	}

	/**
	 * Clamps to 0..maxScroll. Before the first paint maxScroll is still 0, so any scroll is pulled
	 * back to 0.
	 */
	public final void scroll(int p)
	{
		scrollOffset += p;
		if(scrollOffset > maxScroll)
			scrollOffset = maxScroll;
		if(scrollOffset < 0)
			scrollOffset = 0;
	}
	
	//save marked
	public final void save()
	{
		if(store==null)
			store = new SaveStore();		
		int[] dataNew = new int[marked.length];
		for(int i=0; i<marked.length; i++)
		{
			if(marked[i])
				dataNew[i] = 1;
			else
				dataNew[i] = 0;
		}
		store.saveRecord("newrecord", 1, dataNew);
		store.close();
		store = null;
	}
	
	/**
	 * Reads the slot count from record 1 and that many states from record 2, then reads one badge
	 * flag per slot; any exception prints its stack trace.
	 */
	public final void load()
	{
		store = new SaveStore();
        try
        {
			if(store.hasRecords("Baoshi"))
			{
				int[] countData = store.loadRecord("baoshi", 1, 1);
				int[] data = store.loadRecord("baoshi", 2, countData[0]);
				slotStates = store.loadRecord("baoshi", 2, countData[0]);
				for(int i=0; i<data.length; i++)
				{
					slotStates[i] = data[i];
		            System.out.println("\ufffd\ufffd\u0221\ufffd\ufffd\u00bc\ufffd\ufffddata--->"+data[i]);
				}
			}
			
			if(store.hasRecords("newrecord"))
			{
				// Only a stored 1 sets a flag; any other value clears it.
				int[] dataNew = store.loadRecord("newrecord", 1, marked.length);
				for(int i=0; i<marked.length; i++)
				{
					if(dataNew[i]==1)
						marked[i] = true;
					else
						marked[i] = false;
				}
			}
			store.close();
			store = null;
			return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
