/*
 * Checks the main menu on one MIDlet started for the whole class: wrapping selection, the three
 * info screens, the sound toggle, and the top score list read from the record store. The open
 * helper reaches an entry only with DOWN presses, so every entry must be reachable by moving down
 * with wrapping.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest
{
    static supertonicMan60 midlet;

    @BeforeClass
    public static void start()
    {
        midlet = Phone.menu();
    }

    /** Opens the menu entry at that index with the up and down keys and fire. */
    static void open(int entry)
    {
        Phone.show(2);
        // If the entry index is outside the menu, this loop never ends.
        while(midlet.menuCanvas.selected != entry)
            Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
    }

    @Test
    public void upAndDownWrapAndFireOpensAndLeavesTheInfoScreens()
    {
        Phone.show(2);
        midlet.menuCanvas.selected = 0;
        // There are seven entries, so UP from 0 wraps to 6 and DOWN from 6 wraps to 0.
        Phone.key(Canvas.UP);
        assertEquals(6, midlet.menuCanvas.selected);
        Phone.key(Canvas.DOWN);
        assertEquals(0, midlet.menuCanvas.selected);
        String[] titles = {null, "Instructions", null, "Top Score", null, "About Glowfin"};
        // Odd entries 1, 3 and 5 open screens 11, 13 and 15, each painted with its title first;
        // FIRE returns to screen 2.
        for(int entry = 1; entry < 6; entry += 2)
        {
            open(entry);
            assertEquals(10 + entry, midlet.menuCanvas.screen);
            assertTrue(Phone.painted(midlet.menuCanvas::paint).startsWith(titles[entry]));
            Phone.key(Canvas.FIRE);
            assertEquals(2, midlet.menuCanvas.screen);
        }
    }

    @Test
    public void soundOffRelabelsTheEntryAndPlaysNothing() throws Exception
    {
        // Entry 2 toggles sound and relabels itself; the wait covers any delay before screen 2
        // shows again.
        open(2);
        Phone.waitFor(() -> midlet.menuCanvas.screen == 2);
        assertEquals("Sound OFF", midlet.menuCanvas.menuItems[2]);
        supertonicMan60.GameCanvas game = Phone.game(0);
        // From here on, calls to the game's four players are recorded, so a pickup sound would
        // appear as start 0.
        List<String> sounds = Phone.recordSounds();
        game.timeBarWidth = 50;
        Phone.touch(0);
        Phone.waitFor(() -> game.timeBarWidth == 60);
        assertFalse(sounds.contains("start 0"));

        Phone.press(-6);
        open(2);
        Phone.waitFor(() -> midlet.menuCanvas.screen == 2);
        assertEquals("Sound ON", midlet.menuCanvas.menuItems[2]);
        game.timeBarWidth = 50;
        // The pickup is placed first, and opening entry 0 then continues the game, so the refill
        // happens with sound on and starts player 0.
        Phone.touch(0);
        open(0);
        Phone.waitFor(() -> game.timeBarWidth == 60);
        assertTrue(sounds.contains("start 0"));
    }

    @Test
    public void topScoreListsTheFiveStoredEntriesAlsoAfterARestart()
    {
        open(3);
        // An empty store lists five rows of rank, three dashes and a zero score.
        assertTrue(Phone.painted(midlet.menuCanvas::paint).endsWith("1\n---\n0\n2\n---\n0\n3\n---\n0\n4\n---\n0\n5\n---\n0\n"));
        Phone.table(500, 400, 300, 200, 100);
        // The table is written by save, so only a freshly read ScoreStore shows it, as it would
        // after a restart.
        midlet.highScores = new ScoreStore();
        assertTrue(Phone.painted(midlet.menuCanvas::paint).endsWith("1\nP0\n500\n2\nP1\n400\n3\nP2\n300\n4\nP3\n200\n5\nP4\n100\n"));
    }
}
