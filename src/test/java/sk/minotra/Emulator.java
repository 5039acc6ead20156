/*
 * Runs the MIDlet in MicroEmulator without a window. start rewrites the built JAD with the given
 * properties, boots the emulator through Common and returns the MIDlet's static instance. Every
 * later call reaches that MIDlet through MIDletBridge's display access, so start must come first.
 * The input helpers send press and release, then sleep 100 ms so the MIDlet's threads can act.
 * await polls a condition for up to ten seconds, and private fields are read by reflection.
 */
package sk.minotra;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import static org.junit.Assert.assertTrue;

/**
 * Runs the suite's MIDlet in MicroEmulator inside the test JVM, as Headless does, with the built
 * JAD's properties; it records what the MIDlet hands to platformRequest.
 */
public final class Emulator {

	/**
	 * Written in Context.platformRequest on the MIDlet's thread and read by tests. platformAnswer
	 * is static and start does not reset it, so a true set in one test stays for later tests in
	 * the same JVM.
	 */
	public static volatile String requestedUrl;
	public static volatile long requestedAt;
	public static volatile boolean platformAnswer;

	/** Starts sk.minotra.DRMMidlet; each pair of arguments sets a JAD property, a null value drops it. */
	public static DRMMidlet start(String... properties) throws Exception {
		// The JAD is read from the build output through a path relative to the working directory,
		// so a packaged build must exist first.
		List<String> jad = new ArrayList<>(Files.readAllLines(new File("target/game-suite.jad").toPath()));
		for (int i = 0; i < properties.length; i += 2) {
			// The colon makes removeIf drop only lines for exactly this property, so "A:" does not
			// remove "AB:". An odd number of arguments fails on properties[i+1].
			String key = properties[i] + ":";
			jad.removeIf(line -> line.startsWith(key));
			// A replaced property is appended at the end, after the JAD's other lines.
			if (properties[i + 1] != null) jad.add(key + " " + properties[i + 1]);
		}
		File file = File.createTempFile("suite", ".jad");
		file.deleteOnExit();
		try (FileWriter w = new FileWriter(file)) { for (String line : jad) w.write(line + "\n"); }
		Common common = new Common(new Context());
		// Record stores are kept in memory, so nothing persists between starts. The system class
		// loader loads the MIDlet from the test classpath.
		common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", file.getPath(), "sk.minotra.DRMMidlet")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		common.initMIDlet(true);
		// The static field that display(), and so every helper below, also uses.
		return DRMMidlet.midlet;
	}

	/** Fire on the start menu's Play; returns the game's canvas once it shows. */
	public static GameScreen play() throws Exception {
		await("the start menu shows", () -> current() instanceof drm.DRMCanvas);
		key(-5);
		await("the game shows", () -> current() instanceof GameScreen);
		return (GameScreen) current();
	}

	/** What System.out printed while the key was pressed and released. */
	public static String printedOnKey(int code) throws InterruptedException {
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		// The temporary stream autoflushes, and the finally block restores System.out even if the
		// key throws.
		System.setOut(new java.io.PrintStream(printed, true));
		try {
			key(code);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(DRMMidlet.midlet).getDisplayAccess();
	}

	public static void key(int code) throws InterruptedException {
		// Press then release on the same code, as one keystroke. The sleep gives the MIDlet time
		// to react before the caller checks.
		display().keyPressed(code);
		display().keyReleased(code);
		Thread.sleep(100);
	}

	public static void tap(int x, int y) throws InterruptedException {
		tap(x, y, x, y);
	}

	/** A touch at (x, y) lifted at (toX, toY). */
	public static void tap(int x, int y, int toX, int toY) throws InterruptedException {
		display().pointerPressed(x, y);
		display().pointerReleased(toX, toY);
		Thread.sleep(100);
	}

	/** The current displayable painted into a screen-sized image. */
	public static Image screenshot() {
		// The image is the size of the current displayable, and the display access paints into it
		// the way the screen would be drawn.
		Image image = Image.createImage(current().getWidth(), current().getHeight());
		display().paint(image.getGraphics());
		return image;
	}

	public static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masks off alpha so results compare with 0xRRGGBB constants.
		return rgb[0] & 0xffffff;
	}

	/** True once the MIDlet has called notifyDestroyed. */
	public static boolean destroyed() throws Exception {
		// The lookup names MIDlet because getDeclaredField does not search superclasses.
		return (Boolean) field(DRMMidlet.midlet, javax.microedition.midlet.MIDlet.class, "destroyed");
	}

	public static Object field(Object owner, String name) throws Exception {
		// Finds only fields declared on the object's own class, not inherited ones.
		return field(owner, owner.getClass(), name);
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	public static void await(String what, Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to ten seconds, then checks once more, so a condition that
		// turns true at the deadline still passes. A failure reports the description it was given.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) Thread.sleep(20);
		assertTrue(what, condition.call());
	}

	/**
	 * The minimal context that Common needs: a no-UI display component with J2SE input, display
	 * and font manager.
	 */
	static final class Context implements EmulatorContext {
		private final DisplayComponent displayComponent = new NoUiDisplayComponent();
		private final InputMethod inputMethod = new J2SEInputMethod();
		private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
		private final FontManager fontManager = new J2SEFontManager();

		public DisplayComponent getDisplayComponent() { return displayComponent; }
		public InputMethod getDeviceInputMethod() { return inputMethod; }
		public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
		public FontManager getDeviceFontManager() { return fontManager; }
		public InputStream getResourceAsStream(String name) {
			// Resources come from the current MIDlet's class, so absolute paths such as
			// /images/3.png resolve against its classpath.
			return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
		}
		public boolean platformRequest(String url) {
			requestedUrl = url;
			requestedAt = System.currentTimeMillis();
			// Records the request and its time, then answers whatever the test set.
			return platformAnswer;
		}
	}
}
