/*
 * Reads a binary table of LabeledText records through load and afterwards hands out copies of
 * them, so load has to succeed before count, get or getPlayer is called. Each record holds two
 * length-prefixed byte strings, fifteen little-endian 16-bit values and four single palette bytes.
 * The last record is kept apart for getPlayer and left out of count. The four static palette id
 * tables are allocated once by the static block and refilled by every constructor call, so all
 * instances share them.
 */
import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader {
	private LabeledText[] entries;
	/**
	 * Six ids per table; the arrays come from the static block and their contents from the
	 * constructor.
	 */
	public static short[] skinPaletteIds;
	public static short[] glovesPaletteIds;
	public static short[] shortsPaletteIds;
	public static short[] bootsPaletteIds;

	/**
	 * Writes fixed ids into the shared static tables; a second loader rewrites the same values.
	 */
	public ResourceLoader() {
		skinPaletteIds[0] = 1075;
		skinPaletteIds[1] = 1076;
		skinPaletteIds[2] = 1077;
		skinPaletteIds[3] = 1078;
		skinPaletteIds[4] = 1079;
		skinPaletteIds[5] = 1080;
		glovesPaletteIds[0] = 1037;
		glovesPaletteIds[1] = 1038;
		glovesPaletteIds[2] = 1039;
		glovesPaletteIds[3] = 1040;
		glovesPaletteIds[4] = 1041;
		glovesPaletteIds[5] = 1042;
		shortsPaletteIds[0] = 1069;
		shortsPaletteIds[1] = 1070;
		shortsPaletteIds[2] = 1071;
		shortsPaletteIds[3] = 1072;
		shortsPaletteIds[4] = 1073;
		shortsPaletteIds[5] = 1074;
		bootsPaletteIds[0] = 1004;
		bootsPaletteIds[1] = 1005;
		bootsPaletteIds[2] = 1006;
		bootsPaletteIds[3] = 1007;
		bootsPaletteIds[4] = 1008;
		bootsPaletteIds[5] = 1009;
	}

	public final boolean load(InputStream in) {
		try {
			// Reads into a 4 KB buffer until it is full or the stream ends; data past 4096 bytes
			// causes an index error, not a false result.
			byte[] data = new byte[4096];
			ResourceLoader2.readUpTo(in, data);
			int pos = 0;
			// little-endian 16-bit values
			short count = (short)((data[0] & 255) + ((data[1] & 255) << 8));
			pos += 2;
			this.entries = new LabeledText[count];

			// Records are packed with no padding, each taking 4 + labelLen + textLen + 34 bytes,
			// so pos always ends on the next record's label length.
			for(int i = 0; i < this.entries.length; ++i) {
				this.entries[i] = new LabeledText();
				// A string is a 16-bit length followed by that many bytes, each widened to a char
				// from 0 to 255; a length of 0 gives an empty string.
				short labelLen = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				StringBuffer labelBuf = new StringBuffer(labelLen);

				for(int j = 0; j < labelLen; ++j) {
					labelBuf.append((char)(data[pos] & 255));
					++pos;
				}

				this.entries[i].setLabel(labelBuf.toString());
				// The second string reuses labelLen and labelBuf with the same length-prefixed
				// layout and becomes the entry's text.
				labelLen = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				labelBuf = new StringBuffer(labelLen);

				for(int j = 0; j < labelLen; ++j) {
					labelBuf.append((char)(data[pos] & 255));
					++pos;
				}

				this.entries[i].setText(labelBuf.toString());
				this.entries[i].speed = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				this.entries[i].power = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				this.entries[i].stamina = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				this.entries[i].endurance = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				short raw = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				// Scaled fields keep the raw value times 6554 in an int: raw 5 becomes 32770 and
				// raw -1 becomes -6554.
				this.entries[i].reach = raw * 6554;
				raw = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				this.entries[i].guardReach = raw * 6554;
				this.entries[i].defense = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				this.entries[i].attackWeight = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				this.entries[i].feintWeight = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				this.entries[i].defenseWeight = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				this.entries[i].reactionTime = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				this.entries[i].actionDelay = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				this.entries[i].comboWeight = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				raw = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				this.entries[i].frames = raw * 6554;
				raw = (short)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
				pos += 2;
				this.entries[i].duration = raw * 6554;
				// The cast back to byte makes stored values above 127 negative, so 200 becomes
				// -56.
				this.entries[i].skinPalette = (byte)(data[pos] & 255);
				++pos;
				this.entries[i].glovesPalette = (byte)(data[pos] & 255);
				++pos;
				this.entries[i].shortsPalette = (byte)(data[pos] & 255);
				++pos;
				this.entries[i].bootsPalette = (byte)(data[pos] & 255);
				++pos;
			}

			// A stream shorter than the records need still reaches here, because the unread tail
			// of data stays zero and reads as zero lengths and values.
			return true;
		} catch (IOException e) {
			// entries is assigned only after readUpTo returns, so an IOException from that read
			// keeps the previous table.
			return false;
		}
	}

	/**
	 * With 9 records loaded this returns 8, and ordinary entries are indices 0 to 7; an empty
	 * table gives -1.
	 */
	public final short count() {
		return (short)(this.entries.length - 1);
	}

	/**
	 * Returns what copy() gives for the stored entry, not the entry itself; any index up to
	 * length-1 is accepted, including the player record.
	 */
	public final LabeledText get(int index) {
		return this.entries[index].copy();
	}

	/**
	 * Throws when the table is empty, or when load has never run and entries is still null.
	 */
	public final LabeledText getPlayer() {
		return this.entries[this.entries.length - 1].copy();
	}

	static {
		// Allocated here so the constructor's indexed writes find six-element arrays.
		skinPaletteIds = new short[6];
		glovesPaletteIds = new short[6];
		shortsPaletteIds = new short[6];
		bootsPaletteIds = new short[6];
	}
}
