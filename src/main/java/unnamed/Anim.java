/*
 * Loads sprite animation data from a binary stream, then draws and steps it. load must run first,
 * because it fills the source-rectangle, part, offset and frame tables that every other method
 * indexes. A frame entry names a part set; draw resolves each part to a source rectangle and tile
 * image, applies flips and rotation, and skips parts outside the clip. advance moves a
 * caller-owned state array through a frame sequence by tick delays.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Sprite animation data: source rects, parts, frames and offset boxes
public class Anim implements Constants {
	private short[] sourceRects; // imageIndex, sx, sy, sw, sh
	private short[][] partTable; // part[] = [flags, rect, x, y] x N
	private short[][] frameTable; // frame[] = [part, delay] x M
	private short[][] offsetsX; // offsetsX_l, offsetsX_t, offsetsX_r, offsetsX_b
	private short[][] offsetsY; // offsetsY_l, offsetsY_t, offsetsY_r, offsetsY_b
	private byte[] frameCounts;
	public byte[] frameFlags;
	public int version;
	public int[] tileIds;

	public final void load(DataInputStream in) throws Exception {
		// Each readValue call consumes bytes in stream order, so these header reads must keep this
		// order or everything after is misread.
		this.version = in.readInt();

		int dataFormat_sr = readValue(in, 0, true); // data format for sourceRects
		int limit_sr = readValue(in, 1, true); // number of sourceRects

		int dataFormat_frameOffsets = readValue(in, 0, true);
		int limit_parts = readValue(in, 1, true);
		int dataFormat_parts = readValue(in, 0, true);
		int dataFormat_frames = readValue(in, 0, true);
		int limit_frames = readValue(in, 1, true);
		int dataFormat_frameInfo = readValue(in, 0, true);

		int baseTileId = readValue(in, 0, true);
		this.tileIds = new int[baseTileId];

		for (int i = 0; i < baseTileId; i++) {
			this.tileIds[i] = in.readUnsignedShort();
		}

		// Each source rectangle takes five consecutive values, so rectangle r starts at index 5*r;
		// draw relies on this stride.
		this.sourceRects = new short[5 * limit_sr];

		for (int i = 0; i < 5 * limit_sr; i++) {
			this.sourceRects[i] = (short) readValue(in, dataFormat_sr, true);
		}

		partTable = new short[limit_parts][];
		offsetsX = new short[limit_parts][];
		offsetsY = new short[limit_parts][];

		for (int partIndex = 0; partIndex < limit_parts; partIndex++) {
			// high nibble: offsetsX present, low nibble: offsetsY present
			int counts = readValue(in, 0, false);

			offsetsX[partIndex] = new short[4];
			offsetsY[partIndex] = new short[4];

			// counts is read signed, so a byte 0xF0 arrives as -16, and the shift and mask still
			// give 255, which passes the test; absent offsets stay zero.
			if (((counts >> 4) & 0xff) > 0) {
				for (int o = 0; o < 4; o++) {
					offsetsX[partIndex][o] = (short) readValue(in, dataFormat_frameOffsets, false);
				}
			}

			if ((counts & 0x0f) > 0) {
				for (int o = 0; o < 4; o++) {
					offsetsY[partIndex][o] = (short) readValue(in, dataFormat_frameOffsets, false);
				}
			}

			// 4 x n (flags, rect, x, y); flag bits: 1 = h-flip, 2 = v-flip, 4 = rotate
			int partCount = readValue(in, 1, true);
			partTable[partIndex] = new short[4 * partCount];

			for (int a = 0; a < 4 * partCount; a++) {
				if ((a % 4) == 0) {
					// Every fourth value is the flags byte, read unsigned; the rect index, x and y
					// use the part format and may be negative.
					partTable[partIndex][a] = (short) readValue(in, 0, true);
				} else {
					partTable[partIndex][a] = (short) readValue(in, dataFormat_parts, false);
				}
			}
		}

		frameTable = new short[limit_frames][];
		frameCounts = new byte[limit_frames];
		frameFlags = new byte[5 * limit_frames];

		for (int frameIndex = 0; frameIndex < limit_frames; frameIndex++) {
			int sublimit_frame = readValue(in, 1, false);
			frameCounts[frameIndex] = (byte) sublimit_frame;
			frameTable[frameIndex] = new short[2 * sublimit_frame];

			for (int s = 0; s < sublimit_frame; s++) {
				frameTable[frameIndex][s * 2] = (short) readValue(in, dataFormat_frames, false);
				frameTable[frameIndex][s * 2 + 1] = (short) readValue(in, 0, false);
			}

			int frameSpecs = readValue(in, 0, false);
			// Slot 0 of each frame's five flag bytes gets the high nibble; a nonzero low nibble
			// means four more values follow, otherwise slots 1 to 4 stay zero.
			frameFlags[frameIndex * 5 + 0] = (byte) ((frameSpecs & 0xf0) >> 4);

			if ((frameSpecs & 0x0f) != 0) {
				for (int c = 1; c < 5; c++) {
					frameFlags[frameIndex * 5 + c] = (byte) readValue(in, dataFormat_frameInfo, false);
				}
			}
		}
	}

	/**
	 * Format 0 reads one byte and format 1 reads two; any other format reads a four-byte int,
	 * whatever the unsigned flag says.
	 */
	private static int readValue(DataInputStream in, int format, boolean unsigned) throws IOException {
		if (format == 0)
			return unsigned ? in.readUnsignedByte() : in.readByte();
		if (format == 1)
			return unsigned ? in.readUnsignedShort() : in.readShort();
		return in.readInt();
	}

	public final int getFrame(int animIndex, int frameIndex) {
		// Only the low eight bits of the stored part index are returned, so a stored 300 gives 44.
		return frameTable[animIndex][frameIndex << 1] & 0xff;
	}

	public final boolean advance(int[] state, boolean loop) {
		// state = { frame, animIndex, frameIndex, tick }
		state[3]++;

		// With a delay of 3, ticks 1 and 2 return false, and the third tick moves to the next
		// frame and resets the tick to 0.
		if (state[3] < frameTable[state[1]][(state[2] << 1) + 1]) {
			return false;
		} else {
			state[2]++;
			boolean ended = false;

			// Past the last frame, a looping animation wraps to 0 and a non-looping one stays on
			// the last frame; both return true.
			if (state[2] > frameCounts[state[1]] - 1) {
				if (loop)
					state[2] = 0;
				else
					state[2]--;
				ended = true;
			}

			state[0] = getFrame(state[1], state[2]);
			state[3] = 0;
			return ended;
		}
	}

	public final void draw(Graphics g, Image[] tiles, int baseX, int baseY, int frame, boolean flipH, boolean flipV,
			boolean ignoreClip) {
		short[] parts = partTable[frame];

		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		for (int i = 0; i < parts.length; i += 4) {
			int baseIdx = parts[i + 1] * 5;

			int flags = parts[i] & 0xff;

			short tileIndex = sourceRects[baseIdx];

			short srcX = sourceRects[baseIdx + 1];
			short srcY = sourceRects[baseIdx + 2];
			short w = sourceRects[baseIdx + 3];
			short h = sourceRects[baseIdx + 4];

			boolean nx = flipH ^ ((flags & 0x01) != 0);
			boolean ny = flipV ^ ((flags & 0x02) != 0);

			boolean nr = (flags & 0x04) != 0;

			// A flipped sprite mirrors each part's offset around the base point, and a part drawn
			// mirrored or flipped has its drawn width or height subtracted, so it extends back
			// from that point.
			int dx = flipH ? baseX - parts[i + 2] : baseX + parts[i + 2];
			int dy = flipV ? baseY - parts[i + 3] : baseY + parts[i + 3];
			short physW = nr ? h : w;
			short physH = nr ? w : h;
			dx = dx - (nx ^ nr ? physW : 0);
			dy = dy - (ny ? physH : 0);

			// The culling test uses the drawn size, physW and physH, so rotation is taken into account.
			if (AnimatedSprite.intersects(dx, dy, physW, physH, 0, 0, clipW, clipH)) {
				int transform = 0, transQuad = 0;

				if (nr) {
					// Rotated parts get 4 plus a 0-3 code built from the flips; unrotated parts
					// get 0 or 2 plus 0 or 1, so nx alone gives 2.
					transform = (nx ? 0 : 1) + (ny ? 2 : 0);
					transQuad = 4;
				} else {
					transform = nx ? 2 : 0;
					transQuad = ny ? 1 : 0;
				}

				Game.drawSpriteFrame(g, tiles[tileIndex], srcX, srcY, w, h, transform + transQuad, dx, dy, 0, ignoreClip,
						baseX, baseY);
			}
		}
	}

	public final short getOffsetX(int partIndex, int side, boolean flipH) {
		// Flipping swaps left and right and negates them, while top and bottom pass through; with
		// offsets {-5, 0, 7, 10}, side 0 flipped returns -7.
		if (flipH) {
			if (side == 0)
				return (short) (-offsetsX[partIndex][2]);
			if (side == 2)
				return (short) (-offsetsX[partIndex][0]);
			return offsetsX[partIndex][side];
		}

		return offsetsX[partIndex][side];
	}

	public final short getOffsetY(int partIndex, int side, boolean flipV) {
		if (flipV) {
			if (side == 0)
				return (short) (-offsetsY[partIndex][2]);
			if (side == 2)
				return (short) (-offsetsY[partIndex][0]);
			return offsetsY[partIndex][side];
		}

		return offsetsY[partIndex][side];
	}
}
