/*
 * Follows the launch: the splash on screen 0 with its bar partly filled, the title on screen 1,
 * FIRE into the menu on screen 2, and then a second startApp, after which the menu must still be
 * the current screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest
{
    @Test
    public void splashFillsItsBarThenTheTitleShowsAndFireOpensTheMenu()
    {
        supertonicMan60 midlet = Phone.start();
        // A frame strictly between 0 and 100 shows that the bar is seen part way through filling.
        Phone.waitFor(() -> midlet.menuCanvas.screen == 0 && midlet.menuCanvas.frame > 0 && midlet.menuCanvas.frame < 100);
        Phone.waitFor(() -> midlet.menuCanvas.screen == 1);
        assertEquals(midlet.menuCanvas, Phone.current());
        Phone.key(Canvas.FIRE);
        assertEquals(2, midlet.menuCanvas.screen);
        // Resuming after a pause starts the app again: the same menu, on the one timer.
        midlet.startApp();
        assertEquals(midlet.menuCanvas, Phone.current());
    }
}
