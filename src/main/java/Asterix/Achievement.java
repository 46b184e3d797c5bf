package Asterix;

public final class Achievement
{
	public final Frame[] rewards;
	
	/**
	 * Only rewards is stored; both prerequisite arguments are ignored.
	 */
	public Achievement(Frame[] rewards, int prerequisiteSlot, int prerequisiteTier)
	{
		this.rewards = rewards;
	}
	
	public final static Achievement[] achievements = new Achievement[]
	{
		new Achievement(Frame.firstRewards, 1, 0),
		
		new Achievement(Frame.secondRewards, 0, 0),
		
		new Achievement(Frame.thirdRewards, 0, 0),
		
		new Achievement(Frame.fourthRewards, 0, 0),

		new Achievement(Frame.fifthRewards, 0, 0),
		
		new Achievement(Frame.sixthRewards, 0, 0),
		
		new Achievement(Frame.seventhRewards, 0, 0),
		
		new Achievement(Frame.eighthRewards, 0, 0),

		new Achievement(Frame.ninthRewards, 0, 0),
		
		new Achievement(Frame.tenthRewards, 0, 0),
		
		new Achievement(Frame.eleventhRewards, 0, 0)	
	};
}
