/*
 * Checks the online features against an in-process HTTP server per test: fetching the global top
 * 10, submitting a score through the prompt, name form and confirm form, and the error paths when
 * nothing answers. The game's requests go through an HTTP proxy on 127.0.0.1. serverUp chooses the
 * proxy port, so one switch of that property makes the server reachable or not. Each request path
 * and raw query is recorded so tests can assert the exact URL encoding.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import backend.ScoreServer;

public class OnlineTest
{
    static supertonicMan60 midlet;
    int port;
    HttpServer server;
    /**
     * The server thread appends to this list while the test thread reads it, so the list must
     * allow concurrent access.
     */
    List<String> requests = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void start()
    {
        // With the proxy host on the loopback address, requests reach whatever listens on
        // http.proxyPort, whichever host their URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        midlet = Phone.menu();
    }

    /** Each test has a stand-in server of its own, with no scores yet, that notes each request. */
    @Before
    public void startServer() throws Exception
    {
        ScoreServer scores = new ScoreServer();
        // Port 0 lets the system choose a free port, which is read back once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/backend/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery());
            scores.handle(exchange);
        });
        server.start();
        port = server.getAddress().getPort();
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    /**
     * The socket is closed on return, so nothing listens on that port afterwards and connections
     * to it fail.
     */
    static int freePort() throws Exception
    {
        try(ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    /** Points the game's requests at the stand-in, or at a port where nothing answers. */
    void serverUp(boolean up) throws Exception
    {
        System.setProperty("http.proxyPort", String.valueOf(up ? port : freePort()));
    }

    /** Opens the Global Scorecard's info screen from the menu. */
    static void info()
    {
        Phone.show(2);
        // Entry 4 opens the Global Scorecard's info screen, number 14.
        midlet.menuCanvas.selected = 4;
        Phone.key(Canvas.FIRE);
        assertEquals(14, midlet.menuCanvas.screen);
    }

    /** Opens the Global Scorecard from the menu and presses Continue. */
    static void globalScorecard()
    {
        info();
        // On the info screen, -6 continues to the scorecard and -7 goes back to the menu.
        Phone.press(-6);
        assertEquals(midlet.globalScores, Phone.current());
    }

    /** Submits the score through the prompt's Yes, the name form and Submit Points' OK. */
    static void submit(String name, int score) throws Exception
    {
        midlet.gameCanvas.totalScore = score;
        Phone.show(23);
        Phone.press(-6);
        Phone.waitFor(() -> Phone.current() == midlet.submitScoreForm);
        ((TextField)midlet.submitScoreForm.get(0)).setString(name);
        ((TextField)midlet.submitScoreForm.get(1)).setString("ann@example.org");
        ((TextField)midlet.submitScoreForm.get(2)).setString("New Zealand");
        Phone.command("OK");
        Phone.waitFor(() -> Phone.current() == midlet.submitPointsForm);
        // The confirm form echoes what was entered, with its labels as they stand, before anything
        // is sent.
        assertEquals("Name: " + name + "\nEmail: ann@example.org\nContrystr: New Zealand\nScore: " + score + "\n", Phone.text(midlet.submitPointsForm));
        Phone.command("OK");
        // OK starts the upload and appends the wait message to the form.
        assertTrue(Phone.text(midlet.submitPointsForm).endsWith("Submiting your score please wait..."));
    }

    @Test
    public void globalScorecardShowsItsInfoAndBackOrFetchesTheList() throws Exception
    {
        serverUp(true);
        info();
        Phone.press(-7);
        assertEquals(2, midlet.menuCanvas.screen);

        globalScorecard();
        // With no entries on the server, the list is only its header line.
        Phone.waitFor(() -> Phone.text(midlet.globalScores).startsWith("Top 10 scores"));
        assertEquals("Top 10 scores\n", Phone.text(midlet.globalScores));
        Phone.command("Back");
        Phone.waitFor(() -> Phone.current() == midlet.menuCanvas);
        submit("Bob", 95);
        Phone.waitFor(() -> Phone.current() == midlet.menuCanvas);
        submit("Cy", 130);
        Phone.waitFor(() -> Phone.current() == midlet.menuCanvas);
        globalScorecard();
        // The wait message shows first; the list then follows in descending score order.
        Phone.waitFor(() -> Phone.text(midlet.globalScores).startsWith("Please wait while retrieving online scores..."));
        Phone.waitFor(() -> Phone.text(midlet.globalScores).startsWith("Top 10 scores"));
        assertEquals("Top 10 scores\n1. Cy - 130\n2. Bob - 95\n", Phone.text(midlet.globalScores));
        Phone.command("Back");
        Phone.waitFor(() -> Phone.current() == midlet.menuCanvas);
        assertEquals(2, midlet.menuCanvas.screen);
    }

    @Test
    public void globalScorecardWithNoServerShowsTheErrorThenTheMenu() throws Exception
    {
        serverUp(false);
        globalScorecard();
        Phone.waitFor(() -> Phone.current() instanceof Alert);
        assertEquals("Connection Error", Phone.current().getTitle());
        Phone.waitFor(() -> Phone.current() == midlet.menuCanvas);
        assertEquals(2, midlet.menuCanvas.screen);
    }

    @Test
    public void aSubmittedScoreReachesTheServerAndTheListAndFailuresOfferTryAgain() throws Exception
    {
        serverUp(false);
        submit("Ann Lee", 1200);
        // The first attempt finds no server and shows Connection Failed; Try Again, sent after the
        // server is up, is the first request the server sees.
        Phone.waitFor(() -> Phone.text(midlet.submitPointsForm).equals("Connection Failed\n"));
        serverUp(true);
        Phone.command("Try Again");
        Phone.waitFor(() -> Phone.current() == midlet.menuCanvas);
        assertEquals(2, midlet.menuCanvas.screen);
        // In the query, the space in the name became an underscore, the at sign became %40 and the
        // space in the country became %20; game and series are fixed values.
        assertEquals("/backend/scoresubmission.asp?game=SUPERTONICMAN&name=Ann_Lee&score=1200&series=N60&email=ann%40example.org&country=New%20Zealand", requests.get(0));
        globalScorecard();
        Phone.waitFor(() -> Phone.text(midlet.globalScores).startsWith("Top 10 scores"));
        // The list shows the name as submitted, with its underscore.
        assertTrue(Phone.text(midlet.globalScores).startsWith("Top 10 scores\n1. Ann_Lee - 1200\n"));
        Phone.command("Back");

        serverUp(false);
        submit("Ann Lee", 1200);
        Phone.waitFor(() -> Phone.text(midlet.submitPointsForm).equals("Connection Failed\n"));
        // Cancel after a failure returns to the menu and empties the confirm form.
        Phone.command("Cancel");
        Phone.waitFor(() -> Phone.current() == midlet.menuCanvas);
        assertEquals(0, midlet.submitPointsForm.size());
    }
}
