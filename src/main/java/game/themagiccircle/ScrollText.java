/*
 * Shows a block of text in a clipped rectangle with vertical scrolling. The constructor word-wraps
 * the text into lines that fit the width and works out how far it can scroll. paint draws each
 * visible line centred, and scrollBy moves the view between 0 and that limit.
 */
package game.themagiccircle;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollText
{
	private int viewY;
	private int viewX;
	private int viewHeight;
	private int viewWidth;
	private int scrollPos;
	private int maxScroll;
	private int lineHeight;
	private Vector lines;
	private String text;
	private Font font;
	
	public ScrollText(String t, int x, int y, int width, int height, Font ft)
	{
		lines = new Vector();
		scrollPos = 0;
		maxScroll = 0;
		text = t;
		font = ft;
		lineHeight = font.getHeight() + 2;
		viewX = x;
		viewY = y;
		viewWidth = width;
		viewHeight = height;
		lines = wrapText(text, font, viewWidth, " ");
		// The limit is the wrapped height less the view height, e.g. 30 lines at 14 pixels in a
		// 200-pixel view gives 220.
		maxScroll = lines.size() * lineHeight - viewHeight;
		if(maxScroll < 0)
			maxScroll = 0;
	}

	public final void paint(Graphics g)
	{
		// The clip stays set after paint returns; only the font is restored.
		g.setClip(viewX, viewY, viewWidth, viewHeight);
		if(scrollPos > maxScroll)
			scrollPos = maxScroll;
		if(scrollPos < 0)
			scrollPos = 0;
		Font oldf = g.getFont();
		g.setFont(font);
		int y = viewY - scrollPos;
		for(int i = 0; i < lines.size(); i++)
		{
			// Lines above the view are skipped, and the loop stops once y passes the bottom edge.
			if(y + font.getHeight() > viewY)
			{
				String s = (String)lines.elementAt(i);
				g.drawString(s, viewX + (viewWidth - font.stringWidth(s))/2, y, 0);
			}
			y += lineHeight;
			if(y > viewY + viewHeight)
				break;
		}
		g.setFont(oldf);
	}

	public final void scrollBy(int p)
	{
		scrollPos += p;
		if(scrollPos > maxScroll)
			scrollPos = maxScroll;
		if(scrollPos < 0)
			scrollPos = 0;
	}

	/**
	 * Splits text into lines no wider than width. Each pass takes the text up to the next newline
	 * if that fits. Otherwise it searches by width for the longest prefix that fits, starting from
	 * the previous line's length and moving one character at a time, then cuts back to just after
	 * a delimiter. A newline right after the cut is dropped. An exception ends wrapping and
	 * returns the lines found so far.
	 */
	private static Vector wrapText(String text, Font font, int width, String delim)
	{
		int lastWhiteSpace = 1;
		int Subsection = 0;
		int ssDirection = 0;
		Vector lines = new Vector();
		String tmpstr = text;
		try
		{
			while(!tmpstr.equals(""))
			{
				Subsection = tmpstr.indexOf("\n");
				// A newline at index 0 leaves Subsection at 0, which adds an empty line and then
				// drops that newline, so "\n\n" produces a blank line.
				if(Subsection > 0)
				{
					if(font.stringWidth(tmpstr.substring(0, Subsection)) > width)
					{
						Subsection = -1;
					}
				}
				if(Subsection == -1)
				{
					if(lastWhiteSpace > tmpstr.length())
					{
						Subsection = tmpstr.length();
					}
					else
					{
						Subsection = lastWhiteSpace;
						// The direction is +1 when the starting guess fits and -1 when it is too
						// wide; the loop stops at the longest fitting prefix or at the end of the
						// text.
						ssDirection = font.stringWidth(tmpstr.substring(0, Subsection)) <= width ? 1 : -1;
						if(Subsection < tmpstr.length())
							for(;font.stringWidth(tmpstr.substring(0, Subsection)) > width || font.stringWidth(tmpstr.substring(0, Subsection + 1)) <= width;)
							{
								Subsection += ssDirection;
								if(Subsection == tmpstr.length())
									break;
							}

					}
					if(!delim.equals(""))
					{
						int saved = Subsection;
						if(Subsection < tmpstr.length())
						{
							do
							{
								// Steps back until the character before the cut is a delimiter, so
								// the space ends this line and the next line starts with a word.
								if(delim.indexOf(tmpstr.substring(Subsection - 1, Subsection)) != -1)
									break;
								Subsection--;
							} while(Subsection != 0);
							// no delimiter found: keep the width-based break
							if(Subsection == 0)
								Subsection = saved;
						}
					}
				}
				lastWhiteSpace = Subsection;
				lines.addElement(tmpstr.substring(0, Subsection));
				if(Subsection == tmpstr.length())
				{
					tmpstr = "";
					continue;
				}
				tmpstr = tmpstr.substring(Subsection);
				if(tmpstr.substring(0, 1).equals("\n"))
					tmpstr = tmpstr.substring(1);
			}

		}
		catch(Exception e)
		{
			System.out.println("getSubsection:" + e);
		}
		return lines;
	}
}
