package drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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
		DRMMidlet midlet = Emulator.start("FAST-GlobalIgnoreTime", "1", "FAST-debug", "perpetuum-Debug",
				"FAST-pauseOnAd", "perpetuum-no", "FAST-excludeDialog", "perpetuum-yes");
		Emulator.key(-5);
		Emulator.await("the game menu shows", () -> Emulator.current() instanceof GameScreen);
		GameScreen game = (GameScreen) Emulator.current();
		Emulator.await("the global ignore ends", () -> !FASTTrigger.FASTGlobalIgnore);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Emulator.key(-5); // About reports "MIDlet-Name", which the JAD's trigger matches
		} finally {
			System.setOut(out);
		}
		assertFalse("debug is off", printed.toString().contains("triggerCheck()"));
		assertTrue("the trigger hit", FASTTrigger.FASTGlobalIgnore);
		Displayable elsewhere = new Form("elsewhere");
		Display.getDisplay(midlet).setCurrent(elsewhere);
		Thread.sleep(2000);
		assertSame("pauseOnAd perpetuum-no: DRMStartGame does not restart the game", elsewhere, Emulator.current());

		Display.getDisplay(midlet).setCurrent(game);
		Emulator.await("the game shows", () -> Emulator.current() == game);
		DRMCanvas later = new DRMCanvas(midlet);
		Display.getDisplay(midlet).setCurrent(later);
		later.start();
		Emulator.await("excludeDialog perpetuum-yes: straight to the ad and back", () -> Emulator.current() == game);
		assertEquals("no menu was shown", -1, Emulator.field(later, "curMenu"));
	}
}
