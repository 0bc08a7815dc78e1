/*
 * Runs a touch-driven mobile game shell as a screen state machine: language choice, sound prompt
 * and logos, splash, main menu with options, help, scores, about and exit screens, a licence
 * check, a purchase screen, and hand-off to the level screen. The run thread loops at a fixed
 * frame time, computing newly pressed keys, repainting, and then updating the current screenState.
 * Screens share static fields, above all screenState and stateStep, where stateStep -1 means the
 * screen must load its strings and images on its next update and then raises stateStep to 0. Taps
 * are stored by pointerPressed and cleared by pointerReleased or consumeTap, so most updates
 * hit-test a single point against fixed 360x640 rectangles.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {

	private Thread gameThread;
	/**
	 * Both fonts are built in the constructor and used by every static drawing helper here, so
	 * those helpers need an instance to exist first.
	 */
	public static TextRenderer whiteFont, headerFont;

	/**
	 * Set by hideNotify and cleared by showNotify; while true, run skips all state updates and
	 * paint draws nothing outside the small-screen message.
	 */
	private boolean paused;

	static Image loadingImage;
	public static SoundPlayer soundManager;

	/**
	 * Each row pairs a language name shown on the selection screen with the string-table resource
	 * loaded for it; the row index is also the index into selectLabels.
	 */
	private static String[][] languageTable = { { "English", "/STR_ID_EN.bin" }, { "Francais", "/STR_ID_FR.bin" },
			{ "Deutsche", "/STR_ID_GER.bin" }, { "Italiano", "/STR_ID_IT.bin" }, { "Espanol", "/STR_ID_ESP.bin" } };
	public static String languageFile = "/STR_ID_EN.bin";
	/**
	 * Current screen: 12 language, 9 sound prompt and logos, 0 splash, 1 main menu, 3 help, 4
	 * options, 5 about, 6 exit confirmation, 7 level, 8 licence check, 10 scores, 15 purchase; run
	 * sets 12 before its first frame.
	 */
	private static int screenState = -1;
	/**
	 * -1 tells the current screen to load on its next update; screens change it back to -1
	 * whenever they leave so the next screen loads afresh.
	 */
	private static int stateStep = -1;
	private static boolean stopped = false;
	/**
	 * Start of the current frame, used by run to pad each frame to 66 ms.
	 */
	private static long lastFrameTime = System.currentTimeMillis();
	/**
	 * True while the width is not 360; paint then shows only the localized notice and update still
	 * runs.
	 */
	private boolean smallScreen;
	private String dialogText;
	private String englishLabel, frenchLabel, germanLabel, spanishLabel, italianLabel;

	/**
	 * Key flags held on the previous frame, kept only to find the keys that went down since.
	 */
	private static int previousKeyBits;

	/**
	 * Live key flags, set and cleared by the key callbacks through mapKeyToFlag.
	 */
	private static int keyBits;

	/**
	 * Flags that are down this frame and were up last frame; isKeyDown reads this.
	 */
	private static int pressedKeys;

	private Image skyImage, frontBgImage, backBgImage, groundImage;
	private Image patchImage;

	/**
	 * -1 means no tap; pointerPressed stores a tap and consumeTap or pointerReleased clears it, so
	 * each tap is acted on in at most one update in the screens that call consumeTap.
	 */
	public static int pointerX = -1, pointerY = -1;

	// licence
	private String messageText;
	private boolean messageShown = false;
	private ByteDecoder recordStore;

	// splash
	public static int frameCounter = 0;
	private Image splashImage;
	private boolean splashReady = false;
	private String splashText;
	// common main menu
	private static String selectLabel, backLabel;
	/**
	 * The very String objects held in the label fields, so the main menu picks the chosen action
	 * by comparing references against those fields.
	 */
	private static String[] menuItems;
	/**
	 * False makes the main menu run one loading step per frame; every screen that returns to the
	 * menu clears it, so the menu assets and button rectangles are rebuilt each time.
	 */
	private static boolean menuReady;
	private static boolean wideLayout;
	private String startLabel, optionsLabel, scoresLabel, aboutLabel, exitLabel;
	private static String helpLabel;
	private String loadingText;
	/**
	 * Loading step 0 to 10 for runLoadStep; it also drives the progress bar drawn while the menu
	 * loads.
	 */
	private byte loadStep;
	private static SpriteSheet menuSprites;
	/**
	 * Sprite frame numbers of the icons for the current list: six for the main menu, three for
	 * options.
	 */
	static int[] menuIndices;
	/**
	 * Once set by an arrow tap, it makes the screens count frameCounter up to 11 and makes the
	 * arrows blink while their flag is set.
	 */
	static boolean buttonPressed;
	/**
	 * Index 0 is the left or previous arrow and index 1 the right or next arrow; 1 makes that
	 * arrow blink until frameCounter passes 10.
	 */
	static byte[] buttonFlags;
	// level selection
	private static int headerX, headerY;
	private MenuScreen levelScreen;
	/**
	 * Highlighted row on the language screen and selected item on the main menu; runLoadStep
	 * resets it to 0.
	 */
	private static int menuSelection = 0;
	private static byte helpPage;
	private static String[] helpTexts;
	private static String helpPage0Text, helpPage1Text, helpPage2Text;
	private static String helpPage3Title, helpPage3Text, helpPage4Title, helpPage4Text, helpPage5Text;
	private static int[] pageButtonRects;
	private static SpriteSheet hudSprites;
	private static byte helpPageCount;
	// options
	private String[] optionItems;
	private String soundLabel, hapticLabel, soundOnLabel, soundOffLabel, hapticOnLabel, hapticOffLabel, resetLabel,
			dialogPrompt;
	/**
	 * 0 for the plain options list, 1 while the reset confirmation box is open; arrows only act at
	 * 0.
	 */
	private int subMenuState;
	private int menuCursor;
	// about
	private String appName, aboutText, appVersion;
	private Font defaultFont = Font.getDefaultFont();

	/**
	 * Running baseline for the two escape-code text drawers; each call resets it before drawing.
	 */
	private static int textY = 640;

	// synqua
	private byte splashFrames;

	private Image ackImage;

	private Image synquaImage;
	private static String promptText;
	private static String softKeyLeft;
	private static String softKeyRight;

	// sound
	private boolean showingSound;

	private Image soundImage;

	public static boolean vibrationOn;

	// bounding boxes of the arrow and fire buttons
	public static int[] buttonRects;

	private int careerBest;
	private int arcadeBest;

	private byte[] scoreBytes;
	private String careerBestLabel;
	private String arcadeBestLabel;

	/**
	 * x, y, width and height of sprite frame 28, filled in white behind the scores.
	 */
	private int[] boxRect;

	private String[] languageNames;

	/**
	 * Left soft key label for each language row, indexed the same way as languageTable.
	 */
	private String[] selectLabels = { "Select", "SELECT.", "W\u00c4HLEN", "SELEZ.", "ELEGIR" };

	private boolean languageChosen;

	private byte tickCounter = 0;

	private boolean purchaseFailed;

	private String purchaseMessage = "";

	/**
	 * Sound state for playSound and stopSound: pendingSound and pendingLoops are the request,
	 * currentSound and currentLoops what is playing; -1 means none.
	 */
	private static Player player = null;
	private static int pendingSound = -1;
	private static int pendingLoops = 0;
	private static int currentSound = -1;
	private static int currentLoops = 0;

	public static boolean soundOn = false;

	// the files that playSound plays, by sound index
	private static String[] soundFiles = new String[2];

	static {
		soundFiles[0] = "intro.mid";
		soundFiles[1] = "ingame.mid";
	}

	/**
	 * Loads both bitmap fonts, turns on full-screen mode, loads the loading image and creates the
	 * sound manager; the palette arrays are only printed through describePalette.
	 */
	public GameCanvas() {
		whiteFont = new TextRenderer( "/whitefont.png", "/whitefont.bin", (byte) 5, (byte) 2);
		int[] palA = new int[] { 0xFF010101, 0xFF2D2D2D, 0xFF4D4D4D, 0xFF777777, 0xFF808080, 0xFF8D8D8D, 0xFFF7F7F7 };
		int[] palB = new int[] { 0xFFE7E7E7, 0xFFD2D2D2, 0xFFB2B2B2, 0xFF888888, 0xFF7F7F7F, 0xFF727272, 0xFF080808 };
		System.out.println("LoadFont:" + whiteFont.describePalette(palA, palB));

		headerFont = new TextRenderer("/header_M.png", "/header_M.bin", (byte) 5, (byte) 2);
		setFullScreenMode(true);
		paused = false;

		loadingImage = Actor.loadImage("/loading.png");
		soundManager = new SoundPlayer();
	}

	/**
	 * Starts the game loop on a new thread and clears the stop flag that run checks each frame.
	 */
	public final void start() {
		(gameThread = new Thread(this)).start();
		stopped = false;
	}

	/**
	 * Sets the flag that ends run's loop after its current frame; the thread is not interrupted,
	 * so a frame in progress finishes.
	 */
	public final void stop() {
		stopped = true;
		gameThread = null;
	}

	/**
	 * Restores sound when the canvas is shown again and clears paused; in a level the sound choice
	 * depends on the scene mode and MenuScreen.state, and clearScene is called on the level either
	 * way.
	 */
	public final void showNotify() {
		System.out.println("showNotify called ........");
		switch (screenState) {
		case 7: // in level
			System.out.println("levelselection value" + levelScreen);
			if (levelScreen.scene.mode == 8) {
				soundManager.load(true);
			} else if (MenuScreen.state == 6
					&& (levelScreen.scene.mode == 2 || levelScreen.scene.mode == 3
							|| levelScreen.scene.mode == 4)) {
				soundManager.resume();
			}
			levelScreen.clearScene();

			break;
		case 1: // main menu
			soundManager.resume();// resume for main menu
			break;
		}

		paused = false;
	}

	/**
	 * Stops all sound, pauses a running level, and sets paused so run skips updates until
	 * showNotify.
	 */
	public final void hideNotify() {
		System.out.println("hideNotify called ........");
		soundManager.stopSound();
		switch (screenState) {
		case 7: // in level
			System.out.println("levelselection value" + levelScreen);
			levelScreen.pauseGame();
			break;
		}
		paused = true;
	}

	/**
	 * Game loop: one pass is input edge detection, a size check, a synchronous repaint, the update
	 * of the current screen, then a sleep to fill 66 ms.
	 */
	public final void run() {

		// The first screen is language selection; every later state is reached from there.
		screenState = 12; // select language
		while (!stopped) {

			// Edge detection: with 16 held last frame and 16 plus 1 held now, pressedKeys is 17 &
			// ~16 = 1, so only the new key counts.
			pressedKeys = keyBits & ~previousKeyBits;
			previousKeyBits = keyBits;

			// A width other than 360 is handled once here; after that smallScreen stays true until
			// the platform calls sizeChanged with width 360.
			if (getWidth() != 360 && !smallScreen) {
				sizeChanged(getWidth(), getHeight());
			}

			// serviceRepaints blocks until paint finishes, so each frame draws the state as it
			// stood before this frame's update.
			repaint();
			serviceRepaints();

			if (!paused) {

				switch (screenState) {
				case 0: // splash
					// First frame of the splash: load its image and the strings it and the menu
					// need, then release the string table.
					if (stateStep == -1) {
						splashImage = Actor.loadImage("/splash.png");
						GameUtil.loadText(languageFile);
						splashText = GameUtil.getString(11);
						// assign strings for the common menu
						selectLabel = GameUtil.getString(17);
						backLabel = GameUtil.getString(18);

						loadingText = GameUtil.getString(7); // menu loading
																// message

						GameUtil.clearText();
						stateStep++;
					}

					// splashReady is set by paint once the image has been drawn, so a tap before
					// the first draw does not skip the splash.
					if (GameUtil.pointInRect(pointerX, pointerY, 0, 0, 360, 640) && splashReady) {
						splashImage = null;
						splashText = null;
						stateStep = -1;

						menuReady = false;
						screenState = 1;
					}

					frameCounter++;
					break;
				case 1: // main menu
					// Until menuReady, each frame does one load step; the menu takes 11 frames to
					// load.
					if (!menuReady) { // load menu assets
						runLoadStep();
					} else {
						// The left arrow rectangle; subMenuState 0 keeps arrows inactive while a
						// dialog is open.
						if (subMenuState == 0 && GameUtil.pointInRect(pointerX, pointerY, buttonRects[0],
								buttonRects[1], buttonRects[2], buttonRects[3])) {
							buttonPressed = true;
							buttonFlags[0] = 1;
							// Moves back one item with wrap-around: with 6 items and selection 0,
							// (0 + 6 - 1) % 6 = 5, the last item.
							menuSelection = (menuSelection + menuItems.length - 1) % menuItems.length;

						} else if (subMenuState == 0 && GameUtil.pointInRect(pointerX, pointerY, buttonRects[4],
								buttonRects[5], buttonRects[6], buttonRects[7])) {
							buttonPressed = true;
							buttonFlags[1] = 1;
							// Moves forward one item with wrap-around: with 6 items, 5 becomes (5
							// + 1) % 6 = 0.
							menuSelection = (menuSelection + 1) % menuItems.length;

						} else {
							// Fire is either the centre button rectangle or the 80x80 left soft
							// key area at the bottom-left corner.
							if (GameUtil.pointInRect(pointerX, pointerY, buttonRects[8], buttonRects[9], buttonRects[10],
									buttonRects[11]) || GameUtil.pointInRect(pointerX, pointerY, 0, 560, 80, 80)) {
								System.out.println("fire pressed " + menuItems[menuSelection]);
								System.out.println("string value" + exitLabel);
								// Reference comparison works because menuItems was filled from
								// these same label fields in runLoadStep.
								if (menuItems[menuSelection] == startLabel) {

									soundManager.stopSound();
									levelScreen = new MenuScreen();
									screenState = 7;
									startLabel = null;
									optionsLabel = null;
									helpLabel = null;
									scoresLabel = null;
									aboutLabel = null;
									exitLabel = null;
									menuItems = null;

									menuReady = false;
									menuSprites = null;
									// release the menu background images
									frontBgImage = null;
									backBgImage = null;
									skyImage = null;
									groundImage = null;
									patchImage = null;

									// Before the level screen starts, the menu strings, sprites,
									// background images and sounds are released; returning to the
									// menu reloads them because menuReady is now false.
									soundManager.unload();

								} else if (menuItems[menuSelection] == helpLabel) {
									screenState = 3;

								} else if (menuItems[menuSelection] == optionsLabel) {
									screenState = 4;

								} else if (menuItems[menuSelection] == scoresLabel) {
									screenState = 10;

								} else if (menuItems[menuSelection] == aboutLabel) {
									screenState = 5;

								} else if (menuItems[menuSelection] == exitLabel) {
									screenState = 6;
									System.out.println("faltu........");
									stateStep = -1;
								}

								// Any screen except the menu itself and the exit box, which
								// already set it, gets stateStep -1 so it loads on its next
								// update.
								if (screenState != 1 && screenState != 6) {
									stateStep = -1;
								}
							}
						}
						consumeTap();
						// Blink timer: after an arrow tap frameCounter counts each frame and, once
						// past 10, both arrow flags clear and the count restarts at 0.
						if (frameCounter > 10) {
							frameCounter =0;
							if ( buttonFlags[0] == 1 ) 
								buttonFlags[0] = 0;
							if ( buttonFlags[1] == 1 ) 
								buttonFlags[1] = 0;									
						} else if ( buttonPressed ) frameCounter ++;
					}
					break;
				case 3: // help pages
					if (!updateHelpPages()) {
						screenState = 1;
					}
					consumeTap();
					break;
				case 4: // options
					// Options load: reset cursor and dialog, load the on/off labels for the
					// current sound and vibration settings, and replace the menu's button
					// rectangles with the options screen's arrows and centre button.
					if (stateStep == -1) {
						menuCursor = 0;
						subMenuState = 0;
						menuIndices = new int[] { 7, 6, 14 };

						recordStore = new ByteDecoder();
						// Header centre x is 360 minus half of sprite 24's width, so a 200-pixel
						// header is centred at x 260.
						headerX = 360 - (menuSprites.getWidth(24) >> 1);
						headerY = menuSprites.getY(33)
								+ (menuSprites.getHeight(33) >> 1);
						GameUtil.loadText(languageFile);
						soundOnLabel = GameUtil.getString(39);
						soundOffLabel = GameUtil.getString(40);
						hapticOnLabel = GameUtil.getString(41);
						hapticOffLabel = GameUtil.getString(42);
						resetLabel = GameUtil.getString(43);
						dialogPrompt = GameUtil.getString(45);
						softKeyLeft = GameUtil.getString(1);
						softKeyRight = GameUtil.getString(2);
						GameUtil.clearText();

						if (soundOn) {
							soundLabel = soundOnLabel;
						} else {
							soundLabel = soundOffLabel;
						}
						if (vibrationOn) {
							hapticLabel = hapticOnLabel;
						} else {
							hapticLabel = hapticOffLabel;
						}
						// The list holds the current label objects, so a later reference
						// comparison tells which option the cursor is on.
						optionItems = new String[] { soundLabel, hapticLabel, resetLabel };

						buttonFlags = new byte[2];
						buttonRects = new int[12];
						// allocate the buttons bounding box indices
						int[] buttonA = menuSprites.getRect(30);
						buttonRects[0] = buttonA[0];
						buttonRects[1] = buttonA[1];
						buttonRects[2] = buttonA[2];
						buttonRects[3] = buttonA[3];
						int[] buttonB = menuSprites.getRect(31);
						buttonRects[4] = buttonB[0];
						buttonRects[5] = buttonB[1];
						buttonRects[6] = buttonB[2];
						buttonRects[7] = buttonB[3];
						int[] buttonC = menuSprites.getRect(23);
						buttonRects[8] = buttonC[0];
						buttonRects[9] = buttonC[1];
						buttonRects[10] = buttonC[2];
						buttonRects[11] = buttonC[3];

						if (stateStep == -1) {
							stateStep++;
						}
					}

					// Bottom-right 80x80 area is back: it first closes the reset box if open,
					// otherwise it leaves options and frees its strings.
					if (GameUtil.pointInRect(pointerX, pointerY, 280, 560, 80, 80)) { // back
																						// button
						if (subMenuState == 1) {
							subMenuState = 0;
						} else {
							stateStep = -1;
							screenState = 1;

							optionItems = null;
							soundLabel = null;
							hapticLabel = null;
							soundOnLabel = null;
							soundOffLabel = null;
							hapticOnLabel = null;
							hapticOffLabel = null;
							resetLabel = null;
							dialogPrompt = null;
							subMenuState = 0;
							// The menu reloads, rebuilding buttonRects from the menu sprites, and
							// the menu music restarts if sound is on.
							menuReady = false;
							menuIndices = null;
							if (soundOn) {
								soundManager.play(0, -1);
							}

							buttonRects = null;
						}
					} else if (subMenuState == 0 && GameUtil.pointInRect(pointerX, pointerY, buttonRects[0],
							buttonRects[1], buttonRects[2], buttonRects[3])) { // left
																				// arrow
						buttonPressed = true;
						// Arrows move the options cursor with wrap-around over the three options.
						buttonFlags[0] = 1;
						menuCursor--;
						if (menuCursor < 0) {
							menuCursor = optionItems.length - 1;
						}
					} else if (subMenuState == 0 && GameUtil.pointInRect(pointerX, pointerY, buttonRects[4],
							buttonRects[5], buttonRects[6], buttonRects[7])) { // right
																				// arrow
						buttonPressed = true;
						buttonFlags[1] = 1;
						menuCursor++;
						if (menuCursor > optionItems.length - 1) {
							menuCursor = 0;
						}
					} else {
						if (GameUtil.pointInRect(pointerX, pointerY, 0, 560, 80, 80) || // soft
																						// key
								GameUtil.pointInRect(pointerX, pointerY, buttonRects[8], buttonRects[9], buttonRects[10],
										buttonRects[11])) { // center
															// button
							if (subMenuState == 1) { // reset the player's save
														// data and
														// go back to options
														// menu
								recordStore.open();
								recordStore.load();
								// Zeroes save bytes 13 to 20, the same bytes loadScoreScreen reads
								// for both best scores, so the reset clears both.
								ByteDecoder.writeByte((byte) 13, (byte) 0);
								ByteDecoder.writeByte((byte) 14, (byte) 0);
								ByteDecoder.writeByte((byte) 15, (byte) 0);

								ByteDecoder.writeByte((byte) 16, (byte) 0);
								ByteDecoder.writeByte((byte) 17, (byte) 0);
								ByteDecoder.writeByte((byte) 18, (byte) 0);
								ByteDecoder.writeByte((byte) 19, (byte) 0);
								ByteDecoder.writeByte((byte) 20, (byte) 0);
								recordStore.save();
								recordStore.close();

								subMenuState = 0;
							} else if (optionItems[menuCursor] == soundLabel) {

								// Toggling swaps the label object both in soundLabel and in the
								// list so the reference comparison above still matches on the next
								// tap.
								if (soundOn == false) {
									soundOn = true;
									soundLabel = soundOnLabel;
								} else {
									soundOn = false;
									soundLabel = soundOffLabel;
									soundManager.stopSound();

								}
								// Turning sound on only sets the flag; the music starts when
								// options is left through the back button.
								optionItems[menuCursor] = soundLabel;
							} else if (optionItems[menuCursor] == hapticLabel) {

								if (vibrationOn == false) {
									vibrationOn = true;
									hapticLabel = hapticOnLabel;
									// Vibrates once so the user feels the setting take effect.
									vibrate(100);
								} else {
									vibrationOn = false;
									hapticLabel = hapticOffLabel;
								}
								optionItems[menuCursor] = hapticLabel;

							} else if (optionItems[menuCursor] == resetLabel && subMenuState == 0) {

								// Selecting reset only opens the confirmation box; the save is
								// cleared on the next fire while subMenuState is 1.
								subMenuState = 1;

							}
						}
					}
					consumeTap();
					if (frameCounter > 10) {
						frameCounter =0;
						if ( buttonFlags[0] == 1 ) 
							buttonFlags[0] = 0;
						if ( buttonFlags[1] == 1 ) 
							buttonFlags[1] = 0;									
					} else if ( buttonPressed ) frameCounter ++;
					break;
				case 5: // about
					// About loads on its first frame; loadAboutScreen raises stateStep itself.
					if (stateStep == -1) {
						loadAboutScreen();

					}
					// Back frees the about strings and clears menuReady so the menu reloads.
					if (GameUtil.pointInRect(pointerX, pointerY, 280, 560, 80, 80)) { // back
																						// button
						stateStep = -1;
						aboutText = null;
						appName = null;
						appVersion = null;
						screenState = 1;

						menuReady = false;
					}

					break;
				case 6: // exit confirmation

					// Loads the exit question and soft key labels once, then the box is drawn over
					// the main menu.
					if (stateStep == -1) {
						GameUtil.loadText(languageFile);
						dialogPrompt = GameUtil.getString(4);
						softKeyLeft = GameUtil.getString(1);
						softKeyRight = GameUtil.getString(2);
						GameUtil.clearText();
						stateStep++;
					}
					if (GameUtil.pointInRect(pointerX, pointerY, 280, 560, 80, 80)) { // back
																						// button
						dialogPrompt = null;
						stateStep = -1;

						softKeyLeft = null;
						softKeyRight = null;
						screenState = 1;

						break;
					}
					// The left soft key confirms: sound stops before the application is destroyed.
					if (GameUtil.pointInRect(pointerX, pointerY, 0, 560, 80, 80)) { // confirm exit
						soundManager.stopSound();
						SYN_SSSI.instance.destroyApp(true);
					}
					break;
				case 7: // in level
					// update returning false ends the level; the menu then reloads since menuReady
					// was cleared when the level started.
					if (!levelScreen.update()) {
						levelScreen = null;
						screenState = 1;
					}
					break;
				case 8: // licence check
					// messageShown is set only after the check completes without an exception, so
					// a failing check runs again next frame.
					if (!messageShown) {
						checkLicense();
					}
					break;
				case 9: // sound prompt and logo screens
					if (stateStep == -1) {

						// Loading is spread over frames: tick 0 loads strings, tick 1 loads
						// images, and after ten ticks stateStep becomes 0 while paint shows a
						// progress bar.
						if (tickCounter == 0) {
							GameUtil.loadText(languageFile);
							showingSound = true;
							promptText = GameUtil.getString(5);
							softKeyLeft = GameUtil.getString(1);
							softKeyRight = GameUtil.getString(2);
							GameUtil.clearText();
						} else if (tickCounter == 1) {
							ackImage = Actor.loadImage("/ack.png");
							synquaImage = Actor.loadImage("/synqua.png");
							soundImage = Actor.loadImage("/sound.png");
							splashFrames = 0;
							vibrationOn = true;
						}

						tickCounter++;
						if (tickCounter > 9) {
							stateStep++;
						}
					}
					// Left soft key turns sound on and right soft key turns it off; either ends
					// the prompt and starts the logo sequence.
					if (GameUtil.pointInRect(pointerX, pointerY, 0, 560, 80, 80)) { // sound on

						if (showingSound) {
							soundOn = true;

							showingSound = false;
						}

					} else if (GameUtil.pointInRect(pointerX, pointerY, 280, 560, 80, 80)) { // sound off

						if (showingSound) {
							soundOn = false;

							showingSound = false;
						}

					}

					// After the prompt, splashFrames counts frames: paint shows the first logo for
					// values 0 to 31 and the second from 32, and after 64 the images are freed and
					// the splash starts.
					if (!showingSound) {
						frameCounter++;
						if (splashFrames > 64) {
							ackImage = null;
							synquaImage = null;
							promptText = null;
							soundImage = null;
							screenState = 0;
							stateStep = -1;
							break;
						}
						splashFrames++;
					}
					break;
				case 10: // score screen
					// Scores load once; back frees the labels and clears menuReady.
					if (stateStep == -1) {
						loadScoreScreen();
					}
					if (GameUtil.pointInRect(pointerX, pointerY, 280, 560, 80, 80)) { // back
																						// button
						stateStep = -1;
						screenState = 1;

						menuReady = false;
						careerBestLabel = null;
						arcadeBestLabel = null;
					}
					break;
				case 12: // select language
					// Copies the language names out of languageTable for display on the first
					// frame.
					if (stateStep == -1) {
						System.out.println("STR_SELECT_ARRAY" + selectLabels[0]);
						languageNames = new String[languageTable.length];
						for (int i = 0; i < languageTable.length; i++) {
							languageNames[i] = languageTable[i][0];
						}
						languageChosen = false;
						stateStep++;
					}
					// Row i is hit-tested at y 160 + i*55 - 8, height 36; row 2 covers y 262 to
					// 297, matching the highlight bar paint draws.
					for (int i = 0; i < languageNames.length; i++) {
						if (GameUtil.pointInRect(pointerX, pointerY, 0, 160 + i * 55 - 8, 360, 36)) {

							menuSelection = i;
						}
					}
					// The left soft key confirms the highlighted row, which picks the string file
					// used by every later screen.
					if (GameUtil.pointInRect(pointerX, pointerY, 0, 560, 80, 80)) { // select
																						// button
						stateStep = -1;
						screenState = 9;

						languageNames = null;
						// menuSelection is the row last tapped, or 0 if no row was tapped.
						languageFile = languageTable[menuSelection][1];

						GameUtil.loadText(languageFile);
						softKeyLeft = GameUtil.getString(1);
						softKeyRight = GameUtil.getString(2);
						exitLabel = GameUtil.getString(16);
						GameUtil.clearText();
						tickCounter = 0;
						purchaseFailed = false;
						languageChosen = true;
					}
					break;
				case 15: // buy game
					handlePurchase();
					break;
				}

			}
			try {
				// a fixed frame time of about 15 frames a second
				long wait = lastFrameTime + 66 - System.currentTimeMillis();
				// Sleeps only for what is left of 66 ms: a frame that took 20 ms sleeps 46 ms, and
				// a frame longer than 66 ms does not sleep.
				if (wait > 0) {
					Thread.sleep(wait);
				}
				lastFrameTime = System.currentTimeMillis();
			} catch (Exception ex) {
			}

		} // game loop

	} // run

	/**
	 * Called by the platform and by run; any width other than 360 switches to a notice screen and
	 * pauses the game, and width 360 clears the notice and resumes.
	 */
	public final void sizeChanged(int w, int h) {

		setFullScreenMode(true);

		// Before a language is chosen, string 107 is loaded from every language file so the notice
		// can show all five; afterwards only the chosen language is loaded.
		if (w != 360) {
			smallScreen = true;
			if (languageChosen) {
				GameUtil.loadText(languageFile);
				dialogText = GameUtil.getString(107);
				GameUtil.clearText();
			} else {
				GameUtil.loadText(languageTable[0][1]);
				englishLabel = GameUtil.getString(107);
				GameUtil.clearText();
				GameUtil.loadText(languageTable[1][1]);
				frenchLabel = GameUtil.getString(107);
				GameUtil.clearText();
				GameUtil.loadText(languageTable[2][1]);
				germanLabel = GameUtil.getString(107);
				GameUtil.clearText();
				GameUtil.loadText(languageTable[3][1]);
				italianLabel = GameUtil.getString(107);
				GameUtil.clearText();
				GameUtil.loadText(languageTable[4][1]);
				spanishLabel = GameUtil.getString(107);
				GameUtil.clearText();
			}
			// Pausing here stops sound and a running level while the notice is shown.
			hideNotify();
		} else {
			smallScreen = false;
			dialogText = null;
			englishLabel = null;
			frenchLabel = null;
			germanLabel = null;
			italianLabel = null;
			spanishLabel = null;
			showNotify();
		}

	}

	/**
	 * Key callbacks only set or clear bits; run turns them into pressed edges once per frame.
	 */
	public final void keyPressed(int keyCode) {
		keyBits |= mapKeyToFlag(keyCode);
	}

	public final void keyRepeated(int keyCode) {
		keyBits |= mapKeyToFlag(keyCode);
	}

	public final void keyReleased(int keyCode) {
		keyBits &= ~mapKeyToFlag(keyCode);
	}

	/**
	 * Maps a key code to one bit flag: fire 16, down 8, right 2, left 4 for up, 1 for left, soft
	 * keys 32 and 64, and further bits for the other codes; unknown codes return 0.
	 */
	private static int mapKeyToFlag(int keyCode) {
		int keyFlag = 0;
		switch (keyCode) {
		case -5:
		case Canvas.KEY_NUM5:
			keyFlag = 16;
			break;
		case -2:
		case Canvas.KEY_NUM8:
			keyFlag = 8;
			break;
		case -4:
		case Canvas.KEY_NUM6:
			keyFlag = 2;
			break;
		case -3:
		case Canvas.KEY_NUM4:
			keyFlag = 1;
			break;
		case -1:
		case Canvas.KEY_NUM2:
			keyFlag = 4;
			break;
		case -7:
			keyFlag = 64;
			break;
		case Canvas.KEY_NUM1:
			keyFlag = 128;
			break;
		case -6:
			keyFlag = 32;
			break;

		// Each pair of codes below shares one flag, several reusing the flags of the keypad keys
		// above.
		case 66:
		case 98:
			keyFlag = 8;
			break;
		case 89:
		case 121:
			keyFlag = 256;
			break;
		case 72:
		case 104:
			keyFlag = 2;
			break;
		case 70:
		case 102:
			keyFlag = 1;
			break;
		case 84:
		case 116:
			keyFlag = 4;
			break;
		case 71:
		case 103:
			keyFlag = 16;
			break;
		case 82:
		case 114:
			keyFlag = 128;
			break;
		case 86:
		case 118:
			keyFlag = 512;
			break;
		case 77:
		case 109:
			keyFlag = 2048;
			break;
		case 78:
		case 110:
			keyFlag = 1024;
			break;
		}

		// unmapped keys: recognise soft keys by their name
		String keyString = keyFlag == 0 ? SYN_SSSI.canvas.getKeyName(keyCode) : "";
		// Fallback for unmapped codes whose key name mentions SOFT or ACTION: a name with 1 or L
		// gives 32, and a name with 2 or R gives 64, the second test overriding the first, so
		// RIGHT SOFT gives 64 and LEFT SOFT gives 32.
		if (keyFlag == 0
				&& (keyString.toUpperCase().indexOf("SOFT") >= 0 || keyString.toUpperCase().indexOf("ACTION") >= 0)) {

			if (keyString.toUpperCase().indexOf("1") >= 0) {
				keyFlag = 32;
			} else if (keyString.toUpperCase().indexOf("L") >= 0) {
				keyFlag = 32;
			}

			if (keyString.toUpperCase().indexOf("2") >= 0) {
				keyFlag = 64;
			} else if (keyString.toUpperCase().indexOf("R") >= 0) {
				keyFlag = 64;
			}

		}

		return keyFlag;
	}

	/**
	 * True only when every bit of the mask was newly pressed this frame; a mask of 17 needs both
	 * 16 and 1, and a mask of 0 is always true.
	 */
	public static boolean isKeyDown(int keyMask) {
		if ((pressedKeys & keyMask) == keyMask) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Draws the current screen; the menu background and frame sprites are drawn first for
	 * menu-style screens, then the screen-specific content.
	 */
	public final void paint(Graphics g) {

		// The narrow-screen notice replaces all other drawing: one boxed message after language
		// choice, or the five language versions before it.
		if (smallScreen) {
			if (languageChosen) {
				g.setColor(0);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.drawRect(29, (getHeight() >> 1) - 1, 299, 94);
				g.setColor(0xffffff);
				g.fillRect(30, (getHeight() >> 1), 298, 93);
				whiteFont.setStyle(0);
				whiteFont.drawWrapped(g, dialogText, 180, (getHeight() >> 1) + 46,
						Graphics.HCENTER | Graphics.VCENTER, 298);
				return;
			}

			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			whiteFont.setStyle(0);
			whiteFont.drawText(g, englishLabel, 320, 30, Graphics.HCENTER | Graphics.VCENTER);
			whiteFont.drawText(g, frenchLabel, 320, 60, Graphics.HCENTER | Graphics.VCENTER);
			whiteFont.drawText(g, germanLabel, 320, 90, Graphics.HCENTER | Graphics.VCENTER);
			whiteFont.drawText(g, italianLabel, 320, 120, Graphics.HCENTER | Graphics.VCENTER);
			whiteFont.drawText(g, spanishLabel, 320, 150, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		// While paused nothing is drawn, so the last frame stays on screen.
		if (paused) {
			return;
		}
		// Background only after the menu assets are loaded, and not for the splash, exit box or
		// level, which draw their own.
		if (menuReady && screenState != 0 && screenState != 6 && screenState != 7) {
			drawBackground(g, groundImage, patchImage);
			// Text screens use header sprite 33, options uses sprite 24, and the others use sprite
			// 0.
			if (screenState == 5 || screenState == 10 || screenState == 3 || screenState == 14) {
				menuSprites.draw(g, 33, 0, 0);
			} else if (screenState == 4) {
				menuSprites.draw(g, 24, 0, 0);
			}
			if (screenState != 5 && screenState != 10 && screenState != 3 && screenState != 14) {
				menuSprites.draw(g, 0, 0, 0);
			}
			if (screenState == 1) {

				menuSprites.draw(g, 1, 0, 0);
			}
		}

		switch (screenState) {
		case 12: // select language
			if (stateStep != -1) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, 360, 640);
				whiteFont.setStyle(0);
				// The highlighted row gets a yellow bar and the soft key label in that row's
				// language.
				for (int i = 0; i < languageNames.length; i++) {
					if (i == menuSelection) {
						g.setColor(0xfcec7f);
						g.fillRect(0, 160 + i * 55 - 8, 360, 36);
						drawSoftKeys(g, selectLabels[i], "");
					}
					whiteFont.drawText(g, languageNames[i], 180, 160 + i * 55, Graphics.TOP | Graphics.HCENTER);
				}

			}
			break;
		case 15: // buy game
			GameUtil.clearScreen(g);
			if (stateStep == -1) {
				System.out.println("coming in paint...");
				// tickCounter is wrapped into 0 to 9 here so the progress bar cycles while
				// waiting.
				tickCounter %= 10;
				GameUtil.drawProgressBar(g, 100, 10, tickCounter);
			} else {
				whiteFont.setStyle(0);
				whiteFont.drawText(g, purchaseMessage, 180, 320, Graphics.HCENTER | Graphics.VCENTER);
				if (purchaseFailed) {
					drawSoftKeys(g, "", exitLabel);
				} else {
					drawSoftKeys(g, softKeyLeft, softKeyRight);
				}
			}
			break;
		case 9: // sound prompt and logo screens
			GameUtil.clearScreen(g);
			if (stateStep == -1) {
				System.out.println("coming in paint...");
				tickCounter %= 10;
				GameUtil.drawProgressBar(g, 100, 10, tickCounter);
			} else {
				if (showingSound) {
					GameUtil.clearScreen(g);
					whiteFont.setStyle(0);
					g.drawImage(soundImage, 180, 153, Graphics.HCENTER | Graphics.VCENTER);
					g.setColor(0xffd14b);
					g.fillRect(0, 306, 360, 28);
					whiteFont.drawText(g, promptText, 180, 320, Graphics.HCENTER | Graphics.VCENTER);
					drawSoftKeys(g, softKeyLeft, softKeyRight);
				} else {
					GameUtil.clearScreen(g);

					// First logo for splashFrames 0 to 31, second from 32 until the update leaves
					// the state after 64.
					if (splashFrames < 32) {
						g.drawImage(ackImage, 180, 320, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						g.drawImage(synquaImage, 180, 320, Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}
			break;
		case 0: // splash
			if (stateStep != -1) { // view splash screen image
				g.drawImage(splashImage, 180, 320, Graphics.HCENTER | Graphics.VCENTER);
				splashReady = true;
			} else {
				break;
			}
			// Prompt text shows for 6 frames out of every 12, a blink of about 0.4 s at 15 frames
			// a second.
			if (splashReady) {
				whiteFont.setStyle(0);
				if ((frameCounter % 12) < 6)
					GameUtil.drawCenteredText(g, whiteFont, splashText, 610);
			}
			break;
		case 1: // main menu
			drawMainMenu(g);
			break;
		case 4: // options
			if (stateStep != -1) {
				headerFont.setStyle(0);
				headerFont.drawText(g, optionsLabel, headerX, headerY, Graphics.HCENTER | Graphics.VCENTER);
				menuSprites.draw(g, 23, 0, 0);

				// An arrow with its flag set is drawn only on even frameCounter values, which
				// makes it blink after a tap.
				if (buttonPressed) {
					if (buttonFlags[0] == 1) {
						if (frameCounter % 2 == 0) {
							menuSprites.draw(g, 30, 0, 0);
						}
					} else {
						menuSprites.draw(g, 30, 0, 0);
					}
					if (buttonFlags[1] == 1) {
						if (frameCounter % 2 == 0) {
							menuSprites.draw(g, 31, 0, 0);
						}
					} else {
						menuSprites.draw(g, 31, 0, 0);
					}
				} else {
					menuSprites.draw(g, 30, 0, 0);
					menuSprites.draw(g, 31, 0, 0);
				}

				// Three icons, laid out by sprite frame 23 in drawMenuList.
				drawMenuList(g, optionItems, menuCursor, 292, menuIndices, 3, menuSprites,
						wideLayout);
				// draw rectangle
				if (subMenuState == 1) {
					g.setColor(0x000000);
					g.drawRect(29, 497, 299, 94);
					g.setColor(0xffffff);
					g.fillRect(30, 498, 298, 93);
					whiteFont.setStyle(0);
					whiteFont.drawWrapped(g, dialogPrompt, 180, 545,
							Graphics.HCENTER | Graphics.VCENTER, 298);
					drawSoftKeys(g, softKeyLeft, softKeyRight);
				} else {
					drawSoftKeys(g, selectLabel, backLabel);
				}
			}
			break;
		case 5: // about

			if (stateStep != -1) { // view credits
				headerFont.setStyle(0);
				headerFont.drawText(g, aboutLabel, headerX, headerY, Graphics.HCENTER | Graphics.VCENTER);
				// The separator is a backslash followed by n, the line-break code drawCenteredText
				// parses.
				drawCenteredText(g, appName + "\\n" + appVersion + aboutText);
				drawSoftKeys(g, "", backLabel);

			}
			break;
		case 7: // in level
			levelScreen.paint(g);
			break;
		case 8: // licence check
			if (messageShown) {
				g.setColor(0);
				g.fillRect(0, 0, 360, 640);
				g.setColor(0xffffff);
				g.drawString(messageText, 180, 320, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case 3: // help pages
			drawHelpPages(g);
			break;
		case 6: // exit confirmation
			drawMainMenu(g);
			if (stateStep != -1) {
				menuSprites.draw(g, 0, 0, 0); // draw menu
																// block
				g.setColor(0x000000);
				g.drawRect(29, 497, 299, 94);
				g.setColor(0xffffff);
				g.fillRect(30, 498, 298, 93);
				whiteFont.setStyle(0);
				whiteFont.drawWrapped(g, dialogPrompt, 180, 545,
						Graphics.HCENTER | Graphics.VCENTER, 298);
				drawSoftKeys(g, softKeyLeft, softKeyRight);
			}
			break;
		case 10: // score screen
			if (stateStep != -1) {
				System.out.println("iHeaderX: iHeaderY:");

				headerFont.setStyle(0);
				headerFont.drawText(g, scoresLabel, headerX, headerY, Graphics.HCENTER | Graphics.VCENTER);
				// box draw
				g.setColor(0xffffff);
				// White box behind the scores, then the box sprite over it.
				g.fillRect(boxRect[0], boxRect[1], boxRect[2], boxRect[3]);
				menuSprites.draw(g, 28, 0, 0);
				whiteFont.setStyle(0);
				whiteFont.drawText(g, careerBestLabel + " : " + careerBest, 180, 290, Graphics.BOTTOM | Graphics.HCENTER);
				// The second line is two line heights below the first, leaving a blank line
				// between them.
				whiteFont.drawText(g, arcadeBestLabel + " : " + arcadeBest, 180,
						290 + 2 * whiteFont.getLineHeight(), Graphics.BOTTOM | Graphics.HCENTER);
				drawSoftKeys(g, "", backLabel);

			}
			break;
		}

	}

	/**
	 * Fills the screen with sky colour, tiles the ground image along the bottom edge, tiles the
	 * patch image over the whole screen, and restores the caller's clip.
	 */
	public static void drawBackground(Graphics g, Image groundImage, Image patchImage) {

		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();

		// The clip is set to the full 360x640 screen so the background is not cut by an earlier
		// clip, then put back at the end.
		g.setClip(0, 0, 360, 640);
		g.setColor(0x4bb6ce);
		g.fillRect(0, 0, 360, 640);
		// draw ground image at the bottom of the screen
		int groundY = (640 - groundImage.getHeight());
		// Tiles from x 0 in steps of the image width: a 100-pixel ground gives x 0, 100, 200 and
		// 300; the width must be positive for the loop to end.
		for (int x = 0; x < 360; x += groundImage.getWidth()) {
			g.drawImage(groundImage, x, groundY, Graphics.TOP | Graphics.LEFT);
		}

		GameUtil.tileImage(g, patchImage, 0, 0, 360, 640);

		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	/**
	 * Stores the tap; updates read it on the next frame.
	 */
	public final void pointerPressed(final int x, final int y) {
		pointerX = x;
		pointerY = y;
	}

	/**
	 * Clears the tap when the finger lifts, even if no update has used it yet.
	 */
	public final void pointerReleased(final int x, final int y) {
		pointerX = -1;
		pointerY = -1;
	}

	// a tap acts once: a finger held on into the next frame does not act again
	static void consumeTap() {
		pointerX = -1;
		pointerY = -1;
	}

	/**
	 * Compares a key read from a resource with an application property; a match goes to the sound
	 * prompt, and the property value Internal allows a limited run count stored in save byte 0.
	 */
	private void checkLicense() {
		try {
			recordStore = new ByteDecoder();

			// readPassword and the property must both be non-null for the comparisons; an
			// exception is swallowed and the check retries next frame.
			String siteKey = GameUtil.readPassword("/P.bin");
			String keyFromJAD = SYN_SSSI.instance.getAppProperty("Synqua");
			messageText = "Hummmm Piracy";
			if (siteKey.equals(keyFromJAD)) {

				stateStep = -1;

				screenState = 9;
			} else {
				if (keyFromJAD.equals("Internal")) {
					// limited number of internal runs
					recordStore.open();
					recordStore.load();

					byte runCount;
					runCount = ByteDecoder.readByte((byte) 0);
					// Allows five runs: values 0 to 4 are incremented and saved, and
					// handlePurchase stores -1 in the same byte.
					if (runCount < 5) {
						ByteDecoder.writeByte((byte) 0, (byte) (runCount + 1));
						recordStore.save();
						stateStep = -1;

						screenState = 9;
					}
					// Set in both cases, but it is only seen when screenState stays 8, that is,
					// when no run was allowed.
					messageText = "Time Up";
					recordStore.close();

				}
			}

			// messageShown makes paint show messageText and stops the check from repeating.
			recordStore = null;
			messageShown = true;
		} catch (Exception ex) {
		}
	}

	/**
	 * One step of menu loading per call, so paint can show progress between steps; steps 8 to 10
	 * do no work and only advance the bar.
	 */
	private void runLoadStep() {
		// load various assets and resources
		if (loadStep == 0) { // menu sprite sheet
			(menuSprites = new SpriteSheet("/menu.png", "/menu.bin")).load();
		} else if (loadStep == 1) { // standard font
			defaultFont.getHeight();
		} else if (loadStep == 2) { // assign strings
			GameUtil.loadText(languageFile);
			startLabel = GameUtil.getString(60); // text labels for the menu
													// items
			optionsLabel = GameUtil.getString(14);
			helpLabel = GameUtil.getString(13);
			scoresLabel = GameUtil.getString(47);
			aboutLabel = GameUtil.getString(15);
			exitLabel = GameUtil.getString(16);
			selectLabel = GameUtil.getString(17);
			GameUtil.clearText();
		} else if (loadStep == 3) { // allocate menu options
			// Order fixes the menu order and must match menuIndices, whose icons are picked by the
			// same index.
			menuItems = new String[] { startLabel, optionsLabel, helpLabel, scoresLabel, aboutLabel, exitLabel };
		} else if (loadStep == 4) { // sprite indices of the menu item icons
			menuIndices = new int[] { 27, 9, 25, 10, 5, 4 };
		} else if (loadStep == 5) { // reset the sub menu
			subMenuState = 0;
		} else if (loadStep == 6) { // load backgrounds and images
			wideLayout = true;
			patchImage = Actor.loadImage("/whitepatch.png");
			groundImage = Actor.loadImage("/ground.png");
			skyImage = Actor.loadImage("/sky.png");
			try {
				frontBgImage = Actor.loadImage("/frontBG.png");
				backBgImage = Actor.loadImage("/backBG.png");
			} catch (Exception ex) {
				System.out.println(" ERROR LOADING BG IMAGES " + ex);
			}
		} else if (loadStep == 7) { // prepare sounds
			soundManager.load(false);
		}
		// On the eleventh call the step counter resets, the arrow and centre button rectangles
		// come from sprites 2, 3 and 1, and the menu becomes ready.
		if (++loadStep == 11) { // finalize loading
			loadStep = 0; // reset loading step
			menuSelection = 0;

			// Holds three rectangles as x, y, width, height: left arrow at 0 to 3, right arrow at
			// 4 to 7, centre button at 8 to 11.
			buttonRects = new int[12];
			// allocate the buttons bounding box indices
			int[] buttonA = menuSprites.getRect(2);
			buttonRects[0] = buttonA[0];
			buttonRects[1] = buttonA[1];
			buttonRects[2] = buttonA[2];
			buttonRects[3] = buttonA[3];
			int[] buttonB = menuSprites.getRect(3);
			buttonRects[4] = buttonB[0];
			buttonRects[5] = buttonB[1];
			buttonRects[6] = buttonB[2];
			buttonRects[7] = buttonB[3];
			int[] buttonC = menuSprites.getRect(1);
			buttonRects[8] = buttonC[0];
			buttonRects[9] = buttonC[1];
			buttonRects[10] = buttonC[2];
			buttonRects[11] = buttonC[3];
			buttonFlags = new byte[2];// allocate array for button pad saved
										// states
			++stateStep; // increase the screenState step
			menuReady = true;

			// Starts sound 0 looping with loop count -1 each time the menu finishes loading.
			soundManager.play(0, -1);
		}
	}

	/**
	 * While loading, shows the loading text and a bar for loadStep; once ready, shows the selected
	 * item, icons, blinking arrows and the select soft key.
	 */
	private void drawMainMenu(Graphics g) {

		if (!menuReady) {
			GameUtil.clearScreen(g);
			whiteFont.setStyle(0);
			whiteFont.drawText(g, loadingText, 180, 375, Graphics.TOP | Graphics.HCENTER);
			GameUtil.drawProgressBar(g, 100, 10, loadStep);
		} else {
			// 640 - 353 = 287 is the y centre of the selected item's text.
			drawMenuList(g, menuItems, menuSelection, 640 - 353, menuIndices, 4, menuSprites,
					wideLayout);

			if (buttonPressed) {
				if (buttonFlags[0] == 1) {
					if (frameCounter % 2 == 0) {
						menuSprites.draw(g, 2, 0, 0);
					}
				} else {
					menuSprites.draw(g, 2, 0, 0);
				}

				if (buttonFlags[1] == 1) {
					if (frameCounter % 2 == 0) {
						menuSprites.draw(g, 3, 0, 0);
					}
				} else {
					menuSprites.draw(g, 3, 0, 0);
				}

			} else {
				menuSprites.draw(g, 2, 0, 0);
				menuSprites.draw(g, 3, 0, 0);
			}
			drawSoftKeys(g, selectLabel, "");

		}
	}

	/**
	 * Draws only the selected item's text, then iconCount icons starting one before the selection,
	 * placed at the frame positions of a layout sprite chosen by iconCount.
	 */
	public static void drawMenuList(Graphics g, String[] menuItems, int selection, int fontYOffset, int[] iconFrames,
			int iconCount, SpriteSheet menuSprites, boolean wideLayout) {

		int[] icons = new int[iconCount];

		for (int i = 0; i < menuItems.length; i++) {
			if (i == selection) {

				whiteFont.setStyle(0);
				whiteFont.drawWrapped(g, menuItems[i], 250, fontYOffset, Graphics.HCENTER | Graphics.VCENTER, 180);
			}
		}

		// icons of the visible entries, starting one before the selection
		for (int i = -1; i < iconCount - 1; i++) {
			// With selection 0, six frames and iconCount 4, i = -1 gives index (−1 + 0 + 6) % 6 =
			// 5, so icons are frames 5, 0, 1 and 2 of iconFrames.
			icons[i + 1] = iconFrames[(i + selection + iconFrames.length) % iconFrames.length];
		}
		if (wideLayout) {
			for (int i = 0; i < icons.length; i++) {
				// Layout sprite 29 for two icons, 1 for more than three, and 23 for one or three.
				if (iconCount == 2) {
					menuSprites.draw(g, icons[i], menuSprites.frameX(29, i),
							menuSprites.frameY(29, i));
				} else if (iconCount > 3) {
					menuSprites.draw(g, icons[i], menuSprites.frameX(1, i),
							menuSprites.frameY(1, i));
				} else {
					menuSprites.draw(g, icons[i], menuSprites.frameX(23, i), menuSprites.frameY(
							23, i));

				}
			}
		}
	}

	/**
	 * Draws each non-empty label in a white box in its bottom corner; passing "" or " " leaves
	 * that side blank.
	 */
	public static void drawSoftKeys(Graphics g, String kLeft, String kRight) {
		whiteFont.setStyle(0);
		// These are reference comparisons, so only the literals "" and " " count as blank.
		if (kLeft != " " && kLeft != "") {
			g.setColor(0xffffff);

			// The box is the text width and line height each plus 16 pixels.
			int writeWidth = whiteFont.getTextWidth(kLeft) + 16;
			int writeHeight = (whiteFont.getLineHeight()) + 16;
			g.fillRect(0, 640 - writeHeight, writeWidth, writeHeight);
			whiteFont.drawText(g, kLeft, 5, 640 - 2,
					Graphics.BOTTOM | Graphics.LEFT);

		}

		if (kRight != " " && kRight != "") {

			g.setColor(0xffffff);

			int writeWidth = whiteFont.getTextWidth(kRight) + 16;
			int writeHeight = (whiteFont.getLineHeight()) + 16;
			g.fillRect(360 - writeWidth, 640 - writeHeight, writeWidth, writeHeight);
			whiteFont.drawText(g, kRight, 360 - 4, 640 - 2, Graphics.BOTTOM
					| Graphics.RIGHT);

		}
	}

	/**
	 * Loads the help pages on first call, then handles back and the page arrows; returns false
	 * only when back is tapped so run returns to the menu.
	 */
	public static boolean updateHelpPages() {

		if (stateStep == -1) { // load the pages
			GameUtil.loadText(languageFile);
			helpPage0Text = GameUtil.getString(95);
			helpPage1Text = GameUtil.getString(79);
			helpPage2Text = GameUtil.getString(80);
			helpPage3Title = GameUtil.getString(90);
			helpPage3Text = GameUtil.getString(91);
			helpPage4Title = GameUtil.getString(92);
			helpPage4Text = GameUtil.getString(93);
			helpPage5Text = GameUtil.getString(94);
			(hudSprites = new SpriteSheet("/hud.png", "/hud.bin")).load();

			if (helpLabel == null) {
				helpLabel = GameUtil.getString(13);
			}

			if (backLabel == null) {
				backLabel = GameUtil.getString(18);
			}
			GameUtil.clearText();
			// Six pages: 0 to 2 come from helpTexts and 3 to 5 from their own strings drawn in HUD
			// sprite rectangles.
			helpPageCount = 6;
			helpTexts = new String[] { helpPage0Text, helpPage1Text, helpPage2Text };
			if (menuSprites == null) {
				(menuSprites = new SpriteSheet("/menu.png", "/menu.bin")).load();
			}
			// menuSprites may be null if help is entered after the level released it, so it is
			// loaded above before being measured.
			headerX = 360 - (menuSprites.getWidth(33) >> 1);
			System.out.println("iHeaderX:" + headerX);
			headerY = menuSprites.getY(33) + (menuSprites.getHeight(33) >> 1);
			pageButtonRects = new int[8];
			int[] buttonA = menuSprites.getRect(17);
			pageButtonRects[0] = buttonA[0];
			pageButtonRects[1] = buttonA[1];
			pageButtonRects[2] = buttonA[2];
			pageButtonRects[3] = buttonA[3];
			int[] buttonB = menuSprites.getRect(18);
			pageButtonRects[4] = buttonB[0];
			pageButtonRects[5] = buttonB[1];
			pageButtonRects[6] = buttonB[2];
			pageButtonRects[7] = buttonB[3];
			buttonFlags = new byte[2];
			if (stateStep == -1) {
				stateStep++;
			}
		}

		// Back resets the page to 0 and releases the help strings and sprites; menuReady false
		// makes the menu reload.
		if (GameUtil.pointInRect(pointerX, pointerY, 280, 560, 80, 80)) { // back
																			// button

			stateStep = -1;
			helpPage = 0;
			hudSprites = null;
			helpPage3Title = null;
			helpPage3Text = null;
			helpPage4Title = null;
			helpPage4Text = null;
			helpPage5Text = null;
			pageButtonRects = null;
			menuReady = false;

			return false;
		} else if (GameUtil.pointInRect(pointerX, pointerY, pageButtonRects[4], pageButtonRects[5], pageButtonRects[6], pageButtonRects[7])) {
			buttonPressed = true;
			buttonFlags[1] = 1;
			if (helpPage < helpPageCount - 1) {
				helpPage++;
			}
		} else if (GameUtil.pointInRect(pointerX, pointerY, pageButtonRects[0], pageButtonRects[1], pageButtonRects[2], pageButtonRects[3])) {
			buttonPressed = true;
			buttonFlags[0] = 1;
			if (helpPage > 0) {
				helpPage--;
			}
		}
		// Same blink timer as the menu and options screens.
		if (frameCounter > 10) {
			frameCounter = 0;
			if (buttonFlags[0] == 1)
				buttonFlags[0] = 0;
			if (buttonFlags[1] == 1)
				buttonFlags[1] = 0;
		} else if (buttonPressed)
			frameCounter++;

		return true;

	}

	/**
	 * Draws nothing until the pages are loaded; otherwise draws the header, page number as
	 * current/total, the arrows, and the current page's content.
	 */
	public static void drawHelpPages(Graphics g) {
		if (stateStep == -1) {
			return;
		}

		menuSprites.draw(g, 33, 0, 0);

		headerFont.drawText(g, helpLabel, headerX, headerY, Graphics.HCENTER | Graphics.VCENTER);
		whiteFont.drawText(g, (helpPage + 1) + "/" + helpPageCount, headerX, menuSprites.getY(17),
				Graphics.TOP | Graphics.HCENTER);

		if (buttonPressed) {
			if (buttonFlags[0] == 1) {
				if (frameCounter % 2 == 0) {
					menuSprites.draw(g, 17, 0, 0);
				}
			} else {
				menuSprites.draw(g, 17, 0, 0);
			}
			if (buttonFlags[1] == 1) {
				if (frameCounter % 2 == 0) {
					menuSprites.draw(g, 18, 0, 0);
				}
			} else {
				menuSprites.draw(g, 18, 0, 0);
			}

		} else {
			menuSprites.draw(g, 17, 0, 0);
			menuSprites.draw(g, 18, 0, 0);
		}

		// Pages 3 to 5 centre their text horizontally in HUD sprite rectangles, with the text's
		// top at the rectangle's middle.
		if (helpPage == 5) {
			int[] rect = hudSprites.getRect(80);
			hudSprites.draw(g, 80, 0, 0);
			whiteFont.setStyle(0);
			whiteFont.drawWrapped(g, helpPage5Text, rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1),
					Graphics.TOP | Graphics.HCENTER, rect[2]);
		} else if (helpPage == 4) {

			int[] rectA = hudSprites.getRect(78);

			int[] rectB = hudSprites.getRect(79);
			hudSprites.draw(g, 78, 0, 0);
			hudSprites.draw(g, 79, 0, 0);
			whiteFont.setStyle(0);
			whiteFont.drawWrapped(g, helpPage4Title, rectA[0] + (rectA[2] >> 1), rectA[1] + (rectA[3] >> 1),
					Graphics.TOP | Graphics.HCENTER, rectA[2]);
			whiteFont.setStyle(0);
			whiteFont.drawWrapped(g, helpPage4Text, rectB[0] + (rectB[2] >> 1), rectB[1] + (rectB[3] >> 1),
					Graphics.TOP | Graphics.HCENTER, rectB[2]);
		} else if (helpPage == 3) {

			int[] rectA = hudSprites.getRect(76);

			int[] rectB = hudSprites.getRect(77);
			hudSprites.draw(g, 76, 0, 0);
			hudSprites.draw(g, 77, 0, 0);
			whiteFont.setStyle(0);
			whiteFont.drawWrapped(g, helpPage3Title, rectA[0] + (rectA[2] >> 1), rectA[1] + (rectA[3] >> 1),
					Graphics.TOP | Graphics.HCENTER, rectA[2]);
			whiteFont.setStyle(0);
			whiteFont.drawWrapped(g, helpPage3Text, rectB[0] + (rectB[2] >> 1), rectB[1] + (rectB[3] >> 1),
					Graphics.TOP | Graphics.HCENTER, rectB[2]);
		} else if (helpPage == 0) {
			whiteFont.setStyle(0);
			// Page 0 is wrapped to 240 pixels with sprite 26 drawn over it.
			whiteFont.drawWrapped(g, helpTexts[helpPage], 180, 170, Graphics.TOP | Graphics.HCENTER, 240);
			menuSprites.draw(g, 26, 0, 0);
		} else if (helpPage <= 2) {
			// Pages 1 and 2 use the escape-code drawer.
			drawTextLines(g, helpTexts[helpPage]);
		}
		// A single space hides the left soft key.
		drawSoftKeys(g, " ", backLabel);
	}

	// "\n" starts a new line, "\h" switches to the highlight style
	private static void drawTextLines(Graphics g, String string) {
		textY = 170;
		int lineCounter = 0;
		int customCounter = 0;
		String tempString;
		for (int i = 0; i < string.length(); i++) {
			whiteFont.setStyle(0);
			tempString = "";
			// A backslash followed by n starts a new line: the backslash makes lineCounter 1 and
			// the n makes it 2, which moves textY down one line plus 6 pixels.
			if (string.charAt(i) == '\\') {
				lineCounter++;
				customCounter++;
			} else {
				if (string.charAt(i) == 'n') {
					lineCounter++;
				}
				if (string.charAt(i) == 'h') {
					customCounter++;
				}

				// Only the code character is consumed here; the text after it is drawn on the next
				// pass.
				if (lineCounter == 2) {
					lineCounter = 0;
					customCounter = 0;
					textY += whiteFont.getLineHeight() + 6;
				} else {
					// A backslash followed by h makes customCounter 2, switches to style 1 and
					// skips the h, so the text up to the next backslash is highlighted.
					if (customCounter == 2) {
						lineCounter = 0;
						customCounter = 0;
						whiteFont.setStyle(1);
						i++;
					}
					// Collects text up to the next backslash or the end and draws it wrapped to
					// 240 pixels; i is stepped back so the loop's increment lands on that
					// backslash.
					while (i < string.length() && string.charAt(i) != '\\') {
						tempString += string.charAt(i);
						i++;
					}

					whiteFont.drawWrapped(g, tempString, headerX, textY, Graphics.TOP | Graphics.HCENTER, 240);
					i--;
				}

			}
		}

	}

	/**
	 * Loads the about text, places the header, and reads the MIDlet-Name and MIDlet-Version
	 * attributes; if reading them throws, the version shows as 100.
	 */
	private void loadAboutScreen() {

		GameUtil.loadText(languageFile);
		aboutText = GameUtil.getString(104);
		GameUtil.getString(86);
		GameUtil.clearText();

		headerX = 360 - (menuSprites.getWidth(33) >> 1);
		headerY = menuSprites.getY(33) + (menuSprites.getHeight(33) >> 1);

		try {
			appName = SYN_SSSI.instance.getAppProperty("MIDlet-Name");
			appVersion = SYN_SSSI.instance.getAppProperty("MIDlet-Version");
		} catch (Exception ex) {
			System.out.println("EXCEPTION IN ABOUT...");
			appVersion = "100";
		}
		textY = 640;
		stateStep++;

	}

	/**
	 * Same escape-code parsing as drawTextLines, but each segment is centred at x 180 with no
	 * wrapping, and the back soft key is drawn first.
	 */
	private static void drawCenteredText(Graphics g, String string) {

		drawSoftKeys(g, "", backLabel);
		// With a 20-pixel line height the first line is at 90 - 60 + 80 = 110.
		textY = 90 - (3 * whiteFont.getLineHeight()) + 80;
		int lineCounter = 0;
		int customCounter = 0;

		String tempString;
		for (int i = 0; i < string.length(); i++) {
			whiteFont.setStyle(0);
			tempString = "";
			if (string.charAt(i) == '\\') {
				lineCounter++;
				customCounter++;
			} else {
				if (string.charAt(i) == 'n') {
					lineCounter++;
				}
				if (string.charAt(i) == 'h') {
					customCounter++;
				}

				if (lineCounter == 2) {
					lineCounter = 0;
					customCounter = 0;
					textY += whiteFont.getLineHeight() + 6;
				} else {
					if (customCounter == 2) {
						lineCounter = 0;
						customCounter = 0;
						whiteFont.setStyle(1);
						i++;
					}
					while (i < string.length() && string.charAt(i) != '\\') {
						tempString += string.charAt(i);
						i++;
					}
					whiteFont.drawText(g, tempString, 180, textY, Graphics.HCENTER | Graphics.VCENTER);
					i--;
				}

			}
		}

	}

	/**
	 * Vibrates for 100 ms through SYN_SSSI.display.
	 */
	public static void vibrate(int time) {
		System.out.println("Vibrating................");
		SYN_SSSI.display.vibrate(100);
	}

	/**
	 * Reads the two best scores from the save and the labels, and places the white box from sprite
	 * 28.
	 */
	private void loadScoreScreen() {

		boxRect = new int[4];
		boxRect[0] = menuSprites.getX(28);
		boxRect[1] = menuSprites.getY(28);
		boxRect[2] = menuSprites.getWidth(28);
		boxRect[3] = menuSprites.getHeight(28);
		System.out.println("iBox[0]" + boxRect[0]);
		System.out.println("iBox[1]" + boxRect[1]);
		System.out.println("iBox[2]" + boxRect[2]);
		System.out.println("iBox[3]" + boxRect[3]);
		recordStore = new ByteDecoder();

		recordStore.open();
		recordStore.load();
		scoreBytes = new byte[8];
		for (int i = 0; i < scoreBytes.length; i++) {
			// Reads save bytes 13 to 20; i = 0 gives byte 13.
			scoreBytes[i] = ByteDecoder.readByte((byte) (i + 1 + 12));
		}
		// Bytes 13 to 16 form the career best and bytes 17 to 20 the arcade best.
		careerBest = ByteDecoder.bytesToInt(scoreBytes[0], scoreBytes[1], scoreBytes[2], scoreBytes[3]);
		arcadeBest = ByteDecoder.bytesToInt(scoreBytes[4], scoreBytes[5], scoreBytes[6], scoreBytes[7]);

		recordStore.close();

		GameUtil.loadText(languageFile);
		careerBestLabel = GameUtil.getString(62);
		arcadeBestLabel = GameUtil.getString(61);
		GameUtil.clearText();

		headerX = 360 - (menuSprites.getWidth(33) >> 1);
		headerY = menuSprites.getY(33) + (menuSprites.getHeight(33) >> 1);

		if (stateStep == -1) {
			stateStep++;

		}

	}

	/**
	 * Waits for PingClient to reach state 1 while counting ticks for the progress bar, then shows
	 * the reply and handles the buy and back soft keys.
	 */
	private void handlePurchase() {
		if (stateStep == -1) {
			if (PingClient.state != 1) {
				tickCounter++;
			} else {
				stateStep++;
			}
			if (stateStep == -1)
				return;
		}

		// purchaseFailed true means a buy was requested; an OK reply, in any case, stores -1 in
		// save byte 0 and goes to the sound prompt.
		if (purchaseFailed && PingClient.response.toUpperCase().equals("OK")) {
			try {
				recordStore = new ByteDecoder();
				
				recordStore.open();
				recordStore.load();

				ByteDecoder.writeByte((byte) 0, (byte) -1);
				recordStore.save();
				recordStore.close();
				recordStore = null;
				purchaseMessage = "Transaction Successful";
				screenState = 9;
				tickCounter = 0;
				stateStep = -1;
				return;
			} catch (Exception ex) {
			}
		} else if (purchaseFailed) {
			// Any other reply after a request only changes the message.
			purchaseMessage = "Please Try Later";
		} else {
			purchaseMessage = "Buy it for " + PingClient.response;
		}
		// Left soft key sends the buy request once, resets PingClient's state and waits again;
		// right soft key ends the application.
		if (GameUtil.pointInRect(pointerX, pointerY, 0, 560, 80, 80)) { // buy
																		// button
			if (!purchaseFailed) {
				String messageurl = SYN_SSSI.instance.getAppProperty("SYN-URL2");
				PingClient.state = 0;

				PingClient client = null;
				client.url = messageurl;

				stateStep = -1;

				purchaseFailed = true;
				return;
			}

		} else if (GameUtil.pointInRect(pointerX, pointerY, 280, 560, 80, 80)) { // back
			// button
			SYN_SSSI.instance.destroyApp(true);
		}
	}

	/**
	 * Stops, deallocates and closes the player, then moves the pending request into the current
	 * fields; a failure drops the player reference.
	 */
	private static void stopSound() {

		if (player != null && player.getState() != Player.CLOSED) {
			try {
				player.stop();
				player.deallocate();
				player.close();
				player = null;
				currentSound = pendingSound;
				currentLoops = pendingLoops;
				pendingSound = -1;
				pendingLoops = 0;
			} catch (Exception e) {

				player = null;
			}
		}
		player = null;
	}

	/**
	 * Plays the pending sound with the pending loop count if sound is on, the index is in
	 * soundFiles and it is not already the current sound.
	 */
	public static void playSound() {

		// The request is read before stopSound, because stopSound clears the pending fields.
		int soundIndex = pendingSound;
		int loopCount = pendingLoops;

		if (!soundOn)
			return;

		System.out.println("inside playsound " + soundIndex);
		if (soundIndex < 0 || soundIndex >= soundFiles.length) {
			return;
		}
		// Repeat requests for the current sound do nothing, so the music does not restart.
		if (currentSound == soundIndex) {
			return;
		}
		stopSound();
		try {

			String urlext = soundFiles[soundIndex];

			// Resource paths start at the root of the application jar, giving /intro.mid for index
			// 0.
			InputStream is = "".getClass().getResourceAsStream("/" + urlext);

			if (is != null) {

				// The MIME type comes from the file extension; an unknown extension leaves it
				// null.
				String type = null;
				if (urlext.endsWith("wav")) {
					type = "audio/x-wav";
				} else if (urlext.endsWith("jts")) {
					type = "audio/x-tone-seq";
				} else if (urlext.endsWith("mid")) {
					type = "audio/midi";
				} else if (urlext.endsWith("amr")) {
					type = "audio/amr";
				} else if (urlext.endsWith("qcp")) {
					type = "audio/vnd.qcelp";
				} else {
					System.out.println("Cannot guess content type from URL: " + urlext);
				}

				player = Manager.createPlayer(is, type);

				if (player != null) {
					// Waits 200 ms before starting playback.
					Thread.sleep(200);

					// Under MMAPI a loop count of -1 repeats the sound until it is stopped.
					player.setLoopCount(loopCount);
					player.start();
					currentSound = soundIndex;
					currentLoops = loopCount;
					pendingSound = -1;
					pendingLoops = 0;
				} else
					System.out.println("Player Null");

			}
		} catch (Exception ex) {
			stopSound();
			ex.printStackTrace();
		}

	}
}
