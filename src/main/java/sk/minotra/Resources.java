package sk.minotra;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's images, sprites and fonts by number, loaded from the jar when a screen needs them.
 * Image n is /images/n.png; sprite n is /sprites/n.png, a horizontal strip of square frames.
 */
public final class Resources {

	public static Image[] images=new Image[32];
	public static Sprite[] sprites=new Sprite[32];
	public static Font[] fonts=new Font[1];
	public static boolean useSystemFont=true;

	public static final void loadImages(int[] ids) {
		for(int i=0;i<ids.length;i++)
			if(images[ids[i]]==null)
				images[ids[i]]=load("/images/", ids[i]);
	}

	public static final void loadSprites(int[] ids) {
		for(int i=0;i<ids.length;i++)
			if(sprites[ids[i]]==null) {
				Image strip=load("/sprites/", ids[i]);
				sprites[ids[i]]=new Sprite(strip, strip.getHeight(), strip.getHeight());
			}
	}

	public static final void loadFont(int id) {
		fonts[id]=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	}

	public static final void freeImages(int[] ids) {
		for(int i=0;i<ids.length;i++)
			images[ids[i]]=null;
	}

	public static final void freeSprites(int[] ids) {
		for(int i=0;i<ids.length;i++)
			sprites[ids[i]]=null;
	}

	public static final void freeFont(int id) {
		fonts[id]=null;
	}

	private static Image load(String folder, int id) {
		try {
			return Image.createImage(new StringBuffer().append(folder).append(id).append(".png").toString());
		}
		catch(java.io.IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
}
