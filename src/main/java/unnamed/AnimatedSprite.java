package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated sprite whose frame state lives in a four-int array that the renderer reads and
 * advances.
 */
public class AnimatedSprite
{
	public int x;

	public int y;

	public int baseY;

	public Anim renderer;

	private int overrideFrame = -1;

	/**
	 * state[0] is the drawn frame, state[1] the current animation, and state[2] and state[3] are
	 * counters reset when an animation starts.
	 */
	private int[] state = new int[4];

	private boolean hidden;

	public boolean ready;

	public Image[] images;

	public boolean collisionDisabled;

	public boolean looping = true;

	private boolean pendingReset;

	public boolean visible;

	/**
	 * Restarts only when the animation changes, unless force is set, so calling this every tick
	 * keeps the animation running.
	 */
	public final void setFrame(int frame, boolean force, boolean loop)
	{
		if (force | frame != state[1])
		{
			state[1] = frame;
			state[3] = 0;
			state[2] = 0;
			// Counters must be zeroed before this lookup, because getFrame reads state[2].
			state[0] = renderer.getFrame(state[1], state[2]);
			ready = false;
			overrideFrame = -1;
			looping = loop;
			// Makes the next update skip advancing, so the first frame is shown for at least one
			// tick.
			pendingReset = true;
		}
	}

	/**
	 * The first call after setFrame only clears the pending flag. After that, ready holds whatever
	 * advance reports for the state array.
	 */
	public final void update()
	{
		if (pendingReset)
		{
			pendingReset = false;
			return;
		}
		ready = renderer.advance(state, looping);
	}

	public final void draw(Graphics graphics, int x, int y, boolean flipH, boolean flipV, boolean ignoreClip)
	{
		if (!hidden)
		{
			// An override of -1 means none, so the animation's current frame is drawn.
			drawFrame(graphics, x, y, overrideFrame != -1 ? overrideFrame : state[0], flipH, flipV, ignoreClip);
		}
	}

	public final void drawFrame(Graphics graphics, int x, int y, int frame, boolean flipH, boolean flipV, boolean ignoreClip)
	{
		if (!hidden)
		{
			renderer.draw(graphics, images, x, y, frame, flipH, flipV, ignoreClip);
		}
	}

	public final int getFrame()
	{
		return state[1];
	}

	public final int getOffsetX(int side, boolean mirror)
	{
		return renderer.getOffsetX(state[0], side, mirror);
	}

	public final int getOffsetY(int side, boolean mirror)
	{
		return renderer.getOffsetY(state[0], side, mirror);
	}

	public final boolean boxesOverlap(int x2, int y2, int x3, int y3, int w2, int h2, int x4, int y4)
	{
		if (!collisionDisabled && !hidden)
		{
			// A box whose two corners coincide counts as empty and never collides.
			if (x2 == x3 && y2 == y3 || w2 == x4 && h2 == y4)
			{
				return false;
			}
			// The test is strict, so boxes that only share an edge do not count as inside.
			if (w2 < x3 && h2 < y3 && x4 > x2 && y4 > y2)
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Edges are inclusive, so rectangles that only touch count as intersecting. For example,
	 * x2=0,w2=10 and x3=10 overlap.
	 */
	public static boolean intersects(int x2, int y2, int w2, int h2, int x3, int y3, int w3, int h3)
	{
		if (y3 + h3 >= y2 && y3 <= y2 + h2 && x3 + w3 >= x2 && x3 <= x2 + w2)
		{
			return true;
		}
		return false;
	}

	public final void reset()
	{
		state[0] = 0;
		state[1] = 0;
		state[2] = 0;
		state[3] = 0;
		pendingReset = false;
	}
}
