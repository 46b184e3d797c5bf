/*
 * Draws a tile map over a repeating background through an off-screen buffer that wraps around. The
 * buffer is bufferWidth wide and 88 high, and world pixel (x, y) is kept at (x mod bufferWidth, y
 * mod 88). setPosition records how far the view moved, scrollBuffer redraws only the exposed
 * strips through drawTiles, and paint copies the buffer to the screen in up to four pieces.
 * Because firstDraw is static, only the first paint of any instance forces a full redraw.
 */
package Asterix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ulysseo.mad.GraphicsUtils;

public final class TileLayer extends Widget {

	private int mapWidth, mapHeight; // MAP_SIZE
	private int tileWidth, tileHeight; // TILE_SIZE
	private byte tiles[]; // TILES_IN_MAP
	private Image tileset; // TILESET_IMG
	private Image background; // BG_IMG
	private int bgOffset; // BG_OFFSET
	private int fillColor; // BG_COLOR
	private Image buffer; // TILE_LAYER_BUFFER
	private int scrollDX; // TILE_LAYER_DX
	private int scrollDY; // TILE_LAYER_DY
	protected int bufferWidth; // TILE_LAYER_BUFFER_WIDTH
	static boolean firstDraw = true;
	
	final void setBackground(Image background, int bgOffset, int fillColor) {
		this.background = background;
		this.bgOffset = bgOffset;
		this.fillColor = fillColor;

	}

	TileLayer(int mapWidth, int mapHeight, Image tileset, int tileWidth,
			int tileHeight) {
		super(mapWidth * tileWidth, mapHeight * tileHeight);
		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
		this.tileset = tileset;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;

		this.tiles = new byte[this.mapWidth * this.mapHeight];
		// Rounds the screen width down to a multiple of 4, so 178 becomes 176.
		bufferWidth = GameScreen.screenWidth & 0xFFFC;
		buffer = Image.createImage(bufferWidth, (88));
	}

	final void setTiles(byte tiles[]) {
		this.tiles = tiles;

	}

	final void setTile(int x, int y, int tile) {
		tiles[y * mapWidth + x] = (byte) tile;
	}

	public final void setPosition(int x, int y) {
		scrollDX = x - this.posX;
		scrollDY = y - this.posY;
		this.posX = x;
		this.posY = y;
	}

	/**
	 * Renders a world rectangle into the buffer in two passes: first the background, repeated from
	 * row bgOffset down with fillColor above it, then non-zero tiles on top. Pieces stop at buffer
	 * wrap edges, image edges and tile edges, so each drawRegion copy is contiguous.
	 */
	final void drawTiles(int drawX, int drawY, int drawWidth, int drawHeight) {
		if (drawY < 0) drawY = 0;
		final Graphics bufferGraphics = buffer.getGraphics();

		final int endX = drawX + drawWidth, endY = drawY + drawHeight;

		final int bgWidth = background.getWidth();
		final int bgHeight = background.getHeight();

		bufferGraphics.setColor(fillColor);
		for (int x = drawX; x < endX;) {
			// For example, x=300 with bgWidth 128 and bufferWidth 176 copies from source x 44 to
			// buffer x 124, at most min(52, 84) pixels wide.
			final int bgSrcX = x % bgWidth;
			final int bufDstX = x % bufferWidth;
			final int segW = Math.min(
					Math.min(bufferWidth - bufDstX, bgWidth - bgSrcX), endX - x);
			for (int y = drawY; y < endY;) {
				final int bgSrcY;
				final int bufDstY = y % (88);
				final int segH;
				if (y < bgOffset) {
					segH = Math.min(Math.min((88) - bufDstY, bgOffset
							- y), endY - y);
					bufferGraphics.fillRect(bufDstX, bufDstY, segW, segH);
				} else {
					bgSrcY = (y - bgOffset) % bgHeight;
					segH = Math.min(Math.min((88) - bufDstY, bgHeight
							- bgSrcY), endY - y);
					GraphicsUtils.drawRegion(bufferGraphics, background, bgSrcX, bgSrcY,
							segW, segH, 0, bufDstX, bufDstY,
							Graphics.LEFT | Graphics.TOP);
				}
				y += segH;
			}
			x += segW;
		}

		for (int x = drawX; x < endX;) {
			final int bufDstX = x % bufferWidth;
			final int segW = Math.min(Math.min(tileWidth - x % tileWidth,
					bufferWidth - bufDstX), endX - x);

			final int srcXGlobal = x % tileWidth;
			// Tile index of the piece at world row y; a piece cut by the buffer's wrap keeps its tile.
			for (int y = drawY, tileIndex = (drawY / tileHeight) * mapWidth
					+ (x / tileWidth); y < endY;) {
				final int bufDstY = y % (88);
				final int segH = Math
						.min(Math.min(tileHeight - y % tileHeight, (88)
								- bufDstY), endY - y);

				final int srcYGlobal = y % tileHeight;

				// Tile 0 is empty, and tile n is the n-th tileWidth-wide column of the tileset.
				final int tileId = tiles[tileIndex] & 0xFF;
				if (tileId != 0) GraphicsUtils.drawRegion(bufferGraphics,
						tileset, (tileId - 1) * tileWidth + srcXGlobal,
						srcYGlobal, segW, segH, 0, bufDstX, bufDstY,
						Graphics.LEFT | Graphics.TOP);
				y += segH;
				tileIndex = (y / tileHeight) * mapWidth + (x / tileWidth);
			}
			x += segW;
		}

	}

	/**
	 * Redraws a column strip |scrollDX| wide on the leading side and a row strip |scrollDY| high.
	 * For example, moving right 3 pixels redraws from posX + bufferWidth - 3.
	 */
	final void scrollBuffer() {
		if (scrollDX == 0 && scrollDY == 0) return;
		if (scrollDX != 0) {
			int sx = posX;
			final int sy = posY;
			if (scrollDX > 0) sx += bufferWidth - scrollDX;
			drawTiles(sx, sy, Math.abs(scrollDX), (88));
		}

		if (scrollDY != 0) {

			int sx = posX;
			int sy = posY;
			if (scrollDY > 0) sy += (88) - scrollDY;
			drawTiles(sx, sy, bufferWidth, Math.abs(scrollDY));
		}
	}

	final void paint(Graphics graphics) {
		if (firstDraw) {
			firstDraw = false;
			scrollDX = bufferWidth;
		}
		scrollBuffer();
		// The view's top row sits at this buffer y, so rows from there to 88 are drawn first and
		// the wrapped rows from 0 after.
		int sy = posY % (88);
		final int sh = 88 - sy;

		// the buffer wraps around, so it is drawn in up to two pieces per axis
		for (int dy = GameScreen.levelScene.screenOffsetY, height = sh; height != 0;) {
			int sx = posX % bufferWidth;
			int width = bufferWidth - sx;
			for (int dx = GameScreen.levelScene.screenOffsetX; width != 0;) {

				GraphicsUtils.drawRegion(graphics, buffer, sx, sy, width, height, 0,
						dx, dy, Graphics.LEFT | Graphics.TOP);
				dx += width;
				// The wrapped piece starts at buffer column 0 and is as wide as the first start
				// column, so a start of 0 ends the loop after one piece.
				width = sx;
				sx = 0;
			}
			dy += height;
			height = sy;
			sy = 0;
		}
	}

}
