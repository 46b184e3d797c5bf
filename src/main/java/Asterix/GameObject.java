/*
 * Runs one object in a level, which is a node of a doubly linked list, and its byte kind picks the
 * entry routine that setState calls after storing the state. The animation frame, the 3-tick timer
 * and the sprite come from Achievement.achievements[kind]. Positions and velocities are 16.16
 * fixed point, with the pixel coordinate in the upper half and a fraction in the lower half. The
 * key-driven update moves against level tiles through moveWithCollision, while the other per-tick
 * methods test GameScreen.player through collideWith or sprite overlap, call loseLife, spawn kind
 * 4 or kind 8 objects and leave the list by unlink. The static immunity timer and respawn point
 * are shared by every instance.
 */
package Asterix;

public final class GameObject {

	// VARIABLES
	protected GameObject prev = null, next = null;
	protected byte kind;
	public byte state;
	/**
	 * stepAnimation uses this as a 3-tick frame delay, while startEffect, collectItem, pullLever,
	 * updateTrigger and followPath reuse it as their own countdown or direction flag.
	 */
	private byte timer;
	protected byte frame;
	public Sprite sprite;
	public int posX, posY, velX, velY;
	public GameObject partner = null;
	public short leftBound, rightBound;
	/**
	 * Bit 0 mirrors the sprite and is set when accelerating left. Bit 2 is set by patrol and
	 * setupLinked. 0x10 and 0x20 mark blocking on the left and right, 0x40 marks standing on
	 * another object and 0x80 marks standing on ground.
	 */
	public byte action, data[], flags;

	/**
	 * Shared by all objects: the ticks of damage immunity left after loseLife, and the last ground
	 * position that update respawns at.
	 */
	static byte invulnerableTimer;
	static int savedX, savedY;

	GameObject(int kind) {
		this.kind = (byte) kind;
		frame = 0;
		timer = 3;
		// Creating a kind 0 object clears the shared immunity.
		if (this.kind == 0) invulnerableTimer = 0;
	}

	// //////////////////////////////
	//              	UTILITIES
	// //////////////////////////////
	protected final void unlink() {
		prev.next = next;
		next.prev = prev;
	}

	/**
	 * Kinds outside 0 to 10 only store the state and run no entry routine.
	 */
	final void setState(int state) {
		this.state = (byte) state;
		switch (kind) {
		case 0:
			advanceSequence();
			return;
		case 1:
			activate();
			return;
		case 2:
			onInit();
			return;
		case 3:
			loadBounds();
			return;
		case 4:
			showItem();
			return;
		case 5:
			standIdle();
			return;
		case 6:
			pauseIdle();
			return;
		case 7:
			setupLinked();
			return;
		case 8:
			startEffect();
			return;
		case 9:
			waitIdle();
			return;
		case 10:
			restIdle();
			return;
		}
	}

	// //////////////////////////////
	//            COMMAND FUNCTIONS
	// //////////////////////////////
	private final void refreshSprite() {
		// Rebuilds the sprite from the animation entry for this kind and frame, using transform
		// 0x2000 when flag bit 0 is set and 0 otherwise.
		Achievement achievement = Achievement.achievements[kind];
		Frame animation = achievement.animations[frame];
		sprite = animation.createSprite();
		sprite.setClip(0, 0, sprite.getWidth(), sprite.getHeight());
		sprite.transform = (flags & 1) != 0 ? 0x2000 : 0;
		sprite.setAnchor(animation.anchorX, animation.anchorY);
		sprite.setFrame(animation.frameIndex);
	}

	final void setFrame(int frame) {
		// Because frame starts at 0, setFrame(0) on a new object returns here and leaves sprite
		// null until a non-zero frame is set.
		if (this.frame == frame) return;
		this.frame = (byte) frame;
		refreshSprite();
	}

	/**
	 * Advances the sprite every third call. It returns true on the call where the counter reaches
	 * 1 while the last frame shows: timer 3→2 does nothing, 2→1 checks for the last frame, and 1→0
	 * resets to 3 and advances.
	 */
	public final boolean stepAnimation() {
		if (sprite == null) return false;
		if (--timer == 0) {
			timer = 3;
			sprite.nextFrame();
		} else if (timer == 1) {
			if (sprite.getFrame() == sprite.getFrameCount() - 1) return true;
		}
		return false;
	}

	public final void setPosition(int x, int y) {
		// Converts whole pixels to fixed point and drops any fraction.
		posX = x << 16;
		posY = y << 16;
	}

	/**
	 * Moves value toward zero without crossing it. For example, 0x5000 with amount 0x4000 gives
	 * 0x1000, and 0x3000 gives 0.
	 */
	final int decayToward(int value, int amount) {
		if (value > 0) {
			value -= amount;
			if (value < 0) value = 0;
		} else if (value < 0) {
			value += amount;
			if (value > 0) value = 0;
		}
		return value;
	}

	final boolean collidesWithPlayer() {
		// Contact only counts while the potion timer runs or the player is in state 6.
		if (GameScreen.potionTimer != 0 || GameScreen.player.state == 6) return sprite
				.collidesWith(GameScreen.player.sprite, false);
		return false;
	}

	/**
	 * Ignored while immune. Otherwise it takes one health point. At zero health it spends a life
	 * and refills health to 3, or, with no lives left, clears immunity and starts transition 1
	 * without granting the 50 ticks.
	 */
	final void loseLife() {
		if (invulnerableTimer != 0) return;
		if (--GameScreen.health == 0) {
			if (GameScreen.lives == 0) {
				invulnerableTimer = 0;
				GameScreen.startTransition(1, true);
				return;
			}
			--GameScreen.lives;
			GameScreen.health = 3;
		}
		invulnerableTimer = 0x32;
	}

	// //////////////////////////////
	//            MOVEMENT 
	// //////////////////////////////
	final boolean moveWithCollision() {
		boolean collision = false;

		// clear the wall and ground contact bits
		flags &= ~0xF0;

		// Works in whole pixels, and the fractional halves are restored at the end.
		final int curY = posY >> 16;
		int nextX = posX + velX >> 16, nextY = posY + velY >> 16;

		// Tile 2 blocks sideways. The target x snaps to the last pixel of the 8-pixel tile before
		// it when moving right, or to the first pixel after it when moving left. For example,
		// moving right into x=43 gives (43 & 0xFFF8) - 1 = 39.
		if (GameScreen.levelScene.tileAt(nextX, curY) == 2) {
			if (velX >= 0) nextX = (nextX & 0xFFF8) - 1;
			else if (velX < 0) nextX = (nextX & 0xFFF8) + 8;
		}
		int leftCheck = nextX - 1, rightCheck = nextX + 1;

		// Probes one pixel each side of the new x, and only one side is flagged per call, the left
		// probe winning.
		if (GameScreen.levelScene.tileAt(leftCheck, curY) == 2) {
			flags |= 0x10;
			velX = 0;
			collision = true;
		} else if (GameScreen.levelScene.tileAt(rightCheck, curY) == 2) {
			flags |= 0x20;
			velX = 0;
			collision = true;
		}
		int nextFloorY = nextY + 1;

		// Lands only when velY is not negative, the pixel below is a non-zero tile, and that pixel
		// lies in a lower 8-pixel row than the current y. It then rests on the last pixel of the
		// row above, so nextFloorY=50 gives 47.
		if (velY >= 0) if (GameScreen.levelScene.tileAt(nextX, nextFloorY) != 0) if ((nextFloorY & 0xFFF8) > (curY & 0xFFF8)) {
			flags |= 0x80;
			nextY = (nextFloorY & 0xFFF8) - 1;
			velY = 0;
			collision = true;
		}
		// Keeps the old fraction under the new pixel coordinate.
		posX = nextX << 16 | posX & 0xFFFF;
		posY = nextY << 16 | posY & 0xFFFF;
		return collision;
	}

	/**
	 * Treats this object's sprite box as solid for other and returns true on any contact. Landing
	 * snaps other onto the box top and sets its 0x40 bit. A side overlap, for a non-zero mode and
	 * an other not standing on it, pushes other out: in mode 1 this object is also shoved along by
	 * other's velocity, and in mode 2 it blocks.
	 */
	final boolean collideWith(GameObject other, int collisionMode) {
		boolean collision = false;
		final int myX = (posX >> 16), otherX = (other.posX >> 16);
		final int myY = posY >> 16, otherY = (other.posY >> 16);
		final Frame animation = Achievement.achievements[kind].animations[frame];
		final int dX = myX - otherX, dY = 0, anchorX = animation.anchorX, anchorY = animation.anchorY;
		// Box edges mirror around the anchor when flag bit 0 is set. landTop is the box bottom
		// line minus one, since dY is always 0.
		final int landTop = myY - anchorY + sprite.boxBottom - dY - 1, boxLeft = (flags & 1) == 0 ? myX - anchorX
				+ sprite.boxLeft
				: myX + anchorX - sprite.boxRight;
		final int boxRight = (flags & 1) == 0 ? myX - anchorX + sprite.boxRight
				: myX + anchorX - sprite.boxLeft;
		// Using other's previous y (posY - velY) catches a fall that crossed landTop within one
		// tick.
		final boolean landsOnPlatform = otherX >= boxLeft && otherX <= boxRight && other.posY - other.velY >> 16 < landTop && otherY >= landTop;
		final boolean instantAligned = otherX >= boxLeft && otherX <= boxRight && other.velY == 0 && otherY == landTop;
		if ((landsOnPlatform || instantAligned)) {
			other.flags |= 0x40;
			other.posY = landTop << 16;
			collision = true;
		}

		if (collisionMode != 0 && ((other.flags & 0x40) == 0)) if (sprite
				.collidesWith(other.sprite, false)) {
			final int otherDirection = other.velX, myDirection = dX;

			// dX is positive when this object lies right of other. No push happens unless other's
			// x velocity points toward this object, so a still other is only handled when both x
			// coordinates match.
			if (otherDirection <= 0 && myDirection > 0 || otherDirection >= 0
					&& myDirection < 0) return false;

			final int boxLeft2 = myX - sprite.refX + sprite.boxLeft, boxRight2 = myX
					- sprite.refX + sprite.boxRight;

			// A vertically moving other, or a wall tile at the edge this object would be shoved
			// toward, forces blocking mode.
			final boolean blocked = other.velY != 0 || GameScreen.levelScene
					.tileAt(myDirection < 0 ? boxLeft2 : boxRight2, myY) == 2;

			if (blocked) collisionMode = 2;

			// Pushable case: other is put into state 4 with its sprite placed on screen, and this
			// object moves by other's x velocity.
			if (collisionMode == 1) {
				if (other.state != 4) {
					other.setState(4);
					other.sprite.transform = (other.flags & 1) != 0 ? 0x2000
							: 0;
					other.sprite.setPosition(
							(other.posX >> 16) - GameScreen.levelScene.scrollX
									+ GameScreen.levelScene.screenOffsetX,
							(other.posY >> 16)
									- GameScreen.levelScene.scrollY
									+ GameScreen.levelScene.screenOffsetY);
				}
				posX += other.velX;
			} else {
				// This object is on other's left (16) or right (32) side.
				other.flags |= myDirection < 0 ? 16 : 32;
			}
			collision = true;

			// Places other flush against this object's box on its own side. Pixels are converted
			// back to fixed point by the shift below.
			if (myDirection < 0) other.posX = boxRight2
					+ (other.sprite.boxLeft + other.sprite.refX) - 1;
			else other.posX = boxLeft2
					- (other.sprite.boxRight - other.sprite.refX);
			other.posX <<= 16;
		}
		return collision;
	}

	// //////////////////////////////
	// 					UPDATE & INPUT HANDLING
	// //////////////////////////////
	final void advanceSequence() {
		switch (state) {
		case 0:
			setFrame(1);
			return;
		case 1:
			setFrame(2);
			return;
		case 2:
			setFrame(3);
			return;
		case 3:
			setFrame(4);
			if (velY < 0) sprite.setSequence(new int[] {
					0,
					0,
					1,
					2
			});
			else {
				sprite.setSequence(null);
				sprite.setFrame(2);
			}
			return;
		case 4:
			setFrame(5);
			return;
		case 5:
			velX = velY = 0;
			setFrame(6);
			break;
		case 6:
			setFrame(7);
		}
	}

	/**
	 * Per-tick control from held keys: bits 1 and 2 are left and right, 4 is jump, 8 is crouch and
	 * 0x10 enters state 6. It then adds acceleration and gravity, applies friction, clamps speeds
	 * and moves through moveWithCollision. The speed limit doubles from 2 to 4 pixels a tick while
	 * the potion timer runs.
	 */
	final void update() {
		int accel = 0, gravity = 0;
		final boolean wantsLeft = (GameScreen.keysHeld & 0x1) != 0, wantsRight = (GameScreen.keysHeld & 0x2) != 0;
		final boolean wantsJump = (GameScreen.keysHeld & 0x4) != 0, wantsCrouch = (GameScreen.keysHeld & 0x8) != 0;
		final int limit = GameScreen.potionTimer != 0 ? 0x40000 : 0x20000;

		if (GameScreen.potionTimer != 0) GameScreen.potionTimer--;

		// Flashes the sprite while immune by hiding it on odd ticks.
		if (invulnerableTimer != 0) {
			invulnerableTimer--;
			sprite.setVisible((invulnerableTimer & 1) == 0);
		}

		// Without ground (0x80) or object (0x40) support, any state except 3 and 5 becomes the
		// airborne state 3.
		if (state != 5 && state != 3 && (flags & 0xC0) == 0) setState(3);
		switch (state) {
		case 0:
			velX = 0;
			if (wantsJump) {
				// -360448 is -5.5 pixels a tick.
				velY = -360448;
				if (wantsLeft) accel = -limit;
				else if (wantsRight) accel = limit;
				setState(3);
			} else if (wantsLeft && ((flags & 0x10) == 0)
					|| (wantsRight && ((flags & 0x20) == 0))) {
				accel = wantsLeft ? -limit : limit;
				setState(1);
			} else if (wantsCrouch) {
				setState(2);
			} else if ((GameScreen.keysHeld & 0x10) != 0) {
				setState(6);
				break;
			}
			break;
		case 4:
		case 1:
			// Acceleration stays 0 when no side is held, a wall bit blocks the held side, or the
			// object still moves the other way. Any of these returns to state 0.
			if (wantsRight) {
				if ((flags & 0x20) == 0 && velX >= 0) accel = limit;
				else velX = 0;
			} else if (wantsLeft) {
				if ((flags & 0x10) == 0 && velX <= 0) accel = -limit;
				else velX = 0;
			}
			if (accel == 0) {
				setState(0);
			} else if (wantsJump) {
				velY = -360448;
				setState(3);
			} else stepAnimation();
			break;
		case 2:
			if (!wantsCrouch) setState(0);
			break;
		case 3:
			// Lands once velY is not negative and the object is supported. In the air it plays the
			// sequence once, steers at 1 pixel a tick and adds 1 pixel a tick of gravity.
			if (velY >= 0 && (flags & 0xC0) != 0) {
				velY = 0;
				setState(velX != 0 ? 1 : 0);
			} else {
				if (sprite.getFrame() < sprite.getFrameCount() - 1) stepAnimation();
				if (wantsRight && ((flags & 0x20) == 0)) accel = 0x10000;
				else if (wantsLeft && ((flags & 0x10) == 0)) accel = -65536;
				gravity = 0x10000;
			}
			break;
		case 5:
			if (stepAnimation()) setState(3);
			break;
		case 6:
			if (stepAnimation()) setState(0);
		}
		velX += accel;
		velY += gravity;
		// For example, running at 0x20000 with acceleration 0x20000 gives 0x40000, less 0x4000
		// friction is 0x3C000, which is clamped to 0x20000 without potion.
		velX = decayToward(velX, 0x4000);
		if (velX > limit) velX = limit;
		else if (velX < -limit) velX = -limit;

		// Vertical speed is capped at 8 pixels a tick.
		if (velY > 524288) velY = 524288;
		else if (velY < -524288) velY = -524288;

		// COLLISIONS
		boolean collided = moveWithCollision();
		if (collided && ((flags & 0x80) != 0)) {
			// The respawn x is rounded down to its 8-pixel tile plus 4 pixels, so pixel 45 becomes
			// 44.
			savedX = ((posX & 0xFFF80000) + 0x40000);
			savedY = posY;
		}
		// Zero acceleration keeps the old facing.
		if (accel > 0) flags &= ~1;
		else if (accel < 0) flags |= 1;

		// fell out of the level: respawn at the last ground position
		if (posY >> 16 > GameScreen.levelScene.levelHeight()
				+ sprite.getHeight() + 32) {
			loseLife();
			posX = savedX;
			posY = savedY;
			// Marked grounded so the next tick's support check does not force state 3.
			flags |= 0x80;
		}

	}

	/**
	 * Kind 1 entry routine: only state 0 changes the frame.
	 */
	final void activate() {
		if (state == 0) setFrame(1);
	}

	/**
	 * Waits until the player is within 16 pixels horizontally and 8 vertically. It then plays its
	 * animation once and sets GameScreen.nextState to 3 when it ends.
	 */
	final void checkTrigger() {
		switch (state) {
		case 0:
			if (Math.abs((GameScreen.player.posX >> 16) - (posX >> 16)) < 16)
				if (Math.abs((GameScreen.player.posY >> 16) - (posY >> 16)) < 8) {
					setState(1);
					return;
				}
			break;
		case 1:
			if (stepAnimation()) GameScreen.nextState = 3;
		}
	}

	/**
	 * Kind 2 entry routine. State 0 reads a signed little-endian span from data[0..1] and centres
	 * the bounds on x, so a span of -40 gives x-20 and x+20. State 1 walks half a pixel a tick
	 * toward the facing side. State 8 plays sound 1 and spawns a kind 8 object here.
	 */
	final void onInit() {
		switch (state) {
		case 0:
			setFrame(1);
			int span = Math
					.abs((short) (((data[1] << 8) & 0xff00) | (data[0] & 0xff)));
			int half = span >> 1;
			leftBound = (short) ((posX >> 16) - half);
			rightBound = (short) ((posX >> 16) + half);
			return;
		case 1:
			setFrame(1);
			velX = 0x8000 * ((flags & 1) != 0 ? -1 : 1);
			return;
		case 6:
			setFrame(2);
			return;
		case 8:
			GameScreen.playSound(1);
			setFrame(3);
			GameObject effect = new GameObject(8);
			effect.posX = posX;
			effect.posY = posY;
			effect.setState(0);
			GameScreen.levelScene.addObject(effect);
		}
	}

	/**
	 * Walks between the bounds, reversing and flipping facing at either end. It enters state 6
	 * within 8 pixels of the player, where it hurts an overlapping player on the last frame and
	 * returns to state 1 once the player is 8 or more pixels away. State 8 rises 6 pixels a tick
	 * and unlinks above the top.
	 */
	final void patrol() {
		int playerX = GameScreen.player.posX >> 16;
		int dX = playerX - (posX >> 16), distance = Math.abs(dX);

		switch (state) {
		case 0:

			setState(1);
			break;
		case 1:
			if (distance >= 8) {
			} else setState(6);
			stepAnimation();
			posX += velX;
			int xp = posX >> 16;
			if (xp <= leftBound || xp >= rightBound) {
				velX = -velX;
				flags ^= 1;
			}

			break;
		case 6:
			int lastFrame = sprite.getFrameCount() - 1;
			if (sprite.getFrame() == lastFrame) {
				if (sprite.collidesWith(GameScreen.player.sprite, false)) loseLife();
			}

			if (stepAnimation()) {
				if (distance >= 8) setState(1);
			}
			break;
		case 8:
			posY -= 393216;
			if (posY < 0) unlink();
		}

		// Only counts while the player faces this object. It then spawns a kind 4 object thrown
		// upward and away from the player, and switches to state 8.
		if (collidesWithPlayer() && state != 8) {
			boolean inFront = (dX > 0 && ((GameScreen.player.flags & 1) != 0))
					|| (dX < 0 && ((GameScreen.player.flags & 1) == 0));

			if (inFront) {
				GameObject effect = new GameObject(4);
				effect.posX = posX;
				effect.posY = posY - sprite.refY;
				effect.velY = -327680;
				effect.velX = GameScreen.player.posX < posX ? 65536
						: -65536;
				effect.action = 5;
				// The 8-tick timer keeps collectItem from picking the new object up at once.
				effect.timer = 8;
				effect.setState(1);
				effect.sprite.setAnchor(4, 7);
				GameScreen.levelScene.addObject(effect);
				setState(8);
				flags |= 4;
			}
		}
	}

	/**
	 * Kind 3 entry routine: reads two signed little-endian values from data[0..3] and halves them,
	 * so bytes 0xC8, 0x00 give 200, stored as 100. In fall, a zero bound disables that side.
	 */
	final void loadBounds() {
		setFrame(1);
		leftBound = (short) (((data[1] & 0xff) << 8) | (data[0] & 0xff));
		rightBound = (short) (((data[3] & 0xff) << 8) | (data[2] & 0xff));
		leftBound >>= 1;
		rightBound >>= 1;
	}

	/**
	 * The player normally shoves this object (mode 1). When its box already reaches a non-zero
	 * bound on the side the player pushes toward, mode 2 blocks instead. It then falls at half a
	 * pixel a tick of gravity, lands on non-zero tiles and unlinks once a sprite height below the
	 * level.
	 */
	final void fall() {
		int collisionMode = 1;
		int startX = (posX >> 16) - sprite.refX;
		int extendedLeft = startX + sprite.boxLeft;
		int extendedRight = startX + sprite.boxRight;
		if ((leftBound != 0
				&& (GameScreen.player.posX > posX) && extendedLeft <= leftBound)
				|| (rightBound != 0 && (GameScreen.player.posX < posX)
						&& (extendedRight >= rightBound)))
			collisionMode = 2;

		collideWith(GameScreen.player, collisionMode);
		if ((flags & 0x80) == 0) velY += 32768;
		posY += velY;
		int bottomCheck = (posY >> 16) + 1;

		if (velY >= 0 && GameScreen.levelScene.tileAt(posX >> 16, bottomCheck) != 0) {
			flags |= 0x80;
			velY = 0;
			posY = ((bottomCheck & 0xFFF8) - 1) << 16;
		} else flags &= ~0x80;
		if (posY >> 16 > GameScreen.levelScene.levelHeight()
				+ sprite.getHeight()) {
			unlink();
			return;
		}
	}

	/**
	 * The action value doubles as the sprite frame shown.
	 */
	final void showItem() {
		setFrame(1);
		sprite.setFrame(action);
	}

	/**
	 * After its timer runs out, overlap with the player applies the effect chosen by action, plays
	 * sound 0 and unlinks. A health pickup at full health stays in place. Objects with a non-zero
	 * state also fall, slide with friction 8192 and land on tiles.
	 */
	final void collectItem() {
		boolean triggerCollision = false;

		if (timer != 0) timer--;
		else triggerCollision = sprite.collidesWith(GameScreen.player.sprite,
				false);

		if (triggerCollision) {
			switch (action) {
			case 0:
				GameScreen.score++;
				Utils.coinsFound++;
				break;
			case 1:
				GameScreen.potionTimer += 100;
				GameScreen.player.setState(5);
				break;
			case 2:
				GameScreen.lives++;
				Utils.lifeItemsFound++;
				break;
			case 3:
				if (GameScreen.health < 3) GameScreen.health++;
				else return;
				break;
			case 4:
				GameScreen.score += 10;
				Utils.coinsFound += 10;
				break;
			case 5:
				Utils.helmetsFound++;
			}

			GameScreen.playSound(0);
			unlink();
			return;
		}

		if (state != 0) {
			if ((flags & 0x80) == 0) velY += 32768;
			posY += velY;
			posX += velX;
			velX = decayToward(velX, 8192);
			int bottomCheck = (posY >> 16) + 1;
			if (velY >= 0 && GameScreen.levelScene.tileAt(posX >> 16, bottomCheck) != 0) {
				flags |= 0x80;
				velY = 0;
				posY = ((bottomCheck & 0xFFF8) - 1) << 16;
			} else flags &= ~0x80;

		}
	}

	/**
	 * Kind 8 entry routine: with timer 5, countdown unlinks on its sixth call.
	 */
	final void startEffect() {
		setFrame(1);
		timer = 5;
	}

	final void countdown() {
		if (timer-- == 0) unlink();
	}

	final void waitIdle() {
		setFrame(1);
	}

	/**
	 * When the player lands on it (mode 0 never pushes sideways), it launches the player at 7.5
	 * pixels a tick into state 3. It then shows sprite frame 1 for two ticks before returning to
	 * frame 0 and state 0.
	 */
	final void updateTrigger() {
		switch (state) {
		case 0:
			if (collideWith(GameScreen.player, 0)) {
				GameScreen.player.velY = -491520;
				GameScreen.player.setState(3);
				setState(1);
				sprite.setFrame(1);
				timer = 2;
			}
			break;
		case 1:
			if (--timer == 0) {
				sprite.setFrame(0);
				setState(0);
			}
		}
	}

	final void standIdle() {
		setFrame(1);
	}

	/**
	 * On contact it spawns a kind 8 object, puts the partner into state 3 and unlinks itself, so
	 * partner must be set.
	 */
	final void explode() {
		if (collidesWithPlayer()) {
			GameObject effect = new GameObject(8);
			effect.posX = posX;
			effect.posY = posY;
			effect.setState(0);
			GameScreen.levelScene.addObject(effect);
			partner.setState(3);
			unlink();
		}
	}

	final void pauseIdle() {
		setFrame(1);
	}

	/**
	 * A contact toggles facing, spawns a kind 8 object and flips the partner between states 1 and
	 * 0 (any state other than 1 becomes 1). Contact is then ignored for 10 ticks.
	 */
	final void pullLever() {

		if (timer != 0) {
			--timer;
			return;
		}

		if (collidesWithPlayer()) {
			flags ^= 1;
			timer = 10;

			GameObject effect = new GameObject(8);
			effect.posX = posX;
			effect.posY = posY;
			effect.setState(0);
			GameScreen.levelScene.addObject(effect);

			if (partner.state == 1) partner.setState(0);
			else partner.setState(1);

		}
	}

	/**
	 * Kind 7 entry routine: flag bit 2 tracks a non-zero state. Only the first call, while action
	 * is 0, creates the kind 10 partner linked both ways and adds it to the scene.
	 */
	final void setupLinked() {
		setFrame(1);

		if (state == 0) flags &= ~4;
		else flags |= 4;

		if (action == 0) {
			action = 1;
			partner = new GameObject(10);
			partner.partner = this;
			partner.setState(0);
			GameScreen.levelScene.addObject(partner);
			timer = 0;
		}
	}

	/**
	 * State 1 shuttles at half a pixel a tick between the halved x limits in data[0..1] and
	 * data[2..3], and a non-zero timer means moving left. State 3 falls until the halved y limit
	 * from data[4..5], then stops in state 0. The partner is kept 2 pixels above, and a player
	 * standing on top is carried by the same velocity.
	 */
	final void followPath() {
		switch (state) {
		case 0:
			velX = velY = 0;
			break;
		case 1:
			if (timer != 0) {
				final short halfX = (short) ((((data[1] & 0xff) << 8) | (data[0] & 0xff)));
				velX = -32768;
				posX += velX;
				if ((posX >> 16) <= (halfX >> 1)) timer = 0;
			} else {
				final short halfX = (short) ((((data[3] & 0xff) << 8) | (data[2] & 0xff)));
				velX = 32768;
				posX += velX;
				if ((posX >> 16) >= (halfX >> 1)) timer = 1;
			}
			break;
		case 3:
			final short halfY = (short) ((((data[5] & 0xff) << 8) | (data[4] & 0xff)));
			velY += 65536;
			posY += velY;
			// The limit is shifted into fixed point for the comparison.
			if (posY > (halfY >> 1) << 16) {
				posY = (halfY >> 1) << 16;
				setState(0);
			}
		}
		partner.posX = posX;
		partner.posY = posY - 131072;
		if (collideWith(GameScreen.player, 0)) {
			GameScreen.player.posX += velX;
			GameScreen.player.posY += velY;
		}
	}

	final void restIdle() {
		setFrame(1);
	}

}
