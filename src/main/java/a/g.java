package a;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.supertonicMan60;

/**
 * The MIDlet's helper: holds the running MIDlet, starts it, switches its screens and ends it.
 */
public class g
{
    public static supertonicMan60 a_3;
    public static g a_8 = new g();

    /**
     * Called from startApp: builds the screens, starts the timer and shows the menu canvas.
     */
    public void d()
    {
        a_3.b();
    }

    public static void a(Displayable displayable)
    {
        Display.getDisplay(a_3).setCurrent(displayable);
    }

    public static void a(Alert alert, Displayable next)
    {
        Display.getDisplay(a_3).setCurrent(alert, next);
    }

    /**
     * Ends the MIDlet.
     */
    public static void b(int code)
    {
        a_3.notifyDestroyed();
    }
}
