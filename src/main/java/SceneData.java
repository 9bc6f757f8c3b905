/*
 * Parses a little-endian binary description of sprite sections and a table of named entries, then
 * answers lookups on it. load reads the whole stream into memory and walks it with one running
 * offset. Each named entry points at a section and carries two further ids. Callers find an entry
 * with indexOf and pass its index to createAnimation, getModelId or getUserId, all of which need
 * load to have filled the tables.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.m3g.Node;

public final class SceneData
{
    /**
     * One per sprite section, filled by load.
     */
    private SpriteDef[] sections;
    /**
     * One row per named entry: section index, model id, user id.
     */
    private short[][]   indexTable;
    /**
     * Parallel to indexTable; an entry is null where its stored name length was 0.
     */
    private String[]    names;

    /*
     * Reads the sprite definitions and the named entry table (little-endian shorts)
     */
    public final void load( InputStream is )
    {
        // Any parse error, such as reading past the end of the buffer, is swallowed and leaves the
        // fields assigned as far as parsing got.
        try
        {
            // A read may return only part of the file, so it is read to its end, of any length.
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for ( int n; ( n = is.read( buffer ) ) > 0; )
                file.write( buffer, 0, n );
            buffer = file.toByteArray();
            int    offset = 0;
            // Each short is two bytes, low byte first: bytes 0x34, 0x12 give 0x1234. Values above
            // 0x7FFF come out negative, and a negative count makes the array allocation throw, so
            // load stops silently.
            short  sprites = (short) ( ( buffer[offset] & 0xFF ) | ( ( buffer[offset + 1] & 0xFF ) << 8 ) );
            offset += 2;

            sections = new SpriteDef[sprites];

            for ( int i = 0; i < sprites; i++ )
            {
                short entries = (short) ( ( buffer[offset] & 0xFF ) | ( ( buffer[offset + 1] & 0xFF ) << 8 ) );
                sections[i] = new SpriteDef( entries );
                offset += 2;

                sections[i].names = new String[entries];
                sections[i].indices = new short[entries];
                sections[i].extents = new short[entries];
                sections[i].offsets = new short[entries];
                sections[i].frameTable = new short[entries][];
                sections[i].keyTable = new short[entries][];

                for ( int j = 0; j < entries; j++ )
                {
                    short stringLength = (short) ( ( buffer[offset] & 0xFF ) | ( ( buffer[offset + 1] & 0xFF ) << 8 ) );

                    offset += 2;

                    // Name bytes are widened one by one into chars, so each byte becomes one
                    // character from 0 to 255.
                    if ( stringLength > 0 )
                    {
                        char[] string = new char[stringLength];
                        int u = 0;
                        while ( u < stringLength )
                            string[u++] = (char) ( buffer[offset++] & 0xFF );
                        sections[i].names[j] = new String( string );
                    }

                    sections[i].indices[j] = (short) ( ( buffer[offset] & 0xFF ) | ( ( buffer[offset + 1] & 0xFF ) << 8 ) );
                    offset += 2;

                    sections[i].extents[j] = (short) ( ( buffer[offset] & 0xFF ) | ( ( buffer[offset + 1] & 0xFF ) << 8 ) );
                    offset += 2;

                    sections[i].offsets[j] = (short) ( ( buffer[offset] & 0xFF ) | ( ( buffer[offset + 1] & 0xFF ) << 8 ) );
                    offset += 2;

                    // Each frame is a pair of shorts, frame then key, stored interleaved.
                    short numFrames = (short) ( ( buffer[offset] & 0xFF ) | ( ( buffer[offset + 1] & 0xFF ) << 8 ) );

                    offset += 2;
                    // Entries with no frames keep null frame and key tables.
                    if ( numFrames > 0 )
                    {
                        sections[i].frameTable[j] = new short[numFrames];
                        sections[i].keyTable[j] = new short[numFrames];

                        int k = 0;
                        while ( k < numFrames )
                        {
                            sections[i].frameTable[j][k] = (short) ( ( buffer[offset] & 0xFF ) | ( ( buffer[offset + 1] & 0xFF ) << 8 ) );
                            offset += 2;
                            sections[i].keyTable[j][k] = (short) ( ( buffer[offset] & 0xFF ) | ( ( buffer[offset + 1] & 0xFF ) << 8 ) );
                            offset += 2;

                            k++;
                        }
                    }
                }
            }


            // The named-entry table follows directly after the last section.
            short sizes = (short) ( ( buffer[offset] & 0xFF ) | ( ( buffer[offset + 1] & 0xFF ) << 8 ) );
            offset += 2;

            indexTable = new short[sizes][3];
            names = new String[sizes];

            for ( int i = 0; i < sizes; i++ )
            {
                indexTable[i][0] = (short) ( ( buffer[offset] & 0xFF ) | ( ( buffer[offset + 1] & 0xFF ) << 8 ) );
                offset += 2;

                short stringLength = (short) ( ( buffer[offset] & 0xFF ) | ( ( buffer[offset + 1] & 0xFF ) << 8 ) );

                offset += 2;
                if ( stringLength > 0 )
                {
                    char[] string = new char[stringLength];
                    int u = 0;
                    while ( u < stringLength )
                        string[u++] = (char) ( buffer[offset++] & 0xFF );
                    names[i] = new String( string );
                }

                indexTable[i][1] = (short) ( ( buffer[offset] & 0xFF ) | ( ( buffer[offset + 1] & 0xFF ) << 8 ) );
                offset += 2;
                indexTable[i][2] = (short) ( ( buffer[offset] & 0xFF ) | ( ( buffer[offset + 1] & 0xFF ) << 8 ) );
                offset += 2;
            }
        }
        catch ( Exception erro )
        {
        }
    }

    /*
     * Creates an animation of the entry's sprite bound to the given node
     */
    public final Animation createAnimation( int index, Node boundBody )
    {
        // index is a position in the named table, not a section number; its first column chooses
        // the section.
        short spriteIndex = indexTable[index][0];

        return new Animation( sections[spriteIndex], boundBody );
    }

    /**
     * A linear search that returns the first matching entry, or -1 when none matches; null names
     * are skipped.
     */
    public final int indexOf( String name )
    {
        for ( int i = 0; i < names.length; i++ )
            if ( names[i] != null && names[i].equals( name ) )
                return i;
        return -1;
    }

    public final short getModelId( int index )
    {
        // Second column of the named entry; index must be within the table loaded by load.
        return indexTable[index][1];
    }

    public final short getUserId( int index )
    {
        // Third column of the named entry, under the same range rule as getModelId.
        return indexTable[index][2];
    }

}
