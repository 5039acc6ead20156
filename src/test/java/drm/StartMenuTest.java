/*
 * Starts with three colour properties and checks that the start menu paints its gradient from the
 * first colour, the chosen Play in the second and Buy in the third. It also checks that lang.txt
 * text decodes correctly as UTF-16LE or UTF-8 behind a byte order mark, or as plain single bytes.
 */
package drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.pixel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.DRMMidlet;
import sk.minotra.Emulator;

public class StartMenuTest {

	static DRMMidlet midlet;

	@BeforeClass
	public static void start() throws Exception {
		// Colours go in as decimal strings, so 0x102030 is passed as 1056816, 0xff0000 as 16711680
		// and 0x00ff00 as 65280.
		midlet = Emulator.start("Fun4Free-Int0", "" + 0x102030, "Fun4Free-Int1", "" + 0xff0000, "Fun4Free-Int2", "" + 0x00ff00);
		Emulator.await("the start menu shows", () -> Emulator.current() instanceof DRMCanvas);
	}

	@Test
	public void startShowsPlayAndBuyOnTheGradientInTheSetColours() throws Exception {
		DRMCanvas menu = (DRMCanvas) Emulator.current();
		assertArrayEquals(new String[] { "Welcome!", "Play", "Buy", "Exit" }, (String[]) Emulator.field(menu, "strBank"));

		Image screen = Emulator.screenshot();
		assertEquals("gradient starts in Int0", 0x102030, pixel(screen, 0, 0));
		int play = 0, buy = 0;
		// Counts exact-colour pixels over the whole screen. More than 20 of each shows label text
		// was drawn, not just a stray pixel.
		for (int x = 0; x < screen.getWidth(); x++)
			for (int y = 0; y < screen.getHeight(); y++) {
				if (pixel(screen, x, y) == 0xff0000) play++;
				if (pixel(screen, x, y) == 0x00ff00) buy++;
			}
		assertTrue("the chosen Play is drawn in Int1", play > 20);
		assertTrue("Buy is drawn in Int2", buy > 20);
	}

	/** Reads a whole lang.txt as the menu's init does, one character at a time. */
	static String read(byte[] bytes) throws Exception {
		// A fresh canvas gives readData its own state for each input.
		DRMCanvas canvas = new DRMCanvas(midlet);
		InputStream in = new ByteArrayInputStream(bytes);
		StringBuilder text = new StringBuilder();
		// readData returns -1 at the end of the stream, and every other value is appended as one
		// char.
		for (int c = canvas.readData(in); c != -1; c = canvas.readData(in))
			text.append((char) c);
		// utfFormat is checked only after the whole stream has gone through readData. When it is
		// true, the collected text is passed to the private fixUTF8 by reflection.
		if (!(Boolean) Emulator.field(canvas, "utfFormat"))
			return text.toString();
		Method fix = DRMCanvas.class.getDeclaredMethod("fixUTF8", String.class);
		fix.setAccessible(true);
		return (String) fix.invoke(canvas, text.toString());
	}

	@Test
	public void langTxtReadsAsUtf16OrUtf8WithAByteOrderMarkOrAsSingleBytes() throws Exception {
		assertEquals("Hrať", read(("\ufeffHrať").getBytes("UTF-16LE")));
		assertEquals("Hrať", read(("\ufeffHrať").getBytes("UTF-8")));
		// Without a mark, the bytes come back unchanged.
		assertEquals("Play", read("Play".getBytes("ISO-8859-1")));
	}
}
