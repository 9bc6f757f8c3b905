/*
 * Holds an 8-bit palettized bitmap read from an uncompressed BMP-style stream. load parses the
 * little-endian header, the palette and the bottom-up rows into a byte-per-pixel buffer and an
 * R,G,B palette. blitFrom draws another such image into this one: it merges the two palettes and
 * skips pixels of the merged palette's transparent colour. createImage hands both buffers to an
 * M3G Image2D. pixelCount is the row width, so each row starts at row times pixelCount.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.m3g.Image2D;

public final class PaletteImage
{
    /**
     * Swaps row i with row pixelHeight-1-i for the top half only. With 5 rows, rows 0 and 4 swap,
     * then 1 and 3, and row 2 stays; one row-sized scratch buffer is used.
     */
    public final void flipVertical()
    {
        byte[] tmp = new byte[ pixelCount ];
        for ( int i = 0; i < ( pixelHeight >> 1 ); i++ )
        {
            System.arraycopy( pixelBuffer, i * pixelCount, tmp, 0, pixelCount );
            System.arraycopy( pixelBuffer, ( ( pixelHeight - i - 1 ) * pixelCount ), pixelBuffer, ( i * pixelCount ), pixelCount );
            System.arraycopy( tmp, 0, pixelBuffer, ( ( pixelHeight - i - 1 ) * pixelCount ), pixelCount );
        }
    }
    

    private byte[] pixelBuffer;
    public int  pixelCount;
    public int  pixelHeight;
    private int     paletteCount;
    private byte[]  paletteBuffer;

    public PaletteImage( InputStream is )
    {
        load( is );
    }

    /**
     * Overwrites the palette with paletteCount*3 raw bytes in stream order, so load must have
     * sized the buffer first. A read failure is ignored and may leave the palette partly filled.
     */
    public final void loadPalette( InputStream is )
    {
        try
        {
            new DataInputStream( is ).readFully( this.paletteBuffer, 0, this.paletteCount * 3 );
        }
        catch ( Exception erro )
        {
        }
    }

    /**
     * Assembles four bytes least significant first: bytes 0x10,0x00,0x00,0x00 give 16.
     */
    private static final int readInt32( DataInputStream dis )
            throws IOException
    {
        return dis.readUnsignedByte() | ( dis.readUnsignedByte() << 8 ) |
              ( dis.readUnsignedByte() << 16 ) | ( dis.readUnsignedByte() << 24 );
    }

    private static final short readInt16( DataInputStream dis )
            throws IOException
    {
        return (short) ( dis.readUnsignedByte() | ( dis.readUnsignedByte() << 8 ) );
    }

    public final void load( InputStream is )
    {
        DataInputStream dis = new DataInputStream( is );
        try
        {
            // The reads walk the fixed BMP file header and info header fields in order and keep
            // only width, height, bit depth and colours used. The pixel rows are taken to follow
            // the palette directly.
            dis.readByte();
            dis.readByte();
            readInt32( dis );
            readInt16( dis );
            readInt16( dis );
            readInt32( dis );
            readInt32( dis );
            int width = readInt32( dis );
            int height = readInt32( dis );
            readInt16( dis );
            short bitsPerPixel = readInt16( dis );
            readInt32( dis );
            readInt32( dis );
            readInt32( dis );
            readInt32( dis );
            int colorsUsed = readInt32( dis );
            readInt32( dis );
            // Only 8-bit images are decoded; any other depth leaves the buffers unset.
            if ( bitsPerPixel == 8 )
            {
                // A colours-used count of 0 means a full 256-entry palette.
                this.paletteCount = ( colorsUsed == 0 ) ? 256 : colorsUsed;
                this.paletteBuffer = new byte[ this.paletteCount * 3 ];
                for ( int i = 0; i < this.paletteCount; i++ )
                {
                    // Stored entries are blue, green, red and one spare byte. They are written
                    // reversed into R,G,B order and the spare byte is skipped.
                    this.paletteBuffer[i * 3 + 2] = (byte) dis.readUnsignedByte();
                    this.paletteBuffer[i * 3 + 1] = (byte) dis.readUnsignedByte();
                    this.paletteBuffer[i * 3 + 0] = (byte) dis.readUnsignedByte();
                    dis.skip(1);
                }
                this.pixelCount  = width;
                this.pixelHeight = Math.abs( height );
                this.pixelBuffer = new byte[ this.pixelCount * this.pixelHeight ];
                int rowPadding;
                // Each row is padded to a multiple of 4 bytes: width 13 gives (4-1)&3 = 3 padding
                // bytes, and width 16 gives 0. Rows are stored bottom-up, so the first row read
                // fills the last buffer row.
                if ( ( rowPadding = ( 4 - ( this.pixelCount & 3 ) ) & 3 ) > 0 )
                    for ( int j = this.pixelHeight - 1; j >= 0; j-- )
                    {
                        dis.readFully( this.pixelBuffer, j * this.pixelCount, this.pixelCount );
                        dis.skip( rowPadding );
                    }
                else
                    for ( int j = this.pixelHeight - 1; j >= 0; j-- )
                        dis.readFully( this.pixelBuffer, j * this.pixelCount, this.pixelCount );
                // A negative height marks top-down storage. The rows were still read bottom-up, so
                // flipping restores their order.
                if ( height < 0 )
                    flipVertical();
            }
        }
        catch ( Exception erro )
        {
        }
    }

    /**
     * Builds colorMap from each source palette index to an index in this palette. Colours not yet
     * present are appended to a buffer sized for both palettes; later duplicates in the source
     * reuse the appended entry because the search covers the grown count.
     */
    public final void blitFrom( PaletteImage pal, int x, int y, int width, int height )
    {
        int    k;
        byte   mapped;
        int[]  colorMap = new int[ pal.paletteCount ];
        byte[] tmp     = new byte[(pal.paletteCount + this.paletteCount) * 3];
        int    oldCount   = this.paletteCount;
        byte[] oldPalette = this.paletteBuffer;
        System.arraycopy( this.paletteBuffer, 0, tmp, 0, this.paletteCount * 3 );
        this.paletteBuffer = tmp;
        for ( int i = 0; i < pal.paletteCount; i++ )
        {
            byte r  = pal.paletteBuffer[i * 3 + 0];
            byte g  = pal.paletteBuffer[i * 3 + 1];
            byte b  = pal.paletteBuffer[i * 3 + 2];

            for ( k = this.paletteCount - 1; k >= 0; k-- )
                if ( ( r == this.paletteBuffer[k * 3 + 0] ) && ( g == this.paletteBuffer[k * 3 + 1] ) &&
                     ( b == this.paletteBuffer[k * 3 + 2] ) )
                    break;
            if ( k < 0 )
            {
                k = this.paletteCount;
                this.paletteBuffer[k * 3 + 0] = pal.paletteBuffer[i * 3 + 0];
                this.paletteBuffer[k * 3 + 1] = pal.paletteBuffer[i * 3 + 1];
                this.paletteBuffer[k * 3 + 2] = pal.paletteBuffer[i * 3 + 2];
                this.paletteCount += 1;
            }
            colorMap[i] = k;
        }
        // The first merged entry with bytes R 0xFF, G 0, B 0xFF is the transparent colour. Source
        // pixels that map to it leave the destination pixel unchanged.
        int transpColor = -1;
        for ( k = 0; k < this.paletteCount; k++ )
            if ( ( this.paletteBuffer[k * 3 + 0] == -1 ) && ( this.paletteBuffer[k * 3 + 1] == 0 ) &&
                 ( this.paletteBuffer[k * 3 + 2] == -1 ) )
            {
                transpColor = k;
                break;
            }
        // If the merge goes past 256 entries, the indices would not fit in a byte. The old palette
        // is then restored and nothing is drawn.
        if ( this.paletteCount <= 256 )
        {
            // The copy is clipped at the bottom and right edges only. With pixelHeight 100, y 90
            // and height 20, dh is 10 rows.
            int dh = ( y + height < this.pixelHeight ) ? height : this.pixelHeight - y;
            int dw = ( x + width  < this.pixelCount  ) ? width : this.pixelCount - x;
            for ( int H = 0; H < dh; H++ )
            {
                // Source rows start at the source origin and use the source's own width as stride.
                int srcOff = H * pal.pixelCount;
                int dstOff = ( ( H + y ) * this.pixelCount ) + x;
                
                for ( int j = dw - 1; j >= 0; j-- )
                {
                    if ( ( ( mapped = (byte) colorMap[pal.pixelBuffer[ srcOff + j ] & 0xFF] ) & 0xFF ) != transpColor )
                        this.pixelBuffer[ dstOff + j ] = mapped;
                }
            }
        }
        else
        {
            this.paletteCount  = oldCount;
            this.paletteBuffer = oldPalette;
        }
    }

    public final Image2D createImage()
    {
        return new Image2D( 99, this.pixelCount, this.pixelHeight, this.pixelBuffer, this.paletteBuffer );
    }
}
