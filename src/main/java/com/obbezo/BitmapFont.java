/*
 * Draws and measures text either with a platform font or with a bitmap glyph sheet, and wraps text
 * into lines that fit a width. Slot 0 is the platform font. Each load call fills the next slot
 * with a sheet image and a sorted table of packed 64-bit glyph records, then returns that slot's
 * id. setFont picks the slot that every later draw, width, height and wrap call reads through
 * currentFont, so a caller loads first and selects the returned id before drawing. The recoloring
 * load edits the PNG palette bytes and rewrites that chunk's CRC before decoding the image.
 */
package com.obbezo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont implements TextRenderer, LocaleCodes, GameCallbacks
{	

	/**
	 * Per-slot line height, baseline and glyph table, all indexed by the id a load returns.
	 */
	private int[] heights; 
	private int[] baselines;
	/**
	 * Each record packs the char code in bits 48-63, the glyph's sheet x and y in 40-47 and 32-39,
	 * width in 24-31, height in 16-23, spacing in 8-15 and padding in 0-7; e.g.
	 * 0x00410A1406080100L is 'A' at (10,20), 6 wide, 8 high, spacing 1, padding 0.
	 */
	private long[][] glyphs;
	Font font;

	private final int defaultKind=0;
	/**
	 * Ten slots in all; slot 0 is the platform font, so nine sheets fit before nextIndex runs past
	 * the arrays.
	 */
	private final int maxFonts=10;
	private Image[] glyphImages;
	/**
	 * Next free slot; it starts at 1 so a load never overwrites slot 0.
	 */
	private byte nextIndex=1;
	private byte currentFont = defaultKind;

	/**
	 * The PNG palette chunk type, searched for in the raw sheet bytes.
	 */
	private final byte[] paletteTag;
	private final byte sentinel;

	public BitmapFont()
	{
		this.paletteTag="PLTE".getBytes();
                this.sentinel=100;
		// The font used whenever slot 0 is selected.
		font=Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		glyphImages = new Image[maxFonts];
		glyphs = new long[maxFonts][];
		heights = new int[maxFonts];
		baselines = new int[maxFonts];
	}

	/**
	 * Returns the slot id to pass to setFont. The metadata holds a signed byte height, a
	 * signed byte baseline, an unsigned count from 0 to 255, then one 64-bit record per glyph in
	 * ascending char order. The slot is used up and its id returned even if reading stops on an
	 * IOException.
	 */
	public byte loadGlyphs(int key, boolean noCache) {
		DataInputStream spriteStream= null;
		DataInputStream metaStream= null;
		{
			// Failures fetching the two streams are swallowed, which leaves the stream variables
			// null.
			try
			{
				Object[] streams=(Object[]) GameMidlet.instance.resourceStore.getResource(key, noCache);
				spriteStream=new DataInputStream((ByteArrayInputStream) streams[0]);
				metaStream=new DataInputStream((ByteArrayInputStream)streams[1]);

			}
			catch (Exception e)
			{
			}
		}
		try
		{
			byte[] bytes = GameMidlet.instance.resourceStore.readAll(spriteStream);
			glyphImages[nextIndex]=Image.createImage(bytes,0,bytes.length);
			heights[nextIndex]=metaStream.readByte();
			baselines[nextIndex]=metaStream.readByte();
			int glyphsLen=metaStream.readUnsignedByte();
			glyphs[nextIndex]=new long[glyphsLen];
			int charIndex=0;
			while(charIndex<glyphsLen)
			{
				// Records must arrive in ascending char order because findGlyphIndex
				// binary-searches them.
				glyphs[nextIndex][charIndex]=metaStream.readLong();
				charIndex++;
			}
		}
		catch (IOException e)
		{
		}
		finally
		{
			try {
				if (metaStream != null) metaStream.close();
			} catch (IOException e) { }
		}

		nextIndex++;
		return (byte) (nextIndex-1);
	}

	public byte loadGlyphsRecolored(int key, boolean noCache,int oldColor,int newColor) {
		ByteArrayInputStream spriteStream= null;
		DataInputStream metaStream= null;
		{
			try
			{
				Object[] streams=(Object[]) GameMidlet.instance.resourceStore.getResource(key, noCache);
				spriteStream=(ByteArrayInputStream) streams[0];
				metaStream=new DataInputStream((ByteArrayInputStream)streams[1]);

			}
			catch (Exception e)
			{
			}
		}

		// The whole sprite stream is copied into one array so the palette can be patched in place
		// before decoding.
		byte[] bytes = new byte[spriteStream.available()];
		try
		{
			spriteStream.read(bytes);
		}
		catch (IOException e)
		{
		}

		// A PNG chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, so the length
		// sits just before the tag and the RGB entries start 4 bytes after it.
		int pos = indexOfBytes(bytes, paletteTag);
		int paletteLen = readInt(bytes, pos - 4);
		int idx = pos + 4;

		//Search palette for desired color and replace:
		int i=0;
		int colorsLen=paletteLen / 3;
		while(i<colorsLen)
		{
			// Reads four bytes and drops the lowest, leaving the 3-byte RGB entry; e.g. bytes 12
			// 34 56 78 give 0x12345678 >>> 8 = 0x123456.
			int rgb = readInt(bytes, idx) >>> 8;
			if (rgb == oldColor)
			{
				bytes[idx] = (byte) (newColor>>>16 & 0xFF);
				bytes[idx + 1] = (byte) (newColor>>>8 & 0xFF);
				bytes[idx + 2] = (byte) (newColor & 0xFF);
				// Only the first matching palette entry is replaced.
				break;
			}
			i++;
			idx+=3;
		}
		// The chunk CRC covers the palette bytes, so it has to be rewritten after the edit.
		writeChunkCrc(bytes, pos, colorsLen);

		glyphImages[nextIndex]=Image.createImage(bytes,0,bytes.length);

		try
		{
			heights[nextIndex]=metaStream.readByte();
			baselines[nextIndex]=metaStream.readByte();
			int glyphsLen=metaStream.readUnsignedByte();
			glyphs[nextIndex]=new long[glyphsLen];
			int charIndex=0;
			while(charIndex<glyphsLen)
			{
				glyphs[nextIndex][charIndex]=metaStream.readLong();
				charIndex++;
			}
		}
		catch (IOException e)
		{
		}
		finally
		{
			try {
				if (metaStream!= null) metaStream.close();
			} catch (IOException e) { }
		}

		nextIndex++;
		return (byte) (nextIndex-1);
	}

	/**
	 * Scans from the start and returns the first offset where smallArray matches, or -1 if there
	 * is none.
	 */
	private int indexOfBytes(byte[] fullArray, byte[] smallArray) {
		int pos=0;
		int size=smallArray.length;
		boolean matches;
		while(pos<fullArray.length)
		{
			matches=true;
			int smallPos;
			{
				for(smallPos=0; smallPos<size; smallPos++)
				{
					if(fullArray[pos+smallPos]!=smallArray[smallPos])
					{
						matches=false;
						break;
					}
				}
			}
			if(matches) 
			{
				return pos;
			}
			pos++;
		}
		return -1;
	}

	/**
	 * Big-endian, which is how PNG stores integers.
	 */
	private int readInt(byte[] bytes, int pos) {
		return ((bytes[pos] & 0xFF) << 24) +
		((bytes[pos + 1] & 0xFF) << 16) +
		((bytes[pos + 2] & 0xFF) << 8) +
		(bytes[pos + 3] & 0xFF);
	}

	//Recomputes the CRC of the palette chunk (type tag plus palette entries):
	private void writeChunkCrc(byte[] bytes, int pos, int colorCount) {
		// CRC-32 starts from all ones and inverts the result. The span is the 4-byte type tag plus
		// 3 bytes per entry, so 16 colors cover 52 bytes and the CRC lands at pos+52.
		int crc = ~crc32(0xFFFFFFFF, bytes, pos, colorCount * 3 + 4);
		writeInt(bytes, pos + colorCount * 3 + 4, crc);
	}
	
	private int crc32(int crc, byte[] buf, int off, int len) {
		int c = crc;
		// The reflected CRC-32 table is rebuilt on every call; each byte is then folded in through
		// the low byte of the running value.
		int[] crc32Table = new int[256];

		for (int n = 0; n < 256; n++) {
			int t = n;
			for (int k = 0; k < 8; k++) {
				if ((t & 1) == 1) {
					t = 0xEDB88320 ^ (t >>> 1);
				} else {
					t = t >>> 1;
				}
			}
			crc32Table[n] = t;
		}

		for (int n = 0; n < len; n++) {
			c = crc32Table[(c ^ buf[n + off]) & 0xFF] ^ (c >>> 8);
		}

		return c;
	}

	/**
	 * Writes big-endian, matching readInt.
	 */
	private void writeInt(byte[] bytes, int pos, int crc) {
		bytes[pos + 3] = (byte) ((crc >> 0) & 0xFF);
		bytes[pos + 2] = (byte) ((crc >> 8) & 0xFF);
		bytes[pos + 1] = (byte) ((crc >> 16) & 0xFF);
		bytes[pos + 0] = (byte) ((crc >> 24) & 0xFF);
	}

	public void setFont(byte id)
	{
		// There is no range check; the id must be 0 or one that a load returned, because the
		// metric arrays are indexed by it.
		currentFont=id;
	}

	public byte getCurrentFont()
	{
		return currentFont;
	}
	
	/**
	 * Afterwards the drawing and measuring calls fail, because they dereference the nulled arrays
	 * or font.
	 */
	public void dispose() {
		if(glyphImages!=null)
		{
			for(int i=0; i<glyphImages.length; i++)
			{
				glyphImages[i]=null;
			}
		}
		glyphImages=null;
		if(glyphs!=null) {
			for (int i = 0; i < glyphs.length; i++)
			{
				glyphs[i] = null;
			}
		}
		glyphs=null;
		heights=null;
		baselines=null;
		font=null;
	}

	public void drawString(javax.microedition.lcdui.Graphics g, String text, int x, int y, int viewportWidth, int anchor)
	{
		if(currentFont==0)
		{
			g.setFont(font);
			g.drawString(text, x, y, anchor);
		}
		else
		{
			// The bitmap path does its own anchoring. BOTTOM raises y by the baseline, and RIGHT
			// or HCENTER shift x by the string width; e.g. a 60-pixel string centred at x=120
			// starts at 90.
			if((anchor&Graphics.BOTTOM)!=0)
			{
				y=y-getBaseline();
			}

			if((anchor&Graphics.RIGHT)!=0)
			{
				x=x-getStringWidth(text);
			}
			else
				if((anchor&Graphics.HCENTER)!=0)
				{
					x=x-getStringWidth(text)/2;
				}

			int glyphX=0;
			int glyphW=0;
			char glyphChar='\0';
			int lim=text.length();
			int i=0;
			while(i<lim)
			{
				glyphChar=text.charAt(i);
				//Only draw glyphs that lie within the drawing boundaries; the others still advance.
				if(x+glyphX<=viewportWidth && x+glyphX>=-viewportWidth)
				{
					glyphW=drawGlyph(g, glyphChar, x+glyphX, y);
				}
				else
				{
					glyphW=getCharWidth(glyphChar);
				}
				glyphX+=glyphW;
				i++;
			}
		}
	}

	public int getLineHeight()
	{
		if(currentFont==0)
		{
			return (byte)font.getHeight();
		}
		else
		{
			return heights[currentFont];
		}
	}


	public int getStringWidth(String text)
	{
		if(currentFont==0)
		{
			return font.stringWidth(text);
		}
		else
		{
			int len=text.length();
			int width=0;
			int i=0;
			while(i<len)
			{
				width+=getCharWidth(text.charAt(i));
				i++;
			}
			return width;
		}
	}

	public int getBaseline()
	{
		if(currentFont==0)
		{
			// For the platform font, the full font height serves as the baseline.
			return font.getHeight();
		}
		else
		{
			return baselines[currentFont];
		}
	}

	private int getCharWidth(char ch)
	{
		if(currentFont==0)
		{
			return font.charWidth(ch);
		}
		else
		{
			int pos=findGlyphIndex(ch);
			// A char missing from the table advances 0 pixels and draws nothing.
			if(pos==-1) return 0;
			long g=glyphs[currentFont][pos];
			return glyphWidth(g)+glyphSpacing(g);
		}
	}

	private int getGlyphAdvance(int pos)
	{
		if(pos==-1) return 0;
		long g=glyphs[currentFont][pos];
		return glyphWidth(g)+glyphSpacing(g);
	}

	/**
	 * Binary search over the slot's codes, which must be sorted and non-empty. It returns -1
	 * outside the first..last code range or when nothing matches. Tracing codes 65,66,67,70 with
	 * ch 67: last holds 70, center=1 (66) moves first to 1, then center becomes 2, whose code
	 * matches, so it returns 2.
	 */
	private int findGlyphIndex(char ch)
	{
		int first=0;
		int last=glyphs[currentFont].length-1;
		int center;
		if(ch>=glyphCode(glyphs[currentFont][first]) && ch<=glyphCode(glyphs[currentFont][last]))
		{
			if(glyphCode(glyphs[currentFont][last])!=ch)
			{
				center=last/2;
				while(glyphCode(glyphs[currentFont][center])!=ch)
				{
					if(glyphCode(glyphs[currentFont][center])>ch)
					{
						last=center;
					}
					else
					{
						first=center;
					}
					center=(first+last)/2;
					// Once first and last are adjacent the center can no longer move, so both ends
					// are tested directly.
					if(last-first<=1)
					{
						if(glyphCode(glyphs[currentFont][last])==ch)
						{
							center=last;
						}
						else
							if(glyphCode(glyphs[currentFont][first])==ch)
							{
								center=first;
							}
							else
							{
								return -1;
							}
					}
				}
			}
			else
			{
				return last;
			}
			return center;
		}
		else
		{
			return -1;
		}

	}

	private int drawGlyph(Graphics g, char ch, int x, int y)
	{
		int pos=findGlyphIndex(ch);
		int width=0;
		if(pos!=-1)
		{
			long glyph=glyphs[currentFont][pos];
			// Clips to the glyph's cell at the destination, then draws the whole sheet shifted
			// back by the glyph's sheet position so only that glyph shows; anchor 20 is TOP|LEFT.
			// The clip stays set after this method returns.
			g.setClip(x, y-glyphHeight(glyph)+glyphPadding(glyph)+baselines[currentFont], glyphWidth(glyph), glyphHeight(glyph));
			g.drawImage(glyphImages[currentFont], x-glyphX(glyph), y-glyphHeight(glyph)+glyphPadding(glyph)+baselines[currentFont]-glyphY(glyph), 20);
			width=getGlyphAdvance(pos);
		}
		return width;
	}

	private int glyphCode(long g)
	{
		// The char cast keeps the top 16 bits and drops the sign extension that >> brings in.
		return (char)(g>>48);
	}

	private int glyphX(long g)
	{
		return (int)((g>>40)&0xFF);
	}

	private int glyphY(long g)
	{
		return (int)((g>>32)&0xFF);
	}

	private int glyphWidth(long g)
	{
		return (int)((g>>24)&0xFF);
	}

	private int glyphHeight(long g)
	{
		return (int)((g>>16)&0xFF);
	}

	private int glyphSpacing(long g)
	{
		return (int)((g>>8)&0xFF);
	}

	private int glyphPadding(long g)
	{
		return (int)(g&0xFF);
	}
	
	/**
	 * Each word runs from one break to the next, so it carries its leading space, and trim drops
	 * that space when the word starts a new line. Widths must stay strictly below width: at 10 px
	 * per char with width 50, "ab cd" (50 px) becomes "ab" and "cd".
	 */
	public String[] wrapText(String text, int width)
	{
		int currentLineIndex=0;
		int sourceIndex=0;
		boolean newLine=false;
		boolean noNewLines=false;
		int pos=0;
		// Slot 0 holds the line being built, slot 1 the next word and slot 2 a hard-split piece;
		// output lines start at slot 3, so at most 97 fit.
		String[] wrappedTextLines = new String[100];
		wrappedTextLines[0]="";
		int spaceWidth=getStringWidth(" ");
		while(true)
		{
			//Check if line needs wrapping:
			if(getStringWidth(wrappedTextLines[0])>width)
			{
				wrappedTextLines[2]="";
				int i=0;
				// A line that is too wide and has no break is cut char by char until it reaches
				// width minus one space.
				while(getStringWidth(wrappedTextLines[2])<width-spaceWidth)
				{
					wrappedTextLines[2]+=wrappedTextLines[0].charAt(i++);
				}
				//Add the line to the array:
				wrappedTextLines[currentLineIndex+3]=wrappedTextLines[2];
				wrappedTextLines[0]=wrappedTextLines[0].substring(i);
				currentLineIndex++;
			}
			else if(noNewLines)
			{
				wrappedTextLines[currentLineIndex+3]=wrappedTextLines[0];
				break;
			}
			else
			{
				//Include word breaks and new lines.
				if(newLine)
				{
					wrappedTextLines[currentLineIndex+3]=wrappedTextLines[0];
					// Skips the '\n' that ended the stored line.
					sourceIndex++;
					wrappedTextLines[0]="";
					currentLineIndex++;
					newLine=false;
				}
				//Break line at word boundaries:
				pos= text.indexOf(' ',sourceIndex+1);
				int nPos=text.indexOf('\n',sourceIndex);
				if((nPos!=-1 && pos>=nPos) || pos==-1)
				{
					if(nPos!=-1)
					{
						pos=nPos;
						newLine=true;
					}
				}
				if(nPos==-1 && pos==-1)
				{
					pos=text.length();
					noNewLines=true;
				}
				//Add word to line:
				wrappedTextLines[1]=text.substring(sourceIndex, pos);
				
				if(getStringWidth(wrappedTextLines[0]+wrappedTextLines[1])<width)
				{
					wrappedTextLines[0]+=wrappedTextLines[1];
					if(noNewLines)
					{
						wrappedTextLines[currentLineIndex+3]=wrappedTextLines[0];
						break;
					}
				}
				else
				{
					if(!wrappedTextLines[0].equals(""))
					{
						wrappedTextLines[currentLineIndex+3]=wrappedTextLines[0];
						currentLineIndex++;
					}
					wrappedTextLines[0]=wrappedTextLines[1].trim();
				}
				sourceIndex=pos;
			}
		}
		// Every exit stores the last line at currentLineIndex without counting it.
		String[] result = new String[currentLineIndex + 1];
		System.arraycopy(wrappedTextLines, 3, result, 0, currentLineIndex + 1);
		return result;
	}
}
