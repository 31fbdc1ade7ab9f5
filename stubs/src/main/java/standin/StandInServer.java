// A plain stand-in of the server for local runs, not the real server: a small HTTP server on
// localhost that keeps its state in memory and answers the calls the clients of this library make.
package standin;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import org.apache.log4j.Logger;

/**
 * Start: {@code java -cp ... standin.StandInServer <port> [ServerTestConfig file]}, or
 * {@link #start(int)} from a test. Users and sites come from ServerTestConfig, everything else
 * starts from standin-data.json.
 */
public final class StandInServer {

    /** Handles the requests of one route. The path it sees has no /t/&lt;site&gt; prefix. */
    public interface Handler {
        void handle(Request request) throws IOException;
    }

    private static final class Route {
        final String prefix;
        final Handler handler;

        Route(String prefix, Handler handler) {
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    /**
     * All routes, in one place: a path prefix and its handler; the first matching prefix wins.
     * A new part of the stand-in adds one line here.
     */
    private static List<Route> routes(Store store) {
        List<Route> routes = new ArrayList<>();
        add(routes, TrustedTickets.PREFIXES, new TrustedTickets(store));
        add(routes, XmlLists.PREFIXES, new XmlLists(store));
        add(routes, OutsideSignIn.PREFIXES, new OutsideSignIn(store));
        add(routes, XmlClientApi.PREFIXES, new XmlClientApi(store));
        add(routes, ServerStateStandIn.PREFIXES, new ServerStateStandIn(store));
        add(routes, ContentFiles.PREFIXES, new ContentFiles(store));
        add(routes, UsersCsvImport.PREFIXES, new UsersCsvImport(store));
        routes.add(new Route(SearchService.PREFIX, new SearchService()));
        routes.add(new Route(JsonApi.PREFIX, new JsonApi(store)));
        return routes;
    }

    /** Routes each of the prefixes to the one handler. */
    private static void add(List<Route> routes, List<String> prefixes, Handler handler) {
        prefixes.forEach(prefix -> routes.add(new Route(prefix, handler)));
    }

    private static final Logger s_logger = Logger.getLogger(StandInServer.class);

    private final HttpServer m_server;
    private final ExecutorService m_executor;
    private final Store m_store;

    private StandInServer(HttpServer server, ExecutorService executor, Store store) {
        m_server = server;
        m_executor = executor;
        m_store = store;
    }

    /** Starts a stand-in on localhost; port 0 picks a free port (see {@link #getPort()}). */
    public static StandInServer start(int port) throws IOException {
        return start(HttpServer.create(new InetSocketAddress("localhost", port), 0));
    }

    /** Starts a stand-in with a store of its own on HTTPS, which requires a client certificate. */
    public static StandInServer startHttps(int port, SSLContext sslContext) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters ssl = sslContext.getDefaultSSLParameters();
                ssl.setNeedClientAuth(true);
                params.setSSLParameters(ssl);
            }
        });
        return start(server);
    }

    private static StandInServer start(HttpServer server) {
        Store store = Store.fromConfig(ServerTestConfig.getInstance());
        List<Route> routes = routes(store);
        server.createContext("/", exchange -> {
            Request request = new Request(exchange);
            try {
                for (Route route : routes) {
                    if (request.getPath().startsWith(route.prefix)) {
                        route.handler.handle(request);
                        return;
                    }
                }
                request.sendText(404, "No stand-in route for " + request.getPath());
            } catch (RuntimeException | IOException e) {
                s_logger.error("Stand-in failed on " + exchange.getRequestURI(), e);
                request.sendText(500, String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return new StandInServer(server, executor, store);
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    public Store getStore() {
        return m_store;
    }

    public void stop() {
        m_server.stop(0);
        m_executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StandInServer <port> [ServerTestConfig file]");
            System.exit(2);
        }
        if (args.length > 1) {
            System.setProperty("server.test.config", args[1]);
        }
        StandInServer server = start(Integer.parseInt(args[0]));
        System.out.println("Stand-in server listening on http://localhost:" + server.getPort());
    }
}
