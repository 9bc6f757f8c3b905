/*
 * Shows a product catalogue screen. The comma-separated MG_PRODUCTS app property is matched
 * against a table of product codes, and each matched product is shown with its image, a localized
 * description, a price button and a second button. The targets of those buttons come from per-code
 * MG_BUYURI_ and MG_CATURI_ app properties. The constructor builds the list and picks the first
 * known product; loadData fixes language, fonts and button width, decides from an app property
 * whether to show the screen at all, and starts a thread that pulses the side arrows and repaints
 * in a loop. Key presses move between the states held in the inherited state field, and setMode
 * rebuilds the wrapped text and button flags before each switch so that paint always finds them
 * ready.
 */
package com.obbezo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The repaint thread started by loadData runs run(), while key handling and painting run through
 * the module callbacks; run and onKeyPressed both write the pulse flags, and running is how the
 * thread is told to stop.
 */
public class p extends GameModule implements LocaleCodes, Runnable {
   private final short marginX = 10;
   private final short marginY = 10;
   private final short lineHeight = 8;
   private final byte modeZero = 0;
   private final byte modeOne = 1;
   private final byte modeTwo = 2;
   /**
    * Chooses how text colour and font are set while painting: 0 uses font 0 and explicit colours,
    * 1 sets the normal font once in paint, and 2 switches among the three loaded fonts for title,
    * plain and focused text.
    */
   private byte layoutMode = 2;
   private final char separator = ',';
   private final int maxItems = 10;
   /**
    * Value from detectSkinnerMode, or 3 when no listed product is known; setMode and onKeyPressed
    * read it to decide which buttons exist and what the select key does, and getItem returns
    * nothing in mode 3.
    */
   byte mode;
   int titleHeight;
   private Object[] menuItems;
   private Object[] productImages;
   private Object[] productNames;
   /**
    * Table of known product codes; a position in it indexes productImages, buyUris and catUris
    * directly, and the localized tables at position * languageCount + language.
    */
   private Object[] productCodes;
   /**
    * Ids listed in the MG_PRODUCTS property, in display order; ids with no matching code are
    * skipped when browsing.
    */
   private String[] productIds;
   /**
    * Localized tables hold languageCount entries per product, so product i in language l is entry
    * i * languageCount + l; product 2 in language 3 is entry 13.
    */
   private Object[] productDescriptions;
   private Object[] priceLabels;
   /**
    * Filled per code by the constructor; a property that is missing or only spaces is stored as
    * null.
    */
   private Object[] buyUris;
   private Object[] catUris;
   /**
    * Selectors for drawFrame: 0 and 1 decide whether the left footer icon is drawn, 2 and 3 choose
    * which image goes at the right end of the footer.
    */
   private byte hintMode = 0;
   private byte iconMode = 1;
   private byte rightIconMode = 2;
   private byte altRightIconMode = 3;
   private final int firstPage = 0;
   private final int secondPage = 1;
   /**
    * Drawn at the bottom of the screen as the footer bar; its height also sets where the footer
    * icons are centred and how much space the product page keeps below its buttons.
    */
   private Image headerImage;
   private Image arrowLeftImage;
   private Image iconImage;
   private Image arrowRightImage;
   /**
    * Localized strings from loadUris: 0 and 1 label the confirmation page buttons, 2 the upper
    * product button, 3 is the confirmation text, 4 the text of state 3, and 5 the title.
    */
   private Object[] labels;
   Object[] cachedLabels;
   Object[] cachedNames;
   /**
    * Cleared by the back key on the product page; the run loop then ends after its current sleep.
    */
   private boolean running = true;
   int screenWidth;
   int screenHeight;
   /**
    * While true the matching side arrow is drawn 5 pixels further out; run sets both on alternate
    * cycles and the left and right keys set one each.
    */
   private boolean pulseLeft = false;
   private boolean pulseRight = false;
   /**
    * Position of the shown product in productCodes, -1 while none is known; selectedSlot is its
    * position in productIds, kept apart so browsing carries on from the right place in the listed
    * order.
    */
   private int selectedIndex = 0;
   private int selectedSlot = 0;
   /**
    * Which button has focus: on the product page 0 is the upper button and 1 the lower price
    * button; on the confirmation page 0 is labels[0] and 1 is labels[1].
    */
   private int focusIndex;
   /**
    * Set by setMode for the product page: hasBuyUri shows the lower price button and hasCatUri the
    * upper one; setMode shows how each is worked out.
    */
   boolean hasBuyUri;
   boolean hasCatUri;
   /**
    * -1 until a language is chosen; after that it is the column used in every localized table,
    * from 0 to languageCount - 1.
    */
   byte languageIndex = -1;
   private byte pickedLanguage = 0;
   byte languageCount = 5;
   /**
    * Values stored in the inherited state field: paint draws the product page in state 0, the
    * confirmation page in state 2 and the text page in state 3, while state 1 only makes
    * applyState start the next module.
    */
   private byte modeList = 0;
   private byte modeBegin = 1;
   private byte modeDetail = 2;
   private byte modeCategory = 3;
   /**
    * Module to return to on back when the screen was opened with arguments; null when it was
    * opened from the game flow.
    */
   private GameModule parentScreen = null;
   private final byte textColor = 0;
   private final byte highlightColor = 1;
   /**
    * Font handles returned by loadGlyphs; 0 means not loaded yet, so loadData loads each one only
    * once.
    */
   private byte normalFont = 0;
   private byte headerFont = 0;
   private byte selectedFont = 0;
   /**
    * Wrapped text for the confirmation and text pages; detailLines holds the wrapped description
    * of the product page.
    */
   String[] listLines;
   String[] detailLines;
   /**
    * One width shared by every button, computed in loadData from the widest label or price.
    */
   int buttonWidth = 0;
   private final String productsKey = "MG_PRODUCTS";
   private final String buyUriPrefix = "MG_BUYURI_";
   private final String catUriPrefix = "MG_CATURI_";
   private int productCount;
   /**
    * Counts run cycles so the arrow pulse is on every second cycle.
    */
   private int pulseCounter = 0;
   private int pulseTicks = 0;
   /**
    * URI chosen on the product page and opened from the confirmation page.
    */
   private String pendingUri;
   /**
    * Number of listed ids with a known code, with an id listed twice counted twice; the side
    * arrows are drawn only when it is above 1.
    */
   private int availableCount = 0;

   public String getScreenClassName() {
      return "com.spl.f";
   }

   public boolean isPersistent() {
      return false;
   }

   public p() {
      // Built after a game while the loading screen is still current: it holds the picked language.
      if (GameMidlet.instance.getCurrentModule() instanceof j) this.pickedLanguage = ((j)GameMidlet.instance.getCurrentModule()).arg1;
      this.mode = GameMidlet.instance.detectSkinnerMode();
      this.productCodes = (Object[])((Object[])GameMidlet.instance.resourceStore.getResource(39, true));
      this.productIds = this.splitCsv(((MIDlet)GameMidlet.instance).getAppProperty("MG_PRODUCTS"));
      // A missing or empty property leaves productIds null and productCount 0, which also forces
      // mode 3 below.
      this.productCount = this.productIds == null ? 0 : this.productIds.length;
      this.availableCount = this.countProducts();
      // Mode 3 is forced when no listed id matches a known code, so the menu never offers an empty
      // selection (getItem); loadData passes it by.
      if (this.productIds == null || !this.hasAnyProduct()) {
         this.mode = 3;
      }

      this.menuItems = (Object[])((Object[])GameMidlet.instance.resourceStore.getResource(29, true));
      this.headerImage = (Image)GameMidlet.instance.resourceStore.getResource(9, true);
      this.arrowLeftImage = (Image)GameMidlet.instance.resourceStore.getResource(12, true);
      this.iconImage = (Image)GameMidlet.instance.resourceStore.getResource(10, true);
      this.arrowRightImage = (Image)GameMidlet.instance.resourceStore.getResource(11, true);
      this.productImages = (Object[])((Object[])GameMidlet.instance.resourceStore.getResource(34, true));
      this.productNames = (Object[])((Object[])GameMidlet.instance.resourceStore.getResource(44, true));
      this.productDescriptions = (Object[])((Object[])GameMidlet.instance.resourceStore.getResource(65, true));
      this.priceLabels = (Object[])((Object[])GameMidlet.instance.resourceStore.getResource(86, true));
      this.buyUris = (Object[])((Object[])GameMidlet.instance.resourceStore.getResource(91, true));
      this.catUris = (Object[])((Object[])GameMidlet.instance.resourceStore.getResource(96, true));

      // The loop runs over productCodes, so buyUris and catUris must be at least as long as it;
      // each entry comes from the app property named by the prefix plus the code.
      for(int i = 0; i < this.productCodes.length; ++i) {
         this.buyUris[i] = ((MIDlet)GameMidlet.instance).getAppProperty(this.buyUriPrefix + this.productCodes[i]);
         if (this.buyUris[i] != null && ((String)this.buyUris[i]).trim().equals("")) {
            this.buyUris[i] = null;
         }

         this.catUris[i] = ((MIDlet)GameMidlet.instance).getAppProperty(this.catUriPrefix + this.productCodes[i]);
         if (this.catUris[i] != null && ((String)this.catUris[i]).trim().equals("")) {
            this.catUris[i] = null;
         }
      }

      // Both start at -1 so selectNext begins its search at slot 0; if no listed id is known they
      // stay -1, which loadData treats as nothing to show.
      this.selectedIndex = -1;
      this.selectedSlot = -1;
      this.selectNext();
   }

   /**
    * Returns true as soon as one listed id has a known code; countProducts applies the same test
    * to every id.
    */
   private boolean hasAnyProduct() {
      for(int i = 0; i < this.productCount; ++i) {
         if (this.indexOfProduct(this.productIds[i]) > -1) {
            return true;
         }
      }

      return false;
   }

   /**
    * An id listed twice counts twice: "A,B,A" with A and B known gives 3.
    */
   private int countProducts() {
      int count = 0;

      for(int i = 0; i < this.productCount; ++i) {
         if (this.indexOfProduct(this.productIds[i]) > -1) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Linear search by exact equality with no trimming, so " B" matches only a code with that
    * leading space; returns -1 when the id is absent.
    */
   private int indexOfProduct(String id) {
      for(int i = 0; i < this.productCodes.length; ++i) {
         if (this.productCodes[i].equals(id)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Steps forward from the slot after selectedSlot, wrapping at the end, and stops at the first
    * id with a known code. With ids A,X,B, X unknown and slot 0, slot 1 is skipped and slot 2
    * chosen; from slot 2 it wraps to 0. It takes at most productCount steps, so a single known id
    * lands back on itself, and with none known nothing changes.
    */
   private void selectNext() {
      int next = this.selectedSlot;

      for(int idx = 0; idx < this.productCount; ++idx) {
         if (++next == this.productCount) {
            next = 0;
         }

         int index = this.indexOfProduct(this.productIds[next]);
         if (index > -1) {
            this.selectedIndex = index;
            this.selectedSlot = next;
            break;
         }
      }

   }

   /**
    * Mirror of selectNext moving backward; stepping below slot 0 wraps to the last slot.
    */
   private void selectPrevious() {
      int next = this.selectedSlot;

      for(int idx = 0; idx < this.productCount; ++idx) {
         if (--next == -1) {
            next = this.productCount - 1;
         }

         int index = this.indexOfProduct(this.productIds[next]);
         if (index > -1) {
            this.selectedIndex = index;
            this.selectedSlot = next;
            break;
         }
      }

   }

   public void loadData(Object[] args) {
      this.screenWidth = GameMidlet.instance.currentView.getScreenWidth();
      this.screenHeight = GameMidlet.instance.currentView.getScreenHeight();
      if (this.normalFont == 0) {
         this.normalFont = GameMidlet.instance.currentView.getFontRenderer().loadGlyphs(23, true);
      }

      if (this.headerFont == 0) {
         this.headerFont = GameMidlet.instance.currentView.getFontRenderer().loadGlyphs(20, true);
      }

      if (this.selectedFont == 0) {
         this.selectedFont = GameMidlet.instance.currentView.getFontRenderer().loadGlyphs(17, true);
      }

      // With arguments the screen is opened from another module: args[0] is the module to return
      // to and args[1] a Byte language, used only if no language was set before.
      if (args != null) {
         this.parentScreen = (GameModule)args[0];
         if (this.languageIndex == -1) {
            this.languageIndex = (Byte)args[1];
            this.loadUris(this.languageIndex);
         }

         this.setMode(this.modeList);
      } else {
         this.parentScreen = null;
         // The language is set first, since setMode reads the description in it.
         this.languageIndex = GameMidlet.instance.detectLocaleIndex();
         if (this.languageIndex == -1) this.languageIndex = this.pickedLanguage;
         this.loadUris(this.languageIndex);
         // The property named by resource 1 decides when the screen appears. "Both" always shows
         // it. "Begin" shows it only before the marker has passed. "End" shows it only after. Any
         // other value, or none, hands control straight to the next module; so does a list with no
         // known product, which leaves nothing to browse.
         String show = this.selectedIndex == -1 ? null : ((MIDlet)GameMidlet.instance).getAppProperty((String)GameMidlet.instance.resourceStore.getResource(1, true));
         boolean mark = GameMidlet.instance.hasMarkerPassed();
         if ("Both".equals(show)) {
            this.setMode(this.modeList);
         } else if (!mark && "Begin".equals(show)) {
            this.setMode(this.modeList);
         } else {
            // The early return skips the thread start, because applyState leaves the screen.
            if (!mark || !"End".equals(show)) {
               this.setState(this.modeBegin);
               return;
            }

            this.setMode(this.modeList);
         }

      }

      // Buttons share one width: the widest of labels[2] and the prices of all known listed
      // products in the normal font, plus 30, capped at the screen width. Widths 50, 40 and 64
      // give 94.
      GameMidlet.instance.currentView.getFontRenderer().setFont(this.normalFont);
      String buyLabel = (String)this.labels[2];
      this.buttonWidth = GameMidlet.instance.currentView.getFontRenderer().getStringWidth(buyLabel);

      for(int i = 0; i < this.productCount; ++i) {
         int index = this.indexOfProduct(this.productIds[i]);
         if (index > -1) {
            String price = (String)this.priceLabels[index * this.languageCount + this.languageIndex];
            int priceWidth = GameMidlet.instance.currentView.getFontRenderer().getStringWidth(price);
            if (priceWidth > this.buttonWidth) {
               this.buttonWidth = priceWidth;
            }
         }
      }

      this.buttonWidth += 30;
      if (this.buttonWidth > this.screenWidth) {
         this.buttonWidth = this.screenWidth;
      }

      (new Thread(this)).start();
   }

   /**
    * Loads the locale for the given language only when the store reports none loaded, then takes
    * the label strings from resource 12.
    */
   private void loadUris(byte language) {
      if (!GameMidlet.instance.resourceStore.isLocaleLoaded()) {
         GameMidlet.instance.resourceStore.loadLocale(language);
      }

      this.labels = (Object[])((Object[])GameMidlet.instance.resourceStore.getResourceDefault(12));
   }

   /**
    * Splits on each comma (char 44) without trimming: "A,B" gives A and B, and a trailing comma
    * adds an empty last entry. Null or empty input gives null.
    */
   private String[] splitCsv(String list) {
      if (list != null && !list.equals("")) {
         // The scratch array has room for every entry, since n entries take n - 1 commas.
         String[] raw = new String[list.length() + 1];
         int cnt = 0;

         do {
            if (list.indexOf(44) != -1) {
               raw[cnt] = list.substring(0, list.indexOf(44));
               list = list.substring(list.indexOf(44) + 1);
            } else {
               raw[cnt] = list;
               list = null;
            }

            ++cnt;
         } while(list != null);

         String[] result = new String[cnt];
         System.arraycopy(raw, 0, result, 0, cnt);
         return result;
      } else {
         return null;
      }
   }

   public void applyState(byte state) {
      // Reads the state field, not its argument; in state 1 control passes to the next module.
      if (super.state == this.modeBegin) {
         GameMidlet.instance.startModule((String)null, (Object[])null, true);
      }

   }

   /**
    * Each array has its entries set to null before the reference is dropped, so the entries are
    * cleared in the array itself even where another holder still references it; getItem reloads
    * menuItems if it is asked for later.
    */
   public void releaseImages() {
      int i;
      if (this.cachedLabels != null) {
         for(i = 0; i < this.cachedLabels.length; ++i) {
            this.cachedLabels[i] = null;
         }
      }

      this.cachedLabels = null;
      if (this.cachedNames != null) {
         for(i = 0; i < this.cachedNames.length; ++i) {
            this.cachedNames[i] = null;
         }
      }

      this.cachedNames = null;
      if (this.menuItems != null) {
         for(i = 0; i < this.menuItems.length; ++i) {
            this.menuItems[i] = null;
         }

         this.menuItems = null;
      }

      if (this.productImages != null) {
         for(i = 0; i < this.productImages.length; ++i) {
            this.productImages[i] = null;
         }

         this.productImages = null;
      }

      if (this.productNames != null) {
         for(i = 0; i < this.productNames.length; ++i) {
            this.productNames[i] = null;
         }

         this.productNames = null;
      }

      if (this.productCodes != null) {
         for(i = 0; i < this.productCodes.length; ++i) {
            this.productCodes[i] = null;
         }

         this.productCodes = null;
      }

      if (this.productIds != null) {
         for(i = 0; i < this.productIds.length; ++i) {
            this.productIds[i] = null;
         }

         this.productIds = null;
      }

      if (this.productDescriptions != null) {
         for(i = 0; i < this.productDescriptions.length; ++i) {
            this.productDescriptions[i] = null;
         }

         this.productDescriptions = null;
      }

      if (this.priceLabels != null) {
         for(i = 0; i < this.priceLabels.length; ++i) {
            this.priceLabels[i] = null;
         }

         this.priceLabels = null;
      }

      if (this.buyUris != null) {
         for(i = 0; i < this.buyUris.length; ++i) {
            this.buyUris[i] = null;
         }

         this.buyUris = null;
      }

      if (this.catUris != null) {
         for(i = 0; i < this.catUris.length; ++i) {
            this.catUris[i] = null;
         }

         this.catUris = null;
      }

      if (this.labels != null) {
         for(i = 0; i < this.labels.length; ++i) {
            this.labels[i] = null;
         }

         this.labels = null;
      }

      if (this.listLines != null) {
         for(i = 0; i < this.listLines.length; ++i) {
            this.listLines[i] = null;
         }

         this.listLines = null;
      }

      if (this.detailLines != null) {
         for(i = 0; i < this.detailLines.length; ++i) {
            this.detailLines[i] = null;
         }

         this.detailLines = null;
      }

      this.headerImage = null;
      this.arrowLeftImage = null;
      this.iconImage = null;
      this.arrowRightImage = null;
      this.pendingUri = null;
      this.parentScreen = null;
   }

   public String getScreenId() {
      return "p";
   }

   /**
    * Resource type 9 is the menu item list. It is returned under the same show-property rules as
    * loadData, and never in mode 3. The list is reloaded on demand if releaseImages has cleared
    * it.
    */
   public Object getItem(byte resourceType) {
      String show;
      if (resourceType == 9) {
         if (this.mode == 3) {
            return null;
         } else {
            // Resource 1 is the name of the app property to read, not the show value itself.
            show = (String)GameMidlet.instance.resourceStore.getResource(1, true);
            show = ((MIDlet)GameMidlet.instance).getAppProperty(show);
            if (show == null) {
               return null;
            } else {
               boolean mark = GameMidlet.instance.hasMarkerPassed();
               if (show.equals("Both")) {
                  if (this.menuItems == null) {
                     this.menuItems = (Object[])((Object[])GameMidlet.instance.resourceStore.getResource(29, true));
                  }

                  return this.menuItems;
               } else if (!mark && show.equals("Begin")) {
                  if (this.menuItems == null) {
                     this.menuItems = (Object[])((Object[])GameMidlet.instance.resourceStore.getResource(29, true));
                  }

                  return this.menuItems;
               } else if (mark && show.equals("End")) {
                  if (this.menuItems == null) {
                     this.menuItems = (Object[])((Object[])GameMidlet.instance.resourceStore.getResource(29, true));
                  }

                  return this.menuItems;
               } else {
                  return null;
               }
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Draws the footer: headerImage anchored at BOTTOM|LEFT (36), an image chosen by iconType at
    * the right end anchored RIGHT|VCENTER (10) on the middle of the footer, and iconImage at the
    * left end anchored LEFT|VCENTER (6) when showIcon is 1. Any other iconType draws no right
    * image.
    */
   private void drawFrame(Graphics g, byte showIcon, byte iconType) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.drawImage(this.headerImage, 0, this.screenHeight, 36);
      if (iconType == this.rightIconMode) {
         g.drawImage(this.arrowLeftImage, this.screenWidth, this.screenHeight - this.headerImage.getHeight() / 2, 10);
      } else if (iconType == this.altRightIconMode) {
         g.drawImage(this.arrowRightImage, this.screenWidth, this.screenHeight - this.headerImage.getHeight() / 2, 10);
      }

      if (showIcon == this.iconMode) {
         g.drawImage(this.iconImage, 0, this.screenHeight - this.headerImage.getHeight() / 2, 6);
      }

   }

   private void drawArrowLeft(Graphics g, int x, int y, int size, boolean state, int offset) {
      for(int i = 0; i <= size; ++i) {
         g.setColor(19855);
         if (state) {
            g.drawLine(x + i - offset, y - i, x + i - offset, y + i);
         } else {
            g.drawLine(x + i, y - i, x + i, y + i);
         }
      }

      for(int i = 0; i <= size - 2; ++i) {
         g.setColor(19855);
         if (state) {
            g.drawLine(x + i - offset + 1, y - i, x + i - offset + 1, y + i);
         } else {
            g.drawLine(x + i + 1, y - i, x + i + 1, y + i);
         }
      }

   }

   /**
    * Mirror of drawArrowLeft: the tip is at x pointing right, and when state is true the arrow
    * moves right by offset.
    */
   private void drawArrowRight(Graphics g, int x, int y, int size, boolean state, int offset) {
      for(int i = 0; i <= size; ++i) {
         g.setColor(19855);
         if (state) {
            g.drawLine(x - i + offset, y - i, x - i + offset, y + i);
         } else {
            g.drawLine(x - i, y - i, x - i, y + i);
         }
      }

      for(int i = 0; i <= size - 2; ++i) {
         g.setColor(19855);
         if (state) {
            g.drawLine(x - i + offset - 1, y - i, x - i + offset - 1, y + i);
         } else {
            g.drawLine(x - i - 1, y - i, x - i - 1, y + i);
         }
      }

   }

   /**
    * Draws a focused button centred across the screen: a colour 0 fill, then the button colour one
    * pixel smaller so a dark edge stays on the right and bottom, then a third colour along the top
    * and left edges.
    */
   private void drawPanel(Graphics g, int y, int width, int height) {
      int x = (this.screenWidth - width) / 2;
      g.setColor(0);
      g.fillRect(x, y, width, height);
      g.setColor(19855);
      g.fillRect(x, y, width - 1, height - 1);
      g.setColor(7314887);
      g.drawLine(x + 1, y + 1, x + width - 2, y + 1);
      g.drawLine(x + 1, y + 1, x + 1, y + height - 3);
   }

   /**
    * Fills a triangle pointing right with its tip at x, size columns wide; callers place it just
    * left of the focused label as a marker.
    */
   private void drawHighlight(Graphics g, int x, int y, int size) {
      for(int i = 0; i < size; ++i) {
         g.setColor(16777215);
         g.drawLine(x - i, y - i, x - i, y + i);
      }

   }

   /**
    * Text page for state 3: listLines below the title, then the footer with no left icon.
    */
   private void drawListScreen(Graphics g, TextRenderer fontRenderer) {
      int y = this.titleHeight + 10;
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (this.layoutMode == 0) {
         g.setColor(19855);
      }

      if (this.layoutMode == 2) {
         fontRenderer.setFont(this.normalFont);
      }

      for(int i = 0; i < this.listLines.length; ++i) {
         fontRenderer.drawString(g, this.listLines[i], this.screenWidth / 2, y + i * fontRenderer.getLineHeight(), this.screenWidth, 17);
      }

      this.drawFrame(g, this.hintMode, this.rightIconMode);
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
   }

   /**
    * Confirmation page for state 2: the wrapped text, then two buttons one title height tall with
    * 10 pixels between them. With title height 32 and three lines of 12, the text starts at 42,
    * the first button at 42 + 36 + 10 = 88 and the second at 88 + 32 + 10 = 130.
    */
   private void drawMenuScreen(Graphics g, TextRenderer fontRenderer) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      int buttonHeight = this.titleHeight;
      int y = this.titleHeight + 10;
      int y1 = y + fontRenderer.getLineHeight() * this.listLines.length + 10;
      int y2 = y1 + buttonHeight + 10;
      if (this.layoutMode == 0) {
         g.setColor(19855);
      }

      if (this.layoutMode == 2) {
         fontRenderer.setFont(this.normalFont);
      }

      for(int i = 0; i < this.listLines.length; ++i) {
         fontRenderer.drawString(g, this.listLines[i], this.screenWidth / 2, y + i * fontRenderer.getLineHeight(), this.screenWidth, 17);
      }

      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(19855);
      String label1 = (String)this.labels[0];
      // The focused button gets a panel, a marker 10 pixels left of its label and the focused
      // font; the other gets only an outline.
      if (this.focusIndex == 0) {
         this.drawPanel(g, y1, this.buttonWidth, buttonHeight);
         this.drawHighlight(g, this.screenWidth / 2 - fontRenderer.getStringWidth(label1) / 2 - 10, y1 + buttonHeight / 2, 5);
         if (this.layoutMode == 0) {
            g.setColor(16773381);
         }

         if (this.layoutMode == 2) {
            fontRenderer.setFont(this.selectedFont);
         }
      } else {
         g.drawRect((this.screenWidth - this.buttonWidth) / 2, y1, this.buttonWidth, buttonHeight);
         if (this.layoutMode == 0) {
            g.setColor(19855);
         }

         if (this.layoutMode == 2) {
            fontRenderer.setFont(this.normalFont);
         }
      }

      fontRenderer.drawString(g, (String)this.labels[0], this.screenWidth / 2, y1 + (buttonHeight - fontRenderer.getLineHeight()) / 2, this.screenWidth, 17);
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(19855);
      String label2 = (String)this.labels[1];
      if (this.focusIndex == 1) {
         this.drawPanel(g, y2, this.buttonWidth, buttonHeight);
         this.drawHighlight(g, this.screenWidth / 2 - fontRenderer.getStringWidth(label2) / 2 - 10, y2 + buttonHeight / 2, 5);
         if (this.layoutMode == 0) {
            g.setColor(16773381);
         }

         if (this.layoutMode == 2) {
            fontRenderer.setFont(this.selectedFont);
         }
      } else {
         g.drawRect((this.screenWidth - this.buttonWidth) / 2, y2, this.buttonWidth, buttonHeight);
         if (this.layoutMode == 0) {
            g.setColor(19855);
         }

         if (this.layoutMode == 2) {
            fontRenderer.setFont(this.normalFont);
         }
      }

      fontRenderer.drawString(g, (String)this.labels[1], this.screenWidth / 2, y2 + (buttonHeight - fontRenderer.getLineHeight()) / 2, this.screenWidth, 17);
      this.drawFrame(g, this.iconMode, this.altRightIconMode);
   }

   /**
    * Product page for state 0: image under the title, side arrows, up to two buttons above the
    * footer, and the description centred in the height that is left.
    */
   private void drawDetailScreen(Graphics g, TextRenderer fontRenderer) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      int iconHeight = this.headerImage.getHeight();
      int buttonHeight = this.titleHeight;
      int imageY = this.titleHeight + 10;
      g.drawImage((Image)this.productImages[this.selectedIndex], this.screenWidth / 2, imageY, 17);
      int imageWidth = ((Image)this.productImages[this.selectedIndex]).getWidth();
      int imageHeight = ((Image)this.productImages[this.selectedIndex]).getHeight();
      // Arrows sit a quarter of the way into each side margin: screen 176 and image 96 give
      // margins of 80, so the tips are at x = 20 and x = 156.
      int arrowLeftX = (this.screenWidth - imageWidth) / 4;
      int arrowRightX = this.screenWidth - (this.screenWidth - imageWidth) / 4;
      int arrowY = imageY + imageHeight / 2;
      if (this.pulseLeft && this.availableCount > 1) {
         this.drawArrowLeft(g, arrowLeftX, arrowY, 10, this.pulseLeft, 5);
      } else if (this.availableCount > 1) {
         this.drawArrowLeft(g, arrowLeftX, arrowY, 10, this.pulseLeft, 0);
      }

      if (this.pulseRight && this.availableCount > 1) {
         this.drawArrowRight(g, arrowRightX, arrowY, 10, this.pulseRight, 5);
      } else if (this.availableCount > 1) {
         this.drawArrowRight(g, arrowRightX, arrowY, 10, this.pulseRight, 0);
      }

      String price = (String)this.priceLabels[this.selectedIndex * this.languageCount + this.languageIndex];
      // The lower button sits 10 pixels above the footer, and the upper one a button height plus
      // 10 above that.
      int buyTop = this.screenHeight - iconHeight - buttonHeight - 10;
      int buyTextWidth = fontRenderer.getStringWidth(price);
      if (this.hasBuyUri) {
         g.setColor(19855);
         if (this.focusIndex == 1) {
            this.drawPanel(g, buyTop, this.buttonWidth, buttonHeight);
            this.drawHighlight(g, this.screenWidth / 2 - buyTextWidth / 2 - 5, buyTop + buttonHeight / 2, 5);
            if (this.layoutMode == 0) {
               g.setColor(16773381);
            }

            if (this.layoutMode == 2) {
               fontRenderer.setFont(this.selectedFont);
            }
         } else {
            g.drawRect((this.screenWidth - this.buttonWidth) / 2, buyTop, this.buttonWidth, buttonHeight);
            if (this.layoutMode == 0) {
               g.setColor(19855);
            }

            if (this.layoutMode == 2) {
               fontRenderer.setFont(this.normalFont);
            }
         }

         fontRenderer.drawString(g, price, this.screenWidth / 2, buyTop + (buttonHeight - fontRenderer.getLineHeight()) / 2, this.screenWidth, 17);
      }

      String catLabel = (String)this.labels[2];
      int catTop = buyTop - buttonHeight - 10;
      int catTextWidth = fontRenderer.getStringWidth(catLabel);
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (this.hasCatUri) {
         g.setColor(19855);
         if (this.focusIndex == 0) {
            this.drawPanel(g, catTop, this.buttonWidth, buttonHeight);
            this.drawHighlight(g, this.screenWidth / 2 - catTextWidth / 2 - 5, catTop + buttonHeight / 2, 5);
            if (this.layoutMode == 0) {
               g.setColor(16773381);
            }

            if (this.layoutMode == 2) {
               fontRenderer.setFont(this.selectedFont);
            }
         } else {
            g.drawRect((this.screenWidth - this.buttonWidth) / 2, catTop, this.buttonWidth, buttonHeight);
            if (this.layoutMode == 0) {
               g.setColor(19855);
            }

            if (this.layoutMode == 2) {
               fontRenderer.setFont(this.normalFont);
            }
         }

         fontRenderer.drawString(g, catLabel, this.screenWidth / 2, catTop + (buttonHeight - fontRenderer.getLineHeight()) / 2, this.screenWidth, 17);
      }

      int descStart = imageY + imageHeight;
      int descEnd = this.screenHeight;
      // Space taken at the bottom by the buttons or the footer image
      int lineHeight;
      if (this.hasCatUri) {
         lineHeight = descEnd - catTop;
      } else if (this.hasBuyUri) {
         lineHeight = descEnd - buyTop;
      } else {
         lineHeight = iconHeight;
      }

      // block is the height left after the image, the bottom area and all description lines at
      // line height plus 8; half of it goes above the text. Screen 320, descStart 102, bottom area
      // 104 and three lines of 20 give block 54, so the text starts at 129.
      int block = this.screenHeight - descStart - lineHeight - this.detailLines.length * (fontRenderer.getLineHeight() + 8);
      descStart += block / 2;
      if (this.layoutMode == 0) {
         g.setColor(19855);
      }

      if (this.layoutMode == 2) {
         fontRenderer.setFont(this.normalFont);
      }

      for(int i = 0; i < this.detailLines.length; ++i) {
         fontRenderer.drawString(g, this.detailLines[i], this.screenWidth / 2, descStart + i * (fontRenderer.getLineHeight() + 8), this.screenWidth, 17);
      }

      // The right footer image shows whether back returns to a parent module or moves on.
      byte iconType = this.parentScreen != null ? this.rightIconMode : this.altRightIconMode;
      this.drawFrame(g, this.iconMode, iconType);
   }

   /**
    * On the product page each cycle flips the pulse: pulseCounter alternates 0 and 1, so the
    * arrows move out on every second cycle of 400 + 150 ms, and a pulse set by a key is cleared at
    * the next off cycle. Every cycle repaints and sleeps 150 ms; an interrupt ends the loop.
    */
   public void run() {
      try {
         while(this.running) {
            if (super.state == this.modeList) {
               if (this.pulseTicks / 2 == 0) {
                  if (this.pulseCounter == 1) {
                     this.pulseRight = true;
                     this.pulseLeft = true;
                     this.pulseCounter = 0;
                  } else {
                     ++this.pulseCounter;
                     this.pulseRight = false;
                     this.pulseLeft = false;
                  }

                  Thread.sleep(400L);
               } else {
                  ++this.pulseTicks;
               }
            }

            GameMidlet.instance.currentView.repaintNow();
            Thread.sleep(150L);
         }
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

   }

   public void paint(Graphics g) {
      if (GameMidlet.instance.currentView == null) {
         return;
      }

      TextRenderer fontRenderer = GameMidlet.instance.currentView.getFontRenderer();
      if (fontRenderer == null) {
         return;
      }

      // Title height follows the font current at this point, and the page painters size their
      // buttons from it.
      this.titleHeight = fontRenderer.getLineHeight() + 20;
      if (this.layoutMode == 0) {
         fontRenderer.setFont((byte)0);
      } else if (this.layoutMode == 1) {
         fontRenderer.setFont(this.normalFont);
      }

      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(16777215);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(19855);
      g.fillRect(0, 0, this.screenWidth, this.titleHeight);
      if (this.layoutMode == 0) {
         g.setColor(16777215);
      }

      if (this.layoutMode == 2) {
         fontRenderer.setFont(this.headerFont);
      }

      fontRenderer.drawString(g, (String)this.labels[5], this.screenWidth / 2, (this.titleHeight - fontRenderer.getLineHeight()) / 2, this.screenWidth, 17);
      // State 1 matches no branch, so only the background and title are drawn.
      if (super.state == this.modeList) {
         this.drawDetailScreen(g, fontRenderer);
      } else if (super.state == this.modeDetail) {
         this.drawMenuScreen(g, fontRenderer);
      } else if (super.state == this.modeCategory) {
         this.drawListScreen(g, fontRenderer);
      }

   }

   public void onKeyPressed(int keyCode) {
      // Keypad digits act as the directional and select keys
      switch (keyCode) {
         case 50:
            keyCode = -1;
            break;
         case 52:
            keyCode = -3;
            break;
         // The digit 5 becomes -5 and then leaves the switch through the shared break.
         case 53:
            keyCode = -5;
         case 51:
         default:
            break;
         case 54:
            keyCode = -4;
            break;
         case 56:
            keyCode = -2;
      }

      if (super.state == this.modeList) {
         switch (keyCode) {
            // Back stops the thread and starts the parent module if there is one, else the next
            // module.
            case -7:
               this.running = false;
               if (this.parentScreen != null) {
                  GameMidlet.instance.startModule(this.parentScreen.getScreenId(), (Object[])null, false);
               } else {
                  GameMidlet.instance.startModule((String)null, (Object[])null, true);
               }
               break;
            case -6:
            case -5:
               break;
            // Left and right browse, push the matching arrow out until run clears it, and rebuild
            // the page through setMode.
            case -4:
               this.pulseRight = true;
               this.selectNext();
               this.setMode(this.modeList);
               return;
            case -3:
               this.pulseLeft = true;
               this.selectPrevious();
               this.setMode(this.modeList);
               return;
            // Up and down move focus only when both buttons are shown, wrapping between 0 and 1.
            case -2:
               if (this.hasCatUri && this.hasBuyUri) {
                  ++this.focusIndex;
                  if (this.focusIndex > 1) {
                     this.focusIndex = 0;
                  }
               }
               return;
            case -1:
               if (this.hasCatUri && this.hasBuyUri) {
                  --this.focusIndex;
                  if (this.focusIndex < 0) {
                     this.focusIndex = 1;
                  }
               }
               return;
            default:
               return;
         }

         // Reached by the back key as well as by the select keys
         if (this.mode != 0 && this.mode != 1) {
            this.listLines = GameMidlet.instance.currentView.getFontRenderer().wrapText((String)this.labels[4], this.screenWidth);
            this.setMode(this.modeCategory);
         } else if (this.focusIndex == 1 && this.catUris[this.selectedIndex] != null && !this.catUris[this.selectedIndex].equals("")) {
            this.pendingUri = (String)this.catUris[this.selectedIndex];
            this.setMode(this.modeDetail);
         } else if (this.focusIndex == 0 && this.buyUris[this.selectedIndex] != null && !this.buyUris[this.selectedIndex].equals("")) {
            this.pendingUri = (String)this.buyUris[this.selectedIndex];
            this.setMode(this.modeDetail);
         } else if (this.mode == 1) {
            this.setMode(this.modeCategory);
         }
      } else if (super.state == this.modeDetail) {
         switch (keyCode) {
            case -7:
               this.setMode(this.modeList);
               break;
            case -6:
            case -5:
               // Focus 0 opens pendingUri through the platform; focus 1 returns to the product
               // page.
               if (this.focusIndex == 0) {
                  GameMidlet.instance.openPlatformUrl(this.pendingUri);
               } else {
                  this.setMode(this.modeList);
               }
               break;
            case -2:
            case -1:
               if (this.focusIndex == 0) {
                  this.focusIndex = 1;
               } else {
                  this.focusIndex = 0;
               }
         }
      } else if (super.state == this.modeCategory) {
         switch (keyCode) {
            case -7:
               this.setMode(this.modeList);
            default:
         }
      }

   }

   /**
    * Rebuilds what the new state paints, then stores the state and asks for an immediate repaint;
    * the product page branch needs selectedIndex and languageIndex to be set.
    */
   private void setMode(byte newMode) {
      String descText;
      if (newMode == this.modeList) {
         // The lower button shows in any mode but 0, and in mode 0 only when a category URI
         // exists; the upper one never shows in mode 2 and otherwise needs a buy URI. Mode 1 with
         // only a buy URI shows both.
         this.hasBuyUri = this.mode != 0 || this.catUris[this.selectedIndex] != null && !this.catUris[this.selectedIndex].equals("");
         this.hasCatUri = this.mode != 2 && this.buyUris[this.selectedIndex] != null && !this.buyUris[this.selectedIndex].equals("");
         if (this.layoutMode != 0) {
            GameMidlet.instance.currentView.getFontRenderer().setFont(this.normalFont);
         }

         descText = (String)this.productDescriptions[this.selectedIndex * this.languageCount + this.languageIndex];
         this.detailLines = GameMidlet.instance.currentView.getFontRenderer().wrapText(descText, this.screenWidth);
         // With only the lower button shown, focus starts on it; otherwise it starts on the upper
         // one.
         if (this.hasBuyUri && !this.hasCatUri) {
            this.focusIndex = 1;
         } else {
            this.focusIndex = 0;
         }
      } else if (newMode == this.modeDetail) {
         // The confirmation page always opens focused on its first button, which the select key
         // treats as open.
         this.focusIndex = 0;
         if (this.layoutMode != 0) {
            GameMidlet.instance.currentView.getFontRenderer().setFont(this.normalFont);
         }

         descText = (String)this.labels[3];
         this.listLines = GameMidlet.instance.currentView.getFontRenderer().wrapText(descText, this.screenWidth);
      } else if (newMode == this.modeCategory) {
         if (this.layoutMode != 0) {
            GameMidlet.instance.currentView.getFontRenderer().setFont(this.normalFont);
         }

         descText = (String)this.labels[4];
         this.listLines = GameMidlet.instance.currentView.getFontRenderer().wrapText(descText, this.screenWidth);
      }

      super.state = newMode;
      GameMidlet.instance.currentView.repaintNow();
   }
}
