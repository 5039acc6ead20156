/*
 * Exercises RecordStorage on the emulated record store with a one-int Persistable. Reset seeds the
 * defaults, save overwrites, load reads them back, and delete tolerates a store that is already
 * absent. Each test uses its own store name, so state from one test does not reach another.
 */
package sk.minotra.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.Emulator;

public class RecordStorageTest {

	/**
	 * A Persistable holding one int whose writeDefaults writes 100, the value a load right after
	 * reset must return.
	 */
	static final class Best implements Persistable {
		int score;
		public void write(DataOutputStream out) throws IOException { out.writeInt(score); }
		public void read(DataInputStream in) throws IOException { score = in.readInt(); }
		public void writeDefaults(DataOutputStream out) throws IOException { out.writeInt(100); }
	}

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	@Test
	public void resetWritesTheDefaultsSaveOverwritesTheFirstRecordAndLoadReadsItBack() throws Exception {
		Best best = new Best();
		RecordStorage storage = new RecordStorage("best", best);
		storage.reset();
		assertTrue(storage.exists());
		assertTrue(storage.load());
		assertEquals(100, best.score);
		best.score = 7;
		// Two saves in a row must still leave a single record, which is checked below by opening
		// the store directly.
		storage.save();
		storage.save();
		best.score = 0;
		assertTrue(storage.load());
		assertEquals(7, best.score);
		RecordStore store = RecordStore.openRecordStore("best", false);
		assertEquals("one record", 1, store.getNumRecords());
		store.closeRecordStore();
	}

	@Test
	public void aSaveBeforeAnyResetStoresNothing() {
		Best best = new Best();
		RecordStorage storage = new RecordStorage("never-reset", best);
		// A save made before any reset must not create the store.
		storage.save();
		assertFalse(storage.exists());
		assertFalse("a missing store does not load", storage.load());
	}

	@Test
	public void deleteRemovesTheStoreAndAMissingStoreCountsAsDeleted() {
		RecordStorage storage = new RecordStorage("gone", new Best());
		storage.reset();
		assertTrue(storage.delete());
		assertFalse(storage.exists());
		// Deleting a store that is already gone still returns true.
		assertTrue(storage.delete());
	}
}
