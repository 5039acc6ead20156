/*
 * Plays once, then checks the About screen opened from the game menu and each way back from it.
 * The tests run in name order, so each one begins on the About screen the previous test left open.
 * Every way back must return to the game menu with About still selected, which openAbout asserts
 * before it fires again. The current screen is read from GameScreen's private screen field.
 */
package sk.minotra.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.pixel;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sk.minotra.Emulator;
import sk.minotra.GameScreen;
import sk.minotra.ui.Rect;

/** The game menu after Play, About and the ways back from it, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AboutTest {

	static GameScreen game;

	@BeforeClass
	public static void play() throws Exception {
		Emulator.start();
		game = Emulator.play();
	}

	static Object screen() throws Exception {
		return Emulator.field(game, "screen");
	}

	static void awaitMenuWithAboutChosen() throws Exception {
		Emulator.await("the game menu shows", () -> screen() instanceof MenuScreen);
		// Index 0 is About, the first of MenuScreen's entries.
		assertEquals("About is chosen", 0, Emulator.field(screen(), "selected"));
	}

	static void openAbout() throws Exception {
		awaitMenuWithAboutChosen();
		Emulator.key(-5);
		Emulator.await("About shows", () -> screen() instanceof AboutScreen);
	}

	@Test
	public void a_aboutShowsItsPanelTitleCornersBackButtonAndNameWithVersion() throws Exception {
		openAbout();
		AboutScreen about = (AboutScreen) screen();
		Rect panel = (Rect) Emulator.field(about, "panelArea");
		Rect back = ((Rect[]) Emulator.field(about, "hitAreas"))[0];
		Image shot = Emulator.screenshot();
		assertEquals("background", 0x240021, pixel(shot, 0, 0));
		// Each pixel is picked inside the part its message names, for example two pixels in from
		// the panel's left and 60 down for image 3.
		assertEquals("panel (image 3)", 0x401040, pixel(shot, panel.x + 2, panel.y + 60));
		assertEquals("title (image 4)", 0x804080, pixel(shot, panel.centerX(), panel.y + 16));
		assertEquals("centre image (image 1)", 0x603060, pixel(shot, panel.centerX(), panel.y + 50));
		assertEquals("corner mark (sprite 24)", 0xa08020, pixel(shot, panel.x, panel.bottom() - 6));
		assertEquals("back button (sprite 1)", 0x909090, pixel(shot, back.x + 2, back.y + 2));
		// The About screen's font field holds a TextBlock, and its lines show the name and the
		// version wrapped onto separate lines.
		Vector lines = (Vector) Emulator.field(Emulator.field(about, "font"), "lines");
		assertEquals("[GAME SUITE, 1.0.0]", lines.toString());
		int text = 0;
		for (int y = panel.y; y < panel.bottom(); y++)
			if (pixel(shot, panel.centerX() - 20, y) == 0xE6BD00 || pixel(shot, panel.centerX(), y) == 0xE6BD00) text++;
		assertTrue("the text is drawn", text > 0);
	}

	@Test
	public void b_theRightSoftKeyGoesBackWithAboutChosen() throws Exception {
		// After -7 goes back, openAbout checks the menu with About chosen and opens About again
		// for the next test.
		Emulator.key(-7);
		openAbout();
	}

	@Test
	public void c_aTapOnTheBackButtonOrTheCentreImageGoesBack() throws Exception {
		Rect[] areas = (Rect[]) Emulator.field(screen(), "hitAreas");
		Emulator.tap(areas[0].x + 1, areas[0].y + 1);
		openAbout();
		areas = (Rect[]) Emulator.field(screen(), "hitAreas");
		// hitAreas[1] is the centre image, and a tap just inside its top edge also goes back.
		Emulator.tap(areas[1].centerX(), areas[1].y + 1);
		openAbout();
	}

	@Test
	public void d_aTapLiftedOutsideTheAreaItBeganInDoesNothing() throws Exception {
		Object about = screen();
		Rect[] areas = (Rect[]) Emulator.field(about, "hitAreas");
		// Each touch begins inside an area but is lifted at (1,1), so neither tap leaves About.
		Emulator.tap(areas[0].x + 1, areas[0].y + 1, 1, 1);
		Emulator.tap(areas[1].x + 1, areas[1].y + 1, 1, 1);
		assertEquals(about, screen());
	}
}
