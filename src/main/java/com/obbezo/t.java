/*
 * Menu screen that first lets the user pick a language and then choose from a short list of
 * entries. In state 0 it draws LANGUAGE_NAMES as rows and moves selectedIndex. Confirming loads
 * that language's resource bundle and switches to state 1, which loadData also does at once when
 * GameMidlet detects a language. State 1 draws the first two images of primary resource 4, plus
 * the selected language's image when the "p" module supplied language images. Confirming there
 * starts the "j" module with a Game-N app property, or the "p" module, passing the language index
 * and font id.
 */
package com.obbezo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class t extends GameModule implements LocaleCodes {

    
    /**
     * Values compared with the inherited state byte: 0 is the language list, 1 the menu.
     */
    private byte STATE_MAIN     = 0;
    private byte STATE_OPTIONS  = 1;
    
    /**
     * Menu entry count: 2, raised to 3 in the constructor when language images exist.
     */
    private byte ITEM_COUNT     = 2;
   
    /**
     * Padding above and below the language image inside its white band, so the band is the image
     * height + 6.
     */
    private byte itemPadding    = 3;
     
    /**
     * selectedIndex indexes codes, LANGUAGE_NAMES and languageImages; selectedItem is the
     * highlighted menu row, 0 to ITEM_COUNT - 1.
     */
    private byte  selectedIndex     = CODE_0;
    private byte  selectedItem      = CODE_0;
    

    /**
     * Set on the first game launch and not cleared in this class, so later confirms on those rows
     * return early.
     */
    private boolean launchPending   = false;
    
    
    Image itemImage;
    
    Image selectedItemImage;
   
    
    Image barImage;
    Image leftArrowImage;
    Image rightArrowImage;
    
    Image unusedImage;

    private byte fontId = 0;
  
    
private    Object[] languageImages;
    private int maxWidth;

    Object[] submenuImages;
    
    
    /**
     * titleHeight sums the heights of the images drawn in state 1 so the gap math leaves room for
     * them; langBlockHeight is one row image's height times the five language names.
     */
    int titleHeight = 0;
    int langBlockHeight  = 0;

    Object[] cache1;
    Object[] cache2;

    boolean active = true;

    public t() {
        // Entries 9, 10, 11, 13 and 14 of the primary bundle must be images, and entry 4 a list of
        // at least two images, or the casts and getHeight calls fail.
        barImage = (Image) GameMidlet.instance.resourceStore.getResource(9,true);
        leftArrowImage = (Image) GameMidlet.instance.resourceStore.getResource(10,true);
        rightArrowImage = (Image) GameMidlet.instance.resourceStore.getResource(11,true);
        itemImage = (Image) GameMidlet.instance.resourceStore.getResource(13,true);
        selectedItemImage = (Image) GameMidlet.instance.resourceStore.getResource(14,true);
    	
        langBlockHeight = itemImage.getHeight() * LANGUAGE_NAMES.length;
        
        submenuImages = (Object[]) GameMidlet.instance.resourceStore.getResource(4,true);
        
        for (int i = 0; i < 2; i++) {
            titleHeight += ((Image) submenuImages[i]).getHeight();
            if(((Image)submenuImages[i]).getWidth()>maxWidth)
            	maxWidth=((Image)submenuImages[i]).getWidth();
            
        }
        
        // The result must be null or an array of images indexed like LANGUAGE_NAMES, since
        // selectedIndex picks from it when drawing.
        languageImages =(Object[]) GameMidlet.instance.invokeModule(ACTION_PLAY,CODE_9);
        
        // a third menu entry is shown only when language images are available
        if (languageImages != null) ITEM_COUNT++;
     
    }

    public String getScreenClassName() { 
    	
    	return MENU_CLASS_NAME;
    }

    public void applyState(byte newState) {

    }

    public void loadData(Object[] params) {
        // loadGlyphs runs only on the first call; fontId is later set on the renderer in paint and
        // passed to launched modules.
        if(fontId==0)
        	fontId = GameMidlet.instance.currentView.getFontRenderer().loadGlyphs(7, true);
        
        // Once the menu is showing, loadData leaves it alone; otherwise a detected language skips
        // the list the same way a confirm key does.
        if (state!=STATE_OPTIONS) {
        if (!hasSelection()) {
            setState(STATE_MAIN);
        } else {
            if (languageImages != null)
            { 
            	titleHeight += ((Image) languageImages[selectedIndex]).getHeight();
                
            	
            	}
            GameMidlet.instance.resourceStore.loadLocale(selectedIndex);
            
            
            setState(STATE_OPTIONS);
        }
        }
    }

    public boolean isPersistent() {
        return false;
    }

    /**
     * Copies a detected language into selectedIndex as a side effect, and returns false when
     * detectLocaleIndex gives NONE_VALUE.
     */
    public boolean hasSelection() {
        byte langIdx = GameMidlet.instance.detectLocaleIndex();
        if (langIdx == NONE_VALUE) return false;
        selectedIndex = langIdx;
        return true;
    }

    /**
     * Draws the bar along the bottom edge and centres each requested arrow vertically on it, the
     * left one at x 0 and the right one against the right edge.
     */
    private void drawArrows(Graphics g, boolean showLeft, boolean showRight, int screenWidth, int screenHeight) {
        g.drawImage(this.barImage, 0, screenHeight, g.BOTTOM | g.LEFT);
        int barH = this.barImage.getHeight();

        if (showRight) {
            g.drawImage(this.rightArrowImage, screenWidth, screenHeight - (barH / 2), g.RIGHT | g.VCENTER);
        }
        if (showLeft) {
            g.drawImage(this.leftArrowImage, 0, screenHeight - (barH / 2), g.LEFT | g.VCENTER);
        }
    }

    private void drawLanguageMenu(Graphics g, int screenWidth, int screenHeight) {
        int itemH = this.itemImage.getHeight();
       
        int fontBaseline = GameMidlet.instance.currentView.getFontRenderer().getBaseline();
        
        int barH = this.barImage.getHeight();
        // Free height is split into length+1 equal gaps, e.g. 180 − 20 bar − 100 rows = 60, and
        // 60/6 = 10, so 20px rows start at 10, 40, 70. With no free height the gap falls back to
        // 1.
        int totalH = screenHeight - barH - langBlockHeight;
        int spacing = (totalH <= 0) ? 1 : totalH / (LANGUAGE_NAMES.length+1);
        int drawY = spacing;
        
        for (int i = 0; i < LANGUAGE_NAMES.length; i++) {
            // The clip is set to the whole screen before each row and before the bar, so no clip
            // left by an earlier draw cuts them off.
            g.setClip(0, 0, screenWidth, screenHeight);
            if (selectedIndex == i) {
                g.drawImage(this.selectedItemImage, screenWidth / 2, drawY, g.TOP | g.HCENTER);
            } else {
                g.drawImage(this.itemImage, screenWidth / 2, drawY, g.TOP | g.HCENTER);
            }
            g.setColor(COLOR_WHITE);

            // The text starts (itemH - baseline) / 2 below the row top, centring the line in the
            // row: a 20px row with a 12px baseline starts the text 4px down.
            GameMidlet.instance.currentView.getFontRenderer().drawString(g, LANGUAGE_NAMES[i], screenWidth / 2, drawY + ((itemH - fontBaseline) / 2), screenWidth,g.TOP | g.HCENTER);
            drawY += spacing + itemH;
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        drawArrows(g, true, false, screenWidth, screenHeight);
    }

    private void drawSubMenu(Graphics g, int screenWidth, int screenHeight) {
        int barH = this.barImage.getHeight();
        int totalH = screenHeight - barH - titleHeight;
      
        
        // Gap math as in the language list, over ITEM_COUNT + 1 gaps: with three entries, 180 - 20
        // bar - 100 images = 60 and 60 / 4 = 15, so the first row starts at 16 after the extra
        // pixel.
        int spacing = (totalH <= 0) ? 1 : totalH / (ITEM_COUNT + 1);
        int drawY = spacing + 1;
        
        boolean isTallScreen = (screenHeight >= 128 && screenWidth != 176 && screenWidth != 208 && screenWidth != 320 && (screenHeight <= 293 || screenHeight >= 321));
        int yOffset = isTallScreen ? 0 : 3;

        drawArrows(g, true, true, screenWidth, screenHeight);

        for (int i = 0; i < ITEM_COUNT; i++) {
        	
            // Row 2 is reached only when ITEM_COUNT was raised to 3, which the constructor does
            // only for a non-null languageImages.
            Image currentImage = (i == 2) ? (Image)languageImages[selectedIndex] : (Image) submenuImages[i];
            
            int imageH = currentImage.getHeight();
          
            int imageX = (screenWidth - currentImage.getWidth()) / 2;
            
            int selectedlanguageImageHeight=0;
            if (languageImages != null)
            { 
            	// Band height is the language image height plus itemPadding above and below, e.g.
            	// 20 + 6 = 26.
            	selectedlanguageImageHeight+=((Image) languageImages[selectedIndex]).getHeight()+itemPadding*2;
                
            	
            	}
            
            
            if (i == 2) {
                g.setColor(COLOR_WHITE);

                g.fillRect(0, drawY, screenWidth, selectedlanguageImageHeight);

                
                g.drawImage(currentImage,imageX, drawY + (selectedlanguageImageHeight >> 1), g.LEFT | g.VCENTER);

                if (i == selectedItem) {
                    g.setColor(COLOR_ORANGE);
                    // Three nested one-pixel rectangles draw a 3px orange frame over the band's
                    // full width.
                    g.drawRect(0, drawY, screenWidth - 1, selectedlanguageImageHeight - 1);
                    g.drawRect(1, drawY + 1, screenWidth - 3, selectedlanguageImageHeight - 3);
                    g.drawRect(2, drawY + 2, screenWidth - 5, selectedlanguageImageHeight - 5);
                }
            } else {
                g.drawImage(currentImage, imageX, drawY, g.TOP | g.LEFT);
                if (i == selectedItem) {
                    g.setColor(COLOR_ORANGE);
                    // These rectangles span drawY - 3 to drawY + imageH + 2, each one pixel
                    // further in than the last, giving a 3px frame just outside the image's top
                    // and bottom.
                    g.drawRect(0, drawY - 3, screenWidth - 1, imageH + 5);
                    g.drawRect(1, drawY - 2, screenWidth - 3, imageH + 3);
                    g.drawRect(2, drawY - 1, screenWidth - 5, imageH + 1);
                }
            }
            drawY += spacing + imageH ;
        }
    }

    private void fillBackground(Graphics g, int screenWidth, int screenHeight) {
        g.setColor(COLOR_BACKGROUND);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public void paint(Graphics g) {
        int screenWidth = GameMidlet.instance.currentView.getScreenWidth();
        int screenHeight = GameMidlet.instance.currentView.getScreenHeight();
        GameMidlet.instance.currentView.getFontRenderer().setFont(fontId);
        
        fillBackground(g, screenWidth, screenHeight);

        if (state == STATE_MAIN) {
            drawLanguageMenu(g, screenWidth, screenHeight);
        } else if (state == STATE_OPTIONS) {
            drawSubMenu(g, screenWidth, screenHeight);
        }
    }

    public void onKeyPressed(int keyCode) {

        if (state == STATE_MAIN) {
            switch (keyCode) {
                case Canvas.KEY_NUM2:  // up
                case KEY_UP: {
                    selectedIndex--;
                    // Up wraps from the first language to the last, and down wraps from the last
                    // back to 0.
                    if (selectedIndex < 0)  selectedIndex = (byte) (LANGUAGE_NAMES.length - 1);
                    break;
                }
                case Canvas.KEY_NUM8:  // down
                case KEY_DOWN: {
                    selectedIndex++;
                    if (selectedIndex > LANGUAGE_NAMES.length - 1)  selectedIndex = CODE_0;
                    
                    break;
                }

                case KEY_LEFT_SOFT:   // left soft key or fire
                case KEY_FIRE:
                case Canvas.KEY_NUM5:  // 5 key
                {
                    // Same steps as loadData's detected branch: grow titleHeight by the language
                    // image, load the locale bundle, then show the menu.
                    if (languageImages != null)
                    { 
                        titleHeight+=((Image) languageImages[selectedIndex]).getHeight();
                    	}
                    GameMidlet.instance.resourceStore.loadLocale(selectedIndex);
                    
                    setState(STATE_OPTIONS);
                    break;
                }
            }

        } else if (state == STATE_OPTIONS) {

            if (keyCode == KEY_RIGHT_SOFT) {
                GameMidlet.instance.exitApp();

            } else {
                switch (keyCode) {
                    case KEY_LEFT_SOFT:   // left soft
                    case KEY_FIRE:
                    case Canvas.KEY_NUM5: {
                        if (selectedItem < 2) {
                            if (launchPending) return;
                            launchPending = true;
                            // Rows 0 and 1 read the app properties "Game-1" and "Game-2"; the
                            // launch gets that value, the language index and the font id.
                            String game = GameMidlet.instance.getAppProperty("Game-" + (selectedItem + 1));
                            
                            
                            GameMidlet.instance.startModule(ACTION_LAUNCH, new Object[]{
                                    game,
                                    new Byte(selectedIndex),
                                    new Byte(fontId)
                            }, true);
                        } else {
                            GameMidlet.instance.startModule(ACTION_PLAY, new Object[]{
                                    this,
                                    new Byte(selectedIndex),
                                    new Byte(fontId)
                            }, false);
                        }
                        break;
                    }
                    case KEY_DOWN:
                    case Canvas.KEY_NUM8: {  // down
                        selectedItem++;
                        // Row moves wrap over ITEM_COUNT, so with three rows down from 2 goes to 0
                        // and up from 0 goes to 2.
                        if (selectedItem > ITEM_COUNT - 1) selectedItem = CODE_0;
                        break;
                    }
                    case KEY_UP:
                    case Canvas.KEY_NUM2: {  // up
                        selectedItem--;
                        if (selectedItem < 0) selectedItem = (byte) (ITEM_COUNT - 1);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Clearing each array element as well as the field empties the arrays for anything else still
     * holding them; after this the screen has no images to paint.
     */
    public void releaseImages() {

        itemImage = null;
        selectedItemImage = null;
        barImage = null;
        leftArrowImage = null;
        rightArrowImage = null;
        unusedImage = null;
        
        if (languageImages != null) {
            for (int i = 0; i < languageImages.length; i++) {
                languageImages[i] = null;
            }
            
        }
        languageImages = null;
        if (submenuImages != null) {
            for (int i = 0; i < submenuImages.length; i++) {
                submenuImages[i] = null;
            }
        }
        submenuImages = null;
        if (cache1 != null) {
            for (int i = 0; i < cache1.length; i++) {
                cache1[i] = null;
            }
        }
        cache1 = null;

        if (cache2 != null) {
            for (int i = 0; i < cache2.length; i++) {
                cache2[i] = null;
            }
        }
        cache2 = null;
    }

	/**
	 * GameModule.checkState compares this id; isPersistent is false, so its intro branch never
	 * runs for this screen.
	 */
	public String getScreenId() {
		return ACTION_TEXT;
	}
}
