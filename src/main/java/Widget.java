public final class Widget
{
	public ScrollMenu style = null; // style whose properties are used when an attribute is not set here
	public boolean visible = true;
	public int slot = -1;
	public TextLayout textLayout;
	
	public int[] attrs;
	
	
	public String text = null;
	
	public int extraSize;
	
	// C H E C K . . .
	public final int 	preferredWidth()
	{
		// Attribute 5 equal to 256 means sized to its text: width is the widest line plus padding
		// attributes 13 and 14.
		if (getAttr(5) == 256) // sized to its text?
		{
			if (textLayout != null) //and has a textLayout...
				return (textLayout.maxLineWidth + getAttr(13) + getAttr(14)); //return its maxLineWidth + horizontal padding
			if (style != null) //not has a layout...
				return (style.getInnerWidth()); //return inner width!
		}
		else
		{
			// Unless attribute 8 equals 4096, the explicit width in attribute 10 wins.
			if (getAttr(8) != 4096)
				return getAttr(10); // return the width property
			if (style != null)
				return style.getInnerWidth(); //return inner width
		}
		
		return 0;		
	}

	public final int	preferredHeight() // return the height of the text
	{
		int lytHeight = ((textLayout != null)?textLayout.layoutHeight:0); // get the textlayout layoutheight...

		// Height is the layout height plus the vertical paddings in attributes 11 and 12.
		return lytHeight + getAttr(11) + getAttr(12);
	}
	
	// R E N D E R
	public final void 	paint(int x, int y, boolean focus)
	{
		TextLayout txtlyt = null;
		if ( (txtlyt = textLayout) == null )
			return;
		
		if ( getAttr(5) == 256 )
			x -= ((txtlyt.layoutWidth - txtlyt.maxLineWidth) >> 1);
		
		// The color attribute depends on both state flags: 15 visible, 18 visible with focus, 19
		// hidden, 20 hidden with focus.
		txtlyt.draw (x + getAttr(13), y + getAttr(11), getAttr(visible? (focus? 18 : 15) : (focus? 20 : 19)), getAttr(16));
	}

	// C H E C K S
	public final boolean isBound() // checks if the widget is bound to a slot
	{
		if (slot != -1)
			return true;
		else
			return false;
	}
	
	public final boolean handleKey(int keyCode) // checks if the widget handles the key itself
	{
		return (false);
	}
	
	
	// S E T T E R S
	public final void setAttr(int propId, int value)
	{
		attrs = ScrollMenu.writeProperty(propId, value, attrs, 1);
	}
	
	// G E T T E R
	public final int getAttr(int propId)
	{
		int value;
		
		// Attributes not set on this widget are read from the style's layoutProperties. If there
		// is no style, attrs is read directly.
		if ((ScrollMenu.isPropertySet(propId, attrs) == false) && (style != null)) // no seteada?
			value = ScrollMenu.readProperty(propId, style.layoutProperties, 1); // buscar en el estilo...
		else
			value = ScrollMenu.readProperty(propId, attrs, 1);
		
		return (value);
	}		

	// L A Y O U T
	public final void layoutText(String text, int iconId)
	{
		TextLayout txtlyt;
		
		if (text == null) //text is null?
			text = ""; //give it "" if null
		
		txtlyt = textLayout;
		// textLayout is cleared so preferredWidth uses the style width rather than the old
		// layout's line width.
		textLayout = null;
		
		int w = preferredWidth() - (getAttr(13) + getAttr(14));//get the size of the text drawing space excluding paddings
		
		textLayout = txtlyt; //rescue layout before deletion
		
		int flags = 0;
		// Attributes 0 through 8 are ORed into one layout flag word.
		for (int i = 0; i < 9; i++) //put among all textparts properties, and the layout properties in an OR operation
			flags |=  getAttr (i);
		
		textLayout = new TextLayout (text, w, getAttr(9), flags, iconId);
	}
	
	
	public Widget() {}	
	
	public Widget (String text, int iconId, ScrollMenu style, int slot)
	{
		this.style = style;
		this.slot = slot;

		layoutText(text, iconId);
	}	
}
