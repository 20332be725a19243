/*
 * Drives gameplay through the emulator: menu navigation into each scene, movement limits, pause
 * and resume, and how each obstacle type changes the time bar and the state code. One MIDlet is
 * started for the whole class. Each test starts a fresh game with Phone.game, then parks the
 * obstacles so that only the one placed with Phone.touch can hit. Because the game advances on its
 * own timer, the tests poll fields of the game canvas with waitFor instead of asserting at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest
{
    static supertonicMan60 midlet;

    @BeforeClass
    public static void start()
    {
        midlet = Phone.menu();
    }

    @Test
    public void startGameShowsTheStoryThenOnlyUnlockedScenesWrapAndEachScenePlays()
    {
        supertonicMan60.MenuCanvas menu = midlet.menuCanvas;
        // With continueGame false, FIRE on entry 0 starts a new game instead of resuming one.
        midlet.gameCanvas.continueGame = false;
        Phone.show(2);
        menu.selected = 0;
        Phone.key(Canvas.FIRE);
        // Screen 10 is the paged story; DOWN moves to page 1 and UP moves back to page 0.
        assertEquals(10, menu.screen);
        Phone.key(Canvas.DOWN);
        assertEquals(1, menu.page);
        Phone.key(Canvas.UP);
        assertEquals(0, menu.page);
        Phone.key(Canvas.FIRE);
        assertEquals(20, menu.screen);
        // With bestLevel 0, only scene 0 is unlocked, so DOWN and UP both leave the scene at 0.
        midlet.highScores.bestLevel = 0;
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.UP);
        assertEquals(0, menu.scene);
        // With bestLevel 2, UP from scene 0 wraps to 2 and DOWN from 2 wraps back to 0, so the
        // selectable range is 0 to bestLevel.
        midlet.highScores.bestLevel = 2;
        Phone.key(Canvas.UP);
        assertEquals(2, menu.scene);
        Phone.key(Canvas.DOWN);
        assertEquals(0, menu.scene);
        for(int scene = 0; scene < 3; scene++)
        {
            Phone.show(20);
            while(menu.scene != scene)
                Phone.key(Canvas.DOWN);
            Phone.key(Canvas.FIRE);
            supertonicMan60.GameCanvas game = midlet.gameCanvas;
            // Each scene must load a background image and then run: the clock falls below 990 and
            // obstacle 0 moves left.
            Phone.waitFor(() -> Phone.current() == game);
            assertNotNull(game.background);
            int x = game.obstacleX[0];
            Phone.waitFor(() -> game.timeLeft < 990 && game.obstacleX[0] < x);
        }
    }

    @Test
    public void directionKeysMoveWithinTheClampsSoftKeysPauseAndLeaveForTheMenu() throws Exception
    {
        supertonicMan60.GameCanvas game = Phone.game(0);
        // The obstacles are parked so none hits the player while the limits are probed.
        Phone.park();
        Phone.key(Canvas.RIGHT);
        // The player's x is held between 0 and 136 and y between 20 and 183; the waits end only
        // when a key has moved the player to a limit.
        Phone.waitFor(() -> game.playerX == 136);
        Phone.key(Canvas.LEFT);
        Phone.waitFor(() -> game.playerX == 0);
        Phone.key(Canvas.UP);
        Phone.waitFor(() -> game.playerY == 20);
        Phone.key(Canvas.DOWN);
        Phone.waitFor(() -> game.playerY == 183);

        // Soft key -7 toggles pause: timeLeft stays fixed for 300 ms, and a second press lets it
        // run again.
        Phone.press(-7);
        int paused = game.timeLeft;
        Thread.sleep(300);
        assertEquals(paused, game.timeLeft);
        Phone.press(-7);
        Phone.waitFor(() -> game.timeLeft < paused);

        // Soft key -6 leaves for the menu, whose first entry becomes Continue Game; firing it
        // resumes the same game with the clock and position kept.
        Phone.press(-6);
        assertEquals(midlet.menuCanvas, Phone.current());
        assertEquals("Continue Game", midlet.menuCanvas.menuItems[0]);
        int left = game.timeLeft;
        midlet.menuCanvas.selected = 0;
        Phone.key(Canvas.FIRE);
        Phone.waitFor(() -> Phone.current() == game);
        assertTrue(game.timeLeft <= left);
        assertEquals(183, game.playerY);
    }

    @Test
    public void pickupsHitsAndTheShieldChangeTheTimeBar()
    {
        supertonicMan60.GameCanvas game = Phone.game(0);
        // With the bar full at 60, touching type 0 changes neither the bar nor angelCount; the
        // wait ends once the obstacle has been moved back past x 100.
        Phone.touch(0);
        Phone.waitFor(() -> game.obstacleX[0] > 100);
        assertEquals(60, game.timeBarWidth);
        assertEquals(0, game.angelCount);

        // With the bar at 50, the same pickup refills it by 10 to 60 and counts one angel.
        game.timeBarWidth = 50;
        Phone.touch(0);
        Phone.waitFor(() -> game.timeBarWidth == 60);
        assertEquals(1, game.angelCount);

        // Type 1 costs 10 and sets stateCode 4 until the hit wears off; parking again prevents a
        // second hit.
        Phone.touch(1);
        Phone.waitFor(() -> game.timeBarWidth == 50);
        assertEquals(4, game.stateCode);
        Phone.park();
        Phone.waitFor(() -> game.stateCode == 0);

        // A projectile placed on the player with zero step costs another 10 (50 to 40) and sets
        // stateCode 3.
        game.stepX = 0;
        game.stepY = 0;
        game.electricityX = game.playerX;
        game.electricityY = game.playerY;
        game.projectileActive = true;
        Phone.waitFor(() -> game.timeBarWidth == 40);
        assertEquals(3, game.stateCode);
        Phone.waitFor(() -> game.stateCode == 0);

        // Type 2 sets stateCode 5 and counts a broom; while that state holds, touching type 5
        // leaves the bar at 40 and the state at 5.
        Phone.touch(2);
        Phone.waitFor(() -> game.stateCode == 5);
        assertEquals(1, game.broomCount);
        Phone.touch(5);
        Phone.waitFor(() -> game.obstacleX[0] > 100);
        assertEquals(40, game.timeBarWidth);
        assertEquals(5, game.stateCode);
    }
}
