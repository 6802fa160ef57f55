/*
 * Four int fields fixed at 1 to 4; the constructor leaves them unchanged whatever arguments it
 * gets.
 */
package game.themagiccircle;

public final class Rect {
	int first = 1;
	int second = 2;
	int third = 3;
	int fourth = 4;

	public Rect(int left, int top, int right, int bottom) {
	}

}
