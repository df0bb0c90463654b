/*
 * Provides the shared static services of a canvas-based game: an image cache filled on demand by
 * resource index, a fixed pool of floor sprites with a draw list rebuilt from it, packed resource
 * entries found through an offset table, one MIDI player per sound entry, polled key state with
 * per-frame edge and double-tap detection, anchor-based frame and digit drawing, text wrapping,
 * sprite sorting, and five saved integers in a record store. Key callbacks only set bits in
 * keyState, so updateKeyEdges must run once per frame before isHeld or isPressed are read.
 * openEntry fills tableData, which getEntrySize reads and callers set to null after closing, so a
 * size must be taken while its entry is still open.
 */
package unnamed;
import game.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class Game extends Canvas implements Runnable, Constants {
   /**
    * Face 0, style 0 and size 8 are the system face, plain style and small size in the MIDP Font
    * constants.
    */
   public static Font smallFont = Font.getFont(0, 0, 8);
   public static Font font;
   public static Main midlet;
   public static boolean active;
   /**
    * Read by code not shown here.
    */
   public static int state;
   public static ObjectList objects;
   public static int selected;
   public static int counter;
   public int stage = 0;
   public static int[] palette;
   public static int[] buffer;
   public static Image backBuffer;
   public static Graphics graphicsContext;
   public static ObjectList actors;
   public static boolean[] doorOpen;
   public static String[] texts;
   public String[] lines;
   public String currentText;
   public static byte pageCount;
   public byte linesPerPage;
   public static byte pageNumber;
   public static int hintTimer;
   public int menuSize;
   public static String cheatBuffer;
   public static long timestamp;
   public static boolean inBackground;
   public static boolean sortInPlace;
   public static Random random;
   /**
    * Indexed in parallel with Resources.resourcePaths; a null slot means the image is not loaded
    * yet or has been released.
    */
   public static final Object[] imageCache;
   /**
    * Fixed pool of spriteCount sprites; an index of -1 marks a slot that is not in use.
    */
   public static Sprite[] floorSprites;
   /**
    * Holds the first bonusCount sprites picked by collectVisibleSprites.
    */
   public static Sprite[] drawList;
   public static int bonusCount;
   public static int bonusTimer;
   public static int spriteCount;
   /**
    * Offset table of the entry opened last, with 6 bytes per entry; set to null once that entry's
    * stream is closed.
    */
   public static byte[] tableData;
   public static int tableCount;
   public static Player[] players;
   public static boolean soundOn;
   /**
    * Index of the sound last asked for, or -1 after its player is closed; focusY holds the loop
    * count that went with it.
    */
   public static int focusX;
   public static int focusY;
   /**
    * Time of the last player creation or stop; playSound waits if a start would come within 100 ms
    * of it.
    */
   public static long lastPlayTime;
   /**
    * keysHeld is the snapshot from the last updateKeyEdges call, while keyState below is changed
    * at once by the key callbacks.
    */
   public static int keysHeld;
   public static int keysPressed;
   public static int keysReleased;
   /**
    * Set for one frame when the same key mask is pressed twice within fewer than 4 frames.
    */
   public static int doubleTapKeys;
   public static int lastPressKeys;
   public static int pressFrames;
   public static int keyState;
   public static int[] keyCounts;
   public static int[] records;

   private static Image getImage(int index) {
      // The image is loaded on first use. After a failure the slot stays null, so the next call
      // tries the load again and callers receive null meanwhile.
      if (imageCache[index] == null) {
         try {
            imageCache[index] = loadImage(resourceBytes(Resources.resourcePaths[index],
                    ".png", ".dat"));
         } catch (Exception e) {
            logError(new StringBuffer().append("!!! ")
                    .append(Resources.resourcePaths[index]).toString());
         }
      }
      return (Image) imageCache[index];
   }

   private static void releaseImage(Image image) {
      if (image != null) {
         // Matching is done by equals, and only the first slot holding the image is cleared.
         for (int i = 0; i < imageCache.length; i++) {
            if (image.equals(imageCache[i])) {
               imageCache[i] = null;
               return;
            }
         }
      }
   }

   private static void clearCacheSlot(int index) {
      imageCache[index] = null;
   }

   private static void clearSprites() {
      bonusCount = 0;
      bonusTimer = 0;
      int i = 0;

      // The pool arrays are kept. Each slot is cleared and marked unused with index -1, so it can
      // be filled again without reallocating.
      while (i < spriteCount) {
         floorSprites[i].clear();
         floorSprites[i].images = null;
         floorSprites[i].index = -1;
         i++;
      }
   }

   private static void freeSprites() {
      bonusCount = 0;
      bonusTimer = 0;
      // Both arrays become null, so allocSprites must run before findSpriteByGroupId or
      // collectVisibleSprites is used again.
      drawList = null;
      floorSprites = null;
   }

   private static void allocSprites() {
      bonusCount = 0;
      bonusTimer = 0;
      // Both arrays take the current spriteCount, so spriteCount must be set before this call.
      floorSprites = new Sprite[spriteCount];
      drawList = new Sprite[spriteCount];

      for (int i = 0; i < spriteCount; i++) {
         floorSprites[i] = new Sprite();
         floorSprites[i].index = -1;
      }
   }

   private static Sprite createSprite(int mapIndex, int groupId, boolean track) {
      // The map is loaded and its flag applied before setup runs, so setup sees the loaded map.
      loadLevelMap(mapIndex);
      applySpriteFlag(mapIndex, false);
      Sprite sprite;
      (sprite = new Sprite()).setup(0, mapIndex, groupId);
      if (track) {
         actors.add(sprite);
      }
      return sprite;
   }

   public static Sprite findSpriteByGroupId(int groupId) {
      // A linear scan that returns the first slot whose groupId matches, or null when none does.
      for (int i = 0; i < floorSprites.length; i++) {
         if (groupId == floorSprites[i].groupId) {
            return floorSprites[i];
         }
      }
      return null;
   }

   private static void collectIfVisible(int index) {
      Sprite sprite;
      // The sprite is kept only if its slot is in use, flag 80 is clear, and it has a level map
      // whose version has bit 0 clear.
      if ((sprite = floorSprites[index]).index > -1 && !sprite.hasFlag(80)) {
         if (sprite.levelMap != null && (sprite.levelMap.version & 1) == 0) {
            drawList[bonusCount] = sprite;
            bonusCount++;
         }
      }
   }

   public static void collectVisibleSprites() {
      // The list is rebuilt from scratch each time. Only the first bonusTimer slots are scanned,
      // so bonusTimer must not exceed the pool size.
      bonusCount = 0;

      for (int i = 0; i < bonusTimer; i++) {
         collectIfVisible(i);
      }
   }

   private static void logError(String message) {
      System.out.println(message);
   }

   private static void logInfo(String message) {
      System.out.println(message);
   }

   private static DataInputStream openResource(String name) {
      return new DataInputStream(name.getClass().getResourceAsStream(name));
   }

   // Reads the packed file's offset table (6 bytes per entry) and skips the stream to the given entry.
   private static DataInputStream openEntry(String name, int index) throws Exception {
      DataInputStream stream;
      // The stream starts with an unsigned 16-bit entry count. Each entry has a 4-byte end offset
      // at byte 0 and a 2-byte link at byte 4.
      tableCount = (stream = new DataInputStream(name.getClass().getResourceAsStream(name)))
              .readUnsignedShort();
      tableData = new byte[tableCount * 6];
      stream.readFully(tableData, 0, tableCount * 6);
      int pos = 0;
      short link;
      int skip;
      // A link of -1 means the entry uses its own data; any other link makes the start come from
      // the linked entry instead.
      if ((link = (short) readBigEndian(tableData, index * 6 + 4, 2)) == -1) {
         // An entry's data starts where the entry before it ends, so entry 0 starts at 0. For
         // example, if entry 1 ends at 500, then opening entry 2 skips 500 bytes.
         skip = index > 0 ? readBigEndian(tableData, (index - 1) * 6, 4) : 0;
         int k = index - 1;

         byte[] table;
         int row;
         // An end offset of -1 means that entry has no offset of its own, so the walk moves back
         // one entry at a time until it finds a real end offset.
         for (; skip == -1; skip = readBigEndian(table, row * 6, 4)) {
            table = tableData;
            row = k;
            k = row - 1;
         }
      } else {
         skip = link > 0 ? readBigEndian(tableData, (link - 1) * 6, 4) : 0;
         int k = link - 1;

         byte[] table;
         int row;
         for (; skip == -1; skip = readBigEndian(table, row * 6, 4)) {
            table = tableData;
            row = k;
            k = row - 1;
         }
      }

      // The skip counts from just after the table, and the caller receives the stream at the start
      // of the entry and must close it.
      stream.skip(skip);
      return stream;
   }

   private static int getEntrySize(int index) {
      int prev = 0;
      if (index > 0) {
         prev = readBigEndian(tableData, (index - 1) * 6, 4);
      }

      // The size is this entry's end minus the previous entry's end. For example, ends of 500 and
      // 820 give a size of 320 bytes.
      return readBigEndian(tableData, index * 6, 4) - prev;
   }

   public static final int readBigEndian(byte[] data, int offset, int length) {
      int result = 0;

      for (int i = 0; i < length; i++) {
         int shifted;
         // Masking with 255 treats each byte as unsigned. Bytes 0x01 0x02 give 258, and four 0xFF
         // bytes give -1, the marker that openEntry looks for.
         result = (shifted = result << 8) | data[offset + i] & 255;
      }

      return result;
   }

   public static short readShort(byte[] data, int offset) {
      // The result is signed, so bytes 0xFF 0xFE give -2.
      return (short) ((data[offset] << 8) + (data[offset + 1] & 255));
   }

   public static byte readByte(byte[] data, int offset) {
      return data[offset];
   }

   private static byte[] copyBytes(byte[] source, int offset, byte[] dest) {
      // Copies exactly dest.length bytes, so the source must hold that many bytes from offset
      // onward.
      System.arraycopy(source, offset, dest, 0, dest.length);
      return dest;
   }

   private static void initPlayers() {
      Object placeholder = null;
      if (players == null) {
         loadBlock:
         {
            DataInputStream stream;
            try {
               try {
                  // Entry 0 is opened only to load the table and tableCount, and its stream is
                  // closed straight away.
                  stream = openEntry(Resources.resourcePaths[126], 0);
               } catch (Exception e) {
                  Exception error;
                  (error = e).printStackTrace();
                  // After a failure the array is still sized from whatever tableCount held before.
                  break loadBlock;
               }
            } catch (Throwable e) {
               throw e;
            }

            if (stream != null) {
               try {
                  stream.close();
                  tableData = null;
                  System.gc();
               } catch (IOException e) {
               }
            }
         }

         players = new Player[tableCount];
      }

      // Creates a player for every entry that does not have one yet.
      for (int i = 0; i < tableCount; i++) {
         initPlayer(i);
      }
   }

   private static void initPlayer(int index) {
      if (players[index] == null) {
         DataInputStream stream = null;

         try {
            stream = openEntry(Resources.resourcePaths[126], index);
            // The size comes from tableData, which the finally block sets to null, so it has to be
            // read before the stream is closed.
            byte[] data = new byte[getEntrySize(index)];
            stream.readFully(data);
            InputStream input = new ByteArrayInputStream(data);
            // The whole entry is buffered in memory and handed to the platform as a MIDI stream,
            // then realized so a later start has less to do.
            players[index] = Manager.createPlayer(input, "audio/midi");
            players[index].realize();
            input.close();
         } catch (Exception e) {
            Exception error;
            (error = e).printStackTrace();
         } finally {
            if (stream != null) {
               try {
                  stream.close();
                  tableData = null;
                  System.gc();
               } catch (IOException e) {
               }
            }
         }

         // This is stamped even when creation failed, which starts the 100 ms gap again.
         lastPlayTime = System.currentTimeMillis();
      }
   }

   private static void playSound(int index, int loopCount) {
      // Negative indices are ignored, so -1 can be passed to mean no sound.
      if (index < 0) {
         return;
      }

      // The request is recorded even when sound is off or the game is in the background.
      focusY = loopCount;
      focusX = index;
      if (soundOn && !inBackground) {
         // The table is read here only to size the player array the first time.
         if (players == null) {
            try {
               DataInputStream stream;
               (stream = openEntry(Resources.resourcePaths[126], 0)).close();
               players = new Player[tableCount];
            } catch (Exception e) {
               Exception error;
               (error = e).printStackTrace();
            }
         }

         initPlayer(index);
         // 400 is Player.STARTED
         if (players[index] != null && players[index].getState() != 400) {
         } else {
            stopCurrent();
         }

         try {
            // Keeps at least 100 ms between the last creation or stop and this start.
            if (System.currentTimeMillis() - lastPlayTime < 100L) {
               Thread.sleep(100L);
            }

            focusY = loopCount;
            focusX = index;
            players[index].setLoopCount(loopCount);
            players[index].start();
         } catch (Exception e) {
            // A missing player or a failed start ends up here and is only logged.
            logError("pSd");
         }

      }
   }

   private static void stopSound(int index, boolean close) {
      if (index >= 0 && players != null && players[index] != null) {
         try {
            players[index].stop();
            // With close false the player is only stopped and stays realized for reuse. With close
            // true it is released, its slot set to null and the focus reset to -1.
            if (close) {
               players[index].close();
               players[index] = null;
               focusX = -1;
               focusY = -1;
               System.gc();
            }

            lastPlayTime = System.currentTimeMillis();
         } catch (Exception e) {
            logError("sSd");
         }

      }
   }

   private static void stopCurrent() {
      stopSound(focusX, false);
   }

   private static void closeAllPlayers() {
      if (players == null) {
         return;
      }

      for (int i = 0; i < players.length; i++) {
         // Every slot is closed, so each sound has to be created again before it can play.
         stopSound(i, true);
      }

   }

   public static void resetKeys() {
      // Fresh presses are passed on as releases. keyState is also cleared, so a key still held
      // down goes unnoticed until it is pressed again.
      keysReleased |= keysPressed;
      lastPressKeys = 0;
      doubleTapKeys = 0;
      keysPressed = 0;
      keysHeld = 0;
      pressFrames = 0;
      keyState = 0;

      for (int i = 0; i < 32; i++) {
         keyCounts[i] = 0;
      }

   }

   private static int getKeyState() {
      return keyState;
   }

   private static void updateKeyEdges() {
      int current = getKeyState();
      // Edges come from comparing with the last snapshot. If keysHeld is 4 and the current state
      // is 4|16, then keysPressed is 16 and keysReleased is 0.
      keysPressed = ~keysHeld & current;
      keysReleased = keysHeld & ~current;
      keysHeld = current;
      // Counts the frames since the last first press. It is set to 0 when a new first press is
      // recorded.
      ++pressFrames;
      if (keysPressed != 0) {
         // A second press of the same mask within fewer than 4 frames counts as a double tap.
         // lastPressKeys is cleared, so a third tap starts a new pair.
         if (lastPressKeys != 0 && pressFrames < 4 && lastPressKeys == keysPressed) {
            doubleTapKeys = keysPressed;
            lastPressKeys = 0;
         } else {
            pressFrames = 0;
            doubleTapKeys = 0;
            lastPressKeys = keysPressed;
         }
      } else if (doubleTapKeys != 0) {
         // A double tap lasts only one frame.
         doubleTapKeys = 0;
      }

   }

   public static boolean isHeld(int key) {
      // True if any bit of the given mask is held, so a mask of several keys tests whether any one
      // of them is held.
      if ((keysHeld & key) != 0) {
         return true;
      } else {
         return false;
      }
   }

   private static boolean anyPressed() {
      if (keysPressed != 0) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean isPressed(int key) {
      if ((keysPressed & key) != 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Runs on the event thread and only changes keyState, which is read at the next updateKeyEdges.
    */
   public final void keyPressed(int keyCode) {
      pressKey(mapKey(keyCode));
   }

   public final void keyReleased(int keyCode) {
      releaseKey(mapKey(keyCode));
   }

   private static void pressKey(int mask) {
      keyState |= mask;
   }

   private static void releaseKey(int mask) {
      keyState &= ~mask;
   }

   // Translates a device key code into the game's key bit mask.
   private int mapKey(int keyCode) {
      // Absolute values are tested first, so negative device codes match as well.
      switch (Math.abs(keyCode)) {
         case 5:
         case 20:
            return 16;
         case 6:
         case 22:
            return 32;
         case 7:
         case 21:
            return 64;
      }

      switch (keyCode) {
         // Codes 35, 42 and 48 to 57 are the MIDP codes for the pound key, the star key and the
         // digits 0 to 9. The digits 2, 4, 6, 8 and 5 give the same bits as the up, left, right,
         // down and fire actions below.
         case 35:
            return 1048576;
         case 42:
            return 524288;
         case 48:
         case 109:
            return 65536;
         case 49:
         case 114:
            return 4096;
         case 50:
         case 116:
            return 4;
         case 51:
         case 121:
            return 8192;
         case 52:
         case 102:
            return 1;
         case 53:
         case 103:
            return 16;
         case 54:
         case 104:
            return 2;
         case 55:
         case 118:
            return 16384;
         case 56:
         case 98:
            return 8;
         case 57:
         case 110:
            return 32768;
         default:
            try {
               // Game actions 1, 2, 5, 6 and 8 are up, left, right, down and fire in MIDP.
               // getGameAction can throw for codes it does not know, and that exception is
               // ignored.
               switch (this.getGameAction(keyCode)) {
                  case 1:
                  case 50:
                     return 4;
                  case 2:
                  case 52:
                     return 1;
                  case 5:
                  case 54:
                     return 2;
                  case 6:
                  case 56:
                     return 8;
                  case 8:
                  case 53:
                     return 16;
               }
            } catch (Exception e) {
            }

            switch (Math.abs(keyCode)) {
               case 5:
               case 20:
                  return 16;
               case 6:
               case 22:
                  return 32;
               case 7:
               case 21:
                  return 64;
               default:
                  // Keys that are not mapped give 0 and so have no effect on the key state.
                  return 0;
            }
      }
   }

   public static void drawSpriteFrame(Graphics graphics, Image image, int srcX, int srcY, int srcW, int srcH, int mirrorFlags, int posX, int posY, int flags, boolean mirrored, int offX, int offY) {
      // Example: flags 1|32 (horizontal centre and bottom) on a 22 by 20 frame give an offset of
      // 11 and 20, so the frame's top-left corner goes at posX-11 and posY-20.
      int offset = computeOffset(flags, mirrorFlags, srcW, srcH);
      int drawX = posX - ((short) (offset >> 16) & '\uffff');
      int drawY = posY - (short) (offset & '\uffff');
      if (mirrored) {
         // In this branch the frame goes to the shared back buffer, shifted by offX and offY and
         // moved to its horizontal centre and bottom edge. The graphics argument is not used.
         graphicsContext.drawRegion(image, srcX, srcY, srcW, srcH, mirrorFlags, drawX - offX + backBuffer.getWidth() / 2, drawY - offY + backBuffer.getHeight(), 20);
      } else {
         graphics.drawRegion(image, srcX, srcY, srcW, srcH, mirrorFlags, drawX, drawY, 20);
      }

   }

   private static void drawImageFrame(Graphics graphics, int frame, Image image, int drawX, int drawY, int anchor, int transform, int cellWidth, int cellHeight) {
      if (frame == -1) {
         return;
      }

      // Frames are numbered row by row across the sheet. In a sheet 44 wide with 22 by 20 cells,
      // frame 3 comes from x 22 and y 20.
      int columns = image.getWidth() / cellWidth;
      // The anchor parameter is passed on as the region transform, and transform is passed on as
      // the anchor flags.
      drawSpriteFrame(graphics, image, frame % columns * cellWidth, frame / columns * cellHeight, cellWidth, cellHeight, anchor, drawX, drawY, transform, false, drawX, drawY);
   }

   private static void drawNumber(Graphics graphics, Image image, String text, String charset, int posX, int posY, int charWidth, int charHeight, int flags, int spacing, int digits) {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(text);

      // Pads with leading zeros, so "7" with 3 digits becomes "007". Text that is already longer
      // is not cut.
      for (int length = buffer.length(); length < digits; ++length) {
         buffer.insert(0, "0");
      }

      String padded;
      int length = (padded = buffer.toString()).length();
      // The anchor offset is worked out over the whole padded string, so alignment applies to the
      // number as a block.
      int offset = computeOffset(flags, 0, length * charWidth + spacing, charHeight);
      int curX = posX - ((offset & -65536) >> 16);
      int curY = posY - (offset & '\uffff');

      for (int i = 0; i < length; curX += charWidth + spacing) {
         int indexOf;
         // A character not found in charset is not drawn, but its cell still takes up room.
         if ((indexOf = charset.indexOf(padded.charAt(i))) != -1) {
            drawSpriteFrame(graphics, image, indexOf * charWidth, 0, charWidth, charHeight, 0, curX, curY, 0, false, 0, 0);
         }

         ++i;
      }

   }

   private static void fillScreen(Graphics graphics, int color) {
      graphics.setColor(color);
      // Always fills a fixed 320 by 240 area, whatever the canvas size.
      graphics.fillRect(0, 0, 320, 240);
   }

   // Returns the anchor offset packed as (x << 16 | y); width and height swap for rotated transforms.
   private static int computeOffset(int flags, int mirror, int w, int h) {
      int offsetX = 0;
      int offsetY = 0;
      if ((mirror & 4) != 0) {
         int swap = w;
         w = h;
         h = swap;
      }

      if ((flags & 64) != 0) {
         // Bit 64 is the baseline anchor in MIDP, which this layout does not support.
         throw new IllegalArgumentException();
      } else {
         if ((flags & 1) != 0) {
            offsetX = w >> 1;
         } else if ((flags & 8) != 0) {
            offsetX = w;
         }

         if ((flags & 2) != 0) {
            offsetY = h >> 1;
         } else if ((flags & 32) != 0) {
            offsetY = h;
         }

         return offsetX << 16 | offsetY;
      }
   }

   private static String[] wrapLines(String text, Font font, int maxWidth, char separator) {
      Vector vector = new Vector();

      try {
         // A separator is added at the end so the last line is always flushed. Empty text
         // therefore gives a single empty line.
         String padded = new StringBuffer().append(text).append(separator).toString();
         int breakAt = 0;
         int lineStart = 0;

         for (int i = 0; i < padded.length(); i++) {
            char charAt;
            int isSeparator = (charAt = padded.charAt(i)) == separator ? 1 : 0;
            // Spaces, commas, the separator and any character that isNarrow rejects are marked as
            // break points.
            if ((charAt == ' ' || charAt == ',') && isNarrow(charAt) || isSeparator != 0 || !isNarrow(charAt)) {
               breakAt = i;
            }

            int over;
            if ((over = font.stringWidth(padded.substring(lineStart, i + 1)) > maxWidth ? 1 : 0) != 0 || isSeparator != 0) {
               if (over != 0) {
                  // Both flush paths leave breakAt at i, so each line ends just before the
                  // character that caused the flush.
                  breakAt = i;
               }

               vector.addElement(padded.substring(lineStart, breakAt));
               if (isSeparator != 0) {
                  // The separator itself is dropped. After an overflow, the overflowing character
                  // starts the next line. For example, if 5 characters fit, "abcdefg" gives
                  // "abcde" and then "fg".
                  lineStart = breakAt + 1;
               } else {
                  lineStart = breakAt;
               }
            }
         }
      } catch (Exception e) {
         // On an exception, the lines found so far are still returned.
         logError("subS");
      }

      String[] lines = new String[vector.size()];
      vector.copyInto(lines);
      return lines;
   }

   private static boolean isNarrow(char c) {
      // Characters 0 to 254 count as narrow. Characters from 0x8000 up become negative shorts, so
      // they count as narrow too.
      if ((short) c < 255) {
         return true;
      } else {
         return false;
      }
   }

   private static void drawLeftArrow(Graphics graphics, int posX, int posY) {
      // Frame 0 of a sheet of 22 by 20 cells, drawn with its bottom-left corner at the given
      // point.
      drawImageFrame(graphics, 0, getImage(139), posX, posY - 20, 0, 20, 22, 20);
   }

   private static void drawRightArrow(Graphics graphics, int posX, int posY) {
      // Frame 1 is moved 22 pixels left, so its bottom-right corner is at the given point.
      drawImageFrame(graphics, 1, getImage(139), posX - 22, posY - 20, 0, 20, 22, 20);
   }

   private void sortSprites(Sprite[] sprites, int count) {
      if (count > 1) {
         // A top-down merge sort on copied halves. The left half gets the smaller share when count
         // is odd.
         Sprite[] left = new Sprite[count >> 1];
         Sprite[] right = new Sprite[count - (count >> 1)];

         int i;
         for (i = 0; i < count >> 1; i++) {
            left[i] = sprites[i];
         }

         for (i = count >> 1; i < count; i++) {
            right[i - (count >> 1)] = sprites[i];
         }

         this.sortSprites(left, count >> 1);
         this.sortSprites(right, count - (count >> 1));
         // In this mode the halves are sorted but not merged. Instead, a pairwise pass over the
         // whole array swaps sprites by comparing their boxes.
         if (sortInPlace) {
            for (i = 0; i < count; ++i) {
               for (int j = i + 1; j < count; ++j) {
                  int firstPacked;
                  // Each box comes from a value read from the sprite's data at frame*step. Its low
                  // and high 16-bit halves are extended by bounds[3] and bounds[2].
                  short firstLeft = (short) ((firstPacked = readByte(sprites[i].data, sprites[i].frame * sprites[i].step)) & '\uffff');
                  short firstTop;
                  int firstRight = (firstTop = (short) (firstPacked >> 16 & '\uffff')) + sprites[i].bounds[2];
                  int firstBottom = firstLeft + sprites[i].bounds[3];
                  int secondPacked;
                  short secondLeft = (short) ((secondPacked = readByte(sprites[j].data, sprites[j].frame * sprites[j].step)) & '\uffff');
                  short secondTop;
                  int secondRight = (secondTop = (short) (secondPacked >> 16 & '\uffff')) + sprites[j].bounds[2];
                  int secondBottom = secondLeft + sprites[j].bounds[3];
                  if (firstBottom > secondLeft && firstRight > secondTop && (firstLeft >= secondBottom || firstTop >= secondRight)) {
                     Sprite swap = sprites[j];
                     sprites[j] = sprites[i];
                     sprites[i] = swap;
                  }
               }
            }
         } else {
            this.mergeSprites(sprites, left, right, count >> 1, count - (count >> 1));
         }
      }

   }

   private void mergeSprites(Sprite[] target, Sprite[] left, Sprite[] right, int leftCount, int rightCount) {
      int li = 0;
      int ri = 0;

      for (int k = 0; k < leftCount + rightCount; k++) {
         // isSmaller returns true on ties, so equal keys are taken from the left first and keep
         // their order.
         if (li < leftCount && ri < rightCount && isSmaller(left[li], right[ri])) {
            target[k] = left[li];
            li++;
         } else if (li < leftCount && ri < rightCount && !isSmaller(left[li], right[ri])) {
            target[k] = right[ri];
            ri++;
         } else if (li >= leftCount) {
            target[k] = right[ri];
            ri++;
         } else if (ri >= rightCount) {
            target[k] = left[li];
            li++;
         }
      }

   }

   private static int[] getPixels(Image image) {
      int width = image.getWidth();
      int height = image.getHeight();
      int[] pixels = new int[width * height];
      // Pixels come back as ARGB ints in row-major order, with width as the scan length.
      image.getRGB(pixels, 0, width, 0, 0, width, height);
      return pixels;
   }

   private static Image createImage(int[] pixels, int width, int height) {
      Image image;
      return image = Image.createRGBImage(pixels, width, height, true);
   }

   private static Image invertImage(Image image) {
      int width = image.getWidth();
      int height = image.getHeight();
      int[] pixels = getPixels(image);
      int unusedA = 0;
      int unusedB = 0;
      int unusedC = 0;
      int unusedD = 0;

      for (int row = 0; row < height; ++row) {
         for (int col = 0; col < width; ++col) {
            // Opaque white (-1) is first made fully transparent, so after inversion it ends up as
            // transparent black.
            if (pixels[row * width + col] == -1) {
               pixels[row * width + col] = 16777215;
            }

            int pixel;
            // The alpha byte is kept and each colour channel becomes 255 minus its value. For
            // example, 0xFF102030 becomes 0xFFEFDFCF.
            pixels[row * width + col] = ((pixel = pixels[row * width + col]) & -16777216) >> 24 << 24 | 255 - ((pixel & 16711680) >> 16) << 16 | 255 - ((pixel & '\uff00') >> 8) << 8 | 255 - (pixel & 255);
         }
      }

      return createImage(pixels, width, height);
   }

   private static boolean isSmaller(Sprite first, Sprite second) {
      int unused = 0;
      boolean result;
      // The sort key is width*step, and equal keys count as smaller.
      if (first.width * first.step <= second.width * second.step) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   private static int randomRange(int min, int max) {
      int raw;
      int result;
      // Shifting right without sign gives a value that is never negative, so the result lies in
      // min to max inclusive. For example, 3 to 5 gives raw%3+3. If max is min-1, the modulus is
      // zero and the call throws.
      return result = (raw = random.nextInt() >>> 1) % (max + 1 - min) + min;
   }

   private static void saveRecords() {
      try {
         RecordStore store = RecordStore.openRecordStore("100floors_SMS", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream dataOut = new DataOutputStream(bytes);

         int i;
         for (i = 0; i < 5; ++i) {
            // Always writes exactly five ints, so records must hold at least five entries.
            dataOut.writeInt(records[i]);
         }

         byte[] payload = bytes.toByteArray();
         // Record 1 is overwritten once the store has any record. Otherwise the first record is
         // added, which gets id 1 in a new store.
         if (store.getNumRecords() > 0) {
            store.setRecord(1, payload, 0, payload.length);
         } else {
            store.addRecord(payload, 0, payload.length);
         }

         store.closeRecordStore();
         dataOut.close();
      } catch (Exception e) {
      }

   }

   private static void readRecords() {
      DataInputStream stream = null;

      loadBlock:
      {
         try {
            try {
               RecordStore store;
               // The store is opened without being created. When it does not exist the call
               // throws, and records keeps its current values.
               if ((store = RecordStore.openRecordStore("100floors_SMS", false)).getNumRecords() > 0) {
                  byte[] record = store.getRecord(1);
                  ByteArrayInputStream input = new ByteArrayInputStream(record);
                  stream = new DataInputStream(input);

                  for (int i = 0; i < 5; ++i) {
                     // Reads the five ints in the order saveRecords wrote them.
                     records[i] = stream.readInt();
                  }

                  store.closeRecordStore();
               }
            } catch (Exception e) {
               logError("无短信存档");
               break loadBlock;
            }
         } catch (Throwable e) {
            if (stream != null) {
               try {
                  stream.close();
               } catch (IOException ex) {
                  logError("无短信存档");
               }
            }

            throw e;
         }

         if (stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               logError("无短信存档");
            }
         }

         return;
      }

      if (stream != null) {
         try {
            stream.close();
         } catch (IOException e) {
            logError("无短信存档");
         }
      }

   }
}
