/*
 * GameCanvas is the game's main canvas. It moves between screens with a fade whose progress is
 * shown as a growing bar, driven by a background thread. It shows a message panel that slides in
 * and then types its text out one character per few frames. It also holds shared border and fill
 * helpers. Nearly all state is static and shared: openDialog fills the dialog fields, drawDialog
 * reads and advances them on each paint, and hideDialog clears them. drawDialog checks
 * dialogActive first, so it never touches the cleared arrays. For screen changes, startFade resets
 * the fade fields, and advanceTransition later does the switch once the fade has reached 256.
 */
package unnamed;
import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, Resources {
    /**
     * The values are the MIDP constants: system face (0), plain style (0) and small size (8).
     */
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font font;
    /**
     * Width of one cell in the dialog's fixed text grid. Each glyph is placed at column (index %
     * charsPerLine) times this value, and it also sizes the title bar.
     */
    public static final int charWidth;
    public static final int lineHeight;
    public static Sprite currentScreen;
    public static Main midlet;
    public boolean active;
    public static boolean loaded;
    public static int frameCounter;
    public static int fadeDirection;
    public static Sprite currentMenu;
    public static boolean cutsceneActive;
    public static int counter;
    public int animFrame;
    public static boolean fading2;
    public static boolean showDialog;
    public static byte screenState;
    public static byte lastInput;
    public static byte nextState;
    public int screenFlags;
    public boolean transitionStarted;
    public boolean drawing;
    public boolean animated;
    /**
     * Runs from 0 to 256 and is also the pixel width of the bar drawn by drawFade. The fade thread
     * stops only when it equals exactly 256.
     */
    public int fadeLevel;
    /**
     * Pixels added to fadeLevel per thread tick: 1 before the transition starts and 10 after.
     */
    public int fadeStep;
    public static Image background;
    public static boolean dialogActive;
    public static String dialogTitle; // 对话框标题
    public static int iconIndex; // 信息提示的图标索引号
    public static boolean dialogClosing;
    public static String[] dialogLines2; // 信息提示的对话文字内容
    public static char[][] dialogChars; // 显示的信息提示文字用到的字符
    public static String chunkTags;
    public static int dialogMode; // 信息提示的显示模式
    public static final int charsPerLine; // 信息提示的每行字符数最大容量
    public static int chunkStart; // 对话框提示开始显示的字符索引号
    public static int chunkEnd; // 对话框提示结束显示的字符索引号
    public static int charIndex; // 对话框当前循环阅读的字符索引号
    public static int charDelay; // 对话框字符显示的延迟时间
    public static int delayCounter; // 对话框字符显示的延迟时间计数器
    public static boolean allLoaded;
    public static int slideOffset; // 信息提示面板偏移值
    public static int slideDirection; // 信息提示面板移动方向(0:从左边展开 1:从下边移入)
    public static boolean slideDone; // 信息提示面板移动动画播放结束
    /**
     * One colour per 8-character group of dialogLines2[2], looked up by the digit stored in
     * chunkTags for each '&' character.
     */
    public static int[] iconColors;
    public static final int panelHeight; // 信息提示面板高度
    public static final int panelY; // 信息提示面板绘制位置的Y坐标
    public static int titleWidth; // 信息提示标题栏宽度
    public static final int titleBarHeight; // 信息提示标题栏高度
    public static int titleX2; // 信息提示标题栏绘制位置的X坐标
    public static final int titleY; // 信息提示面板标题栏绘制位置的Y坐标
    public static final int textY; // 信息提示标题文字绘制位置的Y坐标
    public static final int textStartY; // 信息提示的文字起始绘制位置的Y坐标
    public static int titleTextX; // 信息提示标题文字绘制位置的X坐标
    public static Image dialogIconImage;
    public static int iconAlign;
    public static int[] iconIds;
    public static int frameColumns;
    public static int frameIndex;
    public static int columnCount;
    public static int frameTick;
    public static int frameCount;
    public static int frameDelay;
    public static int frameLoop;
    public static int currentMusic;
    public static int currentLoops;

    /**
     * Resets the fade to its start. When animated, it starts a thread that adds fadeStep to
     * fadeLevel every 30 ms until fadeLevel is 256. Without animation no thread runs, and
     * advanceTransition finishes the change at once.
     */
    private void startFade() {
        transitionStarted = false;
        drawing = true;
        fadeLevel = 0;
        fadeStep = 1;
        if (animated) {
            new Thread() {
                private final GameCanvas owner;

                {
                    owner = GameCanvas.this;
                }

                public final void run() {
                    // The test is equality, so the clamp below is what ends the loop when a step
                    // overshoots, for example 250 + 10 = 260 becomes 256.
                    while (owner.fadeLevel != 256) {
                        owner.fadeLevel += owner.fadeStep;
                        if (owner.transitionStarted) {
                            if (owner.animated) {
                                // The first tick after the start turns 1 into 11, which the clamp
                                // cuts to 10. From then on the bar grows 10 px per tick instead of
                                // 1.
                                owner.fadeStep += 10;
                                if (owner.fadeStep > 10) {
                                    owner.fadeStep = 10;
                                }
                            } else {
                                // If animation is switched off while the thread runs, this jumps
                                // to the end so the loop exits on this tick.
                                owner.fadeLevel = 256;
                            }
                        }
                        if (owner.fadeLevel > 256) {
                            owner.fadeLevel = 256;
                        }
                        // serviceRepaints makes each frame paint before the 30 ms sleep, so the
                        // bar moves steadily. An exception is only printed and the loop carries
                        // on.
                        try {
                            owner.repaint();
                            owner.serviceRepaints();
                            Thread.sleep(30L);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * On the first call it runs the one-time work chosen by the screenFlags bits: 2 dispatches
     * lastInput and 4 dispatches nextState. It then marks the transition started, which makes the
     * fade thread speed up. The finishing block runs once the fade has reached 256, or at once
     * when not animated.
     */
    private void advanceTransition() {
        if (!transitionStarted) {
            if ((screenFlags & 2) != 0) {
                dispatchAction(lastInput);
            }
            if ((screenFlags & 4) != 0) {
                dispatchEvent(nextState);
            }
            if (!animated) {
                // In the non-animated case, the finishing block below runs in this same call and
                // overwrites this value with 256.
                fadeLevel = 254;
            }
            transitionStarted = true;
        }
        // By Java precedence this reads (transitionStarted && fadeLevel >= 256) || !animated.
        if (transitionStarted && fadeLevel >= 256 || !animated) {
            drawing = false;
            endFrameInput();
            showDialog = false;
            // The new screen takes effect only here, after the fade has ended.
            screenState = nextState;
            fadeLevel = 256;
            resetWipe();
            // Bit 0x10 means the transition also starts currentMusic with currentLoops.
            if ((screenFlags & 0x10) != 0) {
                playMusic(currentMusic, currentLoops);
            }
        }
    }

    /**
     * Clears the whole 240x320 screen to black and draws a white bar 10 px high at y 270,
     * fadeLevel px wide. The bar already spans the full width at level 240, so the last 16 steps
     * look the same.
     */
    private void drawFade(Graphics graphics) {
        if (!animated) {
            return;
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);

        graphics.setColor(0xffffff);
        graphics.fillRect(0, 270, fadeLevel, 10);

        graphics.setColor(0xffffff);
        graphics.fillRect(0, 270, fadeLevel, 10);
    }

    /**
     * Gives up the background through disposeImage and clearImage(130), then drops the reference.
     */
    private static void releaseBackground() {
        disposeImage(background);
        clearImage(130);
        background = null;
    }

    /**
     * iconNumber is 1-based into iconIds, and 0 means no icon. align picks the side: 1 puts the
     * title bar on the left and the icon on the right, and 0 does the reverse.
     */
    private static void openDialog(String title, String text, int iconNumber, int align) {
        if (iconNumber != 0) {
            dialogIconImage = getImage(iconIds[iconNumber - 1]);
        }
        iconAlign = align;
        // States of 4 or more on the current screen are lowered by 4 before the dialog opens.
        if (currentScreen != null && currentScreen.getState() >= 4) {
            currentScreen.setState(currentScreen.getState() - 4, true);
        }
        dialogMode = 2;
        slideOffset = 0;
        // drawDialog handles only directions 0 and 1.
        slideDirection = randomInRange(0, 1, 2);
        slideDone = false;
        if (dialogIconImage != null) {
            frameColumns = 1;
            frameCount = 6;
            // The icon strip is split by 6 frames, so a 60 px tall image gives 10 here.
            columnCount = dialogIconImage.getHeight() / 6;
            frameDelay = 0;
            frameTick = 0;
            frameIndex = 0;
            frameLoop = 1;
        }
        dialogActive = true;
        dialogClosing = false;
        dialogTitle = title;
        iconIndex = iconNumber;
        // For example, with charWidth 12 a 4-character title gives a bar 68 px wide.
        titleWidth = charWidth * title.length() + 20;
        // On the left the bar starts at x 5. On the right it ends 5 px from the 240 px edge, so a
        // 68 px bar starts at 167, and its text starts 2 px further in plus the centring offset.
        if (iconAlign == 1) {
            titleX2 = 5;
            titleTextX = titleX2 + (titleWidth - font.stringWidth(title)) / 2;
        } else if (iconAlign == 0) {
            titleX2 = 240 - titleWidth - 5;
            titleTextX = 240 - titleWidth - 3 + (titleWidth - font.stringWidth(title)) / 2;
        }
        // These arrays must exist before splitColoredText and loadNextChunk fill them.
        // dialogLines2[2] must be non-null afterwards, because equals is called on it.
        dialogLines2 = new String[4];
        dialogChars = new char[2][];
        chunkStart = 0;
        chunkEnd = 0;
        allLoaded = false;
        splitColoredText(text);
        loadNextChunk();
        if (!dialogLines2[2].equals("")) {
            // Each 8-character group gives one colour, parsed in hex from its last 6 characters.
            // For example, 16 characters give two colours, read from positions 2–7 and 10–15. Text
            // that is not hex throws NumberFormatException.
            iconColors = new int[dialogLines2[2].length() / 8];
            for (int i = 0; i < iconColors.length; i++) {
                iconColors[i] = Integer.parseInt(dialogLines2[2].substring(2 + i * 8, (i + 1) * 8), 16);
            }
        }
        endFrameInput();
    }

    /**
     * Marks the dialog closed and drops its data. The icon image is released through the same
     * 1-based iconIds lookup that openDialog used.
     */
    private static void hideDialog() {
        dialogActive = false;
        dialogClosing = true;
        dialogTitle = null;
        dialogIconImage = null;
        if (iconIndex != 0) {
            clearImage(iconIds[iconIndex - 1]);
        }
        dialogLines2 = null;
        dialogChars = null;
        chunkTags = null;
    }

    /**
     * Fills a rectangle with an ARGB colour. An alpha byte of 0xff uses a plain fillRect, an alpha
     * of 0 draws nothing, and any other alpha builds a w*h pixel buffer that drawRGB blends.
     */
    private static void fillTiled(Graphics graphics, int x, int y, int w, int h, int color) {
        // A zero or negative size draws nothing and allocates no buffer.
        if (w > 0 && h > 0) {
            if ((color & 0xff000000) == 0xff000000) {
                graphics.setColor(color);
                graphics.fillRect(x, y, w, h);
                return;
            }
            if ((color & 0xff000000) != 0) {
                int[] pixels = new int[w * h];
                pixels[0] = color;
                int copyLen;
                // The filled prefix doubles on each pass: 1, 2, 4, 8. For a 10-pixel buffer the
                // last copy is cut from 8 to the 2 that remain.
                for (int filled = 1; filled < pixels.length; filled += copyLen) {
                    copyLen = filled;
                    if (filled + copyLen > pixels.length) {
                        copyLen = pixels.length - filled;
                    }
                    System.arraycopy(pixels, 0, pixels, filled, copyLen);
                }
                graphics.drawRGB(pixels, 0, w, x, y, w, h, true);
            }
            return;
        }
    }

    private static void drawFrame(Graphics graphics, int x, int y, int w, int h) {
        drawBorder(graphics, x, y, w, h);
    }

    /**
     * Draws a filled (w+1)x(h+1) box with bevel lines just outside it, at x-1, y-1, x+w+1 and
     * y+h+1, in the light and dark colours. Passing -1 for underlineColor or innerLineColor leaves
     * that line out. Style 2 also accepts -1 for the light and dark colours and draws nothing for
     * a zero width or height. Style 4 adds an inset rectangle in COLORS[1]. An unknown style draws
     * nothing.
     */
    private static void drawBorderStyle(int style, Graphics graphics, int x, int y, int w, int h, int lightColor, int darkColor, int fillColor, int underlineColor, int innerLineColor) {
        switch (style) {
            case 0:
                graphics.setColor(lightColor);
                graphics.drawLine(x, y - 1, x + w, y - 1);
                graphics.drawLine(x - 1, y, x - 1, y + h);
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, w + 1, h + 1);
                graphics.setColor(darkColor);
                graphics.drawLine(x + w + 1, y, x + w + 1, y + h);
                graphics.drawLine(x, y + h + 1, x + w, y + h + 1);
                if (underlineColor != -1) {
                    graphics.setColor(underlineColor);
                    graphics.drawLine(x, y + h, x + w, y + h);
                }
                if (innerLineColor != -1) {
                    graphics.setColor(innerLineColor);
                    graphics.drawLine(x, y + h - 1, x + w, y + h - 1);
                    return;
                }
                break;
            // Unlike style 0, the outer lines stop one pixel short and the corners are drawn as
            // single points, which leaves the outer corners empty.
            case 1:
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, w + 1, h + 1);
                graphics.setColor(lightColor);
                graphics.drawLine(x, y, x, y);
                graphics.drawLine(x + w, y, x + w, y);
                graphics.drawLine(x - 1, y + 1, x - 1, y + h - 1);
                graphics.drawLine(x + 1, y - 1, x + w - 1, y - 1);
                graphics.setColor(darkColor);
                graphics.drawLine(x, y + h, x, y + h);
                graphics.drawLine(x + w, y + h, x + w, y + h);
                graphics.drawLine(x + 1, y + h + 1, x + w - 1, y + h + 1);
                graphics.drawLine(x + w + 1, y + 1, x + w + 1, y + h - 1);
                if (underlineColor != -1) {
                    graphics.setColor(underlineColor);
                    graphics.drawLine(x + 1, y + h, x + w - 1, y + h);
                }
                if (innerLineColor != -1) {
                    graphics.setColor(innerLineColor);
                    graphics.drawLine(x, y + h - 1, x + w, y + h - 1);
                    return;
                }
                break;
            case 2:
                if (w == 0 || h == 0) break;
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, w + 1, h + 1);
                if (lightColor != -1) {
                    graphics.setColor(lightColor);
                    graphics.drawLine(x, y, x, y + h);
                    graphics.drawLine(x, y, x + w, y);
                }
                if (darkColor != -1) {
                    graphics.setColor(darkColor);
                    graphics.drawLine(x, y + h, x + w, y + h);
                    graphics.drawLine(x + w, y, x + w, y + h);
                }
                if (underlineColor != -1) {
                    graphics.setColor(underlineColor);
                    graphics.drawLine(x, y + h, x + w, y + h);
                }
                if (innerLineColor != -1) {
                    graphics.setColor(innerLineColor);
                    graphics.drawLine(x, y + h - 1, x + w, y + h - 1);
                    return;
                }
                break;
            case 3:
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, w + 1, h + 1);
                graphics.setColor(lightColor);
                graphics.drawLine(x, y, x, y);
                graphics.drawLine(x + w, y, x + w, y);
                graphics.drawLine(x - 1, y + 1, x - 1, y + h - 1);
                graphics.drawLine(x + 1, y - 1, x + w - 1, y - 1);
                graphics.setColor(darkColor);
                graphics.drawLine(x, y + h, x, y + h);
                graphics.drawLine(x + w, y + h, x + w, y + h);
                graphics.drawLine(x + 1, y + h + 1, x + w - 1, y + h + 1);
                graphics.drawLine(x + w + 1, y + 1, x + w + 1, y + h - 1);
                if (underlineColor != -1) {
                    graphics.setColor(underlineColor);
                    graphics.drawLine(x + w, y + 1, x + w, y + h - 1);
                }
                if (innerLineColor != -1) {
                    graphics.setColor(innerLineColor);
                    graphics.drawLine(x + 1, y + h, x + w - 1, y + h);
                    break;
                }
                break;
            case 4:
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, w + 1, h + 1);
                graphics.setColor(lightColor);
                graphics.drawLine(x, y, x, y);
                graphics.drawLine(x + w, y, x + w, y);
                graphics.drawLine(x - 1, y, x - 1, y + h);
                graphics.drawLine(x, y - 1, x + w, y - 1);
                graphics.setColor(darkColor);
                graphics.drawLine(x, y + h, x, y + h);
                graphics.drawLine(x + w, y + h, x + w, y + h);
                graphics.drawLine(x, y + h + 1, x + w, y + h + 1);
                graphics.drawLine(x + w + 1, y, x + w + 1, y + h);
                if (underlineColor != -1) {
                    graphics.setColor(underlineColor);
                    graphics.drawLine(x + 1, y + h, x + w - 1, y + h);
                }
                if (innerLineColor != -1) {
                    graphics.setColor(innerLineColor);
                    graphics.drawLine(x, y + h - 1, x + w, y + h - 1);
                }
                graphics.setColor(Resources.COLORS[1]);
                graphics.drawRect(x + 1, y + 1, w - 2, h - 2);
                break;
            case 5:
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, w + 1, h + 1);
                graphics.setColor(lightColor);
                graphics.drawLine(x, y, x, y);
                graphics.drawLine(x + w, y, x + w, y);
                graphics.drawLine(x - 1, y, x - 1, y + h);
                graphics.drawLine(x, y - 1, x + w, y - 1);
                graphics.setColor(darkColor);
                graphics.drawLine(x, y + h, x, y + h);
                graphics.drawLine(x + w, y + h, x + w, y + h);
                graphics.drawLine(x, y + h + 1, x + w, y + h + 1);
                graphics.drawLine(x + w + 1, y, x + w + 1, y + h);
                if (underlineColor != -1) {
                    graphics.setColor(underlineColor);
                    graphics.drawLine(x + 1, y + h, x + w - 1, y + h);
                }
                if (innerLineColor != -1) {
                    graphics.setColor(innerLineColor);
                    graphics.drawLine(x, y + h - 1, x + w, y + h - 1);
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws one nested outline per BORDER_COLORS entry except the last, then fills the rest with
     * the last colour. With 3 colours, outlines sit at insets 0 and 1 and the fill starts at inset
     * 2, with width w - 4 + 1.
     */
    private static void drawBorder(Graphics graphics, int x, int y, int w, int h) {
        for (int i = 0; i < Resources.BORDER_COLORS.length - 1; i++) {
            graphics.setColor(Resources.BORDER_COLORS[i]);
            graphics.drawRect(x + i, y + i, w - i * 2, h - i * 2);
        }
        graphics.setColor(Resources.BORDER_COLORS[Resources.BORDER_COLORS.length - 1]);
        graphics.fillRect(x + Resources.BORDER_COLORS.length - 1, y + Resources.BORDER_COLORS.length - 1, w - (Resources.BORDER_COLORS.length - 1) * 2 + 1, h - (Resources.BORDER_COLORS.length - 1) * 2 + 1);
    }

    /**
     * With animate set, a translucent panel slides in first, and the title and white text are
     * drawn only after the slide ends. Without it, the panel is drawn at once with borders and
     * black text. Both paths type out one more character when delayCounter, incremented after the
     * test, exceeds charDelay. With charDelay 2, a new character appears on every fourth call.
     */
    private static void drawDialog(Graphics graphics, boolean animate) {
        if (dialogActive) {
            if (animate) {
                if (slideDirection == 0) {
                    // Widens 40 px per paint. It starts at 0, so the first paint draws nothing,
                    // and slideDone is set on the call after the width reaches 240.
                    fillTiled(graphics, 0, panelY, slideOffset, panelHeight, 1342987002);
                    if (slideOffset < 240) {
                        slideOffset += 40;
                    } else if (slideOffset >= 240) {
                        slideDone = true;
                    }
                } else if (slideDirection == 1) {
                    // Rises from the bottom edge 10 px per paint until it reaches panelHeight.
                    fillTiled(graphics, 0, 320 - slideOffset, 240, slideOffset, 1342987002);
                    if (slideOffset < panelHeight) {
                        slideOffset += 10;
                    } else if (slideOffset >= panelHeight) {
                        slideDone = true;
                    }
                }
                if (slideDone) {
                    if (iconIndex != 0) {
                        switch (iconAlign) {
                            case 0:
                                // The icon sits above the panel and overlaps it by 5 px. Align 0
                                // puts it at the left edge, opposite the right-hand title.
                                drawSlideImage(graphics, dialogIconImage, 0, panelY - dialogIconImage.getHeight() + 5);
                                break;
                            case 1:
                                drawSlideImage(graphics, dialogIconImage, 240 - dialogIconImage.getWidth(), panelY - dialogIconImage.getHeight() + 5);
                                break;
                            default:
                                break;
                        }
                    }
                    drawOutlinedString(graphics, dialogTitle, titleTextX, textY);
                    // Glyph i goes to column i % charsPerLine and row i / charsPerLine. With 14
                    // per line, i = 17 is column 3, row 1. A '&' in the first array means the real
                    // glyph is in the second array, drawn in the iconColors entry picked by the
                    // digit at the same position of chunkTags.
                    for (int i = 0; i < charIndex; i++) {
                        if (dialogChars[0][i] == '&') {
                            drawChar(graphics, dialogChars[1][i], 10 + i % charsPerLine * charWidth, textStartY + i / charsPerLine * lineHeight + 2, iconColors[Integer.parseInt(chunkTags.substring(i, i + 1))]);
                        } else {
                            drawChar(graphics, dialogChars[0][i], 10 + i % charsPerLine * charWidth, textStartY + i / charsPerLine * lineHeight + 2, 16777215);
                        }
                    }
                    // charIndex never passes the length of the character array, so typing stops
                    // once every character is shown.
                    if (delayCounter++ > charDelay && charIndex < dialogChars[0].length) {
                        charIndex++;
                        delayCounter = 0;
                        return;
                    }
                }
            } else {
                if (iconIndex != 0) {
                    switch (iconAlign) {
                        case 0:
                            drawSlideImage(graphics, dialogIconImage, 0, panelY - dialogIconImage.getHeight() + 5);
                            break;
                        case 1:
                            drawSlideImage(graphics, dialogIconImage, 240 - dialogIconImage.getWidth(), panelY - dialogIconImage.getHeight() + 5);
                            break;
                        default:
                            break;
                    }
                }
                drawBorder(graphics, 0, panelY, 240, panelHeight);
                // The title bar is drawn only for titles other than "提示".
                if (!dialogTitle.equals("提示")) {
                    drawBorder(graphics, titleX2, titleY, titleWidth, titleBarHeight);
                    drawOutlinedString(graphics, dialogTitle, titleTextX, textY + 2);
                }
                for (int i = 0; i < charIndex; i++) {
                    if (dialogChars[0][i] == '&') {
                        drawChar(graphics, dialogChars[1][i], 10 + i % charsPerLine * charWidth, textStartY + i / charsPerLine * lineHeight + 2, iconColors[Integer.parseInt(chunkTags.substring(i, i + 1))]);
                    } else {
                        drawChar(graphics, dialogChars[0][i], 10 + i % charsPerLine * charWidth, textStartY + i / charsPerLine * lineHeight + 2, 0);
                    }
                }
                if (delayCounter++ > charDelay && charIndex < dialogChars[0].length) {
                    charIndex++;
                    delayCounter = 0;
                }
            }
        }
    }

    /**
     * Draws black text inside a 240x55 frame that starts 35 px above y, adding up glyph widths.
     * When the running width reaches 225, it moves down 20 px and restarts at 5. The character
     * that crossed the limit is drawn at the start of the new line. Anchor 20 is TOP | LEFT.
     */
    private static void drawWrappedText(Graphics graphics, String text, int x, int y) {
        drawFrame(graphics, x, y - 35, 240, 55);
        int lineY = 0;
        int lineWidth = 0;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((lineWidth += font.charWidth(chars[i])) >= 225) {
                lineY += 20;
                lineWidth = 5;
            }
            graphics.setColor(0);
            graphics.drawChar(chars[i], x + 2 + lineWidth, y + lineY - 25, 20);
        }
    }

    /**
     * Painting of the actual screen content is handed to renderState.
     */
    private void drawContent(Graphics graphics) {
        renderState(graphics);
    }
}
