/*
 * Gathers shared static tables in one interface that classes implement to use them without
 * qualification, and it also extends FontDate and Messages. Each table is built once, when the
 * interface is initialized, by its static init method.
 */
package unnamed;

import game.FontDate;

public interface Constants extends FontDate, Messages {
    static short[] EMPTY_SHORTS = new short[0];
    static int[] PALETTE = initPalette();
    static int[] PALETTE_SMALL = initPaletteSmall();
    static byte[] PNG_SIGNATURE = initPngSignature();
    // Image ids of the four promoted games; their art is not in the resource table.
    static int[] PROMO_IMAGE_IDS = {0, 0, 0, 0};

    static int[] initPalette() {
        return new int[]{1840962, 12559230, 10783077, 8748424, 16443350, 16316652, 12215588, 16760470, 15909210, 16750679, 11181214, 7813657, 21484, 16771584, 16711680, 830464, 40191, 16750080};
    }

    static int[] initPaletteSmall() {
        // Each of these five values also appears in the full palette.
        return new int[]{1840962, 16750679, 12215588, 8748424, 16443350};
    }

    static byte[] initPngSignature() {
        return new byte[]{(byte) 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a};
    }
}
