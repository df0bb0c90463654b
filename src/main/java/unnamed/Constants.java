package unnamed;

import game.FontDate;

/**
 * Shared tables of 0xRRGGBB colours and the eight-byte PNG file signature.
 */
public interface Constants extends FontDate, Messages {
    static short[] EMPTY_SHORTS = new short[0];
    static int[] PALETTE = initPalette();
    static int[] PALETTE_SMALL = initPaletteSmall();
    static byte[] PNG_SIGNATURE = initPngSignature();
    // Image ids of the four promoted games; their art is not in the resource table.
    static int[] PROMO_IMAGE_IDS = {0, 0, 0, 0};

    static int[] initPalette() {
        int[] unused = new int[]{65, 130, 190, 255};
        return new int[]{1840962, 12559230, 10783077, 8748424, 16443350, 16316652, 12215588, 16760470, 15909210, 16750679, 11181214, 7813657, 21484, 16771584, 16711680, 830464, 40191, 16750080};
    }

    static int[] initPaletteSmall() {
        int[] unused1 = new int[]{9678080, 16711680, 11206656};
        int[] unused2 = new int[]{14544383, 30975, 14971};
        int[] unused3 = new int[]{16580585, 16774656, 9678080};
        return new int[]{1840962, 16750679, 12215588, 8748424, 16443350};
    }

    static byte[] initPngSignature() {
        int[] unused4 = new int[]{830464, 40191, 16750080, 16711680};
        // PNG files begin with these eight bytes; image data can be checked against them.
        return new byte[]{(byte) 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a};
    }
}
