/*
 * Drives one shared start menu through three tests that JUnit runs in name order, so each test
 * starts from the state the previous one left. First keys, then a tap just below the buttons, then
 * a tap on Buy that ends the MIDlet. The choice is read from curChoice by reflection.
 */
package drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sk.minotra.Emulator;

/** One start menu, driven in order: keys, then taps, the last of which buys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuKeysTest {

	static DRMCanvas menu;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
		Emulator.await("the start menu shows", () -> Emulator.current() instanceof DRMCanvas);
		menu = (DRMCanvas) Emulator.current();
	}

	static int choice() throws Exception {
		return (Integer) Emulator.field(menu, "curChoice");
	}

	@Test
	public void a_keysMoveTheChoiceAndHoldAtTheEnds() throws Exception {
		// '8' and -2 move down, while '2' and -1 move up. The expected choices show the choice
		// holding at 1 and at 0 instead of wrapping.
		int[] keys = { '8', '8', '2', '2', -2, -2, -1, -1 };
		int[] choices = { 1, 1, 0, 0, 1, 1, 0, 0 };
		for (int i = 0; i < keys.length; i++) {
			Emulator.key(keys[i]);
			assertEquals("after key " + keys[i], choices[i], choice());
		}
	}

	@Test
	public void b_aTapJustBelowTheLastButtonSelectsNothing() throws Exception {
		// choicePY plus two rowDY is the first pixel below the second button row. A tap there must
		// leave the choice at 0 and the thread running.
		int end = (Integer) Emulator.field(menu, "choicePY") + 2 * (Integer) Emulator.field(menu, "rowDY");
		Emulator.tap(10, end);
		assertEquals(0, choice());
		assertTrue("the menu still runs", ((Thread) Emulator.field(menu, "thread")).isAlive());
	}

	@Test
	public void c_aTapOnBuyHandsTheBuyUrlOnAndEndsTheMidletAfterADelay() throws Exception {
		int end = (Integer) Emulator.field(menu, "choicePY") + 2 * (Integer) Emulator.field(menu, "rowDY");
		// One pixel higher lies inside the Buy row.
		Emulator.tap(10, end - 1);
		assertEquals("http://localhost:8080/buy", Emulator.requestedUrl);
		// With platformAnswer false, the MIDlet is still alive right after the request and ends
		// only later.
		assertFalse("the platform did not ask to exit first", Emulator.destroyed());
		Emulator.await("the MIDlet ends", Emulator::destroyed);
	}
}
