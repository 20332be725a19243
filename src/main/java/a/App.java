/*
 * Static bridge from the rest of the code to the running MIDlet: start, both show methods and exit
 * all act on the MIDlet held in the midlet field, so that field must be set before any of them is
 * called.
 */
package a;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.supertonicMan60;

/**
 * The MIDlet's helper: holds the running MIDlet, starts it, switches its screens and ends it.
 */
public class App
{
    public static supertonicMan60 midlet;
    public static App instance = new App();

    /**
     * Called from startApp: builds the screens, starts the timer and shows the menu canvas.
     */
    public void start()
    {
        midlet.start();
    }

    public static void show(Displayable displayable)
    {
        Display.getDisplay(midlet).setCurrent(displayable);
    }

    public static void show(Alert alert, Displayable next)
    {
        // The alert is shown first; once it is dismissed or times out, the display moves on to
        // next.
        Display.getDisplay(midlet).setCurrent(alert, next);
    }

    /**
     * Ends the MIDlet.
     */
    public static void exit(int code)
    {
        midlet.notifyDestroyed();
    }
}
