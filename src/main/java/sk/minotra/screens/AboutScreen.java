/*
 * Shows an about panel with a title, a central image and the uppercased app name and version, and
 * opens the menu screen when an action key is confirmed. layout loads the images, sprites and font
 * and computes every rectangle that paint and the pointer handlers use, so it must run before
 * either of them; release frees the resources. Touches on the two hit areas become key presses,
 * and keyReleased acts on the press for the last touched area.
 */
package sk.minotra.screens;

import drm.FASTTrigger;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Dimens;
import sk.minotra.GameMidlet;
import sk.minotra.GameScreen;
import sk.minotra.Resources;
import sk.minotra.graphics.Panel;
import sk.minotra.ui.Keys;
import sk.minotra.ui.Rect;
import sk.minotra.ui.TextBlock;

public final class AboutScreen implements Screen {

	private GameScreen canvas;
	/**
	 * Index into hitAreas of the last touched area, starting at 0; pointerReleased and keyReleased
	 * use it to pick which key to release or check.
	 */
	private int selectedArea;
	private Rect[] hitAreas;
	private Rect textArea;
	private Rect panelArea;
	private static TextBlock font;

	public AboutScreen(GameScreen canvas){
		hitAreas=new Rect[2];
		this.canvas=canvas;
	}

	public final void layout() {
		Resources.loadImages(new int[]{3,4,1});
		Resources.loadSprites(new int[]{1,24});
		Sprite markSprite=Resources.sprites[1];
		int w=markSprite.getWidth();
		int h=markSprite.getHeight();
		// The panel is centred on screen using its fixed width and the height of image 3; for
		// example, a 240-wide screen and a 200-wide panel give x=20.
		panelArea=new Rect((GameScreen.screenWidth-Dimens.panelWidth)>>1, (GameScreen.screenHeight-Resources.images[3].getHeight())>>1, Dimens.panelWidth, Resources.images[3].getHeight());
		// Corner button area, flush with the bottom-right screen corner and sized to sprite 1,
		// which paint draws there at frame 5.
		hitAreas[0]=new Rect(GameScreen.screenWidth-w,GameScreen.screenHeight-h,w, h);
		Image markImage = Resources.images[1];
		// Central image area, centred in the panel and then raised 20 pixels.
		hitAreas[1]=new Rect(
			panelArea.x+(panelArea.width>>1)-(markImage.getWidth()>>1),
			panelArea.y+(panelArea.height>>1)-(markImage.getHeight()>>1)-20,
			markImage.getWidth(),
			markImage.getHeight());
		// Text starts 20 pixels below the central image and gets half the panel height minus 20.
		textArea=new Rect(
			panelArea.x,
			hitAreas[1].bottom()+20,
			panelArea.width,
			(panelArea.height>>1)-20);

		if(Resources.useSystemFont){
			font=new TextBlock(Font.getDefaultFont());
			font.setColor(0xE6BD00);
		}
		else {
			Resources.loadFont(0);
			font=new TextBlock(Resources.fonts[0]);
		}

		FASTTrigger.triggerCheck("MIDlet-Name");
		// The text is the uppercased MIDlet-Name, a comma and a space, then MIDlet-Version,
		// wrapped to the width of the text area.
		String name=GameMidlet.instance.getAppProperty("MIDlet-Name").toUpperCase();
		FASTTrigger.triggerCheck("MIDlet-Version");
		font.setText(new StringBuffer().append(name).append(", ").append(GameMidlet.instance.getAppProperty("MIDlet-Version")).toString(), textArea.width);
	}

	public final void release() {
		Resources.freeImages(new int[]{2,3,4,1});
		Resources.freeSprites(new int[]{1,24});
		Resources.freeFont(0);
	}

	public final void onHide() {
	
	}

	public final void goBack() {
		canvas.changeState(0);
	}

	public final void update(long timeElapsed) {

	}

	private void navigate(int key) {
		if(Keys.isActionKey(key)){
			// Only an action key leaves this screen; the screen repaints either way.
			canvas.setScreen(new MenuScreen(canvas, MenuScreen.ABOUT));
		}
		canvas.repaint();
	}

	public final void paint(Graphics g) {
		g.setColor(0x240021);
		g.fillRect(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
		Panel.draw(g,Resources.images[3],panelArea);
		g.drawImage(Resources.images[4], panelArea.centerX(), panelArea.y+Dimens.titleOffsetY, Graphics.HCENTER|Graphics.VCENTER);
		// Sprite 24 is drawn twice as panel corner decoration: plain at the bottom-left and
		// mirrored at the bottom-right, so its transform is reset first.
		Sprite markSprite=Resources.sprites[24];
		markSprite.setTransform(Sprite.TRANS_NONE);
		markSprite.setPosition(panelArea.x-Dimens.cornerOffsetX,panelArea.bottom()-Dimens.cornerOffsetY);
		markSprite.paint(g);
		markSprite.setTransform(Sprite.TRANS_MIRROR);
		markSprite.setPosition(panelArea.right()-(markSprite.getWidth()-Dimens.cornerOffsetX),panelArea.bottom()-Dimens.cornerOffsetY);
		markSprite.paint(g);
		g.drawImage(Resources.images[1], hitAreas[1].x, hitAreas[1].y, Graphics.TOP|Graphics.LEFT);
		font.paint(g, textArea, 0, Graphics.TOP|Graphics.HCENTER);
		markSprite=Resources.sprites[1];
		markSprite.setFrame(5);
		markSprite.setPosition(hitAreas[0].x,hitAreas[0].y);
		markSprite.paint(g);
	}

	/**
	 * A touch is turned into a key press: area 0 presses -7 and the other area presses the 5 key.
	 * The navigation itself happens in keyReleased.
	 */
	public final void pointerPressed(int x, int y) {
		for(int i=0;i<hitAreas.length;i++){
			if(hitAreas[i].contains(x,y)){
				selectedArea=i;
				switch(selectedArea)
				{
					case 0:
						Keys.press(-7);
						break;
					default:
						Keys.press(Canvas.KEY_NUM5);
						canvas.repaint();
						break;
				}
				break;
			}
		}
	}

	/**
	 * A release inside the touched area leaves the key pressed for keyReleased to act on; a
	 * release outside it undoes the press.
	 */
	public final void pointerReleased(int x, int y) {
		if(!hitAreas[selectedArea].contains(x,y)){
			switch(selectedArea)
			{
				case 0:
					Keys.release(-7);
					break;
				default:
					Keys.release(Canvas.KEY_NUM5);
					break;
			}
		}
	}

	public AboutScreen() {
	}

	/**
	 * Navigates only if the key for the last touched area is still pressed, then releases that key
	 * so one press navigates once.
	 */
	public final void keyReleased(int k) {
		switch(selectedArea)
		{
			case 0:
				if(Keys.isPressed(-7)){
					navigate(-7);
					Keys.release(-7);
				}
				break;
			default:
				if(Keys.isPressed(Canvas.KEY_NUM5)){
					navigate(Canvas.KEY_NUM5);
					Keys.release(Canvas.KEY_NUM5);
				}
				break;
		}
	}

	/**
	 * Puts a dot before every three digits and pads each lower group to three digits: 1000005
	 * gives .005, then .000.005, then 1.000.005. Numbers below 1000, negatives included, come back
	 * unchanged.
	 */
	public static String formatNumber(int number) {
		String dots="";
		while(number>=1000) {
			if(number%1000<10) {
				dots=new StringBuffer().append(".00").append(Integer.toString(number%1000)).append(dots).toString();
			}
			else if(number%1000<100) {
				dots=new StringBuffer().append(".0").append(Integer.toString(number%1000)).append(dots).toString();
			}
			else {
				dots=new StringBuffer().append(".").append(Integer.toString(number%1000)).append(dots).toString();
			}
			number/=1000;
		}
		return new StringBuffer().append(Integer.toString(number)).append(dots).toString();
	}
}
