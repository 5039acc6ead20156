package sk.minotra;

/**
 * Sizes of the game's screens, in pixels.
 */
public final class Dimens {
	public static final int panelWidth=160;
	public static final int titleOffsetY=16;
	public static final int cornerOffsetX=4;
	public static final int cornerOffsetY=12;
}
