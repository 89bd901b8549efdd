package com.ixrovel.cloud;

import com.ixrovel.bookari.BookariServiceUrl;
import com.ixrovel.util.network.ClientDefaults;
import com.ixrovel.util.network.HeaderProvider;
import com.ixrovel.util.network.MnoHttpClient;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.methods.HttpRequestBase;
import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stub.cloud.CloudServer;

/**
 * The cloud server's stand-in, served over HTTPS at the app's own CLOUD address (the test JVM's hosts
 * file, stubs/cloud/hosts, maps its host to this machine) with a certificate the app's HTTP clients
 * trust for the test; stopped after it.
 */
public final class CloudServerRule extends ExternalResource {

    public final CloudServer server = new CloudServer();
    private File folder;

    @Override
    protected void before() throws Throwable {
        String host = URI.create(BookariServiceUrl.CLOUD.url).getHost();
        folder = Files.createTempDirectory("cloud").toFile();
        File trustStore = new File(folder, "cloud-trust.p12");
        server.startHttps(new InetSocketAddress(InetAddress.getByName(host), 443), host, trustStore);
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the reachability check of a sync asked for (HttpsURLConnection) trusts this server too
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(trustStore)) {
            trusted.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // the app's shared HTTP client trusts the trust store set when it was made: made again for this one
        ReflectionHelpers.setStaticField(MnoHttpClient.class, "instance", null);
        ClientDefaults.instance = new ClientDefaults("test-agent", new HeaderProvider() {
            @Override
            public void addHeaders(String url, HttpRequestBase request) {
            }

            @Override
            public String getCookie(String url) {
                return null;
            }
        });
    }

    @Override
    protected void after() {
        server.stop();
        FileUtils.deleteQuietly(folder);
    }
}
