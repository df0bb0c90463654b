package unnamed;

import javax.microedition.lcdui.Graphics;

public class BitmapRenderer implements Constants
{	
	/**
	 * Draws a size-by-size one-bit glyph. Each row takes two bytes, big-endian, with the most
	 * significant bit as the leftmost pixel.
	 */
	public static void drawBitmap(byte[] data, Graphics graphics, int size, int x, int y, int colorIndex)
	{
		for (int row = 0; row < size; row++)
		{
			// A value from the palette length on is used as a raw RGB colour instead of an index.
			if (colorIndex >= PALETTE.length)
			{
				graphics.setColor(colorIndex);
			}
			else if (size == 12)
			{
				graphics.setColor(PALETTE[colorIndex]);
			}
			else if (size == 16)
			{
				graphics.setColor(PALETTE[colorIndex]);
			}
            // Only 16 bits are available per row, so size must not exceed 16.
            int bits = ((data[row << 1] & 0xFF) << 8) | (data[(row << 1) + 1] & 0xFF);
            for (int col = 0; col < size; col++)
			{
                if ((bits & (0x8000 >> col)) != 0)
				{
                    // A line from a point to the same point draws a single pixel.
                    graphics.drawLine(x + col, y + row, x + col, y + row);
				}
            }
        }
	}
}
