/*
 * Holds three static lookup tables: fifty-three image filenames, one tile filename, and twenty
 * one-element id lists. Because the arrays are final and public, their contents are fixed at class
 * load and read directly by other classes. Every entry of floorImageIds is the single value 0.
 */
package unnamed;

// Resource filename lists (images, tiles) and per-entry data
public class ResourceNames {
	/**
	 * Entries are addressed by position from 0 to 52; all are PNG files except the GIF in the
	 * final slot.
	 */
	public static final String[] imageNames = new String [] { "level08_screw1.png", "level05_light.png", "level05_light_green.png", "level_door.png", "level25_door.png", "level25_starlight.png", "level24_door.png", "level23_left.png", "level22_door1.png", "level22_door2.png", "level21_door.png", "level21_line12.png", "level21_line22.png", "level20_door.png", "level19_left.png", "level19_right.png", "level18_door.png", "level17_B.png", "level17_W.png", "level17_G.png", "level16_door.png", "level15_door.png", "level14_door.png", "level14_light.png", "level14_7.png", "level13_left.png", "level13_right.png", "level12_door.png", "level11_door.png", "level08_board.png", "level10_door.png", "level09_door.png", "level08_door.png", "level07_door2.png", "level07_door1.png", "level06_door.png", "level06_screw1.png", "level06_screw2.png", "level06_screw3.png", "level05_door.png", "level04_left.png", "level03_brickwall_01.png", "level03_brickwall_02.png", "level03_brickwall_03.png", "level03_brickwall_04.png", "level03_brickwall_05.png", "level03_brickwall_06.png", "level03_brickwall_07.png", "level02_left.png", "level01_left.png", "level01_door.png", "guangbiao.png", "waker.gif" };
	/**
	 * With a single name here, index 0 is the only valid tile index.
	 */
	public static final String[] tileNames = new String [] { "tile_3.png" };
	/**
	 * The twenty entries are each a one-element array holding 0, so every index from 0 to 19
	 * yields the same list.
	 */
	public static final int[][] floorImageIds = new int[][] { { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 } };
}
