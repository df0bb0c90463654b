/*
 * Drives a canvas game screen: a background thread grows a progress bar toward 336 while
 * endTransition applies pending state changes, and a dialog system shows a titled text box with an
 * optional portrait. showDialog loads the portrait, sizes the title box, parses the marked text
 * and builds a colour table. drawDialog then runs on each paint, first sliding a translucent band
 * in and then revealing the text one character at a time. hideDialog releases what showDialog
 * loaded. Drawing helpers fill translucent rectangles, draw bevelled and ringed frames, and wrap
 * plain text in a panel. Nearly all state is static and shared between these calls, so only one
 * dialog can be active at a time.
 */
package unnamed;

import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable, Constants {
    /**
     * System face, plain style and small size, by the MIDP Font constants 0, 0 and 8.
     */
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font font;
    public static final int charWidth;
    public static final int lineHeight;
    public static Sprite activeScene;
    public static Main midlet;
    public boolean ready;
    public static boolean paused;
    public static int fadeDirection;
    public static int stateTimer;
    public static Sprite focusSprite;
    public static boolean hintVisible;
    public static int frameCount;
    public int animationTick;
    public static boolean needsRedraw;
    public static boolean hasFocus;
    public static byte currentState;
    public static byte enterState;
    public static byte exitState;
    /**
     * Bit flags read by endTransition: 2 calls handleKey(enterState), 4 calls
     * handleEvent(exitState), and 16 restores focus at focusX, focusY.
     */
    public int pendingFlags;
    public boolean transitionStarted;
    /**
     * Set true while a transition animates and cleared by endTransition once it completes.
     */
    public boolean frozen;
    public boolean animated;
    /**
     * Width in pixels of the progress bar; it grows from 0 and stops at 336, the value both the
     * thread and endTransition treat as finished.
     */
    public int animProgress;
    /**
     * Pixels added per animation tick: 1 until the transition starts, then 10.
     */
    public int animStep;
    public static Image backImage;
    public static boolean dialogOpen;
    public static String dialogText;
    public static int dialogIconIndex;
    public static boolean dialogClosed;
    public static String[] dialogLines2;
    /**
     * Row 0 holds the visible characters, with '&' where a coloured one goes; row 1 holds the
     * character drawn in its place.
     */
    public static char[][] dialogChars;
    /**
     * One decimal digit per character position, read only at '&' positions to pick an entry of
     * colorTable.
     */
    public static String dialogCodes;
    public static int dialogMode;
    public static final int charsPerLine;
    public static int chunkStart;
    public static int chunkEnd;
    /**
     * Count of characters revealed so far by the typewriter effect in drawDialog.
     */
    public static int lineIndex;
    public static int charDelay;
    /**
     * Counts paints since the last reveal; the next character appears once this passes charDelay.
     */
    public static int tickCounter;
    public static boolean allLoaded;
    public static int slideOffset;
    /**
     * 0 wipes the band in from the left, 1 raises it from the bottom.
     */
    public static int slideDirection;
    public static boolean slideDone;
    /**
     * Colours parsed from the third text part in showDialog, indexed by digits of dialogCodes.
     */
    public static int[] colorTable;
    public static final int dialogHeight;
    public static final int dialogY;
    public static int dialogBoxWidth;
    public static final int dialogBoxHeight;
    public static int dialogBoxX;
    public static final int dialogBoxY;
    public static final int textY;
    public static final int linesStartY;
    public static int textX;
    public static Image portraitImage;
    /**
     * 1 puts the title box at the left edge and the portrait at the right; 0 mirrors this.
     */
    public static int portraitAlign;
    public static int[] portraitIds;
    public static int fadeState;
    public static int frameColumn;
    public static int fadeSteps;
    public static int frameX;
    public static int fadeHeight;
    public static int fadeProgress;
    public static int frameStep;
    public static int focusX;
    public static int focusY;

    /**
     * Resets the bar and, only when animated, starts a thread that advances animProgress every 30
     * ms and repaints until it equals exactly 336. Before the transition starts the step is 1, so
     * a full bar takes 336 ticks, about ten seconds plus paint time. After that the step becomes
     * 10, or the bar jumps straight to 336 if animated has been cleared.
     */
    private void startAnimThread() {
        this.transitionStarted = false;
        this.frozen = true;
        this.animProgress = 0;
        this.animStep = 1;
        if (this.animated) {
            new Thread() {
                public final void run() {
                    // The loop tests for equality, so the clamp below is what lets it end when a
                    // step overshoots; for example 330 + 10 = 340 becomes 336.
                    while (Game.this.animProgress != 336) {
                        Game.this.animProgress += Game.this.animStep;
                        if (Game.this.transitionStarted) {
                            if (Game.this.animated) {
                                // Adding 10 and then clamping to 10 means the step is 10 from the
                                // first tick after the transition starts.
                                Game.this.animStep += 10;
                                if (Game.this.animStep > 10) {
                                    Game.this.animStep = 10;
                                }
                            } else {
                                Game.this.animProgress = 336;
                            }
                        }
                        if (Game.this.animProgress > 336) {
                            Game.this.animProgress = 336;
                        }
                        try {
                            // serviceRepaints blocks until the paint has run, so each tick's bar
                            // width is drawn before the sleep.
                            Game.this.repaint();
                            Game.this.serviceRepaints();
                            sleep(30L);
                        } catch (Exception ex) {
                            Exception cause = ex;
                            ex.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Called repeatedly: the first call fires the pending key and event handlers once and marks
     * the transition started. The finishing block waits until the bar reaches 336.
     */
    private void endTransition() {
        if (!this.transitionStarted) {
            if ((pendingFlags & 2) != 0) {
                this.handleKey(enterState);
            }

            if ((pendingFlags & 4) != 0) {
                this.handleEvent(exitState);
            }

            // Without animation no thread advances the bar, so it is placed near the end here and
            // finished by the block below on this same call.
            if (!this.animated) {
                this.animProgress = 334;
            }

            this.transitionStarted = true;
        }

        // && binds tighter than ||, so this runs when the bar is full after the transition has
        // started, or at once whenever animated is false.
        if (this.transitionStarted && this.animProgress >= 336 || !this.animated) {
            this.frozen = false;
            clearInput();
            hasFocus = false;
            currentState = exitState;
            // Pinning the bar at 336 also ends the animation thread's loop if it is still running.
            this.animProgress = 336;
            this.resetWipe();
            if ((pendingFlags & 16) != 0) {
                setFocus(focusX, focusY);
            }

        }
    }

    /**
     * Clears the full 320 by 240 screen to black, then draws the bar 10 pixels high at y 190, with
     * animProgress as its width.
     */
    private void drawProgress(Graphics graphics) {
        if (this.animated) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            graphics.setColor(16777215);
            graphics.fillRect(0, 190, this.animProgress, 10);
            graphics.setColor(16777215);
            graphics.fillRect(0, 190, this.animProgress, 10);
        }
    }

    /**
     * Releases the background image and resource 130, then drops the reference.
     */
    private static void clearBackground() {
        freeImage(backImage);
        unloadImage(130);
        backImage = null;
    }

    /**
     * Sets up all shared dialog state for drawDialog. title must be non-null, since its length
     * sizes the box. iconIndex 0 means no portrait; otherwise it is a one-based index into
     * portraitIds. The slide, fade counters and chunk pointers are reset before the text is
     * parsed, and input is cleared last.
     */
    private static void showDialog(String title, String text, int iconIndex, int align) {
        if (iconIndex != 0) {
            portraitImage = loadImage(portraitIds[iconIndex - 1]);
        }

        portraitAlign = align;
        if (activeScene != null && activeScene.getAction() >= 4) {
            activeScene.setAction(activeScene.getAction() - 4, true);
        }

        dialogMode = 2;
        slideOffset = 0;
        slideDirection = randomRange(0, 1, 2);
        slideDone = false;
        if (portraitImage != null) {
            fadeState = 1;
            fadeHeight = 6;
            // The portrait fades in 6-pixel bands, so a 60-pixel-high image takes 10 steps.
            fadeSteps = portraitImage.getHeight() / 6;
            fadeProgress = 0;
            frameX = 0;
            frameColumn = 0;
            frameStep = 1;
        }

        dialogOpen = true;
        dialogClosed = false;
        dialogText = title;
        dialogIconIndex = iconIndex;
        // The box is 20 pixels wider than the title measured in fixed charWidth cells; for example
        // a 3-character title with charWidth 12 gives 56.
        dialogBoxWidth = charWidth * title.length() + 20;
        if (portraitAlign == 1) {
            dialogBoxX = 5;
            // The title is centred in the box by its real font width, so a title narrower than its
            // cells gets extra margin on both sides.
            textX = dialogBoxX + (dialogBoxWidth - font.stringWidth(title)) / 2;
        } else if (portraitAlign == 0) {
            // Right-aligned with a 5-pixel gap: with width 56 the box starts at 259 and the title
            // at 261 plus its centring offset.
            dialogBoxX = 320 - dialogBoxWidth - 5;
            textX = 320 - dialogBoxWidth - 3 + (dialogBoxWidth - font.stringWidth(title)) / 2;
        }

        // These fresh arrays and zeroed chunk pointers are in place before parseMarkedText and
        // loadTextChunk run; dialogLines2[2] is read right after them.
        dialogLines2 = new String[4];
        dialogChars = new char[2][];
        chunkStart = 0;
        chunkEnd = 0;
        allLoaded = false;
        parseMarkedText(text);
        loadTextChunk();
        // the third part holds the colours as hex values, 8 characters each
        if (!dialogLines2[2].equals("")) {
            // Each entry parses the last six of its eight characters as hex RGB. Integer division
            // drops a shorter leftover, so 20 characters give 2 colours.
            colorTable = new int[dialogLines2[2].length() / 8];

            for (int index = 0; index < colorTable.length; ++index) {
                colorTable[index] = Integer.parseInt(dialogLines2[2].substring(2 + index * 8, (index + 1) * 8), 16);
            }
        }

        clearInput();
    }

    /**
     * The portrait is unloaded by the same id showDialog loaded, which relies on dialogIconIndex
     * still holding the value from that call.
     */
    private static void hideDialog() {
        dialogOpen = false;
        dialogClosed = true;
        dialogText = null;
        portraitImage = null;
        if (dialogIconIndex != 0) {
            unloadImage(portraitIds[dialogIconIndex - 1]);
        }

        dialogLines2 = null;
        dialogChars = (char[][]) null;
        dialogCodes = null;
    }

    /**
     * Fills a rectangle with one ARGB colour. An alpha byte of 0xFF uses a plain fillRect, an
     * alpha of 0 draws nothing, and anything between builds a width*height pixel buffer drawn with
     * alpha blending. Non-positive sizes draw nothing.
     */
    private static void fillPattern(Graphics graphics, int x, int y, int width, int height, int argb) {
        if (width > 0 && height > 0) {
            if ((argb & -16777216) == -16777216) {
                graphics.setColor(argb);
                graphics.fillRect(x, y, width, height);
            } else if ((argb & -16777216) != 0) {
                int[] pixels;
                (pixels = new int[width * height])[0] = argb;

                // fill the buffer by doubling the already copied run each pass
                int run;
                // Each pass copies the filled prefix after itself, so the number of copies grows
                // as log2 of the size; for 10 pixels the runs are 1, 2, 4 and then 2, clipped to
                // the space left.
                for (int pos = 1; pos < pixels.length; pos += run) {
                    run = pos;
                    if (pos + run > pixels.length) {
                        run = pixels.length - pos;
                    }

                    System.arraycopy(pixels, 0, pixels, pos, run);
                }

                // scanlength equals width, and true makes drawRGB blend each pixel using its
                // alpha.
                graphics.drawRGB(pixels, 0, width, x, y, width, height, true);
            }
        }
    }

    private static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        drawBorder(graphics, x, y, width, height);
    }

    /**
     * Draws a filled box whose coordinates include x + width and y + height, hence the +1 on each
     * fillRect. Styles 0, 1, 3, 4 and 5 put light edges on the top and left and dark edges one
     * pixel outside on the bottom and right, differing in corner pixels and inner lines; style 2
     * draws its edges inside the fill. A lineColor or shadowColor of -1 skips that line, and style
     * 2 also accepts -1 for the light and dark colours. Unknown styles draw nothing.
     */
    private static void drawBevel(int style, Graphics graphics, int x, int y, int width, int height, int lightColor, int darkColor, int fillColor, int lineColor, int shadowColor) {
        switch (style) {
            case 0:
                graphics.setColor(lightColor);
                graphics.drawLine(x, y - 1, x + width, y - 1);
                graphics.drawLine(x - 1, y, x - 1, y + height);
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);
                graphics.setColor(darkColor);
                graphics.drawLine(x + width + 1, y, x + width + 1, y + height);
                graphics.drawLine(x, y + height + 1, x + width, y + height + 1);
                if (lineColor != -1) {
                    graphics.setColor(lineColor);
                    graphics.drawLine(x, y + height, x + width, y + height);
                }

                if (shadowColor != -1) {
                    graphics.setColor(shadowColor);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }
                break;
            case 1:
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);
                graphics.setColor(lightColor);
                graphics.drawLine(x, y, x, y);
                graphics.drawLine(x + width, y, x + width, y);
                graphics.drawLine(x - 1, y + 1, x - 1, y + height - 1);
                graphics.drawLine(x + 1, y - 1, x + width - 1, y - 1);
                graphics.setColor(darkColor);
                graphics.drawLine(x, y + height, x, y + height);
                graphics.drawLine(x + width, y + height, x + width, y + height);
                graphics.drawLine(x + 1, y + height + 1, x + width - 1, y + height + 1);
                graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);
                if (lineColor != -1) {
                    graphics.setColor(lineColor);
                    graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
                }

                if (shadowColor != -1) {
                    graphics.setColor(shadowColor);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }
                break;
            case 2:
                // Only style 2 returns early on a zero size.
                if (width == 0 || height == 0) {
                    return;
                }

                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);
                if (lightColor != -1) {
                    graphics.setColor(lightColor);
                    graphics.drawLine(x, y, x, y + height);
                    graphics.drawLine(x, y, x + width, y);
                }

                if (darkColor != -1) {
                    graphics.setColor(darkColor);
                    graphics.drawLine(x, y + height, x + width, y + height);
                    graphics.drawLine(x + width, y, x + width, y + height);
                }

                if (lineColor != -1) {
                    graphics.setColor(lineColor);
                    graphics.drawLine(x, y + height, x + width, y + height);
                }

                if (shadowColor != -1) {
                    graphics.setColor(shadowColor);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }
                break;
            case 3:
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);
                graphics.setColor(lightColor);
                graphics.drawLine(x, y, x, y);
                graphics.drawLine(x + width, y, x + width, y);
                graphics.drawLine(x - 1, y + 1, x - 1, y + height - 1);
                graphics.drawLine(x + 1, y - 1, x + width - 1, y - 1);
                graphics.setColor(darkColor);
                graphics.drawLine(x, y + height, x, y + height);
                graphics.drawLine(x + width, y + height, x + width, y + height);
                graphics.drawLine(x + 1, y + height + 1, x + width - 1, y + height + 1);
                graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);
                // Unlike the other styles, style 3 puts lineColor on the inner right edge and
                // shadowColor on the inner bottom edge.
                if (lineColor != -1) {
                    graphics.setColor(lineColor);
                    graphics.drawLine(x + width, y + 1, x + width, y + height - 1);
                }

                if (shadowColor != -1) {
                    graphics.setColor(shadowColor);
                    graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
                }
                break;
            case 4:
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);
                graphics.setColor(lightColor);
                graphics.drawLine(x, y, x, y);
                graphics.drawLine(x + width, y, x + width, y);
                graphics.drawLine(x - 1, y, x - 1, y + height);
                graphics.drawLine(x, y - 1, x + width, y - 1);
                graphics.setColor(darkColor);
                graphics.drawLine(x, y + height, x, y + height);
                graphics.drawLine(x + width, y + height, x + width, y + height);
                graphics.drawLine(x, y + height + 1, x + width, y + height + 1);
                graphics.drawLine(x + width + 1, y, x + width + 1, y + height);
                if (lineColor != -1) {
                    graphics.setColor(lineColor);
                    graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
                }

                if (shadowColor != -1) {
                    graphics.setColor(shadowColor);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }

                // Style 4 adds an outline in PALETTE[1] one pixel inside the fill; style 5 is
                // otherwise identical.
                graphics.setColor(PALETTE[1]);
                graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
                break;
            case 5:
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);
                graphics.setColor(lightColor);
                graphics.drawLine(x, y, x, y);
                graphics.drawLine(x + width, y, x + width, y);
                graphics.drawLine(x - 1, y, x - 1, y + height);
                graphics.drawLine(x, y - 1, x + width, y - 1);
                graphics.setColor(darkColor);
                graphics.drawLine(x, y + height, x, y + height);
                graphics.drawLine(x + width, y + height, x + width, y + height);
                graphics.drawLine(x, y + height + 1, x + width, y + height + 1);
                graphics.drawLine(x + width + 1, y, x + width + 1, y + height);
                if (lineColor != -1) {
                    graphics.setColor(lineColor);
                    graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
                }

                if (shadowColor != -1) {
                    graphics.setColor(shadowColor);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }
        }

    }

    /**
     * Draws one nested one-pixel ring for each PALETTE_SMALL colour except the last, each inset
     * one more pixel, then fills the interior with the last colour. With 3 colours the rings sit
     * at insets 0 and 1, and the fill starts at inset 2 with width - 4 + 1 pixels; the +1 matches
     * drawRect covering width + 1 pixels.
     */
    private static void drawBorder(Graphics graphics, int x, int y, int width, int height) {
        for (int ring = 0; ring < PALETTE_SMALL.length - 1; ++ring) {
            graphics.setColor(PALETTE_SMALL[ring]);
            graphics.drawRect(x + ring, y + ring, width - ring * 2, height - ring * 2);
        }

        graphics.setColor(PALETTE_SMALL[PALETTE_SMALL.length - 1]);
        graphics.fillRect(x + (PALETTE_SMALL.length - 1), y + (PALETTE_SMALL.length - 1), width - (PALETTE_SMALL.length - 1) * 2 + 1, height - (PALETTE_SMALL.length - 1) * 2 + 1);
    }

    /**
     * Called on each paint, and it advances shared state as it draws: every call moves the slide
     * and counts a tick toward the next character, so text speed follows the paint rate. sliding
     * true draws the translucent wiped band and, once the wipe is done, text in 0xFFFFFF; false
     * draws opaque bordered panels and black text.
     */
    private static void drawDialog(Graphics graphics, boolean sliding) {
        if (dialogOpen) {
            if (sliding) {
                if (slideDirection == 0) {
                    // The band grows 40 pixels per paint across the full 320 width, so it takes 8
                    // paints; slideDone is set on the paint after it reaches 320.
                    fillPattern(graphics, 0, dialogY, slideOffset, dialogHeight, 1342987002);
                    if (slideOffset < 320) {
                        slideOffset += (int) 40.0F;
                    } else if (slideOffset >= 320) {
                        slideDone = true;
                    }
                } else if (slideDirection == 1) {
                    // Rises 10 pixels per paint from the bottom edge until it is dialogHeight
                    // tall.
                    fillPattern(graphics, 0, 240 - slideOffset, 320, slideOffset, 1342987002);
                    if (slideOffset < dialogHeight) {
                        slideOffset += (int) 10.0F;
                    } else if (slideOffset >= dialogHeight) {
                        slideDone = true;
                    }
                }

                if (slideDone) {
                    if (dialogIconIndex != 0) {
                        switch (portraitAlign) {
                            case 0:
                                // Align 0 puts the portrait at the left edge, opposite the title
                                // box, with its bottom overlapping the band by 5 pixels.
                                drawSlideIn(graphics, portraitImage, 0, dialogY - portraitImage.getHeight() + 5);
                                break;
                            case 1:
                                drawSlideIn(graphics, portraitImage, 320 - portraitImage.getWidth(), dialogY - portraitImage.getHeight() + 5);
                        }
                    }

                    drawOutlinedText(graphics, dialogText, textX, textY);

                    // '&' marks a coloured character; its colour index is taken from dialogCodes
                    for (int pos = 0; pos < lineIndex; ++pos) {
                        char ch;
                        if ((ch = dialogChars[0][pos]) == '&') {
                            // Position pos maps to column pos % charsPerLine and row pos /
                            // charsPerLine; with 18 per line, pos 20 is drawn at x = 10 + 2 *
                            // charWidth on the second row. Only one digit of dialogCodes is read,
                            // so at most ten colours can be reached.
                            drawColoredChar(graphics, dialogChars[1][pos], 10 + pos % charsPerLine * charWidth, linesStartY + pos / charsPerLine * lineHeight + 2, colorTable[Integer.parseInt(dialogCodes.substring(pos, pos + 1))]);
                        } else {
                            drawColoredChar(graphics, dialogChars[0][pos], 10 + pos % charsPerLine * charWidth, linesStartY + pos / charsPerLine * lineHeight + 2, 16777215);
                        }
                    }

                    // Because of the post-increment, a reveal comes every charDelay + 2 paints;
                    // charDelay 2 reveals on every fourth paint. lineIndex stops at the length of
                    // row 0, so the loops above never index past it.
                    if (tickCounter++ > charDelay && lineIndex < dialogChars[0].length) {
                        ++lineIndex;
                        tickCounter = 0;
                    }
                }
            } else {
                if (dialogIconIndex != 0) {
                    switch (portraitAlign) {
                        case 0:
                            drawSlideIn(graphics, portraitImage, 0, dialogY - portraitImage.getHeight() + 5);
                            break;
                        case 1:
                            drawSlideIn(graphics, portraitImage, 320 - portraitImage.getWidth(), dialogY - portraitImage.getHeight() + 5);
                            break;
                    }
                }

                drawBorder(graphics, 0, dialogY, 320, dialogHeight);
                // The name box is skipped when the title equals the one string literal compared
                // here; the full-width panel is always drawn.
                if (!dialogText.equals("\u63d0\u793a")) {
                    drawBorder(graphics, dialogBoxX, dialogBoxY, dialogBoxWidth, dialogBoxHeight);
                    drawOutlinedText(graphics, dialogText, textX, textY + 2);
                }

                for (int pos = 0; pos < lineIndex; ++pos) {
                    char ch;
                    if ((ch = dialogChars[0][pos]) == '&') {
                        drawColoredChar(graphics, dialogChars[1][pos], 10 + pos % charsPerLine * charWidth, linesStartY + pos / charsPerLine * lineHeight + 2, colorTable[Integer.parseInt(dialogCodes.substring(pos, pos + 1))]);
                    } else {
                        // Plain characters are black here, on the opaque panel, rather than
                        // 0xFFFFFF as over the translucent band.
                        drawColoredChar(graphics, dialogChars[0][pos], 10 + pos % charsPerLine * charWidth, linesStartY + pos / charsPerLine * lineHeight + 2, 0);
                    }
                }

                if (tickCounter++ > charDelay && lineIndex < dialogChars[0].length) {
                    ++lineIndex;
                    tickCounter = 0;
                }
            }
        }

    }

    /**
     * Draws text in a 320 by 35 panel starting 15 pixels above y, wrapping by accumulated font
     * width rather than at word boundaries. The running column includes the current character
     * before it is drawn. Once it reaches 305 the text drops 20 pixels and the column restarts at
     * 5. Anchor 20 is TOP | LEFT.
     */
    private static void drawWrappedText(Graphics graphics, String text, int x, int y) {
        drawPanel(graphics, x, y - 15, 320, 35);
        int lineOffset = 0;
        int column = 0;
        char[] chars = text.toCharArray();

        for (int index = 0; index < chars.length; ++index) {
            if ((column += font.charWidth(chars[index])) >= 305) {
                lineOffset += 20;
                column = 5;
            }

            graphics.setColor(0);
            graphics.drawChar(chars[index], x + 2 + column, y + lineOffset - 5, 20);
        }

    }

    private void paintPanel(Graphics graphics) {
        drawFrame(graphics);
    }
}
