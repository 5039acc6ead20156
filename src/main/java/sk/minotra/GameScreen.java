package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.screens.MenuScreen;
import sk.minotra.screens.Screen;
import sk.minotra.ui.Keys;

/**
 * The game's canvas: it hosts the current Screen, hands it the events and runs the game loop.
 */
public final class GameScreen extends Canvas {

	public static int screenWidth;
	public static int screenHeight;
	public static Controller controller;

	private Screen screen;

	public GameScreen() {
		setFullScreenMode(true);
		screenWidth=getWidth();
		screenHeight=getHeight();
		changeState(0);
		controller=new Controller(this);
		new Thread(controller).start();
	}

	/**
	 * State 0 is the game menu.
	 */
	public final void changeState(int state) {
		if(state==0)
			setScreen(new MenuScreen(this, 0));
	}

	public final void setScreen(Screen next) {
		if(screen!=null)
			screen.release();
		next.layout();
		screen=next;
		repaint();
	}

	protected final void sizeChanged(int w, int h) {
		screenWidth=w;
		screenHeight=h;
		if(screen!=null)
			screen.layout();
	}

	public final void showNotify() {
		repaint();
	}

	public final void hideNotify() {
		if(screen!=null)
			screen.onHide();
	}

	public final void paint(Graphics g) {
		screen.paint(g);
	}

	protected final void keyPressed(int k) {
		Keys.press(k);
	}

	protected final void keyReleased(int k) {
		screen.keyReleased(k);
		Keys.release(k);
	}

	protected final void pointerPressed(int x, int y) {
		screen.pointerPressed(x, y);
	}

	protected final void pointerReleased(int x, int y) {
		screen.pointerReleased(x, y);
		screen.keyReleased(0);
	}

	/**
	 * The game loop: each frame the current screen is updated with the time since the last one,
	 * then the canvas repaints, until shutdown.
	 */
	public static final class Controller implements Runnable {

		private static final int FRAME_TIME=50;
		private GameScreen canvas;
		private volatile boolean running=true;

		Controller(GameScreen canvas) {
			this.canvas=canvas;
		}

		public final void run() {
			long last=System.currentTimeMillis();
			while(running) {
				long now=System.currentTimeMillis();
				canvas.screen.update(now-last);
				last=now;
				canvas.repaint();
				try {
					Thread.sleep(FRAME_TIME);
				}
				catch(InterruptedException e) {
				}
			}
		}

		public final void shutdown() {
			running=false;
		}
	}
}
