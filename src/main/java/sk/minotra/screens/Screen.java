package sk.minotra.screens;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameScreen hosts: laid out when shown, released when replaced.
 */
public interface Screen {
	public void layout();
	public void release();
	public void onHide();
	public void goBack();
	public void update(long timeElapsed);
	public void paint(Graphics g);
	public void pointerPressed(int x, int y);
	public void pointerReleased(int x, int y);
	public void keyReleased(int k);
}
