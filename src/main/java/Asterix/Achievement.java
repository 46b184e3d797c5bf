/*
 * Builds, when the class is initialized, a fixed table of eleven entries, each holding one of
 * Frame's animation arrays; each entry keeps the array reference Frame held at that moment.
 */
package Asterix;

public final class Achievement
{
	public final Frame[] animations;
	
	/**
	 * Only the animations are stored; both prerequisite arguments are ignored.
	 */
	public Achievement(Frame[] animations, int prerequisiteSlot, int prerequisiteTier)
	{
		this.animations = animations;
	}
	
	/**
	 * Entries keep the order listed here, so an index into this table selects the matching
	 * animation set.
	 */
	public final static Achievement[] achievements = new Achievement[]
	{
		new Achievement(Frame.playerAnimations, 1, 0),
		
		new Achievement(Frame.exitAnimations, 0, 0),
		
		new Achievement(Frame.enemyAnimations, 0, 0),
		
		new Achievement(Frame.blockAnimations, 0, 0),

		new Achievement(Frame.itemAnimations, 0, 0),
		
		new Achievement(Frame.dropperAnimations, 0, 0),
		
		new Achievement(Frame.leverAnimations, 0, 0),
		
		new Achievement(Frame.platformAnimations, 0, 0),

		new Achievement(Frame.effectAnimations, 0, 0),
		
		new Achievement(Frame.springboardAnimations, 0, 0),
		
		new Achievement(Frame.riderAnimations, 0, 0)	
	};
}
