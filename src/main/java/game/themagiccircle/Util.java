/*
 * Static helpers used across the game: random numbers within a range or without repeats, a polling
 * sleep, image loading from transformed resources, a point-in-rectangle test and an in-place
 * descending sort.
 */
package game.themagiccircle;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Util 
{
	private static int seedCounter;

	static
	{
		seedCounter = 0;
	}

	/**
	 * Returns a value in i..j inclusive, or 0 when i > j. Each call seeds a new Random from the
	 * clock plus a counter, so calls in the same millisecond differ. E.g. i=1 and j=6 take
	 * nextInt() modulo 6, fold negatives into 0..5 and add 1.
	 */
	public static int randomInt(int i, int j)
	{
		seedCounter += 2;
		Random random = new Random(System.currentTimeMillis() + (seedCounter << 1));
		int result = 0;
		if(i <= j)
		{
			int k = random.nextInt() % ((j + 1) - i);
			if(k < 0)
				k = -k;
			result = k + i;
		}
		seedCounter++;
		return result;
	}

	public static void sleep(long millis)
	{
		try
		{
			// Sleeps in Settings.sleepInterval steps until millis have passed; an interrupt ends
			// the wait early.
			for(long start = System.currentTimeMillis(); System.currentTimeMillis() - start < millis; Thread.sleep(Settings.sleepInterval));
		}
		catch(InterruptedException ie) { }
	}

	/**
	 * E.g. "/stone.png" opens "/stone". The buffer is sized by available(), which is taken as the
	 * whole resource length. On IOException the trace is printed and null is returned.
	 */
	public static Image loadImage(String resName)
	{
		// resources are stored without their 4-character extension
		char path[] = new char[resName.length() - 4];
		resName.getChars(0, path.length, path, 0);
		DataInputStream dis;
		Image img = null;
		try
		{
			dis = new DataInputStream(new Object().getClass().getResourceAsStream(new String(path)));
			byte buf[] = new byte[dis.available()];
			dis.readFully(buf);
			// resource bytes are stored in reverse order
			byte buf1[] = new byte[buf.length];
			for(int m=0;m<buf.length;m++)
			{
				buf1[m] = buf[buf.length-1-m];	
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(buf1);
			img = Image.createImage(bais);
			dis.close();
			return img;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return img;
	}

	public static boolean isInside(int x, int y, int rectX, int rectY, int rectW, int rectH)
	{
		// Left and top edges are excluded and right and bottom edges included, so the point
		// (rectX, rectY) counts as outside.
		if(x > rectX && y > rectY && x <= rectX + rectW && y <= rectY + rectH)
			return true;
		else
			return false;
	}
	
	/**
	 * Draws values below max, appending each one to the filled prefix unless it already appears
	 * there. A draw equal to the current fill count restarts filling from slot 0. The loop ends
	 * when length slots are filled.
	 */
	public static int[] randomDistinct(int length, int max)
	{
		int[] temp = new int[length];
		for(int i=0; i<temp.length; i++)
			temp[i] = -1;
		Random rand = new Random();
		int j=0;
		boolean start = true;
		while(start)
		{
			int a = rand.nextInt(max);
			int k=0;
			while(true)
			{
				if(k<=j)
				{
					if(temp[k] == a || j == a)
					{
						if(j == a)
							j=0;
						break;
					}
					else
						k++;
				}
				else
				{
					temp[j] = a;
					j++;
					break;
				}
			}
			if(j == length)
				break;
		}
		return temp;
	}

	public static int[] randomArray(int length, int max)
	{
		int[] temp = new int[length];
		for(int i=0; i<temp.length; i++)
			temp[i] = -1;
		Random rand = new Random();
		for(int i=0; i<temp.length-1; i++)
			temp[i] = rand.nextInt(max);
		// The last entry copies an earlier entry chosen by randomInt, so for length 2 or more the
		// array always holds a repeated value.
		temp[length-1] = temp[randomInt(0,length-2)];
		
		return temp;
	}
	
	/**
	 * Bubble-sorts the first length entries into descending order in place and returns the same
	 * array.
	 */
	public static int[] sortDescending(int[] a, int length)
	{
		for (int i = 1; i <length; i++)
		{
			for (int j = 0; j < length-i; j++)
			{
				if (a[j] < a[j+1])
				{
					int temp = a[j];
					a[j]     = a[j+1];
					a[j+1]   = temp;
				}
			}
		}
		return a;
	}
}
