import javax.microedition.lcdui.Graphics;

public final class TextLayout
{
	/**
	 * A break at '-' keeps the dash on the current line; space and newline are not kept.
	 */
	private static final char[] breakChars = new char[] {'\n', ' ', '-'}; // ways to break lines: a dash stays on its line
	
	
	public int flags;
	public final int iconId;	
	public int font; // font used for the text
	private int lineGap; // pixels separating lines; depends on the text style
	public final int layoutWidth;
	public final int layoutHeight;
	private int offsetX; // x of the box
	
	private int indentCount = 0; // lines placed beside the box
	private int boxOffset; // x of the text on lines beside the box
	private final int boxHeight; // box extent; lines starting above it sit beside the box
	private int firstLineY = 0; // vertical offset of the first line
	public int maxLineWidth = 0; // the width of biggest text line...
	
	public final int lineCount; // how many lines has the text...
	
	public String content;
	
	private int[] lineStarts = new int[5];	
	private int[] lineLengths = new int[5]; // initially allocate 5 lines lenght
	
	
	public TextLayout(String content, int width, int font, int flags, int iconId)
	{
		// A negative iconId argument is stored as -1, meaning no box is drawn.
		if (iconId >= 0) //if choosed icon is >= 0
			this.iconId = iconId;
		else
			this.iconId = -1;
		
		this.flags = flags;
		// this.font is the measuring font taken from the font parameter. this.iconId is the box
		// icon chosen by the iconId parameter.
		this.font = font;
		
		switch (this.flags & 3) // asign line separation given the text style
		{
			case 1:
				this.lineGap = 2;
				break;
			case 2:
				this.lineGap = 3;
				break;
			default:
				this.lineGap = 1;
		}
		
		int boxSize = 0;
		
		if (this.iconId >= 0) // if sent icon is valid...
		{
			boxHeight = AppState.iconSize(this.iconId, 1);
			boxSize = AppState.iconSize(this.iconId, 0);
		}
		
		else // boxHeight nonvalid...
		{
			boxHeight = 0;
		}
		
		// When the text does not sit beside the box, it starts below it, with the first-line
		// offset equal to the box extent.
		if ( (width <= boxSize) || ((this.flags & 0x80) == 0) || ((this.flags & 0x30) == 32) ) // text does not sit beside the box
			firstLineY = boxHeight;
		
		
		//> here text is wrapped into lines, using the dimension w
		if ( (content == null) || (content.length() == 0) ) // if the text is null or of lenght zero return 0
		{
			this.content = "";
			this.lineCount = 0;
		}
		else
		{
			this.content = content;			
			this.lineCount = wrapLines(width, boxSize); // get how many lines the text have (AND FILL: lineLengths & lineOffsets)
		}
		
		
		
		//> here the text is indented
		offsetX = 0;
		boxOffset = 0;

		
		// SEEK the line that has the longest width...
		int maxIndentWidth = 0;
		int i = 0;
		for (; i < indentCount; i++)
		{
			maxIndentWidth = Math.max (maxIndentWidth, AppState.measureText(this.font, this.content, lineStarts[i], lineLengths[i])); //maintain here the max indentWidth...
		}

		
		if (this.iconId >= 0) //if choosed icon is >= 0...
		{
			if ( (this.flags & 0x30) != 0) // has boxstyle?
				offsetX = ((this.flags & 0x30) == 32)? ((width - boxSize) >> 1) : (width - boxSize);
			
			switch (this.flags & 0xc) // what is the horizontal alignment of the whole line?
			{
				case 0:
					// Left aligned with the box on the left: the text starts boxSize+5 pixels in.
					if ( ((this.flags & 0x80) == 128) && ((flags & 0x30) == 0) ) // text has boxes in lines?...
						boxOffset = boxSize + 5; // then start right next to the box...
					break;

				case 4:
					boxOffset = width;
					if ( ((this.flags & 0x80) == 128) && ((flags & 0x30) == 16) ) // text has boxes in lines?...
						boxOffset = offsetX - 5;					
					break;

				case 8:
					if ( ((this.flags & 0x80) == 128) )
					{
						if ((flags & 0x30) == 0)
						{
							// Centered: the box and the widest indented line are centered as a
							// group. For example, width 100, box 10 and line 40 give offsetX
							// (100-55)/2 = 22.
							offsetX = (width - (boxSize + 5 + maxIndentWidth)) >> 1;
							boxOffset = offsetX + boxSize + 5;
						}
						if ((flags & 0x30) == 16)
						{
							offsetX = width - boxSize - ((width - (boxSize + 5 + maxIndentWidth)) >> 1);
							boxOffset = offsetX - 5;
						}						
					}
					break;
			}
		}
		
		
		// Flag 0x100 shrinks the layout to its widest line, and the box and text offsets move by
		// the freed width.
		if ((this.flags & 0x100) == 256) // layout shrinks to its widest line
		{
			if ((this.flags & 0xc) == 8)
			{
				boxOffset -= (width - maxLineWidth) / 2; // corremos boxOffset hasta meterlo pegado a la parte de adelante del longest word
				offsetX -= (width - maxLineWidth) / 2;
			}
			else if ((this.flags & 0xc) == 4)
			{
				boxOffset -= width - maxLineWidth;
				offsetX -= width - maxLineWidth;
			}

			layoutWidth = maxLineWidth;
		}
		else
		{
			layoutWidth = width;
		}
		
		// Height is at least the box extent, so a short text beside a tall box still covers the
		// box.
		layoutHeight = Math.max(lineCount * AppState.lineHeight(this.font) + firstLineY, boxHeight);
	}
	
	
	
	private final int wrapLines(int layoutWidth, int boxWidth)
	{
		boolean hasBox;
		
		int count = 0;
		int textOffset = 0;
		int textLength = this.content.length();
		
		int lineWidth;
		int lineOffset;
		int lineLength;
		int pieces;
		int wrapPos;
		
		int i;
		int k;
		
		while (textOffset < textLength) // for every line...
		{		
			// A line sits beside the box only while its top is above boxHeight and the box is not
			// centered.
			hasBox = ((flags & 0x30) != 32) && ((flags & 0x80) == 128) && (count * AppState.lineHeight(font) + firstLineY < boxHeight);

			if (hasBox) //if this line sits beside the box...
			{
				// Lines beside the box get the width less the box and its 5 pixel gap.
				lineWidth = layoutWidth - boxWidth - 5;
				indentCount++; // +1 more indented line (with box)
			}
			else
			{
				lineWidth = layoutWidth;
			}

			pieces = 0; // pieces of text already placed on this line
			lineOffset = textOffset; // caracter actual
			lineLength = textLength; // end of the line

			while (textOffset < textLength) // for every piece of the line...
			{
				// find the next break char; a dash stays on the line
				wrapPos = textLength;
				for (i = textOffset; i < textLength; i++)
				{
					for (k = 0; (k < breakChars.length) && (content.charAt(i) != breakChars[k]); k++) {}
					
					if (k < breakChars.length) // is the iterated char a break char?...
					{
						wrapPos = i;
						if (content.charAt(wrapPos) == '-')
							wrapPos++;
						break;
					}
				}
				
				
				// The fit test is strict: a piece exactly lineWidth wide does not fit.
				if (AppState.measureText(font, content, lineOffset, wrapPos - lineOffset) < lineWidth) // can hold this piece on the line?...
				{
					lineLength = wrapPos;
					textOffset = wrapPos;
					pieces++;
					
					if ((lineLength < textLength) && (content.charAt(lineLength) == '\n')) // a newline ends the line
						break;
					
					// skip the spaces after the piece
					for (; textOffset < textLength; textOffset++)
					{
						for (k = 0; (k < breakChars.length) && (content.charAt(textOffset) != breakChars[k]); k++) {}
						
						if ((k >= breakChars.length) || (content.charAt(textOffset) == '-') || (content.charAt(textOffset) == '\n'))
							break;
					}
					continue;
				}
				
				if (pieces == 0) // not even the first piece fits: cut it
				{
					// When even one word is too long, it is cut char by char at the last position
					// that fits. The line takes at least one char, which may still overflow.
					for (i = lineOffset; AppState.measureText(font, content, lineOffset, i - lineOffset + 1) < lineWidth; i++) {}

					lineLength = Math.max(i, lineOffset + 1);
					textOffset = lineLength;
				}
				
				break;
			}
			
			
			this.maxLineWidth = Math.max(maxLineWidth, AppState.measureText(this.font, this.content, lineOffset, lineLength - lineOffset) + ((hasBox == true)?(boxWidth + 5):0));		
			
			lineStarts = appendInt(lineStarts, count, lineOffset);
			lineLengths = appendInt(lineLengths, count, lineLength - lineOffset);
			
			count++;
			
			// A newline ending the line is consumed so that the next line does not start with it.
			if ((textOffset < textLength) && (content.charAt(textOffset) == '\n'))
				textOffset++;
			
			
			try	{
				// Sleeps about 1 ms per line, yielding the CPU while long texts are wrapped.
				Thread.sleep( 1 );
			} catch (InterruptedException e) {
				
			}
			
			
		}
		return count;
	}
	
	private int[] appendInt(int[] array, int index, int value)
	{		
		int[] newArray = array;
		
		// The arrays grow in steps of 5. The caller must store the returned array.
		if (array.length <= index)
		{
			newArray = new int[array.length + 5];
			System.arraycopy(array, 0, newArray, 0, array.length);
		}
		
		newArray[index] = value;		
		return newArray;		
	}		
	
	
	
	public final void drawLines(int x, int y, int color, int viewport, int first, int end, boolean drawBox)
	{
		AppState.setFontSpacing( this.font, this.lineGap ); // set line spacing
		
		AppState.setParam( 0, color );
		AppState.setParam( 1, viewport );
		
		
		if (first < 0)
			first = 0;
		
		if (end > this.lineCount)
			end = this.lineCount;

		
		int xOffset = 0;
		int xAlign = 0;
		boolean hasBox;
		
		int lineHeight = AppState.lineHeight(this.font);
		
		int yOffset = firstLineY + (first * lineHeight);
		
		for (int i = first; i < end; i++) //for every line...
		{
			// Lines whose top is above boxHeight are the ones placed beside the box.
			hasBox = (yOffset < boxHeight);
			
			if ( ((flags & 0xc) == 8 ) && !hasBox) // text is centered and has no box?
			{
				xOffset = x + (layoutWidth >> 1);
				xAlign = Graphics.TOP|Graphics.HCENTER;
			}
			else
			{
				xAlign = Graphics.TOP | Graphics.LEFT;
				
				switch ((flags & 0xc))
				{
					case 0:
						xOffset = x + (hasBox? boxOffset : 0);
						break;

					case 4:
						xOffset = x + (hasBox? boxOffset : layoutWidth);
						xAlign = Graphics.TOP|Graphics.RIGHT;
						break;

					case 8:
						xOffset = x + boxOffset;
						if ((flags & 0x30) != 0) // is a box except the one at the left?
							xAlign = Graphics.TOP|Graphics.RIGHT;
						break;
						
					default:
						// Unknown alignment values skip this line without advancing yOffset.
						continue;
				}
			}
			
			AppState.drawText(this.content, this.lineStarts[i], this.lineLengths[i], xOffset, y + yOffset, xAlign);
			
			// LINE ENDS!
			yOffset += AppState.lineHeight(this.font);
		}		
		
		if (drawBox && (this.iconId >= 0))
			AppState.drawIcon( x + offsetX, y, Graphics.TOP|Graphics.LEFT, iconId); //draw the focus symbol (or the bullet)
	}		
	
	
	
	public final void draw(int x, int y, int color, int viewport)
	{
		drawLines(x, y, color, viewport, 0, this.lineCount, true);
	}	
}
