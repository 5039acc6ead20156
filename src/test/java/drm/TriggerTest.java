package drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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
		assertEquals("spaces and empty entries are dropped", 2, FASTTrigger.theTriggerUnits.length);
		Emulator.key(-5);
		Emulator.await("the game menu shows", () -> Emulator.current() instanceof GameScreen);
		GameScreen game = (GameScreen) Emulator.current();
		Emulator.await("the global ignore ends", () -> !FASTTrigger.FASTGlobalIgnore);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Emulator.key(-5); // About reports "MIDlet-Name"
		} finally {
			System.setOut(out);
		}
		assertTrue("debug prints the check", printed.toString().contains("triggerCheck() parameter is: MIDlet-Name"));
		assertTrue("further triggers are blocked", FASTTrigger.FASTGlobalIgnore);
		assertFalse("the entry's own ignore runs", FASTTrigger.theTriggerUnits[1].isTriggerAHit("/MIDlet-Name"));

		Form elsewhere = new Form("elsewhere");
		Display.getDisplay(midlet).setCurrent(elsewhere);
		Emulator.await("another screen shows", () -> Emulator.current() == elsewhere);
		Emulator.await("DRMStartGame shows the game again", () -> Emulator.current() == game);
	}
}
