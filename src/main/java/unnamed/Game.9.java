/*
 * Draws the overlay layers of a fixed 320x240 canvas and steps their timers. Screen transitions
 * reveal the panel through clip rectangles that grow by an accelerating step each frame. Marked
 * dialog text is parsed into parallel strings and paged out in fixed-size chunks. Notice, popup,
 * menu and slide panels pair a show method that sets a visibility flag and resets a counter with a
 * draw or update method that advances the counter until the panel hides. Wipe, fade, flash and
 * shake each need their start method to arm their shared static counters before any per-frame
 * call.
 */
package unnamed;
import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This file is one part of the Game class. It holds the screen transition effects,
// the dialog, notice, popup, menu and slide panels, the wipe, fade, flash and shake
// timers, and the text helpers that feed them.
public class Game extends Canvas implements Runnable, Constants {
	public static Font font;
	public static final int lineHeight;
	public static boolean willParseState;
	public static Sprite activeScene;
	public static Main midlet;
	public static boolean paused;
	public static int currentFloor;
	public static ObjectList gameState;
	public static int loadImages;
	public static int nextScreenY;
	public int stage = 0;
	public static int[] palette;
	public static int[] buffer;
	public static Image backBuffer;
	public static Graphics graphicsContext;
	public static int bag;
	public static int overlayDuration;
	public int sfxIndex;
	public String[] sfxFrames;
	public String[] optionLabels;
	public static String lastText;
	public static String message;
	public byte screenMode;
	public boolean dirty;
	public static byte alignMode;
	public static boolean dialogShown;
	public static boolean inputLocked;
	public static boolean hintVisible;
	public static byte cursorY;
	public static boolean[][] cellFlags;
	public static int cursorRow;
	public static int cursorCol;
	public static boolean hasNextPage;
	public static byte currentState;
	public static boolean animated2;
	public static boolean dialogClosing;
	/**
	 * Four parallel strings written by parseMarkedText: display text, per-character markers,
	 * packed colour codes and per-character segment indices.
	 */
	public static String[] dialogLines2;
	/**
	 * Current chunk: row 0 holds display characters and row 1 holds their markers, both cut to the
	 * same bounds.
	 */
	public static char[][] dialogChars;
	public static String dialogCodes;
	public static int dialogMode;
	public static final int charsPerLine;
	/**
	 * chunkStart and chunkEnd bound the current chunk inside dialogLines2[0]; chunkEnd must be 0
	 * before the first chunk so paging starts at the beginning.
	 */
	public static int chunkStart;
	public static int chunkEnd;
	/**
	 * Count of characters of dialogChars[0] already revealed; equal to its length when the chunk
	 * is fully shown.
	 */
	public static int lineIndex;
	public static boolean allLoaded;
	public static final int dialogBoxHeight;
	/**
	 * Case selector for paintTransition; -1 means no transition, and every case sets it back to -1
	 * when its limit is reached.
	 */
	public static int fadeState;
	public static int frameColumn;
	public static int fadeSteps;
	public static int frameX;
	public static int fadeHeight;
	/**
	 * Horizontal counters (frameX, transitionSpeedX) and vertical counters (fadeProgress,
	 * frameStep) grow each frame; the speed values grow too, so motion accelerates.
	 */
	public static int fadeProgress;
	public static int transitionSpeedX;
	public static int frameStep;
	public static int stripCountY;
	public static int stripCountX;
	public static String dialogTitle;
	public static int titleX;
	public static final int titleY;
	public static boolean blockInput;
	public static String[] dialogLines;
	public static boolean noticeVisible;
	public static String noticeText;
	public static int noticeTimer;
	public static boolean canLoadAction;
	public static int noticeX;
	public static final int noticeHeight;
	public static final int noticeY;
	public static final int noticeTextY;
	public static boolean popupVisible;
	public static String popupText;
	public static int popupTimer;
	public static int popupX;
	public static boolean menuVisible;
	public static boolean canOpenMenu;
	/**
	 * Height in pixels of the menu clip, from 0 up to menuFullHeight.
	 */
	public static int menuRevealed;
	public static String[] menuLines;
	public static int menuLineCount;
	public static int menuFullHeight;
	public static int menuTopY;
	public static boolean showInfo;
	public static String[] slideLines;
	public static int slideTimer;
	public static boolean slideTextVisible;
	public static Image slideImage;
	public static int slideTextY;
	public static int slideImageX;
	public static int slideImageY;
	public static boolean showTips;
	public static boolean canContinue;
	public static int wipeType;
	/**
	 * Wipe level from 0 to 10, where 10 means each wipe cell is fully covered.
	 */
	public static int unlockLevel;
	public static boolean darkenScreen;
	public static boolean fadeActive;
	public static boolean fadeDone;
	public static int fadeFrame;
	public static int fadeDuration;
	public static int flashFrame;
	public static int flashDuration;
	public static boolean flashActive;
	public static boolean canRunAction2;
	public static boolean shakePending;
	public static boolean shakeDone;
	public static int shakeFrame;
	public static int shakeDuration;
	/**
	 * Per-frame offsets read at shakeFrame % 2, so each table needs at least two entries.
	 */
	public static final int[] shakeXTable;
	public static final int[] shakeYTable;
	public static boolean choicesActive;
	public int choiceCount;
	public String[] choiceTexts;
	public int choiceIndex;

	/**
	 * Each case widens frameX and/or fadeProgress by a step that itself grows by one per frame,
	 * repaints the panel inside the revealed clip and returns to -1 at the limit. Example: with
	 * frameX 0 and transitionSpeedX 1, frameX goes 1, 3, 6, 10. frameColumn, fadeHeight, fadeSteps
	 * and the strip counts are only read here, so they must be set before fadeState is.
	 */
	private void paintTransition(Graphics graphics) {
		graphics.setClip(0, 0, 320, 240);    // 每帧需要重置一次裁剪区域
		switch (fadeState) {
			case -1:        // 无过渡动画
				// The idle state paints the normal frame instead of the panel.
				drawFrame(graphics);
				break;
			case 0:        // 竖条向右展开
				if (frameX < frameColumn) {
					frameX += transitionSpeedX++;
					// The same growing strip is repeated at fadeSteps columns spaced frameColumn
					// apart, so all strips widen together and stop at full column width.
					for (int j = fadeSteps; --j >= 0; ) {
						graphics.setClip(j * frameColumn, 0, frameX, 240);
						paintPanel(graphics);
						graphics.setClip(0, 0, 320, 240);
					}
				} else {
					fadeState = -1;
				}
				break;
			case 1:            // 横条向下展开
			{
				// With animated2 set this case skips the animation and paints the whole panel
				// every frame without ever leaving state 1.
				if (!animated2) {
					if (fadeProgress < fadeHeight) {
						fadeProgress += frameStep++;
						for (int j = fadeSteps; --j >= 0; ) {
							graphics.setClip(0, j * fadeHeight, 320, fadeProgress);
							paintPanel(graphics);
							graphics.setClip(0, 0, 320, 240);
						}
					} else {
						fadeState = -1;
					}
				} else {
					paintPanel(graphics);
				}
				break;
			}
			case 2:        // 向右下展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;
					// A fadeSteps by fadeSteps grid of cells, each growing from its top-left
					// corner; only fadeProgress decides when the effect ends.
					for (int i = fadeSteps; --i >= 0; ) {
						for (int j = fadeSteps; --j >= 0; ) {
							graphics.setClip(j * frameColumn, i * fadeHeight, frameX, fadeProgress);
							paintPanel(graphics);
							graphics.setClip(0, 0, 320, 240);
						}
					}
				} else {
					fadeState = -1;
				}
				break;
			case 3:        // 中心拉伸展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;
					// Centred on (160,120): the clip reaches frameX to each side and fadeProgress
					// above and below, so its size is twice each counter.
					graphics.setClip(160 - frameX, 120 - fadeProgress, frameX << 1, fadeProgress << 1);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 4:        // 上下合并展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;

					graphics.setClip(0, 0, 320, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);

					graphics.setClip(0, 240 - fadeProgress, 320, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);

					// The side bars fill the band between the top and bottom bars, e.g.
					// fadeProgress 30 gives y from 30 to 210, which meets the bottom bar at
					// 240-30.
					graphics.setClip(0, fadeProgress, frameX, (120 - fadeProgress) << 1);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);

					graphics.setClip(320 - frameX, fadeProgress, frameX,
							(120 - fadeProgress) << 1);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 5:        // 左右伸缩展开
				if (frameX < frameColumn) {
					frameX += transitionSpeedX++;
					graphics.setClip(0, 0, frameX, 240);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 6:        // 右左伸缩展开
				if (frameX < frameColumn) {
					frameX += transitionSpeedX++;
					graphics.setClip(320 - frameX, 0, frameX, 240);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 7:            // 向下展开
			{
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					graphics.setClip(0, 0, 320, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			}
			case 8:            // 向上展开
			{
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					graphics.setClip(0, 240 - fadeProgress, 320, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			}
			case 9:            // 上下展开
			{
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;

					graphics.setClip(0, 0, 320, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);

					graphics.setClip(0, 240 - fadeProgress, 320, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			}
			case 10:        // 中间带状展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					// A band centred on fadeHeight, e.g. fadeHeight 120 and fadeProgress 40 clips
					// y from 80 to 160.
					graphics.setClip(0, fadeHeight - fadeProgress, 320, fadeProgress << 1);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 11:        // 左右窗帘展开
				if (frameX < frameColumn) {
					frameX += transitionSpeedX++;
					graphics.setClip(0, 0, frameX, 240);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
					graphics.setClip(320 - frameX, 0, frameX, 240);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 12:        // 中间向左右展开
				if (frameX < frameColumn) {
					frameX += transitionSpeedX++;
					// Grows outward from x = frameColumn by frameX on each side.
					graphics.setClip(frameColumn - frameX, 0, frameX << 1, 240);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 13:        // 中间带状窗帘展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;
					graphics.setClip(0, fadeHeight - fadeProgress, 320, fadeProgress << 1);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
					// The two vertical pieces above and below the middle band are centred on
					// frameColumn, so the revealed area grows as a cross.
					graphics.setClip(frameColumn - frameX, 0, frameX << 1, fadeHeight - fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
					graphics.setClip(frameColumn - frameX, fadeHeight + fadeProgress, frameX << 1,
							fadeHeight - fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 14:        // 四角展开
				// Ends on frameX alone although fadeProgress grows too; each of the four
				// rectangles is frameX wide and fadeProgress high, anchored at one screen corner.
				if (frameX < frameColumn) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;
					int width = frameX;
					int height = fadeProgress;
					graphics.setClip(0, 0, width, height);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);

					graphics.setClip(0, 240 - fadeProgress, width, height);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);

					graphics.setClip(320 - frameX, 0, width, height);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 320);

					graphics.setClip(320 - frameX, 240 - fadeProgress, width, height);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 15:        // 左下展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;
					graphics.setClip(0, 240 - fadeProgress, frameX, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 16:        // 中心向左上展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;
					// The bottom-right corner stays fixed at (frameColumn, fadeHeight) while the
					// rectangle grows up and to the left.
					graphics.setClip(frameColumn - frameX, fadeHeight - fadeProgress, frameX, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 17:        // 左上展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;
					graphics.setClip(0, 0, frameX, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 18:        // 右上展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;
					graphics.setClip(320 - frameX, 0, frameX, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 19:        // 左右交互收缩
				if (frameX < frameColumn) {
					frameX += transitionSpeedX++;
					for (int i = stripCountY; --i >= 0; ) {
						// Even strips grow from the left edge and odd strips from the right; each
						// strip is fadeHeight tall.
						if ((i & 0x1) == 0) {
							graphics.setClip(0, i * fadeHeight, frameX, fadeHeight);
						} else {
							graphics.setClip(320 - frameX, i * fadeHeight, frameX, fadeHeight);
						}
						paintPanel(graphics);
						graphics.setClip(0, 0, 320, 240);
					}
				} else {
					fadeState = -1;
				}
				break;
			case 20:        // 上下交互伸缩
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					for (int i = stripCountX; --i >= 0; ) {
						// Even columns grow down from the top and odd columns grow up from
						// fadeHeight.
						if ((i & 0x1) == 0) {
							graphics.setClip(i * frameColumn, 0, frameColumn, fadeProgress);
						} else {
							graphics.setClip(i * frameColumn, fadeHeight - fadeProgress, frameColumn,
									fadeProgress);
						}
						paintPanel(graphics);
						graphics.setClip(0, 0, 320, 240);
					}
				} else {
					fadeState = -1;
				}
				break;
		}
	}

	/**
	 * On key code 144 any running transition is cancelled first. Then a press either completes the
	 * current chunk at once by moving lineIndex to its end, or closes the dialog when the last
	 * chunk is already shown, or loads the next chunk. A press in the middle of a reveal therefore
	 * never skips unseen text.
	 */
	private static void updateTextReveal() {
		if (isKeyPressed(144)) {
			if (fadeState != -1) {
				fadeState = -1;
			}
			if (lineIndex < dialogChars[0].length) {
				lineIndex = dialogChars[0].length;
			} else if (allLoaded) {
				dialogClosing = true;
				if (currentState == 24) {
					advanceDialog();
				}
				if (!hasNextPage) {
					advanceDialog();
				}
			} else {
				loadTextChunk();
			}
			refreshDisplay();
		}
	}

	// Splits text with '@'-marked segments into plain text, per-char markers,
	// colour codes and segment indices.
	private static void parseMarkedText(String text) {
		// Output buffers: 1 is display text, 2 the per-character markers, 3 the colour codes
		// packed eight characters per segment, and 4 the per-character segment indices. flag means
		// inside an @ pair; flag1 means the current segment's colour is settled.
		StringBuffer stringbuffer = new StringBuffer(text);
		StringBuffer stringbuffer1 = new StringBuffer();
		StringBuffer stringbuffer2 = new StringBuffer();
		StringBuffer stringbuffer3 = new StringBuffer();
		StringBuffer stringbuffer4 = new StringBuffer();
		int i = 0;
		boolean flag = false;
		boolean flag1 = false;
		for (int j = 0; j < stringbuffer.length(); j++) {
			char c = stringbuffer.charAt(j);
			// A closing @ ends the segment and moves i to the next segment index.
			if (flag) {
				if (c == '@') {
					flag = false;
					flag1 = false;
					i++;
					continue;
				}
			} else if (c == '@') {
				flag = true;
				continue;
			}
			// Plain characters pass through unchanged to both the display and index strings, with
			// the fixed plain marker in buffer 2.
			if (!flag) {
				stringbuffer1.append(c);
				stringbuffer4.append(c);
				stringbuffer2.append('我');
				continue;
			}
			// A segment whose text starts with '0' is read as carrying its own colour code.
			if (c == '0') {
				flag1 = true;
			}
			if (flag1) {
				// Code characters go to buffer 3 until it holds eight per segment so far. Example:
				// "Hi @0x00ff00Bob@!" yields "Hi &&&!", markers "我我我Bob我", code "0x00ff00" and
				// indices "Hi 000!".
				if (stringbuffer3.length() / 8 == i) {
					stringbuffer3.append(c);
					continue;
				}
				// append(int) writes the segment number in decimal, and the display text gets '&'
				// as a placeholder for the marked character.
				stringbuffer4.append(i);
				stringbuffer1.append('&');
				stringbuffer2.append(c);
				continue;
			}
			// A segment with no code gets the default "0xff0000" so the eight-per-segment spacing
			// of buffer 3 holds.
			stringbuffer3.append("0xff0000");
			stringbuffer4.append(i);
			stringbuffer1.append('&');
			stringbuffer2.append(c);
			flag1 = true;
		}

		dialogLines2[0] = stringbuffer1.toString();
		dialogLines2[1] = stringbuffer2.toString();
		dialogLines2[2] = stringbuffer3.toString();
		dialogLines2[3] = stringbuffer4.toString();
	}

	/**
	 * Takes the next window of charsPerLine * dialogMode characters starting at the previous
	 * chunkEnd and clamps it to the text length. Example: 20 per line, mode 2 and 50 characters
	 * give 0-40, then 40-50 with allLoaded set. The array allocated first only supplies the window
	 * size through its length. The other strings are cut with the same bounds, so they must be at
	 * least as long as the display text.
	 */
	private static void loadTextChunk() {
		lineIndex = 0;
		dialogChars[0] = new char[charsPerLine * dialogMode];
		chunkStart = chunkEnd;
		chunkEnd += dialogChars[0].length;
		if (chunkEnd >= dialogLines2[0].length()) {
			chunkEnd = dialogLines2[0].length();
			allLoaded = true;
		}
		dialogChars[0] = dialogLines2[0].substring(chunkStart, chunkEnd).toCharArray();
		dialogChars[1] = dialogLines2[1].substring(chunkStart, chunkEnd).toCharArray();
		dialogCodes = dialogLines2[3].substring(chunkStart, chunkEnd);
	}

	private static void drawColoredChar(Graphics graphics, char text, int x, int y, int color) {
		graphics.setColor(color);
		graphics.drawChar(text, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Four copies in white offset by one pixel, then one in black on top, give a white outline;
	 * the colour is left black afterwards.
	 */
	private static void drawOutlinedText(Graphics graphics, String string, int x, int y) {
		graphics.setColor(0xFFFFFF);
		graphics.drawString(string, x - 1, y, Graphics.LEFT | Graphics.TOP);
		graphics.drawString(string, x + 1, y, Graphics.LEFT | Graphics.TOP);
		graphics.drawString(string, x, y - 1, Graphics.LEFT | Graphics.TOP);
		graphics.drawString(string, x, y + 1, Graphics.LEFT | Graphics.TOP);
		graphics.setColor(0);
		graphics.drawString(string, x, y, Graphics.LEFT | Graphics.TOP);
	}

	private static void drawTitleText(Graphics graphics) {
		drawOutlinedText(graphics, dialogTitle, titleX, titleY);
	}

	/**
	 * blockInput stays set until hideDialog2; lines are wrapped to 310 pixels, leaving 5 on each
	 * side.
	 */
	private static void showDialog(String text) {
		blockInput = true;
		dialogLines = wrapText(text, font, 310, '~');
		refreshDisplay();
	}

	/**
	 * Also removes the first entry of gameState, guarded so an empty list is left alone.
	 */
	private static void hideDialog2() {
		blockInput = false;
		dialogLines = null;
		if (!gameState.isEmpty()) {
			gameState.removeAt(0);
		}
	}

	/**
	 * Box height is lineHeight * (lines + 1) + 10, centred on y 120. Example: lineHeight 16 and 3
	 * lines give 74, with the top at 83. alignMode 1 drops the border, and each line is centred
	 * because subtraction binds before the shift.
	 */
	private static void drawDialog(Graphics graphics) {
		int i = lineHeight * (dialogLines.length + 1) + 10;
		int j = 120 - i / 2;
		if (alignMode != 1) {
			drawBorder(graphics, 0, j, 320, i);
		}
		for (int k = 0; k < dialogLines.length; k++) {
			int l = 320 - font.stringWidth(dialogLines[k]) >> 1;
			drawOutlinedText(graphics, dialogLines[k], l, j + 5 + k * lineHeight);
		}
	}

	private static void dismissDialog() {
		if (isKeyPressed(144)) {
			hideDialog2();
			refreshDisplay();
		}
	}

	private static void showNotice(String text) {
		noticeVisible = true;
		noticeText = text;
		canLoadAction = false;
		noticeTimer = 0;
		noticeX = (320 - font.stringWidth(text)) / 2;
		refreshDisplay();
	}

	private static void hideNotice() {
		noticeVisible = false;
		noticeText = null;
		canLoadAction = true;
		noticeTimer = 0;
	}

	private static void drawNotice(Graphics graphics) {
		drawBorder(graphics, 0, noticeY, 320, noticeHeight);
		drawOutlinedText(graphics, noticeText, noticeX, noticeTextY);
	}

	/**
	 * Key code 208 closes the notice at once; otherwise the post-increment hides it on the 32nd
	 * call, when the old timer value 31 exceeds 30.
	 */
	private static void updateNotice() {
		if (isKeyPressed(208)) {
			refreshDisplay();
			hideNotice();
		} else {
			if (noticeTimer++ > 30) {
				hideNotice();
			}
		}
	}

	private static void hidePopup() {
		popupVisible = false;
		popupText = null;
		popupTimer = 0;
	}

	/**
	 * Drawing also advances the timer, so the popup hides itself on its 47th draw; the border pads
	 * the text by 10 pixels on each side. popupText must be non-null here.
	 */
	private static void drawPopup(Graphics graphics) {
		drawBorder(graphics, popupX - 10, 0, font.stringWidth(popupText) + 20, dialogBoxHeight);
		drawOutlinedText(graphics, popupText, popupX, 5);
		if (popupTimer++ > 45) {
			hidePopup();
		}
	}

	/**
	 * menuTopY is (240 - n * (lineHeight + 2)) / 2 because the shift binds last. Example: 5 lines
	 * at lineHeight 16 give 90, so the top is 75. The reveal starts at zero height.
	 */
	private static void showMenu(String text) {
		menuLines = wrapText(text, font, 294, '^');
		menuTopY = 240 - menuLines.length * (lineHeight + 2) >> 1;
		menuFullHeight = menuLines.length * (lineHeight + 2);
		menuLineCount = menuLines.length;
		menuRevealed = 0;
		menuVisible = true;
		canOpenMenu = false;
		refreshDisplay();
	}

	private static void hideMenu() {
		menuVisible = false;
		canOpenMenu = true;
		menuRevealed = 0;
		menuLines = null;
		menuTopY = 0;
	}

	private static void drawMenu(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 320, 240);
		graphics.setColor(0xFFFFFF);
		// The clip height menuRevealed hides every line below the part revealed so far.
		graphics.setClip(0, menuTopY, 320, menuRevealed);
		for (int i = 0; i < menuLineCount; i++) {
			graphics.drawString(menuLines[i], 12, menuTopY + (lineHeight + 2) * i, 0);
		}
		graphics.setClip(0, 0, 320, 240);
	}

	/**
	 * The first press reveals the whole menu; a press after that only sets canOpenMenu and leaves
	 * hiding to hideMenu. Without input, the reveal grows by one pixel per call.
	 */
	private static void updateMenu() {
		if (isKeyPressed(144)) {
			if (menuRevealed < menuFullHeight) {
				menuRevealed = menuFullHeight;
			} else {
				canOpenMenu = true;
			}
			refreshDisplay();
		} else if (menuRevealed < menuFullHeight) {
			menuRevealed++;
		}
	}

	/**
	 * Resets a wipe level of 10 or more to 0; in state 14 it also unpauses and switches to screen
	 * 4.
	 */
	private static void resetSlide() {
		if (unlockLevel >= 10) {
			unlockLevel = 0;
		}
		slideImage = null;
		slideTextY = 0;
		slideImageX = 0;
		slideImageY = 0;
		slideLines = null;
		showInfo = false;
		if (currentState == 14) {
			paused = false;
			getInstance().changeScreen((byte) 4, 6, null);
		}
	}

	private static void drawSlide(Graphics graphics) {
		drawSlideBackground(graphics, 0);
		if (slideImage != null) {
			graphics.drawImage(slideImage, slideImageX, slideImageY, Graphics.LEFT | Graphics.TOP);
		}
		if (slideTextVisible) {
			graphics.setColor(0xFFFFFF);
			for (int i = 0; i < slideLines.length; i++) {
				graphics.drawString(slideLines[i], 10, slideTextY + (lineHeight + 2) * i,
						Graphics.LEFT | Graphics.TOP);
			}
		}
		// The slide ends by itself once slideTimer passes 60, counted in draws.
		slideTimer++;
		if (slideTimer > 60) {
			resetSlide();
		}
	}

	private static void skipSlide() {
		// Presses are ignored until slideTimer passes 20.
		if (slideTimer > 20 && isKeyPressed(144)) {
			resetSlide();
		}
	}

	private static void resetWipe() {
		wipeType = -1;
		unlockLevel = 0;
		showTips = true;
		canContinue = false;
	}

	/**
	 * Odd types count unlockLevel up from 0 to 10 and end fully black; even types count down from
	 * 10 to 0. Type 0 also clears darkenScreen.
	 */
	private static void startWipe(int i) {
		if (i == 0) {
			darkenScreen = false;
		}
		wipeType = i;
		unlockLevel = 10;
		if (i % 2 == 1) {
			unlockLevel = 0;
		}
		showTips = true;
		canContinue = false;
	}

	/**
	 * showTips means the wipe is running and canContinue means it has finished; an odd wipe also
	 * sets darkenScreen when it completes.
	 */
	private static void updateWipe() {
		if (showTips) {
			if (wipeType % 2 == 1) {
				unlockLevel++;
				if (unlockLevel >= 10) {
					canContinue = true;
					showTips = false;
					unlockLevel = 10;
					darkenScreen = true;
					return;
				}
			} else {
				unlockLevel--;
				if (unlockLevel < 0) {
					canContinue = true;
					showTips = false;
					unlockLevel = 0;
				}
			}
		}
	}

	private static void drawWipe(Graphics graphics) {
		if (wipeType == -1) {
			return;
		}
		graphics.setColor(0);
		// Coverage in 16.16 fixed point, e.g. level 5 gives 32768, which is half.
		int i = Math.min((unlockLevel << 16) / 10, 65536);
		if (!canContinue) {
			// A 15 by 20 grid of cells 21 or 22 pixels wide and 12 tall. Each black rectangle
			// grows from its cell's top-left corner, scaled up by j * k, so cells toward the
			// bottom right fill sooner. Example: at level 5, cell (4,4) gets 32768 + 16384, which
			// is three quarters. The largest product, 2 * 65536 * 266, still fits in an int.
			for (int j = 0; j < 20; j++) {
				for (int k = 0; k < 15; k++) {
					int l = k * 320 / 15;
					int i1 = j * 240 / 20;
					int j1 = (k + 1) * 320 / 15 - l;
					int k1 = (j + 1) * 240 / 20 - i1;
					int l1 = Math.min(i + (2 * i * (j * k) / 64), 65536);
					graphics.fillRect(l + 0, i1 + 0, j1 * l1 / 65536, k1 * l1 / 65536);
				}
			}

		} else if (wipeType % 2 == 1) {
			graphics.fillRect(0, 0, 320, 240);
		}
	}

	private static void startFade(int i) {
		fadeActive = true;
		fadeDone = false;
		fadeFrame = 0;
		fadeDuration = i;
	}

	private static void resetFade() {
		fadeActive = false;
		fadeDone = true;
		fadeFrame = -1;
		fadeDuration = -1;
	}

	/**
	 * Fills the screen white on odd frames only, so the screen alternates each frame. fadeDone is
	 * set after more than fadeDuration + 1 draws; fadeActive is cleared only by resetFade.
	 */
	private static void drawFade(Graphics graphics) {
		if (fadeFrame % 2 != 0) {
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, 320, 240);
		}
		if (fadeFrame++ > fadeDuration) {
			fadeDone = true;
		}
	}

	private static void startFlash(int i) {
		flashActive = true;
		canRunAction2 = false;
		flashFrame = 0;
		flashDuration = i;
	}

	private static void resetFlash() {
		flashActive = false;
		canRunAction2 = true;
		flashFrame = -1;
		flashDuration = -1;
	}

	/**
	 * canRunAction2, cleared by startFlash, becomes true on the call where the old frame count
	 * exceeds flashDuration, i.e. call d + 2 for duration d.
	 */
	private static void updateFlash() {
		if (flashFrame++ > flashDuration) {
			canRunAction2 = true;
		}
	}

	/**
	 * Only shape 2 is tested; shape 0 and every unmatched case return false, and other shapes or
	 * equal widths go to reportError. The slant is (py - cy) / (height / |startValue - endValue|),
	 * scaled by 100/150 with truncation, and height must be at least that difference or the inner
	 * division is by zero. Example: 20 to 40, height 60, py - cy = 30 gives 30 / 3 = 10, then 6,
	 * so with side 1 the right edge is cx + 26.
	 */
	private static boolean hitTestWedge(int px, int py, int cx, int cy, int startValue, int endValue, int height,
										int shape, int side) {
		int j1 = cx;
		int k1 = 0;
		int l1 = 0;
		int i2 = 0;
		if (shape != 0) {
			if (shape == 2) {
				if (startValue > endValue) {
					if (side == 1) {
						i2 = (cx - ((py - cy) / (height / (startValue - endValue)) * 100) / 150);
						if (px < startValue + i2) {
							if (py < cy + height && py >= cy) {
								if (px >= cx) {
									return true;
								}
							}
						}

					} else {
						if (side == 2) {
							i2 = (((py - cy) / (height / (startValue - endValue)) * 100) / 150);
							if (px < cx + startValue) {
								if (py < cy + height && py >= cy) {
									if (px >= cx + i2) {
										return true;
									}
								}
							}
						} else {
							reportError("参数有错");
						}
					}
				} else if (startValue < endValue) // 倾斜梯形
				{
					if (side == 1) // 向左
					{
						k1 = startValue;
						l1 = endValue;
						int k2 = (py - cy) / (height / (l1 - k1));
						k2 = (k2 * 100) / 150;
						// The widening is clamped to the difference of the two widths.
						if (k2 > l1 - k1) {
							k2 = l1 - k1;
						}
						if (px < startValue + j1 + k2) {
							if (py < cy + height && py >= cy) {
								if (px >= cx) {
									return true;
								}
							}
						}

					} else {
						if (side == 2) // 向右
						{
							k1 = startValue;
							l1 = endValue;
							int k2 = (py - cy) / (height / (l1 - k1));
							k2 = (k2 * 100) / 150;
							if (k2 > l1 - k1) {
								k2 = l1 - k1;
							}
							if (px < cx + startValue) {
								if (py < cy + height && py >= cy) {
									// Side 2 widens to the left of cx instead, keeping the right
									// edge at cx + startValue.
									if (px >= cx - k2) {
										return true;
									}
								}
							}
						}// 向右
						else {
							reportError("参数有错");
						}
					}// 向左
				} else {
					reportError("不能为正方形");
				}
			} else {
				reportError("参数类型错误");
			}
		}
		return false;
	}

	public static void startShake(int duration) {
		shakePending = true;
		shakeDone = false;
		shakeFrame = 0;
		shakeDuration = duration;
	}

	public static void stopShake() {
		shakePending = false;
		shakeDone = true;
		shakeFrame = -1;
		shakeDuration = -1;
	}

	/**
	 * Offsets alternate between the two table entries on even and odd frames; shakeDone is set
	 * after more than shakeDuration + 1 draws. Call only after startShake, since stopShake leaves
	 * shakeFrame at -1.
	 */
	private static void drawShake(Graphics graphics) {
		graphics.translate(shakeXTable[shakeFrame % 2], shakeYTable[shakeFrame % 2]);
		if (shakeFrame++ > shakeDuration) {
			shakeDone = true;
			graphics.translate(0, 0);
		}
	}

	/**
	 * Stores the floor, image set and y position for the next screen, then switches the shared
	 * canvas to screen 10.
	 */
	private static void openScreen(int floor, int imageSet, int screenY, int code) {
		currentFloor = floor;
		loadImages = imageSet;
		nextScreenY = screenY;
		Main.canvas.changeScreen((byte) 10, 7, null);
	}

	/**
	 * choiceTexts has exactly count slots, and labels two to five fill them in order only while
	 * the index stays below count. The selection restarts at 0 before the switch to screen 22.
	 */
	public final void setChoices(int count, String label1, String label2, String label3, String label4,
								 String label5) {
		choiceCount = count;
		choiceTexts = new String[count];

		if ((!label2.equals("") || label2 != null) && count >= 1) {
			choiceTexts[0] = label2;
		}
		if ((!label3.equals("") || label3 != null) && count >= 2) {
			choiceTexts[1] = label3;
		}
		if ((!label4.equals("") || label4 != null) && count >= 3) {
			choiceTexts[2] = label4;
		}
		if ((!label5.equals("") || label5 != null) && count >= 4) {
			choiceTexts[3] = label5;
		}
		choiceIndex = 0;
		choicesActive = true;
		changeScreen((byte) 22, 4, null);
	}
}
