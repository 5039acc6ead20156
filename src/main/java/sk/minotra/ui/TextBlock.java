package sk.minotra.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in one font and colour, wrapped at spaces to a width.
 */
public final class TextBlock {

	private Font font;
	private int color;
	private Vector lines=new Vector();

	public TextBlock(Font font) {
		this.font=font;
	}

	public final void setColor(int color) {
		this.color=color;
	}

	/**
	 * Breaks the text into lines no wider than width; a word wider than that stands alone.
	 */
	public final void setText(String text, int width) {
		lines.removeAllElements();
		String line="";
		int start=0;
		while(start<=text.length()) {
			int end=text.indexOf(' ', start);
			if(end<0)
				end=text.length();
			String word=text.substring(start, end);
			String joined=line.length()==0 ? word : line+" "+word;
			if(line.length()>0 && font.stringWidth(joined)>width) {
				lines.addElement(line);
				line=word;
			}
			else
				line=joined;
			start=end+1;
		}
		lines.addElement(line);
	}

	/**
	 * Draws the lines from the top of the area, scrolled up by offsetY, inside the area only. The
	 * anchor's horizontal part places them at the area's left, centre or right.
	 */
	public final void paint(Graphics g, Rect area, int offsetY, int anchor) {
		int x=area.x;
		if((anchor&Graphics.HCENTER)!=0)
			x=area.centerX();
		else if((anchor&Graphics.RIGHT)!=0)
			x=area.right();
		int cx=g.getClipX(), cy=g.getClipY(), cw=g.getClipWidth(), ch=g.getClipHeight();
		g.clipRect(area.x, area.y, area.width, area.height);
		g.setFont(font);
		g.setColor(color);
		for(int i=0;i<lines.size();i++)
			g.drawString((String)lines.elementAt(i), x, area.y-offsetY+i*font.getHeight(), Graphics.TOP|(anchor&(Graphics.LEFT|Graphics.HCENTER|Graphics.RIGHT)));
		g.setClip(cx, cy, cw, ch);
	}
}
