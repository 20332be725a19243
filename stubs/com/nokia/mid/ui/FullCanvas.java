package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's UI API, which no registry serves: a Canvas in full-screen mode, so the
 * soft keys reach keyPressed as key codes -6 (left) and -7 (right).
 */
public abstract class FullCanvas extends Canvas
{
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    /**
     * Unlike Nokia's, addCommand here does not throw.
     */
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
