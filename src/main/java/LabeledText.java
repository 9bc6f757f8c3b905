/**
 * Text record holding a label, text, layout hints and slot indices. A slot value of -1 means
 * unset.
 */
public final class LabeledText
{
	public int	value;
	

	
	private String label;
	private String text;
	public short widthHint;
	public short heightHint;
	public int color;
	public short left;
	public int flags;	
	
	public short top;
	public short right;
	public short bottom;	
	public short padding;
	public short spacing;
	public short actionDelay;
	public short index;
	public int frames;
	public int duration;
	
	public byte fontSlot = -1;
	public byte iconSlot = -1;
	public byte soundSlot = -1;
	public byte animSlot = -1;
	
	
	/**
	 * Shallow copy: the strings are shared, which is harmless because Strings are immutable.
	 */
	public final LabeledText copy()
	{
		LabeledText cp = new LabeledText();

		cp.label = this.label;
		cp.text = this.text;
		cp.widthHint = this.widthHint;
		cp.heightHint = this.heightHint;
		cp.color = this.color;
		cp.left = this.left;
		cp.flags = this.flags	;

		cp.value = this.value;
		cp.top = this.top;
		cp.right = this.right;
		cp.bottom = this.bottom;	
		cp.padding = this.padding;
		cp.spacing = this.spacing;
		cp.actionDelay = this.actionDelay;
		cp.index = this.index;
		cp.frames = this.frames;
		cp.duration = this.duration;

		cp.fontSlot = this.fontSlot;
		cp.iconSlot = this.iconSlot;
		cp.soundSlot = this.soundSlot;
		cp.animSlot = this.animSlot;
		
		return cp;
	}
	

	public final String getLabel()
	{
		// Throws if the label was never set, since label starts as null.
		return label.trim();
	}


	public final int getTextLength()
	{
		// Unlike getText, this accepts a null text and returns 0.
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
	
	public final void setText(String s)
	{
		// Stored text is always trimmed, so leading and trailing whitespace never reaches layout.
		text = s.trim();
	}		
	
	public final void setText(char[] text)
	{
		this.text = new String(text).trim();
	}	
	
}
