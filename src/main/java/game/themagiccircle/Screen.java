/*
 * Holds the screen size as statics shared for layout, starting at 240 by 299 pixels.
 */
package game.themagiccircle;

public final class Screen 
{
	static int screenWidth = 240;
	static int screenHeight = 299;
}
