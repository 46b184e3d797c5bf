/*
 * Plays the startup sequence and then sets GameScreen.nextState to 1. Phase 0 shows each splash
 * image centered on white for 1.5 seconds; phase 1 loads a scrolling background and slides three
 * images in and out step by step. start() must run before tick() or paint(), and loadFrame() loads
 * whatever the current phase and step need. tick() does nothing while a GameScreen transition is
 * running.
 */
package Asterix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen
{
	private int phase;
	private int step;
	
	private Image frame;
	
	private Image leftPart;
	private Image rightPart;
	private Image center;
	
	private long stepTime;
	
	private int leftX;
	private int rightY;
	private int centerX;
	
	public final void start()
	{
		clearImages();
		
		phase = 0;
		step = 0;
		
		loadFrame();
		
		stepTime = Utils.now();
	}
	
	public final void clearImages()
	{
		frame = null;
		leftPart = null;
		center = null;
		rightPart = null;
	}
	
	public final void loadFrame()
	{
		switch(phase)
		{
			case 0:
				switch(step)
				{
					// Step 3 matches no case, so the third image stays loaded and is shown for a
					// second 1.5-second interval before phase 1.
					case 0: frame = Assets.loadImage(98); break;
					case 1: frame = Assets.loadImage(99); break;
					case 2: frame = Assets.loadImage(100); break;
				}
				break;
				
			case 1:
				frame = null;
				
				ScrollingBackground.load(106);
				ScrollingBackground.setup(1, 1, 30);
				
				leftPart = Assets.loadImage(102);
				rightPart = Assets.loadImage(104);
				center = Assets.loadImage(103);
				
				// The left part starts just past the left edge; center, drawn horizontally
				// centered, starts just past the right edge.
				leftX = -leftPart.getWidth();
				rightY = -1;
				
				centerX = GameScreen.screenWidth + (center.getWidth()>>1);
				break;
		}
	}
	
	public final void tick()
	{
		if(GameScreen.transitionPhase != -1)
			return;
		
		switch(phase)
		{
			case 0:
				// show each splash image for 1.5 seconds
				if(Utils.now() < stepTime + 1500)
					return;
					
				++step;
				if(step == 4)
				{
					++phase;
					step = 0;
				}
				
				loadFrame();
				stepTime = Utils.now();
				return;
				
			case 1:
				ScrollingBackground.scroll();
				
				switch(step)
				{
					case 0:
						rightY += 4;
						
						int s;
						// The right part drops 4 pixels per tick until it reaches its own height
						// plus a third of it; a 30-pixel image stops at 40.
						if(rightY >= rightPart.getHeight() + (s = rightPart.getHeight()/3))
						{
							rightY = rightPart.getHeight() + s;
							++step;
						}
						break;
						
					case 1:
						centerX -= 8;
						if(centerX <= (GameScreen.screenWidth>>1))
						{
							centerX = (GameScreen.screenWidth>>1);
							stepTime = Utils.now();
							++step;
						}
						break;
						
					case 2:
						if(Utils.now() >= stepTime + 1500)
							++step;
						break;
						
					case 3:
						leftX += 4;
						
						// the left part pushes the center image out
						if((leftX + leftPart.getWidth()) >= (centerX - (center.getWidth()>>1)))
							centerX += 4;
					
						int swing;
						// On a 176-wide screen with a 60-wide left part, swing is 45 and leftX
						// stops at 43.
						if(leftX >= (GameScreen.screenWidth>>1) - (swing = ((leftPart.getWidth()/4)*3)))
						{
							leftX = (GameScreen.screenWidth>>1) - swing;
							stepTime = Utils.now();
							++step;
						}
						break;
						
					case 4:
						centerX += 4;
						
						if(centerX >= GameScreen.screenWidth + (center.getWidth()>>1))
							++phase;
						break;
				}
				return;
		}
		
		GameScreen.nextState = 1;
	}
	
	public final void paint(Graphics g)
	{
		int height;
		
		if(frame != null)
		{
			if(phase == 0)
			{
				g.setColor(0xffffff);
				g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				
				g.drawImage(frame, GameScreen.screenWidth>>1, (GameScreen.screenHeight + frame.getHeight())>>1, Graphics.HCENTER | Graphics.BOTTOM);
			}
			else
			{
				g.setColor(0);
				g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				
				g.setClip(0, (GameScreen.screenHeight - frame.getHeight())>>1, GameScreen.screenWidth, frame.getHeight());
				
				for(int i = 0; i<(GameScreen.screenWidth / frame.getWidth()) + 1; ++i)
					g.drawImage(frame, frame.getWidth()*i, (GameScreen.screenHeight + frame.getHeight())>>1, Graphics.LEFT | Graphics.BOTTOM);					
			}
			
			height = frame.getHeight();
		}
		else
		{
			// In phase 1 frame is null, so the background is painted and the images are placed
			// against a 128-pixel band.
			ScrollingBackground.paint(g);
			
			height = 128;
		}
		
		if(phase >= 1)
		{
			int y = (GameScreen.screenHeight + height)>>1;
			g.drawImage(leftPart, leftX, y, Graphics.LEFT | Graphics.BOTTOM);
			
			y = (GameScreen.screenHeight - height)>>1;
			g.drawImage(rightPart, (GameScreen.screenWidth>>1) + 16, y + rightY, Graphics.HCENTER | Graphics.BOTTOM);
			
			// Screens under 127 pixels tall put the center image near the bottom instead of at
			// mid-screen.
			if(GameScreen.screenHeight < 127)
				y = GameScreen.screenHeight - (center.getHeight()>>1) - 8;
			else
				y = (GameScreen.screenHeight)>>1;
				
			g.drawImage(center, centerX, y, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
