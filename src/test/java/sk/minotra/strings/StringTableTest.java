/*
 * Looks up entries in the /strings.bin resource through StringTable, using the MIDlet returned
 * when the emulator starts. The tests check the returned values, the caching of a key, and null
 * for a missing key or resource.
 */
package sk.minotra.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.DRMMidlet;
import sk.minotra.Emulator;

public class StringTableTest {

	static DRMMidlet midlet;

	@BeforeClass
	public static void start() throws Exception {
		midlet = Emulator.start();
	}

	@Test
	public void aKeyGivesItsTrimmedValueAndARepeatComesFromTheCache() throws Exception {
		StringTable table = new StringTable(midlet, "/strings.bin");
		assertEquals("Play", table.getString(0));
		assertEquals("Exit", table.getString(7));
		// After the first lookup, key 7 is held in the private cache under the string "7".
		assertTrue(((Hashtable) Emulator.field(table, "cache")).containsKey("7"));
		assertEquals("Exit", table.getString(7));
	}

	@Test
	public void aMissingKeyOrResourceGivesNull() {
		assertNull(new StringTable(midlet, "/strings.bin").getString(2));
		assertNull(new StringTable(midlet, "/no-strings.bin").getString(0));
	}
}
