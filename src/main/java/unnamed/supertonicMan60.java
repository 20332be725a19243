/*
 * Runs a side-scrolling flying game as a MIDlet. One timer task ticks the active screen every 60
 * ms, and its action field chooses which one. MenuCanvas is a state machine on screen that draws
 * the menus, story, scene choice and result pages. GameCanvas plays a level and, when the clock or
 * the life bar runs out, hands back to it at screen 21 or 22. SubmitScoreForm stores the score in
 * the shared ScoreStore and may pass it to SubmitPointsForm for an HTTP request, while
 * GlobalScoreForm fetches a remote list. All inner classes reach each other through the outer
 * fields, which createScreens fills.
 */
package unnamed;

import a.App;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Holds one instance of each screen plus the shared timer and score store. The inner classes read
 * these fields directly through the outer instance, so they must all be set before any tick or key
 * handler runs.
 */
public class supertonicMan60 extends MIDlet
{
    /**
     * Shared score store. MenuCanvas reads five names and scores and bestLevel, SubmitScoreForm
     * reads records in its constructor and writes the slots, and save() is called after each of
     * these changes.
     */
    public ScoreStore highScores;
    public Display display;
    public MenuCanvas menuCanvas;
    public GameCanvas gameCanvas;
    /**
     * The single task whose action field selects the screen to tick: 0 menu, 1 game, 2 global
     * scores, 3 point submission. Any other value ticks nothing.
     */
    public ActionTask timerTask;
    public Timer timer;
    public GlobalScoreForm globalScores;
    public SubmitScoreForm submitScoreForm;
    public SubmitPointsForm submitPointsForm;
    /**
     * Guards start() so the screens are built and the timer is scheduled on the first call only.
     */
    private boolean initialized;
    
    /**
     * Order matters here: highScores must exist before SubmitScoreForm is built, because that
     * constructor reads highScores.records. The other constructors shown here do not touch the
     * outer fields, so their relative order does not matter.
     */
    public void createScreens()
    {
    	timerTask = new ActionTask();
        
        menuCanvas = new MenuCanvas();
        
        timer = new Timer();
        
        highScores = new ScoreStore();
        
        globalScores = new GlobalScoreForm();

        gameCanvas = new GameCanvas();
        
        submitScoreForm = new SubmitScoreForm();

        submitPointsForm = new SubmitPointsForm();
        
        display = Display.getDisplay(this);

    
    }

    /**
     * Builds everything on the first call, then schedules the tick task with no delay and a 60 ms
     * period. Scheduling after createScreens means the first run() already finds every screen
     * field set.
     */
    public void start()
    {
            if(!initialized)
            {
                initialized = true;
                createScreens();
                timer.schedule(timerTask, 0L, 60L);
            }
            // Runs on every call, including later ones, so each call hands the menu canvas to
            // App.show at whatever screen it was last left on.
            App.show(menuCanvas);
    }
	public void pauseApp()
    {
    }

    /**
     * Passes App.exit the same code 4 that menu screen 16 uses.
     */
    public void destroyApp(boolean flag)
    {
		App.exit(4);

    }

    public void startApp()
    {
    	App.instance.start();
    }

	/**
	 * Stores this MIDlet in the static App.midlet field. The platform constructs the MIDlet before
	 * it calls startApp.
	 */
	public supertonicMan60()
	{
		App.midlet = this;
	}

    /**
     * Runs on the Timer thread, so every tick method, and the blocking HTTP calls reached from
     * them, execute there. java.util.Timer runs all its tasks on one background thread, so a slow
     * request delays every later tick.
     */
    final class ActionTask extends TimerTask
    {
        	public final void run() 
        	{
                // action is read fresh on each run, so a screen switch takes effect on the next
                // tick. A screen whose case is not selected gets no tick calls and so no repaint
                // requests from here.
                switch (action) 
                {
                   case 0: midlet.menuCanvas.tick(); break;
                   case 1: midlet.gameCanvas.tick(); break;
                   case 2: midlet.globalScores.tick(); break;
                   case 3: midlet.submitPointsForm.tick(); break;
                }
            }
        	
        	public int action;
        	/**
        	 * The captured outer instance, through which the task reaches the screens made in
        	 * createScreens.
        	 */
        	private final supertonicMan60 midlet = supertonicMan60.this;
    }

    /**
     * Every menu page is drawn by paint according to screen, and the key handlers change screen.
     * tick only requests a repaint, so frame-based animation and the state changes done inside
     * paint advance once per paint.
     */
    final class MenuCanvas extends FullCanvas
    {
				/**
				 * Page shown: 0 splash, 1 title, 2 main menu, 10 to 16 the pages behind the seven
				 * menu items, 20 scene choice, 21 game over, 22 level won, 23 submit prompt.
				 */
				public int screen;
				/**
				 * 0 plays sounds and 1 mutes them. GameCanvas.playSound checks this before every
				 * sound.
				 */
				public int soundOff;
			    /**
			     * Splash progress on screen 0, in steps of 5 up to 100. It is then reused on
			     * screen 1 as a 0 to 5 bob counter.
			     */
			    public int frame;
			    /**
			     * The chosen level, 0 to 2. GameCanvas reads it for images, obstacle types and
			     * scrolling, so it must be set before loadScene runs.
			     */
			    public int scene;
			    /**
			     * The highlighted main menu row. handleAction maps row i to screen 10 + i.
			     */
			    public int selected;
			    public String[] menuItems;
			    public Image man;
			    /**
			     * Story page on screen 10, 0 or 1, moved by the down and up keys.
			     */
			    public int page;
			    public String[] globalText;
			    public String[] aboutLines;
			    public Image fuguLogo;
			    public Image bg;
			    public Image logo;
			    public Image logoMan;
			    public Image pess;
			    public Image menu1;
			    public Image menu2;
			    public Image gameOver;
			    public Image win;
			    public Image arrow;
			    public Image btnFace;
			    public String[] sceneNames;
			    public String[] submitLines;
			    public String[] popeyeLines;
			    public String[] warningLines;
			    public String[] instructionLines;
			    
        	
			{
			    // The item order is tied to screens 10 to 16 through handleAction. Items 0 and 2
			    // are relabelled at runtime (Continue Game or Play Again, Sound ON or OFF), so
			    // reordering the items needs matching changes to the screen cases.
			    menuItems = new String[] {"Start Game", "Instructions", "Sound ON", "Top Score", "Global Scorecard", "About Glowfin", "Exit"};
			    globalText = new String[] {"Retrieval of Global", "Scorecard will depend", "on carrier networks", "and handset compatibility"};
			    aboutLines = new String[] {"Did you know that Fugu", "is a fatal delicacy?", "Now experience the same", "heart pounding but yet", "deliciously prepared", "menu of games @", "www.glowfin.example.", "What r u waiting for?", "Get Hooked!"};
			    sceneNames = new String[] {"Learning To Fly", "The Great Space Race", "Defending the Deep"};
			    submitLines = new String[] {"Submit your score to", "compete with gamers", "all round the globe.", "(This feature will", "depend on carrier ", "networks and handset", "compatibility.)"};
			    popeyeLines = new String[] {"Faster than the", "eye, stronger", "than Popeye, a", "swig of his tonic", "and boy, can he", "fly!!"};
			    warningLines = new String[] {"In these dark days of global", "warming and hazardous", "waste disposal,we need", "an environmentally", "concerned savior to clean ", "our world. A new superhero", "of the times.", "We need SUPERTONIC MAN", "Warning: Vodka & Tonic", "does not give one super", "powers"};
			    instructionLines = new String[] {"You can control Supertonic", "Man using the following", "keys :", "Key RIGHT/6 - Move Forward  ", "Key LEFT/4 - Move Backward  ", "Key UP/2 - Move Upward        ", "Key DOWN/8 - Move Downward", "Angels, Aliens, Mermaid", "gives you life tonic.", "Broom gives you bubble", "protection."};
			    // Runs as part of construction, so a missing menu image is only printed and leaves
			    // its field null.
			    loadImages();
			}
			
			/**
			 * All images load inside one try, so the first failure also leaves every image after
			 * it in the list unloaded.
			 */
			private void loadImages()
            {
                try
                {
                    fuguLogo = Image.createImage("/fuguLogo.gif");
                    bg = Image.createImage("/bg.png");
                    logo = Image.createImage("/logo.png");
                    logoMan = Image.createImage("/logoMan.png");
                    pess = Image.createImage("/pess.png");
                    menu1 = Image.createImage("/menu1.png");
                    menu2 = Image.createImage("/menu2.png");
                    gameOver = Image.createImage("/gameOver.png");
                    win = Image.createImage("/win.png");
                    man = Image.createImage("/man.png");
                    arrow = Image.createImage("/arrow.png");
                    btnFace = Image.createImage("/btnFace.png");
                }

                catch(Exception e)
                {
                    System.out.print(e);
                }
            }

            /**
             * Some cases change state while drawing: 10 may jump to the game, 12 toggles sound, 16
             * exits and 21 releases the game images. These effects happen when a paint runs, not
             * when a key is pressed.
             */
            public final void paint(Graphics gfx)
            {
            	DirectUtils.getDirectGraphics(gfx);
            	switch(screen)
                {
            	case 0:
                    gfx.setColor(255, 255, 255);
                    gfx.fillRect(0, 0, 178, 208);
                    // frame starts at 0 and gains 5 per paint, so the bar fills and screen 1
                    // begins after 20 paints. The equality check is reached because 100 is a
                    // multiple of 5.
                    frame += 5;
                    gfx.drawImage(fuguLogo, 88, 104, 3);
                    gfx.setColor(255, 0, 0);
                    gfx.fillRect(39, 194, 100, 8);
                    gfx.setColor(0, 0, 0);
                    gfx.fillRect(39, 194, frame, 8);
                    if(frame == 100)
                        screen = 1;
                    break;

                case 1:
                    // The splash logo is never drawn again, so its reference is dropped and the
                    // image can be collected.
                    fuguLogo = null;
                    // frame runs 0 to 5. The figure sits at y 64 for 0 to 2 and at y 68 for 3 to
                    // 5, which makes it bob.
                    frame++;
                    if(frame > 5)
                        frame = 0;
                    // Anchor 20 is TOP|LEFT, 17 is TOP|HCENTER and 3 is HCENTER|VCENTER, as used
                    // throughout this class.
                    gfx.drawImage(bg, 0, 0, 20);
                    gfx.drawImage(logo, 88, 5, 17);
                    if(frame < 3)
                        gfx.drawImage(logoMan, 88, 64, 17);
                    else
                        gfx.drawImage(logoMan, 88, 68, 17);
                    gfx.setColor(0, 0, 0);
                    gfx.fillRect(0, 194, 176, 12);
                    gfx.drawImage(pess, 88, 200, 3);
                    break;

                case 2:
                    gfx.drawImage(bg, 0, 0, 20);
                    gfx.drawImage(logo, 88, 5, 17);
                    // Seven rows 23 px apart starting at y 40, so the last row sits at y 178.
                    drawButtons(gfx, menuItems, selected, menu1, menu2, 88, 40, 23);
                    break;

                case 10:
                	// Set when the game's left soft key left a level in progress. Instead of the
                	// story, control goes straight back to the game with its state kept, and the
                	// flag is cleared so the next visit to screen 10 shows the story.
                	if(midlet.gameCanvas.continueGame)
                    {
                        midlet.timerTask.action = 1;
                        midlet.gameCanvas.continueGame = false;
                        App.show(midlet.gameCanvas);
                        break;
                    }
                    gfx.setColor(255, 255, 255);
                    gfx.fillRect(0, 0, 178, 208);
                    gfx.setColor(0, 0, 0);
                    gfx.drawRect(5, 5, 165, 85);
                    gfx.drawRect(5, 95, 165, 95);
                    gfx.drawImage(man, 8, 7, 20);
                    drawLines(gfx, popeyeLines, 120, 7);
                    // Page 0 shows warningLines 0 to 5, and page 1 shows the rest.
                    if(page == 0)
                    {
                        gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        for(int i = 0; i < 6; i++)
                        {
                            gfx.setColor(0, 0, 136);
                            gfx.drawString(warningLines[i], 88, 97 + i * 14, 17);
                        }
                        gfx.drawImage(arrow, 88, 183, 3);
                    } else
                    if(page == 1)
                    {
                        gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        int index = 5;
                        for(int i = 0; i < warningLines.length - 6; i++)
                        {
                            index++;
                            gfx.setColor(0, 0, 136);
                            gfx.drawString(warningLines[index], 88, 97 + i * 14, 17);
                        }

                    }
                    gfx.setColor(0, 0, 0);
                    gfx.fillRect(0, 194, 176, 12);
                    gfx.drawImage(pess, 88, 200, 3);
                    break;

                case 11:
                    drawTitle(gfx, "Instructions", 88, 35);
                    drawLines(gfx, instructionLines, 88, 50);
                    break;

                case 12:
                    // The toggle runs once per menu selection because screen is set back to 2
                    // before the next paint. menuItems[2] is relabelled so the menu shows the new
                    // state.
                    if(soundOff == 0)
                    {
                        soundOff = 1;
                        menuItems[2] = "Sound OFF";
                        screen = 2;
                        this.repaint();
                    } else
                    {
                        soundOff = 0;
                        menuItems[2] = "Sound ON";
                        screen = 2;
                        this.repaint();
                    }
                    break;

                case 13:
                    drawTitle(gfx, "Top Score", 88, 40);
                    String[] ranks = {
                        "Top5", "1", "2", "3", "4", "5"
                    };
                    String[] names = {
                        "Name", midlet.highScores.names[0], midlet.highScores.names[1], midlet.highScores.names[2], midlet.highScores.names[3], midlet.highScores.names[4]
                    };
                    String[] scores = {
                        "Score", String.valueOf(midlet.highScores.scores[0]), String.valueOf(midlet.highScores.scores[1]), String.valueOf(midlet.highScores.scores[2]), String.valueOf(midlet.highScores.scores[3]), String.valueOf(midlet.highScores.scores[4])
                    };
                    gfx.setColor(0xffffff);
                    gfx.drawRoundRect(10, 60, 156, 138, 30, 25);
                    for(int i = 0; i < names.length; i++)
                    {
                        gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        gfx.setColor(0, 0, 136);
                        gfx.drawString(ranks[i], 35, 68 + i * 20, 17);
                        gfx.drawString(names[i], 70, 68 + i * 20, 17);
                        gfx.drawString(scores[i], 140, 68 + i * 20, 17);
                        gfx.setColor(255, 255, 255);
                        gfx.drawLine(10, 80 + i * 20, 166, 80 + i * 20);
                    }
                    break;

                case 14:
                    drawTitle(gfx, "Global Scorecard", 88, 50);
                    drawLines(gfx, globalText, 88, 80);
                    gfx.setColor(0, 0, 136);
                    // Anchors 40 (BOTTOM|RIGHT) and 36 (BOTTOM|LEFT) pin the labels to the bottom
                    // corners. The left soft key arms the fetch and the right one returns to the
                    // menu.
                    gfx.drawString("Back", 176, 208, 40);
                    gfx.drawString("Continue", 0, 208, 36);
                    break;

                case 15:
                    drawTitle(gfx, "About Glowfin", 88, 45);
                    drawLines(gfx, aboutLines, 88, 70);
                    break;

                case 16:
                	midlet.destroyApp(false);
                	App.exit(4); // Exit;
                    break;

                case 20:
                    drawTitle(gfx, "Choose Scene", 88, 50);
                    // All three scene names are drawn, while the up and down keys keep scene
                    // between 0 and bestLevel.
                    drawButtons(gfx, sceneNames, scene, menu1, menu2, 88, 50, 23);
                    break;

                case 21:
                	gfx.drawImage(bg, 0, 0, 20);
                	gfx.drawImage(gameOver, 0, 0, 20);
                    // Releases the game images while the game over screen shows. A new game
                    // reloads them through gameCanvas.loadScene().
                    midlet.gameCanvas.releaseScene();
                    break;

                case 22:
                    gfx.drawImage(bg, 0, 0, 20);
                    gfx.drawImage(win, 0, 0, 20);
                    break;

                case 23:
                	gfx.drawImage(bg, 0, 0, 20);
                    // Yes, on the left soft key, opens the form for online submission. No, on the
                    // right soft key, opens it only when the score can enter the local table.
                    drawLines(gfx, submitLines, 88, 60);
                    gfx.setColor(0, 0, 136);
                    gfx.drawString("No", 176, 208, 40);
                    gfx.drawString("Yes", 0, 208, 36);
                    break;
                }
            }

            /**
             * Any exception raised while handling the key is swallowed, so a failing step leaves
             * the screen as it was at that point.
             */
            public final void keyPressed(int keycode)
            {
                try
                {
                    switch(getGameAction(keycode))
                    {
                    case UP:
                    case KEY_NUM2:
                        if(screen == 2)
                        {
                        	// Wraps from the first row to the last: with 7 items, 0 goes to 6.
                        	selected = selected > 0 ? selected-1 : selected + (menuItems.length - 1);
                        } else
                        if(screen == 10 && page == 1)
                            page--;
                        else
                        if(screen == 20)
                        {
                        	// Moves up within 0 to bestLevel and wraps from 0 to bestLevel. With
                        	// bestLevel 1, scene 0 goes to 1.
                        	scene = scene > 0 ? scene - 1 : scene + midlet.highScores.bestLevel;
                        }
                        break;

                    case DOWN:
                    case KEY_NUM8:
                        if(screen == 2)
                        {
                        	// Wraps from the last row back to 0.
                        	selected = selected < (menuItems.length - 1) ? selected + 1 : 0;
                        } else
                        if(screen == 10 && page == 0)
                            page++;
                        else
                        if(screen == 20)
                        {
                        	// scene never passes bestLevel, so only scenes already reached can be
                        	// started.
                        	scene = scene < midlet.highScores.bestLevel ? scene + 1 : 0;
                        }
                        break;

                    case FIRE:
                    case KEY_NUM5:
                        handleAction();
                        break;

                    default:
                        // On screen 14 the left soft key arms the fetch. ticks set to 1 makes
                        // GlobalScoreForm.tick show the wait text and then fetch on tick 10, and
                        // action 2 routes the ticks there.
                        if(keycode == KEY_SOFTKEY1 && screen == 14)
                            try
                            {
                                midlet.globalScores.ticks = 1;
                                midlet.timerTask.action = 2;
                                App.show(midlet.globalScores);
                            }
                            catch(Exception e) { }
                        if(keycode == KEY_SOFTKEY1 && screen == 23)
                        {
                        	// pending true sends the form on to online submission once it has
                        	// saved.
                        	midlet.submitScoreForm.pending = true;
                            App.show(midlet.submitScoreForm);
                        } else
                        if(keycode == KEY_SOFTKEY1)
                            handleAction();
                        else
                        if(keycode == KEY_SOFTKEY2 && screen == 14)
                        	screen = 2;
                        else
                        if(keycode == KEY_SOFTKEY2 && screen == 23)
                            if(midlet.highScores.scores[0] >= midlet.gameCanvas.totalScore && midlet.highScores.scores[1] >= midlet.gameCanvas.totalScore && midlet.highScores.scores[2] >= midlet.gameCanvas.totalScore && midlet.highScores.scores[3] >= midlet.gameCanvas.totalScore && midlet.highScores.scores[4] >= midlet.gameCanvas.totalScore)
                            	screen = 2;
                            else
                            {
                            	// Reached when totalScore beats at least one of the five stored
                            	// scores. pending false makes the form save locally and then go
                            	// back to the menu without submitting.
                            	midlet.submitScoreForm.pending = false;
                                App.show(midlet.submitScoreForm);
                            }
                        break;
                    }
                }
                catch(Exception e) { }
            }

            /**
             * Both the fire key and the left soft key land here. Screens without a case, such as
             * 0, 14 and 23, ignore the call.
             */
            private void handleAction()
            {
                switch(screen)
                {
                case 1:
                    screen = 2;
                    try
                    {
                        // The title logo is swapped for another image once the menu opens. A
                        // failed load keeps the old image.
                        logo = Image.createImage("/logo1.png");
                    }
                    catch(Exception e) { }
                    break;

                case 2:
                	// Rows 0 to 6 give screens 10 to 16; for example Top Score on row 3 opens
                	// screen 13.
                	screen = 10 + selected;
                    break;

                case 10:
                    // The story leads to the scene choice.
                    screen = 20;
                    break;

                case 11:
                    screen = 2;
                    break;

                case 13:
                    screen = 2;
                    break;

                case 15:
                    screen = 2;
                    break;

                // Starts a new game in the chosen scene with totalScore cleared. gameCanvas.loadScene()
                // reads menuCanvas.scene, so scene must already be set.
                case 20:
                    midlet.gameCanvas.loadScene();
                    midlet.gameCanvas.totalScore = 0;
                    midlet.gameCanvas.continueGame = false;
                    midlet.timerTask.action = 1;
                    App.show(midlet.gameCanvas);
                    break;

                case 21:
                    // Game over leads to the submit prompt.
                    screen = 23;
                    break;

                case 22:
                    // Scene 2 is the last scene, so winning it ends the run at the submit prompt.
                    if(scene == 2)
                    {
                        screen = 23;
                    } else
                    {
                        // Winning an earlier scene moves on to the next one and unlocks it.
                        // Winning scene 0 with bestLevel 0 raises bestLevel to 1 and saves it, so
                        // scene 1 stays selectable. totalScore is not cleared, so the score adds
                        // up across scenes.
                        scene++;
                        if(scene > midlet.highScores.bestLevel)
                        {
                            midlet.highScores.bestLevel = scene;
                            midlet.highScores.save();
                        }
                        // loadScene reads the scene number that was just incremented.
                        midlet.gameCanvas.loadScene();
                        midlet.timerTask.action = 1;
                        App.show(midlet.gameCanvas);
                    }
                    break;
                }
            }

            /**
             * Lines are drawn 14 px apart, anchored top-centre on x.
             */
            private void drawLines( Graphics g, String[] lines, int x, int y)
            {
                // The font is set once, but the colour is set again before each line.
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                for(int i = 0; i < lines.length; i++)
                {
                    g.setColor(0, 0, 136);
                    g.drawString(lines[i], x, y + i * 14, 17);
                }
            }

            /**
             * Redraws the background and logo first, so pages that use it need no separate clear.
             * The title is drawn twice, first 1 px lower right in dark blue and then in a lighter
             * blue, which gives it a shadow.
             */
            private void drawTitle( Graphics g, String line, int x, int y)
            {
            	g.drawImage(bg, 0, 0, 20);
            	g.drawImage(logo, 88, 5, 17);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.setColor(0, 0, 136);
                g.drawString(line, x + 1, y + 1, 17);
                g.setColor(62, 62, 255);
                g.drawString(line, x, y, 17);
            }


            /**
             * The selected row uses btn1, dark blue text and the btnFace marker 60 px right and 10
             * px up. Other rows use btn2 and grey text. The selected parameter hides the field of
             * the same name, so callers pass either the menu row or the scene.
             */
            private void drawButtons( Graphics g, String[] lines, int selected, Image btn1, Image btn2, int x, int y, int spacing)
            {
                for(int i = 0; i < lines.length; i++)
                {
                    if(i == selected)
                    {
                    	g.drawImage(btn1, x, y + i * spacing, 17);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        g.setColor(0, 0, 136);
                        g.drawString(lines[i], x, y + i * spacing + 2, 17);
                        g.drawImage(btnFace, x + 60, (y + i * spacing) - 10, 17);
                    } else
                    {
                    	g.drawImage(btn2, x, y + i * spacing, 17);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        g.setColor(0x3c3c3c);
                        g.drawString(lines[i], x, y + i * spacing + 2, 17);
                    }
                }

            }

            /**
             * Called every 60 ms while action is 0. repaint only queues a paint, and the splash
             * and bob counters advance as paints happen.
             */
            public final void tick()
            {
                repaint();
            }
            
        	private final supertonicMan60 midlet = supertonicMan60.this;
    }

    /**
     * Plays one level. tick moves the player, scrolls the layers, moves the obstacles and the
     * projectile, and counts down the clock. paint draws and then calls updateObstacles, so
     * collision checks follow paints. tick and updateObstacles are both synchronized on the
     * canvas, so the timer thread and the paint thread never run them at the same time.
     */
    final class GameCanvas extends FullCanvas
    {
				public Image background;
				public Image angel;
				public Image angel1;
				public Image bird1;
				public Image broom;
				public Image broomIcon;
				public Image cycle;
				public Image reamer;
				public Image tv;
				public Image cloud;
				public Image cloud1;
				public Image cloud2;
				public Image electricity;
				public Image bird2;
				public Image seaReef3;
				public Image qipao1;
				public Image qipao2;
				public Image man1;
				public Image man2;
				public Image manUp1;
			    public Image manUp2;
			    public Image manDown1;
			    public Image manDown2;
			    public Image manHead;
			    public Image pessImage;
			    public Image wuDi1;
			    public Image wuDi2;
			    public Image dianJi;
			    public Image dianTou;
			    /**
			     * Score of the level that just ended: 100 per life pickup, 100 per broom, plus
			     * timeBonus.
			     */
			    public int levelScore;
			    /**
			     * 1000 when the clock is survived; otherwise the ticks survived, which is 1000
			     * minus timeLeft.
			     */
			    public int timeBonus;
			    public int angelCount;
			    public int broomCount;
			    /**
			     * Animation counter from 0 to 6. Two-frame sprites use their first image at 0 to 3
			     * and their second at 4 to 6.
			     */
			    public int stepCount;
			    /**
			     * Pixels per tick the player moves, set for each scene by loadScene.
			     */
			    public int stepRate;
			    /**
			     * x positions of up to three scrolling background layers. Scene 1 uses only bgX1.
			     */
			    public int bgX1;
			    public int bgX2;
			    public int bgX3;
			    /**
			     * 0 when not stunned. It counts up from 1 after a hit.
			     */
			    public int stunTicks;
			    public int thirdCloud;
			    /**
			     * Player state: 0 forward, 1 up, 2 down, 3 shocked by the projectile, 4 hit by an
			     * obstacle, 5 shielded. States 3 and 4 block the movement keys and further hits
			     * until the stun ends.
			     */
			    public int stateCode;
			    public int playerX;
			    public int playerY;
			    /**
			     * 0 still, 1 up, 2 down, 3 right, 4 left. It persists between ticks, so the player
			     * keeps moving until another key or a hit changes it.
			     */
			    public int moveDirection;
			    /**
			     * The life bar in pixels, 60 when full. Each hit removes 10, so the sixth
			     * unshielded hit from full empties it.
			     */
			    public int timeBarWidth;
			    /**
			     * The level clock in ticks, starting at 1000, which is about 60 s at the 60 ms
			     * period.
			     */
			    public int timeLeft;
			    /**
			     * Position of the single projectile, meaningful only while projectileActive is
			     * true.
			     */
			    public int electricityX;
			    public int electricityY;
			    /**
			     * The projectile's step per tick, a tenth of the gap to the player measured at
			     * launch.
			     */
			    public int stepX;
			    public int stepY;
			    /**
			     * Lane of the last spawn. It starts at 10 so the first roll is never bumped.
			     */
			    public int prevLane;
			    /**
			     * Scratch value for random rolls, shared by spawnObstacle and loadScene.
			     */
			    public int roll;
			    public int shieldTicks;
			    public int totalScore;
			    /**
			     * Sizes for the current scene, indexed by slot rather than by obstacle type.
			     */
			    public int hitboxSizes[];
			    /**
			     * Four obstacle slots. The same index in these four arrays describes one obstacle.
			     */
			    public int obstacleX[];
			    public int obstacleY[];
			    public int obstacleSpeed[];
			    /**
			     * 0 life pickup, 2 broom shield, and other values are hazards. Type 6 is drawn
			     * with the cloud image and can only be rolled in scene 0.
			     */
			    public int obstacleType[];
			    public String text;
			    public Random rng;
			    /**
			     * One MIDI player per soundFiles entry. playSound's id indexes this array.
			     */
			    public Player players[];
			    public String soundFiles[];
			    public InputStream streams[];
			    /**
			     * Set when the left soft key leaves a level in progress. It tells menu screen 10
			     * to resume the game.
			     */
			    public boolean continueGame;
			    public boolean paused;
			    /**
			     * Once either flag is set, the movement keys are ignored and tick plays the exit
			     * animation instead of the level.
			     */
			    public boolean levelLost;
			    public boolean levelWon;
			    public boolean projectileActive;
			    public boolean shooterFired;
			    /**
			     * Spawn gates for type 2 and type 0. tick opens them when timeLeft is a multiple
			     * of 265 or 189.
			     */
			    public boolean broomBlocked;
			    public boolean angelBlocked;
			    
			    
			{
			    // Runs once at construction. Scene images come later, from loadScene.
			    prevLane = 10;
			    obstacleX = new int[4];
			    obstacleY = new int[4];
			    obstacleSpeed = new int[4];
			    obstacleType = new int[4];
			    players = new Player[4];
			    soundFiles = new String[] {
			        "/ding.mid", "/ding2.mid", "/ding3.mid", "/shock.mid"
			    };
			    streams = new InputStream[4];

			    rng = new Random();
		        for(int i = 0; i <= 3; i++)
		        {
		            try
		            {
		            	// streams[i] is only needed for the createPlayer call and is cleared right
		            	// after it. A failed load is printed and leaves that player null.
		            	streams[i] = this.getClass().getResourceAsStream(soundFiles[i]);
		                players[i] = Manager.createPlayer(streams[i], "audio/midi");
		                streams[i] = null;
		                players[i].prefetch();
		                players[i].realize();
		            }
		            catch(IOException ex)
		            {
		                System.out.println(ex);
		            }
		            catch(MediaException ex)
		            {
		                ex.printStackTrace();
		            }
		        }
		        // Player sprites are shared by all scenes and loaded once, unlike the scene
		        // images.
		        loadSprites();
			}
			
			
			/**
			 * Loads the scene held in menuCanvas.scene and resets all per-level state, but not
			 * totalScore, so the score carries across scenes. It must run before the first tick or
			 * paint that follows releaseScene(). A failed image load is only printed, and the reset still
			 * runs.
			 */
			public final void loadScene()
			{
				try {
					if (supertonicMan60.this.menuCanvas.scene == 0){
						background = Image.createImage("/gameBG.png");
			            angel = Image.createImage("/Angel.png");
			            bird1 = Image.createImage("/bird1.png");
			            broom = Image.createImage("/Broom.png");
			            cycle = Image.createImage("/cycle.png");
			            reamer = Image.createImage("/reamer.png");
			            tv = Image.createImage("/tv.png");
			            cloud = Image.createImage("/Cloud.png");
			            electricity = Image.createImage("/electricity.png");
			            bird2 = Image.createImage("/bird2.png");
			            cloud1 = Image.createImage("/yun1.png");
			            cloud2 = Image.createImage("/yun2.png");
			            angel1 = Image.createImage("/Angel1.png");
			            // stepRate 4 moves the player 4 px per tick. Scene 1 uses 5.
			            stepRate = 4;
			            bgX1 = 10;
			            bgX2 = 100;
			            bgX3 = 150;
			            // Widths for slots 0 to 3 are at indices 0 to 3 and heights at 6 to 9.
			            // Slot 1 here is 25 wide and 15 high.
			            hitboxSizes = new int[] {
			                45, 25, 50, 45, 35, 40, 45, 15, 30, 42, 
			                22, 30
			            };
			        }
			        else if (supertonicMan60.this.menuCanvas.scene == 1)
			        {
			            background = Image.createImage("/sterSky.png");
			            angel = Image.createImage("/ET.png");
			            bird1 = Image.createImage("/bird1.png");
			            broom = Image.createImage("/Broom.png");
			            cycle = Image.createImage("/Satellite.png");
			            reamer = Image.createImage("/reamer.png");
			            tv = Image.createImage("/Toilet-bowl.png");
			            cloud = Image.createImage("/sterSky2.png");
			            electricity = Image.createImage("/electricity.png");
			            angel1 = Image.createImage("/ET1.png");
			            stepRate = 5;
			            // Scene 1 has one scrolling layer, so only bgX1 is reset.
			            bgX1 = 0;
			            hitboxSizes = new int[] {
			                24, 25, 50, 30, 35, 25, 35, 15, 30, 25, 
			                22, 40
			            };
			        }
			        else if (supertonicMan60.this.menuCanvas.scene == 2)
			        {
			            background = Image.createImage("/sea.png");
			            cloud1 = Image.createImage("/seaReef1.png");
			            cloud2 = Image.createImage("/seaReef2.png");
			            seaReef3 = Image.createImage("/seaReef3.png");
			            angel = Image.createImage("/Mermaid.png");
			            bird1 = Image.createImage("/fish.png");
			            broom = Image.createImage("/Broom.png");
			            cycle = Image.createImage("/snorkel1.png");
			            reamer = Image.createImage("/StingrayFish1.png");
			            tv = Image.createImage("/banana.png");
			            cloud = Image.createImage("/snorkel2.png");
			            electricity = Image.createImage("/electricity.png");
			            bird2 = Image.createImage("/StingrayFish2.png");
			            qipao1 = Image.createImage("/qipao1.png");
			            qipao2 = Image.createImage("/qipao2.png");
			            angel1 = Image.createImage("/Mermaid1.png");
			            stepRate = 4;
			            bgX1 = 10;
			            bgX2 = 60;
			            bgX3 = 112;
			            hitboxSizes = new int[] {
			                60, 40, 50, 50, 68, 20, 60, 20, 30, 30, 
			                30, 15
			            };
			        }
		        }
				catch(Exception e)
		        {
		            System.out.println(e);
		        }

		        // The per-level reset runs even after a failed image load.
		        angelCount = 0;
		        broomCount = 0;
		        levelWon = false;
		        levelLost = false;
		        angelBlocked = true;
		        broomBlocked = true;
		        projectileActive = false;
		        shooterFired = false;
		        stateCode = 0;
		        moveDirection = 0;
		        timeLeft = 1000;
		        timeBarWidth = 60;
		        playerX = 10;
		        playerY = 88;
		        // Each slot gets a type and a lane, then an x past the right edge. Slot i starts
		        // at 176 + 40i plus 0 to 19, so slot 3 lands between 296 and 315 and the obstacles
		        // enter staggered.
		        for(int i = 0; i < 4; i++)
		        {
		            spawnObstacle(i);
		            roll = Math.abs(rng.nextInt() % 20);
		            obstacleX[i] = i * 40 + roll + 176;
		        }

		        // Picks which cloud image the third layer starts with; tick() re-rolls it on each
		        // wrap.
		        thirdCloud = Math.abs(rng.nextInt() % 2);
	    }
			/**
			 * Releases the scene images and hitbox sizes so they can be collected. After this the canvas
			 * can't be painted or ticked until loadScene() reloads them.
			 */
			public final void releaseScene()
			{
					background = null;
	        		angel = null;
	        		bird1 = null;
	        		broom = null;
	        		cycle = null;
	        		reamer = null;
	        		tv = null;
	        		cloud = null;
	        		electricity = null;
	        		bird2 = null;
	        		qipao1 = null;
	        		qipao2 = null;
	        		hitboxSizes = null;
	        		cloud1 = null;
	        		cloud2 = null;
	        		seaReef3 = null;
	        		angel1 = null;
	    }

			/**
			 * A failure stops the remaining loads without any output.
			 */
			private void loadSprites()
	        {
	            try
	            {
	                man1 = Image.createImage("/man1.png");
	                man2 = Image.createImage("/man2.png");
	                manUp1 = Image.createImage("/manup1.png");
	                manUp2 = Image.createImage("/manup2.png");
	                manDown1 = Image.createImage("/mandown1.png");
	                manDown2 = Image.createImage("/mandown2.png");
	                manHead = Image.createImage("/manhead.png");
	                pessImage = Image.createImage("/pess.png");
	                wuDi1 = Image.createImage("/wuDi1.png");
	                wuDi2 = Image.createImage("/wuDi2.png");
	                dianJi = Image.createImage("/DianJi.png");
	                dianTou = Image.createImage("/DianTou.png");
	                broomIcon = Image.createImage("/Broom1.png");
	            }
	            catch(Exception ex) { }
	        }

	        /**
	         * Chooses a new type, speed and lane for slot idx, and callers set x afterwards. The
	         * type range shrinks with the scene, 7 - scene values: 0 to 6 in scene 0, 0 to 5 in
	         * scene 1, 0 to 4 in scene 2.
	         */
	        private void spawnObstacle(int idx)
	        {
	            roll = Math.abs(rng.nextInt() % (7 - supertonicMan60.this.menuCanvas.scene));
	            // While angelBlocked is true, a rolled 0 is turned into 1. Once tick() clears it,
	            // the next rolled 0 is kept and sets the flag back, so at most one type-0 pickup
	            // spawns per clearing. The level reset sets it true, so none appear before
	            // timeLeft 945.
	            if(roll == 0 && !angelBlocked)
	                angelBlocked = true;
	            else
	            if(roll == 0 && angelBlocked)
	                roll = 1;
	            // broomBlocked gates type 2, the broom, in the same way, and a blocked 2 also
	            // becomes 1.
	            if(roll == 2 && !broomBlocked)
	                broomBlocked = true;
	            else
	            if(roll == 2 && broomBlocked)
	                roll = 1;
	            // Speed in pixels per tick by type: type 1 moves 6, type 3 moves 5, type 5 moves
	            // 4, and the rest move 3.
	            obstacleType[idx] = roll;
	            switch(roll)
	            {
	            default:
	                obstacleSpeed[idx] = 3;
	                break;

	            case 1:
	                obstacleSpeed[idx] = 6;
	                break;

	            case 3:
	                obstacleSpeed[idx] = 5;
	                break;

	            case 5:
	                obstacleSpeed[idx] = 4;
	                break;
	            }
	            // Lanes 0 to 3 give y 30, 75, 120 and 165. A lane equal to the previous one is
	            // bumped by one, so lane 3 twice gives lane 4, which is y 210 and is clamped to
	            // 170.
	            roll = Math.abs(rng.nextInt() % 4);
	            if(roll == prevLane)
	            {
	                roll++;
	                if(roll > 5)
	                    roll--;
	            }
	            prevLane = roll;
	            int ypos = 30 + roll * 45;
	            if(ypos < 30)
	                ypos = 30;
	            else
	            if(ypos >= 170)
	                ypos = 170;
	            obstacleY[idx] = ypos;
	        }

	        /**
	         * An overlap test with inclusive edges against a player box from (playerX+3,
	         * playerY+3) to (playerX+35, playerY+20). With the player at (10, 88), an obstacle at
	         * x 40 and 30 wide overlaps horizontally, since 70 >= 13 and 40 <= 45.
	         */
	        private boolean collides(int x, int y, int w, int h)
	        {
	            return y + h >= playerY + 3 && y <= playerY + 20 && x + w >= playerX + 3 && x <= playerX + 35;
	        }

	        /**
	         * Stops all four players first, so only the newest sound plays. Callers use id 0 for
	         * pickups, 1 for obstacle hits, 2 for a lost level and 3 for projectile hits.
	         */
	        private void playSound(int id)
	        {
	            try
	            {
	            	if(supertonicMan60.this.menuCanvas.soundOff == 0)
	                {
	                    for(int i = 0; i < 4; i++)
	                        players[i].stop();

	                    players[id].start();
	                }
	            }
	            catch(MediaException ex) { }
	        }

			/**
			 * Runs from paint after drawing. At most one obstacle collision is handled per call,
			 * because the method returns after respawning the hit slot. The projectile check sits
			 * inside the loop and runs for each slot until it hits.
			 */
			private synchronized void updateObstacles()
	        {
	            for(int k = 0; k < 4; k++)
	            {
	                int type = obstacleType[k];
	                int ox = obstacleX[k];
	                int oy = obstacleY[k];
	                // The sizes go by slot, not by obstacle type.
	                // Slot k uses hitboxSizes[k] as its width and hitboxSizes[k + 6] as its height, so every
	                // scene's array needs at least 10 entries.
	                int ow = hitboxSizes[k + 6];
	                // Only one projectile exists at a time. It is fired by the scene's shooter
	                // type (scene 0 type 6, scene 1 type 3, scene 2 type 4) once that shooter is
	                // within 80 px ahead of the player. shooterFired stops the same shooter from
	                // firing again until it respawns.
	                if(!projectileActive && !shooterFired && ((supertonicMan60.this.menuCanvas.scene == 0 && type == 6) || (supertonicMan60.this.menuCanvas.scene == 1 && type == 3) || (supertonicMan60.this.menuCanvas.scene == 2 && type == 4)) && ox - playerX <= 80)
	                {
	                    projectileActive = true;
	                    shooterFired = true;
	                    electricityX = ox;
	                    electricityY = oy;
	                    // A tenth of the gap per tick, so the projectile covers it in about 10
	                    // ticks. A shooter at x 90 with the player at x 10 gives stepX 8.
	                    stepX = (electricityX - playerX) / 10;
	                    stepY = (electricityY - playerY) / 10;
	                }
	                // Collisions are ignored during hit stun (stateCode 3 or 4), and type 6 never
	                // collides. In scene 0 the shooter therefore clears shooterFired only when it
	                // scrolls off the screen in tick().
	                if(collides(obstacleX[k], obstacleY[k], hitboxSizes[k], ow) && stateCode != 4 && stateCode != 3 && type < 6)
	                {
	                        // A life pickup restores 10 of the bar, but only when the bar is below
	                        // full. At full it is used up without effect.
	                        if(type == 0)
	                        {
	                            if(timeBarWidth < 60)
	                            {
	                                timeBarWidth += 10;
	                                angelCount++;
	                                playSound(0);
	                            }
	                        } else
	                        if(type == 2)
	                        {
	                            // The broom starts the shield. stateCode 5 blocks damage, and tick()
	                            // counts shieldTicks up to 81, so the shield lasts 80 ticks, about
	                            // 4.8 s.
	                            shieldTicks = 1;
	                            stateCode = 5;
	                            broomCount++;
	                            playSound(0);
	                        } else
	                        {
	                            // While shielded, a hit costs nothing, but the obstacle is still
	                            // removed and respawned.
	                            if(stateCode != 5)
	                            {
	                                timeBarWidth -= 10;
	                                stunTicks = 1;
	                                moveDirection = 0;
	                                stateCode = 4;
	                                playSound(1);
	                            }
	                            // The bar falls from 60 in steps of 10, so it reaches 0 exactly. A
	                            // level lost at timeLeft 400 with 2 angels and 1 broom scores 600
	                            // + 300 = 900.
	                            if(timeBarWidth == 0 && !levelLost)
	                            {
	                                levelLost = true;
	                                timeBonus = 1000 - timeLeft;
	                                levelScore = angelCount * 100 + broomCount * 100 + timeBonus;
	                                totalScore += levelScore;
	                                playSound(2);
	                            }
	                        }
	                    // In scenes 1 and 2 the shooter itself can collide, and using it up frees
	                    // the next shot.
	                    if((supertonicMan60.this.menuCanvas.scene == 1 && type == 3) || (supertonicMan60.this.menuCanvas.scene == 2 && type == 4))
	                        shooterFired = false;
	                    spawnObstacle(k);
	                    // The hit slot re-enters at 176 + 80k, farther right for higher slots.
	                    obstacleX[k] = 176 + k * 80;
	                    return;
	                }
	                // The projectile's box is 25 by 25 at its position.
	                if(projectileActive && collides(electricityX, electricityY, 25, 25))
	                {
	                    projectileActive = false;
	                    // A projectile that arrives during a stun is used up without doing damage.
	                    if(stateCode == 4 || stateCode == 3)
	                        continue;
	                    if(stateCode != 5)
	                    {
	                        timeBarWidth -= 10;
	                        stunTicks = 1;
	                        moveDirection = 0;
	                        stateCode = 3;
	                        playSound(3);
	                    }
	                    if(timeBarWidth == 0 && !levelLost)
	                    {
	                        levelLost = true;
	                        timeBonus = 1000 - timeLeft;
	                        levelScore = angelCount * 100 + broomCount * 100 + timeBonus;
	                        totalScore += levelScore;
	                        playSound(2);
	                    }
	                }
	            }

	        }

	        /**
	         * Results page shared by wins and losses: item counts times 100, the time bonus, the
	         * level score and the total score, on a black fill.
	         */
	        private void drawResults(Graphics g)
	        {
	            g.setColor(0, 0, 0);
	            g.fillRect(0, 0, 178, 208);
	            g.drawImage(angel1, 35, 20, 20);
	            g.drawImage(broomIcon, 35, 60, 20);
	            g.setColor(255, 255, 255);
	            g.drawString(" X " + angelCount + " = " + angelCount * 100, 80, 30, 20);
	            g.drawString(" X " + broomCount + " = " + broomCount * 100, 80, 70, 20);
	            g.drawString("Time Bonus = " + timeBonus, 88, 95, 17);
	            g.drawString("Level Score = " + levelScore, 88, 125, 17);
	            g.drawString("Total Score = " + totalScore, 88, 155, 17);
	            g.drawImage(pessImage, 88, 180, 17);
	        }

			/**
			 * Pause draws only the banner and returns before the collision check. Otherwise paint
			 * draws the background, then either the exit animation or the HUD, player, projectile
			 * and obstacles, and then checks collisions.
			 */
			public final void paint(Graphics gfx)
	        {
				DirectUtils.getDirectGraphics(gfx);
	            if(paused)
	            {
	                gfx.setColor(0, 0, 0);
	                gfx.fillRect(5, 88, 166, 20);
	                gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
	                gfx.setColor(0xffffff);
	                gfx.drawString("- pause -", 88, 90, 17);
	                return;
	            }
	            // Scene 0 draws three cloud layers, and the third layer picks its image from
	            // thirdCloud.
	            if(supertonicMan60.this.menuCanvas.scene == 0)
	            {
	                gfx.drawImage(background, 0, 0, 20);
	                gfx.drawImage(cloud2, bgX2, 30, 20);
	                gfx.drawImage(cloud1, bgX1, 160, 20);
	                if(thirdCloud == 0)
	                    gfx.drawImage(cloud1, bgX3, 80, 20);
	                else
	                    gfx.drawImage(cloud2, bgX3, 100, 20);
	            } else
	            if(supertonicMan60.this.menuCanvas.scene == 1)
	            {
	                // Scene 1 switches between two full images, background for stepCount 3 to 6
	                // and cloud for 0 to 2, both shifted by bgX1.
	                if(stepCount >= 3)
	                    gfx.drawImage(background, bgX1, 0, 20);
	                else
	                    gfx.drawImage(cloud, bgX1, 0, 20);
	            } else
	            if(supertonicMan60.this.menuCanvas.scene == 2)
	            {
	                gfx.drawImage(background, 0, 0, 20);
	                gfx.drawImage(cloud1, bgX1, 176, 20);
	                gfx.drawImage(cloud2, bgX2, 149, 20);
	                gfx.drawImage(seaReef3, bgX3, 130, 20);
	            }
	            // levelWon (level survived) flies the player off to the right. The results
	            // appear once playerX passes 176, and the fire key leaves only from playerX 176
	            // on.
	            if(levelWon)
	            {
	                if(playerX <= 176)
	                    gfx.drawImage(man1, playerX, playerY, 20);
	                else
	                    drawResults(gfx);
	                return;
	            }
	            // levelLost (bar emptied) drops the player off the bottom before the results appear.
	            if(levelLost)
	            {
	                if(playerY <= 208)
	                    gfx.drawImage(man2, playerX, playerY, 20);
	                else
	                    drawResults(gfx);
	                return;
	            }
	            gfx.drawImage(manHead, 5, 5, 20);
	            gfx.setColor(255, 0, 19);
	            // The bar's fill follows timeBarWidth inside a fixed 60 px outline.
	            gfx.fillRoundRect(22, 7, timeBarWidth, 10, 6, 7);
	            gfx.setColor(0xffffff);
	            gfx.drawRoundRect(22, 7, 60, 10, 6, 7);
	            gfx.setColor(255, 0, 0);
	            gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
	            gfx.drawString("Time", 90, 7, 20);
	            text = String.valueOf(timeLeft);
	            gfx.drawString(text, 130, 7, 20);
	            if(supertonicMan60.this.menuCanvas.scene == 2)
	                if(stepCount <= 3)
	                    gfx.drawImage(qipao1, playerX + 20, playerY - 18, 20);
	                else
	                    gfx.drawImage(qipao2, playerX + 20, playerY - 18, 20);
	            switch(stateCode)
	            {
	            case 0:
	                if(stepCount <= 3)
	                    gfx.drawImage(man1, playerX, playerY, 20);
	                else
	                    gfx.drawImage(man2, playerX, playerY, 20);
	                break;

	            case 1:
	                if(stepCount <= 3)
	                    gfx.drawImage(manUp1, playerX, playerY, 20);
	                else
	                    gfx.drawImage(manUp2, playerX, playerY, 20);
	                break;

	            case 2:
	                if(stepCount <= 3)
	                    gfx.drawImage(manDown1, playerX, playerY, 20);
	                else
	                    gfx.drawImage(manDown2, playerX, playerY, 20);
	                break;

	            // Projectile shock uses the dianJi sprite and an obstacle hit uses dianTou. Both
	            // switch to man1 for stun counts 7 and 8.
	            case 3:
	                if(stunTicks < 7)
	                    gfx.drawImage(dianJi, playerX, playerY, 20);
	                else
	                if(stunTicks >= 7 && stunTicks < 9)
	                    gfx.drawImage(man1, playerX, playerY, 20);
	                else
	                if(stunTicks >= 9)
	                    gfx.drawImage(dianJi, playerX, playerY, 20);
	                break;

	            case 4:
	                if(stunTicks < 7)
	                    gfx.drawImage(dianTou, playerX, playerY, 20);
	                else
	                if(stunTicks >= 7 && stunTicks < 9)
	                    gfx.drawImage(man1, playerX, playerY, 20);
	                else
	                if(stunTicks >= 9)
	                    gfx.drawImage(dianTou, playerX, playerY, 20);
	                break;

	            case 5:
	                if(stepCount <= 3)
	                    gfx.drawImage(wuDi1, playerX, playerY, 20);
	                else
	                    gfx.drawImage(wuDi2, playerX, playerY, 20);
	                break;
	            }
	            if(projectileActive)
	                gfx.drawImage(electricity, electricityX, electricityY, 20);
	            for(int i = 0; i < 4; i++)
	            {
	                // Slots still beyond x 176 are not drawn. They cannot collide yet either,
	                // because collides needs x at most playerX + 35, which is at most 171.
	                if(obstacleX[i] <= 176)
	                    switch(obstacleType[i])
	                    {
	                    case 0:
	                        gfx.drawImage(angel, obstacleX[i], obstacleY[i], 20);
	                        break;

	                    case 1:
	                        if(supertonicMan60.this.menuCanvas.scene == 0)
	                        {
	                            if(stepCount <= 3)
	                                gfx.drawImage(bird1, obstacleX[i], obstacleY[i], 20);
	                            else
	                                gfx.drawImage(bird2, obstacleX[i], obstacleY[i], 20);
	                        } else
	                        {
	                            gfx.drawImage(bird1, obstacleX[i], obstacleY[i], 20);
	                        }
	                        break;

	                    case 2:
	                        gfx.drawImage(broom, obstacleX[i], obstacleY[i], 20);
	                        break;

	                    case 3:
	                        if(supertonicMan60.this.menuCanvas.scene == 2)
	                        {
	                            if(stepCount <= 3)
	                                gfx.drawImage(cycle, obstacleX[i], obstacleY[i], 20);
	                            else
	                                gfx.drawImage(cloud, obstacleX[i], obstacleY[i], 20);
	                        } else
	                        {
	                            gfx.drawImage(cycle, obstacleX[i], obstacleY[i], 20);
	                        }
	                        break;

	                    case 4:
	                        if(supertonicMan60.this.menuCanvas.scene == 2)
	                        {
	                            if(stepCount <= 3)
	                                gfx.drawImage(reamer, obstacleX[i], obstacleY[i], 20);
	                            else
	                                gfx.drawImage(bird2, obstacleX[i], obstacleY[i], 20);
	                        } else
	                        {
	                            gfx.drawImage(reamer, obstacleX[i], obstacleY[i], 20);
	                        }
	                        break;

	                    case 5:
	                        gfx.drawImage(tv, obstacleX[i], obstacleY[i], 20);
	                        break;

	                    case 6:
	                        gfx.drawImage(cloud, obstacleX[i], obstacleY[i], 20);
	                        break;
	                    }
	            }

	            // Collisions are checked after drawing, so a hit shows on the next frame.
	            updateObstacles();
	        }

			/**
			 * Direction keys only set moveDirection and the sprite state, and tick does the
			 * moving. They are ignored after the level ends and during a stun, and they leave
			 * stateCode 5 alone, so steering does not end a shield.
			 */
			public final void keyPressed(int keyCode)
	        {
	            try
	            {
	                switch(getGameAction(keyCode))
	                {
	                case RIGHT:
	                case KEY_NUM6:
	                    if(!levelWon && !levelLost && stateCode != 3 && stateCode != 4)
	                    {
	                        if(stateCode != 5)
	                            stateCode = 0;
	                        moveDirection = 3;
	                    }
	                    break;

	                case LEFT:
	                case KEY_NUM4:
	                    if(!levelWon && !levelLost && stateCode != 3 && stateCode != 4)
	                    {
	                        if(stateCode != 5)
	                            stateCode = 0;
	                        moveDirection = 4;
	                    }
	                    break;

	                case UP:
	                case KEY_NUM2:
	                    if(!levelWon && !levelLost && stateCode != 3 && stateCode != 4)
	                    {
	                        if(stateCode != 5)
	                            stateCode = 1;
	                        moveDirection = 1;
	                    }
	                    break;

	                case DOWN:
	                case KEY_NUM8:
	                    if(!levelWon && !levelLost && stateCode != 3 && stateCode != 4)
	                    {
	                        if(stateCode != 5)
	                            stateCode = 2;
	                        moveDirection = 2;
	                    }
	                    break;

	                case FIRE:
	                case KEY_NUM5:
	                    // The player can leave only once the fall has finished. The menu then
	                    // shows game over at screen 21, and its first item is relabelled.
	                    if(levelLost && playerY >= 208)
	                    {
		            	supertonicMan60.this.menuCanvas.menuItems[0] = "Play Again";
		                supertonicMan60.this.timerTask.action = 0;
		                supertonicMan60.this.menuCanvas.screen = 21;
		                App.show(supertonicMan60.this.menuCanvas);
	                    } else
	                    if(levelWon && playerX >= 176)
	                    {
	                    	supertonicMan60.this.menuCanvas.menuItems[0] = "Play Again";
	                    	supertonicMan60.this.timerTask.action = 0;
	                    	supertonicMan60.this.menuCanvas.screen = 22;
	                        App.show(supertonicMan60.this.menuCanvas);
	                        
	                    }
	                    break;

	                default:
	                    // KEY_SOFTKEY1 and KEY_SOFTKEY2 are the left and right soft keys. Left goes to the
	                    // menu with all game state kept, and continueGame makes menu screen 10
	                    // hand control straight back. Right toggles pause.
	                    if(keyCode == KEY_SOFTKEY1)
	                    {
	                        continueGame = true;
	                        supertonicMan60.this.menuCanvas.menuItems[0] = "Continue Game";
	                        supertonicMan60.this.menuCanvas.screen = 2;
	                        supertonicMan60.this.timerTask.action = 0;
	                        App.show(supertonicMan60.this.menuCanvas);
	                    }
	                    if(keyCode == KEY_SOFTKEY2)
	                    {
	                        paused = !paused;
	                        repaint();
	                    }
	                    break;
	                }
	            }
	            catch(Exception e) { }
	        }

	        /**
	         * Pause freezes everything, including the clock. During the exit animation only the
	         * player moves, 10 px per tick, while the clock, obstacles and layers stop.
	         */
	        public final synchronized void tick()
	        {
	            if(paused)
	                return;
	            if(levelLost)
	            {
	                playerY += 10;
	            } else
	            if(levelWon)
	            {
	                playerX += 10;
	            } else
	            {
	            	// Movement is clamped to x 0 to 136 and y 20 to 183.
	            	switch(moveDirection)
	                {
	                case 3:
	                    playerX += stepRate;
	                    if(playerX >= 136)
	                        playerX = 136;
	                    break;

	                case 4:
	                    playerX -= stepRate;
	                    if(playerX <= 0)
	                        playerX = 0;
	                    break;

	                case 1:
	                    playerY -= stepRate;
	                    if(playerY <= 20)
	                        playerY = 20;
	                    break;

	                case 2:
	                    playerY += stepRate;
	                    if(playerY >= 183)
	                        playerY = 183;
	                    break;
	                }
	                // After a hit, stunTicks counts from 1 to 15, so stun lasts 14 ticks, about 0.84
	                // s. During that time paint shows the normal sprite on counts 7 and 8 as a
	                // blink.
	                if(stunTicks >= 1)
	                    stunTicks++;
	                if(stunTicks == 15)
	                {
	                    stunTicks = 0;
	                    stateCode = 0;
	                }
	                // stepCount cycles 0 to 6 and drives the two-frame animations in paint.
	                stepCount++;
	                if(stepCount == 7)
	                    stepCount = 0;
	                // Scene 0 layers move 13, 9 and 11 px per tick. A layer that passes its wrap
	                // point restarts at the right edge, x 176.
	                if(supertonicMan60.this.menuCanvas.scene == 0)
	                {
	                    bgX1 -= 13;
	                    if(bgX1 <= -196)
	                        bgX1 = 176;
	                    bgX2 -= 9;
	                    if(bgX2 <= -122)
	                        bgX2 = 176;
	                    bgX3 -= 11;
	                    // The wrap point for the third layer must match the image paint chose for
	                    // it: cloud1 when thirdCloud is 0, cloud2 otherwise. A new image is rolled
	                    // only on wrap, so it never changes while on screen.
	                    if(thirdCloud == 0 && bgX3 <= -196)
	                    {
	                        bgX3 = 176;
	                        thirdCloud = Math.abs(rng.nextInt() % 2);
	                    } else
	                    if(thirdCloud != 0 && bgX3 <= -122)
	                    {
	                        bgX3 = 176;
	                        thirdCloud = Math.abs(rng.nextInt() % 2);
	                    }
	                } else
	                if(supertonicMan60.this.menuCanvas.scene == 1)
	                {
	                    // Scene 1 moves 2 px once per 7-tick stepCount cycle and resets to 0 at
	                    // -32, which gives a slow repeating drift.
	                    if(stepCount == 3)
	                    {
	                        bgX1 -= 2;
	                        if(bgX1 <= -32)
	                            bgX1 = 0;
	                    }
	                } else
	                if(supertonicMan60.this.menuCanvas.scene == 2)
	                {
	                    // Scene 2 moves all three layers 4 px per tick, each wrapping at its own
	                    // point.
	                    bgX1 -= 4;
	                    if(bgX1 <= -40)
	                        bgX1 = 176;
	                    bgX2 -= 4;
	                    if(bgX2 <= -117)
	                        bgX2 = 176;
	                    bgX3 -= 4;
	                    if(bgX3 <= -63)
	                        bgX3 = 176;
	                }
	                // The projectile moves toward where the player was at launch. It is dropped
	                // past the left edge or off the top or bottom.
	                if(projectileActive)
	                {
	                    electricityX -= stepX;
	                    electricityY -= stepY;
	                    if(electricityX <= -10 || electricityY >= 218 || electricityY <= -10)
	                        projectileActive = false;
	                }
	                // Slots that scroll past x -60 respawn at 176 + 120i. A shooter leaving the
	                // screen also frees shooterFired.
	                for(int i = 0; i < 4; i++)
	                {
	                    obstacleX[i] -= obstacleSpeed[i];
	                    if(obstacleX[i] <= -60)
	                    {
	                        if((supertonicMan60.this.menuCanvas.scene == 0 && obstacleType[i] == 6) || (supertonicMan60.this.menuCanvas.scene == 1 && obstacleType[i] == 3) || (supertonicMan60.this.menuCanvas.scene == 2 && obstacleType[i] == 4))
	                            shooterFired = false;
	                        spawnObstacle(i);
	                        obstacleX[i] = 176 + i * 120;
	                    }
	                }

	                timeLeft--;
	                if(timeLeft % 189 == 0)
	                    angelBlocked = false;
	                if(timeLeft % 265 == 0)
	                    broomBlocked = false;
	                if(shieldTicks > 0 && shieldTicks < 81)
	                    shieldTicks++;
	                if(shieldTicks == 81)
	                {
	                    stateCode = 0;
	                    shieldTicks = 0;
	                }
	                // Running the clock out counts as surviving the level. levelWon leads to the
	                // win screen 22 with the full 1000 time bonus, while levelLost (bar emptied)
	                // leads to the game over screen 21. The !levelLost check keeps a level from being
	                // scored twice. Once levelWon is set timeLeft stops falling, so this branch
	                // fires only once.
	                if(!levelLost && timeLeft == 0)
	                {
	                    levelWon = true;
	                    timeBonus = 1000;
	                    levelScore = angelCount * 100 + broomCount * 100 + timeBonus;
	                    totalScore += levelScore;
	                }
	            }
	            repaint();
	        }
    }

    /**
     * Fetches and lists remote top scores. Menu screen 14 arms ticks, and the fetch runs on the
     * timer thread. It then either lists the entries with a Back command, or returns to the menu
     * with an error alert.
     */
    final class GlobalScoreForm extends Form
         implements CommandListener
    {

            private String[][] scores;
            private String raw;
            private Command backCommand;
            private Alert errorAlert;
            public int ticks;
            

			public GlobalScoreForm()
            {
                super("Global Scorecard");
                // Back is added only after a successful listing and removed again when used, so
                // the form holds it at most once.
                backCommand = new Command("Back", Command.BACK, 1);
                errorAlert = new Alert("Connection Error");
                errorAlert.setString("Couldn't retrieve data from the server.");
                errorAlert.setType(AlertType.ERROR);
                errorAlert.setTimeout(3000);
                setCommandListener(this);
            }

            /**
             * Ticked every 60 ms while the timer action is 2. ticks 1 shows the wait message, and
             * ticks 10 starts the blocking fetch on the timer thread about 0.5 s later. showScores() sets
             * ticks to 0 before the increment, which stops the counter. After a failed fetch it
             * counts on past 10, so fetch() runs once per arming.
             */
            public final void tick()
            {
                if(ticks == 10)
                    fetch();
                if(ticks == 1)
                    append("Please wait while retrieving online scores...");
                if(ticks > 0)
                    ticks++;
            }

            /**
             * Blocks the timer thread until the server answers or fails, and all other ticks wait
             * meanwhile. The body is read byte by byte, with each byte cast to a char, so only
             * single-byte text comes through as sent.
             */
            private void fetch()
            {
                HttpConnection conn = null;
                InputStream dis = null;
                try
                {
                    // A fresh 11 by 2 array on each fetch, so entries this response does not fill
                    // stay null.
                    scores = new String[11][2];
                    raw = "";
                    String url = "http://www.glowfin.example/backend/globalhighscore.asp?game=SUPERTONICMAN&series=N60&top=10";
                    conn = (HttpConnection)Connector.open(url);
                    dis = conn.openInputStream();
                    conn.getType();
                    conn.getResponseCode();
                    int ch;
                    while((ch = dis.read()) != -1) 
                    {           
                        raw += (char)ch;
                    }
                    showScores();
                }
                catch(Exception e)
                {
                    // On any failure the menu comes back at screen 2, ticks go back to it, and the
                    // form is emptied. ticks is not reset here, and the next press on screen 14
                    // re-arms it to 1.
                    midlet.menuCanvas.screen = 2;
                    midlet.timerTask.action = 0;
                    App.show(errorAlert, midlet.menuCanvas);
                    while(size() > 0) 
                    delete(size() - 1);               
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        if(dis != null)
                            dis.close();
                        if(conn != null)
                            conn.close();
                    }
                    catch(IOException e) { }
                }
            }

            
            /**
             * Removes the wait message, parses raw, and rebuilds the form's items from scratch.
             */
            private void showScores()
            {
            	try{
                    delete(0);
                    // scores[entry][field] holds the name in field 0 and the score in field 1.
                    // "Ann~~120~~Bob~~95" gives {"Ann","120"} and {"Bob","95"}. At most 11 entries
                    // are filled, and only the first 10 are listed; entries never reached stay
                    // null and are skipped.
                    int entry=0,field=0;
                    // Field 0 of entry 0 starts empty so its first characters can be appended.
                    // Each later field is set to empty when its separator is reached, before any
                    // text is added to it.
                    scores[0][0] = "";
                    // Fields are separated by "~~", two fields per entry
                    for(int i = 0; i < raw.length(); i++)
                    {
                        if(raw.charAt(i) == '~' && i + 1 < raw.length() && raw.charAt(i + 1) == '~')
                        {
                            if(field == 1)
                            {
                                // When all 11 entries are full, parsing stops and the rest of raw
                                // is ignored.
                                if(entry + 1 >= scores.length)
                                    break;
                                entry++;
                                field = 0;
                            } else
                            {
                                field++;
                            }
                            scores[entry][field] = "";
                            // Skips the second tilde of the separator.
                            i++;
                        } else
                        {
                            scores[entry][field] += raw.charAt(i);
                        }
                    }

                    try
                    {
                        // Clears whatever items are left before listing.
                        for(; size() > 0; delete(size() - 1));
                        append("Top 10 scores\n");
                        for(int i = 0; i < 10; i++)
                            if(scores[i][0] != null && (scores[i][0].length() != 0 || scores[i][1] != null))
                                append((i + 1) + ". " + scores[i][0] + " - " + scores[i][1] + "\n");

                    }
                    catch(Exception exception1)
                    {
                        exception1.printStackTrace();
                    }
                    addCommand(backCommand);
                    // Stops the counter in tick().
                    ticks = 0;
            	}
            	catch(Exception e) { }
            }

			/**
			 * Back returns to the menu, stops the ticks to this form, empties it and removes Back,
			 * so the next listing adds it only once.
			 */
			public final void commandAction(Command command, Displayable displayable)
            {
                if(command == backCommand)
                {
                    midlet.menuCanvas.screen = 2;
                    midlet.timerTask.action = 0;
                    App.show(midlet.menuCanvas);
                    for(; size() > 0; delete(size() - 1));
                    removeCommand(backCommand);
                }
            }
        	private final supertonicMan60 midlet = supertonicMan60.this;
    }


    /**
     * Collects name, email and country, inserts the score into the local top five and saves. It
     * then either returns to the menu or, when pending is true, hands off to SubmitPointsForm.
     */
    final class SubmitScoreForm extends Form
        implements CommandListener
    {

        private Command okCommand;
        private Command cancelCommand;
        private TextField nameField;
        public String playerName;
        private TextField emailField;
        private TextField countryField;
        public String email;
        public String country;
        public int score;
        private String savedRecord;
        private String parts[];
        /**
         * True when the player chose online submission on the prompt.
         */
        public boolean pending;

        public SubmitScoreForm()
        {
            super("Submit your score");
            parts = new String[4];
            okCommand = new Command("OK", Command.SCREEN, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);
            nameField = new TextField("Your name:", "", 15, TextField.ANY);
            emailField = new TextField("Email:", "", 30, TextField.ANY);
            countryField = new TextField("Country:", "", 15, TextField.ANY);
            // Pre-fills the fields from the saved record, which is written as
            // name::email::country::. Each loop pass takes the text before the next "::", so
            // "Ann::a@b::UK::" gives Ann, a@b and UK and leaves an empty remainder. This runs only
            // when createScreens builds the form.
            if(midlet.highScores.records != null && midlet.highScores.records != "")
            {
                savedRecord = midlet.highScores.records;
                int ind = 0;
                for(; savedRecord.indexOf("::") != -1; ind++)
                {
                    parts[ind] = savedRecord.substring(0, savedRecord.indexOf("::"));
                    savedRecord = savedRecord.substring(savedRecord.indexOf("::") + 2);
                }
                nameField.setString(parts[0]);
                emailField.setString(parts[1]);
                email = parts[1];
                countryField.setString(parts[2]);
                country = parts[2];
            }
            addCommand(okCommand);
            addCommand(cancelCommand);
            append(nameField);
            append(emailField);
            append(countryField);
            setCommandListener(this);
        }

        /**
         * Finds the first slot with a strictly lower score, so on a tie the new score goes below
         * the older entry. If no slot is lower, nothing changes. The bottom score is pushed out of
         * the table.
         */
        private void insertScore()
        {
            for(int place = 0; place < midlet.highScores.scores.length; place++)
            {
                if(midlet.highScores.scores[place] >= midlet.gameCanvas.totalScore)
                    continue;
                // Shift the lower entries down by one place
                for(int t = place; t < midlet.highScores.scores.length - 1; t++)
                {
                    // Each pass swaps slot place with slot t+1. For 900, 700, 500, 300, 100 and a new
                    // 600, place is 2, and the passes leave 900, 700, 100, 500, 300. The new score
                    // then lands in slot 2, giving 900, 700, 600, 500, 300.
                    int temp = midlet.highScores.scores[t + 1];
                    String name = midlet.highScores.names[t + 1];
                    midlet.highScores.scores[t + 1] = midlet.highScores.scores[place];
                    midlet.highScores.names[t + 1] = midlet.highScores.names[place];
                    midlet.highScores.scores[place] = temp;
                    midlet.highScores.names[place] = name;
                }

                midlet.highScores.scores[place] = midlet.gameCanvas.totalScore;
                midlet.highScores.names[place] = playerName;
                break;
            }

        }

        public final void commandAction(Command command, Displayable displayable)
        {
            if(command == okCommand)
            {
                // An empty name keeps the form open.
                if(nameField.getString().length() == 0)
                    return;
                // Takes a snapshot of the score for the online submission.
                score = midlet.gameCanvas.totalScore;
                playerName = nameField.getString();
                email = emailField.getString();
                country = countryField.getString();
                // The score enters the local table on either path that follows.
                insertScore();
                // Stored in the format that the constructor parses.
                midlet.highScores.records = playerName + "::" + email + "::" + country + "::";
                midlet.highScores.save();
                if(pending)
                {
                    midlet.timerTask.action = 3;
                    // prepare must run before the form is shown, because it sets the name and
                    // score, appends the summary and adds OK. Action 3 routes the ticks there.
                    midlet.submitPointsForm.prepare(score, playerName);
                    App.show(midlet.submitPointsForm);
                } else
                {
                	midlet.menuCanvas.screen = 2;
                    App.show(midlet.menuCanvas);
                }
            } else
            if(command == cancelCommand)
            {
            	midlet.menuCanvas.screen = 2;
                App.show(midlet.menuCanvas);
            }
        }
    	private final supertonicMan60 midlet = supertonicMan60.this;
    }


    /**
     * Sends one score over HTTP. OK or Try Again arms submitTicks, and tick starts submit after a
     * short delay. attempts makes repeated presses do nothing until a failed request resets it.
     */
    final class SubmitPointsForm extends Form
        implements CommandListener
    {

        private Command okCommand;
        private Command tryAgainCommand;
        private Command cancelCommand;
        private String playerName;
        private int score;
        public int submitTicks;
        /**
         * Presses since the last reset. Only the first press arms a request, so a second OK while
         * waiting does nothing.
         */
        private int attempts;

        public SubmitPointsForm()
        {
            super("Submit Points");
            okCommand = new Command("OK", Command.SCREEN, 1);
            tryAgainCommand = new Command("Try Again", Command.SCREEN, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);
            addCommand(cancelCommand);
            setCommandListener(this);
        }

        /**
         * Ticked every 60 ms while the timer action is 3. The counter is incremented before the
         * check, so arming it with 1 starts the request 9 ticks later, about 0.5 s. It is never
         * reset afterwards, so submit() runs once per arming.
         */
        public final void tick()
        {
            if(submitTicks > 0)
                submitTicks++;
            if(submitTicks == 10)
                submit();
        }

        /**
         * Blocks the timer thread during the request. Only an exception leads to the failure
         * branch, so any response code counts as success: the form is emptied and the menu shown.
         * On failure, OK is swapped for Try Again and the failure text is shown.
         */
        private void submit()
        {
            HttpConnection conn = null;
            try
            {
                // Spaces in the name become underscores before encoding, so a name like "Jo Li" is
                // sent as Jo_Li. Email and country are encoded as typed.
                String url = "http://www.glowfin.example/backend/scoresubmission.asp?game=SUPERTONICMAN&name=" + urlEncode(playerName.replace(' ', '_')) + "&score=" + score + "&series=N60" + "&email=" + urlEncode(midlet.submitScoreForm.email) + "&country=" + urlEncode(midlet.submitScoreForm.country);
                conn = (HttpConnection)Connector.open(url);
                conn.getResponseCode();
                for(; size() > 0; delete(size() - 1));
                removeCommand(okCommand);
                removeCommand(tryAgainCommand);
                midlet.menuCanvas.screen = 2;
                midlet.timerTask.action = 0;
                App.show(midlet.menuCanvas);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                removeCommand(okCommand);
                addCommand(tryAgainCommand);
                for(; size() >= 1; delete(size() - 1));
                // attempts goes back to 0 so that the next Try Again arms a new request.
                attempts = 0;
                append("Connection Failed\n");
            }
            finally
            {
                try
                {
                    if(conn != null)
                        conn.close();
                }
                catch(IOException e) { }
            }
        }

        /**
         * Percent-encodes each UTF-8 byte of a query value except letters, digits and "-_.~",
         * so that spaces and reserved characters reach the server as typed.
         */
        private String urlEncode(String value) throws IOException
        {
            byte[] bytes = value.getBytes("UTF-8");
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < bytes.length; i++)
            {
                // The mask gives 0 to 255, so bytes of non-ASCII characters are not negative. é is
                // C3 A9 in UTF-8 and becomes %C3%A9, and a space becomes %20.
                int b = bytes[i] & 0xff;
                if((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) >= 0)
                    sb.append((char)b);
                else
                    sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
            return sb.toString();
        }

        /**
         * Cancel empties the form, resets attempts, removes both submit commands and returns to
         * the menu, which also stops the ticks to this form.
         */
        public final void commandAction(Command command, Displayable displayable)
        {
            if(command == cancelCommand)
            {
                for(; size() > 0; delete(size() - 1));
                removeCommand(okCommand);
                removeCommand(tryAgainCommand);
                attempts = 0;
                midlet.menuCanvas.screen = 2;
                midlet.timerTask.action = 0;
                App.show(midlet.menuCanvas);
            } else
            if(command == okCommand)
            {
                attempts++;
                if(attempts == 1)
                {
                    submitTicks = 1;
                    append("Submiting your score please wait...");
                }
            } else
            if(command == tryAgainCommand)
            {
                attempts++;
                if(attempts == 1)
                {
                    submitTicks = 1;
                    // Keeps the first item, the failure message, and appends the wait text after
                    // it.
                    for(; size() > 1; delete(size() - 1));
                    append("Submiting your score please wait...");
                }
            }
        }

        /**
         * Resets the counters so the first OK arms a request, and shows the details that will be
         * sent. OK is added here rather than in the constructor, and it is removed again after
         * each submit.
         */
        public final void prepare(int s, String name)
        {
            score = s;
            submitTicks = 0;
            attempts = 0;
            playerName = new String(name);
            append("Name: " + name + "\nEmail: " + midlet.submitScoreForm.email + "\nContrystr: " + midlet.submitScoreForm.country + "\nScore: " + score + "\n");
            addCommand(okCommand);
        }

    	private final supertonicMan60 midlet = supertonicMan60.this;
    }

}
