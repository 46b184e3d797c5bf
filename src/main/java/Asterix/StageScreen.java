/*
 * Runs the end-of-stage screen: initialize() loads images, copies the level and step from
 * GameScreen, records cleared goals and unlocks, and builds the dialog and input state, so it must
 * run before update() or paint(). update() drives a phase machine from key presses and dialog
 * choices, and advance() sets up the dialog for each new phase, starting a GameScreen transition
 * in phase 3. paint() draws what belongs to the current phase, and its first phase-0 call also
 * computes this stage's score and adds it to the running totals. release() drops the loaded
 * references.
 */
package Asterix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageScreen
{
	private int phase;
	private int step;

	private Image logo;

	private Sprite itemIcon;
	private Image[] icons;

	private Dialog dialog;

	/**
	 * Guards the score so that paint(), which runs repeatedly, adds it to GameScreen's totals only
	 * once.
	 */
	private boolean scoreCounted;
	private int score;

	public byte levelIndex;
	public byte stepIndex;
	/**
	 * True when GameScreen.advanceCursor() returned false in initialize(); it removes the left
	 * dialog button in phase 1 and picks transition 1 instead of 2 in phase 3.
	 */
	private boolean pending;

	private String message;

	private KeyState input;

	StageScreen()
	{}

	public final void initialize()
		{ 
			ScrollingBackground.load(106);
			ScrollingBackground.setup(1, 1, 30);
			
			phase = 0;
			
			logo  = Assets.loadImage(107);
			
			Image itemStrip;
			itemIcon  = new Sprite((itemStrip = Assets.loadImage(90)), itemStrip.getHeight(), itemStrip.getHeight());
			icons = new Image[2];
			icons[0] = Assets.loadImage(112);
			icons[1] = Assets.loadImage(113);
			
			scoreCounted = false;
			score = 0;
			message = null;
			levelIndex = GameScreen.levelIndex;
			stepIndex = GameScreen.stepIndex;
			
			// This must run after levelIndex and stepIndex are copied from GameScreen, because it
			// reads both.
			updateUnlocks();

			pending = !GameScreen.advanceCursor();

			dialog = new Dialog();
			
			input = new KeyState();
		}

	/**
	 * After this, paint() and advance() would reach null fields, so initialize() must be called
	 * again before the screen is reused.
	 */
	public final void release()
	{
		input = null;
		dialog = null;

		icons[1] = null;
		icons[0] = null;
		
		icons = null;
		itemIcon = null;
		logo   = null;
	}

	private final void updateUnlocks()
	{
		// Step 1 never records a clear or unlocks a level.
		if(stepIndex == 1)
			return;

		// A goal counts as met when found equals total, so a goal with zero items in the stage
		// always counts.
		int completed = 0;
		for(int i=0; i<3; ++i)
		{
			int current, target;
			switch(i)
			{
				case 0: current = Utils.lifeItemsFound; target = Utils.lifeItemsTotal; break;
				case 1: current = Utils.helmetsFound; target = Utils.helmetsTotal; break;
				case 2: current = Utils.coinsFound;    target = Utils.coinsTotal;    break;
				
				default:
					target = current = -1;
					break;
			}
			
			if(current != -1 && current == target)
				++completed;
		}
		
		// all three goals met: mark this step as cleared
		if(completed == 3)
		{
			int base = (levelIndex * 1);
			// With a level offset of levelIndex * 1, a step 0 clear in level 3 sets bit 3 of
			// clearedMask, and each level owns one bit.
			GameScreen.clearedMask |= (1 << (stepIndex + base));
			
			int stepMask = 0;
			// With a loop bound of 1 the mask comes out as 1, so the level unlocks as soon as its
			// single step bit is set.
			for(int i=0; i<1; ++i)
				stepMask += (1 << i);
					
			if(((GameScreen.clearedMask >> base) & stepMask) == stepMask)
			{
				GameScreen.unlockedMask |= (1 << levelIndex);
				// Runs whenever the test passes, including when the level bit was already set.
				Utils.saveRecord(1);
			}
		}
	}
	
	private final void advance()
	{
		// Each phase restarts its sub-steps at 0.
		step = 0;

		switch(phase)
		{
			case 1:
				message = null;
				dialog.setShown(true, false);

				if(pending)
					dialog.setButtons(null, Assets.getText(33));
				else
					dialog.setButtons(Assets.getText(32), Assets.getText(33));
				break;

			case 2:
				message = Assets.getText(16);
				dialog.setShown(true, false);
				dialog.setButtons(
					Assets.getText(1),
					Assets.getText(0));
				break;
				
			case 3:
				// Phase 3 ends the screen; which transition starts depends only on pending.
				if(pending)
					GameScreen.startTransition(1, true);
				else
					GameScreen.startTransition(2, false);
				break;
		}
	}

	public final void update()
	{
		if(GameScreen.transitionPhase != -1)
			return;
		
		ScrollingBackground.scroll();
		
		if(dialog != null)
			dialog.update();

		switch(phase)
		{
			case 0:
				// Phase 0 waits for key code 16 before moving on to phase 1.
				if(GameScreen.lastKey != 16)
					return;

				++phase;
				advance();

			break;
				
			case 1:
				switch(step)
				{
					case 0:
						// Choice 0 opens a confirmation dialog; choice 1 adds 2 to phase, skipping
						// phase 2 and starting the transition at once.
						if(dialog.choice == 0)
						{
							message = Assets.getText(46);
							step = 1;
							dialog.setShown(true, true);

							dialog.setButtons(
								Assets.getText(1),
								Assets.getText(0));
						}
						else if(dialog.choice == 1)
						{
							phase+=2;
							advance();
						}
						break;

					case 1:
						if(dialog.choice == 0)
						{
							// With phase still 1, advance() resets step to 0 and shows the first
							// dialog again.
							advance();
						}
						else if(dialog.choice == 1)
						{
							// Saves record 2, then shows a one-button notice; any choice on it
							// returns to the first dialog.
							Utils.saveRecord(2);

							message = Assets.getText(47);
							dialog.setShown(true, false);

							dialog.setButtons(null, Assets.getText(15));
							step = 2;
						}
						break;

					case 2:
						if(dialog.choice != -1)
							advance();
						break;
				}
			break;
				
			case 2:
				switch(step)
				{
					case 0:
						if(dialog.choice == 0)
						{
							// Step 2 runs on the next update and moves on to phase 3.
							step = 2;
						}
						else if(dialog.choice == 1)
						{
							message = Assets.getText(48);
							dialog.setShown(true, false);

							dialog.setButtons(null, Assets.getText(33));
							++step;
						}

					break;

					case 1:
						// With no break, this case falls into step 2 once choice 1 is made.
						if(dialog.choice != 1)
							break;

					case 2:
						message = null;
						++phase;
						advance();
						break;
				}
				break;
				
			default: break;
		}
	}

	public final void paint(Graphics g)
	{
		// Nothing is drawn while the transition is in phase 1.
		if(GameScreen.transitionPhase == 1)
			return;
		
		// draw background
		ScrollingBackground.paint(g);

		if(dialog != null)
			dialog.paint(g);

		int w;
		// The layout uses a column at most 128 wide, centered horizontally by horiz, and y starts
		// inside a 128-pixel band centered vertically.
		if((w = GameScreen.screenWidth) > 128) w = 128;
		int y = ((GameScreen.screenHeight - 128) >> 1) + ((logo.getHeight()) >> 1) + 2;
		int horiz = (GameScreen.screenWidth - w) >> 1;

		// Added to a baseline y so that text anchored at its bottom sits roughly centered on that
		// line.
		int textCenter = (GameScreen.font.getHeight() >> 1) + GameScreen.textOffset;
		
		if(GameScreen.screenHeight >= 120)
		{
			g.drawImage(logo, horiz + 64, y + (logo.getHeight() >> 1), Graphics.HCENTER | Graphics.BOTTOM);
			g.setColor(0xff0000);
			g.drawString(Assets.getText(34), horiz + 64, y + textCenter, Graphics.HCENTER | Graphics.BOTTOM);
		}
		
		if(message != null)
		{
			g.setColor(0xffffff);
			
			Utils.drawWrapped(message, GameScreen.screenWidth >> 1, y + 32, g);
		}
		
		if(phase == 0)
		{
			g.setColor(0xffffff);
			
			y = (GameScreen.screenHeight >> 1) - 20;
			for(int i=0; i<3; ++i)
			{
				int frame, actual, expected, scale;
					
				// Each item is worth its scale in points: 2 life items, 3 helmets and 40 coins
				// give 100 + 60 + 40 = 200.
				switch(i)
				{
				case 0: frame = 2; actual = Utils.lifeItemsFound; expected = Utils.lifeItemsTotal; scale = 50; break;
				case 1: frame = 5; actual = Utils.helmetsFound; expected = Utils.helmetsTotal; scale = 20; break;
				case 2: frame = 0; actual = Utils.coinsFound;    expected = Utils.coinsTotal;    scale = 1;  break;
					
				default:
					actual = expected = scale = frame = 0;
					break;
				}
					
				// score is built only during the first phase-0 paint, so phase 1 shows the value
				// computed here.
				if(!scoreCounted)
					score += actual*scale;
					
				itemIcon.setFrame(frame);
				itemIcon.setPosition(horiz + (itemIcon.getWidth() >> 1), y - (itemIcon.getHeight() >> 1));
				itemIcon.paint(g);

				// icons[1] marks a goal met in full and icons[0] one still short; the icon is
				// centered one icon width in from the column's right edge.
				g.drawImage(icons[(actual == expected) ? 1 : 0], horiz + w - icons[(actual == expected) ? 1 : 0].getWidth(), y, Graphics.HCENTER | Graphics.VCENTER);
					
				g.drawString(actual + " / " + expected, horiz + w / 2, y + textCenter, Graphics.HCENTER | Graphics.BOTTOM);
					
				y += 20;
			}
			
			if(!scoreCounted)
			{
				// Adds the stage score to the running total once and raises the best score if the
				// total passes it.
				GameScreen.totalScore += score;
				if(GameScreen.totalScore > GameScreen.bestScore)
					GameScreen.bestScore = GameScreen.totalScore;
			}
				
			scoreCounted = true;
			
			if(GameScreen.screenHeight >= 120)
			{
				y = ((GameScreen.screenHeight + w) >> 1) - (logo.getHeight() >> 1) - 2;
				g.setColor(0);
				g.drawImage(logo, horiz + w / 2, y + (logo.getHeight() >> 1), Graphics.HCENTER | Graphics.BOTTOM);
				
				g.drawString(Assets.getText(35) + " " + score, horiz + w / 2, y + textCenter, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		else if(phase == 1)
		{
			switch(step)
			{
				case 0:
					g.setColor(0xffffff);
					// The score is scaled by 1080000 over the time played in milliseconds, so 100
					// points in 540000 ms gives 200; a playTime of 0 would throw.
					long timedScore = score * 1080000 / GameScreen.playTime;
					
					// Splits playTime in milliseconds; 125000 ms gives 2 minutes and 5 seconds.
					long minutes = GameScreen.playTime/60000;
					long seconds = (GameScreen.playTime - minutes*60000)/1000;

					// Short screens use three stacked, centered lines instead of the labeled table
					// and logo.
					if(GameScreen.screenHeight < 127)
					{
						int lineHeight;
						y = lineHeight = GameScreen.font.getHeight();
						g.drawString(
										score + " / " + minutes + "\'" + seconds + "s",
										GameScreen.screenWidth >> 1, y + textCenter,
										Graphics.HCENTER | Graphics.BOTTOM);
						y += lineHeight;

						g.drawString("=",
										GameScreen.screenWidth >> 1, y + textCenter,
										Graphics.HCENTER | Graphics.BOTTOM);
						y += lineHeight;
						
						g.drawString(timedScore + "",
										GameScreen.screenWidth >> 1, y + textCenter,
										Graphics.HCENTER | Graphics.BOTTOM);
						y += lineHeight*2;
					}
					else
					{
						y +=16;
						for(int i=0; i<3; ++i)
						{
							switch(i)
							{
								case 0:
									g.drawString(
										Assets.getText(35),
										horiz + 10, y + textCenter,
										Graphics.LEFT | Graphics.BOTTOM);
									g.drawString(" " + score,
										horiz + 100, y + textCenter,
										Graphics.HCENTER | Graphics.BOTTOM);
									break;

								case 1:
									g.drawString("/",
										horiz + 100, y + textCenter,
										Graphics.HCENTER | Graphics.BOTTOM);
									break;

								case 2:
									g.drawString(
										Assets.getText(36),
										horiz + 10, y + textCenter,
										Graphics.LEFT | Graphics.BOTTOM);
									
									g.drawString(
										minutes + "\'" + seconds + "s",
										horiz + 100, y + textCenter,
										Graphics.HCENTER | Graphics.BOTTOM);
									break;
							}
							y += 12;
						}

						y += 12;
						
						g.setColor(0);
						g.drawImage(logo, GameScreen.screenWidth >> 1, y + (logo.getHeight() >> 1), Graphics.HCENTER | Graphics.BOTTOM);
						
						g.drawString(
										Assets.getText(35) + timedScore,
										GameScreen.screenWidth >> 1, y + textCenter,
										Graphics.HCENTER | Graphics.BOTTOM);
						
						y += 22;
					}
					
					// Draws one marker per step of this level from its bit in clearedMask, using
					// the same level offset as updateUnlocks().
					int base = (levelIndex * 1);

					int x = (GameScreen.screenWidth >> 1);
					for(int i=0; i<1; ++i)
					{
						if((GameScreen.clearedMask & (1 << i + base)) != 0)
							g.drawImage(icons[1], x + (i << 5), y, Graphics.HCENTER | Graphics.VCENTER);
						else
							g.drawImage(icons[0], x + (i << 5), y, Graphics.HCENTER | Graphics.VCENTER);
					}

					// Once this level's unlock bit is set, text 45 is drawn in red over a black
					// copy offset by one pixel as a shadow.
					if((GameScreen.unlockedMask & (1 << levelIndex)) != 0)
					{
						String message = Assets.getText(45);

						g.setColor(0);
						g.drawString(message, (GameScreen.screenWidth >> 1) + 1, y + textCenter + 1, Graphics.HCENTER | Graphics.BOTTOM);
						
						g.setColor(0xff0000);
						g.drawString(message, (GameScreen.screenWidth >> 1), y + textCenter, Graphics.HCENTER | Graphics.BOTTOM);
					}
				break;
			}
		}
	}
}
