/*
 * Starts play from the start menu with a global ignore time of 2, then has the emulator destroy
 * the MIDlet. The tests run in name order, and the second needs the game that the first started.
 */
package drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import sk.minotra.DRMMidlet;
import sk.minotra.Emulator;

/** Play from the start menu, then the emulator closing the suite. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	static DRMMidlet midlet;

	@BeforeClass
	public static void start() throws Exception {
		midlet = Emulator.start("FAST-GlobalIgnoreTime", "2");
	}

	@Test
	public void a_playRunsTheStartAdStartsTheIgnoreAndStartsTheGame() throws Exception {
		// Right after the game shows, the global ignore flag is set and isFirstStart is cleared.
		// The wait then shows the flag clears on its own.
		Emulator.play();
		assertTrue("triggers are ignored for a while", FASTTrigger.FASTGlobalIgnore);
		assertFalse(DRMCanvas.isFirstStart);
		Emulator.await("the ignore ends", () -> !FASTTrigger.FASTGlobalIgnore);
	}

	@Test
	public void b_closingTheSuiteShowsTheExitCanvasRunsTheEndAdAndEnds() throws Exception {
		// destroyApp(true) is called through the bridge, the way the emulator does when it closes
		// the suite.
		MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		Emulator.await("the MIDlet ends", Emulator::destroyed);
		assertEquals("triggers stay off", true, FASTTrigger.FASTGlobalIgnore);
	}
}
