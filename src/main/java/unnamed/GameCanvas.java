/*
 * Holds the game's shared state as static fields on a full-screen MIDP Canvas that also runs as
 * its own thread. The static initializer runs once per class load and sets nearly every field,
 * including text-layout constants derived from the small system font's metrics. The constructor
 * stores the MIDlet, sets up the screen, key table, strings, music and scores, and starts the
 * thread. Progress goes to the "100floors" record store as a 5×5 grid of cleared flags followed by
 * five best scores. hasSaveData reports whether that store holds any record.
 */
package unnamed;

import game.FontDate;
import game.Main;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Almost all state is static, so every caller shares one copy no matter which instance it reaches.
 * getGame returns the instance held in Main.canvas, not one built here. Instance fields such as
 * heroX or fadeLevel belong to that single canvas object.
 */
public class GameCanvas extends Canvas implements Runnable, GameListener {
   /**
    * Face 0 and style 0 are MIDP's system face and plain style. Only the size is asked for
    * explicitly, and the static initializer copies this font into font for all later measuring.
    */
   public static Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
   public static Font font;
   /**
    * Assigned exactly once, in the static initializer, from the font's width for one wide
    * character. charsPerLine, titleWidth and the layout constants below all scale from it.
    */
   public static final int charWidth;
   /**
    * Either the font height or, when that height equals charWidth, two pixels more. Every panel,
    * box and card height below is built from this value.
    */
   public static final int lineHeight;
   public static boolean debugMode;
   public static Sprite currentScreen;
   public static Main midlet;
   public boolean dirty2;
   public boolean active;
   public static boolean hasWon;
   public static boolean loaded;
   public static int frameCounter;
   public static Scene entityList;
   public static int sceneTimer;
   public static int subTimer;
   public int frameCounter2 = 0;
   public static int[] colorTable;
   public static int[] fadeSteps;
   public static Image backgroundImage;
   public static Graphics offscreenGraphics;
   public static AudioPlayer audio;
   /**
    * Indexed by getGlyph through a fixed key string, so row i must hold the bitmap for the i-th
    * character of that key.
    */
   public static byte[][] glyphData;
   public static int fadeAlpha;
   public static boolean fading;
   public static int fadeDirection;
   public static Sprite currentMenu;
   public static boolean cutsceneActive;
   public static int counter;
   public static int cursorPos;
   public int animFrame;
   public String[] menuLabels;
   public String[] menuHints;
   public static String fetchingMessage;
   public static String rankError;
   public byte screenMode;
   public boolean dirty;
   private Image[] menuImages;
   private String[] downloadUrls;
   public static byte menuMode;
   public static boolean introDone;
   public static boolean exitRequested;
   public static boolean fading2;
   public static byte inputMode;
   public static boolean[][] cleared;
   public static int elapsed;
   public static int cursorCol;
   public static int cursorRow;
   public static int[] pressedKeys;
   public static int cursorIndex;
   public static Scene actors;
   public static long lastTime;
   public static boolean isInputLocked;
   public static boolean showDialog;
   public static boolean fullscreen;
   public static boolean busy;
   public static int maxHealth;
   public static boolean hudHidden;
   public static boolean[] hintShown2;
   public static String[] menuTexts;
   public String[] messageTexts;
   public String currentText;
   public static byte menuIndex;
   public byte subMenuIndex;
   public static byte pageIndex;
   public static int selectedItem;
   public int menuCount;
   public static String inputSequence;
   public static long frameStartTime;
   public static long frameRate;
   public static boolean cursorVisible;
   public static boolean advancePending;
   public static boolean canMove;
   public static boolean hintShown;
   public static int dialStep;
   public static boolean hasRightSpace;
   public static boolean hasUpSpace;
   public static int[] dialValues;
   public static int dial0;
   public static int dial1;
   public static int dial2;
   public static int dial3;
   public static boolean isPlaying;
   public static boolean fullRowShown;
   public static boolean buttonAShown;
   public static boolean buttonBShown;
   public static boolean canSlide;
   public static boolean isDropping;
   public static int inputCount;
   public static int sequenceTimer;
   public static int[] enemyPositions;
   public static int enemyCount;
   public static boolean hidden;
   public static int coinCount;
   public static boolean comboStage1;
   public static boolean comboStage4;
   public static boolean bottomLeftOn;
   public static boolean bottomRightOn;
   public static boolean comboB2;
   public static boolean centerShown;
   public static boolean comboB3;
   public static boolean comboB4;
   public static boolean comboB5;
   public static boolean footerShown;
   public static boolean initialized;
   public static boolean combo10A;
   public static boolean combo10B;
   public static boolean combo10C;
   public static boolean combo10D;
   public static int[] ladderCounts;
   public static boolean infoShown;
   public static boolean isRestarting;
   public static boolean isBroken;
   public static boolean isGrounded;
   public static boolean isSwimming;
   public static int currentStage;
   public static int slideState;
   public static boolean isCharging;
   public static boolean isBurning;
   public static boolean isSpinning;
   public static int rowCount;
   public static int colCount;
   public static boolean gateOpened;
   public static boolean[] leftHeld;
   public static boolean[] rightHeld;
   public static boolean[] jumpHeld;
   public static boolean[] doneFlags;
   public static int[][] pathA;
   public static int[][] pathB;
   public static int[][] pathC;
   public static int cycleIndex;
   public static int cycleTicks;
   public static boolean isAnimating;
   public static boolean isSliding;
   public static boolean cornerSeq1;
   public static boolean cornerSeq2;
   public static boolean cornerSeq3;
   public static boolean cornerSeq4;
   public static boolean cornerSeq5;
   public static boolean cornerSeq6;
   public static boolean cornerSeq7;
   public static boolean cornerSeq8;
   public static int levelScale;
   public static int maxSteps;
   public static int bonusLevel;
   public static int[] dialsStage15;
   public static int dialCountA;
   public static int dialCountB;
   public static int dialCountC;
   public static int[] doorCodes;
   public static int[] symbolImages;
   public static int[] counterDigits;
   public static boolean isLocked;
   public static boolean isRunning;
   public static boolean isJumping;
   public static boolean isFalling2;
   public static boolean isPaused2;
   public static boolean isHidden;
   public static boolean buttonA;
   public static boolean buttonB;
   public static boolean buttonC;
   public static boolean[] stage19Sequence;
   public static boolean detailView;
   public static boolean[] enemyAlive;
   public static boolean[] enemyVisible;
   public static int[] cardIds;
   public static int[] spinImages;
   public static int[] spinSizes;
   public static boolean isScrolling;
   public static int scrollX;
   public static int scrollY;
   public static int scrollStep;
   public static boolean[][] gridFilled;
   public static boolean gridHidden;
   public int heroX;
   public int heroY;
   public int heroFloor;
   public static boolean isHeroDead;
   public static int heroSpeed;
   public static int heroShots;
   public static int heroBombs;
   public static int heroItems;
   public static final short[] keyTable;
   public static int scriptCount;
   public static int scriptIndex;
   public static int stepIndex;
   public static short[][][] scripts;
   public static short[] scriptIds;
   public static boolean fullyLoaded;
   public static boolean commandPending;
   public static Sprite currentDialog;
   public static int targetIndex;
   public static boolean hidden2;
   public static byte previousState;
   public static byte screenState;
   public static byte nextState;
   public static int transitionTimer;
   public int screenFlags;
   public boolean transitionStarted;
   public boolean drawing;
   public boolean animated;
   public int fadeLevel;
   public int fadeStep;
   public static Image background;
   public static boolean dialogActive;
   public static String dialogTitle;
   public static int iconIndex;
   public static boolean dialogClosing;
   public static String[] dialogLines2;
   public static char[][] dialogChars;
   public static String chunkTags;
   public static int dialogMode;
   /**
    * Final and computed once as 225 divided by charWidth with integer division. A wider font
    * therefore gives fewer characters per dialogue line.
    */
   public static final int charsPerLine;
   public static int chunkStart;
   public static int chunkEnd;
   public static int charIndex;
   public static int charDelay;
   public static int delayCounter;
   public static boolean allLoaded;
   public static int slideOffset;
   public static int slideDirection;
   public static boolean slideDone;
   public static int[] iconColors;
   /**
    * These finals are fixed at class load from lineHeight, so they cannot follow a later change of
    * font.
    */
   public static final int panelHeight;
   public static final int panelY;
   public static int titleWidth;
   public static final int titleBarHeight;
   public static int titleX2;
   public static final int titleY;
   public static final int textY;
   public static final int textStartY;
   public static int dialogIconId;
   public static Image dialogIconImage;
   public static int iconAlign;
   public static int[] iconIds;
   public static int frameColumns;
   public static int frameIndex;
   public static int columnCount;
   public static int frameTick;
   public static int frameCount;
   public static int frameDelay;
   public static int stepX;
   public static int rowCount2;
   public static int colCount2;
   public static int frameLimit;
   public static boolean showPanel;
   public static String titleMessage;
   public static int titleX;
   public static final int boxHeight;
   public static final int boxY;
   public static final int titleY2;
   public static boolean inputLocked;
   public static String[] dialogLines;
   public static final int cardHeight;
   public static final int cardY;
   public static boolean exitRequested2;
   public static String toastText;
   public static int toastTimer;
   public static boolean hasLoadData;
   public static int toastX;
   public static final int buttonAreaTop;
   public static final int buttonAreaHeight;
   public static final int buttonAreaBottom;
   public static boolean bannerShowing;
   public static String bannerText;
   public static int bannerTimer;
   public static int bannerX;
   public static boolean listShowing;
   public static boolean hasOptions;
   public static int listRevealed;
   public static String[] listLines;
   public static int listLineCount;
   public static int listFullHeight;
   public static int listTop;
   public static boolean cardShowing;
   public static String[] cardLines;
   public static int cardTimer;
   public static boolean cardTextShown;
   public static Image cardImage;
   public static int cardTextY;
   public static int cardImageX;
   public static int cardImageY;
   public static boolean showIntro;
   public static boolean hasNextScript;
   public static int wipeType;
   public static int levelCount2;
   public static boolean flashScreen;
   public static boolean fadeRunning;
   public static boolean fadeDone;
   public static int fadeFrame;
   public static int fadeDuration;
   public static int flashFrame;
   public static int flashDuration;
   public static boolean flashRunning;
   public static boolean flashDone;
   public static boolean needsRepaint;
   public static boolean hasEntries;
   public static int shakeFrame;
   public static int shakeDuration;
   /**
    * Two entries per axis. The shake arrays pair index 0 with index 1, and both start with offsets
    * {3, 0}.
    */
   public static final int[] shakeOffsetX;
   public static final int[] shakeOffsetY;
   public static boolean menuOpen;
   public int optionCount;
   public String[] options;
   public int selection;
   public static boolean useCameraBounds;
   public static short[] cameraBounds;
   public static int cameraX;
   public static int cameraY;
   public static int targetX;
   public static int targetY;
   public static int shakeTicks;
   public static Sprite cameraTarget;
   public static boolean cameraSettled;
   public static int cameraOffsetY;
   public static int spriteStepX;
   public static int spriteStepY;
   public static boolean useOffscreen;
   public static short[][][] frameTiles;
   public static Image[] tileImages;
   public static byte[] tileScales;
   public static boolean hasBackground;
   public static boolean cameraLocked;
   public static int layerCount;
   public static short[] layerWidths;
   public static short[] layerHeights;
   public static byte[] layerTileW;
   public static byte[] layerTileH;
   public static byte[] layerTypes;
   public static Image backBuffer;
   public static Graphics backGraphics;
   public static int viewWidth;
   public static int viewHeight;
   public static int firstLayerW;
   public static int firstLayerH;
   public static int tileW;
   public static int tileH;
   public static int mapPixelWidth;
   public static int mapPixelHeight;
   public static int altLayerW;
   public static int altLayerH;
   public static int altTileW;
   public static int altTileH;
   public static int altPixelWidth;
   public static int frameCount2;
   public static boolean isFading;
   public static boolean isPanning;
   public static Random random;
   public static String[] strings;
   public static byte[] sceneData;
   public static int pointCount;
   public static byte[] pointTypes;
   public static int blockCount;
   public static int lineCount;
   public static short[] blockTypes;
   public static int[] blockHeights;
   public static int[] blockTimers;
   public static int[] spriteOffsets;
   public static short[] spriteFlags;
   public static short[] spriteSizes;
   public static int animCount;
   public static short[] animIds;
   public static short[] animFrameCounts;
   public static short[][] animFrameIds;
   public static byte[][][] animFrameData;
   public static int spriteCount;
   public static int spriteLimit;
   public static int barHeight;
   public static int barSpeed;
   public static boolean shakeActive;
   public static Sprite character;
   public static boolean barsOpening;
   public static boolean gameOver;
   public static boolean skipIntro;
   public static boolean soundReady;
   public static Image[] animImages;
   public static Anim[] anims;
   public static int animTableSize;
   public static int[] animFlags;
   /**
    * One slot per ResourceTable entry, sized when the class loads. A resource index must stay
    * below ResourceTable.entries.length.
    */
   public static final Object[] cache;
   public static Sprite[] sprites;
   public static Sprite[] overlaySprites;
   public static int overlayCount;
   public static int deadCount;
   public static int maxSprites;
   public static byte[] cachedData;
   public static int cachedCount;
   public static Player[] players;
   public static boolean soundOn;
   public static int currentMusic;
   public static int currentLoops;
   public static long lastMusicTime;
   public static int keysHeld;
   public static int keysPressed;
   public static int keysReleased;
   public static int sceneCount;
   public static int sceneIndex;
   public static int pendingScene;
   public static int rawKeys;
   public static int[] keyMap;
   /**
    * Six slots, but saveProgress writes only indexes 0 to 4, so slot 5 is never persisted.
    */
   public static int[] bestScores;
   public static boolean dragging;

	static {
		Font.getDefaultFont();
		font = smallFont;
		// Measures a single wide character rather than a Latin letter. Wide text then fits the
		// computed line lengths.
		charWidth = font.charWidth('中');
		font.charWidth('A');
		// If the wide character is as wide as the font is tall, two pixels of spacing are added.
		// Example: width 12 and height 12 give lineHeight 14. Width 12 and height 14 keep 14
		// unchanged.
		lineHeight = charWidth == font.getHeight() ? charWidth + 2 : font.getHeight();
		debugMode = false;
		new Scene();
		new Scene();
		new Scene();
		new Scene();
		new Scene();
		new Scene();
		new Scene();
		entityList = new Scene();
		sceneTimer = -1;
		subTimer = -1;
		audio = new AudioPlayer();
		fetchingMessage = null;
		rankError = null;
		boolean[] enemyFlags = {true, true, true, true, true, true, true};
		menuMode = 0;
		inputMode = 0;
		// Only the top-left cell starts cleared. The grid is saved row by row as 25 booleans, so
		// its 5×5 shape fixes the saved record layout.
		cleared = new boolean[][]{
				{true, false, false, false, false},
				{false, false, false, false, false},
				{false, false, false, false, false},
				{false, false, false, false, false},
				{false, false, false, false, false}};
		elapsed = 0;
		cursorCol = 0;
		cursorRow = 0;
		// Twenty slots, all zero at start.
		pressedKeys = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		cursorIndex = 0;
		actors = new Scene();
		lastTime = 0L;
		isInputLocked = false;
		showDialog = false;
		fullscreen = false;
		maxHealth = 70;
		hudHidden = false;
		hintShown2 = new boolean[]{false, false, false};
		inputSequence = "";
		frameRate = 15L;
		cursorVisible = false;
		advancePending = false;
		canMove = true;
		hintShown = true;
		dialStep = 0;
		hasRightSpace = false;
		hasUpSpace = false;
		dialValues = new int[]{3, 2, 1, 0};
		dial0 = 0;
		dial1 = 0;
		dial2 = 0;
		dial3 = 0;
		isPlaying = true;
		fullRowShown = false;
		buttonAShown = true;
		buttonBShown = true;
		canSlide = true;
		isDropping = false;
		inputCount = 0;
		sequenceTimer = 0;
		enemyPositions = new int[]{0, 0, 0, 0};
		enemyCount = 0;
		hidden = false;
		coinCount = 0;
		comboStage1 = false;
		comboStage4 = false;
		bottomLeftOn = false;
		bottomRightOn = false;
		comboB2 = false;
		centerShown = false;
		comboB3 = false;
		comboB4 = false;
		comboB5 = false;
		footerShown = true;
		initialized = false;
		combo10A = false;
		combo10B = false;
		combo10C = false;
		combo10D = false;
		ladderCounts = new int[]{0, 0, 0, 0};
		infoShown = true;
		isRestarting = false;
		isBroken = false;
		isGrounded = false;
		isSwimming = false;
		currentStage = 1;
		slideState = 0;
		isCharging = false;
		isBurning = false;
		isSpinning = false;
		rowCount = 0;
		colCount = 0;
		gateOpened = false;
		leftHeld = new boolean[]{false, false, false, false, false, false, false};
		rightHeld = new boolean[]{false, false, false, false, false, false, false};
		jumpHeld = new boolean[]{false, false, false, false, false, false, false};
		doneFlags = new boolean[]{false, false, false, false, false, false, false};
		// Each of the three path tables holds five pairs, and every table ends with the pair {-1,
		// -1}.
		pathA = new int[][]{{2, 3}, {4, 6}, {1, 3}, {2, 6}, {-1, -1}};
		pathB = new int[][]{{1, 5}, {3, 6}, {1, 4}, {2, 5}, {-1, -1}};
		pathC = new int[][]{{2, 4}, {3, 5}, {1, 2}, {4, 5}, {-1, -1}};
		cycleIndex = 0;
		cycleTicks = 0;
		isAnimating = false;
		isSliding = false;
		cornerSeq1 = false;
		cornerSeq2 = false;
		cornerSeq3 = false;
		cornerSeq4 = false;
		cornerSeq5 = false;
		cornerSeq6 = false;
		cornerSeq7 = false;
		cornerSeq8 = false;
		levelScale = 1;
		maxSteps = 5;
		bonusLevel = 0;
		dialsStage15 = new int[]{-1, -1, -1};
		dialCountA = 0;
		dialCountB = 0;
		dialCountC = 0;
		doorCodes = new int[]{1, 2, 2, 0};
		symbolImages = new int[]{52, 55, 54};
		counterDigits = new int[]{0, 0, 0};
		isLocked = false;
		isRunning = false;
		isJumping = false;
		isFalling2 = false;
		isPaused2 = false;
		isHidden = false;
		buttonA = false;
		buttonB = false;
		buttonC = false;
		stage19Sequence = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false};
		detailView = false;
		enemyAlive = new boolean[]{true, true, true, true, true, true, true};
		enemyVisible = new boolean[]{true, true, true, true, true, true, true};
		cardIds = new int[]{0, 1, 2, 3, 4, 5};
		spinImages = new int[]{84, 86, 87, 88, 91, 92};
		spinSizes = new int[]{90, 87, 102, 75, 66, 81};
		isScrolling = false;
		scrollX = 0;
		scrollY = 0;
		scrollStep = 0;
		gridFilled = new boolean[][]{{false, false, false, false}, {false, false, false, false}, {false, false, false, false}};
		gridHidden = false;
		isHeroDead = false;
		heroSpeed = 1;
		heroShots = 0;
		heroBombs = 0;
		heroItems = 0;
		new Scene();
		// Allocated with 400 zero entries. The constructor calls initKeyTable after class loading
		// has finished.
		keyTable = new short[400];
		scriptIndex = -1;
		stepIndex = -1;
		fullyLoaded = false;
		dialogClosing = true;
		dialogLines2 = new String[4];
		dialogChars = new char[2][];
		dialogMode = 2;
		// Integer division drops the remainder. Example: charWidth 12 gives 225 / 12 = 18
		// characters per line. charWidth 16 gives 14.
		charsPerLine = 225 / charWidth;
		charDelay = 0;
		// Two text lines plus 12 pixels of padding. With lineHeight 14 this is 40, so panelY is
		// 320 − 40 = 280.
		panelHeight = lineHeight * 2 + 12;
		panelY = 320 - panelHeight;
		titleWidth = charWidth * 4 + 20;
		titleBarHeight = lineHeight + 10;
		titleX2 = 5;
		// Sits 3 pixels above the panel with room for the title bar. With lineHeight 14,
		// titleBarHeight is 24 and titleY is 320 − 40 − 3 − 24 = 253.
		titleY = 320 - panelHeight - 3 - titleBarHeight;
		// Centres one text line inside the title bar. With lineHeight 14 this is 253 + (24 − 14) /
		// 2 = 258.
		textY = titleY + (titleBarHeight - lineHeight) / 2;
		// Text starts 5 pixels below the top of the panel, so 285 when panelY is 280.
		textStartY = panelY + 5;
		iconIds = new int[0];
		new Random();
		boxHeight = lineHeight + 10;
		// Centres the box on 160. With lineHeight 14, boxHeight is 24, boxY is 160 − 12 = 148 and
		// titleY2 is 153.
		boxY = 160 - boxHeight / 2;
		titleY2 = boxY + 5;
		cardHeight = lineHeight + 10;
		// Uses the same formula as the box. With lineHeight 14, cardHeight is 24 and cardY is 148.
		cardY = 160 - cardHeight / 2;
		buttonAreaTop = lineHeight + 10;
		// Despite its name, this value comes from the centring formula. With lineHeight 14,
		// buttonAreaTop is 24, this is 160 − 12 = 148, and buttonAreaBottom is 153.
		buttonAreaHeight = 160 - buttonAreaTop / 2;
		buttonAreaBottom = buttonAreaHeight + 5;
		hasNextScript = true;
		wipeType = -1;
		shakeOffsetX = new int[]{3, 0};
		shakeOffsetY = new int[]{3, 0};
		int[] altOffsetX = {1, 0};
		int[] altOffsetY = {3, 0};
		System.currentTimeMillis();
		menuOpen = false;
		useCameraBounds = false;
		cameraBounds = new short[4];
		cameraOffsetY = 205;
		useOffscreen = true;
		cameraLocked = false;
		byte[] allDirectionCodes = {1, 2, 3, 4, 96, 97, 98, 99};
		byte[] secondaryCodes = {5, 6, 7, 8};
		byte[] highCodes = {96, 97, 98, 99};
		byte[] lowCodes = {1, 2, 3, 4};
		byte[] nineSetEven = {9, 12, 13, 14, 96, 98, 20, 0};
		byte[] nineSetOdd = {9, 12, 13, 14, 97, 99, 20, 0};
		byte[] nineSetLowTriple = {9, 12, 13, 14, 96, 97, 99, 20, 0};
		byte[] nineSetHighTriple = {9, 12, 13, 14, 97, 98, 99, 20, 0};
		byte[] nineSetHigh = {9, 12, 13, 14, 98, 99, 20, 0};
		byte[] elevenSetEven = {11, 12, 13, 14, 96, 98, 20, 0};
		byte[] elevenSetOdd = {11, 12, 13, 14, 97, 99, 20, 0};
		byte[] elevenSetLowTriple = {11, 12, 13, 14, 96, 97, 99, 20, 0};
		byte[] elevenSetHighTriple = {11, 12, 13, 14, 97, 98, 99, 20, 0};
		byte[] elevenSetHigh = {11, 12, 13, 14, 98, 99, 20, 0};
		byte[][] straightOffsets = {{0, 0}, {-1, 0}, {1, 0}, {0, -1}, {0, 1}};
		byte[][] diagonalOffsets = {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}};
		frameCount2 = 0;
		isFading = false;
		isPanning = false;
		// Seeded from the clock, so random sequences differ between runs.
		random = new Random(System.currentTimeMillis());
		barSpeed = 0;
		// Every slot starts null, one per ResourceTable entry.
		cache = new Object[ResourceTable.entries.length];
		maxSprites = 1000;
		currentMusic = 0;
		currentLoops = -1;
		keyMap = new int[32];
		new Scene();
		bestScores = new int[6];
		dragging = false;
	}

	/**
	 * Returns whatever Main.canvas currently holds. Calls made before that field is set get its
	 * current value, which may not be this constructed canvas.
	 */
	public static GameCanvas getGame() {
		return Main.canvas;
	}

	/**
	 * Order matters here. The screen and full-screen mode are set first, then the key table,
	 * strings, music and saved scores load. The worker thread starts only after all of these calls
	 * have returned. The static midlet field is overwritten, so the most recently built canvas's
	 * MIDlet is the one every static caller sees.
	 */
	public GameCanvas(Main midlet) {
		new Scene();
		this.menuImages = new Image[4];
		this.downloadUrls = new String[4];
		this.currentText = "";
		// The width is measured but the result is not kept.
		font.stringWidth(FontDate.SYSTEM_MENU_S[0]);
		this.menuCount = 5;
		this.heroX = 0;
		this.heroY = 0;
		this.heroFloor = 0;
		this.fadeLevel = 0;
		this.fadeStep = 1;
		new Scene();
		new Scene();

		GameCanvas.midlet = midlet;

		// Picks the starting screen with mode 4, value 6 and no extra object before anything else
		// is loaded.
		setScreen((byte) 4, 6, null);
		setFullScreenMode(true);
		// Passes the canvas itself as a listener together with the identifier and the 240 by 320
		// size. The created object is not stored in a field here.
		new GameMessage(midlet, this, "sms100floors", 240, 320);
		initKeyTable();
		loadStrings();
		initMusic();
		loadScores();
		// Started last, so run begins only after the key table, strings, music and scores are in
		// place. Moving this line earlier would let the thread race those loads.
		new Thread(this).start();
	}

	// Looks up the bitmap of a character in the built-in glyph table.
	private static byte[] getGlyph(String character) {
		// indexOf returns the position of the text inside the key string, and that position
		// selects the row of glyphData. A one-character argument maps to its own row, while a
		// longer one maps to where its first match begins. Callers must pass text present in the
		// key, because an absent one yields -1 and indexing glyphData with it throws.
		return glyphData["()012345BQos\u72fc\u7259\u7b49\u7ea7\u7ecf\u9a8c\u751f\u547d\u9b54\u529b\u653b\u51fb\u9632\u5fa1\u66f4\u6362\u53d6\u6d88\u5c5e\u76f8\u514b\u5236\u51fa\u6218\u4f11\u606f\u6280\u80fd\u5bc4\u5b58\u653e\u5347\u9053\u5177\u88c5\u5907\u6750\u6599\u4f7f\u7528\u5408\u6210\u4e70\u5165\u5356\u672a\u6355\u6349\u6027\u683c\u7ffb\u9875\u73b0\u6709\u6570\u91cf\u9057\u5fd8\u5de6\u53f3\u91d1\u9a7e\u9a6d\u98de\u9f99\u9524\u706b\u679c\u53cc\u500d\u94b1\u4eba\u7269\u5ba0\u5750\u9a91\u80cc\u5305\u56fe\u9274\u5f3a\u58ee\u6d3b\u52c7\u731b\u56de\u518d\u6655\u6bd2\u7a7f\u523a\u865a\u5f31\u795e\u65e0\u5730\u6c34\u98ce\u6697\u4fdd\u6e38\u620f\u5e2e\u52a9\u4e3b\u83dc\u5355\u8bbe\u7f6e\u8d85\u5546\u5e97\u8054\u7f51\u6311\u79ef\u5206\u5956\u52b1\u67e5\u8be2\u89c4\u5219\u793e\u533a\u6740\u5f00\u542f\u86cb\u666e\u901a\u6676\uff1f\u952e\u91cc\u810a\u8089\u5e26\u9aa8\u4e94\u82b1\u5c0f\u4e2d\u5927\u51b7\u9759\u5b9e\u70ed\u8840\u65ad\u6562\u5929\u8d50\u79cd\u5b50\u667a\u6167\u7834\u574f\u81f4\u5e78\u8fd0\u8d22\u5bcc\u7532\u836f\u7cbe\u7075\u5495\u565c\u725b\u7c73\u9e21\u89d2\u957f\u6bdb\u8c61\u9a6f\u9e7f\u9f9f\u80d6\u5934\u9c7c\u5438\u5b9d\u8c79\u70c8\u9e1f\u521a\u9762\u5377\u8759\u8760\u547c\u52b2\u7206\u6597\u72b8\u6885\u516b\u4ed9\u6bd4\u76ee\u6ce1\u5251\u9f7f\u864e\u6c14\u9f13\u841d\u535c\u5154\u6076\u901f\u594b\u4e00\u65a7\u5410\u73e0\u4e09\u8fde\u65a9\u7edd\u5bf9\u96f6\u5ea6\u6781\u66b4\u788e\u51b2\u708e\u63d0\u6cd5\u7387\u6389\u843d\u6dec\u94c1\u51c0\u5316\u6062\u590d\u58c1\u5168\u5723\u5149\u88c2\u96f7\u77f3\u51b0\u67f1\u96ea\u7403\u70b8\u5899\u65cb\u95ea\u7535\u573a\u9635\u7fa4\u96e8\u6ce2\u5217\u72f1\u9668\u9525\u7a81\u54ac\u805a\u55b7\u6c99\u57df\u706d\u5317\u72ee\u9e6b\u7ffc\u5973\u5e73\u5eb8\u80c6\u4efb\u987d\u56fa\u5192\u8fdb\u8001\u72e1\u733e\u81ea\u8d1f\u820d\u5b64\u50b2\u786c\u8d1d\u68d2\u6392\u5203\u6d77\u87ba\u9489\u7280\u6708\u5de8\u7425\u73c0\u722a\u53e4\u730e\u5e03\u515c\u76ae\u4e9a\u9ebb\u8863\u91ce\u732a\u85e4\u8c82\u9cde\u82ad\u8549\u5357\u74dc\u866b\u670d\u94e0\u54c8\u9c81\u517d\u5c16\u5229\u7fce\u7360\u7eff\u77ff\u84dd\u7ea2\u9ec4\u8db3\u8fdc"
				.indexOf(character)];
	}

	/**
	 * Reports whether the "100floors" store exists and holds at least one record, without creating
	 * the store.
	 */
	private static boolean hasSaveData() {
		try {
			// Opening with create set to false throws when the store does not exist. The catch
			// below turns that, and any other record store error, into false.
			RecordStore store = RecordStore.openRecordStore("100floors", false);
			boolean saved = store.getNumRecords() > 0;
			store.closeRecordStore();
			return saved;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Serialises the cleared grid and the first five best scores into one byte array. It then
	 * writes that array as the single saved record, adding it if the store is empty or replacing
	 * the latest one.
	 */
	private static void saveProgress() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("100floors", true);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			// Row-major order, 25 booleans for the 5×5 grid. Any reader must consume them in
			// exactly this order before the scores.
			for (int row = 0; row < cleared.length; row++) {
				for (int col = 0; col < cleared[row].length; col++) {
					out.writeBoolean(cleared[row][col]);
				}
			}
			// Only five ints are written although bestScores has six entries.
			for (int i = 0; i < 5; i++) {
				out.writeInt(bestScores[i]);
			}
			// DataOutputStream writes a boolean as one byte and an int as four, so the record is
			// 25 + 5 × 4 = 45 bytes for the default grid.
			byte[] data = stream.toByteArray();
			// With a record present, the one overwritten has the ID just below getNextRecordID.
			// Example: after one addRecord the next ID is 2, so record 1 is replaced instead of a
			// second record being added.
			if (store.getNumRecords() > 0) {
				if (store.getNextRecordID() == 1) {
					store.setRecord(1, data, 0, data.length);
				} else {
					store.setRecord(store.getNextRecordID() - 1, data, 0, data.length);
				}
			} else {
				// The first save ever adds the record. The store was opened with create set to
				// true, so an absent store is created by the open call above.
				store.addRecord(data, 0, data.length);
			}
			// The stream only wraps an in-memory buffer.
			out.close();
			return;
		} catch (Exception e) {
			// Any I/O or record store failure ends up here. The stack trace is printed and
			// logError receives the tag "save". Nothing is retried, and the caller gets no signal
			// that the save failed.
			e.printStackTrace();
			logError("save");
			return;
		} finally {
			// The store is closed whether or not the write went through.
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}
}
