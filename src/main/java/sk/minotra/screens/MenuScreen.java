/*
 * Shows the game menu as rows centred on the screen and opens the chosen entry. The constructor
 * highlights the row whose number matches the one given. GameScreen.setScreen calls layout before
 * the screen is shown, and paint and the pointer handlers read the areas it builds. Keys move the
 * highlight with UP and DOWN and open it with an action key. A touch highlights the row under it
 * and opens that row only if the release lands in the same row. About replaces this screen on the
 * canvas, and Exit calls GameMidlet.quitApp.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.GameMidlet;
import sk.minotra.GameScreen;
import sk.minotra.ui.Keys;
import sk.minotra.ui.Rect;

/**
 * The game menu. Entries are numbered; the number given on opening is highlighted.
 */
public final class MenuScreen implements Screen {

	static final int ABOUT=3;
	private static final int EXIT=4;
	private static final int[] entries={ABOUT, EXIT};
	private static final String[] labels={"About", "Exit"};

	private GameScreen canvas;
	private int selected;
	private Rect[] areas=new Rect[entries.length];
	private Font font=Font.getDefaultFont();

	/**
	 * When no entry matches, selected stays 0 and the first row, About, is highlighted, as it is
	 * for GameScreen.changeState(0).
	 */
	public MenuScreen(GameScreen canvas, int entry) {
		this.canvas=canvas;
		for(int i=0;i<entries.length;i++)
			if(entries[i]==entry)
				selected=i;
	}

	/**
	 * One row for each entry, twice the font's height, in the middle of the screen.
	 */
	public final void layout() {
		int rowHeight=font.getHeight()<<1;
		// Example: a 14-pixel font gives 28-pixel rows, so on a 320-pixel screen the two rows
		// start at (320-56)/2=132. A screen shorter than all the rows gives a negative top.
		int top=(GameScreen.screenHeight-rowHeight*entries.length)>>1;
		for(int i=0;i<entries.length;i++)
			areas[i]=new Rect(0, top+i*rowHeight, GameScreen.screenWidth, rowHeight);
	}

	public final void release() {
	}

	public final void onHide() {
	}

	public final void goBack() {
	}

	public final void update(long timeElapsed) {
	}

	public final void paint(Graphics g) {
		g.setColor(0x240021);
		g.fillRect(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
		g.setFont(font);
		for(int i=0;i<entries.length;i++) {
			g.setColor(i==selected ? 0xE6BD00 : 0xFFFFFF);
			// The label is centred vertically in its row: with a 28-pixel row and a 14-pixel font
			// it starts 7 pixels below the row's top.
			g.drawString(labels[i], areas[i].centerX(), areas[i].y+((areas[i].height-font.getHeight())>>1), Graphics.TOP|Graphics.HCENTER);
		}
	}

	private void open() {
		switch(entries[selected])
		{
			case ABOUT:
				canvas.setScreen(new AboutScreen(canvas));
				break;
			case EXIT:
				GameMidlet.quitApp();
				break;
		}
	}

	/**
	 * A press outside every row keeps the old selection but still repaints.
	 */
	public final void pointerPressed(int x, int y) {
		for(int i=0;i<areas.length;i++)
			if(areas[i].contains(x,y))
				selected=i;
		canvas.repaint();
	}

	/**
	 * A tap opens the entry it began on when it ends there too.
	 */
	public final void pointerReleased(int x, int y) {
		if(areas[selected].contains(x,y))
			open();
	}

	public final void keyReleased(int k) {
		// Action keys open the highlighted entry at once and skip getGameAction. UP and DOWN stop
		// at the first and last row instead of wrapping.
		if(Keys.isActionKey(k)) {
			open();
			return;
		}
		switch(canvas.getGameAction(k))
		{
			case Canvas.UP:
				selected=Math.max(0, selected-1);
				break;
			case Canvas.DOWN:
				selected=Math.min(entries.length-1, selected+1);
				break;
		}
		canvas.repaint();
	}
}
