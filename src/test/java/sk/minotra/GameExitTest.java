/*
 * With the trigger list set to none, plays, moves down to Exit in the game menu and fires it. It
 * then checks that the MIDlet ends and that the game loop's running flag is false.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameExitTest {

	@Test
	public void exitFromTheGameMenuStopsTheLoopAndLeavesThroughTheWrapperEvenWithTriggersOff() throws Exception {
		Emulator.start("FAST-Trigger", "none");
		Emulator.play();
		// -2 moves the highlight from About down to Exit.
		Emulator.key(-2);
		Emulator.key(-5);
		Emulator.await("the MIDlet ends", Emulator::destroyed);
		assertEquals("the game loop stopped", false, Emulator.field(GameScreen.controller, "running"));
	}
}
