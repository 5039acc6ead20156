/*
 * Sets the debug, pause-on-ad and exclude-dialog switches to values that are not their exact on
 * values, and checks the effect of each. Debug prints nothing, the game is not brought back while
 * another screen shows, and a later wrapper canvas goes straight to the ad and back without
 * showing a menu.
 */
package drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import sk.minotra.DRMMidlet;
import sk.minotra.Emulator;
import sk.minotra.GameScreen;

public class SwitchesTest {

	@Test
	public void theSwitchesActOnlyOnTheirExactPerpetuumValues() throws Exception {
		// The debug value differs from the one that turns debug on in TriggerTest only by its
		// capital letter.
		DRMMidlet midlet = Emulator.start("FAST-GlobalIgnoreTime", "1", "FAST-debug", "perpetuum-Debug",
				"FAST-pauseOnAd", "perpetuum-no", "FAST-excludeDialog", "perpetuum-yes");
		GameScreen game = Emulator.play();
		Emulator.await("the global ignore ends", () -> !FASTTrigger.FASTGlobalIgnore);

		String printed = Emulator.printedOnKey(-5); // About reports "MIDlet-Name", which the JAD's trigger matches
		assertFalse("debug is off", printed.contains("triggerCheck()"));
		assertTrue("the trigger hit", FASTTrigger.FASTGlobalIgnore);
		Displayable elsewhere = new Form("elsewhere");
		Display.getDisplay(midlet).setCurrent(elsewhere);
		// Waits two seconds, then checks that the other form is still current, so nothing brought
		// the game back.
		Thread.sleep(2000);
		assertSame("pauseOnAd perpetuum-no: DRMStartGame does not restart the game", elsewhere, Emulator.current());

		Display.getDisplay(midlet).setCurrent(game);
		Emulator.await("the game shows", () -> Emulator.current() == game);
		DRMCanvas later = new DRMCanvas(midlet);
		Display.getDisplay(midlet).setCurrent(later);
		// start() on a new canvas while the game is set up runs the exclude-dialog path.
		later.start();
		Emulator.await("excludeDialog perpetuum-yes: straight to the ad and back", () -> Emulator.current() == game);
		// curMenu stays -1 because no menu was ever chosen.
		assertEquals("no menu was shown", -1, Emulator.field(later, "curMenu"));
	}
}
