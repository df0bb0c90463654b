/*
 * Runs the game canvas. A loop in run() advances fades and game logic, repaints, and sleeps to
 * hold the frame rate until confirmed is set, then leaves through the midlet. Screen changes go
 * through changeScreen, which records the target and current state and the transition flags, then
 * starts an animation thread. A small command script system is parsed by loadScripts, chosen by
 * startScript and stepped by updateScript each frame. Commands that finish at once chain through
 * nextCommand in the same frame. Commands that wait on dialogs or effects use commandPending: the
 * first call starts the effect, and later calls poll a done flag before advancing.
 */
package unnamed;

import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas: frame loop, menus, paged text, screen changes and the level script interpreter.
public class Game extends Canvas implements Runnable, Constants {
	public static Font font;
	public static boolean busy;
	public static Sprite cachedScene;
	public static Main midlet;
	public boolean hidden;
	public boolean confirmed;
	public static boolean canLoadAction;
	public static ObjectList gameState;
	public int stage = 0;
	public static int[] palette;
	public static int[] shadePalette;
	public static byte[][] levelData;
	public static int cellTimer;
	public static boolean canContinue;
	public static int cellIndex;
	public static Sprite activeScene;
	public static int unlockLevel;
	public static String lastText;
	public boolean confirmed2;
	public static byte cursorY;
	public static boolean[][] cellFlags;
	public static int focusY;
	public static int optionIndex;
	public static long skippedFrames;
	public static boolean isFirstRun;
	public static boolean isPaused;
	public String[] lines;
	public String currentText;
	public static byte pageCount;
	public byte linesPerPage;
	public static byte pageNumber;
	public static int hintTimer;
	public int menuSize;
	/**
	 * Digits collected by the key sequence in run(); it is compared with equals, so it must be
	 * non-null before the first logic frame.
	 */
	public static String cheatBuffer;
	public static long frameStart;
	public static long targetFps;
	public static boolean flagA;
	public static boolean[] inputLeft;
	public static boolean[] inputMid;
	public static boolean[] inputRight;
	public int selectionMode;
	public static boolean resetSelection;
	public static int selectedFirst;
	public static int selectedSecond;
	/**
	 * Variables for script opcodes 0 and 1, indexed by command arguments; every stored value
	 * passes through applyOperator's short cast.
	 */
	public static final short[] scriptVars;
	public static int scriptCount;
	public static int scriptIndex;
	public static int commandIndex;
	/**
	 * Indexed by script, then command; each command array holds the opcode at index 0 followed by
	 * its arguments.
	 */
	public static short[][][] scripts;
	public static short[] scriptIds;
	/**
	 * True while a script is running; updateScript runs nothing and handleInput ignores keys
	 * unless this is false and true respectively.
	 */
	public static boolean hasNextPage;
	/**
	 * True when the current command has not yet started its effect; waiting commands clear it on
	 * their first call and poll on later calls.
	 */
	public static boolean commandPending;
	public static Sprite cachedUnit;
	public static int targetUnitIndex;
	public static boolean inBackground;
	public static byte currentState;
	public static byte enterState;
	public static byte exitState;
	public static int transitionTick;
	public int pendingFlags;
	public boolean frozen;
	public boolean animated;
	public static boolean dialogClosed;
	public static int fadeState;
	public static int stripCount;
	public static int stripHeight;
	public static int revealHeight;
	public static boolean blockInput;
	public static boolean scriptPaused;
	public static boolean noticeClosed;
	public static final int noticeHeight;
	public static final int noticeY;
	public static final int noticeTextY;
	public static boolean menuClosed;
	public static boolean fadeDone;
	public static int fadeProgress;
	public static boolean flashDone;
	public static boolean shakeDone;
	public static boolean wipeDone;
	public static boolean spriteDone;
	public static byte[] scriptData;
	public static int letterboxHeight;
	public static int letterboxSpeed;
	public static boolean overlayVisible;
	public static Sprite overlaySprite;
	public static boolean letterboxOpening;
	public static boolean aborted;
	public static int focusX;

	public final void run() {
		while (!confirmed) {
			try {
				// Logic and key-sequence input run only while fadeState is -1, which
				// drawStripReveal sets once its reveal finishes.
				if (fadeState == -1) {
					tickFadeState();
					// cheat code key sequence
					if (isKeyPressed(256)) {
						if (cheatBuffer.equals("")) {
							cheatBuffer = cheatBuffer + "2";
						} else {
							cheatBuffer = "";
						}
					} else if (isKeyPressed(4096)) {
						if (cheatBuffer.equals("2")) {
							cheatBuffer = cheatBuffer + "1";
						} else {
							cheatBuffer = "";
						}
					} else if (isKeyPressed(512)) {
						if (cheatBuffer.equals("21")) {
							cheatBuffer = cheatBuffer + "4";
						} else {
							cheatBuffer = "";
						}
					} else if (isKeyPressed(4096)) {
						if (cheatBuffer.equals("")) {
							cheatBuffer = cheatBuffer + "1";
						} else if (cheatBuffer.equals("13")) {
							cheatBuffer = cheatBuffer + "1";
						} else {
							cheatBuffer = "";
						}
					} else if (isKeyPressed(8192)) {
						if (cheatBuffer.equals("1")) {
							cheatBuffer = cheatBuffer + "3";
						} else {
							cheatBuffer = "";
						}
					} else if (isKeyPressed(512)) {
						if (cheatBuffer.equals("131")) {
							cheatBuffer = cheatBuffer + "4";
						} else {
							cheatBuffer = "";
						}
					}
					updateLogic();
				}
				// The timestamp is taken after logic, so the sleep below budgets only painting
				// time; at targetFps 20 the budget is 50 ms, and a 12 ms paint leads to a 38 ms
				// sleep.
				frameStart = System.currentTimeMillis();
				if (frozen) {
					endTransition();
				}
				// While isFirstRun is set, nothing is painted and the loop does not sleep; it only
				// counts skipped frames.
				if (isFirstRun) {
					skippedFrames++;
				} else {
					repaint();
					serviceRepaints();
					long frameEnd = System.currentTimeMillis();
					long elapsed = frameEnd - frameStart;
					if (elapsed < 1000L / targetFps) {
						try {
							Thread.sleep(1000L / targetFps - elapsed);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Runs once confirmed ends the loop, before the midlet is told to exit.
		setFocus(focusX, true);
		midlet.exitGame();
	}

	public final void hideNotify() {
		// State 33 ignores being hidden entirely, so sound keeps playing and focus is unchanged.
		if (currentState == 33) {
			return;
		}
		inBackground = true;
		// The hidden guard makes stopSound run only on the first hide; showNotify clears
		// inBackground but not hidden.
		if (!hidden) {
			hidden = true;
			stopSound();
		}
		setFocus(focusX, false);
	}

	public final void showNotify() {
		inBackground = false;
	}

	private void changeScreen(byte target, int flags, Object[] param) {
		stopSound();
		pendingFlags = flags;
		// Bit 8 resets cells and bit 1 marks the change as animated; flags 7 gives animated with
		// no reset, and flags 6 gives neither.
		if ((flags & 8) != 0) {
			resetCells();
		}
		transitionTick = 0;
		// exitState holds the screen being entered and enterState the one being left; the
		// animation thread started below reads these.
		exitState = target;
		enterState = currentState;
		animated = (flags & 1) != 0;
		startAnimThread();
	}

	private void handleInput() {
		// Keys are ignored while input is blocked, after an abort, or while a script runs.
		if (!blockInput) {
			if (aborted || hasNextPage) {
				return;
			}
			if (isKeyPressed(64)) {
				changeScreen((byte) 10, 7, null);
			} else if (isKeyPressed(32)) {
				changeScreen((byte) 21, 4, null);
			}
			if (flagA == true) {
				// optionIndex wraps within 0..3: up from 0 goes to 3, and down from 3 goes to 0.
				if (isKeyPressed(513)) {
					if (optionIndex > 0) {
						optionIndex--;
					} else {
						optionIndex = 3;
					}
				} else if (isKeyPressed(1026)) {
					if (optionIndex < 3) {
						optionIndex++;
					} else {
						optionIndex = 0;
					}
				}
			}
		}
	}

	private static void clearPendingSave() {
		isPaused = false;
	}

	private void drawOverwritePrompt(Graphics g) {
		drawPanel(g, 0, noticeY, 320, noticeHeight);
		drawOutlinedText(g, "是否保存并替换原有存档？", (320 - font.stringWidth("是否保存并替换原有存档？")) >> 1, noticeTextY);
		drawSoftKeys(g, true, true);
	}

	private static void confirmSave() {
		// The confirm key saves, clears the pending flag and shows a success notice; the key
		// checked second only clears the flag, so nothing is saved.
		if (isKeyPressed(176)) {
			saveGame();
			clearPendingSave();
			showNotice("保存成功");
		} else {
			if (isKeyPressed(64)) {
				clearPendingSave();
			}
		}
	}

	private static void drawSelectPanels(Graphics g) {
		// Three nested bevels, each inset 5 px horizontally and 4 px vertically from the one
		// before (107→112→117, 36→40→44).
		drawBevel(1, g, 107, 36, 106, 168, Constants.PALETTE[0], Constants.PALETTE[0], Constants.PALETTE[1], -1, -1);
		drawBevel(0, g, 112, 40, 96, 160, Constants.PALETTE[2], Constants.PALETTE[2], Constants.PALETTE[2], -1, -1);
		drawBevel(0, g, 117, 44, 86, 152, Constants.PALETTE[5], Constants.PALETTE[3], Constants.PALETTE[4], -1, -1);
	}

	// Draws bitmap glyphs one below the other.
	private static void drawSpacedText(Graphics g, String text, int x, int y, int colorIndex, int style) {
		// An unknown style leaves spacing at 0, which stacks every glyph at the same point.
		int lineSpacing = 0;
		switch (style) {
			case 0:
				lineSpacing = 15;
				break;
			case 1:
				lineSpacing = 25;
				break;
			case 2:
				lineSpacing = 13;
				break;
			default:
				break;
		}
		for (int i = 0; i < text.length(); i++) {
			try {
				// Each glyph is drawn one pixel lower, then at its own row, giving an offset copy
				// beneath it; the digit "0" is shifted 3 px right.
				if (text.substring(i, i + 1).equals("0")) {
					BitmapRenderer.drawBitmap(lookupBytes(text.substring(i, i + 1)), g, 12, (x + 3),
						(y + i * lineSpacing + 1), colorIndex);
					BitmapRenderer.drawBitmap(lookupBytes(text.substring(i, i + 1)), g, 12, (x + 3),
						(y + i * lineSpacing), colorIndex);
				} else {
					BitmapRenderer.drawBitmap(lookupBytes(text.substring(i, i + 1)), g, 12, x,
						(y + i * lineSpacing + 1), colorIndex);
					BitmapRenderer.drawBitmap(lookupBytes(text.substring(i, i + 1)), g, 12, x, (y + i * lineSpacing),
						colorIndex);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				logError("字库中找不到：" + text.substring(i, i + 1));
			}
		}
	}

	private void drawPagedText(Graphics g, int x, int y, int width, int height, String text, boolean centered) {
		int lineY;
		// States 6, 5 and 45 use fixed line arrays. Other text is re-wrapped only when it changes,
		// and pageNumber is then reset to the first page.
		if (currentState == 6) {
			lines = Messages.warningText;
		} else {
			if (currentState == 5) {
				lines = Messages.credits;
			} else {
				if (currentState == 45) {
					lines = Messages.levelHints[stage];
				} else {
					if (!currentText.equals(text)) {
						currentText = text;
						lines = wrapText(text, font, width, '^');
						pageNumber = 0;
					}
				}
			}
		}
		g.setColor(8866340);
		// pageCount rounds up: 11 lines at 4 per page gives 11/4 = 2, and the remainder raises it
		// to 3.
		linesPerPage = (byte) (height / font.getHeight());
		pageCount = (byte) (lines.length / linesPerPage);
		if (lines.length % linesPerPage != 0) {
			pageCount++;
		}
		// Only the current page's slice is drawn; i % linesPerPage restarts each page at the top
		// of the box.
		for (int i = pageNumber * linesPerPage; i < (pageNumber + 1) * linesPerPage; i++) {
			if (i < lines.length) {
				if (centered) {
					g.drawString(lines[i], x + ((width - font.stringWidth(lines[i])) / 2),
						(y + (i % linesPerPage) * font.getHeight()), 0);
				} else {
					g.drawString(lines[i], x, (y + (i % linesPerPage) * font.getHeight()), 0);
				}
			}
		}
		g.setClip(0, 0, 320, 240);
		if (pageCount > 1) {
			if (currentState == 6 || currentState == 5 || currentState == 31 || currentState == 29
				|| currentState == 32) {
				String pageStr = pageNumber + 1 + "/" + pageCount;
				String numbers = "0123456789:/";
				// Each digit cell is (88+8)/12 = 8 px wide, so "2/3" takes 24 px and starts at
				// (320-24)/2 = 148.
				int startX = (320 - (88 + 8) / numbers.length() * pageStr.length()) / 2;
				drawDigits(g, loadImage(135), pageStr, numbers, startX, y + height, (88 + 8) / numbers.length(), 9, 0, 0,
					pageStr.length());
				// cursorY counts 0..100 and drives the arrows, which swap between 8 px and 4 px
				// offsets every three frames.
				cursorY++;
				if (cursorY > 100) {
					cursorY = 0;
				}
				// blinking page arrows
				if (cursorY % 6 < 3) {
					drawSpriteFrame(g, 0, loadImage(129), startX - 8 - 7, y + height, 6, 0, 7, 5);
					drawSpriteFrame(g, 0, loadImage(129), startX + 8 + (88 + 8) / numbers.length() * pageStr.length(),
						y + height, 5, 0, 7, 5);
				} else {
					drawSpriteFrame(g, 0, loadImage(129), startX - 4 - 7, y + height, 6, 0, 7, 5);
					drawSpriteFrame(g, 0, loadImage(129), startX + 4 + (88 + 8) / numbers.length() * pageStr.length(),
						y + height, 5, 0, 7, 5);
				}
			} else {
				// In other states a vertical page hint is drawn beside the box; for heights above
				// 62 the 48 px hint is centred, so height 100 gives an offset of 26.
				if (height > 62) {
					lineY = (height - 48) / 2;
					g.drawImage(loadImage(129), (x + width + 10), (y - 2), 0);
					drawSpacedText(g, "0键翻页", (x + width + 8), (y + lineY), 11, 2);
					drawSpriteFrame(g, 0, loadImage(129), (x + width + 10), (y + height + 2), 3, 0, 7, 5);
				} else {
					g.drawImage(loadImage(129), (x + width + 10), (y - 2), 0);
					drawSpacedText(g, "0键翻页", (x + width + 8), (y + 5 - 2), 11, 2);
					drawSpriteFrame(g, 0, loadImage(129), (x + width + 10), (y + 5 + 48 + 2), 3, 0, 7, 5);
				}
			}
		}
	}

	private static void drawMainMenu(Graphics g) {
		// Five buttons 45 px apart; the first uses image 133 and the rest 132.
		for (int i = 0; i < 5; i++) {
			if (i == 0) {
				g.drawImage(loadImage(133), 100, (10 + i * 45), 0);
			} else {
				g.drawImage(loadImage(132), 100, (10 + i * 45), 0);
			}
		}
		drawSpriteFrame(g, 0, loadImage(138), 124, 17, 0, 0, 72, 16);
		drawSpriteFrame(g, 1, loadImage(138), 124, 64, 0, 0, 72, 16);
		drawSpriteFrame(g, 2, loadImage(138), 124, 109, 0, 0, 72, 16);
		drawSpriteFrame(g, 3, loadImage(138), 124, 155, 0, 0, 72, 16);
		drawSpriteFrame(g, 4, loadImage(138), 124, 198, 0, 0, 72, 16);
		// The cursor moves 44 px per hintTimer step, slightly less than the 45 px button pitch.
		g.drawImage(loadImage(6), 145, 26 + hintTimer * 44, 0);
	}

	private static void drawImageClipped(Graphics g, Image src, int destX, int destY, int srcX, int srcY, int w, int h) {
		g.setClip(destX, destY, w, h);
		// Offsetting the image by the source corner puts (srcX, srcY) at the destination; the clip
		// limits drawing to w×h, and then the full 320×240 clip is restored.
		g.drawImage(src, destX - srcX, destY - srcY, 0);
		g.setClip(0, 0, 320, 240);
	}

	private void handleMenuInput() {
		// hintTimer wraps over menuSize: with menuSize 5, down from 4 gives 0, and up from 0 gives
		// 4.
		if (isKeyPressed(260)) {
			hintTimer--;
			if (hintTimer < 0) {
				hintTimer = menuSize - 1;
			}
		} else {
			if (isKeyPressed(2056)) {
				hintTimer = (byte) ((hintTimer + 1) % menuSize);
			} else {
				if (isKeyPressed(176)) {
					switch (hintTimer) {
						case 0:
							changeScreen((byte) 45, 4, null);
							break;
						case 1:
							changeScreen((byte) 10, 2, null);
							break;
						case 2:
							changeScreen((byte) 7, 4, null);
							break;
						case 3:
							// The last two entries save and commit the level before leaving, so
							// progress is stored before the screen changes.
							saveGame();
							commitLevel();
							changeScreen((byte) 4, 7, null);
							break;
						case 4:
							saveGame();
							commitLevel();
							changeScreen((byte) 34, 7, null);
							break;
						default:
							break;
					}
				} else {
					if (isKeyPressed(64)) {
						changeScreen((byte) 10, 2, null);
					}
				}
			}
		}
	}

	private void drawFadeIn(Graphics g) {
		// Counts frames and moves to state 2 after 60 frames; until then each frame is filled
		// white.
		transitionTick++;
		if (transitionTick > 60) {
			changeScreen((byte) 2, 6, null);
		} else {
			drawBackground(g, 16748544);
			g.setColor(16777215);
			g.fillRect(0, 0, 320, 240);
		}
	}

	private void selectCells(int group, int first, int second) {
		// Both indices are checked only against inputLeft's length, and that bound is used for all
		// three groups.
		if (first < inputLeft.length && second < inputLeft.length) {
			// A pending reset clears the whole chosen group once before the new pair is marked.
			if (resetSelection) {
				logDebug("same");
				if (group == 1) {
					for (int i = 0; i < inputLeft.length; i++) {
						inputLeft[i] = false;
					}
				}
				if (group == 2) {
					for (int i = 0; i < inputMid.length; i++) {
						inputMid[i] = false;
					}
				}
				if (group == 3) {
					for (int i = 0; i < inputRight.length; i++) {
						inputRight[i] = false;
					}
				}
				resetSelection = false;
			} else {
				logDebug("not same");
			}
			// The previous pair is cleared before the new one is set, so at most the new pair
			// stays marked; selectedFirst and selectedSecond are shared by all groups.
			if (group == 1) {
				inputLeft[selectedFirst] = false;
				inputLeft[selectedSecond] = false;
				inputLeft[first] = true;
				inputLeft[second] = true;
				selectedFirst = first;
				selectedSecond = second;
			}
			if (group == 2) {
				inputMid[selectedFirst] = false;
				inputMid[selectedSecond] = false;
				inputMid[first] = true;
				inputMid[second] = true;
				selectedFirst = first;
				selectedSecond = second;
			}
			if (group == 3) {
				inputRight[selectedFirst] = false;
				inputRight[selectedSecond] = false;
				inputRight[first] = true;
				inputRight[second] = true;
				selectedFirst = first;
				selectedSecond = second;
			}
			// In selection mode 1, entry 2 of the left group can never stay selected.
			if (selectionMode == 1 && group == 1 && inputLeft[2]) {
				inputLeft[2] = false;
			}
		}
	}

	private static void clearSelections() {
		// The loop uses inputLeft's length for all three arrays, so inputMid and inputRight must
		// be at least as long.
		for (int i = 0; i < inputLeft.length; i++) {
			inputLeft[i] = false;
			inputMid[i] = false;
			inputRight[i] = false;
		}
	}

	// Reveals the image strip by strip, one row more per frame.
	private static void drawStripReveal(Graphics g, Image image, int x, int y) {
		// revealHeight grows by one row per frame, so a stripHeight of 10 takes 10 frames. After
		// that the whole image is drawn and fadeState -1 lets run() resume logic.
		if (revealHeight < stripHeight) {
			revealHeight++;
			int strip = stripCount - 1;
			while (--strip >= 0) {
				drawImageClipped(g, image, x, y + strip * stripHeight, 0, strip * stripHeight, image.getWidth(),
					revealHeight);
			}
		} else {
			fadeState = -1;
			g.drawImage(image, x, y, 0);
		}
	}

	// Script commands with opcode 5 and above: dialogs, screen effects, camera and sprites.
	private static void runExtendedCommand(short[] ss) {
		// If the canvas is not current, the script is paused, or the game state is not ready, the
		// command does nothing and is retried on a later frame.
		if (Display.getDisplay(midlet).getCurrent() == Main.canvas && !scriptPaused && gameState.isReady()) {
			switch (ss[0]) {
				case 5: {
					short kind = ss[4];
					// Kind 0 shows a dialog, 1 a notice and 2 a menu; later calls advance only
					// once the matching closed flag is set.
					if (commandPending) {
						switch (kind) {
							case 0:
								showDialog(getText(ss[1]), getText(ss[2]), ss[3], 1);
								break;
							case 1:
								showNotice(getText(ss[2]));
								break;
							case 2:
								showMenu(getText(ss[2]));
								break;
							default:
								break;
						}
						commandPending = false;
						return;
					}
					switch (kind) {
						case 0:
							if (dialogClosed) {
								hideDialog();
								nextCommand();
								return;
							}
							break;
						case 1:
							if (noticeClosed) {
								hideNotice();
								nextCommand();
								return;
							}
							break;
						case 2:
							if (menuClosed) {
								hideMenu();
								nextCommand();
							}
							break;
						default:
							break;
					}
					return;
				}
				case 6:
					// Starts a fade with the given argument, then waits for fadeDone before
					// advancing.
					if (commandPending) {
						startFade(ss[1]);
						commandPending = false;
						return;
					}
					if (fadeDone) {
						nextCommand();
						return;
					}
					break;
				case 7: {
					short effect = ss[1];
					if (commandPending) {
						switch (effect) {
							case 0:
								startFlash(ss[2]);
								break;
							case 1:
								startWipe(ss[2]);
								break;
							case 2:
								startShake(ss[2]);
								break;
							case 3:
								letterboxHeight = 0;
								letterboxOpening = true;
								// Letterbox speed is 60 divided by the argument, so 3 gives steps
								// of 20; opening is complete once the height reaches 60.
								letterboxSpeed = 60 / ss[2];
								break;
							case 4:
								letterboxOpening = false;
								break;
							case 5:
								overlayVisible = true;
								overlaySprite = createSprite(ss[2], 0, false);
								break;
							case 6:
								overlayVisible = false;
								break;
							default:
								break;
						}
						commandPending = false;
						return;
					}
					switch (effect) {
						case 0:
							if (flashDone) {
								resetFlash();
								break;
							}
							return;
						case 1:
							if (wipeDone) {
								resetWipe();
								break;
							}
							return;
						case 2:
							if (shakeDone) {
								stopShake();
								break;
							}
							return;
						case 3:
							if (letterboxOpening && letterboxHeight >= 60) {
								break;
							}
							return;
						case 4:
							if (!letterboxOpening && letterboxHeight <= 0) {
								break;
							}
							return;
						// Showing an overlay advances on the next call, while effect 6 advances at
						// once; unknown effects never advance.
						case 5:
							nextCommand();
							return;
						case 6:
							break;
						default:
							return;
					}
					nextCommand();
					return;
				}
				case 8:
					if (commandPending) {
						startFade(1);
						commandPending = false;
						return;
					}
					// Fades out, and once fadeProgress reaches 8 it opens the given screen; this
					// opcode does not advance the script.
					if (fadeProgress >= 8) {
						openScreen(ss[1], ss[2], ss[3], ss[4]);
						return;
					}
					break;
				case 9: {
					// A second argument of 0 resets the cells and focuses the given cell; any
					// other value only resets.
					short cell = ss[1];
					if (ss[2] == 0) {
						resetCells();
						setFocusCell(cell, -1);
					} else {
						resetCells();
					}
					nextCommand();
					return;
				}
				case 10:
					// Sets two sprite flags from the arguments: flag 8 when argument 2 is non-zero
					// and flag 16 when argument 3 is zero.
					cachedUnit = getSprite(ss[1]);
					cachedUnit.setFlag(8, ss[2] != 0);
					cachedUnit.setFlag(16, ss[3] == 0);
					nextCommand();
					break;
				case 11:
					if (commandPending) {
						showSprite(getSprite(ss[1]), ss[2] == 1);
						commandPending = false;
						return;
					}
					if (spriteDone) {
						nextCommand();
						return;
					}
					break;
				default:
					break;
			}
		}
	}

	// Parses the script table: count, then per script an id and its commands (opcode, argument count, arguments).
	private static int loadScripts(int offset) {
		// An offset of 0 parses nothing and returns 1, leaving scripts unchanged.
		if (offset == 0) {
			return offset + 1;
		}
		scriptCount = readByte(scriptData, offset);
		offset++;
		scripts = new short[scriptCount][][];
		scriptIds = new short[scriptCount];
		for (int s = 0; s < scripts.length; s++) {
			scriptIds[s] = readShort(scriptData, offset);
			offset += 2;
			short commandCount = readShort(scriptData, offset);
			offset += 2;
			scripts[s] = new short[commandCount][];
			for (int cmd = 0; cmd < commandCount; cmd++) {
				byte opcode = readByte(scriptData, offset);
				offset++;
				// The stored count excludes the opcode slot, so a count of 2 reads two shorts into
				// an array of length 3.
				int length = readByte(scriptData, offset) + 1;
				offset++;
				scripts[s][cmd] = new short[length];
				scripts[s][cmd][0] = (short) opcode;
				for (int arg = 1; arg < length; arg++) {
					scripts[s][cmd][arg] = readShort(scriptData, offset);
					offset += 2;
				}
			}
		}
		// Returns the offset just past the table so the caller can keep reading.
		return offset;
	}

	public static void startScript(int index, int unitIndex) {
		hasNextPage = true;
		scriptIndex = index;
		commandIndex = 0;
		// Setting commandPending makes the first command start its effect on the next update.
		commandPending = true;
		targetUnitIndex = unitIndex;
	}

	private static void stopScript() {
		hasNextPage = false;
		// Indices of -1 mark that no script is running; hasNextPage false keeps updateScript from
		// using them.
		commandIndex = -1;
		scriptIndex = -1;
		commandPending = false;
		targetUnitIndex = -1;
	}

	public static void updateScript() {
		if (!hasNextPage) {
			return;
		}
		// Runs the current command; commands that finish at once chain through nextCommand within
		// this same call.
		runCommand(scripts[scriptIndex][commandIndex]);
	}

	// Opcodes: -1 no-op, 0 variable arithmetic, 1 conditional jump, 2 jump, 3 no-op, 4 sprite action.
	private static void runCommand(short[] ss) {
		switch (ss[0]) {
			case -1:
				nextCommand();
				return;
			case 0: {
				short var = ss[1];
				short op = ss[2];
				// ss[3] selects the operand: 0 uses the literal ss[4], and 1 uses the variable
				// indexed by ss[5].
				switch (ss[3]) {
					case 0:
						scriptVars[var] = applyOperator(scriptVars[var], op, ss[4]);
						break;
					case 1:
						scriptVars[var] = applyOperator(scriptVars[var], op, scriptVars[ss[5]]);
						break;
					default:
						break;
				}
				nextCommand();
				return;
			}
			case 1: {
				boolean passed = false;
				short var = ss[1];
				short op = ss[2];
				switch (ss[3]) {
					case 0:
						passed = compare(scriptVars[var], op, ss[4]);
						break;
					case 1:
						passed = compare(scriptVars[var], op, scriptVars[ss[5]]);
						break;
					default:
						break;
				}
				if (passed) {
					nextCommand();
					return;
				}
				// On failure the jump target is the last argument, and nextCommand then adds one.
				// For {1,3,4,0,5,9}, if variable 3 is not 5, execution continues at command 10.
				commandIndex = ss[ss.length - 1];
				nextCommand();
				return;
			}
			case 2:
				// A jump to n resumes at command n+1, because nextCommand increments first.
				commandIndex = ss[1];
				nextCommand();
				return;
			case 3:
				nextCommand();
				return;
			case 4:
				// Sets the target sprite's action without advancing, so the same command runs
				// again on each update.
				getSprite(targetUnitIndex).setAction(ss[1]);
				return;
			default:
				runExtendedCommand(ss);
				return;
		}
	}

	private static void nextCommand() {
		// Marks the next command as not yet started, so waiting opcodes begin their effect on
		// first entry.
		commandPending = true;
		commandIndex++;
		// The script stops once the index reaches the last entry, so that entry is never run by
		// this path.
		if (commandIndex < scripts[scriptIndex].length - 1) {
			runCommand(scripts[scriptIndex][commandIndex]);
			return;
		}
		stopScript();
	}

	private static boolean compare(int left, int op, int right) {
		switch (op) {
			case 0:
				return left < right;
			case 1:
				return left <= right;
			case 2:
				return left > right;
			case 3:
				return left >= right;
			case 4:
				return left == right;
			case 5:
				return left != right;
			// An unknown operator returns false, so a conditional command with it always takes its
			// jump.
			default:
				return false;
		}
	}

	private static short applyOperator(int value, int op, int operand) {
		int result = value;
		switch (op) {
			case 0:
				result = operand;
				break;
			case 1:
				result = value + operand;
				break;
			case 2:
				result = value - operand;
				break;
			case 3:
				result = value * operand;
				break;
			case 4:
				// An operand of 0 with operators 4 or 5 throws ArithmeticException from integer
				// division.
				result = value / operand;
				break;
			case 5:
				result = value % operand;
				break;
			// Operator 6 adds like operator 1; 7 and 11 ignore the current value and use only the
			// operand.
			case 6:
				result = value + operand;
				break;
			case 7:
				result = Math.abs(operand);
				break;
			case 8:
				result = value & operand;
				break;
			case 9:
				result = value | operand;
				break;
			case 10:
				result = value ^ operand;
				break;
			case 11:
				result = ~operand;
				break;
			case 12:
				result = value << operand;
				break;
			case 13:
				result = value >> operand;
				break;
			default:
				break;
		}
		// Only the upper bound is checked: 30000 + 5000 = 35000 throws, but results below -32768
		// are cast and wrap.
		if (result > 32767) {
			throw new NumberFormatException("数据溢出");
		}
		return (short) result;
	}

}
