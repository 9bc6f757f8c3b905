/*
 * Holds shared constants for layout sizes, font sizes, step codes and colors. GameModule
 * implements this interface, so every screen module reads them unqualified, and t paints with
 * COLOR_BACKGROUND, COLOR_WHITE and COLOR_ORANGE.
 */
package com.obbezo;

public interface GameCallbacks {

    int BAR_WIDTH = 80;
    byte STEP_0 = 0;
    byte STEP_1 = 1;
    byte STEP_2 = 2;
    byte STEP_3 = 3;
    byte STEP_4 = 4;
    int BORDER_SIZE = 4;
    int PADDING = 10;
    int SPACING = 3;
    int BASE_WIDTH = 240;
    int BAR_HEIGHT = 96;
    /**
     * Colors are 0xRRGGBB ints as passed to Graphics.setColor.
     */
    int COLOR_BACKGROUND = 19855;
    int ORIGIN_X = 0;
    int ICON_X = 65;
    int ICON_Y = 34;
    int TEXT_OFFSET = 9;
    int LINE_GAP = 2;
    int COLOR_YELLOW = 16773381;
    int TITLE_HEIGHT = 23;
    int TITLE_MARGIN = 4;
    int PANEL_WIDTH = 86;
    int PANEL_BORDER = 1;
    int COLOR_WHITE = 16777215;
    int ARROW_SIZE = 7;
    boolean OPTION_OFF = false;
    /**
     * COLOR_BACKGROUND_ALT and COLOR_YELLOW_ALT hold the same values as COLOR_BACKGROUND and
     * COLOR_YELLOW.
     */
    int COLOR_BACKGROUND_ALT = 19855;
    int COLOR_YELLOW_ALT = 16773381;
    int CORNER_SIZE = 4;
    int ROW_HEIGHT = 12;
    int ROW_OFFSET = 0;
    int ROW_GAP = 3;
    int COLUMN_GAP = 8;
    int ITEM_WIDTH = 39;
    int ITEM_HEIGHT = 17;
    int ITEM_OFFSET = 0;
    int COLOR_TEXT = 16777215;
    int LIST_X = 44;
    int LIST_Y = 91;
    int COLOR_ORANGE = 16754725;
    boolean OPTION_ON = true;
    int MAX_HEIGHT = 320;
    int HEADER_HEIGHT = 29;
    int HEADER_MARGIN = 3;
    int FOOTER_OFFSET = 0;
    int FONT_SMALL = 14;
    int FONT_MEDIUM = 20;
    int FONT_TINY = 12;
    int LINE_WIDTH = 1;
    int OUTLINE_WIDTH = 1;
    int BUTTON_WIDTH = 11;
    int BUTTON_HEIGHT = 13;
    /**
     * NO_INDEX and NO_SELECTION are -1, a value below any zero-based index, so they can mark that
     * no index applies.
     */
    int NO_INDEX = -1;
    int BUTTON_GAP = 5;
    int BUTTON_MARGIN = 2;
    int COLOR_LIGHT_BLUE = 7314887;
    int SCROLL_STEP = 5;
    int NO_SELECTION = -1;
}
