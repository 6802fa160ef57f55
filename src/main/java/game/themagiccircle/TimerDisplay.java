/*
 * Draws a time as mm:ss, or hh:mm:ss from one hour up, using a strip image of eleven glyphs. Also
 * keeps four best times that it saves to and loads from a "BestTime" record store.
 */
package game.themagiccircle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TimerDisplay 
{
	Image digits;
	long bestTimes[] = new long[4];
	SaveStore store;
	
	public TimerDisplay()
	{
		digits = Util.loadImage("/scoreNo.png");
	}

	public final void drawTime(Graphics g, long time, int x, int y)
	{
		if(digits == null)
			digits = Util.loadImage("/scoreNo.png");
		// Digits 0 to 9 sit at indexes 0 to 9 and the separator glyph at index 10. Each glyph is
		// drawn by clipping to one cell and shifting the whole strip left by its index times the
		// glyph width.
		int digitWidth = digits.getWidth() / 11;
		int digitHeight = digits.getHeight();
		// E.g. 3725000 ms is 3725 s, which is over 3599, so this draws hours 01, minutes 62 % 60
		// shown as 02, and seconds 05, giving 01:02:05.
		int timeSeconds = (int)(time / 1000L);
		if(timeSeconds > 3599)
		{
			g.setClip(x, y, digitWidth, digitHeight);
			g.drawImage(digits, x - ((timeSeconds / 3600) / 10) * digitWidth, y, 0);
			int hourX = x + digitWidth;
			g.setClip(hourX, y, digitWidth, digitHeight);
			g.drawImage(digits, hourX - ((timeSeconds / 3600) % 10) * digitWidth, y, 0);
			hourX += digitWidth;
			g.setClip(hourX, y, digitWidth, digitHeight);
			g.drawImage(digits, hourX - 10 * digitWidth, y, 0);
			x = hourX + digitWidth;
		}
		g.setClip(x, y, digitWidth, digitHeight);
		g.drawImage(digits, x - (((timeSeconds / 60) / 10) % 6) * digitWidth, y, 0);
		x += digitWidth;
		g.setClip(x, y, digitWidth, digitHeight);
		g.drawImage(digits, x - ((timeSeconds / 60) % 10) * digitWidth, y, 0);
		x += digitWidth;
		g.setClip(x, y, digitWidth, digitHeight);
		g.drawImage(digits, x - 10 * digitWidth, y, 0);
		x += digitWidth;
		g.setClip(x, y, digitWidth, digitHeight);
		g.drawImage(digits, x - ((timeSeconds / 10) % 6) * digitWidth, y, 0);
		x += digitWidth;
		g.setClip(x, y, digitWidth, digitHeight);
		g.drawImage(digits, x - (timeSeconds % 10) * digitWidth, y, 0);
	}

	public final int timeWidth(long time)
	{
		int timeDigits;
		// Counts eight glyphs for hh:mm:ss and five for mm:ss, matching what drawTime draws.
		if(time / 1000L > 3599L)
			timeDigits = 8;
		else
			timeDigits = 5;
		return (digits.getWidth() / 11) * timeDigits;
	}
	
	//保存bestTimes
	public final void saveBestTimes()
	{
		if(store==null)
			store = new SaveStore();
		int[] data = new int[bestTimes.length];
		for(int i=0; i<bestTimes.length; i++)
		{
			// Times are narrowed to int for storage, so values above Integer.MAX_VALUE
			// milliseconds do not survive the round trip.
			data[i] = (int)bestTimes[i];
		}
		store.saveRecord("BestTime", 1, data);
		store.close();
		store = null;
	}
	
	//加载bestTimes
	public final void loadBestTimes()
	{
		store = new SaveStore();
        try
        {
			if(store.hasRecords("BestTime"))
			{
				// Requests bestTimes.length values and widens each back to long.
				int[] data = store.loadRecord("BestTime", 1, bestTimes.length);
				for(int i=0; i<data.length; i++)
				{
					bestTimes[i] = data[i];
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
