/*
 * Stand-in for Nokia's device class com.nokia.mid.ui.FullCanvas, which no registry serves:
 * a plain MIDP Canvas that covers the whole screen. Only what the project calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can be added here, unlike Nokia's FullCanvas, whose addCommand throws.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
