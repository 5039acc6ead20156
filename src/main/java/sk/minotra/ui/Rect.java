/*
 * An axis-aligned rectangle with public fields. right() and bottom() are exclusive, so with x=0
 * and width=10, contains accepts px from 0 to 9.
 */
package sk.minotra.ui;

public final class Rect {

	public int x;
	public int y;
	public int width;
	public int height;

	public Rect(int x, int y, int width, int height) {
		this.x=x;
		this.y=y;
		this.width=width;
		this.height=height;
	}

	public final int right() {
		return x+width;
	}

	public final int bottom() {
		return y+height;
	}

	public final int centerX() {
		return x+(width>>1);
	}

	public final boolean contains(int px, int py) {
		return px>=x && px<right() && py>=y && py<bottom();
	}
}
