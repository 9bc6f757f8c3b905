/*
 * Checks the parts Game 2's screens are built on: saved player data, data and image loading, the
 * text table, font widths, the fade and the key bits. title() starts Game 2 once, waits for its
 * title screen and keeps the canvas in a static field that every test shares. Some tests work on
 * their own objects, while others call canvas methods or press keys through Game2's helpers, which
 * return only after the loop has taken each key. Tests that change the canvas's language or
 * soft-key actions set them back before they end.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.obbezo.LocaleCodes;
import com.obbezo.Phone;

/** What Game 2's screens rest on: saved data, the text table, font widths, the key bits. */
public class Game2RulesTest implements LocaleCodes
{
	static BoxingCanvas canvas;

	@BeforeClass
	public static void title() throws Exception
	{
		// A saved language makes the start go to the title (state 0) rather than the language list
		// (state 17).
		PlayerData earlier = new PlayerData();
		earlier.language = 1;
		canvas = Game2.start(earlier);
		Game2.skipIntro();
		Game2.waitState(0);
	}

	@Test
	public void playerDataDefaultsRoundTripAndNewGame() throws Exception
	{
		// With the store gone, load finds no record and keeps every default; this also drops what
		// title() saved.
		RecordStore.deleteRecordStore("gamedata");
		PlayerData data = new PlayerData();
		data.load();                                // nothing saved yet: the defaults
		assertTrue(data.soundEnabled && data.vibrationEnabled && data.firstRun);
		assertFalse(data.hasProfile);
		assertEquals(-1, data.language);
		assertEquals(-1, data.leftIndex);

		data.soundEnabled = false;
		data.language = 4;
		data.rightIndex = 6;
		// The values 40, 4 and 999 each appear once, so the asserts place power first, bootsColor
		// ninth and rank tenth.
		data.setStats(40, 30, 25, 20, 20, 1, 2, 3, 4, 999);
		data.unlock(3);
		// Only the first char is set; "KRUNO" read back shows the rest of the name array keeps
		// "RUNO".
		data.playerName[0] = 'K';
		data.save();
		PlayerData read = new PlayerData();
		read.load();
		assertFalse(read.soundEnabled);
		assertEquals(4, read.language);
		assertEquals(6, read.rightIndex);
		assertEquals(40, read.power);
		assertEquals(4, read.bootsColor);
		assertTrue(read.hasProfile && read.hasBeaten(3));
		assertEquals("KRUNO", new String(read.playerName, 0, 5));

		// newGame puts options, language, indices, stats, unlocks and name back to defaults (power
		// 27, "BRUNO") but keeps rank 999.
		read.newGame();
		read.save();
		data.load();
		assertTrue(data.soundEnabled);
		assertEquals(-1, data.language);               // the language is asked again
		assertEquals(-1, data.rightIndex);
		assertEquals(27, data.power);
		assertEquals(999, data.rank);
		assertFalse(data.hasBeaten(3));
		assertEquals("BRUNO", new String(data.playerName, 0, 5));
	}

	@Test
	public void dataFilesReadWhole() throws Exception
	{
		ResourceLoader whole = new ResourceLoader();
		whole.load(getClass().getResourceAsStream("/res2_boxerstats.stats"));
		// At most 64 bytes per read, so the loader must keep reading until the whole file is in;
		// equal counts and fields show it does.
		ResourceLoader chunked = new ResourceLoader();      // a stream that gives 64 bytes a read
		chunked.load(new FilterInputStream(getClass().getResourceAsStream("/res2_boxerstats.stats")) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 64));
			}
		});
		assertEquals(whole.count(), chunked.count());
		assertEquals(whole.getPlayer().getText(), chunked.getPlayer().getText());
		assertEquals(whole.getPlayer().bootsPalette, chunked.getPlayer().bootsPalette);

		ByteArrayOutputStream bmp = new ByteArrayOutputStream(); // 4 x 2, 8 bits, colors used 0: all 256
		byte[] header = new byte[54];
		header[0] = 'B';
		header[1] = 'M';
		// Little-endian offsets: 0x436 = 1078 = 54 header bytes + 256 palette entries of 4 bytes;
		// 14 holds the info header size, 18 the width, 22 the height, 26 the planes, 28 the bits
		// per pixel.
		header[10] = 0x36;
		header[11] = 4;
		header[14] = 40;
		header[18] = 4;
		header[22] = 2;
		header[26] = 1;
		header[28] = 8;
		bmp.write(header);
		for (int i = 0; i < 256; i++)
			bmp.write(new byte[] {(byte) i, (byte) i, (byte) i, 0});
		// Rows of 4 one-byte pixels need no padding to a multiple of 4.
		bmp.write(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}); // bottom row first
		PaletteImage image = new PaletteImage(new ByteArrayInputStream(bmp.toByteArray()));
		assertArrayEquals(new byte[] {5, 6, 7, 8, 1, 2, 3, 4}, (byte[]) Game2.field(image, "pixelBuffer"));
		// 768 = 256 × 3: the fourth byte of each palette entry is not kept.
		assertEquals(768, ((byte[]) Game2.field(image, "paletteBuffer")).length);
	}

	@Test
	public void textTableLookup()
	{
		assertEquals("Exhibition", canvas.getText(1));
		assertEquals("Language", canvas.getText(159));
		canvas.setLanguage(3);
		assertEquals("Langue", canvas.getText(159));
		// Language 5 does not exist, so French (3) stays.
		canvas.setLanguage(5);                      // no such language: kept
		assertEquals("Langue", canvas.getText(159));
		// Back to English for the other tests, which read English text.
		canvas.setLanguage(1);
		assertEquals("Language", canvas.getText(159));
	}

	@Test
	public void fontMeasuring()
	{
		FontInstance font = canvas.fontBody;
		assertEquals(0, font.stringWidth(""));
		// Spacing comes between the two chars only, not after the last one.
		assertEquals(font.advanceOf('O') + font.spacing + font.advanceOf('K'), font.stringWidth("OK"));
		assertEquals(font.stringWidth("Menu"), font.charsWidth("A Menu".toCharArray(), 2, 4));
		assertTrue(font.advanceOf('\u00e9') > 0);   // from the fallback sheet
		assertEquals(font.fallback.advanceOf('\u00e9'), font.advanceOf('\u00e9'));
		assertEquals(0, font.advanceOf('\u007f') + font.advanceOf('\u0100'));  // past the last glyph of each sheet

		// wrapText returns the line count and fills text_lines_ with zero-terminated rows.
		int lines = canvas.wrapText(150, font, 123);  // the controls page: '|' breaks lines
		assertTrue(lines >= 10);
		for (int i = 0; i < lines; i++)
		{
			int n = 0;
			while (canvas.text_lines_[i][n] != 0)
				n++;
			assertTrue(font.charsWidth(canvas.text_lines_[i], 0, n) <= 123);
		}
	}

	@Test
	public void reverseFadeStepsBack() throws Exception
	{
		Graphics g = Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics();
		// Holding the canvas lock, as Game2.press does, keeps a loop frame from running between
		// starting the fade and this paint.
		synchronized (canvas)
		{
			canvas.startFadeBack(16777215, 8, 65);  // the bout's white flash over 8 frames
			canvas.paint(g);
			assertTrue(canvas.fade_active);
			assertEquals(255 - 31, ((byte[]) Game2.field(canvas, "fade_rgb_"))[0] & 255);
		}
		// Lets the fade finish so later waitState calls are not held up by fade_active.
		Phone.waitFor(() -> !canvas.fade_active);
	}

	@Test
	public void keyMapping() throws Exception
	{
		// Each key code sets its own single bit in held_keys_, and releasing it clears that bit.
		int[][] keys = {{48, 1}, {49, 2}, {50, 4}, {51, 8}, {52, 16}, {54, 64}, {55, 128}, {56, 256},
				{57, 512}, {35, 1024}, {42, 2048}, {KEY_UP, 8192}, {KEY_DOWN, 16384}, {-3, 32768}, {-4, 65536}};
		for (int[] key : keys)
		{
			Game2.press(key[0]);                    // the title lets these keys be
			assertEquals(key[1], BoxingCanvas.held_keys_);
			Game2.release(key[0]);
			assertEquals(0, BoxingCanvas.held_keys_);
		}
		Game2.press(KEY_BACK);                      // taken only in name entry
		assertEquals(0, BoxingCanvas.held_keys_);

		// The soft keys give the action values the screen set; -1, -1 clears them again for later
		// tests.
		canvas.setPointer(1, 2);                    // soft keys give what the screen set
		Game2.press(KEY_LEFT_SOFT);
		assertEquals(1, BoxingCanvas.action_keys_);
		Game2.release(KEY_LEFT_SOFT);
		assertEquals(0, BoxingCanvas.action_keys_);
		Game2.press(KEY_RIGHT_SOFT);
		assertEquals(2, BoxingCanvas.action_keys_);
		Game2.release(KEY_RIGHT_SOFT);
		canvas.setPointer(-1, -1);
	}
}
