package unnamed;

import org.junit.Test;

public class Level21Test {
    @Test
    public void plugThenSegmentsShow21() throws Exception {
        Play.open(21);
        Play.tap(305, 175);
        // The display shows 88: turn off the left digit's upper-left and lower-right segments,
        // and the right digit's top, upper-left, middle, lower-left and bottom segments.
        int[][] segments = {{138, 95}, {171, 133}, {209, 75}, {192, 95}, {209, 112}, {192, 130},
            {209, 150}};
        for (int[] s : segments) {
            Play.tap(s[0], s[1]);
        }
        Play.solved(21);
    }
}
