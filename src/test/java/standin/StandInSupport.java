package standin;

import com.elverel.test.server.configuration.ServerTestConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Starts one stand-in server per JVM on a free port, for the tests that drive the clients against
 * it. Call {@link #start()} in {@code @BeforeClass}, before anything touches ServerTestConfig: it
 * writes a temporary copy of the default ServerTestConfig.yaml that points at the stand-in's port
 * and sets {@code server.test.config} to it. Later calls return the same server.
 */
public final class StandInSupport {

    private static StandInServer s_server;

    private StandInSupport() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized StandInServer start() throws IOException {
        if (s_server != null) {
            return s_server;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Map<String, Object> config;
        try (InputStream in = StandInSupport.class.getClassLoader().getResourceAsStream("ServerTestConfig.yaml")) {
            config = new Yaml().load(in);
        }
        config.put("hostUri", "http://localhost:" + port);
        config.put("port", port);
        for (Map<String, Object> solr : (List<Map<String, Object>>) config.getOrDefault("solrInstances", List.of())) {
            solr.put("port", port);
        }
        Path file = Files.createTempFile("ServerTestConfig-standin-", ".yaml");
        file.toFile().deleteOnExit();
        try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            new Yaml().dump(config, out);
        }
        System.setProperty("server.test.config", file.toString());
        if (ServerTestConfig.getInstance().getPort() != port) {
            throw new IllegalStateException("ServerTestConfig was loaded before StandInSupport.start()");
        }
        s_server = StandInServer.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s_server::stop));
        return s_server;
    }
}
