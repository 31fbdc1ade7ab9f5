/*
 * Signs in by Kerberos using a ticket-granting ticket from an Apache Kerby KDC running inside the
 * test. The KDC listens on a free TCP port in realm EXAMPLE.COM and exports the HTTP service key
 * to a keytab. The JVM is then pointed at the KDC's krb5.conf and, through
 * OutsideSignIn.KEYTAB_PROPERTY, at that keytab. Any existing default ticket cache is moved aside
 * first. Sign-in must fail with no ticket and succeed once user5's ticket is stored. The finally
 * block deletes that ticket, puts the old cache back and clears the keytab property.
 */
package com.elverel.vizportal.test.webClientApi;

import static org.junit.Assert.assertEquals;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.utils.TabHttpRequest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.kerby.kerberos.kerb.client.KrbClient;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.Test;

import com.sun.security.auth.module.UnixSystem;

import standin.OutsideSignIn;
import standin.StandInSupport;

/**
 * Kerberos sign-in with a ticket from a KDC the test runs (Apache Kerby). The client reads its
 * ticket from the default ticket cache, so the test writes it there and puts back what was there.
 */
public class KerberosSignInTest {

    @Test
    public void ticketFromTheKdcSignsIn() throws Exception {
        StandInSupport.start();
        File dir = Files.createTempDirectory("kdc").toFile();
        SimpleKdcServer kdc = new SimpleKdcServer();
        kdc.setWorkDir(dir);
        kdc.setKdcHost("localhost");
        kdc.setKdcRealm("EXAMPLE.COM");
        kdc.setKdcTcpPort(freePort());
        // Only TCP is enabled, on the port freePort found, so the generated krb5.conf points
        // clients at that one port.
        kdc.setAllowUdp(false);
        kdc.init();
        kdc.start();
        File keytab = new File(dir, "http.keytab");
        // The client asks for a ticket to http@<host:port> of the configured server.
        kdc.createAndExportPrincipals(keytab, "http/localhost:" + ServerTestConfig.getInstance().getPort());
        kdc.createPrincipal("user5@EXAMPLE.COM", "kerberos-password");
        System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getPath());
        System.setProperty(OutsideSignIn.KEYTAB_PROPERTY, keytab.getPath());

        String cacheName = System.getenv("KRB5CCNAME");
        // KRB5CCNAME may name a file cache as FILE:path, and the prefix is stripped. Without the
        // variable, the default /tmp/krb5cc_<uid> is used, e.g. /tmp/krb5cc_1000 for uid 1000.
        File cache = new File(cacheName != null ? cacheName.replaceFirst("^FILE:", "") : "/tmp/krb5cc_" + new UnixSystem().getUid());
        File saved = new File(dir, "saved-ccache");
        boolean hadCache = cache.exists();
        if (hadCache) {
            Files.move(cache.toPath(), saved.toPath());
        }
        WebClientApi api = WebClientApi.getNewInstance();
        try {
            // With the cache moved away there is no ticket to present, so this first attempt
            // answers 401.
            assertEquals(401, api.kerberosLogin("").responseCode);
            KrbClient client = kdc.getKrbClient();
            client.storeTicket(client.requestTgt("user5@EXAMPLE.COM", "kerberos-password"), cache);
            assertEquals(200, api.kerberosLogin("").responseCode);
            assertEquals("user5", api.getSessionInfo().viewModel.user.username);
        } finally {
            // The ticket written for user5 is deleted before the saved cache moves back.
            // REPLACE_EXISTING still lets the move succeed if a cache file has appeared there in
            // the meantime.
            cache.delete();
            if (hadCache) {
                Files.move(saved.toPath(), cache.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            System.clearProperty(OutsideSignIn.KEYTAB_PROPERTY);
            TabHttpRequest.clearCookieStore();
            kdc.stop();
        }
    }

    /**
     * Binding port 0 asks the operating system for a free port. The socket is closed on return, so
     * the KDC can bind the same number afterwards.
     */
    private static int freePort() throws Exception {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
