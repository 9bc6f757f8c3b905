import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font drawn from one sheet image, either in fixed cells (kind 0) or with per-glyph
 * rectangles (kind 1). Characters it lacks go to the fallback chain.
 */
public final class FontInstance
{
	// TYPE
	private int		kind;
	
	// COMMON
	private Image	image;
	/**
	 * Shared by both kinds for vertical anchoring and the per-glyph clip height.
	 */
	public int 	cellHeight;
	public int 	spacing;
	
	// BFM_FIXED
	private int 	cellWidth;
	/**
	 * Glyphs per sheet row; drawGlyph turns an index into column and row with it.
	 */
	private int 	columns;
	
	// BFM_PROPORTIONAL
	private int[][] glyphRects;
	/**
	 * Only consulted for kind 1, since kerningPair returns 0 for fixed fonts.
	 */
	private boolean kerning;
	
	
	// CHARS
	private char 	firstChar;
	private int 	lastIndex; // count of mapped characters, the last one has index lastIndex - 1
	
	// FALLBACK FONT
	public FontInstance fallback;
	


// ----------------------------------------------------------------------------
// CONSTRUCTORS
// ----------------------------------------------------------------------------

	// F I X E D
	public static final FontInstance newFixed(Image image, int cellHeight, int spacing, char firstChar, int lastIndex, int cellWidth, int columns)
	{
		// Kind 0 selects fixed cells; the unused proportional fields are passed as null and false.
		return new FontInstance(0, image, cellHeight, spacing, firstChar, lastIndex, cellWidth, columns, null, false);
	}
	
	// P R O P O R T I O N A L
	public static final FontInstance newProportional(Image image, int cellHeight, int spacing, char firstChar, int lastIndex, int[][] glyphRects, boolean kerning)
	{
		// Kind 1 selects per-glyph rectangles; cellWidth and columns are -1 because they are never
		// read for this kind.
		return new FontInstance(1, image, cellHeight, spacing, firstChar, lastIndex, -1, -1, glyphRects, kerning);
	}
	
	
// ----------------------------------------------------------------------------
// PRIVATE CONSTRUCTOR
// ----------------------------------------------------------------------------
	private FontInstance(int kind, Image image, int cellHeight, int spacing, char firstChar, int lastIndex, int cellWidth, int columns, int[][] glyphRects, boolean kerning)
	{
		this.kind = kind;
		
		// common
		this.image = image;
		this.cellHeight	= cellHeight;
		this.spacing = spacing;
		
		// Any other kind leaves firstChar and lastIndex at 0, so glyphIndex maps no character.
		if ((this.kind == 0) || (this.kind == 1))
		{
			this.firstChar = firstChar;
			this.lastIndex = lastIndex;
		}
		
		switch (this.kind)
		{
			// There is no break here, so a fixed font also receives glyphRects and kerning, which
			// are null and false from newFixed.
			case 0: // FIXED
				this.cellWidth = cellWidth;
				this.columns = columns;

			case 1: // PROPORTIONAL
				this.glyphRects = glyphRects;
				this.kerning = kerning;
				break;
		}
	}

	
		
// ----------------------------------------------------------------------------
// A P I
// ----------------------------------------------------------------------------
	public final void drawString(Graphics g, String s, int x, int y, int anchor)
	{
		int xIncrement;
		int i;
		int k;

		char thisChar;
		char prevChar;
		
		// An empty string returns before any alignment or drawing.
		if ( (i = s.length()) == 0 ) // if is an empty string...
			return;
			
		
		// get the x initial position every time
		x = alignStringX(s, x, anchor);
		
		switch ( kind )
		{
			case 0: // fixed
				// Every char takes one cell slot, mapped or not. For example, cellWidth 7 and
				// spacing 1 put char k at x + 8k.
				xIncrement = cellWidth + spacing;
				
				
				// draw every character
				for (k = 0; k < i; k++)
					drawCharAligned(g, s.charAt(k), (x + (k * xIncrement)), y, anchor);
				
				break;
				
				
			case 1: // proportional
				// xIncrement holds the last kerning value and is reset only when kerning is on, so
				// with kerning off it stays 0 for every glyph.
				xIncrement = 0;
				
				for (k = 0; k < i; k++)
				{
					thisChar = s.charAt(k);
					if (k > 0)
					{
						prevChar = s.charAt(k - 1);
						if (kerning)
							xIncrement = kerningPair(prevChar, thisChar);
					}
					
					// Kerning shifts the glyph being drawn and the pen advance by the same amount,
					// so the whole rest of the line moves with it.
					drawCharAligned(g, thisChar, (x + xIncrement), y, anchor);
					// The pen moves by advance plus kerning plus spacing. For example, advance 6,
					// kerning -1 and spacing 1 move the next glyph 6 pixels right.
					x += advanceOf(thisChar) + xIncrement + spacing;
				}
				
				break;
				
			default:
				return;
		}
	}
	
	
	/**
	 * k is an offset and n a count into C. Drawing stops at the first zero char, and the range is
	 * clamped to the array length.
	 */
	public final void drawChars(Graphics g, char[] C, int k, int n, int x, int y, int anchor)
	{
		// clamp count n and offset k to acceptable limits, avoiding ArrayIndexOutOfBounds
		n = clampCount(C, k, n);
		// Negative offsets are raised to 0 only after the count has been clamped.
		k = (k >= 0)?k:0;
		
		
		// D R A W		
		int xIncrement;
		int i;

		char thisChar;
		char prevChar;
		
	
		
		
		// get the x initial position every time
		x = alignCharsX(C, k, n, x, anchor);
		
		switch ( kind )
		{
			case 0: // fixed
				xIncrement = cellWidth + spacing;
				
				// draw every character
				for (i = 0; i < n; i++, k++)
					drawCharAligned(g, C[k], (x + (i * xIncrement)), y, anchor);
				break;
				
				
			case 1: // proportional
				xIncrement = 0;
				
				for (i = 0; i < n; i++, k++)
				{
					thisChar = C[k];
					if (i > 0)
					{
						// C[k-1] is the char drawn on the previous pass because k and i advance
						// together.
						prevChar = C[k - 1];
						if (kerning)
							xIncrement = kerningPair(prevChar, thisChar);
					}
					
					drawCharAligned(g, thisChar, (x + xIncrement), y, anchor);
					x += advanceOf(thisChar) + xIncrement + spacing;
				}
				
				break;
				
			default:
				return;
		}		
	}
	
	
	public final void drawGlyph(Graphics g, char c, int x, int y)
	{
		int c2;
		
		switch (kind)
		{
			case 0: // fixed size
				if ((c2 = glyphIndex(c)) < 0) //if there isnt a mapped character...
					return;
				
				// Glyph index c2 maps to a grid cell. For example, index 17 with 8 columns gives
				// column 1 and row 2.
				int w = c2 % columns; // the column
				int h = c2 / columns; // the row
				
				// The whole sheet is drawn shifted so that the wanted cell lands at x,y. The clip
				// set by drawCharAligned hides the other cells.
				g.drawImage(image, x - (cellWidth * w), y - (cellHeight * h) , Graphics.LEFT|Graphics.TOP );
				break;
				
				
			case 1: // proportional
				if ((c2 = glyphIndex(c)) < 0) //if there isnt a mapped character...
					return;
				
				// glyphRects rows hold the sheet x, the sheet y and the advance of each glyph. The
				// sheet is shifted the same way as for fixed fonts.
				g.drawImage(image, x - (glyphRects[c2][0]), y - ((glyphRects[c2][1])), Graphics.LEFT|Graphics.TOP );
				break;				
		}		
	}
	
	

	
	public final int advanceOf(char c)
	{
		if ( hasGlyph(c) ) //if that char is mapped...
		{
			switch ( kind )
			{
				case 0: // fixed size
					// Spacing is not part of the advance; the callers add it.
					return cellWidth;
					
				case 1: // proportional
					// Column 2 of the glyph rectangle is the advance width.
					return glyphRects[ glyphIndex(c) ][2];
			}
		}
		else if (fallback != null) //if that char is not mapped but fallback font actives...
		{
			// Unmapped chars take their width from the fallback chain. With no fallback their
			// width is 0.
			return fallback.advanceOf (c);
		}
		
		return 0;
	}
	
	private int glyphIndex(char c)
	{
		int i = c - firstChar;
		
		// Lower-case letters are mapped onto upper-case glyphs when the font starts at or before
		// 'A' and its range ends before 'z'. For example, 'b' becomes the index of 'B'.
		if ( (c >= 'a') && (c <= 'z') )
		{
			// For example, firstChar ' ' (32) with lastIndex 64 ends at 96 <= 'z', so lower case
			// folds onto upper case. A font that already reaches 'z' keeps its own lower-case
			// glyphs.
			if ( (firstChar <= 'A') && ((firstChar + lastIndex) <= 'z') )
				i -= 32;
		}
		
		// Valid indices run from 0 through lastIndex - 1, one per glyph row of the font file.
		if ( (i >= 0) && (i < lastIndex) )
			return i;
		else
			return -1;
	}	
	
	private boolean hasGlyph(char c)
	{
		if ( glyphIndex( c ) != -1) //if glyph index is found...
			return true;
		else
			return false;
	}
	
	
	
	// just returns the width of a text using this font
	public final int stringWidth(String s)
	{
		switch (kind)
		{
			case 0:
				// Fixed width is n cells plus n-1 gaps, so an empty string gives -spacing rather
				// than 0.
				return (s.length() * (cellWidth + spacing)) - spacing;
				
			case 1:
				if ( (s.length()) == 0)
					return 0;
				
				int xIncrement = 0;
				int width = 0;
				int i;
				char thisChar;
				char prevChar;
				
				for (i = 0; i < s.length(); i++)
				{
					thisChar = s.charAt(i);
					if (i > 0)
					{
						prevChar = s.charAt(i - 1);
						if (kerning)
							xIncrement = kerningPair(prevChar, thisChar);
					}
					// Unmapped chars add the fallback's advance, or 0, the same amounts drawString
					// moves by.
					width += advanceOf(thisChar) + xIncrement + spacing;
				}
				
				// Trailing spacing is removed so that the width ends at the last glyph.
				return width - spacing;
				
			default:
				return 0;
		}
	}
	
	public final int charsWidth(char[] C, int k, int n)
	{
		switch (kind)
		{
			case 0:
				// n is used as given here, with no clamping. Callers in this class pass the count
				// already clamped by clampCount.
				return (n * (cellWidth + spacing)) - spacing;
				
			case 1:
				if (n == 0)
					return 0;
				
				int xIncrement = 0;
				int width = 0;
				int i;
				char thisChar;
				char prevChar;
				
				for (i = 0; i < n; i++, k++)
				{
					thisChar = C[k];
					if (i > 0)
					{
						prevChar = C[k - 1];
						if (kerning)
							xIncrement = kerningPair(prevChar, thisChar);
					}
					width += advanceOf(thisChar) + xIncrement + spacing;
				}
				
				return width - spacing;
				
			default:
				return 0;
		}		
	}	
	
	
	
// ----------------------------------------------------------------------------
// "PRIVATE" API
// ----------------------------------------------------------------------------

	// 1) draws a single character
	public final void drawCharAligned(Graphics g, char c, int x, int y, int anchor)
	{
		if ( hasGlyph(c) ) // has char?
		{			
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
						
			
			// VCENTER is tested before BOTTOM. TOP and BASELINE both leave the glyph's top at y.
			if ( (anchor & Graphics.VCENTER) != 0  ) // anchored to vertical center of text?
			{
				// VCENTER moves the cell up by half its height. For example, a cell height of 11
				// moves it up 5.
				y -= (cellHeight >> 1);
			}
			else if ( (anchor & Graphics.BOTTOM) != 0  ) // the text should snap its bottom to y?
			{
				y -= cellHeight;
			}			
			
			
			// Clipping to one glyph cell keeps the rest of the sheet image off screen.
			// Intersecting with the current clip keeps the caller's bounds.
			g.clipRect( x, y, advanceOf(c), cellHeight );
			if  ( (g.getClipWidth() > 0) && (g.getClipHeight() > 0) ) // if there's clip available...
			{
				drawGlyph( g, c, x, y );
				// The caller's clip is restored on both branches, so the clip after this call is
				// always the same as before it.
				g.setClip( clipX, clipY, clipWidth, clipHeight );
			}
			else // if not, restore clipping and do not draw a single (unnecessary) pixel
				g.setClip( clipX, clipY, clipWidth, clipHeight );
		}
		else if (fallback != null)
		{
			// Missing glyphs are drawn by the fallback font using that font's own metrics.
			fallback.drawCharAligned(g, c, x, y, anchor);
		}
	}

	

	// C H E C K S
	public final int clampCount(char[] C, int k, int n) //given a char array and a pair "offset" and "count", returns the count readjusted to avoid ArrayIndexOutOfBounds
	{
		int i = 0;
		
		// Counting stops at n chars, at the array end or at the first zero char, whichever comes
		// first.
		while ( (i < n) && ((k + i) < C.length) && (C[k+i] != 0) ) //checks no over-the-array, no over-count and no zero-char (first match ends the 'word')
			i++;

		// i never exceeds n, so this keeps i.
		n = (i < n)?i:n; // assign count the minimum between i and n
		
		// The result never reaches past C.length - k.
		return (k + n < C.length)?n:(C.length - k);		
	}
	
	
	public final int alignStringX(String s, int x, int anchor)
	{
		// RIGHT moves the start left by the full width. HCENTER moves it by half the width,
		// rounded down.
		if ( (anchor & Graphics.RIGHT) != 0 )
			x-=stringWidth(s); // subtract the whole text width...
		else if ( (anchor & Graphics.HCENTER) != 0 )
			x-=(stringWidth(s) >> 1);
			
		return x;
	}

	public final int alignCharsX(char[] C, int k, int n, int x, int anchor)
	{
		if ( (anchor & Graphics.RIGHT) != 0 )
			x-=charsWidth(C, k, n); // subtract the whole text width...
		else if ( (anchor & Graphics.HCENTER) != 0 )
			x-=(charsWidth(C, k, n) >> 1);
			
		return x;
	}

	
	public final int kerningPair(char a, char b)
	{
		if (kind == 0) //if fixed font, forget kerning
			return 0;
		
		// Pair table keyed by the first char. The returned value is added to the gap before the
		// second char; negative values pull the pair closer.
		switch ( a )
		{
			case 'A':
			case 'a':
			case 'L':
			case 'l':
				switch ( b )
				{
					case 'W': 
					case 'w': return -1;

					case 'T': 
					case 't': 
					case 'V': 
					case 'v': 
					case 'Y': 
					case 'y': return -2;
				}				
				break;
				
			case 'T': 
			case 't': 
			case 'V': 
			case 'v': 
			case 'w': 
			case 'W': 
			case 'Y': 
			case 'y':
				switch ( b )
				{
					case '.': 
					case ',': 
					case 'A': 
					case 'a': 
					case 'J': 
					case 'j': return -1;							
				}
				break;
		}
		
		return 0;
	}
	
	
	
// ----------------------------------------------------------------------------
// LOAD FONT FROM RESOURCE
// ----------------------------------------------------------------------------


	public static final FontInstance loadFont(ResourceLoader2 resman, int id, int spacing) // load font, no kerning
	{
		// A zeroed insets array is passed. The loader shown here never reads insets.
		return loadFont(resman, id, spacing, new int[4], false);
	}
	
	
	
	public static final FontInstance loadFont(ResourceLoader2 resman, int id, int spacing, boolean kerning) // load font, define if want kerning
	{
		return loadFont(resman, id, spacing, new int[4], kerning);
	}
	
	
	
	public static final FontInstance loadFont(ResourceLoader2 resman, int id, int spacing, int[] insets, boolean kerning)
	{
		FontInstance font;
		// Stays null if openStream throws, so finally skips the close.
		InputStream in = null;
	
		try
		{
			in = resman.openStream(id);
			
			// ImageID
			int imageId = (in.read() & 0xFF) | ((in.read() & 0xFF) << 8);
			
			// Type
			int type = (in.read() & 0xFF) | ((in.read() & 0xFF) << 8);
			
			// cellheight & load image
			int cellHeight = (in.read() & 0xFF) | ((in.read() & 0xFF) << 8);				
			// The image is loaded before the type is checked, so an invalid type still causes an
			// image load.
			Image image = resman.loadImage(imageId);
			
			// validate type
			if ((type != 0) && (type != 1))
				return null;
			
			// chars
			char firstChar = (char)(in.read() & 0xFF);
			int lastIndex  = (in.read() & 0xFF) | ((in.read() & 0xFF) << 8);
			
			
			// TYPE SPECIFIC: fixed or proportional
			switch (type)
			{
				case 0: // fixed
					int cellWidth = (in.read() & 0xFF) | ((in.read() & 0xFF) << 8);
					int columns   = (in.read() & 0xFF) | ((in.read() & 0xFF) << 8);
					font = newFixed(image, cellHeight, spacing, firstChar, lastIndex, cellWidth, columns);					
					
					break;

				case 1: // proportional
					// lastIndex rows are read, one for each index glyphIndex accepts.
					int[][] glyphRects = new int[lastIndex][3];
					
					for ( int i = 0; i < lastIndex; i++ )
					{
						for ( int j = 0; j < 3; j++ )
						{
							glyphRects[i][j] = (in.read() & 0xFF) | ((in.read() & 0xFF) << 8);
						}
					}
					font = newProportional(image, cellHeight, spacing, firstChar, lastIndex, glyphRects, kerning);
					break;
				default:
					return null;
			}

			// finally still closes the stream on this return and on the null returns above.
			return font;			
		}
		catch(IOException e)
		{
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch(IOException e)
			{
			}
		}

		// Any IOException while reading results in null.
		return null;
	}	
	
}
