/*
 * Keeps a vertical list of Widget items with at most one selected, a caption bar and two soft-key
 * slots, and draws them with the Graphics from AppState. A key goes first to the selected item,
 * then through handleKey to scrolling or to the listener's onCommand. Scrolling and insertion
 * change the selection through setSelectedIndex, which fires onFocusChanged and then adjustScroll.
 * scrollOffset is a pixel distance into the list that every layout, scroll and paint method reads,
 * and sizes come from getDimension and style properties stored in packed int arrays that fall back
 * per property to static defaults. updateScrollAnimation is meant to run each frame so that a
 * caption wider than its bar can scroll.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollMenu {
	/**
	 * Widgets in display order; each inserted item gets this menu as its style.
	 */
	private Vector items = new Vector();
	public int selectedIndex = -1;
	/**
	 * Pixel distance from the top of the list to the top of the viewport; scrollUp and scrollDown
	 * keep it between 0 and getTotalHeight minus getViewportHeight.
	 */
	private int scrollOffset = 0;
	public int layoutMode = 0;
	public int[] layoutProperties = null;
	public int[] styleProperties = null;
	private TextLayout caption = null;
	private int iconId = -1;
	/**
	 * Caption marquee state: time summed from AppState.frameDelta since the last turn, the
	 * caption's shift in pixels, and +1 or -1 for the direction it moves.
	 */
	private int scrollTimer = 0;
	private int textScrollOffset = 0;
	private int scrollDirection = 1;
	/**
	 * Two soft-key slots, 0 and 1. A flag word holds the command in its low 16 bits; bit 16 marks
	 * the slot as set, bit 20 lets paintSoftKeys show it, and bit 17 lets keys 7 and 24 trigger
	 * it.
	 */
	private int[] itemFlags = new int[2];
	private String[] itemTexts = new String[2];
	private int[] itemValues = new int[2];
	public boolean wrapAround = false;
	public static int fontKey;
	/**
	 * Scratch rectangle shared by all menus, filled by AppState.storeRect for each item just
	 * before it is painted.
	 */
	private static final int[] itemRect = new int[4];

	private static final int[] mode1Masks;
	public static final int[] defaultProperties1;

	private static final int[] mode2Masks;
	public static final int[] defaultProperties2;

	public final void addItem(Widget item) {
		insertItem(item, this.items.size());
	}

	/**
	 * Selects the new item only while nothing is selected and it fits fully in the viewport, and
	 * setSelectedIndex still refuses it if it is not bound. Inserting before the selection does
	 * not shift selectedIndex, so the index then names a different item.
	 */
	public final void insertItem(Widget item, int index) {
		this.items.insertElementAt(item, index);
		item.style = this;
		if (this.selectedIndex == -1 && this.isItemVisible(index)) {
			this.setSelectedIndex(index);
		}

	}

	/**
	 * Resets scroll and selection without calling onFocusChanged for the item that was selected.
	 */
	public final void clear() {
		this.items.removeAllElements();
		this.scrollOffset = this.selectedIndex = 0;
		this.selectedIndex = -1;
	}

	public final boolean isItemVisible(int index) {
		Widget item = (Widget)this.items.elementAt(index);
		int offset;
		// True only when the item lies wholly inside the viewport: an item at offset 40 with
		// height 20 in a 60 pixel viewport counts for scrollOffset 0 to 40.
		return (offset = this.itemOffset(index)) >= this.scrollOffset && offset + item.preferredHeight() <= this.scrollOffset + this.getViewportHeight();
	}

	/**
	 * Indices past the end clamp to the last item, or to -1 on an empty list. A target that is not
	 * bound leaves the selection unchanged. The old item gets onFocusChanged false before the new
	 * one gets true, and then the view scrolls just enough to show the new item.
	 */
	public final void setSelectedIndex(int index) {
		if (index >= this.items.size()) {
			index = this.items.size() - 1;
		}

		if (index != this.selectedIndex) {
			if (index != -1) {
				Widget item = (Widget)this.items.elementAt(index);
				if (!item.isBound()) {
					return;
				}
			}

			int oldIndex = this.selectedIndex;
			this.selectedIndex = index;
			if (oldIndex != -1) {
				AppState.menuListener.onFocusChanged(this, (Widget)this.items.elementAt(oldIndex), false);
			}

			if (index != -1) {
				AppState.menuListener.onFocusChanged(this, (Widget)this.items.elementAt(index), true);
			}

			this.adjustScroll();
		}
	}

	public final Widget getSelectedItem() {
		Widget item = null;
		if (this.selectedIndex != -1) {
			item = (Widget)this.items.elementAt(this.selectedIndex);
		}

		// A selected item whose visible flag is false counts as no selection, which also blocks
		// the mirrored soft key and command -2.
		if (item == null || item.visible) {
			return item;
		} else {
			return null;
		}
	}

	/**
	 * Mode 1 builds one unwrapped line (width Integer.MAX_VALUE) and keeps the icon for paint to
	 * draw beside it; null or empty text gives no caption. Mode 2 wraps to the content width minus
	 * two property-7 margins, adds the alignment bits of style property 1 and passes the icon to
	 * TextLayout. Any other mode keeps the old caption but still resets the marquee offset to 0.
	 */
	public final void setCaption(String text, int iconId, int mode) {
		int flags = this.getStyleProperty(0);
		if (mode == 1) {
			this.caption = text != null && text.length() > 0 ? new TextLayout(text, Integer.MAX_VALUE, this.getStyleProperty(12), flags, -1) : null;
			this.iconId = iconId;
		}

		if (mode == 2) {
			flags |= this.getStyleProperty(1);
			this.caption = new TextLayout(text != null ? text : "", this.getContentWidth() - this.getStyleProperty(7) * 2, this.getStyleProperty(12), flags, iconId);
			this.iconId = -1;
		}

		this.textScrollOffset = 0;
	}

	public final void setItem(int index, String text, int slot, int command, boolean extraKey) {
		// 1114112 is bits 16 and 20 together; the command is masked to 16 bits, so -2 is stored as
		// 65534 and read back as -2 through a short cast.
		this.itemFlags[index] = 1114112 | command & '\uffff';
		if (extraKey) {
			this.itemFlags[index] |= 131072;
		}

		this.itemTexts[index] = text;
		this.itemValues[index] = slot;
	}

	public final void updateItem(int index, String text, int slot) {
		// Changes only a slot that setItem has filled and clearItem has not emptied.
		if ((this.itemFlags[index] & 65536) == 65536) {
			this.itemTexts[index] = text;
			this.itemValues[index] = slot;
		}

	}

	public final void clearItem(int index) {
		this.itemFlags[index] = 0;
		this.itemTexts[index] = null;
		this.itemValues[index] = 0;
	}

	public final void paintSoftKeys() {
		for(int i = 0; i < 2; ++i) {
			// a command of -2 takes its label from the selected item
			boolean isMirror = (short)(this.itemFlags[i] & '\uffff') == -2;
			Widget item = this.getSelectedItem();
			// A slot is shown only when it is both set and displayable. A mirrored slot also needs
			// a visible selected item, and it falls back to the slot's own text when that item's
			// text is null.
			if ((this.itemFlags[i] & 65536) != 0 && (this.itemFlags[i] & 1048576) != 0 && (!isMirror || item != null)) {
				if (isMirror && item.text != null) {
					AppState.setSoftKey(0 + i, item.text, item.extraSize);
				} else {
					AppState.setSoftKey(0 + i, this.itemTexts[i], this.itemValues[i]);
				}
			} else {
				AppState.setSoftKey(0 + i, null, 0);
			}
		}

	}

	/**
	 * Adds the height and the property-18 gap of every item before index, so each call is linear
	 * and loops that call it per item are quadratic. With heights of 20 and a gap of 2, item 3
	 * starts at 66.
	 */
	private int itemOffset(int index) {
		int offset = 0;

		for(int i = 0; i < index; ++i) {
			offset += ((Widget)this.items.elementAt(i)).preferredHeight() + this.getStyleProperty(18);
		}

		return offset;
	}

	/**
	 * Attribute 6 of 512 aligns right and 1024 centres. With 100 pixels available and a width of
	 * 40, right gives 60 and centre gives 30, because the subtraction binds before the shift.
	 */
	private int itemXOffset(Widget item, int available) {
		int align;
		if ((align = item.getAttr(6)) == 512) {
			return available - item.preferredWidth();
		} else if (align == 1024) {
			return available - item.preferredWidth() >> 1;
		} else {
			return 0;
		}
	}

	/**
	 * Key navigation skips items that are not bound; -1 means there is none above.
	 */
	private int findPreviousSelectable(int index) {
		for(int i = index - 1; i >= 0; --i) {
			if (((Widget)this.items.elementAt(i)).isBound()) {
				return i;
			}
		}

		return -1;
	}

	private int findNextSelectable(int index) {
		for(int i = index + 1; i < this.items.size(); ++i) {
			if (((Widget)this.items.elementAt(i)).isBound()) {
				return i;
			}
		}

		return -1;
	}

	public final int getContentX() {
		// Property 4 equal to 64 centres the panel, so a 240 pixel screen with a 200 pixel panel
		// gives x 20; otherwise property 8 is a fixed x.
		return this.getStyleProperty(4) == 64 ? AppState.screenWidth - this.getContentWidth() >> 1 : this.getStyleProperty(8);
	}

	public final int getContentY() {
		int y = 0;
		if (this.getStyleProperty(4) == 64) {
			// Centres the panel height from getDimension(1) on the full screen height; otherwise
			// property 9 gives y.
			y = AppState.screenHeight - y - this.getDimension(1) >> 1;
		} else {
			y += this.getStyleProperty(9);
		}

		return y;
	}

	public final int getContentWidth() {
		// A width of 0 or less means the full screen width.
		int width = this.getStyleProperty(10);
		return width > 0 ? width : AppState.screenWidth;
	}

	public final int getInnerWidth() {
		// paint also shifts the list right by property 14, so 14 and 15 are taken from the left
		// and right edges.
		return this.getContentWidth() - this.getStyleProperty(14) - this.getStyleProperty(15);
	}

	public final int getTotalHeight() {
		if (this.items.size() > 0) {
			int last = this.items.size() - 1;
			// No gap follows the last item, so this is the bottom edge of the last item.
			return this.itemOffset(last) + ((Widget)this.items.lastElement()).preferredHeight();
		} else {
			return 0;
		}
	}

	/**
	 * When the list overflows, the rows for the two scroll indicators (dimensions 6 and 7) come
	 * out of the list area; otherwise the whole area is used.
	 */
	public final int getViewportHeight() {
		int maxHeight = this.getDimension(5);
		if (this.getTotalHeight() > maxHeight) {
			maxHeight -= this.getDimension(6) + this.getDimension(7);
		}

		return maxHeight;
	}

	/**
	 * Dimension 1 is the whole panel height, 2 the caption bar, 4 the body under the caption, 5
	 * the body minus paddings 16 and 17, and 6 and 7 the indicator rows, one pixel plus the height
	 * of image 299 or 298; any other value gives 0. The available height always leaves room for
	 * the soft-key bar of font height plus 4. Property 3 equal to 32 shrinks the panel to fit its
	 * content up to that limit; otherwise property 11 is used, or the full available height when
	 * it is 0 or less.
	 */
	public final int getDimension(int dim) {
		switch(dim) {
		case 1:
			int availableHeight = AppState.screenHeight - (AppState.fontHeight(fontKey) + 4);
			if (this.getStyleProperty(3) == 32) {
				return Math.min(this.getDimension(2) + this.getTotalHeight() + this.getStyleProperty(16) + this.getStyleProperty(17), availableHeight);
			} else {
				int height = this.getStyleProperty(11);
				return height > 0 ? height : availableHeight;
			}
		case 2:
			int captionHeight = Math.max(this.caption != null ? this.caption.layoutHeight : 0, this.iconId != -1 ? AppState.imageInfo(this.iconId, 1) : 0);
			return captionHeight + this.getStyleProperty(5) + this.getStyleProperty(6);
		case 3:
		default:
			return 0;
		case 4:
			return this.getDimension(1) - this.getDimension(2);
		case 5:
			return this.getDimension(4) - this.getStyleProperty(16) - this.getStyleProperty(17);
		case 6:
			return 1 + AppState.imageInfo(299, 1);
		case 7:
			return 1 + AppState.imageInfo(298, 1);
		}
	}

	public final void scrollUp() {
		if (this.items.size() != 0) {
			int target;
			int offset;
			if (this.selectedIndex == -1) {
				target = -1;

				// With nothing selected, scans the items that start above the viewport and keeps
				// the last bound one whose bottom lies less than one step (property 13) above the
				// top, which is the nearest item a single step would reveal.
				for(int i = 0; i < this.items.size(); ++i) {
					Widget item = (Widget)this.items.elementAt(i);
					int bottom;
					if ((offset = this.itemOffset(i)) >= this.scrollOffset) {
						break;
					}

					if ((bottom = offset + item.preferredHeight()) > this.scrollOffset - this.getStyleProperty(13) && item.isBound()) {
						target = i;
					}
				}
			} else {
				int prevIndex;
				if ((prevIndex = this.findPreviousSelectable(this.selectedIndex)) != -1) {
					offset = this.itemOffset(prevIndex) + ((Widget)this.items.elementAt(prevIndex)).preferredHeight();
					// The previous item is rejected if its bottom lies more than one step above
					// the view. With scrollOffset 50 and a step of 20, a bottom at 25 is beyond
					// 30, so the list scrolls instead of jumping.
					if (offset < this.scrollOffset - this.getStyleProperty(13)) {
						prevIndex = -1;
					}
				}

				target = prevIndex;
			}

			if (target == -1) {
				// Wraps only from the very top, and only when wrapAround is set.
				if (this.wrapAround && this.scrollOffset <= 0) {
					this.scrollToBottom();
					return;
				}

				this.scrollOffset -= this.getStyleProperty(13);
				if (this.scrollOffset < 0) {
					this.scrollOffset = 0;
				}

				// A scroll can push the selected item partly out of view; it then loses focus
				// rather than pulling the view back.
				if (this.selectedIndex != -1 && !this.isItemVisible(this.selectedIndex)) {
					this.setSelectedIndex(-1);
					return;
				}
			} else {
				this.setSelectedIndex(target);
			}

		}
	}

	public final void scrollDown() {
		if (this.items.size() != 0) {
			int totalHeight = this.getTotalHeight();
			int viewportHeight = this.getViewportHeight();
			int target;
			int offset;
			if (this.selectedIndex == -1) {
				target = -1;

				// Walks up from the last item and stops at the first whose bottom is inside the
				// viewport, keeping the topmost bound item that ends within one step below the
				// view.
				for(int i = this.items.size() - 1; i >= 0; --i) {
					Widget item = (Widget)this.items.elementAt(i);
					if ((offset = this.itemOffset(i)) + item.preferredHeight() < this.scrollOffset + viewportHeight) {
						break;
					}

					if (offset + item.preferredHeight() <= this.scrollOffset + viewportHeight + this.getStyleProperty(13) && item.isBound()) {
						target = i;
					}
				}
			} else {
				int nextIndex;
				if ((nextIndex = this.findNextSelectable(this.selectedIndex)) != -1) {
					offset = this.itemOffset(nextIndex);
					// Mirrors scrollUp: the next item is dropped if its top lies more than one
					// step below the viewport bottom.
					if (offset > this.scrollOffset + viewportHeight + this.getStyleProperty(13)) {
						nextIndex = -1;
					}
				}

				target = nextIndex;
			}

			if (target == -1) {
				if (this.wrapAround && this.scrollOffset >= totalHeight - viewportHeight) {
					this.scrollToTop();
					return;
				}

				this.scrollOffset += this.getStyleProperty(13);
				// Content that fits never scrolls; otherwise the offset stops where the last
				// item's bottom meets the viewport bottom.
				if (totalHeight <= viewportHeight) {
					this.scrollOffset = 0;
				} else if (this.scrollOffset > totalHeight - viewportHeight) {
					this.scrollOffset = totalHeight - viewportHeight;
				}

				if (this.selectedIndex != -1 && !this.isItemVisible(this.selectedIndex)) {
					this.setSelectedIndex(-1);
					return;
				}
			} else {
				this.setSelectedIndex(target);
			}

		}
	}

	/**
	 * Selects the first bound item met before any item that is not fully visible at offset 0;
	 * reaching such a hidden item first clears the selection.
	 */
	public final void scrollToTop() {
		this.scrollOffset = 0;

		for(int i = 0; i < this.items.size() - 1; ++i) {
			Widget item = (Widget)this.items.elementAt(i);
			if (!this.isItemVisible(i)) {
				this.setSelectedIndex(-1);
				return;
			}

			if (item.isBound()) {
				this.setSelectedIndex(i);
				return;
			}
		}

	}

	public final void scrollToBottom() {
		int totalHeight = this.getTotalHeight();
		this.scrollOffset = totalHeight - this.getViewportHeight();
		// When the content is shorter than the list area, total minus viewport is negative, so the
		// offset is reset to 0.
		if (totalHeight < this.getDimension(5)) {
			this.scrollOffset = 0;
		}

		for(int i = this.items.size() - 1; i > 0; --i) {
			if (!this.isItemVisible(i)) {
				this.setSelectedIndex(-1);
				return;
			}

			if (((Widget)this.items.elementAt(i)).isBound()) {
				this.setSelectedIndex(i);
				return;
			}
		}

	}

	/**
	 * Scrolls the least amount that shows the selected item: an item starting above the view is
	 * aligned by its top, and one ending below by its bottom. An item taller than the viewport
	 * that starts inside it is aligned by its bottom, which hides its top.
	 */
	private void adjustScroll() {
		if (this.selectedIndex != -1) {
			int offset;
			int bottom = (offset = this.itemOffset(this.selectedIndex)) + ((Widget)this.items.elementAt(this.selectedIndex)).preferredHeight();
			int viewportHeight = this.getViewportHeight();
			if (offset < this.scrollOffset) {
				this.scrollOffset = offset;
			} else if (bottom > this.scrollOffset + viewportHeight) {
				this.scrollOffset = bottom - viewportHeight;
			}

		}
	}

	/**
	 * A true result from the selected item's handleKey consumes the key. Keys 1 and 2 move the
	 * selection and 5 and 6 fire slots 0 and 1; 7 and 24 fall through to those slots only when the
	 * slot has bit 17 set.
	 */
	public final void handleKey(int keyCode) {
		Widget item = this.getSelectedItem();
		if (item == null || !item.handleKey(keyCode)) {
			int slot;
			switch(keyCode) {
			case 1:
				this.scrollUp();
				return;
			case 2:
				this.scrollDown();
				return;
			case 7:
				if ((this.itemFlags[0] & 131072) == 0) {
					return;
				}
			case 5:
				slot = 0;
				break;
			case 24:
				if ((this.itemFlags[1] & 131072) == 0) {
					return;
				}
			case 6:
				slot = 1;
				break;
			default:
				return;
			}

			if ((this.itemFlags[slot] & 65536) != 0) {
				short cmd;
				// Command -2 sends the selected item's own slot together with the item; with no
				// visible selection nothing is sent.
				if ((cmd = (short)(this.itemFlags[slot] & '\uffff')) == -2) {
					if (item != null) {
						AppState.menuListener.onCommand(item.slot, this, item);
						return;
					}
				} else {
					AppState.menuListener.onCommand(cmd, this, null);
				}
			}

		}
	}

	public final void updateScrollAnimation() {
		if (this.caption != null) {
			int iconWidth = this.iconId != -1 ? AppState.imageInfo(this.iconId, 0) + this.getStyleProperty(7) : 0;
			int barWidth;
			int textAreaWidth;
			// The marquee runs only while the caption is wider than the space left beside the
			// icon; otherwise the timer does not advance.
			if ((textAreaWidth = (barWidth = this.getContentWidth() - this.getStyleProperty(7) * 2) - iconWidth) < this.caption.maxLineWidth) {
				// after a 3 second pause the caption scrolls at 20 pixels per second, then turns back
				if (this.scrollTimer >= 3000) {
					if (this.scrollDirection > 0) {
						// Example: a timer of 3500 gives a shift of 500 * 20 / 1000 = 10 pixels.
						this.textScrollOffset = (this.scrollTimer - 3000) * 20 / 1000;
						if (this.textScrollOffset > this.caption.maxLineWidth - textAreaWidth) {
							this.textScrollOffset = this.caption.maxLineWidth - textAreaWidth;
							// Resetting the timer at each end gives another pause before the
							// caption turns back.
							this.scrollTimer = 0;
							this.scrollDirection = -1;
						}
					} else {
						this.textScrollOffset = this.caption.maxLineWidth - textAreaWidth - (this.scrollTimer - 3000) * 20 / 1000;
						if (this.textScrollOffset <= 0) {
							this.textScrollOffset = 0;
							this.scrollTimer = 0;
							this.scrollDirection = 1;
						}
					}
				}

				this.scrollTimer += AppState.frameDelta;
			}
		}
	}

	/**
	 * Draws back to front: panel (part 1), caption background (2) and caption (3), soft-key bar,
	 * body (4), list area (5), indicators (6 and 7), selection highlight (9), items (8) and an
	 * overlay for the selection (10). Each part is first offered to menuListener.paintPart with
	 * its rectangle, and the built-in drawing runs only when that call returns true. The clip is
	 * set to the part's rectangle before each call.
	 */
	public final void paint() {
		Graphics g = AppState.getGraphics();
		int captionHeight = this.getDimension(2);
		int softKeyBarHeight = AppState.fontHeight(fontKey) + 4;
		int contentX = this.getContentX();
		int contentY = this.getContentY();
		int contentWidth = this.getContentWidth();
		int contentHeight = this.getDimension(1);
		if (AppState.menuListener.paintPart(this, null, 1, contentX, contentY, contentWidth, contentHeight)) {
			g.setColor(this.getStyleProperty(21));
			g.fillRect(contentX, contentY, contentWidth, contentHeight);
			g.setColor(this.getStyleProperty(22));
			g.drawRect(contentX, contentY, contentWidth - 1, contentHeight - 1);
		}

		if (captionHeight > 0) {
			g.setClip(contentX, contentY, contentWidth, captionHeight);
			if (AppState.menuListener.paintPart(this, null, 2, contentX, contentY, contentWidth, captionHeight)) {
				g.setColor(this.getStyleProperty(19));
				g.fillRect(contentX, contentY, contentWidth, captionHeight);
			}

			g.setClip(contentX, contentY, contentWidth, captionHeight);
			if (AppState.menuListener.paintPart(this, null, 3, contentX, contentY, contentWidth, captionHeight)) {
				g.setClip(contentX, contentY, contentWidth, captionHeight);
				int iconAreaWidth = this.getStyleProperty(7);
				int iconBlockWidth = this.iconId != -1 ? AppState.imageInfo(this.iconId, 0) + this.getStyleProperty(7) : 0;
				int textBlockWidth = this.caption != null ? this.caption.maxLineWidth : 0;
				int barWidth;
				int textAreaWidth = (barWidth = contentWidth - iconAreaWidth * 2) - iconBlockWidth;
				int textBlockX = iconAreaWidth + contentX;
				// centred caption
				if (this.getStyleProperty(1) == 8) {
					// Example: a content width of 200, property 7 of 4, no icon and a 100 pixel
					// caption give a bar of 192 and shift the text by (192 - 0 - 100) >> 1 = 46
					// pixels.
					textBlockX += barWidth - iconBlockWidth - Math.min(textBlockWidth, textAreaWidth) >> 1;
				}

				if (this.iconId != -1) {
					AppState.drawImage(textBlockX + AppState.imageInfo(this.iconId, 2), contentY + this.getStyleProperty(5) + AppState.imageInfo(this.iconId, 3), this.iconId);
				}

				if (this.caption != null) {
					// The clip matches the text area plus one pixel on each side, so the marquee
					// shift slides text in and out of that window.
					g.setClip(textBlockX - 1, contentY - 1, textAreaWidth + 2, captionHeight + 2);
					this.caption.draw(textBlockX + iconBlockWidth - this.textScrollOffset, contentY + this.getStyleProperty(5), this.getStyleProperty(23), this.getStyleProperty(24));
				}
			}
		}

		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
		// Property 2 equal to 16 fills a bar of font height plus 4 across the bottom of the screen
		// behind the soft keys.
		if (this.getStyleProperty(2) == 16) {
			g.setColor(this.getStyleProperty(20));
			g.fillRect(0, AppState.screenHeight - softKeyBarHeight, AppState.screenWidth, softKeyBarHeight);
		}

		int list1X = contentX;
		int list1Y = contentY + captionHeight;
		int list1Height = contentHeight - captionHeight;
		g.setClip(list1X, list1Y, contentWidth, list1Height);
		AppState.menuListener.paintPart(this, null, 4, list1X, list1Y, contentWidth, list1Height);
		int listX = list1X + this.getStyleProperty(14);
		int listY = list1Y + this.getStyleProperty(16);
		int list2Width = this.getInnerWidth();
		int list2Height = this.getViewportHeight();
		int totalHeight = this.getTotalHeight();
		int listAreaHeight = this.getDimension(5);
		g.setClip(listX, listY, list2Width, listAreaHeight);
		AppState.menuListener.paintPart(this, null, 5, listX, listY, list2Width, listAreaHeight);
		g.setClip(listX, listY, list2Width, listAreaHeight);
		// The up indicator is drawn only once the list is scrolled past its top.
		if (this.scrollOffset > 0) {
			g.setClip(listX, listY, list2Width, this.getDimension(6));
			if (AppState.menuListener.paintPart(this, null, 6, listX, listY, list2Width, this.getDimension(6))) {
				AppState.drawImage(listX + AppState.imageInfo(299, 2) + (list2Width - AppState.imageInfo(299, 0) >> 1), listY + AppState.imageInfo(299, 3), 299);
			}
		}

		// When the list overflows, items start below the up indicator's row whether or not it is
		// drawn, matching the smaller viewport height.
		if (list2Height < totalHeight) {
			listY += this.getDimension(6);
		}

		// The down indicator is drawn while content remains below the viewport.
		if (this.scrollOffset < totalHeight - list2Height) {
			g.setClip(listX, listY + list2Height, list2Width, this.getDimension(7));
			if (AppState.menuListener.paintPart(this, null, 7, listX, listY + list2Height, list2Width, this.getDimension(7))) {
				AppState.drawImage(listX + AppState.imageInfo(298, 2) + (list2Width - AppState.imageInfo(298, 0) >> 1), listY + list2Height + 1 + AppState.imageInfo(298, 3), 298);
			}
		}

		int selected;
		// A selected item whose attribute 7 is 2048 gets a highlight box before the items are
		// drawn and part 10 after them.
		if ((selected = this.selectedIndex) != -1 && ((Widget)this.items.elementAt(selected)).getAttr(7) == 2048) {
			Widget item;
			int px = listX + this.itemXOffset(item = (Widget)this.items.elementAt(selected), list2Width);
			int py = listY + this.itemOffset(selected) - this.scrollOffset;
			int pw = item.preferredWidth();
			int ph = item.preferredHeight();
			g.setClip(px, py, pw, ph);
			if (AppState.menuListener.paintPart(this, item, 9, px, py, pw, ph)) {
				g.setColor(item.getAttr(21));
				g.fillRect(px, py, pw, ph);
				g.setColor(item.getAttr(22));
				g.drawRect(px, py, pw - 1, ph - 1);
			}
		}

		for(int i = 0; i < this.items.size(); ++i) {
			Widget item = (Widget)this.items.elementAt(i);
			int itemTop;
			// Items are in offset order, so the first one starting below the viewport ends the
			// loop, and items ending above it are skipped.
			if ((itemTop = this.itemOffset(i)) > this.scrollOffset + list2Height) {
				break;
			}

			int itemHeight = item.preferredHeight();
			if (itemTop + itemHeight >= this.scrollOffset) {
				int ix = listX + this.itemXOffset(item, list2Width);
				int iy = listY + itemTop - this.scrollOffset;
				int itemWidth = item.preferredWidth();
				// Items are clipped to the whole viewport, not to their own rectangles.
				g.setClip(listX, listY, list2Width, list2Height);
				AppState.storeRect(ix, iy, itemWidth, itemHeight, itemRect);
				if (AppState.menuListener.paintPart(this, item, 8, ix, iy, itemWidth, itemHeight)) {
					item.paint(ix, iy, i == this.selectedIndex);
				}
			}
		}

		if (selected != -1 && ((Widget)this.items.elementAt(selected)).getAttr(7) == 2048) {
			Widget item;
			int px = listX + this.itemXOffset(item = (Widget)this.items.elementAt(selected), list2Width);
			int py = listY + this.itemOffset(selected) - this.scrollOffset;
			int pw = item.preferredWidth();
			int ph = item.preferredHeight();
			g.setClip(px, py, pw, ph);
			AppState.menuListener.paintPart(this, item, 10, px, py, pw, ph);
		}

	}

	public final int getStyleProperty(int prop) {
		// Unset properties, or a null table, read from defaultProperties2.
		return readProperty(prop, this.styleProperties, 2);
	}

	public final void setLayoutProperty(int prop, int val) {
		this.layoutProperties = writeProperty(prop, val, this.layoutProperties, 1);
	}

	public final void setStyleProperty(int prop, int val) {
		this.styleProperties = writeProperty(prop, val, this.styleProperties, 2);
	}

	// properties[0] marks which properties are set, properties[1] packs the masked ones, the rest follow from index 2
	public static final int readProperty(int prop, int[] properties, int mode) {
		int[] masks;
		int[] defaults;
		if (mode == 1) {
			masks = mode1Masks;
			defaults = defaultProperties1;
		} else {
			masks = mode2Masks;
			defaults = defaultProperties2;
		}

		int count = masks.length;
		if (!isPropertySet(prop, properties)) {
			properties = defaults;
		}

		return prop < count ? properties[1] & masks[prop] : properties[2 + prop - count];
	}

	public static final boolean isPropertySet(int prop, int[] properties) {
		// Bit prop of word 0 marks the property as set; a null table reports nothing as set.
		return properties != null && (properties[0] & 1 << prop) != 0;
	}

	/**
	 * Grows the table to 16 words for mode 1 or 23 for mode 2, keeping the old words, marks the
	 * property as set and stores the value. For a masked property val must already sit in the
	 * mask's bits, so writing 1 to property 4 (mask 64) stores 0. Callers must keep the returned
	 * array, since it may be a new one.
	 */
	public static final int[] writeProperty(int prop, int val, int[] properties, int mode) {
		int[] masks;
		int minSize;
		if (mode == 1) {
			minSize = 16;
			masks = mode1Masks;
		} else {
			minSize = 23;
			masks = mode2Masks;
		}

		if (properties == null) {
			properties = new int[minSize];
		} else if (properties.length < minSize) {
			int[] newProperties = new int[minSize];
			System.arraycopy(properties, 0, newProperties, 0, properties.length);
			properties = newProperties;
		}

		properties[0] |= 1 << prop;
		if (prop < masks.length) {
			properties[1] &= ~masks[prop];
			properties[1] |= val & masks[prop];
		} else {
			properties[2 + prop - masks.length] = val;
		}

		return properties;
	}

	static {
		fontKey = -3;
		// Mode 1 has nine masked properties and mode 2 has five; each defaults table uses the same
		// layout of word 0, word 1 and then the unmasked values.
		mode1Masks = new int[]{3, 12, 48, 64, 128, 256, 1536, 2048, 4096};
		defaultProperties1 = new int[]{-1, 7305, -1, -1, 4, 1, 3, 5, 16580348, 0, 0, 16580348, 5592405, 16017674, 14701824, 16768256};
		mode2Masks = new int[]{3, 12, 16, 32, 64};
		defaultProperties2 = new int[]{-1, 9, 1, 1, 2, 0, 0, -1, -1, -1, 20, 1, 1, 1, 1, 1, 0, 0, 0, 0, 16768256, 14701824, 0};
	}
}
