package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for Nokia's UI API, which no registry serves. The game ignores the result, so the
 * plain Graphics is handed back.
 */
public class DirectUtils
{
    /**
     * Nokia's version returns DirectGraphics instead.
     */
    public static Graphics getDirectGraphics(Graphics graphics)
    {
        return graphics;
    }
}
