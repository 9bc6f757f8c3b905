/*
 * Runs a menu of screens indexed by state, where each row of itemConfig holds the screen's parent,
 * a title or frame text id, the setPointer arguments and a body text id. open saves the canvas
 * pointer and text lines and shows screen 0; close restores them. handleKey moves the cursor,
 * opens child screens or overlays, and activateCurrent returns to the parent row. Confirming some
 * overlays sets a pending target and starts a fade, and update switches the canvas screen once the
 * fade completes. Long text screens scroll through a fixed-point offset that update changes and
 * paintDialog reads.
 */
import javax.microedition.lcdui.Graphics;

public final class Menu {
	/**
	 * Holds the current screen, which is both the row index into itemConfig and the switch key in
	 * paint and handleKey.
	 */
	private int state;
	private int cursor;
	/**
	 * Row columns: [0] is the parent screen for activateCurrent, or -1; [2] is the id drawn as
	 * title or frame text; [3] and [4] go to setPointer; [5] is the body text id that openScreen
	 * wraps, or -1. buildMainItems and buildAltItems rewrite column 1.
	 */
	private int[][] itemConfig;
	/**
	 * Holds the item ids listed on screen 0; runMainItem switches on them by cursor.
	 */
	private int[] currentItems;
	private int[] optionIds;
	private int[] commandIds;
	private int[] extraIds;
	/**
	 * Holds the pixel offset shifted left by 8, so paintDialog draws the text scroll>>8 pixels
	 * higher.
	 */
	private int scroll;
	private int scrollSpeed;
	/**
	 * Screen and sub index handed to changeScreen after a fade finishes; -1 means none.
	 */
	private int pendingTarget = -1;
	private int pendingSub = -1;
	private boolean overlayShown;
	private int overlayTitleId;
	private int menuMode;
	private String version;
	private int layout;

	public Menu() {
		overlayTitleId = -1;
		overlayTextId = -1;
		menuMode = -1;
		// Buffer of 248 lines of 85 chars that open fills through copyLines and close hands back
		// through setLines.
		savedLines = new char[248][84 + 1];

		layout = 0;
		message = null;

		initTables();
	}

	public final void configure(int mode, String welcome, String ver, boolean showWelcome) {
		showMessage = showWelcome;
		version = ver;
		message = welcome;

		// Mode 1 with a non-empty message uses layout 1. With an empty or null message it falls
		// through to the mode 2 settings. Any layout other than 0 adds item 6 to the main lists.
		// Only layout 1 lets key 16 on screen 2 pass the message to launchUrl.
		switch (mode) {
		case 1: {
			if ((message != null) && (message.length() > 0)) {
				layout = 1;
				itemConfig[2][3] = 16;
				itemConfig[2][4] = 32;
				itemConfig[2][5] = 26;
				break;
			}
		}
		case 2: {
			layout = 2;
			itemConfig[2][3] = -1;
			itemConfig[2][4] = 8;
			itemConfig[2][5] = 139;
			break;
		}
		default: {
			layout = 0;
			break;
		}
		}

		optionIds = new int[3];
		optionIds[0] = 14;
		optionIds[1] = 15;
		optionIds[2] = 8;
	}

	/**
	 * Row 2 may later be overwritten by configure. buildAltItems runs here while layout is still
	 * 0, so the first list has no item 6 until setMenuMode rebuilds it.
	 */
	private void initTables() {
		itemConfig = new int[10][6];

		itemConfig[0][0] = -1;
		itemConfig[0][1] = -1;
		itemConfig[0][2] = 118;
		itemConfig[0][3] = 4;
		itemConfig[0][4] = 8;
		itemConfig[0][5] = -1;

		itemConfig[1][0] = 0;
		itemConfig[1][1] = 3;
		itemConfig[1][2] = 3;
		itemConfig[1][3] = 4;
		itemConfig[1][4] = 8;
		itemConfig[1][5] = -1;

		itemConfig[3][0] = 0;
		itemConfig[3][1] = 4;
		itemConfig[3][2] = 4;
		itemConfig[3][3] = 4;
		itemConfig[3][4] = 8;
		itemConfig[3][5] = -1;

		itemConfig[4][0] = 0;
		itemConfig[4][1] = 5;
		itemConfig[4][2] = 5;
		itemConfig[4][3] = 1024;
		itemConfig[4][4] = -1;
		itemConfig[4][5] = 0;

		itemConfig[2][0] = 0;
		itemConfig[2][1] = 6;
		itemConfig[2][2] = 6;
		itemConfig[2][3] = 8;
		itemConfig[2][4] = -1;
		itemConfig[2][5] = 0x8B;

		itemConfig[5][0] = 3;
		itemConfig[5][1] = 0;
		itemConfig[5][2] = 146;
		itemConfig[5][3] = 1024;
		itemConfig[5][4] = -1;
		itemConfig[5][5] = 150;

		itemConfig[6][0] = 3;
		itemConfig[6][1] = 1;
		itemConfig[6][2] = 147;
		itemConfig[6][3] = 1024;
		itemConfig[6][4] = -1;
		itemConfig[6][5] = 151;

		itemConfig[7][0] = 3;
		itemConfig[7][1] = 2;
		itemConfig[7][2] = 148;
		itemConfig[7][3] = 1024;
		itemConfig[7][4] = -1;
		itemConfig[7][5] = 152;

		itemConfig[8][0] = 3;
		itemConfig[8][1] = 3;
		itemConfig[8][2] = 149;
		itemConfig[8][3] = 1024;
		itemConfig[8][4] = -1;
		itemConfig[8][5] = 153;

		itemConfig[9][0] = 1;
		itemConfig[9][1] = 2;
		itemConfig[9][2] = 159;
		itemConfig[9][3] = 4;
		itemConfig[9][4] = 8;
		itemConfig[9][5] = -1;

		buildAltItems();

		optionIds = new int[3];
		optionIds[0] = 14;
		optionIds[1] = 15;
		optionIds[2] = 8;

		commandIds = new int[6];
		commandIds[0] = 146;
		commandIds[1] = 147;
		commandIds[2] = 148;
		commandIds[3] = 149;
		commandIds[4] = 16;
		commandIds[5] = 8;
		extraIds = new int[5];
		extraIds[0] = 154;
		extraIds[1] = 155;
		extraIds[2] = 156;
		extraIds[3] = 157;
		extraIds[4] = 158;
	}

	/**
	 * Mode 6 builds the list without item 2. Mode 7 and any other value build the longer list, and
	 * any other value is recorded as mode 0 for runMainItem.
	 */
	public final void setMenuMode(int mode) {
		switch (mode) {
		case 6:
			menuMode = 6;
			buildMainItems();
			break;
		case 7:
			menuMode = 7;
			buildAltItems();
			break;
		default:
			menuMode = 0;
			buildAltItems();
			break;
		}
	}

	private void buildMainItems() {
		// Six items, or seven when layout is not 0, in which case item 6 is inserted before item 7
		// so that 7 stays last.
		int size = 7;
		if (layout == 0)
			size--;

		currentItems = new int[size];
		currentItems[0] = 9;
		currentItems[1] = 1;
		currentItems[2] = 3;
		currentItems[3] = 4;
		currentItems[4] = 5;
		currentItems[5] = 7;

		if (layout != 0) {
			currentItems[5] = 6;
			currentItems[6] = 7;
		}

		itemConfig[1][1] = 2;
		itemConfig[3][1] = 3;
		itemConfig[4][1] = 4;
		itemConfig[2][1] = 5;
	}

	private void buildAltItems() {
		// Seven or eight items, with the same insertion as buildMainItems plus item 2 after item
		// 1.
		int size = 8;
		if (layout == 0)
			size--;

		currentItems = new int[size];
		currentItems[0] = 9;
		currentItems[1] = 1;
		currentItems[2] = 2;
		currentItems[3] = 3;
		currentItems[4] = 4;
		currentItems[5] = 5;
		currentItems[6] = 7;

		if (layout != 0) {
			currentItems[6] = 6;
			currentItems[7] = 7;
		}

		itemConfig[1][1] = 3;
		itemConfig[3][1] = 4;
		itemConfig[4][1] = 5;
		itemConfig[2][1] = 6;
	}

	public final void open() {
		// A second call while already open returns early, so the saved canvas state is not
		// overwritten with the menu's own.
		if (active)
			return;

		overlayShown = false;

		savedFocusX = BoxingCanvas.getInstance().ptr_x_;
		savedFocusY = BoxingCanvas.getInstance().ptr_y_;
		savedLineCount = BoxingCanvas.getInstance().last_dyn_txt_cnt_;

		BoxingCanvas.getInstance().copyLines(savedLines);

		// openScreen resets cursor, scroll and any pending target before the menu is marked
		// active.
		openScreen(0);

		active = true;
	}

	public final void close() {
		BoxingCanvas.sprites.reset();

		BoxingCanvas.getInstance().setPointer(savedFocusX, savedFocusY);
		BoxingCanvas.getInstance().setLines(savedLines, savedLineCount);

		savedLineCount = 0;

		savedFocusX = savedFocusY = -1;

		active = false;

		BoxingCanvas.set_prev_ = true;
	}

	public final void update(long delta) {
		try {
			if (BoxingCanvas.getInstance().isFadeComplete()) {
				BoxingCanvas.getInstance().resetFade();

				// handleOverlayKey sets pendingTarget before starting a fade. Once the canvas
				// reports the fade complete, the menu closes and calls changeScreen, passing -1
				// when there is no sub index.
				if (pendingTarget >= 0) {
					close();

					if (pendingSub >= 0)
						BoxingCanvas.getInstance().changeScreen(pendingTarget, pendingSub);
					else
						BoxingCanvas.getInstance().changeScreen(pendingTarget, -1);
				}
			}

			BoxingCanvas.sprites.update(delta);

			if (scrollSpeed == 0)
				return;

			// Each wrapped line is 10 pixels tall and the visible area is 110, so shorter text
			// stops scrolling. For example, 15 lines give 150 pixels and a maximum of 40<<8 =
			// 10240. Speed 8 over delta 50 adds 400, which is one pixel after the shift.
			int height = BoxingCanvas.getInstance().last_dyn_txt_cnt_ * 10;

			if (height < 110)
			{
				scrollSpeed = 0;
			} else {
				scroll += scrollSpeed * delta;

				if (scroll < 0)
					scroll = 0;

				if (scroll > ((height - 110) << 8))
					scroll = (height - 110) << 8;
			}
		} catch (Exception e) {
		}
	}

	public final void paint(Graphics g) {
		try {
			// Nothing is drawn while a fade toward a pending target runs. Otherwise an overlay
			// dialog replaces the screen and the softkeys.
			if (BoxingCanvas.getInstance().fade_active) {
				if (pendingTarget >= 0)
					return;
			}

			if (overlayShown) {
				BoxingCanvas.getInstance().drawDialogIds(g, (char) 0, 120, overlayTitleId, null, -1, overlayTextId);
				return;
			}

			switch (state) {
			case 0: {
				paintMain(g);
				break;
			}
			case 1: {
				paintOptionsList(g);
				break;
			}
			case 2: {
				// Screen 2 frames the whole canvas, and screens 4 to 8 use a 135 by 160 box.
				paintDialog(g, itemConfig[state][2], BoxingCanvas.getInstance().getWidth(), BoxingCanvas.getInstance().getHeight());
				break;
			}
			case 4:
			case 5:
			case 6:
			case 7:
			case 8: {
				paintDialog(g, itemConfig[state][2], 135, 160);
				break;
			}
			case 3: {
				paintCommands(g);
				break;
			}
			case 9: {
				paintExtra(g);
				break;
			}
			}

			BoxingCanvas.getInstance().paintSoftkeys(g);

			// The version string is drawn only on screen 4, near the bottom-right corner.
			if (version != null)
				if (state == 4)
					BoxingCanvas.getInstance().fontBody.drawString(g, "v" + version, BoxingCanvas.getInstance().getWidth() - 1, BoxingCanvas.getInstance().getHeight() - 5, 40);

			return;
		} catch (Exception e) {
		}
	}

	private void paintCommands(Graphics g) {
		BoxingCanvas.getInstance().drawDialogIds(g, (char) 0x03, 120, itemConfig[state][2], commandIds, cursor, -1);
	}

	private void paintExtra(Graphics g) {
		if (g == null)
			return;
		if (itemConfig == null)
			return;
		if (extraIds == null)
			return;

		BoxingCanvas.getInstance().drawDialogIds(g, (char) 0x03, 120, itemConfig[state][2], extraIds, cursor, -1);
	}

	private void paintMain(Graphics g) {
		if (g == null)
			return;
		if (itemConfig == null)
			return;
		if (currentItems == null)
			return;

		BoxingCanvas.getInstance().drawDialogIds(g, (char) 0x03, 120, itemConfig[state][2], currentItems, cursor, -1);
	}

	private void paintOptionsList(Graphics g) {

		// Sound and vibration rows get text 17 or 18 appended after a colon, depending on their
		// option flag. Other ids, such as 8, show only their own text.
		String[] lines = new String[optionIds.length];

		for (int i = 0; i < optionIds.length; i++) {
			String e = new String();

			if (optionIds[i] == 14) // sound
			{
				if (BoxingCanvas.getInstance().options.soundEnabled) {
					e = e + BoxingCanvas.getInstance().getText(17);

				} else {
					e = e + BoxingCanvas.getInstance().getText(18);

				}
			} else if (optionIds[i] == 15) // vibrate
			{
				if (BoxingCanvas.getInstance().options.vibrationEnabled)
					e = e + BoxingCanvas.getInstance().getText(17);
				else
					e = e + BoxingCanvas.getInstance().getText(18);

			}

			if (e.length() <= 0)
				lines[i] = BoxingCanvas.getInstance().getText(optionIds[i]);
			else
				lines[i] = BoxingCanvas.getInstance().getText(optionIds[i]) + ": " + e;
		}

		BoxingCanvas.getInstance().drawDialog(g, (char) 0x03, 120, 3, lines, cursor, -1);
	}

	/**
	 * With w 135 and h 160, the frame reaches 80 pixels above and below the centre and the inner
	 * rectangle is 125 by 132, starting 20 below the top. The clipped text area is 123 by 110,
	 * which matches the 110 used in update. The caller's clip is restored before the scroll bars
	 * are drawn.
	 */
	private void paintDialog(Graphics g, int textId, int w, int h) {
		int itemHeight = 10;
		int titleHeight = 20;

		int prevClipX = g.getClipX();
		int prevClipY = g.getClipY();
		int prevClipW = g.getClipWidth();
		int prevClipH = g.getClipHeight();

		int midX = BoxingCanvas.getInstance().getWidth() >> 1;
		int midY = BoxingCanvas.getInstance().getHeight() >> 1;
		int x = midX - (w >> 1);
		int y = midY - (h >> 1);
		int dh = h - 28;
		int dw = w - 10;

		int dy = y + titleHeight;
		int dx = midX - (dw >> 1);

		int ddw = dw - 2;
		int ddh = dh - titleHeight - 2;
		int ddy = dy + itemHeight + 1;
		int ddx = dx + 1;

		BoxingCanvas.getInstance().drawFrame(g, (char) 0x03, x, y, w, h, textId);

		g.setClip(ddx, ddy, ddw, ddh);

		BoxingCanvas.getInstance().drawTextAt(g, overlayTextId, BoxingCanvas.getInstance().fontBody, dw - 12, itemHeight, midX, ddy + 1 - (scroll >> 8), 17);

		g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);

		g.setColor(0x9F0002);
		g.drawRect(dx, dy, dw, dh);

		int height = 10 * BoxingCanvas.getInstance().last_dyn_txt_cnt_;

		// Only text taller than the area gets top and bottom bars. The top bar is highlighted
		// while scrolling back with room left, and then shows sprite 32; it shows 33 when merely
		// scrolled and no sprite at the top. The bottom bar mirrors this with sprites 29 and 30,
		// measured against (height - ddh) << 8.
		if (height > ddh) {
			if (scrollSpeed < 0 && scroll > 0) // prev
			{
				g.setColor(0xFF1400);
			}

			g.drawRect(dx, dy, dw, 10);

			if (scrollSpeed < 0 && scroll > 0) // prev
			{
				g.setColor(0x9F0002);
			} else {
				g.setColor(0xFF1400);
			}

			g.fillRect(dx + 1, dy + 1, dw - 2, 8);

			if (scrollSpeed < 0 && scroll > 0) // prev
			{
				BoxingCanvas.sprites.drawFrame(g, 32, 0, midX, dy + 5);
			} else if (scroll > 0) {
				BoxingCanvas.sprites.drawFrame(g, 33, 0, midX, dy + 5);
			}

			if (scrollSpeed > 0 && scroll < ((height - ddh) << 8)) // next
			{
				g.setColor(0xFF1400);
			} else {
				g.setColor(0x9F0002);
			}

			g.drawRect(dx, dy + dh - 10, dw, 10);

			if (scrollSpeed > 0 && scroll < ((height - ddh) << 8)) // next
			{
				g.setColor(0x9F0002);
			} else {
				g.setColor(0xFF1400);
			}

			g.fillRect(dx + 1, dy + dh - 10 + 1, dw - 2, 8);

			if (scrollSpeed > 0 && scroll < ((height - ddh) << 8)) // next
			{
				BoxingCanvas.sprites.drawFrame(g, 29, 0, midX, dy + dh - 5);
			} else if (scroll < ((height - ddh) << 8)) {
				BoxingCanvas.sprites.drawFrame(g, 30, 0, midX, dy + dh - 5);
			}

		}
	}

	/**
	 * Keys are ignored during a fade. Screens map key 8 to activateCurrent or close, key 4 or the
	 * 4128 bits (4096 | 32) to their action, and other keys to cursor movement or scrolling.
	 */
	public final void handleKey(int keyState, int keyPressed) {
		if (BoxingCanvas.getInstance().fade_active)
			return;

		if (overlayShown) {
			handleOverlayKey(keyState, keyPressed);
			return;
		}

		switch (state) {
		case 0: {
			// Key 8 closes the whole menu here, because row 0 has no parent screen.
			if (keyPressed == 8)
			{
				close();
			} else {
				if (keyPressed == 4 || (keyState & 4128) != 0) {
					runMainItem();
				} else {
					moveCursor(keyState, currentItems.length);
				}
			}

			BoxingCanvas.getInstance().clearAction();
			BoxingCanvas.getInstance().clearHeld();

			break;
		}

		case 1: {
			if (keyPressed == 8) {
				// Options are saved before key 8 leaves the options screen.
				BoxingCanvas.getInstance().options.save();
				activateCurrent();
			} else if (keyPressed == 4 || (keyState & 4128) != 0) {
				toggleOption(keyState, keyPressed);
			} else {
				moveCursor(keyState, optionIds.length);
			}

			break;
		}

		case 2: {
			if (keyPressed == 1024 || keyPressed == 8 || keyPressed == 32) {
				activateCurrent();
				BoxingCanvas.replace_url_ = false;
			} else {
				if (layout == 1 && keyPressed == 16)
					BoxingCanvas.getInstance().launchUrl(message);
				else
					setScrollDirection(keyState);
			}

			break;
		}
		case 3: {
			if (keyPressed == 8) {
				activateCurrent();
			} else if (keyPressed == 4 || (keyState & 4128) != 0) {
				runCommandItem();
			} else {
				moveCursor(keyState, commandIds.length);
			}

			break;
		}

		case 4:
		case 5:
		case 6:
		case 7:
		case 8: {
			if (((keyState & 4096) > 0) || ((keyState & 32) > 0) || (keyPressed == 1024) || (keyPressed == 8)) {
				activateCurrent();
			} else {
				setScrollDirection(keyState);
			}

			break;
		}

		case 9: {
			if (keyPressed == 8) {
				activateCurrent();
			} else if (keyPressed == 4 || (keyState & 4128) != 0) {
				// The cursor index is passed directly as the language number.
				BoxingCanvas.getInstance().setLanguage(cursor);
				activateCurrent();
			} else {
				moveCursor(keyState, extraIds.length);
			}

			BoxingCanvas.getInstance().clearAction();
			BoxingCanvas.getInstance().clearHeld();

			break;
		}
		}

		BoxingCanvas.set_prev_ = true;
	}

	private void handleOverlayKey(int keyState, int keyPressed) {
		// Key 16 confirms and keys 32, 8 or 4096 dismiss; any other key leaves the overlay up.
		// Dismissing clears exitConfirm and restores the current screen's pointer from itemConfig.
		if (keyPressed == 16)
		{
			if (state == 0) {
				// Confirming an overlay on the main screen fades toward a pending target; update
				// then switches screens once the fade has finished. Exit ends the game.
				switch (currentItems[cursor]) {
				case 1: {
					overlayShown = false;
					pendingTarget = 0;
					pendingSub = 7;
					BoxingCanvas.getInstance().startFade(0, 8, 66);
					break;
				}
				case 2: {
					overlayShown = false;
					pendingSub = -1;
					pendingTarget = 6;
					BoxingCanvas.getInstance().startFade(0, 8, 66);
					break;
				}
				case 7: {
					exitConfirm = false;
					overlayShown = false;
					BoxingCanvas.getInstance().stopSounds();
					break;
				}
				}
			} else if (state == 3) {
				// On the commands screen, only item 16 has a confirm action, which fades toward
				// target 7.
				if (commandIds[cursor] == 16) {
					overlayShown = false;
					pendingSub = -1;
					pendingTarget = 7;
					BoxingCanvas.getInstance().startFade(0, 8, 66);
				}
			}
		} else if (keyPressed == 32 || keyPressed == 8 || keyPressed == 4096)
		{
			exitConfirm = false;
			overlayShown = false;
			BoxingCanvas.getInstance().setPointer(itemConfig[state][3], itemConfig[state][4]);
		}

		BoxingCanvas.getInstance().clearAction();
		BoxingCanvas.getInstance().clearHeld();
	}

	private void moveCursor(int keyState, int size) {
		// Up bits 8192|4 step back with wrap, so cursor 0 of 7 becomes 6. Down bits 16384|256 step
		// forward, so 6 becomes 0. size must be nonzero for the modulo.
		if ((keyState & (8192 | 4)) > 0)
		{
			cursor = ((cursor + size) - 1) % size;
			BoxingCanvas.getInstance().clearKeys(8192 | 4);
		} else if ((keyState & (16384 | 256)) > 0)
		{
			cursor = (++cursor) % size;
			BoxingCanvas.getInstance().clearKeys(16384 | 256);
		}
	}

	private void setScrollDirection(int keyState) {
		// Speed follows the held direction and is 0 when neither direction bit is set. update
		// applies it in 1/256-pixel units per unit of delta.
		if ((keyState & (8192 | 4)) > 0)
		{
			scrollSpeed = -8;
		} else if ((keyState & (16384 | 256)) > 0)
		{
			scrollSpeed = 8;
		} else
			scrollSpeed = 0;
	}

	private void runCommandItem() {
		// Ids 146 to 149 open screens 5 to 8, whose rows lead back to screen 3. Id 16 asks for
		// confirmation through an overlay.
		switch (commandIds[cursor]) {
		case 8: {
			activateCurrent();
			break;
		}
		case 16: {
			showOverlay(101, 111);
			break;
		}

		case 146: {
			openScreen(5);
			break;
		}
		case 147: {
			openScreen(6);
			break;
		}
		case 148: {
			openScreen(7);
			break;
		}
		case 149: {
			openScreen(8);
			break;
		}
		}
	}

	private void runMainItem() {
		// Items 1 and 2 only raise an overlay; the screen change happens in handleOverlayKey after
		// confirmation.
		switch (currentItems[cursor]) {
		case 1:
		{
			switch (menuMode) {
			case 0:
				showOverlay(101, 27);
				break;
			case 6:
				showOverlay(101, 110);
				break;
			case 7:
				showOverlay(101, 112);
				break;
			}
			break;
		}
		case 2:
		{
			// This call sets text 27. Modes 0 and 7 then call showOverlay again, which leaves text
			// 112 in mode 7; mode 6 keeps 27.
			showOverlay(101, 27);

			switch (menuMode) {
			case 0:
				showOverlay(101, 27);
				break;
			case 7:
				showOverlay(101, 112);
				break;
			}
			break;
		}
		case 3:
		{
			openScreen(1);
			break;
		}
		case 4:
		{
			openScreen(3);
			break;
		}
		case 5:
		{
			openScreen(4);
			break;
		}
		case 9:
		{

			close();
			break;
		}
		case 7:
		{
			// exitConfirm is set before showOverlay so that it picks the 16, 4096 pointer pair.
			exitConfirm = true;
			showOverlay(101, 25);
			break;
		}
		case 6:
		{
			// replace_url_ is true only when WAP is supported and wap_uri_ differs from the fixed
			// address. Screen 2 then shows the text that configure chose for this layout.
			if (BoxingCanvas.wap_support_) {
				if (BoxingCanvas.wap_uri_.equals("http://games.example/moregames.jsp")) {
					BoxingCanvas.replace_url_ = false;
				} else {
					BoxingCanvas.replace_url_ = true;
				}
			} else {
				BoxingCanvas.replace_url_ = false;
			}
			openScreen(2);
			break;
		}
		case 10:
			break;
		}
	}

	private void toggleOption(int keyState, int key) {
		// Only key 4 or either of the 4096 and 32 bits has an effect; other keys leave the options
		// unchanged.
		if ((keyState & 4096) > 0 || (keyState & 32) > 0 || key == 4) {
			if (optionIds[cursor] == 14) // sound
			{
				BoxingCanvas.getInstance().options.soundEnabled = !BoxingCanvas.getInstance().options.soundEnabled;

				BoxingCanvas.sound_player_.setEnabled(BoxingCanvas.getInstance().options.soundEnabled);

				// Only turning sound on plays 1084 through the player, and only turning vibration
				// on calls vibrate2.
				if (BoxingCanvas.getInstance().options.soundEnabled) {
					BoxingCanvas.sound_player_.play(1084);
				}
			} else if (optionIds[cursor] == 15) // vibrate
			{
				BoxingCanvas.getInstance().options.vibrationEnabled = !BoxingCanvas.getInstance().options.vibrationEnabled;

				if (BoxingCanvas.getInstance().options.vibrationEnabled) {
					BoxingCanvas.getInstance().vibrate2();
				}
			} else if (optionIds[cursor] == 159) // language
			{
				BoxingCanvas.getInstance().options.save();
				openScreen(9);
				// The cursor is set after openScreen, which resets it to 0, so the language list
				// starts on the saved language.
				cursor = BoxingCanvas.getInstance().options.language;
			} else if (optionIds[cursor] == 8)
			{
				BoxingCanvas.getInstance().options.save();
				activateCurrent();
			}

			BoxingCanvas.getInstance().clearKeys(4128);
			BoxingCanvas.getInstance().clearAction();
		}
	}

	private void showOverlay(int title, int text) {
		overlayShown = true;
		overlayTitleId = title;
		overlayTextId = text;

		// The exit confirmation uses a different pointer pair. Overlay text is wrapped to width
		// 116, narrower than the 123 that openScreen uses for screen bodies.
		if (!exitConfirm)
			BoxingCanvas.getInstance().setPointer(16, 32);
		else {
			BoxingCanvas.getInstance().setPointer(16, 4096);
		}

		BoxingCanvas.getInstance().wrapText(text, BoxingCanvas.getInstance().fontBody, 116);
	}

	private void openScreen(int index) {
		// Clearing pendingTarget here cancels any screen change still waiting on a fade. A row
		// with a body text id sets overlayTextId, which paintDialog draws, and wraps that text at
		// width 123.
		BoxingCanvas.sprites.reset();

		scroll = 0;
		scrollSpeed = 0;

		pendingTarget = -1;
		pendingSub = -1;

		cursor = 0;
		state = index;

		BoxingCanvas.getInstance().setPointer(itemConfig[state][3], itemConfig[state][4]);

		if (itemConfig[state][5] >= 0) {
			overlayTextId = itemConfig[state][5];
			BoxingCanvas.getInstance().wrapText(itemConfig[state][5], BoxingCanvas.getInstance().fontBody, 123);
		}

		BoxingCanvas.getInstance().clearHeld();
		BoxingCanvas.getInstance().clearAction();
	}

	private void activateCurrent() {
		// Rows 1 to 4 return to screen 0, rows 5 to 8 to screen 3, and row 9 to screen 1. Row 0
		// holds -1, so nothing happens there.
		int state2 = itemConfig[state][0];

		if (state2 >= 0)
			openScreen(state2);
	}

	public boolean active = false;

	/**
	 * These stay -1 until open saves the canvas pointer. close puts the pointer back to -1 and the
	 * count to 0.
	 */
	private int savedFocusX = -1, savedFocusY = -1, savedLineCount = -1;

	private char savedLines[][];

	private String message;
	private int overlayTextId;
	private boolean showMessage;
	/**
	 * The field is static, so every Menu instance shares it; it selects the pointer pair in
	 * showOverlay.
	 */
	public static boolean exitConfirm = false;
}
