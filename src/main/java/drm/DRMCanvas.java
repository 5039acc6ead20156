/*
 * Shows a full-screen menu canvas before or after a wrapped game, driven by its own repaint
 * thread. It loads manifest attributes, default colors, menu strings and button images, derives a
 * layout from the screen size, and draws a gradient or background image with a scrollable list of
 * option buttons. start() or end() rebuild the banks, pick a menu and launch run(), which polls
 * key and pointer state, repaints synchronously about every 20 ms and acts on the startGame and
 * quitGame flags. Choosing an option either asks the interface to load an ad, opens the purchase
 * URL through the platform, or schedules a quit; the ad callback returnFromAdStartOrEnd() then
 * either quits or hands control to the game. Static flags on FASTTrigger mark while this dialog is
 * showing.
 */
package drm;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class DRMCanvas extends Canvas implements Runnable {
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// vars
	public static boolean isFirstStart = true;
	/**
	 * Host callback object; it is also cast to MIDlet for manifest lookups, display access and
	 * platform requests, so it must be a MIDlet subclass.
	 */
	DRMI drmInterface;

	/**
	 * Returns the Displayable captured by the constructor, or null on a first start.
	 */
	public Displayable getTheSavedGameDisplay() {
		return this.theGameDisplay;
	}

	/**
	 * While true, key releases are ignored, so the last pressed key and its timestamp are kept.
	 */
	public boolean forwardToAd = false;

	private MIDlet midlet;
	// text file format
	private boolean unicodeFormat = true;
	/**
	 * Set when readData skips a UTF-8 byte order mark; init then passes each string through
	 * fixUTF8.
	 */
	private boolean utfFormat = false;
	/**
	 * True until readData has inspected the first bytes of a stream; init resets it, together with
	 * unicodeFormat, before each read.
	 */
	private boolean testFormat = true;
	// debug mode
	private int debug = 0;
	// screen width & height
	private int screen_width;
	private int screen_height;
	// thread
	private Thread thread;
	// base directory
	private final String baseDir = "/Fun4Free";
	// font
	private Font font;
	// keys
	private final int K_UP = -1;
	/**
	 * Internal key codes returned by getKey and compared in handleKeys.
	 */
	private final int K_DOWN = -2;
	private final int K_LEFT = -3;
	private final int K_RIGHT = -4;
	private final int K_FIRE = -5;
	private final int K_SOFT_LEFT = -6;
	private final int K_SOFT_RIGHT = -7;
	// quit waiting time after end (loop iterations)
	private final int QUIT_DELAY = 10;
	// flags
	private int keyPressed;
	private int keyReleased;
	private int keyLast;
	private long keyTime;
	private boolean paused = false;
	private boolean active = false;
	private boolean startGame = false;
	private boolean quitting = false;
	/**
	 * Quit countdown: -1 means none pending, a positive value is decremented once per run loop and
	 * quit() runs when it reaches 0; paint draws nothing while it is 0.
	 */
	private int quitGame = -1;
	/**
	 * Indices into propBank, each read from a manifest attribute whose name is built in initAll.
	 */
	private final int NUM_PROPERTIES = 10; // 0-9
	private final int pWRAPPER_VERS = 0;
	private final int pSERVER_ADDR = 1;
	private final int pGAME_ID = 2;
	private final int pGAME_NAME = 3;
	private final int pMENU_MASK = 4;
	private final int pDIRECT_URL = 5;
	private final int pTOUCH_SUPPORT = 6;
	private final int pBACKGROUND_IMAGE = 7;
	private final int pGLOBAL_IGNORE_TIME = 8;
	private final int pTRIGGER = 9;
	/**
	 * Manifest attribute values; an entry stays null when its attribute is absent.
	 */
	private String[] propBank; // properties bank

	/**
	 * Indices into intBank: colors as 0xRRGGBB and timings in milliseconds, each overridable by a
	 * numbered integer attribute.
	 */
	private final int NUM_INTS = 11;
	private final int iBACK_COLOR = 0;
	private final int iCHOICE_COLOR = 1;
	private final int iTITLE_COLOR = 2;
	private final int iBODY_COLOR = 3;
	private final int iGRADIENT_COLOR = 4;
	private final int iTICKER_COLOR = 5;
	private final int iBORDER_COLOR = 6;
	private final int iINNER_COLOR = 7;
	private final int iMENU_WAIT_TIME = 8;
	private final int iMENU_ERROR_TIME = 9;
	private final int iAD_COLOR = 10;
	private final int MAX_ADS = 4;
	private final int iAD0 = 0;
	/**
	 * imgBank has 24 slots; the named slots are 20 to 23, and init loads the bar and both button
	 * images.
	 */
	private final int MAX_IMAGES = 24;
	private final int iTITLE = 20;
	private final int iBAR = 21;
	private final int iBUTTON_OFF = 22;
	private final int iBUTTON_ON = 23;
	private int[] intBank; // integer bank
	private Image[] imgBank; // image bank

	/**
	 * Tile numbers within the bar image, selected by drawTile; tAD0 to tAD2 are the three tiles
	 * drawn by drawBar.
	 */
	private final int tARROW_UP = 0;
	private final int tARROW_DOWN = 1;
	private final int tBACK = 2;
	private final int tUP = 3;
	private final int tBLANK = 4;
	private final int tCENTER = 5;
	private final int tDOWN = 6;
	private final int tAD0 = 7;
	private final int tAD1 = 8;
	private final int tAD2 = 9;
	private final int MAX_STRINGS = 4;
	/**
	 * Menu strings read from lang.txt, indexed by the s constants: ticker, play, buy, exit.
	 */
	private String[] strBank;
	// text mode
	private final int MAX_TEXT_ID = 2;
	private String[] curText;
	private int curTextId;
	// text size
	private int fontHeight;
	private int multilineFontHeight;
	private final int MAX_MULTILINE = 50;
	/**
	 * Pairs of (start, end) character offsets into a body string, one pair per wrapped line,
	 * filled by calcMultiline and read by drawMultiline.
	 */
	public short multilineData[] = null;
	public int multilineCount = 0;
	public Font multilineFont = null;
	// spacers
	private int spacerDX = 2;
	private int spacerDY = 2;
	// positions
	private int tickerPX = 0;
	private int titlePY;
	private int subtitlePY;
	private int adPY;
	private int tickerPY;
	private int scrollingPY;
	private int choicePY;
	private int barPY;
	private int bodyDY;
	private int animX;
	// multiline
	private int multilineDX;
	private int multilineDY;
	private int multilineRowDY;
	/**
	 * Height of one option row: button image height plus a spacer above and below.
	 */
	private int rowDY;
	private int multilinePX;
	private int multilinePY;
	// menu flags
	private int curMenu = -1;
	private int oldMenu = -2;
	private int curChoice = 0;
	private int oldChoice = 0;
	private int maxChoice = 0;
	private int firstChoice = 0;
	private int lastChoice = 0;
	private int menuAnim = 0;
	private int numLines = 0;
	private int numMultilines = 0;
	private int maxLines = 0;
	private int curLine = 0;
	/**
	 * Absolute time in ms at which handleKeys fires the current choice automatically; 0 disables
	 * it.
	 */
	private long menuTimer = 0;
	/**
	 * When true, updateChoice clamps the scroll line at the ends instead of wrapping around.
	 */
	private boolean menuBlock = false;
	private boolean textMode = false;
	// item indexes
	private final int TITLE = 0;
	private final int BODY = 1;
	private final int OPT = 2;
	// menus
	private final int mMAIN = 0;
	private final int mPLAY = 1;
	private final int mEXIT = 2;
	private final int mBUY = 3;
	private final int mGAMES = 14;
	// strings
	private final int sNULL = -1;
	private final int sTICKER = 0;
	private final int sPLAY = 1;
	private final int sBUY = 2;
	private final int sEXIT = 3;

	// display that was current before this canvas
	public Displayable theGameDisplay = null;

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// MENU_MODE vars
	// menu map [title], [body], [options...], [null]
	int menuMap[][] = new int[][] {
		{ sNULL, sNULL, sPLAY, sBUY }, // 0 - main menu
		{ sNULL, sNULL, sNULL }, // 1 - advertisements
		{ sNULL, sNULL, sEXIT, sBUY }, };// 2 - buy game?

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// public functions

	// constructor
	public DRMCanvas(DRMI _interface) {
		// On a first start no previous display is recorded; otherwise the Displayable current on
		// the MIDlet's Display is stored for getTheSavedGameDisplay.
		drmInterface = _interface;
		if (isFirstStart) {
			theGameDisplay = null;
		} else {
			theGameDisplay = Display.getDisplay((MIDlet) _interface)
			.getCurrent();
		}
	}

	/**
	 * Stores the new size, though calcPositions overwrites both values from getWidth and getHeight
	 * on every paint.
	 */
	protected void sizeChanged(int w, int h) {
		this.screen_width = w;
		this.screen_height = h;
	}

	/**
	 * Builds every bank from scratch, so it can run again after freeAll; defaults are set first so
	 * manifest attributes only override them, then init loads strings and images and calcPositions
	 * lays out the screen.
	 */
	public void initAll() {
		// font
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 0);

		// banks
		propBank = new String[NUM_PROPERTIES];
		intBank = new int[NUM_INTS];
		imgBank = new Image[MAX_IMAGES];
		strBank = new String[MAX_STRINGS];
		curText = new String[MAX_TEXT_ID];
		for (int i = 0; i < MAX_TEXT_ID; i++) {
			curText[i] = "";
		}

		// colors
		intBank[iAD_COLOR] = 0x000000;
		intBank[iBACK_COLOR] = 0x3994e7;
		intBank[iCHOICE_COLOR] = 0xffff00;
		intBank[iTITLE_COLOR] = 0xffffff;
		intBank[iBODY_COLOR] = 0x9fd1ff;
		intBank[iGRADIENT_COLOR] = 0x044389;
		intBank[iTICKER_COLOR] = 0xffffff;
		intBank[iBORDER_COLOR] = 0x033063;
		intBank[iINNER_COLOR] = 0x73b3ee;
		intBank[iMENU_WAIT_TIME] = 5000;
		intBank[iMENU_ERROR_TIME] = 30000;

		// multilines
		multilineData = new short[MAX_MULTILINE * 2]; // (from, to)
		multilineFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
		Font.SIZE_SMALL);

		// get all values from MANIFEST.MF
		for (int i = 0; i < NUM_PROPERTIES; i++) {
			// Every attribute name shares this prefix and the switch appends a suffix per index,
			// e.g. index 2 gives FAST-GameID.
			String prop = "FAST-";
			switch (i) {
				case pWRAPPER_VERS:
					prop += "WrapperVers";
					break;
				case pSERVER_ADDR:
					prop += "ServerAddr";
					break;
				case pGAME_ID:
					prop += "GameID";
					break;
				case pGAME_NAME:
					prop += "GameName";
					break;
				case pMENU_MASK:
					prop += "MenuMask";
					break;
				case pDIRECT_URL:
					prop += "GMA";
					break;
				case pTOUCH_SUPPORT:
					prop += "TouchSupport";
					break;
				case pBACKGROUND_IMAGE:
					prop += "BackgroundImage";
					break;
				case pGLOBAL_IGNORE_TIME:
					prop += "GlobalIgnoreTime";
					break;
				case pTRIGGER:
					prop += "Trigger";
					break;
			}
			// A missing attribute gives null, and a failed lookup is swallowed, leaving the slot
			// null as well.
			try {
				midlet = (MIDlet) drmInterface;
				propBank[i] = midlet.getAppProperty(prop);
			} catch (Exception x) {
			}
		}

		// get all integer values from MANIFEST.MF
		for (int i = 0; i < NUM_INTS; i++) {
			// E.g. index 0 reads the attribute ending Int0; parseInt accepts only decimal, so a
			// value like 3994e7 throws and the default color is kept.
			String prop = "Fun4Free-Int" + i;
			try {
				midlet = (MIDlet) drmInterface;
				if (midlet.getAppProperty(prop) != null) {
					try {
						intBank[i] = Integer.parseInt(midlet
								.getAppProperty(prop));
					} catch (Throwable x) {
					}
				}
			} catch (Exception x) {
			}
		}

		System.gc();

		// init returns true in every path, so calcPositions always runs.
		if (!init())
			return;
		calcPositions();
	}

	// free all
	public void freeAll() {
		// free all objects
		try {
			// Each caller in this class clears active first, so the run loop exits and paint
			// returns early instead of indexing the nulled banks.
			font = null;

			propBank = null;
			intBank = null;
			imgBank = null;
			strBank = null;

			multilineData = null;
			multilineFont = null;

			System.gc();
		} catch (Throwable x) {
		}
	}

	// events
	public void keyPressed(int key) {
		// Stores the mapped key for the next handleKeys pass; keyLast and keyTime let handleKeys
		// repeat up or down while the key is held.
		keyPressed = getKey(key);
		keyLast = keyPressed;
		keyTime = System.currentTimeMillis();
	}

	public void keyReleased(int key) {
		if (forwardToAd == true) {
			// actually do nothing!
		} else {
			// Clearing keyLast and keyTime stops the auto-repeat in handleKeys.
			keyReleased = getKey(key);
			keyLast = 0;
			keyTime = 0;
		}
	}

	// handle touch events
	public void pointerDragged(int px, int py) {
		// Only moves the highlight; selection happens on release.
		getChoicePointed(py);
	}

	public void pointerPressed(int px, int py) {
		getChoicePointed(py);
	}

	public void pointerReleased(int px, int py) {
		// A release over an option row selects it by faking the 5 key, which getKey maps to
		// K_FIRE.
		if (getChoicePointed(py) >= 0) // select choice
		keyPressed(Canvas.KEY_NUM5);
	}

	/**
	 * Maps a y coordinate to an option row and highlights it. Example: choicePY 122, rowDY 38 and
	 * two options cover y 122 to 197; y 170 gives (170-122)/38 = 1. Returns -1 outside the rows or
	 * in the play state.
	 */
	int getChoicePointed(int py) {
		if (curMenu == mPLAY)
			return -1;
		else if (py >= choicePY && py < (choicePY + maxChoice * rowDY)) { // select
			// option
			curChoice = (py - choicePY) / rowDY;
			return curChoice;
		} else
			return -1;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	public final int getKey(int keyCode) {
		// Numeric keys 2, 4, 5, 6 and 8 are checked before game actions, so they map to directions
		// whatever action the device assigns them.
		switch (keyCode) {
			case Canvas.KEY_NUM2:
				return K_UP;

			case Canvas.KEY_NUM4:
				return K_LEFT;

			case Canvas.KEY_NUM5:
				return K_FIRE;

			case Canvas.KEY_NUM6:
				return K_RIGHT;

			case Canvas.KEY_NUM8:
				return K_DOWN;
		}

		switch (getGameAction(keyCode)) {
			case Canvas.UP:
				return K_UP;

			case Canvas.DOWN:
				return K_DOWN;

			case Canvas.LEFT:
				return K_LEFT;

			case Canvas.RIGHT:
				return K_RIGHT;

			case Canvas.FIRE:
				return K_FIRE;

			default:
				// Any other code whose absolute value is in this list counts as fire; all
				// remaining codes are returned unchanged and handleKeys does not act on them.
				switch (Math.abs(keyCode)) {
					case 1:
					case 4:
					case 6:
					case 7:
					case 21:
					case 22:
					case 202:
					case 203:
						return K_FIRE;

					default:
						return keyCode;
				}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	public boolean pauseApp() {
		// Returns false and changes nothing until init has marked the canvas active.
		if (active == false)
			return false;

		paused = true;
		return true;
	}

	// start & stop
	public void start() {
		// Marks the dialog as showing for FASTTrigger before anything is built or drawn.
		FASTTrigger.isInDialog = true;

		quitting = false;
		setFullScreenMode(true);

		// initAll must come before changeMenu, which reads strBank, multilineDX and rowDY.
		initAll();
		// A first start always shows the main menu; later starts show it only when FASTTrigger
		// asks for the dialog, otherwise they go straight to the ad request through
		// changeMenu(mPLAY).
		if (isFirstStart) {
			changeMenu(mMAIN);
		} else {
			if (FASTTrigger.shallShowDialog) {
				changeMenu(mMAIN);
			} else {
				changeMenu(mPLAY);
			}
		}
		// The new thread runs run() until active turns false.
		thread = new Thread(this);
		thread.start();
		// On later starts the host app is paused while this canvas is in front.
		if (!isFirstStart)
		drmInterface.pauseTheAppNow();
	}

	public void end() {
		// quitting makes the ad callback returnFromAdStartOrEnd call quit instead of starting the
		// game.
		quitting = true;
		FASTTrigger.isInDialog = true;
		// Stops FASTTrigger's global ignore timer and sets its global ignore flag before the exit
		// screen is built.
		FASTTrigger.theFASTTriggerInstance.stopGlobalTriggerIgnoreTimer();
		FASTTrigger.FASTGlobalIgnore = true;
		initAll();
		changeMenu(mEXIT);
		boolean touch = false;
		if (propBank[pTOUCH_SUPPORT] != null)
		touch = propBank[pTOUCH_SUPPORT].charAt(0) != '0';

		// The ad is requested straight away; its completion arrives through
		// returnFromAdStartOrEnd.
		drmInterface.loadVservAd(this);
		thread = new Thread(this);
		thread.start();
	}

	// sync
	final void doSync(long time) {
		// Yields, then sleeps at least 5 ms: doSync(20) sleeps 20 ms, doSync(2) still sleeps 5.
		try {
			Thread.yield();
			if (time > 5) {
				Thread.sleep(time);
			} else {
				Thread.sleep(5);
			}
		} catch (Exception x) {
		}
	}

	// read data
	int readData(InputStream res_in) {
		// Returns one character per call, or -1 at end of stream or on any error. In 16-bit mode
		// two bytes combine little-endian, e.g. 0x41 then 0x00 give 0x0041. The first call decides
		// the format: a leading 0xFF or 0xFE means 16-bit text and both mark bytes are skipped;
		// anything else switches to single-byte mode, where an EF BB BF mark is skipped and
		// utfFormat set.
		int first, second;
		try {
			if ((unicodeFormat == false) && (testFormat == false))
				return res_in.read();

			first = res_in.read();

			if (testFormat) {
				testFormat = false;
				if ((first == 0xff) || (first == 0xfe)) {
					unicodeFormat = true;
					first = res_in.read(); // jump over first byte
					first = res_in.read(); // and get first character
				} else {
					unicodeFormat = false;
					// skip a UTF-8 byte order mark
					if (first == 0xef)
					{
						first = res_in.read();
						if (first == 0xbb) {
							first = res_in.read();
							if (first == 0xbf) {
								first = res_in.read();
								utfFormat = true;
							}
							return first;
						} else
							return first;
					} else
						return first;
				}
			}

			// End of stream on either byte yields -1, so a trailing odd byte is dropped.
			if (first < 0)
				return -1;

			second = res_in.read();
			if (second < 0)
				return -1;
		} catch (Throwable x) {
			return -1;
		}
		return (first & 0xff) | ((second & 0xff) << 8);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// private functions

	// init game
	private boolean init() {
		// load the language strings
		try {
			// Format detection is reset so each init reads lang.txt afresh from its first byte.
			unicodeFormat = true;
			testFormat = true;
			// If the resource is missing, readData catches the failure and returns -1, so every
			// string becomes empty and the failing close is swallowed.
			InputStream in = getClass().getResourceAsStream(baseDir + "/lang.txt");
			for (int i = 0; i < MAX_STRINGS; i++) {
				StringBuffer sb = new StringBuffer();
				int c = readData(in);
				// Skips one CR or LF left from the previous line, so CRLF endings do not produce
				// empty strings.
				if ((c == '\n') || (c == '\r'))
					c = readData(in);
				for (; (c != -1) && (c != '\n') && (c != '\r'); c = readData(in)) {
					sb.append((char) c);
				}
				// In UTF-8 mode each char holds one raw byte, so fixUTF8 recombines multi-byte
				// sequences.
				strBank[i] = (utfFormat ? fixUTF8(sb.toString()) : sb.toString());
			}
			in.close();
		} catch (Throwable x) {
		}

		// images
		try {
			// Each image loads on its own, so a missing file leaves only that slot null, and
			// getImgWidth and getImgHeight then report 0.
			try {
				imgBank[iBAR] = Image.createImage(baseDir + "/bar.png");
			} catch (Throwable x) {
			}
			try {
				imgBank[iBUTTON_OFF] = Image.createImage(baseDir + "/button_off.png");
			} catch (Throwable x) {
			}
			try {
				imgBank[iBUTTON_ON] = Image.createImage(baseDir + "/button_on.png");
			} catch (Throwable x) {
			}

			// Heights are cached for calcPositions, which runs after init.
			fontHeight = font.getHeight();
			multilineFontHeight = multilineFont.getHeight();
		} catch (Throwable x) {
		}

		// done
		active = true;

		return true;
	}

	// calculations & moving
	int getImgWidth(int id) {
		// Returns 0 for an unloaded image, so layout still works without artwork.
		if (imgBank[id] != null)
			return imgBank[id].getWidth();
		else
			return 0;
	}

	int getImgHeight(int id) {
		if (imgBank[id] != null)
			return imgBank[id].getHeight();
		else
			return 0;
	}

	/**
	 * Derives all layout positions from the current size and the loaded image and font heights; it
	 * runs in initAll and at the start of every paint. Example, 240x320 with 30-pixel buttons:
	 * spacers 3 and 4, rowDY 38, choicePY 160-38 = 122, scrollingPY 282, tickerPY 278, bodyDY 156.
	 */
	void calcPositions() {
		screen_width = getWidth();
		screen_height = getHeight();

		// spacers
		spacerDX = Math.max(1, screen_width / 70);
		spacerDY = Math.max(1, screen_height / 70);

		// multilines
		multilineRowDY = multilineFontHeight + spacerDY;

		// choice
		rowDY = (getImgHeight(iBUTTON_ON) + spacerDY + spacerDY);

		// top
		titlePY = spacerDY;
		subtitlePY = spacerDY;

		// ads
		adPY = subtitlePY + rowDY;

		// bottom
		multilinePY = titlePY + rowDY + spacerDY;

		barPY = adPY + getImgHeight(3);

		// Options start one row above the vertical middle.
		choicePY = (screen_height >> 1) - rowDY;

		scrollingPY = screen_height - rowDY;
		tickerPY = scrollingPY - spacerDY;
		bodyDY = tickerPY - choicePY;

		// multilines
		multilineDY = tickerPY - multilinePY;
		// Text width leaves one bar-image width free on each side; multilinePX is four thirds of
		// that width, and drawBack centers lines at multilinePX plus half of multilineDX.
		multilineDX = screen_width - (getImgWidth(iBAR) * 2);
		multilinePX = (getImgWidth(iBAR) << 2) / 3;
	}

	// modify choice and line if necessary
	int updateChoice(int cur, int diff) {
		oldChoice = cur;
		int mask = 0;

		if (diff != 0) {
			int max = Math.max(numLines - maxLines, maxChoice - 1);
			curLine += diff;

			if (menuBlock) {
				if (curLine >= max)
					curLine = max;
				if (curLine < 0)
					curLine = 0;
			} else {
				if (curLine >= max + 1)
					curLine = 0;
				if (curLine < 0)
					curLine = max;
			}

			if (numLines > numMultilines)
				cur = Math.max(0, maxChoice - max + curLine - 1);
		}

		return cur;
	}

	// change current menu
	void changeMenu(int newMenu) {
		// Play is not a screen: it requests an ad and leaves the current menu and its state
		// untouched; any other menu resets all menu state.
		if (newMenu == mPLAY) {
			drmInterface.loadVservAd(this);
			return;
		}
		oldMenu = curMenu;
		curMenu = newMenu;
		oldChoice = 0;
		curChoice = updateChoice(0, 0);
		firstChoice = 0;
		numMultilines = 0;
		menuAnim = 0;
		menuBlock = true;
		textMode = false;
		menuTimer = 0;

		// options
		maxChoice = 0;
		// Options are counted from slot OPT up to the first sNULL, over at most length-2 slots;
		// the main menu, length 4, yields play and buy.
		while ((maxChoice < (menuMap[curMenu].length - 2))
				&& (menuMap[curMenu][OPT + maxChoice] != sNULL))
			maxChoice++;

		// body
		if (menuMap[curMenu][BODY] >= 0) {
			int add = 0;

			try {
				// With a body, numLines adds the option rows converted to text rows, rounded up:
				// rowDY 38, two options and multilineRowDY 17 give (76+16)/17 = 5 extra lines.
				numMultilines = calcMultiline(strBank[menuMap[curMenu][BODY]],
						multilineDX, add);
				numLines = numMultilines
						+ ((rowDY * maxChoice + multilineRowDY - 1) / multilineRowDY);
			} catch (Throwable x) {
			}
			curLine = 0;
			menuBlock = true;
		} else {
			// only choices
			curLine = 0;
			numMultilines = 0;
			numLines = maxChoice;
		}

		// special pages
		switch (curMenu) {
			// Main and exit menus always open on their first option.
			case mMAIN:
			case mEXIT: {
				curChoice = 0;
			}
				break;
		}
	}

	// draw a string
	private int drawStringEx(Graphics g, String str, int color, int x, int y,
			int align) {
		// Draws black copies one pixel left and one pixel down, then the color on top, to form a
		// shadow; returns the width so callers can place markers beside the text. A null string
		// draws nothing and returns 0.
		if (str == null)
			return 0;

		g.setFont(font);

		// draw text
		g.setColor(0x000000);
		g.drawString(str, x - 1, y, align);
		g.drawString(str, x, y + 1, align);
		g.setColor(color);
		g.drawString(str, x, y, align);

		return font.stringWidth(str);
	}

	// multiline
	public int calcMultiline(String str, int dx, int add) {
		// Splits str into lines no wider than dx in multilineFont, stores each line's (start, end)
		// offsets in multilineData and returns the line count. '|' and '\n' force a break; when a
		// character makes a line too wide, it scans back to the nearest space, newline, tab,
		// period, comma, colon or semicolon and breaks there. Example: "Hi|there" gives (0,2) and
		// (3,8), count 2.
		StringBuffer buffer;
		int pos;
		int i, len;
		char temp;
		boolean addline;

		addline = false;
		pos = 0;
		len = 0;
		// reset
		for (i = 0; i < MAX_MULTILINE * 2; i++)
			multilineData[i] = -1;

		multilineCount = 0;
		multilineData[multilineCount * 2 + 0] = 0;

		// add spaces
		if (add > 0) {
			// Each unit of add inserts an empty (0,0) line before the text, which drawMultiline
			// skips.
			for (i = 0; i < add; i++) {
				multilineData[multilineCount * 2 + 1] = 0;
				multilineCount++;
				multilineData[multilineCount * 2 + 0] = 0;
			}
		}

		buffer = new StringBuffer();

		while (pos < str.length()) {
			temp = str.charAt(pos);

			// process char
			switch (temp) {
				case '|':
				case '\n': {
					addline = true;
					break;
				}

				default: {
					// add char
					buffer.append(temp);
					// check if it exceeds width
					len = multilineFont.stringWidth(buffer.toString());
					if (len > dx) {
						// search for a space or any special char for split text
						// on
						for (i = pos; i >= 0; i--) {
							temp = str.charAt(i);
							if ((temp == ' ') || (temp == '\n') || (temp == '.')
									|| (temp == '\t') || (temp == ',')
									|| (temp == ':') || (temp == ';'))
								break;
						}

						pos = i;
						addline = true;
					}
					break;
				}
			}

			// add a new line
			if (addline) {
				// The end offset excludes a breaking space, newline, pipe or tab but keeps
				// punctuation such as a period or comma on the line.
				multilineData[multilineCount * 2 + 1] = (((temp != ' ')
						&& (temp != '\n')
						&& ((temp != '|')
						&& ((temp != '\t')))) ? ((short) (pos + 1))
								: ((short) pos));
				multilineCount++;
				// Stops after 50 lines, dropping any remaining text.
				if (multilineCount >= MAX_MULTILINE)
					return multilineCount;
				// The next line starts just after the break character.
				multilineData[multilineCount * 2 + 0] = (short) (pos + 1);

				len = 0;
				addline = false;
				buffer.delete(0, buffer.length());
			}

			pos++;
		}

		// Closes the final line at the end of the string.
		multilineData[multilineCount * 2 + 1] = ((short) pos);
		multilineCount++;

		return multilineCount;
	}

	// draw specific line number
	public int drawMultiline(Graphics g, String multi, int line, int x, int y,
			int color) {
		// Draws the given line of multi centered at x with the same shadow as drawStringEx;
		// returns 1 when drawn and 0 for a null string or a line whose start equals its end. The
		// offsets must come from calcMultiline on the same string.
		if (multi == null)
			return 0;

		// is it an empty line
		if (multilineData[line * 2 + 0] == multilineData[line * 2 + 1])
			return 0;

		String str = multi.substring(multilineData[line * 2 + 0],
				multilineData[line * 2 + 1]);

		// set font
		g.setFont(multilineFont);

		// draw
		g.setColor(0x000000);
		g.drawString(str, x - 1, y, Graphics.TOP | Graphics.HCENTER);
		g.drawString(str, x, y + 1, Graphics.TOP | Graphics.HCENTER);
		g.setColor(color);
		g.drawString(str, x, y, Graphics.TOP | Graphics.HCENTER);

		return 1;
	}

	// draw functions
	private void drawArrow(Graphics g, boolean up, int color, int px, int py) {
		// Draws a V-shaped arrow with a black shadow, centered at px. Its size follows the width
		// of 'W': 8 pixels gives (9/3)*3 = 9, dy 4, dx 8. A down arrow has its tip at py; an up
		// arrow starts at py and points to py minus dy.
		int sy = py;
		int dx = ((font.charWidth('W') + 1) / 3) * 3;
		int dy = dx >> 1;
		dx = (dy << 1);
		py -= dy;

		if (up) {
			py += dy;
			dy = -dy;
		}

		px -= dx >> 1;

		// draw shadow
		g.setColor(0x000000);
		g.drawLine(px - 1, py, px - 1 + (dx >> 1), py + dy);
		g.drawLine(px - 1 + (dx >> 1), py + dy, px - 1 + dx, py);
		g.drawLine(px, py + 1, px + (dx >> 1), py + 1 + dy);
		g.drawLine(px + (dx >> 1), py + 1 + dy, px + dx, py + 1);

		// draw arrow
		g.setColor(color);
		g.drawLine(px, py, px + (dx >> 1), py + dy);
		g.drawLine(px + (dx >> 1), py + dy, px + dx, py);
	}

	/**
	 * Fills the screen row by row, interpolating each channel linearly from start at the top
	 * toward end at the bottom. Red 0x39 to 0x04 over 320 rows: row 160 gives 57 + (-53*160)/320 =
	 * 57 - 26 = 31. The clip is reset to the full screen afterwards.
	 */
	private void drawGradient(Graphics g, int start, int end) {
		int r0, r1, g0, g1, b0, b1;
		r0 = ((start >> 16) & 0x0ff);
		g0 = ((start >> 8) & 0x0ff);
		b0 = (start & 0x0ff);
		r1 = ((end >> 16) & 0x0ff);
		g1 = ((end >> 8) & 0x0ff);
		b1 = (end & 0x0ff);
		for (int i = 0; i < screen_height; i++) {
			g.setColor(r0 + (((r1 - r0) * i) / screen_height), g0
					+ (((g1 - g0) * i) / screen_height), b0
					+ (((b1 - b0) * i) / screen_height));
			g.fillRect(0, i, screen_width, 1);
		}
		g.setClip(0, 0, screen_width, screen_height);
	}

	/**
	 * The bar image is a vertical strip of square tiles as wide as the image; clipping to one
	 * square and shifting the image up by id tiles shows tile id, e.g. width 12 and id 7 draws it
	 * at y - 84. The clip is left on that square for callers to reset.
	 */
	private void drawTile(Graphics g, int id, int x, int y) {
		if (imgBank[iBAR] != null) {
			int dx = imgBank[iBAR].getWidth();
			g.setClip(x, y, dx, dx);
			g.drawImage(imgBank[iBAR], x, y - dx * id, 0);
		}
	}

	private void drawBar(Graphics g, int y, boolean ad) {
		// Line thickness is 2 pixels on screens at least 260 tall, otherwise 1.
		int dy = (screen_height >= 260) ? 2 : 1;
		g.setColor(intBank[iINNER_COLOR]);
		g.fillRect(0, y, screen_width, dy);
		g.setColor(intBank[iBORDER_COLOR]);
		g.fillRect(0, y + dy, screen_width, dy);

		// The three ad tiles are right-aligned, one pixel from the edge.
		if (ad && (imgBank[iBAR] != null)) {
			dy = imgBank[iBAR].getWidth();
			for (int i = 0; i < 3; i++)
				drawTile(g, tAD0 + i, screen_width - dy * (3 - i) - 1, y);
		}

		g.setClip(0, 0, screen_width, screen_height);
	}

	private void drawSlide(Graphics g, int x, int y, int dy, int cur, int num,
			int max) {
		int oy = y;
		int ody = dy;
		int bx = 0;

		if ((max + cur) > num)
			cur = num - max;

		if ((num > max) && (imgBank[iBAR] != null)) {
			bx = imgBank[iBAR].getWidth();

			// draw bar
			for (int i = 1; i < (dy / bx); i++)
				drawTile(g, tBACK, x, y + i * bx);

			// background
			drawTile(g, tARROW_UP, x, y);
			drawTile(g, tARROW_DOWN, x, y + dy - bx);

			// cursor
			dy -= (bx << 1);
			// The cursor is drawn only when the track is longer than two tiles.
			if (dy > (bx << 1)) {
				int iy = (dy * max) / num;
				y += bx + ((cur * dy) / num);
				for (int i = 1; i < (iy / bx); i++) {
					drawTile(g, tBLANK, x, y + i * bx);
				}
				drawTile(g, tUP, x, y);
				drawTile(g, tDOWN, x, y + iy - bx);
				if (iy >= bx + 2)
					drawTile(g, tCENTER, x, y - bx + ((bx + iy) >> 1));
			}
		}

		// bx is 0 when no bar is drawn, so the clip then covers the full width.
		g.setClip(bx, oy, screen_width - bx, ody);
	}

	// draw background, body text and options
	private void drawBack(Graphics g, int ad, int game, int ticker) {
		int title = menuMap[curMenu][TITLE];
		int body = menuMap[curMenu][BODY];
		try{

			g.setColor(0x6666FF);
			Image backgroundImage = Image.createImage(propBank[pBACKGROUND_IMAGE]);
			g.drawImage(backgroundImage, 0, 0, 0);
		}catch(Exception x){
			drawGradient(g, intBank[iBACK_COLOR], intBank[iGRADIENT_COLOR]);
		}

		if (ad > 0) // no text
		return;

		// option list
		if (textMode == false) {
			int py = multilinePY;
			int dy = multilineDY;

			// Without a title, options use the middle area from choicePY down to the ticker.
			if (title < 0) {
				// only choices
				py = choicePY;
				dy = bodyDY;
			} else if (ticker < 0) {
				py = titlePY
				+ rowDY
				+ getImgHeight(iAD0 + ad)
				+ spacerDY;
				dy = screen_height - py;
			}

			// Rows count as button heights for option-only menus and as text rows when a body is
			// shown.
			if (numMultilines == 0) {
				maxLines = dy / rowDY;

				// slide
				drawSlide(g, 0, py, dy, firstChoice, numLines, maxLines);
			} else {
				maxLines = dy / multilineRowDY;
				// move up or down
				drawSlide(g, 0, py, dy, curLine, numLines, maxLines);
			}

			// lines
			int i;
			for (i = 0; i < maxLines; i++) {
				int start = (numLines < maxLines) ? (0) : curLine;
				if ((i + start) >= numMultilines)
					break;
				drawMultiline(g, strBank[body], i + start, multilinePX +( multilineDX >> 1), py,
					intBank[iTICKER_COLOR]);
				py += multilineRowDY;
			}

			// draw options
			if ((i + (curLine)) >= numMultilines) {
				int start = 0;

				// For option-only menus firstChoice slides to keep the highlighted option visible:
				// with 3 rows and firstChoice 0, lastChoice is 2, and choice 3 moves firstChoice
				// to 1.
				if (numMultilines == 0) {
					lastChoice = firstChoice + maxLines - 1;
					if (curChoice < firstChoice) {
						firstChoice = curChoice;
					} else if (curChoice >= lastChoice) {
						firstChoice = curChoice - maxLines + 1;
					}

					start = firstChoice;
				}
				// lines
				for (i = start; (i < maxChoice) && (py <= screen_height); i++, py += rowDY) {
					// add selector image (images are equal for best viewing so i
					// chose the offset only once)
					g.drawImage(imgBank[(i == curChoice) ? iBUTTON_ON : iBUTTON_OFF], (screen_width-getImgWidth(iBUTTON_ON))>>1,
						py, 0);
					// add text
					int add = (getImgHeight(iBUTTON_ON) - fontHeight) >> 1;
					// The label is centered on the button; add centers the font vertically inside
					// the button image.
					int dx = drawStringEx(g, strBank[menuMap[curMenu][OPT + i]],
						intBank[(i == curChoice) ? iCHOICE_COLOR : iTITLE_COLOR],
						screen_width >> 1, py + add, Graphics.TOP
						| Graphics.HCENTER);
					// The highlighted option gets > and < markers whose gap from the label is
					// animX/4, 3 down to 0 pixels; animX counts down from 15 once per paint, so
					// the markers pulse inward.
					if (i == curChoice) {
						drawStringEx(g, ">", intBank[iCHOICE_COLOR],
							((screen_width - dx) >> 1) - spacerDX
							- (animX >> 2) - font.stringWidth(">"),
							py + add, Graphics.TOP | Graphics.LEFT);
						drawStringEx(g, "<", intBank[iCHOICE_COLOR],
							((screen_width + dx) >> 1) + spacerDX
							+ (animX >> 2), py + add, Graphics.TOP
							| Graphics.LEFT);
						animX--;
						if (animX < 0) {
							animX = 15;
						}
					}
				}// numlines
			}

			g.setClip(0, 0, screen_width, screen_height);
		}
	}

	// menu
	private void drawMenu(Graphics g) {
		// The play state draws only the background; every other menu draws background, text and
		// options.
		switch (curMenu) {
			case mMAIN:
			case mEXIT:
			drawBack(g, -1, -1, -1);
			break;
			case mPLAY:
			drawBack(g, 1, -1, -1);
			break;
			default:
			drawBack(g, -1, -1, -1);
			break;
		}

	}

	// draw
	public final void paint(Graphics g) {
		try {
			// Layout is recomputed on every paint, so a size change takes effect at once.
			calcPositions();

			// Nothing is drawn before init, after quit or freeAll have cleared active, or on the
			// final step of the quit countdown.
			if ((g == null) || (active == false) || (quitGame == 0))
				return;

			// Undoes any translation left on the Graphics so all coordinates are absolute.
			g.translate(-g.getTranslateX(), -g.getTranslateY());

			// draw menu
			g.setClip(0, 0, screen_width, screen_height);
			drawMenu(g);
		} catch (Exception x) {
		}
	}

	// utf-8 fix
	private String fixUTF8(String in_str) {
		// Rebuilds a string whose chars each hold one UTF-8 byte, merging two- and three-byte
		// sequences into one char: 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9. A sequence cut off at
		// the end throws, and the input is returned unchanged.
		String res;
		try {
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < in_str.length(); i++) {
				int c = in_str.charAt(i);

				if ((c & 0xe0) == 0xc0) { // 110xxxxx 10xxxxxx
					c = (char) (((in_str.charAt(i) & 0x1f) << 6) | (in_str
							.charAt(i + 1) & 0x3f));
					i++;
				} else if ((c & 0xf0) == 0xe0) { // 1110xxxx 10xxxxxx 10xxxxxx
					c = (char) (((in_str.charAt(i) & 0x0f) << 12)
							| ((in_str.charAt(i + 1) & 0x3f) << 6) | (in_str
									.charAt(i + 2) & 0x3f));
					i = i + 2;

				} else if ((c & 0xf8) == 0xf0) { // 11110xxx 10xxxxxx 10xxxxxx
					// 10xxxxxx
					c = (char) (((in_str.charAt(i) & 0xf8) << 18)
							| ((in_str.charAt(i + 1) & 0x3f) << 12)
							| ((in_str.charAt(i + 2) & 0x3f) << 6) | (in_str
									.charAt(i + 3) & 0x3f));
					i = i + 3;
				}
				sb.append((char) c);
			}
			res = sb.toString();
		} catch (Throwable x) {
			res = in_str;
		}

		return res;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	public void handleKeys() {
		// key repeat for up/down
		if ((menuBlock == true) && (keyPressed == 0) && (keyTime > 0)
				&& (System.currentTimeMillis() > (keyTime + 500))
				&& ((keyLast == K_UP) || (keyLast == K_DOWN)))
			keyPressed = keyLast;

		// menu timer elapsed
		if ((menuTimer > 0) && (System.currentTimeMillis() > menuTimer)) {
			// The timer fires the current choice once and is then disabled.
			menuTimer = 0;
			keyPressed = K_FIRE;
		}

		// fire call while in submenu
		if ((keyPressed == K_FIRE) && (menuAnim > 0)) {
			// A fire press while menuAnim is positive only ends the animation and is consumed.
			menuAnim = 0;
			keyPressed = 0;
		}

		// up
		if (keyPressed == K_UP) {
			// main menu
			curChoice = updateChoice(curChoice, -1);
		}
		// down
		else if (keyPressed == K_DOWN) {
			// main menu
			curChoice = updateChoice(curChoice, 1);
		}
		// fire
		else if (keyPressed == K_FIRE) {
			// Fire acts only in the main and exit menus, on the option under curChoice.
			switch (curMenu) {
				case mMAIN:
				case mEXIT: {
					// main menu
					switch (menuMap[curMenu][OPT + curChoice]) {
						// play
						case sPLAY: {
							// Play requests an ad; the game starts later through
							// returnFromAdStartOrEnd.
							changeMenu(mPLAY);
						}
						break;
						// buy
						case sBUY: {
							// platformRequest returning true means the MIDlet must exit before the
							// request is served, so it quits at once; no URL or a false result
							// quits after QUIT_DELAY run loops, and an exception quits at once.
							try {
								if ((propBank[pDIRECT_URL] != null)
										&& (midlet.platformRequest(propBank[pDIRECT_URL]))) {
									quitAll();
								} else {
									// quit after a delay
									quitGame = QUIT_DELAY;
								}
							} catch (Throwable x) {
								quitAll();
							}
							break;
						}
						// exit
						case sEXIT: {
							// Exit also goes through the ad request; the quitting flag set by
							// end() then makes the ad callback quit.
							changeMenu(mPLAY);
						}
						break;
					}
				} // main menu
			}
		} // fire
		// clear keys
		keyReleased = 0;
		// Both key slots are cleared every pass, so each press acts once; a held up or down key is
		// re-injected from keyLast on every pass after 500 ms until it is released.
		keyPressed = 0;
	}

	// quit
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void quit() {
		// Clears the dialog flag, stops the run loop through active, cancels the countdown,
		// releases the banks and tells the interface to quit; any failure is swallowed.
		FASTTrigger.isInDialog = false;
		try {
			// close thread & objects
			active = false;
			quitGame = -1;

			// free memory
			freeAll();

			// quit
			drmInterface.DRMQuit();
		} catch (Throwable x) {
		}
	}

	/**
	 * Same steps as quit, reached from the buy option.
	 */
	private void quitAll() {
		FASTTrigger.isInDialog = false;
		try {
			// close thread & objects
			active = false;
			quitGame = -1;

			// free memory
			freeAll();

			// quit
			drmInterface.DRMQuit();
		} catch (Throwable x) {
		}
	}

	/**
	 * Called when the ad finishes: after end() it quits; otherwise it sets startGame, which the
	 * run loop picks up after its next repaint.
	 */
	public final void returnFromAdStartOrEnd() {
		FASTTrigger.isInDialog = false;
		if (quitting == true) {
			quit();
		} else {
			startGame = true;
		}
	}

	/**
	 * Stops the run loop and releases the banks without notifying the interface.
	 */
	public final void closeDRMCanvas() {
		active = false;
		startGame = false;

		// free memory
		freeAll();
	}

	// call game
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public final void startGame() {
		// Runs on the canvas thread from run(); clearing active ends the loop after this pass, and
		// the banks are freed before DRMStartGame hands control to the game.
		FASTTrigger.isInDialog = false;
		try {
			// close thread & objects
			active = false;
			startGame = false;

			// free memory
			freeAll();

			// start game
			drmInterface.DRMStartGame();
		} catch (Throwable x) {
		}

		FASTTrigger.isInDialog = false;
	}

	// run
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public final void run() {
		// Each pass handles keys unless in the play state, repaints and waits for the paint to
		// finish, sleeps 20 ms, then checks the start and quit flags. With QUIT_DELAY 10 the buy
		// path quits after ten passes, at least 200 ms.
		while (active) {
			if (curMenu != mPLAY) {
				handleKeys();
			}

			// handleKeys can end the canvas through quitAll, so active is checked again before
			// repainting.
			if (active == false)
				break;

			// update
			repaint();
			serviceRepaints();

			// wait next loop
			doSync(20);

			// prepare to call game
			if (startGame) {
				startGame();
			}

			// menu leave
			if (quitGame > 0) {
				quitGame--;
				if (quitGame == 0) {
					quit();
				}
			}

		}
	}

	/**
	 * Empty hooks with no behavior.
	 */
	public void constructorMainApp() {
	}

	public void startMainApp() {
	}
}
