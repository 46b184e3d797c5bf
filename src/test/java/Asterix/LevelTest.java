package Asterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Playing a level. */
public class LevelTest {

    static void level(int level, int step) {
        GameScreen.levelIndex = (byte) level;
        GameScreen.stepIndex = (byte) step;
        GameScreen.lives = 3;
        // Cleared so speed from an earlier test does not carry over.
        GameScreen.potionTimer = 0;
        Phone.enter(1);
        Phone.enter(2);
    }

    /** The first object of the kind (and of the item action, for items) in the level's list. */
    static GameObject find(int kind, int action) throws Exception {
        // Starts after the first sentinel and stops at the end sentinel, the only one whose next
        // is null.
        for (GameObject o = ((GameObject) Phone.get(GameScreen.levelScene, "first")).next; o.next != null; o = o.next) {
            // The action is compared only for items, kind 4.
            if (o.kind == kind && (kind != 4 || o.action == action)) {
                return o;
            }
        }
        return null;
    }

    /** Puts the player, standing, on the spot; flags bit 0 set faces it left. */
    static GameObject player(int x, int y, int flags) {
        GameObject p = GameScreen.player;
        // setPosition takes pixels; posX and posY hold 16.16 fixed point, as x and y read back.
        p.setPosition(x, y);
        p.velX = p.velY = 0;
        p.flags = (byte) (0x80 | flags);
        p.setState(0);
        return p;
    }

    static int x(GameObject o) {
        return o.posX >> 16;
    }

    static int y(GameObject o) {
        return o.posY >> 16;
    }

    @Test
    public void levelOpensWithMapPlayerAndHud() throws Exception {
        level(0, 0);
        Phone.ticks(3);
        LevelScene scene = GameScreen.levelScene;

        assertEquals(28, x(GameScreen.player));
        assertEquals(3, GameScreen.health);
        assertEquals(0, GameScreen.score);
        // 14 rows of 8 pixels.
        assertEquals(112, scene.levelHeight());
        assertEquals(2, scene.tileAt(4, 50));
        assertEquals(2, scene.tileAt(40, 100));
        assertEquals(1, scene.tileAt(330, 66));
        assertEquals(0, scene.tileAt(40, 50));
        assertEquals(0, scene.tileAt(-1, 100));
        // Row 112 is one past the last, so empty.
        assertEquals(0, scene.tileAt(40, 112));
        // the goals counted from the level: one life item, one helmet, 6 coins and a big one
        assertEquals(1, Utils.lifeItemsTotal);
        assertEquals(1, Utils.helmetsTotal);
        assertEquals(16, Utils.coinsTotal);

        // view rows 54..141 show world rows 24..111; the HUD bar is below them
        assertEquals(54, scene.screenOffsetY);
        assertEquals(142, scene.barTop);
        assertEquals(0x8B5A2B, Phone.pixel(40, 130));
        assertEquals(0xA04030, Phone.pixel(3, 100));
        assertEquals(0xC8FFFF, Phone.pixel(100, 60));
        assertEquals(0x3A7D3A, Phone.pixel(100, 100));
        assertEquals(0x3060E0, Phone.pixel(24, 120));
        assertEquals(0xFF3200, Phone.pixel(3, 148));
        assertEquals(0xFFFF00, Phone.pixel(13, 148));

        // a level entered again is drawn whole again
        level(1, 0);
        assertEquals(0x606060, Phone.pixel(40, 130));
    }

    @Test
    public void tilesThatAreNotSquareDrawRightAcrossTheBufferWrap() throws Exception {
        level(0, 0);
        // 12x16 tiles: tile 1 has red, yellow, green and cyan quarters; tile 2 is blue
        Image tileset = Image.createImage(24, 16);
        Graphics tg = tileset.getGraphics();
        int[] colours = {0xFF0000, 0xFFFF00, 0x00FF00, 0x00FFFF};
        for (int i = 0; i < 4; ++i) {
            tg.setColor(colours[i]);
            tg.fillRect(i % 2 * 6, i / 2 * 8, 6, 8);
        }
        tg.setColor(0x0000FF);
        tg.fillRect(12, 0, 12, 16);
        TileLayer layer = new TileLayer(30, 14, tileset, 12, 16);
        layer.setBackground(tileset, 1000, 0);
        byte[] tiles = new byte[30 * 14];
        for (int i = 0; i < tiles.length; ++i) {
            // Odd rows hold tile 1, even rows tile 2.
            tiles[i] = (byte) (i / 30 % 2 == 1 ? 1 : 2);
        }
        layer.setTiles(tiles);

        Image screen = Image.createImage(176, 220);
        TileLayer.firstDraw = true;
        layer.paint(screen.getGraphics());
        // scrolled right and down past the buffer's 176x88 wrap lines
        layer.setPosition(20, 40);
        layer.paint(screen.getGraphics());
        // Point 185,90 is column 15, 5 pixels in, and row 5, 10 down: tile 1's lower left quarter,
        // green.
        int[] world = {185, 90, 190, 85, 30, 100, 103, 125};
        int[] expected = {0x00FF00, 0xFFFF00, 0x0000FF, 0x00FFFF};
        for (int i = 0; i < 4; ++i) {
            int[] rgb = new int[1];
            // Screen x is world x minus the scroll of 20; y adds the view offset and subtracts the
            // scroll of 40.
            screen.getRGB(rgb, 0, 1, world[2 * i] - 20, GameScreen.levelScene.screenOffsetY + world[2 * i + 1] - 40, 1, 1);
            assertEquals(expected[i], rgb[0] & 0xFFFFFF);
        }
    }

    @Test
    public void playerWalksTurnsJumpsCrouchesPunches() throws Exception {
        level(0, 0);
        GameObject p = player(28, 95, 0);

        Phone.hold(Phone.RIGHT, 10);
        assertTrue(x(p) > 40);
        assertEquals(0, p.sprite.transform);
        Phone.hold(Phone.LEFT, 10);
        assertEquals(1, p.flags & 1);
        assertEquals(0x2000, p.sprite.transform);

        // State 3 is the jump; after 20 ticks the player is back on the floor standing.
        Phone.hold(Phone.UP, 4);
        assertEquals(3, p.state);
        assertTrue(y(p) < 85);
        Phone.ticks(20);
        assertEquals(95, y(p));
        assertEquals(0, p.state);

        // State 2 is the crouch; FIRE held from it punches, state 6.
        Phone.hold(Phone.DOWN, 3);
        assertEquals(2, p.state);
        Phone.tick();
        Phone.screen.pressKey(Phone.FIRE);
        Phone.ticks(2);
        assertEquals(6, p.state);
        Phone.screen.releaseKey(Phone.FIRE);
        Phone.ticks(12);
        assertEquals(0, p.state);

        // the wall at column 14 stops the player; the floor holds it
        player(90, 95, 0);
        Phone.hold(Phone.RIGHT, 30);
        // Column 14 starts at x 112, so the anchor stops one short.
        assertEquals(111, x(p));
        assertEquals(95, y(p));

        // the view follows the player and stays inside the map
        assertEquals(111 - 88 + 20, GameScreen.levelScene.scrollX, 3);
        // Clamped to 112 - 88.
        assertEquals(24, GameScreen.levelScene.scrollY);
        player(470, 95, 0);
        Phone.ticks(40);
        // Clamped to the map's right end, 512 - 176.
        assertEquals(512 - 176, GameScreen.levelScene.scrollX);
    }

    @Test
    public void enemyPatrolsAttacksAndIsKnockedByAPunch() throws Exception {
        level(0, 0);
        GameObject enemy = find(2, 0);
        int min = 1000, max = 0;
        for (int i = 0; i < 200; ++i) {
            Phone.tick();
            min = Math.min(min, x(enemy));
            max = Math.max(max, x(enemy));
        }
        // Over 200 ticks the patrol spans x 212 to 260, within a pixel.
        assertEquals(212, min, 1);
        assertEquals(260, max, 1);

        // close by, it attacks and takes one health point
        player(x(enemy) + 4, 95, 0);
        // At most 20 ticks for the attack to land.
        for (int i = 0; i < 20 && GameScreen.health == 3; ++i) {
            Phone.tick();
        }
        // State 6 is the attack.
        assertEquals(6, enemy.state);
        assertEquals(2, GameScreen.health);

        // a punch facing it knocks it away, with a hit effect and a helmet
        GameObject.invulnerableTimer = 0;
        // 12 to the right and facing left, so the punch faces the enemy.
        player(x(enemy) + 12, 95, 1);
        Phone.hold(Phone.FIRE, 3);
        // State 8 is knocked; a kind 8 effect and a helmet item, action 5, appear.
        assertEquals(8, enemy.state);
        assertNotNull(find(8, 0));
        GameObject helmet = find(4, 5);
        assertNotNull(helmet);
        // A removed enemy's neighbour no longer points back to it.
        for (int i = 0; i < 40 && enemy.next.prev == enemy; ++i) {
            Phone.tick();
        }
        assertFalse(enemy.next.prev == enemy);
        player(x(helmet), 95, 0);
        Phone.ticks(2);
        assertEquals(1, Utils.helmetsFound);
        assertNull(find(4, 5));
    }

    @Test
    public void itemsScoreHealAndSpeedUp() throws Exception {
        level(0, 0);
        // Item actions: 0 coin, 2 life, 3 heart, 1 potion.
        GameObject coin = find(4, 0), life = find(4, 2), heart = find(4, 3), potion = find(4, 1);
        Phone.ticks(4);

        player(x(coin) - 6, 95, 0);
        Phone.ticks(2);
        assertEquals(1, GameScreen.score);
        assertEquals(1, Utils.coinsFound);
        // The big coin is on the ledge at 63 and adds 10: 1 + 10 = 11.
        player(x(find(4, 4)) - 4, 63, 0);
        Phone.ticks(2);
        assertEquals(11, GameScreen.score);
        player(x(life), 95, 0);
        Phone.ticks(2);
        // A life item raises lives from 3 to 4.
        assertEquals(4, GameScreen.lives);
        assertEquals(1, Utils.lifeItemsFound);

        // a heart stays while health is full, and heals one point otherwise
        player(x(heart), 95, 0);
        Phone.ticks(2);
        assertEquals(3, GameScreen.health);
        // The same object is still in the list.
        assertTrue(heart == find(4, 3));
        GameScreen.health = 2;
        Phone.tick();
        assertEquals(3, GameScreen.health);
        assertNull(find(4, 3));

        // a potion speeds the player up, and enemies it runs into are knocked away
        player(x(potion), 95, 0);
        Phone.ticks(2);
        // The potion sets its timer to about 100.
        assertEquals(100, GameScreen.potionTimer, 1);
        Phone.ticks(20);
        GameObject enemy = find(2, 0);
        player(x(enemy) - 30, 95, 0);
        Phone.hold(Phone.RIGHT, 8);
        // Faster than 2 pixels per tick in 16.16.
        assertTrue(GameScreen.player.velX > 0x20000);
        assertEquals(8, enemy.state);
    }

    @Test
    public void blockSpringboardAndPlatforms() throws Exception {
        level(0, 0);
        Phone.ticks(4);

        // the block is pushed up to its right bound, and can be stood on
        GameObject block = find(3, 0);
        player(266, 95, 0);
        Phone.hold(Phone.RIGHT, 40);
        // The block stops at 312 minus its half width of 8.
        assertEquals(312 - 8, x(block));
        player(x(block), 60, 0);
        Phone.ticks(12);
        // A 16-high block anchored at its feet on 95 fills rows 80 to 95, so the player stands on
        // 79.
        assertEquals(79, y(GameScreen.player));
        assertEquals(0, GameScreen.player.state);

        // the springboard throws the player up onto the ledge above it
        player(340, 70, 0);
        Phone.ticks(40);
        // The ledge's top is at 63.
        assertEquals(63, y(GameScreen.player));

        // punching the lever starts its platform, which carries the player; punching again stops it
        GameObject platform = find(7, 0);
        player(372, 95, 0);
        Phone.hold(Phone.FIRE, 3);
        // State 1 is the platform moving.
        assertEquals(1, platform.state);
        player(404, 95, 0);
        Phone.ticks(20);
        assertEquals(414, x(platform));
        // The player rides along to the same x.
        assertEquals(414, x(GameScreen.player));
        assertEquals(95, y(GameScreen.player));
        player(372, 95, 0);
        Phone.hold(Phone.FIRE, 3);
        assertEquals(0, platform.state);

        // on the next step, punching the other object drops its platform to its lower stop
        level(0, 1);
        Phone.ticks(4);
        platform = find(7, 0);
        player(372, 95, 0);
        Phone.hold(Phone.FIRE, 3);
        // State 3 is the drop; the platform stops at y 96 and goes back to state 0.
        assertEquals(3, platform.state);
        Phone.ticks(20);
        assertEquals(96, y(platform));
        assertEquals(0, platform.state);
    }

    @Test
    public void fallsAndHitsCostHealthThenLives() throws Exception {
        level(0, 0);
        GameObject p = player(158, 95, 0);
        Phone.hold(Phone.RIGHT, 3);
        Phone.ticks(25);
        // The fall costs one health point and puts the player back on the floor near 156.
        assertEquals(2, GameScreen.health);
        assertEquals(95, y(p));
        assertEquals(156, x(p), 4);

        // blinking and unharmed for a while
        assertTrue(GameObject.invulnerableTimer > 0);
        // The same fall right after does no harm while the timer runs.
        player(160, 95, 0);
        Phone.ticks(20);
        assertEquals(2, GameScreen.health);

        // The last health point goes: a life is lost and health refills to 3.
        GameObject.invulnerableTimer = 0;
        GameScreen.health = 1;
        player(160, 95, 0);
        Phone.ticks(20);
        assertEquals(2, GameScreen.lives);
        assertEquals(3, GameScreen.health);
    }

    @Test
    public void exitEndsTheLevel() throws Exception {
        level(0, 0);
        GameObject exit = find(1, 0);
        player(x(exit) - 8, 95, 0);
        // Waits up to 40 ticks for nextState to leave 2.
        for (int i = 0; i < 40 && GameScreen.nextState == 2; ++i) {
            Phone.tick();
        }
        assertEquals(1, exit.state);
        assertEquals(3, GameScreen.nextState);
        Phone.tick();
        // The tick after the state change releases the level.
        assertNull(GameScreen.levelScene);
    }
}
