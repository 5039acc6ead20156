/*
 * Starts with a trigger list that holds spaces and an empty entry, then checks the parsed count
 * and the debug print on a matching event. It also checks the global and per-entry ignores that
 * follow a hit, and that the game is shown again after another screen was put up.
 */
package drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import sk.minotra.DRMMidlet;
import sk.minotra.Emulator;
import sk.minotra.GameScreen;

public class TriggerTest {

	@Test
	public void anEventThatMatchesBlocksTriggersAndASecondLaterHandsOverToTheWrapper() throws Exception {
		DRMMidlet midlet = Emulator.start("FAST-GlobalIgnoreTime", "1", "FAST-debug", "perpetuum-debug",
				"FAST-Trigger", "level : 5,, MIDlet-Name:30");
		// "level : 5,, MIDlet-Name:30" parses to two units, in the order they are written.
		assertEquals("spaces and empty entries are dropped", 2, FASTTrigger.theTriggerUnits.length);
		GameScreen game = Emulator.play();
		Emulator.await("the global ignore ends", () -> !FASTTrigger.FASTGlobalIgnore);

		String printed = Emulator.printedOnKey(-5); // About reports "MIDlet-Name"
		assertTrue("debug prints the check", printed.contains("triggerCheck() parameter is: MIDlet-Name"));
		assertTrue("further triggers are blocked", FASTTrigger.FASTGlobalIgnore);
		// Index 1 is the MIDlet-Name entry, whose 30-unit ignore began with the hit.
		assertFalse("the entry's own ignore runs", FASTTrigger.theTriggerUnits[1].isTriggerAHit("/MIDlet-Name"));

		Form elsewhere = new Form("elsewhere");
		Display.getDisplay(midlet).setCurrent(elsewhere);
		// The first wait confirms the form was really shown, so the second proves the game was
		// brought back afterwards.
		Emulator.await("another screen shows", () -> Emulator.current() == elsewhere);
		Emulator.await("DRMStartGame shows the game again", () -> Emulator.current() == game);
	}
}
