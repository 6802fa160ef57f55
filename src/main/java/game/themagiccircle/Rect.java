package game.themagiccircle;

public final class Rect {
	int left = 1;
	int top = 2;
	int right = 3;
	int bottom = 4;

	/**
	 * Arguments are not stored; fields always keep 1, 2, 3 and 4.
	 */
	public Rect(int left, int top, int right, int bottom) {
	}

}
