/*
 * Checks that pressing UP and then FIRE on the freshly opened main menu ends the MIDlet, which
 * shows as MicroEmulator no longer holding a context for it.
 */
package unnamed;

import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitEndsTheMidlet()
    {
        supertonicMan60 midlet = Phone.menu();
        Phone.key(Canvas.UP);
        Phone.key(Canvas.FIRE);
        Phone.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
