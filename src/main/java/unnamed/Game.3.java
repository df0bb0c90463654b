/*
 * A 320x240 canvas runs the game as a state machine keyed by currentState, with nearly all state
 * held in static fields that other code flips to open or close screens. handleKeys routes each key
 * poll and drawFrame draws the screen for the current state, so a change made by changeScreen
 * shows on the next frame. Input goes first to the pause state, then to modal flags that take the
 * key, then to lock flags that drop it, and only then to the per-state switch. Drawing puts the
 * base screen down first and then layers overlays in a fixed order. handleCommand turns purchase
 * results into records[1] and saves.
 */
package unnamed;
import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every drawing coordinate is absolute against a 320x240 area, with 160,120 as the centre, so a
 * different screen size means changing the constants throughout.
 */
public class Game extends Canvas implements Runnable, Constants {

    /**
     * Font.getFont(0, 0, 8) asks for the system face, plain style and small size, and it is
     * created once when the class loads.
     */
    public static Font smallFont = Font.getFont(0, 0, 8);
    /**
     * drawFrame sets this font on every frame, and it is also used directly to measure item names
     * and the sound label, so both measurements stay in step.
     */
    public static Font font;
    /**
     * Row pitch for the item dialog and the spacing unit for the continue prompt's distance from
     * the bottom edge.
     */
    public static final int lineHeight;
    public static boolean quitFlag;
    public static Sprite activeScene;
    public static Main midlet;
    /**
     * When set, key polls only test mask 64 to leave this state, and drawFrame draws the pause
     * panel and skips every overlay.
     */
    public boolean hidden;
    public boolean exitRequested;
    public static boolean continuePending;
    public static int count;
    /**
     * Queue of TextItem entries, whose head is shown through showDialog. While it is non-empty,
     * drawSoftKeys draws no soft keys.
     */
    public static ObjectList gameState;
    public static int offsetX;
    public static int offsetY;
    /**
     * Zero-based index into the 5x5 cellFlags grid: row is stage / 5 and column is stage % 5.
     * handleUnlock caps it at 24.
     */
    public int stage = 0;
    public static int[] table;
    public static int[] offsets;
    // 缓冲图片
    public static Image mBufferImage;
    // 画笔
    public static Graphics mGraphics;
    public static BitmapRenderer overlay;
    public static byte[][] levelData;
    /**
     * Alpha of the black fade over state 10, moved 10 per frame in the direction set by
     * fadeDirection while busy is set.
     */
    public static int fadeAlpha;
    public static boolean busy;
    public static int fadeDirection;
    /**
     * Scene drawn full screen while dialogOpen is set. overlayFrames counts its frames against
     * overlayDuration.
     */
    public static Sprite cachedScene;
    public static boolean dialogOpen;
    public static int overlayDuration;
    public static int overlayFrames;
    public String[] lines;
    public static String message;
    public static byte cursorY;
    public static boolean dialogShown;
    public static boolean inputLocked;
    public static boolean hintVisible;
    public static byte subState;
    /**
     * 5x5 unlock grid read by drawLevelSelect. Cell [i][j] is level i*5 + j + 1.
     */
    public static boolean[][] cellFlags;
    public static int cursorCol;
    public static int cursorRow2;
    public static int[] counters;
    public static boolean isPaused;
    public static boolean isLoaded;
    public static boolean[] doorOpen;
    public static String[] itemNames;
    /**
     * pageIndex wraps in both directions within 0..pageCount-1, so pageCount must be positive
     * before paging keys are handled.
     */
    public static byte pageCount;
    public static byte pageIndex;
    public static String title;
    public static byte currentState;
    /**
     * Screen that the back key returns to from the page, quit, ranking and sound screens.
     */
    public static byte enterState;
    public boolean frozen;
    public static boolean animated2;
    public static int fadeState;
    public static boolean showSummary;
    public static boolean blockInput;
    public static boolean noticeVisible;
    public static boolean popupVisible;
    public static boolean menuVisible;
    public static boolean showInfo;
    public static boolean showTips;
    public static boolean darkenScreen;
    public static boolean flashActive;
    public static boolean flashPending;
    public static boolean needsRepaint;
    /**
     * Height of the top and bottom black bars. It moves by letterboxSpeed per frame with no clamp,
     * so the final height depends on the step size.
     */
    public static int letterboxHeight;
    public static int letterboxSpeed;
    public static boolean hasCustomScript;
    public static Sprite cursorSprite;
    public static boolean letterboxOpening;
    public static boolean soundOn;
    public static int focusX;
    public static int focusY;
    /**
     * records[1] is set to 1 by a purchase result in screen state 3 or 5 and set to 0 by a cancel
     * in screen state 4.
     */
    public static int[] records;

    /**
     * 处理当前状态的按键
     */
    private void handleKeys() {
        // The pause state is checked before any modal flag, so while hidden no other handler ever
        // sees a key.
        if (hidden) {
            // 暂停中按返回键恢复
            if (isKeyHeld(64)) {
                hidden = false;
                updateFocus(focusX, focusY);
                return;
            }
        } else {
            // Each modal flag takes the key and returns, so the earlier flags win when several are
            // set together.
            if (noticeVisible) {
                handleNoticeKeys();
                return;
            }
            if (blockInput) {
                handleTitleTextKeys();
                return;
            }
            if (isPaused) {
                handleOverlayKeys();
                return;
            }
            if (showInfo) {
                handleInfoKeys();
                return;
            }
            // Input is dropped here while an animation, flash, lock, item dialog or hint is
            // active, which keeps keys from reaching a screen that is still changing.
            if (frozen) {
                return;
            }
            if (flashPending) {
                return;
            }
            if (animated2) {
                return;
            }
            if (inputLocked) {
                return;
            }
            if (dialogShown) {
                return;
            }
            if (hintVisible) {
                return;
            }
            // States that only return ignore keys. States not listed fall to default and do
            // nothing.
            switch (currentState) {
                case 1:
                    return;
                case 2:
                    // Both answers on the sound prompt go to state 4, but only mask 32 turns sound
                    // on, refreshes it and restores the focus point.
                    if (isKeyHeld(32)) {
                        changeScreen((byte) 4, 7, null);
                        soundOn = true;
                        refreshSound();
                        updateFocus(focusX, focusY);
                        return;
                    }
                    if (isKeyHeld(64)) {
                        changeScreen((byte) 4, 7, null);
                        soundOn = false;
                        return;
                    }
                    break;
                case 3:
                    return;
                case 4:
                    handleMenuKeys();
                    return;
                case 5:
                case 6:
                case 45:
                    if (isKeyHeld(64)) {
                        changeScreen(enterState, 2, null);
                        return;
                    }
                    if (isKeyHeld(513)) {
                        // Going back from page 0 wraps: with pageCount 3, pageIndex goes from 0 to
                        // -1 and is then set to 2.
                        if (--pageIndex < 0) {
                            pageIndex = (byte) (pageCount - 1);
                        }
                        refreshPage();
                        return;
                    }
                    if (isKeyHeld(1026)) {
                        // Going forward wraps by modulo: with pageCount 3, page 2 becomes (2 + 1)
                        // % 3 = 0. A pageCount of 0 would throw ArithmeticException here.
                        pageIndex = (byte) ((pageIndex + 1) % pageCount);
                        refreshPage();
                        return;
                    }
                    break;
                case 7:
                    handleSoundKeys();
                    return;
                case 9:
                    // Mask 32 sets exitRequested on the quit screen whatever quitFlag holds. Mask
                    // 64 returns to enterState.
                    if (isKeyHeld(32)) {
                        if (quitFlag) {
                            exitRequested = true;
                            return;
                        }
                        exitRequested = true;
                        return;
                    }
                    if (isKeyHeld(64)) {
                        changeScreen(enterState, 2, null);
                        return;
                    }
                    break;
                case 10:
                    handlePlayKeys();
                    return;
                case 13:
                case 14:
                    if (isKeyHeld(176)) {
                        // continuePending is cleared before the move to state 4 so that leaving
                        // this prompt is only handled once.
                        continuePending = false;
                        changeScreen((byte) 4, 6, null);
                        return;
                    }
                    break;
                case 21:
                    handleMainMenuKeys();
                    return;
                case 22:
                    // State 22 runs updateItems on every key poll and then leaves the switch
                    // without returning early.
                    updateItems();
                    break;
                case 26:
                    return;
                case 33:
                    if (isKeyHeld(64)) {
                        changeScreen(enterState, 2, null);
                        return;
                    }
                    break;
                case 34:
                    handleLevelSelectKeys();
                    return;
                case 37:
                    handleUnlock();
                    return;
                case 38:
                    return;
                case 39:
                    return;
                case 41:
                    return;
                case 43:
                    return;
                case 100:
                    handleStartKeys();
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * 描绘游戏屏幕
     */
    private void drawFrame(Graphics g) {
        // The font is set first so that every stringWidth call in this frame measures the same
        // font that drawString uses.
        g.setFont(font);
        // frozen takes priority over the pause and overlay screens. Exceptions from drawProgress
        // are caught so the overlay pass below still runs this frame.
        if (frozen) {
            try {
                drawProgress(g);
            } catch (Exception e) {
                e.printStackTrace();
                e.toString();
            }
        } else if (hidden) {
            // 暂停屏幕
            drawBackground(g, 0);
            drawPanel(g, 0, 0, 320, 240);
            g.setColor(0x000000);
            // Centering uses (320 - width) >> 1: a 40-pixel string starts at x 140.
            g.drawString("暂停", (320 - g.getFont().stringWidth("暂停")) >> 1, 120, Graphics.TOP | Graphics.LEFT);
            drawCornerMark(g, 317, 235);
        } else if (isPaused) {
            drawScene(g);
            drawSceneOverlay(g);
        } else {
            // The queued text is shown only after the fade has reached state -1 and while no title
            // text is up. It is not removed from the queue here.
            if (!gameState.isEmpty() && fadeState == -1 && !blockInput) {
                showDialog(((TextItem) gameState.get(0)).text);
            }
            switch (currentState) {
                case 1:
                    drawFadeIn(g);
                    break;
                case 2:
                    drawBackground(g, 0);
                    g.setColor(0xffffff);
                    g.drawString("是否开启声音?", (320 - g.getFont().stringWidth("是否开启声音？")) >> 1, 120,
                            Graphics.TOP | Graphics.LEFT);
                    drawSoftKeys(g, true, true);
                    break;
                case 3:
                    drawTopBar(g);
                    break;
                case 4:
                    try {
                        drawMenuItems(g);
                    } catch (Exception e) {
                        e.printStackTrace();
                        e.toString();
                    }
                    break;
                case 5:
                case 6:
                case 45:
                    g.drawImage(getImage(130), 0, 0, 0);
                    drawSoftKeys(g, false, true);
                    // The clip keeps paged text below y 40, under the header image. It is reset to
                    // full screen afterwards so later overlays are not cut off.
                    g.setClip(0, 40, 320, 240);
                    drawPagedText(g, 10, 40, 300, 180, "", true);
                    g.setClip(0, 0, 320, 240);
                    break;
                case 7:
                    drawSoundSetting(g);
                    break;
                case 9:
                    drawQuitConfirm(g);
                    break;
                case 10:
                    // State 10 advances game logic inside the draw call, so game speed follows the
                    // frame rate.
                    updateGame();
                    drawScene(g);
                    if (busy) {
                        // fadeAlpha goes into the top byte as alpha over black: after 10 frames of
                        // direction 0 starting from 0 it is 100, which gives 0x64000000.
                        fillPattern(g, 0, 0, 320, 240, 0 | fadeAlpha << 24);
                        if (fadeDirection == 0) {
                            // 亮度逐渐降低
                            fadeAlpha += 10;
                        } else if (fadeDirection == 1) {
                            // 亮度逐渐升高
                            fadeAlpha -= 10;
                        }
                    }
                    if (popupVisible) {
                        drawPopup(g);
                    }
                    break;
                case 13:
                    darkenScreen = false;
                    drawBackground(g, 0);
                    // The prompt sits two line heights above the bottom edge: with lineHeight 16
                    // it is at y 208.
                    drawOutlinedText(g, "按确认键继续", (320 - g.getFont().stringWidth("按确认键继续")) >> 1, 240 - (lineHeight << 1));
                    drawSoftKeys(g, true, false);
                    break;
                case 15:
                    drawScene(g);
                    drawSelectPanels(g);
                    drawSoftKeys(g, true, true);
                    break;
                case 16:
                    drawScene(g);
                    drawSoftKeys(g, true, true);
                    break;
                case 21:
                    drawScene(g);
                    drawScreen(g);
                    drawMainMenu(g);
                    break;
                case 26:
                    // doorOpen is tested in index order, so the first open entry picks the
                    // description and the others are ignored.
                    if (doorOpen[0]) {
                        drawWrappedText(g, "每关开始有护盾护身，保护忍者三次伤害。", 0, 185);
                    } else if (doorOpen[1]) {
                        drawWrappedText(g, "切水果获得的积分翻倍。", 0, 185);
                    } else if (doorOpen[2]) {
                        drawWrappedText(g, "立即获得１０００金币。", 0, 185);
                    }
                    break;
                case 33:
                    drawBackground(g, 0);
                    g.setColor(0);
                    drawPanel(g, 0, 0, 320, 240);
                    drawRankings(g);
                    g.setClip(0, 0, 320, 240);
                    drawCornerMark(g, 317, 235);
                    break;
                case 34:
                    drawLevelSelect(g);
                    break;
                case 37:
                    drawScene(g);
                    break;
                case 41:
                    drawScene(g);
                    break;
                case 42:
                    drawScene(g);
                    break;
                default:
                    break;
            }
        }
        // The overlay pass is skipped while hidden. isLoaded turns off only the wipe, darkening,
        // letterbox, cursor, dialog, menu, slide and fade layers, while notices, item dialogs,
        // title text, summary and the cached scene are still drawn.
        if (!hidden) {
            if (!isLoaded) {
                if (showTips) {
                    updateWipe();
                    drawWipe(g);
                }
                if (darkenScreen && !frozen) {
                    g.setColor(0);
                    g.fillRect(0, 0, 320, 240);
                }
                // Opening grows the bars until they reach at least 60. For example, with speed 7
                // the height goes 56 to 63 and stops. Closing shrinks them while the height is
                // above 0.
                if (letterboxOpening) {
                    if (letterboxHeight < 60) {
                        letterboxHeight += letterboxSpeed;
                    }
                } else if (letterboxHeight > 0) {
                    letterboxHeight -= letterboxSpeed;
                }
                g.setColor(0x000000);
                // Both bars are filled every frame, and at height 0 nothing shows.
                g.fillRect(0, 0, 320, letterboxHeight);
                g.fillRect(0, 240 - letterboxHeight, 320, letterboxHeight);
                if (hasCustomScript) {
                    cursorSprite.draw(g, 160, 120, false, false, false);
                    cursorSprite.update();
                }
                if (animated2) {
                    updateOverlay();
                    drawDialog(g, false);
                }
                if (menuVisible) {
                    updateMenu();
                    drawMenu(g);
                }
                if (showInfo) {
                    drawSlide(g);
                }
                if (flashActive) {
                    drawFade(g);
                }
            }
            if (noticeVisible) {
                drawNotice(g);
            }
            if (dialogShown && itemNames != null) {
                // One spare row leaves room for the soft key. With 3 names and lineHeight 16 the
                // height is 16*4 + 10 = 74 and boxY is 120 - 37 = 83, so the names sit at y 88,
                // 104 and 120.
                int boxHeight = lineHeight * (itemNames.length + 1) + 10;
                int boxY = 120 - (boxHeight / 2);
                drawBorder(g, 0, boxY, 320, boxHeight);
                for (int i = 0; i < itemNames.length; i++) {
                    drawOutlinedText(g, itemNames[i], (320 - font.stringWidth(itemNames[i])) >> 1,
                            boxY + 5 + (i * lineHeight));
                }
                drawSoftKey(g, 2, boxY + boxHeight - 3);
                drawCornerMark(g, 320, boxY + boxHeight - 2);
            }
            if (blockInput) {
                drawTitleText(g);
            }
            if (showSummary) {
                drawSummary(g);
            }
            if (dialogOpen) {
                drawBackground(g, 0);
                // The cached scene is drawn at its own origin and advanced every frame. It closes
                // only once it reports ready and overlayFrames has passed overlayDuration.
                // overlayFrames is never reset here, so whoever opens it must zero the counter.
                cachedScene.draw(g, cachedScene.originX, cachedScene.originY, false, false, false);
                cachedScene.update();
                overlayFrames++;
                if (cachedScene.ready && overlayFrames > overlayDuration) {
                    dialogOpen = false;
                }
            }
        }
    }

    private void drawSoftKeys(Graphics g, boolean drawLeft, boolean drawRight) {
        // Soft keys are hidden while queued text, a hint or an item dialog is on screen, so they
        // never overlap those boxes.
        if (gameState.isEmpty() && !hintVisible && !dialogShown) {
            if (drawLeft) {
                drawSoftKey(g, 0, 240);
            }
            if (drawRight) {
                drawCornerMark(g, 320, 240);
            }
        }
    }

    /**
     * 缓冲重绘画面
     */
    public final void paint(Graphics g) {
        // Shake and flash are updated before paintTransition so that this frame's changes show in
        // the same frame.
        if (needsRepaint) {
            drawShake(g);
        }
        if (flashPending) {
            updateFlash();
        }
        paintTransition(g);
    }

    private void drawSoundSetting(Graphics g) {
        g.drawImage(getImage(130), 0, 0, 0);
        drawSoftKeys(g, true, true);
        g.setColor(0x000000);
        g.drawString("声音:", (320 - g.getFont().stringWidth("声音:")) >> 1, 120, Graphics.TOP | Graphics.LEFT);
        if (soundOn) {
            // The value is placed right after the centered label: its x is the label's start plus
            // the label's width.
            g.drawString("开", ((320 - g.getFont().stringWidth("声音:")) >> 1) + font.stringWidth("声音:"), 120,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("关", ((320 - g.getFont().stringWidth("声音:")) >> 1) + font.stringWidth("声音:"), 120,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    private void handleSoundKeys() {
        // Only masks 64 and 176 act on this screen. Because of the else-if chain, any earlier mask
        // that matches ends the check without doing anything.
        if (isKeyHeld(260)) {
        } else if (isKeyHeld(2056)) {
        } else if (isKeyHeld(513)) {

        } else if (isKeyHeld(1026)) {

        } else if (isKeyHeld(64)) {
            changeScreen(enterState, 2, null);
        } else if (isKeyHeld(176)) {
            // Mask 176 toggles sound. Turning it on restores the focus point, and turning it off
            // calls refreshSound.
            if (!soundOn) {
                soundOn = true;
                updateFocus(focusX, focusY);
            } else {
                soundOn = false;
                refreshSound();
            }
        }
    }

    private void drawQuitConfirm(Graphics g) {
        drawBackground(g, 0);
        drawPanel(g, 0, 0, 320, 240);
        g.setColor(0x000000);
        g.drawString("确认退出？", (320 - g.getFont().stringWidth("确认退出？")) >> 1, 120, Graphics.TOP
                | Graphics.LEFT);
        drawSoftKeys(g, true, true);
    }

    private void handleUnlock() {
        if (isKeyHeld(64)) {
            // The cap at 24 keeps stage / 5 within 0..4. For example, stage 7 becomes 8 and
            // unlocks row 1, column 3, before the move to state 10, the cell refresh and the save.
            if (stage < 24) {
                stage++;
                cellFlags[stage / 5][stage % 5] = true;
            }
            changeScreen((byte) 10, 7, null);
            refreshCells();
            saveGame();
        } else if (isKeyHeld(32)) {
            // Mask 32 unlocks a cell without advancing stage, at row stage / 5 and column (stage +
            // 1) % 5. Stage 4 gives row 0, column 0.
            cellFlags[stage / 5][(stage + 1) % 5] = true;
            refreshCells();
            saveGame();
            changeScreen((byte) 34, 7, null);
        }
    }

    private void drawLevelSelect(Graphics g) {
        drawBackground(g, 0);
        g.drawImage(getImage(130), 0, 0, 0);
        // Cells start at 55,63 and step 42 across and 31 down. Every cell draws the same tile, and
        // unlocked cells also get a level number.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                if (cellFlags[i][j]) {
                    drawTileCell(g, 0, getImage(122), 55 + j * 42, 63 + i * 31, 0, 0, 28, 28);
                    // One-digit level numbers start 5 pixels further right than two-digit ones,
                    // which keeps both roughly centred on the cell.
                    if ((i * 5 + (j + 1)) < 10) {
                        drawNumberLabel(g, getImage(123), "" + (i * 5 + (j + 1)), "0123456789/",
                                65 + j * 42, 68 + i * 32, 80 / 10, 13, 0, 2, 1);
                    } else {
                        drawNumberLabel(g, getImage(123), "" + (i * 5 + (j + 1)), "0123456789/",
                                60 + j * 42, 68 + i * 32, 80 / 10, 13, 0, 2, 1);
                    }
                } else {
                    drawTileCell(g, 0, getImage(122), 55 + j * 42, 63 + i * 31, 0, 0, 28, 28);
                }
            }
        }
        // The cursor uses its own spacing of 40 across and 32 down from 68,85, driven by cursorCol
        // and cursorRow2.
        g.drawImage(getImage(6), 68 + cursorCol * 40, 85 + cursorRow2 * 32, 0);
        drawSoftKeys(g, true, true);
    }

    /**
     * A purchase event is read through its screenState and recordIndex. Index 1 means cancel in
     * state 4 and success in states 3 and 5.
     */
    @Override
    public final void handleCommand(PurchaseCanvas event) {
        if (event.screenState == 4) {
            switch (event.recordIndex) {
                case 1: // 取消
                    records[1] = 0;
                    changeScreen((byte) 4, 6, null);
                    break;
                default:
                    break;
            }
        } else if (event.screenState == 3
                || event.screenState == 5) {
            switch (event.recordIndex) {
                case 1:
                    records[1] = 1;
                    break;
                default:
                    break;
            }
            // In screen states 3 and 5 the save and clearCheatBuffer run for every recordIndex,
            // not only for index 1.
            saveGame();
            clearCheatBuffer();
        }
    }

}
