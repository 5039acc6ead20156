/*
 * Checks how one trigger entry, a name pattern then a colon and a number, matches event names that
 * start with a slash. A plain name must match whole, stars allow a substring, and a question mark
 * stands for any single character. After a hit the entry ignores events for its time, and an entry
 * whose number is not numeric makes the MIDlet end at start.
 */
package drm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.minotra.Emulator;

public class TriggerEntryTest {

	static boolean hits(String entry, String event) {
		// A null first argument is enough for matching alone.
		return new FASTTrigger.FASTTriggerUnit(null, entry).isTriggerAHit(event);
	}

	@Test
	public void anExactEntryMatchesTheWholeNameWithOrWithoutItsSlash() {
		assertTrue(hits("level2:5", "/level2"));
		assertTrue(hits("/level2:5", "/level2"));
		assertFalse(hits("level2:5", "/level22"));
	}

	@Test
	public void aStarredEntryMatchesASubstring() {
		assertTrue(hits("*boss*:5", "/big-boss-fight"));
		assertFalse(hits("*boss*:5", "/bos"));
	}

	@Test
	public void aQuestionMarkMatchesAnyCharacterAtItsPosition() {
		assertTrue(hits("/lev?l:5", "/level5"));
		assertFalse(hits("/lev?l:5", "/lab"));
		// The pattern is longer than "/lev", so a shorter event cannot match.
		assertFalse(hits("/lev?l:5", "/lev"));
	}

	@Test
	public void aMatchedEntryRestsForItsIgnoreTime() throws Exception {
		FASTTrigger.FASTTriggerUnit unit = new FASTTrigger.FASTTriggerUnit(null, "level:2");
		unit.startTriggerIgnoreTimer();
		assertFalse(unit.isTriggerAHit("/level"));
		// With time 2, the entry refuses /level at first and matches again within await's
		// ten-second limit.
		Emulator.await("the entry is free again", () -> unit.isTriggerAHit("/level"));
	}

	@Test
	public void anEntryWithoutANumberEndsTheMidlet() throws Exception {
		Emulator.start("FAST-Trigger", "level:x");
		Emulator.await("the MIDlet ends", Emulator::destroyed);
	}
}
