package Asterix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * shows a portrait and types out a text message character by character
 */
 
public final class TextScroller
{
	private Sprite portrait; // the portrait drawn above the text
	
	/**
	 * the string to display; null until a message is shown
	 */
	private String text;
	
	/**
	 * the number of text chars shown so far
	 */
	private int charIndex;
	
	/**
	 * the Y offset to scroll the text at
	 */
	private int textY;
	
	/**
	 * the time the text was last advanced
	 */
	private long lastTick;

	private long endTime;
	private int linger;
	
	private boolean flip;
	private boolean finished;

	/**
	 * sets the text to null
	 */
	TextScroller()
	{
		this.text = null;
		this.portrait = null;
		this.flip = false;
		this.finished = true; //nothing to show yet
		
		this.lastTick = Utils.now();
	}

	/**
	 * set the text to scroll; the portrait switches sides on each call
	 */
	public final void show(String text, Image portraitFrame, int linger)
	{
		// The portrait changes side on every call, even for the same text.
		this.flip = !this.flip;
		
		this.text = text;
		this.portrait = new Sprite(portraitFrame, portraitFrame.getWidth(), portraitFrame.getHeight());
		
		this.lastTick =  Utils.now();
		this.endTime = 0;
		this.linger = linger;
		
		// Starts at one character, so something shows straight away.
		this.charIndex = 1;
		this.textY = GameScreen.textOffset; 
		
		this.finished = false;
	}

	/**
	 * advances the text; tells if the current message has scrolled to its end or was skipped
	 */
	public final boolean isFinished()
	{
		if(this.text == null)
			return this.finished;
			
		// Once the last character is out, the text waits linger ms before it counts as finished.
		if(this.endTime != 0)
		{
			if(Utils.now() >= this.endTime)
				this.finished = true;
		}
		else if(Utils.now() >= this.lastTick + 50)
		{
			this.charIndex++;
			
			if(this.charIndex >= this.text.length())
				this.endTime = Utils.now() + this.linger;
			else
				this.lastTick = Utils.now();
		}
		
		// Key 16 skips the rest of the message and any linger time.
		if(GameScreen.lastKey == 16)
			this.finished = true;
		
		return this.finished;
	}

	/**
	 * draw the portrait and the part of the string shown so far
	 */
	public final void paint(Graphics g)
	{
		//clear the surface
		g.setColor(0);
		g.fillRect(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
		
		if(this.portrait == null)
			return;
		
		this.portrait.setPosition(
			(this.flip)  ? 0 : GameScreen.screenWidth - this.portrait.getWidth(),
			0);
			
		this.portrait.paint(g);
		
		if(this.text == null)
			return;

		g.setColor(0xffffff);
		
		int font_h = GameScreen.font.getHeight();
		
		int offsetY       = this.portrait.getHeight();
		g.setClip(0, offsetY, GameScreen.screenWidth, GameScreen.screenHeight - offsetY);
		
		int x = 0;
		int y = offsetY + font_h/2;
		// Only the first charIndex characters are laid out, capped at the text length.
		for(int i = 0, ii = ((this.charIndex < this.text.length()) ?
			this.charIndex : this.text.length()); ;)
		{
			int j = i;
		
			// take the next word, up to a space or line break
			char c;
			do
			{
				c = this.text.charAt(i++);
			}
			while(i != ii && c != '\n' && c != ' ');
			
			// A trailing line break is left out of the drawn word; a trailing space stays and adds
			// to the width.
			String part = this.text.substring(j, (c == '\n') ? i - 1 : i);
			
			if(x + GameScreen.font.stringWidth(part) > GameScreen.screenWidth - 8)
			{
				x = 0;
				
				y += font_h;
				
				// textY only ever shrinks, so each paint can scroll further up while lines pass
				// the bottom.
				if(y + font_h + this.textY >= GameScreen.screenHeight)
				{
					// scroll up one line once the text reaches the bottom
					this.textY -= font_h;
				}
			}
			
			g.drawString(part, x, y + font_h/2 + this.textY, Graphics.LEFT | Graphics.BOTTOM);

			if(c == '\n')
			{
				x = 0;
				
				y += font_h;
				
				if(y + font_h + this.textY >= GameScreen.screenHeight)
				{
					// scroll up one line once the text reaches the bottom
					this.textY -= font_h;
				}
			}
			else
			{
				x += GameScreen.font.stringWidth(part);
			}
			
			if(i == ii)
				break;
		}
	}
}
