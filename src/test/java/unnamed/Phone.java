/*
 * Test helper that boots the MIDlet in MicroEmulator's headless mode and drives it as a user
 * would. start and menu must run first, because every other helper reads the midlet field they
 * set. Input goes through the emulator's key handling and the screens' command listeners, and each
 * helper then waits for the result. Other helpers set game and score fields directly to build a
 * situation quickly. waitFor is the single polling loop, and its 20 second deadline turns a hang
 * into a test failure.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import a.App;

/**
 * Runs the MIDlet in MicroEmulator's Headless, one per JVM, and presses its keys and commands
 * as a user would.
 */
class Phone
{
    static supertonicMan60 midlet;

    /** Starts the MIDlet and waits for its screens. */
    static supertonicMan60 start()
    {
        // The memory option keeps record stores in memory, so each JVM starts with no scores. The
        // system class loader lets the tests and the MIDlet share the same App class and its
        // static midlet field.
        Thread thread = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.supertonicMan60"}));
        // A daemon thread keeps the running emulator from holding the JVM open after the tests
        // end.
        thread.setDaemon(true);
        thread.start();
        // The field alone is not enough: the wait also needs menuCanvas, which is built after the
        // MIDlet is set.
        waitFor(() -> App.midlet != null && App.midlet.menuCanvas != null);
        return midlet = App.midlet;
    }

    /** Starts the MIDlet and fires from the title into the main menu. */
    static supertonicMan60 menu()
    {
        start();
        // Screen 1 is the title; FIRE there opens the main menu on screen 2.
        waitFor(() -> midlet.menuCanvas.screen == 1);
        key(Canvas.FIRE);
        waitFor(() -> midlet.menuCanvas.screen == 2);
        return midlet;
    }

    static void waitFor(BooleanSupplier condition)
    {
        long deadline = System.currentTimeMillis() + 20000;
        while(!condition.getAsBoolean())
        {
            if(System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            try
            {
                Thread.sleep(20);
            }
            catch(InterruptedException ex)
            {
                throw new AssertionError(ex);
            }
        }
    }

    /** Presses a game action (Canvas.UP, Canvas.FIRE, ...) on the current screen. */
    static void key(int gameAction)
    {
        // Key codes come from the menu canvas whichever screen is current, so every screen is
        // assumed to share that mapping.
        press(midlet.menuCanvas.getKeyCode(gameAction));
    }

    /** Presses a key code, such as the soft keys -6 and -7, and waits until it is handled. */
    static void press(int keyCode)
    {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        CountDownLatch handled = new CountDownLatch(1);
        // The serial call is queued behind the key event, so once the latch opens the key has been
        // handled and assertions see its effects.
        midlet.display.callSerially(handled::countDown);
        waitFor(() -> handled.getCount() == 0);
    }

    static Displayable current()
    {
        return midlet.display.getCurrent();
    }

    /** Fires the command of that label on the current screen. */
    static void command(String label) throws Exception
    {
        Displayable screen = current();
        // getCommands is not public, so it is read by reflection. The command then goes straight
        // to the screen itself, so the screen must be its own CommandListener.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for(Object command : (Vector<?>)commands.invoke(screen))
            if(((Command)command).getLabel().equals(label))
            {
                ((CommandListener)screen).commandAction((Command)command, screen);
                return;
            }
        throw new AssertionError("no command " + label);
    }

    /** Shows that screen of the menu canvas, whatever shows now. */
    static void show(int screen)
    {
        midlet.timerTask.action = 0;
        midlet.menuCanvas.screen = screen;
        App.show(midlet.menuCanvas);
        // setCurrent does not take effect immediately, so the helper waits until the menu canvas
        // is current.
        waitFor(() -> current() == midlet.menuCanvas);
    }

    /** Starts a new game in that scene from the Choose Scene screen, whatever shows now. */
    static supertonicMan60.GameCanvas game(int scene)
    {
        // With no game to continue and the scene preset, FIRE on screen 20 starts a fresh game in
        // that scene.
        midlet.gameCanvas.continueGame = false;
        midlet.menuCanvas.scene = scene;
        show(20);
        key(Canvas.FIRE);
        waitFor(() -> current() == midlet.gameCanvas);
        return midlet.gameCanvas;
    }

    /** Stores a top 5 of players P0 to P4 with these scores. */
    static void table(int... scores)
    {
        for(int i = 0; i < 5; i++)
        {
            midlet.highScores.names[i] = "P" + i;
            // At least five scores must be passed. The save lets a new ScoreStore read the table
            // back.
            midlet.highScores.scores[i] = scores[i];
        }
        midlet.highScores.save();
    }

    /** Parks every obstacle off screen, where it stands still. */
    static void park()
    {
        for(int i = 0; i < 4; i++)
        {
            // Speed 0 at x 1000 keeps every obstacle still and beyond the player's limits, so none
            // can collide.
            midlet.gameCanvas.obstacleSpeed[i] = 0;
            midlet.gameCanvas.obstacleX[i] = 1000;
        }
    }

    /** Parks the obstacles and puts one of that type on the player. */
    static void touch(int type)
    {
        supertonicMan60.GameCanvas game = midlet.gameCanvas;
        park();
        game.obstacleType[0] = type;
        // The obstacle is placed on the player's exact position, so the game's next collision
        // check hits it.
        game.obstacleY[0] = game.playerY;
        game.obstacleX[0] = game.playerX;
    }

    /** Replaces the game's players with ones that note the calls made to them. */
    static List<String> recordSounds()
    {
        List<String> calls = new CopyOnWriteArrayList<String>();
        for(int i = 0; i < 4; i++)
        {
            // The lambda needs its own final copy of i to label the calls.
            int id = i;
            // Every call on a proxy is noted as the method name and player index, for example
            // start 0.
            midlet.gameCanvas.players[i] = (Player)Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
                (proxy, method, args) -> { calls.add(method.getName() + " " + id); return null; });
        }
        return calls;
    }

    /** Paints a screen into a Graphics that keeps the strings drawn, one a line. */
    static String painted(Consumer<Graphics> paint)
    {
        StringBuilder drawn = new StringBuilder();
        // Every drawing call that the overrides cover does nothing except drawString, which
        // appends its text and a newline; tests then match the result with contains, startsWith or
        // endsWith.
        paint.accept(new Graphics()
        {
            public void drawString(String text, int x, int y, int anchor) { drawn.append(text).append('\n'); }
            public void drawImage(Image image, int x, int y, int anchor) { }
            public void setColor(int rgb) { }
            public void setColor(int red, int green, int blue) { }
            public void setFont(Font font) { }
            public void fillRect(int x, int y, int width, int height) { }
            public void drawRect(int x, int y, int width, int height) { }
            public void drawLine(int x1, int y1, int x2, int y2) { }
            public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { }
            public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { }
        });
        return drawn.toString();
    }

    /** The text of a form's items, one after another. */
    static String text(Form form)
    {
        StringBuilder text = new StringBuilder();
        for(int i = 0; i < form.size(); i++)
            text.append(((StringItem)form.get(i)).getText());
        return text.toString();
    }
}
