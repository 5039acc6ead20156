package sk.minotra.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.ui.Rect;

public final class Panel {

	/**
	 * Fills the area with the image, repeated across its width and cut at its edges.
	 */
	public static final void draw(Graphics g, Image image, Rect area) {
		int cx=g.getClipX(), cy=g.getClipY(), cw=g.getClipWidth(), ch=g.getClipHeight();
		g.clipRect(area.x, area.y, area.width, area.height);
		for(int x=area.x;x<area.right();x+=image.getWidth())
			g.drawImage(image, x, area.y, Graphics.TOP|Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}
}
