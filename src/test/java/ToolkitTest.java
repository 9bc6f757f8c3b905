import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import com.obbezo.GameMidlet;

/** The list and text toolkit of Game 1 on its host AppState, in MicroEmulator without a window. */
public class ToolkitTest implements AppState.MenuListener
{
	/**
	 * Only gains are recorded, so this holds the item that gained focus most recently; losses
	 * leave it as it is.
	 */
	private Widget focused; // last item that gained focus
	private int command = -1;
	private Widget commandItem;

	@BeforeClass
	public static void host() throws Exception
	{
		// Fonts and images need the emulator's device; images are read through the launcher.
		if (GameMidlet.instance == null)
			Headless.main(new String[] {"--appclassloader", "system", "com.obbezo.GameMidlet"});
		// GameMidlet.instance may appear only after Headless.main is called; this polls up to 100
		// × 100 ms, ten seconds, and goes on either way.
		for (int i = 0; i < 100 && GameMidlet.instance == null; i++)
			Thread.sleep(100);
		// A fixed 240 × 320 screen, so the layouts and scroll checks below do not depend on the
		// emulator's device.
		AppState.screenWidth = 240;
		AppState.screenHeight = 320;
	}

	@Test
	public void selectionFollowsTheKeysAndScrollsIntoView()
	{
		// The menu reports focus changes and commands to this test through this static listener.
		AppState.menuListener = this;
		ScrollMenu menu = new ScrollMenu();
		menu.setItem(0, "OK", 0, -2, false); // the left soft key sends the selected item's slot
		for (int i = 0; i < 20; i++)
			menu.addItem(new Widget("Item " + i, -1, menu, i));

		assertEquals(0, menu.selectedIndex); // the first item takes focus when added
		// The list must overflow the viewport, or the visibility checks below would prove nothing.
		assertTrue(menu.getTotalHeight() > menu.getViewportHeight());
		// Five presses beyond the last of 20 items check that the selection stops at 19 rather
		// than wrapping.
		for (int i = 0; i < 25; i++)
			menu.handleKey(2);
		assertEquals(19, menu.selectedIndex); // stops at the last item
		assertSame(menu.getSelectedItem(), focused);
		assertTrue(menu.isItemVisible(19));
		assertFalse(menu.isItemVisible(0));

		menu.handleKey(1);
		assertEquals(18, menu.selectedIndex);
		menu.handleKey(5);
		// 18 is the slot Item 18 was given when it was built; here slot and position agree.
		assertEquals(18, command);
		assertSame(menu.getSelectedItem(), commandItem);
	}

	@Test
	public void textWrapsAtSpacesAndNewlines()
	{
		// Width of "word word"; one pixel more fits two words on a line but not three, so four
		// words make two lines.
		int twoWords = AppState.measureText(-1, "word word", 0, 9);
		TextLayout text = new TextLayout("word word word word", twoWords + 1, -1, 0, -1);
		assertEquals(2, text.lineCount);
		assertEquals(twoWords, text.maxLineWidth);
		// The layout's height is lineCount lines of lineHeight each, with nothing added between
		// them.
		assertEquals(2 * AppState.lineHeight(-1), text.layoutHeight);

		assertEquals(2, new TextLayout("word\nword", 1000, -1, 0, -1).lineCount);
	}

	@Test
	public void captionAndBoxKeepTheirRoom()
	{
		// A caption wrapped to the bar (mode 2) shows the icon it is given, above its text.
		ScrollMenu menu = new ScrollMenu();
		menu.setCaption("Title", -1, 2);
		int plain = menu.getDimension(2);
		menu.setCaption("Title", 298, 2);
		assertEquals(plain + AppState.imageInfo(298, 1), menu.getDimension(2));

		// Text beside a box on the left (0x80) keeps clear of it and of the layout's edge.
		int box = AppState.iconSize(298, 0);
		int twoWords = AppState.measureText(-1, "word word", 0, 9);
		TextLayout text = new TextLayout("word word word", twoWords + box + 3, -1, 0x80, 298);
		assertTrue(text.maxLineWidth <= text.layoutWidth);
	}

	/**
	 * The timeout turns a layout that never makes progress on a too-narrow width into a failure
	 * instead of a hang.
	 */
	@Test(timeout = 5000)
	public void textNarrowerThanOneCharStillWraps()
	{
		assertEquals(3, new TextLayout("abc", 1, -1, 0, -1).lineCount); // one char a line
	}

	@Test
	public void widgetReadsUnsetPropertiesFromItsStyle()
	{
		ScrollMenu style = new ScrollMenu();
		style.setLayoutProperty(13, 7);
		style.setLayoutProperty(6, 512);
		Widget item = new Widget();
		item.style = style;

		assertEquals(7, item.getAttr(13));
		assertEquals(512, item.getAttr(6));
		item.setAttr(13, 2);
		assertEquals(2, item.getAttr(13)); // its own value wins
		assertEquals(5, item.getAttr(14)); // set on neither: the default
	}

	public void onFocusChanged(ScrollMenu menu, Widget item, boolean gained)
	{
		if (gained)
			focused = item;
	}

	public void onCommand(int command, ScrollMenu menu, Widget item)
	{
		this.command = command;
		commandItem = item;
	}

	public boolean paintPart(ScrollMenu menu, Widget item, int part, int x, int y, int w, int h)
	{
		return true;
	}
}
