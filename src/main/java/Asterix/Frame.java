package Asterix;

import javax.microedition.lcdui.Image;

/**
 * One animation of one object kind: an image strip of equal frames and the anchor point the
 * object's position stands for. The arrays below are indexed by GameObject.frame; entry 0 is never
 * shown.
 */
public final class Frame
{
	/** Non-zero for an animation used in the levels: loaded on entering one, dropped on leaving. */
	public int state;

	/**
	 * Offsets from the frame's top left: 8,15 in a 16x16 frame is the bottom middle pixel, so the
	 * object's position is where its feet are.
	 */
	public int anchorX, anchorY;

	/** The frame shown first. */
	public int frameIndex;

	/**
	 * Width and height are one frame's size; the strip's frame count is its image width divided by
	 * width.
	 */
	private int imageId, width, height;

	private Image image;

	/**
	 * Only for NONE: no image id, no size and state 0, so it is never loaded with the level
	 * animations.
	 */
	private Frame()
	{}

	private Frame(int imageId, int width, int height, int anchorX, int anchorY)
	{
		this.imageId = imageId;
		this.width = width;
		this.height = height;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		// Every animation built with an image is a level animation.
		state = 1;
	}

	public final void load()
	{
		// Null when the resource is missing or unreadable.
		image = Assets.loadImage(imageId);
	}

	public final void unload()
	{
		// Drops only this reference; sprites made earlier keep their own sheet.
		image = null;
	}

	public final Sprite createSprite()
	{
		// Load first: the Sprite constructor reads the sheet's width to count the frames, so a
		// null image fails there.
		return new Sprite(image, width, height);
	}

	/**
	 * Fills entry 0 of every table, so frame numbers start at 1.
	 */
	private final static Frame NONE = new Frame();

	/** Player: stand, walk, crouch, jump, push, potion, punch. */
	public final static Frame[] playerAnimations = new Frame[]
	{
		NONE,
		new Frame(78, 16, 16, 8, 15),
		new Frame(79, 16, 16, 8, 15),
		new Frame(80, 16, 12, 8, 11),
		new Frame(81, 16, 16, 8, 15),
		new Frame(82, 16, 16, 8, 15),
		new Frame(83, 16, 16, 8, 15),
		new Frame(84, 24, 16, 8, 15)
	};

	/** Exit. */
	public final static Frame[] exitAnimations = new Frame[] { NONE, new Frame(85, 16, 24, 8, 23) };

	/** Enemy: walk, attack, knocked. */
	public final static Frame[] enemyAnimations = new Frame[]
	{
		NONE,
		new Frame(86, 16, 16, 8, 15),
		new Frame(87, 20, 16, 8, 15),
		new Frame(88, 16, 16, 8, 15)
	};

	/** Block. */
	public final static Frame[] blockAnimations = new Frame[] { NONE, new Frame(89, 16, 16, 8, 15) };

	/** Items: coin, potion, life, heart, big coin, helmet. */
	public final static Frame[] itemAnimations = new Frame[] { NONE, new Frame(90, 8, 8, 4, 7) };

	/** The object that drops its platform. */
	public final static Frame[] dropperAnimations = new Frame[] { NONE, new Frame(91, 16, 16, 8, 15) };

	/** Lever. */
	public final static Frame[] leverAnimations = new Frame[] { NONE, new Frame(92, 8, 16, 4, 15) };

	/** Platform. */
	public final static Frame[] platformAnimations = new Frame[] { NONE, new Frame(93, 24, 8, 12, 0) };

	/** Hit effect. */
	public final static Frame[] effectAnimations = new Frame[] { NONE, new Frame(94, 16, 16, 8, 15) };

	/** Springboard. */
	public final static Frame[] springboardAnimations = new Frame[] { NONE, new Frame(95, 16, 8, 8, 7) };

	/** The rider on a platform. */
	public final static Frame[] riderAnimations = new Frame[] { NONE, new Frame(96, 8, 8, 4, 7) };
}
