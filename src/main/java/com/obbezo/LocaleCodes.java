/*
 * Shared constants: the screen class names GameModule compares, one-letter action codes for
 * GameMidlet's module calls, small byte codes ResourceStore uses as offsets and resource types,
 * the parallel language arrays, and device key codes.
 */
package com.obbezo;

public interface LocaleCodes {

    /**
     * getScreenClassName results are matched against these with equals; t returns MENU_CLASS_NAME,
     * so its isMenuScreen is true.
     */
    String MENU_CLASS_NAME="com.spl.f";

    String GAME_CLASS_NAME ="com.spl.g";
    String BASE_PACKAGE    = "com.spl";

    /**
     * Action codes are the first argument to GameMidlet.startModule and invokeModule: t starts "j"
     * to launch a game and "p" for its third menu row, SkinnerProxy uses "n" and "u", and t
     * returns "t" as its screen id.
     */
    String ACTION_RESUME = "r";
    String ACTION_UNLOCK = "u";

    String ACTION_ACTIVATE = "n";
    String ACTION_CHECK_ACTIVATED = "n";
    String ACTION_OPEN = "o";
    String ACTION_LAUNCH = "j";
    String ACTION_SAVE = "s";
    String ACTION_QUIT = "q";
    String ACTION_PLAY = "p";
    String ACTION_TEXT = "t";
    String ACTION_VIEW = "v";
    String ACTION_WRITE = "w";
    /**
     * CODE_n holds n; ResourceStore reads entry types with them (0 string, 1 image, 2 byte stream,
     * 3 list) and also uses them as byte offsets.
     */
    byte CODE_0 = 0;
    byte CODE_1 = 1;
    byte CODE_2 = 2;
    byte CODE_3 = 3;
    byte CODE_4 = 4;
    byte CODE_5 = 5;
    byte CODE_6 = 6;
    byte CODE_7 = 7;
    byte CODE_8 = 8;
    byte CODE_9 = 9;
    byte CODE_10 = 10;

    byte CODE_ZERO_A = 0;
    byte CODE_ONE_A = 1;
    byte CODE_ZERO_B = 0;
    byte CODE_ONE_B = 1;
    byte CODE_ZERO_C = 0;
    byte CODE_ONE_C = 1;
    byte CODE_ZERO_D = 0;
    byte CODE_ONE_D = 1;
    byte CODE_TWO = 2;
    byte CODE_THREE = 3;
    byte CODE_ZERO_E = 0;
    byte CODE_ZERO_F = 0;
    boolean FLAG_A = true;
    boolean FLAG_B = true;
    boolean FLAG_E = false;
    boolean FLAG_F = false;
    boolean FLAG_G = false;
    boolean FLAG_H = false;
    boolean FLAG_I = false;
    boolean FLAG_J = false;
    boolean FLAG_K = true;
    boolean FLAG_L = false;
    boolean FLAG_M = false;
    boolean FLAG_N = false;
    boolean FLAG_O = false;
    boolean FLAG_P = false;
    boolean FLAG_Q = false;
    boolean FLAG_R = false;
    boolean FLAG_S = false;
    boolean FLAG_T = false;
    boolean FLAG_U = false;
    boolean FLAG_V = false;
    boolean FLAG_W = false;
    boolean FLAG_X = false;
    boolean FLAG_Y = false;
    long DEFAULT_TIMEOUT = 0L;
    /**
     * codes and LANGUAGE_NAMES pair up by index: loadLocale opens "/resources_" + codes[i] +
     * ".bin" while t lists LANGUAGE_NAMES[i], so both must keep the same order and length; index 3
     * pairs "de" with "Deutsch".
     */
    String[] codes = {
        "en", "fr", "it", "de", "es"
    };
    String[] LANGUAGE_NAMES = {
        "English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espa\u00f1ol"
    };
    /**
     * t.hasSelection treats a detected locale index equal to NONE_VALUE as no language found.
     */
    byte NONE_VALUE = -1;
    /**
     * EMPTY_TEXT is the default token wrapper in ResourceStore.expandTokens; any wrapper other
     * than "Time" makes formatTime return the value as is.
     */
    String EMPTY_TEXT = "";
    long INTERVAL_MS = 1000L;
    int SCREEN_HEIGHT = 180;
    String VERSION_TEXT = "2";
    String APP_TITLE = "Adrenaline Pack";
    byte STATE_C = 2;
    byte STATE_D = 0;
    byte STATE_E = 1;
    byte STATE_F = 2;
    byte STATE_G = 3;
    String LABEL_BEGIN = "Begin";
    String LABEL_END = "End";
    String LABEL_BOTH = "Both";
    String LABEL_BEGIN_ALT = "Begin";
    String LABEL_END_ALT = "End";
    String LABEL_BOTH_ALT = "Both";
    /**
     * Negative codes for soft and navigation keys, checked in onKeyPressed beside the keypad codes
     * Canvas.KEY_NUM2, KEY_NUM8 and KEY_NUM5.
     */
    int KEY_LEFT_SOFT = -6;
    int KEY_RIGHT_SOFT = -7;
    int KEY_SELECT = -4;
    int KEY_CLEAR = -3;
    int KEY_UP = -1;
    int KEY_DOWN = -2;
    int KEY_FIRE = -5;
    int KEY_BACK = -8;
    byte BYTE_H = 0;
    byte BYTE_I = 1;
    byte BYTE_J = 2;
    byte BYTE_K = 1;
    byte BYTE_L = 0;
    byte BYTE_M = 1;
    byte BYTE_N = 2;
    byte BYTE_O = 3;
    byte BYTE_P = 4;
    byte BYTE_Q = 1;
    int VALUE_N4 = 1;
    int VALUE_O4 = 1;
    int VALUE_P4 = 2;
    int VALUE_Q4 = 3;
    int VALUE_R4 = 4;
    int VALUE_S4 = 5;
    int VALUE_T4 = 1;
    int VALUE_U4 = 2;
    int VALUE_V4 = 3;
    int VALUE_W4 = 4;
    int VALUE_X4 = 1;
    int VALUE_Y4 = 2;
    int VALUE_D = 3;
    int VALUE_A2 = 4;
    int VALUE_B2 = 1;
    int VALUE_C2 = 2;
    int VALUE_D2 = 3;
    int VALUE_E2 = 1;
    int VALUE_F2 = 1;
    int VALUE_G2 = 2;
    int VALUE_E = 1;
    int VALUE_I2 = 2;
    int VALUE_J2 = 3;
    int VALUE_F = 4;
    int VALUE_L2 = 5;
    int VALUE_M2 = 1;
    int VALUE_N2 = 1;
    int VALUE_O2 = 2;
    int VALUE_P2 = 3;
    int VALUE_Q2 = 2;
    int VALUE_R = 1;
    int VALUE_S = 3;
    int VALUE_T = 3;
    int VALUE_U = 4;
    int VALUE_V = 2;
    int VALUE_W = 1;
    int VALUE_X = 1;
    int VALUE_Y = 1;
    int VALUE_Z = 2;
    int VALUE_AA = 1;
}
