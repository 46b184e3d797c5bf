package Asterix;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import com.ulysseo.mad.Resources;

/**
 * One step of a level: the tile layer with its collision map, the player and the list of objects,
 * the camera that follows the player, and the HUD bar under the view.
 *
 * Level data: the tile map is its width and height in tiles, then a tile id per cell, row by row;
 * the collision map holds a byte per cell in the same order (0 empty, 1 floor, 2 wall); the object
 * list is a count, then per object its kind, x and y in pixels (shorts), flags, action, the index of
 * its partner in the list (-1 for none), and its data bytes after their count.
 */
public final class LevelScene {

	/** Tiles are 8 pixels square; the view is 88 pixels high. */
	private static final int TILE = 8, VIEW_HEIGHT = 88;

	/**
	 * The world pixel shown at the view's top left.
	 */
	public int scrollX, scrollY;
	/**
	 * Where the view's top left sits on the screen; the view is centred.
	 */
	public int screenOffsetX, screenOffsetY;
	public int barTop, barHeight = 24;

	private int[] background, tiles;
	private TileLayer layer;
	private byte[] collision;
	private int mapWidth, mapHeight;

	/** The sentinel ends of the object list. */
	private GameObject first, last;

	private Tracker tracker;

	/** Background image, tileset image, background offset and fill colour. */
	final void setBackground(int[] background) {
		this.background = background;
	}

	/** Tile map, collision map and object list of the step. */
	final void setTiles(int[] tiles) {
		this.tiles = tiles;
	}

	final void load() throws java.io.IOException {
		// Set on every load, so the first paint of this step draws it whole.
		TileLayer.firstDraw = true;

		byte[] map = Resources.loadBytes(tiles[0]);
		// Sizes are read unsigned, so each side can be up to 255 tiles.
		mapWidth = map[0] & 0xFF;
		mapHeight = map[1] & 0xFF;
		// One byte per cell: a 64x14 map holds 896 cells, 512 by 112 pixels.
		byte[] cells = new byte[mapWidth * mapHeight];
		// Cells start after the two size bytes; the collision map has no header and is indexed the
		// same way.
		System.arraycopy(map, 2, cells, 0, cells.length);
		collision = Resources.loadBytes(tiles[1]);

		layer = new TileLayer(mapWidth, mapHeight, Assets.loadImage(background[1]), TILE, TILE);
		layer.setBackground(Assets.loadImage(background[0]), background[2], background[3]);
		layer.setTiles(cells);

		// With a 220-pixel screen: (220 - 88 - 24) >> 1 = 54, so the bar starts at 54 + 88 = 142.
		screenOffsetX = (GameScreen.screenWidth - layer.bufferWidth) >> 1;
		screenOffsetY = (GameScreen.screenHeight - VIEW_HEIGHT - barHeight) >> 1;
		barTop = screenOffsetY + VIEW_HEIGHT;

		// The two sentinels, of kind -1, are never removed, so adding and walking the list need no
		// null checks.
		first = new GameObject(-1);
		last = new GameObject(-1);
		first.next = last;
		last.prev = first;

		// Health, score and the goal counts start over on each step.
		GameScreen.health = 3;
		GameScreen.score = 0;
		Utils.lifeItemsFound = Utils.lifeItemsTotal = 0;
		Utils.helmetsFound = Utils.helmetsTotal = 0;
		Utils.coinsFound = Utils.coinsTotal = 0;

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Resources.loadBytes(tiles[2])));
		// The count is unsigned, so up to 255 objects.
		GameObject[] objects = new GameObject[in.readUnsignedByte()];
		// Partners are kept as indexes and resolved after the loop, as a partner may come later in
		// the list.
		byte[] partners = new byte[objects.length];

		for (int i = 0; i < objects.length; ++i) {
			GameObject o = objects[i] = new GameObject(in.readByte());
			o.setPosition(in.readShort(), in.readShort());
			o.flags = in.readByte();
			o.action = in.readByte();
			partners[i] = in.readByte();
			o.data = new byte[in.readUnsignedByte()];
			in.readFully(o.data);
		}

		for (int i = 0; i < objects.length; ++i) {
			GameObject o = objects[i];

			// A partner index is a signed byte: -1 is none, anything else must be below the count,
			// and at most 127.
			if (partners[i] >= 0) o.partner = objects[partners[i]];

			// The goals of the results screen: life items, helmets (every enemy drops one) and coins.
			if (o.kind == 2) Utils.helmetsTotal++;
			else if (o.kind == 4) {
				// A big coin counts 10: six coins and one big coin make a total of 16.
				if (o.action == 2) Utils.lifeItemsTotal++;
				else if (o.action == 5) Utils.helmetsTotal++;
				else if (o.action == 0) Utils.coinsTotal++;
				else if (o.action == 4) Utils.coinsTotal += 10;
			}

			// The player stays out of the list; update and paint deal with it apart.
			if (o.kind == 0) GameScreen.player = o;
			else addObject(o);
			// Runs only once every partner of the list is set.
			o.setState(0);
		}

		tracker = new Tracker();
		tracker.setTarget(GameScreen.player);
		// The camera starts on the player rather than travelling there from 0,0.
		tracker.curX = GameScreen.player.posX;
		tracker.curY = GameScreen.player.posY;
		follow();
	}

	/**
	 * The background and tile arrays are kept, so the same step can be loaded again.
	 */
	final void release() {
		layer = null;
		collision = null;
		first = last = null;
		tracker = null;
	}

	/**
	 * Inserts before the end sentinel, so an object added during update is reached in the same
	 * pass.
	 */
	final void addObject(GameObject o) {
		o.prev = last.prev;
		o.next = last;
		last.prev.next = o;
		last.prev = o;
	}

	/** 0 empty, 1 floor, 2 wall; 0 outside the map. */
	final int tileAt(int x, int y) {
		// Anything outside the map is empty: tileAt(-1, 100) and tileAt(40, 112) on a 112-high map
		// are 0.
		if (x < 0 || y < 0 || x >= mapWidth * TILE || y >= mapHeight * TILE) return 0;
		return collision[(y / TILE) * mapWidth + x / TILE];
	}

	/** In pixels. */
	final int levelHeight() {
		return mapHeight * TILE;
	}

	final void update() {
		// The player moves first, so the objects see its new position this frame.
		GameScreen.player.update();

		// Kinds without a case have no step of their own.
		for (GameObject o = first.next; o != last; o = o.next) {
			switch (o.kind) {
			case 1:
				o.checkTrigger();
				break;
			case 2:
				o.patrol();
				break;
			case 3:
				o.fall();
				break;
			case 4:
				o.collectItem();
				break;
			case 5:
				o.explode();
				break;
			case 6:
				o.pullLever();
				break;
			case 7:
				o.followPath();
				break;
			case 8:
				o.countdown();
				break;
			case 9:
				o.updateTrigger();
				break;
			}
		}

		// The camera moves after every object, then the sprites are placed from the final
		// positions.
		tracker.update();
		follow();
	}

	/**
	 * Keeps the view on the camera and inside the map, and puts each sprite where it is seen, facing
	 * the way its object does.
	 */
	private void follow() {
		// Positions are 16.16 fixed point, hence >> 16; on a 512-wide map and a 176-wide buffer
		// scrollX stays in 0..336.
		scrollX = Math.max(0, Math.min((tracker.curX >> 16) - (layer.bufferWidth >> 1), mapWidth * TILE - layer.bufferWidth));
		// On a 112-high map scrollY stays in 0..24.
		scrollY = Math.max(0, Math.min((tracker.curY >> 16) - (VIEW_HEIGHT >> 1), levelHeight() - VIEW_HEIGHT));
		layer.setPosition(scrollX, scrollY);

		place(GameScreen.player);
		for (GameObject o = first.next; o != last; o = o.next) {
			place(o);
		}
	}

	private void place(GameObject o) {
		// Flags bit 0 faces the object left, which mirrors its sprite.
		o.sprite.transform = (o.flags & 1) != 0 ? 0x2000 : 0;
		// World pixels to screen: subtract the scroll, add the view's offset.
		o.sprite.setPosition((o.posX >> 16) - scrollX + screenOffsetX, (o.posY >> 16) - scrollY + screenOffsetY);
	}

	final void paint(Graphics g) {
		// The whole screen is cleared, as the view and bar need not cover it.
		g.setColor(0);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

		layer.paint(g);

		// The clip is saved and restored so only the sprites are held to the view, not the bar.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		g.clipRect(screenOffsetX, screenOffsetY, layer.bufferWidth, VIEW_HEIGHT);
		for (GameObject o = first.next; o != last; o = o.next) {
			o.sprite.paint(g);
		}
		// Drawn after the list, so the player is always on top.
		GameScreen.player.sprite.paint(g);
		g.setClip(clipX, clipY, clipWidth, clipHeight);

		g.setColor(0x604830);
		g.fillRect(0, barTop, GameScreen.screenWidth, barHeight);
	}
}
