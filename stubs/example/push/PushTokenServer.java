// Stand-in for the push-token server at https://push.example: it keeps the registration ids the
// app posts to /api/gcm/token/add and forgets those it posts to /api/gcm/token/delete, answering
// 200. It listens on 127.0.0.1:443 with a self-signed certificate for push.example made by keytool,
// which a client trusts through its keystore (-Djavax.net.ssl.trustStore); a hosts file
// (-Djdk.net.hosts.file) points push.example here. By hand (as root):
// java stubs/example/push/PushTokenServer.java
package example.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PushTokenServer {

    /** The registration ids the server holds. */
    public static final Set<String> ids = ConcurrentHashMap.newKeySet();
    /** Its key and certificate (PKCS12, password push.example): a client's trust store to reach it. */
    public static File keystore;

    private static final Pattern STRING = Pattern.compile("\"([^\"]*)\"");
    private static HttpsServer server;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("push-token server on https://127.0.0.1:443, certificate in " + keystore);
    }

    /** Starts the server once. */
    public static synchronized void start() throws Exception {
        if (server != null)
            return;
        char[] password = "push.example".toCharArray();
        keystore = new File(Files.createTempDirectory("push").toFile(), "push.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keystore.getPath(), "-storepass", new String(password), "-alias", "push",
                "-keyalg", "RSA", "-dname", "CN=push.example", "-ext", "SAN=dns:push.example")
                .inheritIO().start();
        if (keytool.waitFor() != 0)
            throw new IllegalStateException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/gcm/token/add", exchange -> answer(exchange, true));
        server.createContext("/api/gcm/token/delete", exchange -> answer(exchange, false));
        server.start();
    }

    /** Adds or removes every id in the posted JSON: [["id"]] to add, ["id"] to delete. */
    private static void answer(HttpExchange exchange, boolean add) throws java.io.IOException {
        Matcher id = STRING.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (id.find()) {
            if (add)
                ids.add(id.group(1));
            else
                ids.remove(id.group(1));
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
