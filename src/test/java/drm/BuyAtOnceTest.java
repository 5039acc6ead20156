/*
 * Checks the start menu's Buy path when the emulated platform answers true to platformRequest. The
 * background image property replaces the gradient, and the MIDlet must end less than 200 ms after
 * the request.
 */
package drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.minotra.Emulator;

public class BuyAtOnceTest {

	@Test
	public void buyEndsTheMidletAtOnceWhenThePlatformAsksForThatAndTheMenuShowsTheBackgroundImage() throws Exception {
		Emulator.platformAnswer = true;
		Emulator.start("FAST-BackgroundImage", "/images/3.png");
		Emulator.await("the start menu shows", () -> Emulator.current() instanceof DRMCanvas);
		assertEquals("FAST-BackgroundImage in place of the gradient", 0x401040, Emulator.pixel(Emulator.screenshot(), 0, 0));
		// Key '8' moves the choice from Play to Buy. Fire (-5) is then sent straight to the
		// canvas.
		Emulator.key('8');
		((DRMCanvas) Emulator.current()).keyPressed(-5);
		Emulator.await("the MIDlet ends", Emulator::destroyed);
		assertEquals("http://localhost:8080/buy", Emulator.requestedUrl);
		assertTrue("without the QUIT_DELAY loops", System.currentTimeMillis() - Emulator.requestedAt < 200);
	}
}
