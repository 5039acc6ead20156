/*
 * Runs SoundPlayer on the emulated platform, started once per class, and then inspects the Player
 * it holds. The tests cover reuse, replacement, closing, flagged sounds, disabling, and a source
 * that fails to play. Every test loads the same MIDI resource under different byte settings.
 */
package sk.minotra.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.Emulator;

public class SoundPlayerTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	/**
	 * Reads the first entry of SoundPlayer's private players array, so a test can see which Player
	 * is current or that none exists.
	 */
	static Player player(SoundPlayer sounds) throws Exception {
		return ((Player[]) Emulator.field(sounds, "players"))[0];
	}

	@Test
	public void aSoundPlaysItsReplayReusesThePlayerAndAnotherSoundReplacesIt() throws Exception {
		SoundPlayer sounds = new SoundPlayer(1);
		sounds.load(new String[] { "/tone.mid", "/tone.mid" }, new byte[] { 0, 0 }, new byte[] { 0, 0 });
		assertTrue(sounds.play(0, 2));
		Player first = player(sounds);
		assertEquals(Player.STARTED, first.getState());
		// Replaying sound 0 must keep the same started Player instead of creating another.
		assertTrue(sounds.play(0, 1));
		assertSame(first, player(sounds));
		// Switching to sound 1 creates a new Player and closes the old one.
		assertTrue(sounds.play(1, 1));
		assertNotSame(first, player(sounds));
		assertEquals(Player.CLOSED, first.getState());
	}

	@Test
	public void aFlaggedSoundAndADisabledPlayerReportSuccessWithoutPlaying() throws Exception {
		SoundPlayer sounds = new SoundPlayer(1);
		sounds.load(new String[] { "/tone.mid", "/tone.mid" }, new byte[] { 0, 0 }, new byte[] { 0, 1 });
		// Sound 1 is flagged in the third array, so play returns true but no Player is created.
		assertTrue(sounds.play(1, 1));
		assertNull(player(sounds));
		assertTrue(sounds.play(0, 1));
		Player playing = player(sounds);
		// Disabling closes the running Player, and later plays still return true without creating
		// one.
		sounds.setEnabled(false);
		assertEquals("what played is stopped", Player.CLOSED, playing.getState());
		assertTrue(sounds.play(0, 1));
		assertNull(player(sounds));
	}

	@Test
	public void aSourceThatCannotBePlayedReportsFalse() {
		SoundPlayer sounds = new SoundPlayer(1);
		sounds.load(new String[] { "/tone.mid" }, new byte[] { 1 }, new byte[] { 0 }); // audio/x-wav does not realize here
		assertFalse(sounds.play(0, 1));
	}
}
