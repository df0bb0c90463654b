/*
 * Draws and runs the overlays of a 240 by 320 canvas: clip-based reveal transitions, a text page
 * typed out in chunks from colour-tagged text, a centred dialog, a timed toast, a banner, a list
 * revealed line by line, an image card, a tiled black wipe, a white flicker fade, a flash timer
 * and a screen shake. Nearly all state lives in static fields, so each overlay is a small state
 * machine. A show or start method sets its flags and counters, an update method reacts to
 * isKeyPressed and advances timers, and a draw method paints from those fields and sometimes ends
 * the overlay itself. Key handlers call endFrameInput after acting on a press, and every
 * transition ends by setting frameColumns to -1.
 */
package unnamed;
import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that also runs as a Runnable and takes GameListener callbacks; the members shown here all
 * work through the static fields below rather than through instance state.
 */
public class GameCanvas extends Canvas
  implements Runnable, GameListener
{
  public static Font font;
  public static final int lineHeight;
  public static boolean debugMode;
  public static Sprite currentScreen;
  public static Main midlet;
  public static boolean loaded;
  public static int frameCounter;
  public static Scene entityList;
  public static int sceneTimer;
  public static int subTimer;
  public int tick = 0;

  public static int[] colorTable;

  public static int[] fadeSteps;
  public static Image backgroundImage;
  public static Graphics offscreenGraphics;
  public static int counter;
  public static int cursorPos;
  public int animFrame;
  public String[] menuLabels;
  public String[] menuHints;
  public static String fetchingMessage;
  public static String rankError;
  public byte mode;
  public boolean dirty;
  public static byte dialogStyle;
  public static boolean introDone;
  public static boolean exitRequested;
  public static boolean fading2;
  public static byte animFrame2;
  public static boolean[][] cleared;
  public static int elapsed;
  public static int cursorCol;
  public static boolean fullyLoaded;
  public static byte screenState;

  public static boolean dialogActive;
  public static boolean dialogClosing;
  public static String[] dialogLines2;
  /**
   * Index 0 holds the current chunk's text and index 1 its parallel marker characters, both sliced
   * by loadNextChunk.
   */
  public static char[][] dialogChars;
  public static String chunkTags;
  public static int dialogMode;
  /**
   * Chunk size is charsPerLine times dialogMode characters; loadNextChunk uses it to step the
   * window.
   */
  public static final int charsPerLine;
  public static int chunkStart;
  public static int chunkEnd;
  /**
   * Count of characters of the current chunk already revealed; setting it to the chunk length
   * shows the whole chunk at once.
   */
  public static int charIndex;
  /**
   * Set by loadNextChunk when the window reaches the end of the text, so the next confirm press
   * closes instead of loading more.
   */
  public static boolean allLoaded;
  public static final int titleBarHeight;
  /**
   * Selects the effect drawn by drawTransition; -1 means no transition, and every effect sets it
   * back to -1 when its counter reaches its limit.
   */
  public static int frameColumns;
  /**
   * Horizontal limit of a transition, and also the width of one column in the column and grid
   * effects.
   */
  public static int frameIndex;
  public static int columnCount;
  /**
   * Horizontal extent grown each frame by stepX, which grows itself, so the step rises by one per
   * frame: from 0 with stepX 1 it reads 1, 3, 6, 10.
   */
  public static int frameTick;
  /**
   * Vertical limit of a transition, and also the height of one row in the row and grid effects.
   */
  public static int frameCount;
  /**
   * Vertical extent grown by frameLoop the same accelerating way frameTick is grown by stepX.
   */
  public static int frameDelay;
  public static int stepX;
  public static int frameLoop;
  public static int rowCount2;
  public static int colCount2;
  public static String titleMessage;
  public static int titleX;
  public static final int titleY2;
  public static boolean dialogShowing;
  public static String[] dialogLines;
  public static boolean toastShowing;
  public static String toastText;
  public static int toastTimer;
  public static boolean toastDone;
  public static int toastX;
  public static final int buttonAreaHeight;
  public static final int buttonAreaTop;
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
  /**
   * Pixel height of the whole wrapped list; drawList clips to listRevealed, which climbs toward
   * this value.
   */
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
  public static boolean wipeRunning;
  public static boolean wipeDone;
  public static int wipeType;
  public static int wipeProgress;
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
  /**
   * Cleared by startShake and set once drawShake has run past shakeDuration, so it marks a
   * finished shake.
   */
  public static boolean hasEntries;
  public static int shakeFrame;

  public static int shakeDuration;

  /**
   * Indexed by shakeFrame % 2, so the shake alternates between the first two entries of this table
   * and shakeOffsetY.
   */
  public static final int[] shakeOffsetX;

  public static final int[] shakeOffsetY;

  /**
   * Draws one frame of the transition chosen by frameColumns by clipping drawContent to rectangles
   * that grow each call. The counters frameTick and frameDelay grow by accelerating steps until
   * they reach frameIndex or frameCount. Then frameColumns becomes -1 and later calls draw
   * renderState. Each clip is reset to the full screen after drawing so a later strip is not
   * confined to the previous one.
   */
  private void drawTransition(Graphics var_g)
  {
    // A full-screen clip first, so the -1 case and the setup of each strip start from the whole
    // canvas.
    var_g.setClip(0, 0, 240, 320);

    switch (frameColumns)
    {
    case -1:
      renderState(var_g);
      break;
    // Vertical blinds: columnCount columns, each frameIndex wide, all open from their left edges
    // by frameTick pixels.
    case 0:
      if (frameTick < frameIndex) {
        frameTick += stepX++;
        for (int i = columnCount; --i >= 0; ) {
          var_g.setClip(i * frameIndex, 0, frameTick, 320);
          drawContent(var_g);
          var_g.setClip(0, 0, 240, 320);
        }
      } else {
        frameColumns = -1;
      }break;
    // Horizontal blinds of height frameCount. While dialogActive is set, the content is drawn
    // whole and the counters stay still, so the effect pauses rather than ending.
    case 1:
      if (!dialogActive) {
        if (frameDelay < frameCount) {
          frameDelay += frameLoop++;
          for (int i = columnCount; --i >= 0; ) {
            var_g.setClip(0, 0 + i * frameCount, 240, frameDelay);
            drawContent(var_g);
            var_g.setClip(0, 0, 240, 320);
          }
        } else {
          frameColumns = -1;
        }
      }
      else
        drawContent(var_g);
      break;
    // Grid of columnCount by columnCount cells, each growing from its top-left corner; it ends on
    // the vertical counter alone, so frameTick may still be below frameIndex at the end.
    case 2:
      if (frameDelay < frameCount) {
        frameDelay += frameLoop++;
        frameTick += stepX++;
        for (int i = columnCount; --i >= 0; ) {
          for (int j = columnCount; --j >= 0; ) {
            var_g.setClip(j * frameIndex, 0 + i * frameCount, frameTick, frameDelay);
            drawContent(var_g);
            var_g.setClip(0, 0, 240, 320);
          }
        }
      } else {
        frameColumns = -1;
        break;
      }break;
    // Box opening from the point (120,160); the counters are half-extents, hence the doubling.
    // With frameTick 10 and frameDelay 15 the clip is 20 by 30 at (110,145).
    case 3:
      if (frameDelay < frameCount) {
        frameDelay += frameLoop++;
        frameTick += stepX++;
        var_g.setClip(120 - frameTick, 160 - frameDelay, frameTick << 1, frameDelay << 1);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
      } else {
        frameColumns = -1;
        break;
      }break;
    // Frame closing toward the centre: top and bottom bands frameDelay high, plus left and right
    // bands frameTick wide over the middle height, which is (160 - frameDelay) << 1, that is 320 -
    // 2 * frameDelay.
    case 4:
      if (frameDelay < frameCount) {
        frameDelay += frameLoop++;
        frameTick += stepX++;
        var_g.setClip(0, 0, 240, frameDelay);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
        var_g.setClip(0, 320 - frameDelay, 240, frameDelay);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
        var_g.setClip(0, frameDelay, frameTick, 160 - frameDelay << 1);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
        var_g.setClip(240 - frameTick, frameDelay, frameTick, 160 - frameDelay << 1);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
      } else {
        frameColumns = -1;
        break;
      }break;
    // Single reveal from the left edge; case 6 mirrors it from the right edge.
    case 5:
      if (frameTick < frameIndex) {
        frameTick += stepX++;
        var_g.setClip(0, 0, frameTick, 320);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
      } else {
        frameColumns = -1;
        break;
      }break;
    case 6:
      if (frameTick < frameIndex) {
        frameTick += stepX++;
        var_g.setClip(240 - frameTick, 0, frameTick, 320);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
      } else {
        frameColumns = -1;
        break;
      }break;
    // Reveal from the top edge; case 8 is from the bottom and case 9 does both at once.
    case 7:
      if (frameDelay < frameCount) {
        frameDelay += frameLoop++;

        var_g.setClip(0, 0, 240, frameDelay);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
      } else {
        frameColumns = -1;
        break;
      }break;
    case 8:
      if (frameDelay < frameCount) {
        frameDelay += frameLoop++;
        var_g.setClip(0, 320 - frameDelay, 240, frameDelay);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
      } else {
        frameColumns = -1;
        break;
      }break;
    case 9:
      if (frameDelay < frameCount) {
        frameDelay += frameLoop++;

        var_g.setClip(0, 0, 240, frameDelay);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);

        var_g.setClip(0, 320 - frameDelay, 240, frameDelay);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
      } else {
        frameColumns = -1;
        break;
      }break;
    // Band opening up and down around y = frameCount: with frameCount 160 and frameDelay 40 the
    // clip spans y 120 to 200.
    case 10:
      if (frameDelay < frameCount) {
        frameDelay += frameLoop++;

        var_g.setClip(0, frameCount - frameDelay, 240, frameDelay << 1);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
      } else {
        frameColumns = -1;
        break;
      }break;
    // Left and right strips growing toward each other until each is frameIndex wide.
    case 11:
      if (frameTick < frameIndex) {
        frameTick += stepX++;

        var_g.setClip(0, 0, frameTick, 320);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);

        var_g.setClip(240 - frameTick, 0, frameTick, 320);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
      } else {
        frameColumns = -1;
        break;
      }break;
    // Band opening left and right around x = frameIndex, twice frameTick wide.
    case 12:
      if (frameTick < frameIndex) {
        frameTick += stepX++;

        var_g.setClip(frameIndex - frameTick, 0, frameTick << 1, 320);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
      } else {
        frameColumns = -1;
        break;
      }break;
    // Cross shape: a full-width band around y = frameCount, plus a column around x = frameIndex
    // covering the parts above and below that band.
    case 13:
      if (frameDelay < frameCount) {
        frameDelay += frameLoop++;
        frameTick += stepX++;

        var_g.setClip(0, frameCount - frameDelay, 240, frameDelay << 1);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);

        var_g.setClip(frameIndex - frameTick, 0, frameTick << 1, frameCount - frameDelay);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);

        var_g.setClip(frameIndex - frameTick, frameCount + frameDelay, frameTick << 1, frameCount - frameDelay);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
      } else {
        frameColumns = -1;
        break;
      }break;
    // Four corner rectangles, each frameTick by frameDelay; this effect ends on the horizontal
    // counter.
    case 14:
      if (frameTick < frameIndex) {
        frameDelay += frameLoop++;
        frameTick += stepX++;
        int i = frameTick;
        int j = frameDelay;
        var_g.setClip(0, 0, i, j);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);

        var_g.setClip(0, 320 - frameDelay, i, j);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);

        var_g.setClip(240 - frameTick, 0, i, j);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 240);

        var_g.setClip(240 - frameTick, 320 - frameDelay, i, j);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
      } else {
        frameColumns = -1;
        break;
      }break;
    // Rectangle growing from the bottom-left corner; cases 17 and 18 grow from the top-left and
    // top-right corners.
    case 15:
      if (frameDelay < frameCount) {
        frameDelay += frameLoop++;
        frameTick += stepX++;

        var_g.setClip(0, 320 - frameDelay, frameTick, frameDelay);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
      } else {
        frameColumns = -1;
        break;
      }break;
    // Rectangle whose bottom-right corner stays at (frameIndex, frameCount) while it grows up and
    // to the left.
    case 16:
      if (frameDelay < frameCount) {
        frameDelay += frameLoop++;
        frameTick += stepX++;

        var_g.setClip(frameIndex - frameTick, frameCount - frameDelay, frameTick, frameDelay);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
      } else {
        frameColumns = -1;
        break;
      }break;
    case 17:
      if (frameDelay < frameCount) {
        frameDelay += frameLoop++;
        frameTick += stepX++;

        var_g.setClip(0, 0, frameTick, frameDelay);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
      } else {
        frameColumns = -1;
        break;
      }break;
    case 18:
      if (frameDelay < frameCount) {
        frameDelay += frameLoop++;
        frameTick += stepX++;

        var_g.setClip(240 - frameTick, 0, frameTick, frameDelay);
        drawContent(var_g);
        var_g.setClip(0, 0, 240, 320);
      } else {
        frameColumns = -1;
        break;
      }break;
    // Rows of height frameCount that interleave: even rows grow from the left, odd rows from the
    // right.
    case 19:
      if (frameTick < frameIndex) {
        frameTick += stepX++;
        for (int i = rowCount2; --i >= 0; ) {
          if ((i & 0x1) == 0) {
            var_g.setClip(0, 0 + i * frameCount, frameTick, frameCount);
          } else {
            var_g.setClip(240 - frameTick, 0 + i * frameCount, frameTick, frameCount);
          }
          drawContent(var_g);
          var_g.setClip(0, 0, 240, 320);
        }
      } else {
        frameColumns = -1;
        break;
      }break;
    // Columns of width frameIndex that interleave: even columns grow down from the top, odd
    // columns grow up from y = frameCount.
    case 20:
      if (frameDelay < frameCount) {
        frameDelay += frameLoop++;
        for (int i = colCount2; --i >= 0; ) {
          if ((i & 0x1) == 0) {
            var_g.setClip(0 + i * frameIndex, 0, frameIndex, frameDelay);
          } else {
            var_g.setClip(0 + i * frameIndex, frameCount - frameDelay, frameIndex, frameDelay);
          }
          drawContent(var_g);
          var_g.setClip(0, 0, 240, 320);
        }
      } else {
        frameColumns = -1;
        break;
      }break;
    }
  }

  /**
   * Confirm-key handler for the text page. One press cancels any running transition. If the
   * current chunk is still typing, the same press completes it. Otherwise the press loads the next
   * chunk, or closes the page once the last chunk is out.
   */
  private static void updateTextPage()
  {
    if (isKeyPressed(144))
    {
      if (frameColumns != -1) {
        frameColumns = -1;
      }if (charIndex < dialogChars[0].length)
        charIndex = dialogChars[0].length;
      else if (allLoaded)
      {
        // The last chunk is fully shown: dialogClosing is set, and hideDialog runs when
        // screenState is 24 or when fullyLoaded is false.
        dialogClosing = true;
        if (screenState == 24)
          hideDialog();
        if (!fullyLoaded)
          hideDialog();
      }
      else {
        loadNextChunk();
      }
      // Every branch of a handled press ends here, as in the other key handlers.
      endFrameInput();
    }
  }

  // Splits text with @...@ colour tags into plain text, glyph markers, colour codes and tag indexes.
  private static void splitColoredText(String var_s) {
    // Outputs are built in step. sb1 gets each plain character, or '&' for a tagged one. sb3 gets
    // a fixed marker for a plain character, or the tagged character itself. sb4 gets the plain
    // character or the tag's index. sb2 gets one 8-character colour per tag.
    StringBuffer sb0 = new StringBuffer(var_s);
    StringBuffer sb1 = new StringBuffer();
    StringBuffer sb2 = new StringBuffer();
    StringBuffer sb3 = new StringBuffer();
    StringBuffer sb4 = new StringBuffer();
    int tagIndex = 0;
    boolean inTag = false;
    boolean inColorTag = false;

    for (int i = 0; i < sb0.length(); i++) {
      char c = sb0.charAt(i);
      if (!inTag)
      {
        // An opening '@' is consumed and not copied to any output.
        if (c == '@') {
          inTag = true;
          continue;
        }
      }
      else if (c == '@') {
        inTag = false;
        inColorTag = false;
        tagIndex++;
        continue;
      }

      if (!inTag) {
        sb1.append(c);
        sb4.append(c);
        sb3.append('我');
      } else {
        // A tag whose first character is '0' carries its own colour; its characters go to sb2
        // until sb2.length() / 8 moves past tagIndex, which takes exactly eight characters.
        if (c == '0') {
          inColorTag = true;
        }
        if (inColorTag)
        {
          if (sb2.length() / 8 == tagIndex)
            sb2.append(c);
          else {
            sb4.append(tagIndex);
            sb1.append('&');
            sb3.append(c);
          }
        } else {
          sb2.append("0xff0000");
          sb4.append(tagIndex);
          sb1.append('&');
          sb3.append(c);
          inColorTag = true;
        }
      }
    }
    // Slot 0 is the display text with '&' placeholders, slot 1 the marker or tagged characters,
    // slot 2 the colour table and slot 3 the tag indexes; loadNextChunk slices slots 0, 1 and 3
    // with the same bounds.
    dialogLines2[0] = sb1.toString();
    dialogLines2[1] = sb3.toString();
    dialogLines2[2] = sb2.toString();
    dialogLines2[3] = sb4.toString();
  }

  /**
   * Moves the chunk window forward: the start takes the previous end, and the end advances by
   * charsPerLine * dialogMode, clamped to the text length. With 10 per line, mode 3 and 45
   * characters, the chunks are 0 to 30, then 30 to 45, with allLoaded set.
   */
  private static void loadNextChunk()
  {
    charIndex = 0;
    // This array serves only to size the window; it is replaced below by the real slice.
    dialogChars[0] = new char[charsPerLine * dialogMode];
    chunkStart = chunkEnd;
    chunkEnd = (chunkEnd + dialogChars[0].length);

    // Reaching or passing the end clamps the window and marks this as the last chunk.
    if (chunkEnd >= dialogLines2[0].length()) {
      chunkEnd = dialogLines2[0].length();
      allLoaded = true;
    }
    // The same bounds slice slots 0, 1 and 3, so those strings must be at least as long as slot 0
    // for substring to succeed.
    dialogChars[0] = dialogLines2[0].substring(chunkStart, chunkEnd).toCharArray();
    dialogChars[1] = dialogLines2[1].substring(chunkStart, chunkEnd).toCharArray();
    chunkTags = dialogLines2[3].substring(chunkStart, chunkEnd);
  }
  /**
   * Sets the colour, then draws one character with anchor 20, which is TOP | LEFT in MIDP, so x,y
   * is the glyph's top-left.
   */
  private static void drawChar(Graphics var_g, char var_c, int var_x, int var_y, int var_color) {
    var_g.setColor(var_color);
    var_g.drawChar(var_c, var_x, var_y, 20);
  }

  /**
   * Stamps the text in white one pixel left, right, up and down, then draws it in black on top,
   * giving a white outline; anchor 20 places x,y at the text's top-left.
   */
  private static void drawOutlinedString(Graphics var_g, String var_s, int var_x, int var_y)
  {
    var_g.setColor(16777215);
    var_g.drawString(var_s, var_x - 1, var_y, 20);
    var_g.drawString(var_s, var_x + 1, var_y, 20);
    var_g.drawString(var_s, var_x, var_y - 1, 20);
    var_g.drawString(var_s, var_x, var_y + 1, 20);
    var_g.setColor(0);
    var_g.drawString(var_s, var_x, var_y, 20);
  }

  private static void drawTitle(Graphics var_g) {
    drawOutlinedString(var_g, titleMessage, titleX, titleY2);
  }

  /**
   * Wraps the message to 230 pixels, passing '~' to wrapText, and shows it until onDialogConfirm
   * sees the confirm key.
   */
  private static void showDialog(String var_s) {
    dialogShowing = true;
    dialogLines = wrapText(var_s, font, 230, '~');
    endFrameInput();
  }

  /**
   * Closing the dialog calls entityList.start(0) only when isRunning reports false, so a running
   * scene is not restarted.
   */
  private static void hideDialog2() {
    dialogShowing = false;
    dialogLines = null;
    if (!entityList.isRunning())
      entityList.start(0);
  }

  /**
   * Draws the wrapped lines, each centred horizontally, inside a box centred on y = 160.
   */
  private static void drawDialog(Graphics var_g) {
    // One spare line plus 10 pixels of padding: with lineHeight 20 and 3 lines the box is 90 high
    // and starts at y 115.
    int textHeight = lineHeight * (dialogLines.length + 1) + 10;
    int textY = 160 - textHeight / 2;

    // Style 1 draws the text without the border.
    if (dialogStyle != 1) {
      drawBorder(var_g, 0, textY, 240, textHeight);
    }
    for (int i = 0; i < dialogLines.length; i++) {
      // Shift binds looser than minus, so this is (240 - width) >> 1, the left edge that centres
      // the line.
      int textX = 240 - font.stringWidth(dialogLines[i]) >> 1;
      drawOutlinedString(var_g, dialogLines[i], textX, textY + 5 + i * lineHeight);
    }
  }

  private static void onDialogConfirm() {
    if (isKeyPressed(144)) {
      hideDialog2();
      endFrameInput();
    }
  }

  /**
   * The toast's centred x is computed once here, so drawToast does not measure the text each
   * frame; toastDone stays false until hideToast.
   */
  private static void showToast(String var_s) {
    toastShowing = true;
    toastText = var_s;
    toastDone = false;
    toastTimer = 0;
    toastX = (240 - font.stringWidth(var_s)) / 2;
    endFrameInput();
  }

  private static void hideToast() {
    toastShowing = false;
    toastText = null;
    toastDone = true;
    toastTimer = 0;
  }

  private static void drawToast(Graphics var_g) {
    drawBorder(var_g, 0, buttonAreaTop, 240, buttonAreaHeight);
    drawOutlinedString(var_g, toastText, toastX, buttonAreaBottom);
  }

  /**
   * The key tested here dismisses the toast early. Otherwise the toast hides once the
   * pre-increment timer exceeds 30, which is on the 32nd call after showToast.
   */
  private static void updateToast() {
    if (isKeyPressed(208))
    {
      endFrameInput();
      hideToast();
      return;
    }

    if (toastTimer++ > 30)
      hideToast();
  }

  private static void hideBanner() {
    bannerShowing = false;
    bannerText = null;
    bannerTimer = 0;
  }

  /**
   * The border starts 10 pixels left of the text and is 20 wider than it; the banner times itself
   * here in the draw path.
   */
  private static void drawBanner(Graphics var_g) {
    drawBorder(var_g, bannerX - 10, 0, font.stringWidth(bannerText) + 20, titleBarHeight);
    drawOutlinedString(var_g, bannerText, bannerX, 5);
    // The timer is tested before it is incremented, so the banner hides on its 47th draw.
    if (bannerTimer++ > 45)
      hideBanner();
  }

  /**
   * Wraps the text to 214 pixels, passing '^' to wrapText. Each row takes lineHeight + 2 pixels,
   * and the block is centred vertically: with lineHeight 16 and 5 lines it is 90 high and starts
   * at y 115.
   */
  private static void showList(String var_s)
  {
    listLines = wrapText(var_s, font, 214, '^');
    // Shift binds looser than minus, so this is (320 - blockHeight) >> 1.
    listTop = 320 - listLines.length * (lineHeight + 2) >> 1;
    listFullHeight = listLines.length * (lineHeight + 2);
    listLineCount = listLines.length;
    listRevealed = 0;
    listShowing = true;
    hasOptions = false;
    endFrameInput();
  }

  private static void hideList() {
    listShowing = false;
    hasOptions = true;
    listRevealed = 0;
    listLines = null;
    listTop = 0;
  }

  /**
   * Clears the screen to black and draws every line in white, but clips to the first listRevealed
   * pixels of the block, so lines appear from the top down.
   */
  private static void drawList(Graphics var_g) {
    var_g.setColor(0);
    var_g.fillRect(0, 0, 240, 320);
    var_g.setColor(16777215);
    // The clip is reset at the end so later drawing is not limited to the revealed part of the
    // list.
    var_g.setClip(0, listTop, 240, listRevealed);

    for (int i = 0; i < listLineCount; i++) {
      var_g.drawString(listLines[i], 12, listTop + (lineHeight + 2) * i, 0);
    }
    var_g.setClip(0, 0, 240, 320);
  }

  /**
   * The first confirm press reveals the whole list; a press once it is fully shown sets
   * hasOptions. Without a press the reveal grows one pixel per call.
   */
  private static void updateList() {
    if (isKeyPressed(144)) {
      if (listRevealed < listFullHeight)
        listRevealed = listFullHeight;
      else {
        hasOptions = true;
      }
      endFrameInput();
      return;
    }
    if (listRevealed < listFullHeight)
      listRevealed += 1;
  }

  /**
   * Clears the card's image, position and text. Progress values of 10 or more are reset to 0
   * first. On screen state 14 it also clears loaded and switches screens through
   * getGame().setScreen.
   */
  private static void resetCard() {
    if (wipeProgress >= 10) {
      wipeProgress = 0;
    }
    cardImage = null;
    cardTextY = 0;
    cardImageX = 0;
    cardImageY = 0;
    cardLines = null;
    cardShowing = false;
    if (screenState == 14) {
      loaded = false;
      getGame().setScreen((byte)4, 6, null);
    }
  }

  private static void drawCard(Graphics var_g) {
    drawBackground(var_g, 0);
    if (cardImage != null)
      var_g.drawImage(cardImage, cardImageX, cardImageY, 20);
    if (cardTextShown) {
      var_g.setColor(16777215);
      for (int i = 0; i < cardLines.length; i++) {
        var_g.drawString(cardLines[i], 10, cardTextY + (lineHeight + 2) * i, 20);
      }
    }
    cardTimer += 1;
    if (cardTimer > 60)
      resetCard();
  }

  /**
   * A confirm press closes the card early, but only once more than 20 frames have been drawn.
   */
  private static void updateCard() {
    if ((cardTimer > 20) && 
      (isKeyPressed(144))) {
      resetCard();
    }
  }

  /**
   * Type -1 makes drawWipe draw nothing. Because -1 % 2 is -1 in Java, updateWipe takes the
   * uncovering branch and finishes on its next call, since progress is already 0.
   */
  private static void resetWipe() {
    wipeType = -1;
    wipeProgress = 0;
    wipeRunning = true;
    wipeDone = false;
  }

  // Odd wipe types cover the screen, even ones uncover it.
  private static void startWipe(int var_type) {
    // Starting wipe type 0 clears flashScreen; only a finished covering wipe in updateWipe sets it
    // again.
    if (var_type == 0)
      flashScreen = false;
    // Uncovering (even) types start at 10 and count down; covering (odd) types start at 0 and
    // count up.
    wipeType = var_type;
    wipeProgress = 10;
    if (var_type % 2 == 1)
      wipeProgress = 0;
    wipeRunning = true;
    wipeDone = false;
  }

  /**
   * Steps a running wipe by one. Covering wipes reach 10 after ten calls, then finish and set
   * flashScreen. Uncovering wipes finish on the call that takes progress below 0, the eleventh
   * from 10, and clamp back to 0.
   */
  private static void updateWipe() {
    if (wipeRunning)
      if (wipeType % 2 == 1)
      {
        wipeProgress++;
        if (wipeProgress >= 10) {
          wipeDone = true;
          wipeRunning = false;
          wipeProgress = 10;
          flashScreen = true;
          return;
        }
      }
      else
      {
        // Negative odd types also land here, because their remainder is -1 and not 1.
        wipeProgress--;
        if (wipeProgress < 0) {
          wipeDone = true;
          wipeRunning = false;
          wipeProgress = 0;
        }
      }
  }

  /**
   * Fills a 20 by 15 grid of black cells. Each cell grows from its top-left corner by a fraction
   * of its size, and cells nearer the bottom right grow faster. A finished covering wipe fills the
   * whole screen; a finished uncovering one draws nothing.
   */
  private static void drawWipe(Graphics var_g)
  {
    if (wipeType == -1) {
      return;
    }
    var_g.setColor(0);

    // Progress as a 16.16 fixed-point fraction, capped at 65536 for one whole cell: progress 5
    // gives 32768, one half.
    int var_progress = Math.min(wipeProgress * 65536 / 10, 65536);

    if (!wipeDone) {
      for (int var_r = 0; var_r < 15; var_r++) {
        for (int var_c = 0; var_c < 20; var_c++) {
          // Cell edges come from successive boundaries because 320 / 15 is not whole: rows start
          // at 0, 21, 42, so the cells tile the screen with no gaps.
          int var_x = var_c * 240 / 20;
          int var_y = var_r * 320 / 15;
          int var_w = (var_c + 1) * 240 / 20 - var_x;
          int var_h = (var_r + 1) * 320 / 15 - var_y;
          // Cell fraction is progress times (1 + r*c/32), capped at one. At half progress, cell (r
          // 4, c 8) is already full, while row 0 and column 0 stay at one half.
          int var_p = Math.min(var_progress + 2 * var_progress * (var_r * var_c) / 64, 65536);

          var_g.fillRect(var_x + 0, var_y + 0, var_w * var_p / 65536, var_h * var_p / 65536);
        }
      }
    }
    else if (wipeType % 2 == 1) {
      // A finished covering wipe keeps the screen black until another wipe starts.
      var_g.fillRect(0, 0, 240, 320);
    }
  }

  /**
   * Arms the flicker that drawFade2 draws; stopFade clears it and sets both counters to -1.
   */
  private static void startFade(int var_duration) {
    fadeRunning = true;
    fadeDone = false;
    fadeFrame = 0;
    fadeDuration = var_duration;
  }

  private static void stopFade() {
    fadeRunning = false;
    fadeDone = true;
    fadeFrame = -1;
    fadeDuration = -1;
  }

  /**
   * Fills the screen white on odd frames only, so it flickers every other frame. It sets fadeDone
   * but leaves fadeRunning alone, so stopFade ends the fade.
   */
  private static void drawFade2(Graphics var_g) {
    if (fadeFrame % 2 != 0) {
      var_g.setColor(16777215);
      var_g.fillRect(0, 0, 240, 320);
    }
    // Tested before the increment: with duration 4, frames 0 to 4 pass and the sixth call sets
    // fadeDone.
    if (fadeFrame++ > fadeDuration) {
      fadeDone = true;
    }
  }

  /**
   * Same counter scheme as the fade, but updateFlash only counts and draws nothing.
   */
  private static void startFlash(int var_duration) {
    flashRunning = true;
    flashDone = false;
    flashFrame = 0;
    flashDuration = var_duration;
  }

  private static void stopFlash() {
    flashRunning = false;
    flashDone = true;
    flashFrame = -1;
    flashDuration = -1;
  }

  private static void updateFlash() {
    if (flashFrame++ > flashDuration)
      flashDone = true;
  }

  // Tests whether a point lies inside a trapezoid; only shape type 2 is handled.
  private static boolean hitTestSlope(int var_x, int var_y, int var_x0, int var_y0, int var_topWidth, int var_bottomWidth, int var_height, int var_shape, int var_direction)
  {
    // Shape 0 returns false at once; any shape other than 0 or 2 logs a message and returns false.
    if (var_shape != 0) {
      if (var_shape == 2) {
        if (var_topWidth > var_bottomWidth) {
          if (var_direction == 1) {
            // Wider top, direction 1: the right edge moves left as y increases. With height 60,
            // top 40 and bottom 20, height / diff is 3; at 30 rows down, 30 / 3 = 10 and 10 * 100
            // / 150 = 6, so the edge is at x0 + 34.
            if ((var_x < var_x0 - (var_y - var_y0) / (var_height / (var_topWidth - var_bottomWidth)) * 100 / 150 + var_topWidth) && (var_y < var_y0 + var_height) && (var_y >= var_y0) && (var_x >= var_x0))
            {
              return true;
            }
          }
          else if (var_direction == 2) {
            // Direction 2 uses the same inset but moves the left edge right, keeping the right
            // edge at x0 + topWidth.
            int var_offset = (var_y - var_y0) / (var_height / (var_topWidth - var_bottomWidth)) * 100 / 150;

            if ((var_x < var_x0 + var_topWidth) && (var_y < var_y0 + var_height) && (var_y >= var_y0) && (var_x >= var_x0 + var_offset))
            {
              return true;
            }
          }
          else {
            logMessage("参数有错");
          }
        }
        else if (var_topWidth < var_bottomWidth) {
          // Wider bottom: the inset is clamped to the width difference. Direction 1 pushes the
          // right edge out by the inset, and direction 2 pushes the left edge out.
          if (var_direction == 1) {
            int var_diff = var_bottomWidth - var_topWidth;
            int var_offset;
            if ((var_offset = (var_y - var_y0) / (var_height / var_diff) * 100 / 150) > var_diff) {
              var_offset = var_diff;
            }
            if ((var_x < var_x0 + var_topWidth + var_offset) && (var_y < var_y0 + var_height) && (var_y >= var_y0) && (var_x >= var_x0))
            {
              return true;
            }
          }
          else if (var_direction == 2) {
            int var_diff = var_bottomWidth - var_topWidth;
            int var_offset;
            if ((var_offset = (var_y - var_y0) / (var_height / var_diff) * 100 / 150) > var_diff) {
              var_offset = var_diff;
            }
            if ((var_x < var_x0 + var_topWidth) && (var_y < var_y0 + var_height) && (var_y >= var_y0) && (var_x >= var_x0 - var_offset))
            {
              return true;
            }
          }
          else {
            logMessage("参数有错");
          }
        }
        else {
          // Equal widths are not handled; this logs a message and the method returns false.
          logMessage("不能为正方形");
        }
      }
      else {
        logMessage("参数类型错误");
      }
    }

    return false;
  }

  /**
   * Starts a shake of the given length: needsRepaint is set, and hasEntries is cleared until
   * drawShake runs past the duration.
   */
  public static void startShake(int var_duration)
  {
    needsRepaint = true;
    hasEntries = false;
    shakeFrame = 0;
    shakeDuration = var_duration;
  }

  public static void stopShake() {
    needsRepaint = false;
    hasEntries = true;
    shakeFrame = -1;
    shakeDuration = -1;
  }

  /**
   * Applies one shake step per draw by shifting the Graphics origin, alternating between two table
   * offsets. translate adds to the current origin, so this shift applies to everything drawn
   * afterwards on this Graphics.
   */
  private static void drawShake(Graphics var_g) {
    var_g.translate(shakeOffsetX[(shakeFrame % 2)], shakeOffsetY[(shakeFrame % 2)]);

    // Tested before the increment, so hasEntries is set on the call after shakeFrame reaches
    // shakeDuration + 1.
    if (shakeFrame++ > shakeDuration) {
      hasEntries = true;
    }
  }

  /**
   * Writes the values to frameCounter, sceneTimer and subTimer before switching screens, so code
   * that reads these fields during or after setScreen sees them.
   */
  private static void gotoScreen(int var_screenType, int var_screenId, int var_param3, int var_param4) {
    frameCounter = var_screenType;
    sceneTimer = var_screenId;
    subTimer = var_param3;

    Main.canvas.setScreen((byte)10, 7, null);
  }
}
