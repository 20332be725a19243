/*
 * Handles two paths under /backend/. A submission needs a numeric score and stores the query's
 * fields. A listing returns the entries for the requested game and series, highest score first and
 * at most top of them (10 by default), as name and score joined by double tildes. Other paths give
 * 404; a bad number gives 400.
 */
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server, which is not rebuilt: a small HTTP server on 127.0.0.1
 * that keeps the submitted scores in memory and lists the best of them. The game reaches it
 * through the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=PORT.
 * Start it with: java backend.ScoreServer PORT
 */
public class ScoreServer implements HttpHandler
{
    /** One entry per submission: game, series, name, score, email, country. */
    private final List<String[]> entries = new ArrayList<String[]>();

    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/backend/", new ScoreServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        start(Integer.parseInt(args[0]));
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for(String pair : (raw == null ? "" : raw).split("&"))
        {
            int eq = pair.indexOf('=');
            if(eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        StringBuilder body = new StringBuilder();
        try
        {
            synchronized(entries)
            {
                if(path.equals("/backend/scoresubmission.asp"))
                {
                    Integer.parseInt(query.get("score"));
                    entries.add(new String[] {query.get("game"), query.get("series"), query.get("name"), query.get("score"), query.get("email"), query.get("country")});
                    body.append("OK");
                } else
                if(path.equals("/backend/globalhighscore.asp"))
                {
                    List<String[]> listed = new ArrayList<String[]>();
                    for(String[] entry : entries)
                        if(Objects.equals(entry[0], query.get("game")) && Objects.equals(entry[1], query.get("series")))
                            listed.add(entry);
                    listed.sort((a, b) -> Integer.parseInt(b[3]) - Integer.parseInt(a[3]));
                    int top = query.containsKey("top") ? Integer.parseInt(query.get("top")) : 10;
                    for(int i = 0; i < listed.size() && i < top; i++)
                        body.append(i == 0 ? "" : "~~").append(listed.get(i)[2]).append("~~").append(listed.get(i)[3]);
                } else
                {
                    status = 404;
                }
            }
        }
        catch(RuntimeException ex)
        {
            status = 400;
            body.setLength(0);
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
