/*
 * Covers the end of a level, won by running the clock out or lost by emptying the time bar, and
 * what follows: the between-scene and game-over screens, the prompt on screen 23 that asks whether
 * to submit, and the name form that ranks the score into the stored top five. The tests set game
 * fields directly to reach an ending quickly. They check persistence by reading a new ScoreStore,
 * which loads what save wrote to the in-memory record store.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelEndTest
{
    static supertonicMan60 midlet;

    @BeforeClass
    public static void start()
    {
        midlet = Phone.menu();
    }

    @Test
    public void runningTheClockOutWinsEachSceneInTurnKeepingTheScoreThenAsksToSubmit()
    {
        // Starting from 0 lets the test see bestLevel rise by one in the record store after each
        // scene.
        midlet.highScores.bestLevel = 0;
        supertonicMan60.GameCanvas game = Phone.game(0);
        for(int scene = 0; scene < 3; scene++)
        {
            // The game is paused while its fields are set and then resumed, so the clock runs out
            // on the next ticks with no obstacle in reach.
            Phone.press(-7);
            Phone.park();
            game.angelCount = 1;
            game.broomCount = 1;
            game.timeLeft = 1;
            Phone.press(-7);
            // A won level walks the player off the right edge, past x 176.
            Phone.waitFor(() -> game.playerX > 176);
            // Every level here scores 1200, so the total runs 1200, 2400 and 3600 over the three
            // scenes.
            int total = (scene + 1) * 1200;
            assertTrue(Phone.painted(game::paint).contains("Level Score = 1200\nTotal Score = " + total));
            Phone.key(Canvas.FIRE);
            // The first FIRE moves to screen 22, which is painted once before the second FIRE goes
            // on.
            assertEquals(22, midlet.menuCanvas.screen);
            Phone.painted(midlet.menuCanvas::paint);
            Phone.key(Canvas.FIRE);
            // The second FIRE commits the total; before the last scene it also starts the next
            // scene and saves the unlock, which a new ScoreStore reads back.
            assertEquals(total, game.totalScore);
            if(scene < 2)
            {
                assertEquals(game, Phone.current());
                assertEquals(scene + 1, midlet.menuCanvas.scene);
                assertEquals(scene + 1, new ScoreStore().bestLevel);
            }
        }
        // After scene 2 there is no next scene, so the submit prompt on screen 23 shows instead.
        assertEquals(23, midlet.menuCanvas.screen);
    }

    @Test
    public void emptyingTheBarScoresTheLevelThenGameOverThenAsksToSubmit()
    {
        supertonicMan60.GameCanvas game = Phone.game(0);
        Phone.press(-7);
        game.angelCount = 2;
        game.broomCount = 1;
        // A bar of 10 and one type 1 hit costing 10 empty the bar, and the player then falls below
        // y 208.
        game.timeBarWidth = 10;
        Phone.touch(1);
        Phone.press(-7);
        Phone.waitFor(() -> game.playerY > 208);
        // timeBonus is 1000 minus timeLeft, and with these counts levelScore is 300 plus the
        // bonus; for example, timeLeft 980 gives a bonus of 20 and a level score of 320.
        assertEquals(1000 - game.timeLeft, game.timeBonus);
        assertEquals(300 + game.timeBonus, game.levelScore);
        assertEquals(game.levelScore, game.totalScore);
        assertTrue(Phone.painted(game::paint).contains("Level Score = " + game.levelScore));
        Phone.key(Canvas.FIRE);
        // A loss shows the game-over screen 21 with Play Again first, and FIRE there opens the
        // submit prompt.
        assertEquals(21, midlet.menuCanvas.screen);
        assertEquals("Play Again", midlet.menuCanvas.menuItems[0]);
        Phone.key(Canvas.FIRE);
        assertEquals(23, midlet.menuCanvas.screen);
    }

    @Test
    public void noOpensTheNameFormOnlyForAScoreThatBeatsAnEntryAndYesAlways()
    {
        // The stored lowest score is 100, so a total of 100 does not beat it and No (-7) returns
        // straight to the menu.
        Phone.table(500, 400, 300, 200, 100);
        midlet.gameCanvas.totalScore = 100;
        Phone.show(23);
        Phone.press(-7);
        assertEquals(2, midlet.menuCanvas.screen);
        // A total of 101 beats the lowest entry, so No opens the name form with pending false.
        midlet.gameCanvas.totalScore = 101;
        Phone.show(23);
        Phone.press(-7);
        Phone.waitFor(() -> Phone.current() == midlet.submitScoreForm);
        assertFalse(midlet.submitScoreForm.pending);
        // Yes (-6) opens the form even for a score of 0, and marks it pending.
        midlet.gameCanvas.totalScore = 0;
        Phone.show(23);
        Phone.press(-6);
        Phone.waitFor(() -> Phone.current() == midlet.submitScoreForm);
        assertTrue(midlet.submitScoreForm.pending);
    }

    @Test
    public void theNameFormRanksTheScoreSavesItAndPrefillsTheNextForm() throws Exception
    {
        Phone.table(900, 700, 500, 300, 100);
        midlet.gameCanvas.totalScore = 600;
        Phone.show(23);
        Phone.press(-7);
        Phone.waitFor(() -> Phone.current() == midlet.submitScoreForm);
        supertonicMan60.SubmitScoreForm form = midlet.submitScoreForm;
        ((TextField)form.get(0)).setString("");
        // An empty name keeps the form showing and saves nothing, so the last stored score is
        // still 100.
        Phone.command("OK");
        assertEquals(form, Phone.current());
        assertEquals(100, new ScoreStore().scores[4]);

        ((TextField)form.get(0)).setString("Ann");
        ((TextField)form.get(1)).setString("ann@example.org");
        ((TextField)form.get(2)).setString("NZ");
        // A score of 600 goes between 700 and 500; P2 and P3 move down and the old 100 drops out.
        Phone.command("OK");
        Phone.waitFor(() -> Phone.current() == midlet.menuCanvas);
        assertEquals(2, midlet.menuCanvas.screen);
        midlet.highScores = new ScoreStore();
        assertArrayEquals(new int[] {900, 700, 600, 500, 300}, midlet.highScores.scores);
        assertArrayEquals(new String[] {"P0", "P1", "Ann", "P2", "P3"}, midlet.highScores.names);
        Phone.show(13);
        assertTrue(Phone.painted(midlet.menuCanvas::paint).contains("Ann\n600"));
        // A new form is prefilled from the records string that the previous OK saved.
        supertonicMan60.SubmitScoreForm next = midlet.new SubmitScoreForm();
        assertEquals("Ann", ((TextField)next.get(0)).getString());
        assertEquals("ann@example.org", ((TextField)next.get(1)).getString());
        assertEquals("NZ", ((TextField)next.get(2)).getString());

        midlet.gameCanvas.totalScore = 500;
        Phone.show(23);
        // A score equal to the stored 500 ranks below it and replaces the 300 at the bottom.
        Phone.press(-7);
        Phone.waitFor(() -> Phone.current() == form);
        ((TextField)form.get(0)).setString("Bob");
        Phone.command("OK");
        assertArrayEquals(new String[] {"P0", "P1", "Ann", "P2", "Bob"}, new ScoreStore().names);

        Phone.show(23);
        Phone.press(-6);
        Phone.waitFor(() -> Phone.current() == form);
        // Cancel on the form returns to the main menu without saving.
        Phone.command("Cancel");
        Phone.waitFor(() -> Phone.current() == midlet.menuCanvas);
        assertEquals(2, midlet.menuCanvas.screen);
    }
}
