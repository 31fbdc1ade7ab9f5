/*
 * Signs a user in by client certificate over mutual TLS, first through the web client and then
 * through the desktop client. The test has the JDK's keytool make two self-signed PKCS12 key
 * pairs, one for localhost and one for user1. It starts an HTTPS server that presents the
 * localhost pair and trusts the user's certificate, then points ServerTestConfig and
 * TabHttpRequest at that server. The host URI, the keystore file and the HTTP client are
 * process-wide, so the finally block restores them and stops the server whether or not an
 * assertion fails.
 */
package com.elverel.vizportal.test.webClientApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.vizportal.test.apiMethods.desktop.ClientCertificateLoginXmlMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetServerSettingsUnauthenticatedMethod;
import com.elverel.vizportal.test.webClientApi.viewmodels.SessionViewModel;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

import standin.StandInServer;
import standin.StandInSupport;

/** Client-certificate sign-in over mutual TLS, with certificates made by keytool for the test. */
public class ClientCertificateSignInTest {

    private static final char[] PASSWORD = "changeit".toCharArray(); // TabHttpRequest's default keystore password

    @Test
    public void webAndDesktopClientsSignInWithTheUsersCertificate() throws Exception {
        StandInSupport.start();
        File dir = Files.createTempDirectory("client-certificates").toFile();
        File server = keyPair(dir, "server", "localhost");
        File user = keyPair(dir, "user1_upn_cn_valid", "user1");
        // The server trusts the user's self-signed certificate.
        SSLContext tls = SSLContext.getInstance("TLS");
        // The key managers present the server's key pair, and the trust managers are built from
        // the user's keystore, so the handshake accepts that self-signed client certificate.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(load(server), PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(load(user));
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // Port 0 lets the server take any free port, which is read back with getPort to build the
        // host URI.
        StandInServer https = StandInServer.startHttps(0, tls);

        GetServerSettingsUnauthenticatedMethod.getServerAuthType(); // read once per JVM, from the plain stand-in
        ServerTestConfig config = ServerTestConfig.getInstance();
        String hostUri = config.getHostUri();
        config.setHostUri("https://localhost:" + https.getPort());
        // The configured keystore; sign-in picks <user>_upn_cn_valid.pfx beside it.
        TabHttpRequest.setKeyStoreFile(new File(dir, "configured.pfx").getPath());
        try {
            WebClientResponse<SessionViewModel> signedIn = WebClientApi.getNewInstance().signIn("user1", "", "", "client_certificate");
            assertEquals(200, signedIn.responseCode);
            assertEquals("user1", signedIn.viewModel.user.username);

            // The desktop login is given the user's keystore path directly. The keystore is
            // switched before shutdown so that whatever client TabHttpRequest sets up next is
            // built with user1_upn_cn_valid.pfx.
            TabHttpRequest.setKeyStoreFile(user.getPath());
            TabHttpRequest.shutdown();
            // The result is a flat map whose response code, username and authenticity token are
            // looked up by StringConstants keys.
            Map<String, Object> desktop = new ClientCertificateLoginXmlMethod().run((String) null);
            assertEquals(200, desktop.get(StringConstants.responseCode));
            assertEquals("user1", desktop.get(StringConstants.username));
            assertFalse(((String) desktop.get(StringConstants.authenticity_token)).isEmpty());
        } finally {
            // Restoring the host URI and clearing the keystore sends later tests in the same JVM
            // back to the plain HTTP server without a client certificate.
            config.setHostUri(hostUri);
            TabHttpRequest.setKeyStoreFile(null);
            TabHttpRequest.shutdown();
            https.stop();
        }
    }

    /** A PKCS12 keystore dir/name.pfx with a self-signed key pair for CN=cn. */
    private static File keyPair(File dir, String name, String cn) throws Exception {
        // The store is written as dir/name.pfx, so the user pair "user1_upn_cn_valid" lands beside
        // configured.pfx, where the web sign-in looks for it.
        File file = new File(dir, name + ".pfx");
        // keytool is taken from java.home/bin of the running JDK. The pair is RSA 2048, valid for
        // two days, and stored under PASSWORD so that load can open it.
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + cn,
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        // The merged stdout and stderr are read to the end before waitFor, since an unread pipe
        // can block the process. The text becomes the assertion message if the exit code is not 0.
        String output = new String(keytool.getInputStream().readAllBytes());
        assertEquals(output, 0, keytool.waitFor());
        return file;
    }

    /**
     * Opens a .pfx written by keyPair using the same PASSWORD; try-with-resources closes the
     * stream even when load throws.
     */
    private static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD);
        }
        return store;
    }
}
