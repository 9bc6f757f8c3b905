/**
 * Boxer profile record: the name in two parts (label, text), fight stats, AI weights and the
 * skin, gloves, shorts and boots palette indices. A palette value of -1 means unset.
 */
public final class LabeledText
{
	public int	guardReach;
	

	
	private String label;
	private String text;
	public short speed;
	public short power;
	public int stamina;
	public short endurance;
	public int reach;	
	
	public short defense;
	public short attackWeight;
	public short feintWeight;	
	public short defenseWeight;
	public short reactionTime;
	public short actionDelay;
	public short comboWeight;
	public int frames;
	public int duration;
	
	public byte skinPalette = -1;
	public byte glovesPalette = -1;
	public byte shortsPalette = -1;
	public byte bootsPalette = -1;
	
	
	/**
	 * Copies every field one by one into a new instance. The two strings are shared, which is
	 * harmless because Java strings are immutable.
	 */
	public final LabeledText copy()
	{
		LabeledText cp = new LabeledText();

		cp.label = this.label;
		cp.text = this.text;
		cp.speed = this.speed;
		cp.power = this.power;
		cp.stamina = this.stamina;
		cp.endurance = this.endurance;
		cp.reach = this.reach	;

		cp.guardReach = this.guardReach;
		cp.defense = this.defense;
		cp.attackWeight = this.attackWeight;
		cp.feintWeight = this.feintWeight;	
		cp.defenseWeight = this.defenseWeight;
		cp.reactionTime = this.reactionTime;
		cp.actionDelay = this.actionDelay;
		cp.comboWeight = this.comboWeight;
		cp.frames = this.frames;
		cp.duration = this.duration;

		cp.skinPalette = this.skinPalette;
		cp.glovesPalette = this.glovesPalette;
		cp.shortsPalette = this.shortsPalette;
		cp.bootsPalette = this.bootsPalette;
		
		return cp;
	}
	

	/**
	 * Throws NullPointerException if no label was ever set. Among these accessors, only
	 * getTextLength tolerates a null value.
	 */
	public final String getLabel()
	{
		return label.trim();
	}


	/**
	 * Counts the stored text, which the setters already trimmed, so it matches getText().length()
	 * once text is set.
	 */
	public final int getTextLength()
	{
		return (text == null)?0:text.length();
	}
	
	public final String getText()
	{
		return text.trim();
	}
	
	public final void setLabel(String s)
	{
		label = s.trim();
	}
	
	/**
	 * Trims on store, so " Ali " is kept as "Ali" and getTextLength then returns 3.
	 */
	public final void setText(String s)
	{
		text = s.trim();
	}		
	
	public final void setText(char[] text)
	{
		this.text = new String(text).trim();
	}	
	
}
