package sk.minotra.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * The keys held down now, marked by GameScreen and by screens that turn a touch into a key.
 */
public final class Keys {

	private static final Vector pressed=new Vector();

	public static final void press(int key) {
		if(!isPressed(key))
			pressed.addElement(new Integer(key));
	}

	public static final void release(int key) {
		pressed.removeElement(new Integer(key));
	}

	public static final boolean isPressed(int key) {
		return pressed.contains(new Integer(key));
	}

	/**
	 * Fire (-5), the soft keys (-6, -7) and the 5 key.
	 */
	public static final boolean isActionKey(int key) {
		return key==-5 || key==-6 || key==-7 || key==Canvas.KEY_NUM5;
	}
}
