/*
 * Answers HTTP and FTP traffic for tests from one shared Store: start() opens an HTTP server on
 * daemon threads and an embedded FTP server whose single write-enabled user is rooted in a new
 * temp folder. serve() turns each exchange into a Req. A GET without an act is answered with
 * stored bytes, a file from the FTP chat folder or a contract page. Any other request runs its
 * Routes handler while holding the store lock, and unknown routes or runtime errors come back as
 * an E001 JSON reply with status 200.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend (the hosts under service.example) and its chat-picture FTP
 * server. The app reaches it through the JVM's HTTP proxy settings, so requests arrive with the
 * app's absolute URLs; they are routed on the path's last segment and the act (see Routes).
 * HTTP POST with a JSON body, GET with a query and multipart uploads (part "uploadedfile") are
 * answered with JSON; uploaded photos and FTP-stored chat pictures are served back by GET.
 */
public class StubServer {

    /** FTP folder the app stores chat pictures in, and the public path that serves it. */
    static final String FTP_CHAT_DIR = "disk01/files/images/chat";
    static final String HTTP_CHAT_PATH = "/chat/";

    private final Store store;
    private final Routes routes = new Routes();
    private HttpServer http;
    private ExecutorService executor;
    private FtpServer ftp;
    private int ftpPort = 2121;
    private File ftpHome;
    private boolean log;

    public StubServer() {
        this(new Store());
    }

    public StubServer(Store store) {
        this.store = store;
        new SignUpActs(store).register(routes);
        new DatingActs(store).register(routes);
        new MatchingActs(store).register(routes);
        new ChatActs(store).register(routes);
        new ListsActs(store).register(routes);
    }

    public Store store() {
        return store;
    }

    public Routes routes() {
        return routes;
    }

    /** FTP port to listen on (default 2121, the app's host_port); set before start. */
    public void setFtpPort(int port) {
        ftpPort = port;
    }

    public int ftpPort() {
        return ftpPort;
    }

    /** Prints one line per request to stdout. */
    public void setLog(boolean log) {
        this.log = log;
    }

    /** The folder the FTP user writes into. */
    public File ftpHome() {
        return ftpHome;
    }

    /** Starts HTTP on httpPort (0 = any free port) and the FTP server; returns the HTTP port. */
    public int start(int httpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        startFtp();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (ftp != null) {
            ftp.stop();
            ftp = null;
        }
    }

    private void startFtp() throws IOException {
        ftpHome = Files.createTempDirectory("stubserver-ftp").toFile();
        new File(ftpHome, FTP_CHAT_DIR).mkdirs();
        try {
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setPort(ftpPort);
            factory.addListener("default", listener.createListener());
            UserManager users = new PropertiesUserManagerFactory().createUserManager();
            BaseUser user = new BaseUser();
            user.setName("heychat");
            user.setPassword("heychat");
            user.setHomeDirectory(ftpHome.getAbsolutePath());
            List<Authority> authorities = new ArrayList<>();
            authorities.add(new WritePermission());
            user.setAuthorities(authorities);
            users.save(user);
            factory.setUserManager(users);
            ftp = factory.createServer();
            ftp.start();
            if (ftpPort == 0) {
                ftpPort = factory.getListener("default").getPort();
            }
        } catch (FtpException e) {
            throw new IOException(e);
        }
    }

    // ----------------------------------------------------------------------------------------
    // HTTP
    // ----------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            if (log) {
                System.out.println("[stub] " + r.method + " " + r.host + r.path + " " + r.kind + " act=" + r.act());
            }
            if ("GET".equals(r.method) && !r.params.containsKey("act")) {
                serveFile(ex, r);
                return;
            }
            Routes.Route route = routes.find(r.path, r.act(), r.kind);
            Map<String, Object> out;
            if (route == null) {
                out = Acts.reply("E001");
                out.put("uid", r.str("uid"));
                out.put("msg", "알 수 없는 요청입니다.");
            } else {
                synchronized (store) {
                    out = route.handler.handle(r);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            Map<String, Object> out = Acts.reply("E001");
            out.put("uid", "");
            out.put("msg", String.valueOf(e));
            send(ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        String host = ex.getRequestURI().getHost();
        r.host = host != null ? host : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        parseQuery(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            r.kind = Req.MULTIPART;
            parseMultipart(type, body, r);
        } else if ("POST".equals(r.method)) {
            r.kind = Req.JSON;
            Map<String, Object> json = Json.parseObject(new String(body, StandardCharsets.UTF_8));
            if (json != null) {
                r.params.putAll(json);
            }
        } else {
            r.kind = Req.QUERY;
        }
        return r;
    }

    static void parseQuery(String raw, Map<String, Object> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                into.put(k, v);
            }
        }
    }

    /** Takes the part named "uploadedfile" (file name and bytes) from a multipart body. */
    static void parseMultipart(String contentType, byte[] body, Req r) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length;
            if (headStart + 1 < body.length && body[headStart] == '-' && body[headStart + 1] == '-') {
                return;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) {
                return;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart);
            int dataEnd = next < 0 ? body.length : next;
            String name = headerParam(head, "name");
            if ("uploadedfile".equals(name)) {
                r.fileName = headerParam(head, "filename");
                r.fileBytes = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, r.fileBytes, 0, r.fileBytes.length);
            }
            pos = next < 0 ? -1 : next + 2;
        }
    }

    private static String headerParam(String head, String key) {
        int k = head.indexOf("; " + key + "=\"");
        if (k < 0) {
            k = head.indexOf(";" + key + "=\"");
            if (k < 0) {
                return null;
            }
            k += 1;
        } else {
            k += 2;
        }
        int st = k + key.length() + 2;
        int en = head.indexOf('"', st);
        return en < 0 ? null : head.substring(st, en);
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = from; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (a[i + j] != p[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** GET without an act: uploaded photos, chat pictures from the FTP folder, the terms pages. */
    private void serveFile(HttpExchange ex, Req r) throws IOException {
        byte[] bytes = store.file(r.path);
        String type = "image/jpeg";
        if (bytes == null && r.path.startsWith(HTTP_CHAT_PATH)) {
            File f = new File(new File(ftpHome, FTP_CHAT_DIR), r.path.substring(HTTP_CHAT_PATH.length()));
            if (f.isFile() && f.getCanonicalPath().startsWith(ftpHome.getCanonicalPath())) {
                bytes = Files.readAllBytes(f.toPath());
            }
        }
        if (bytes == null) {
            String group = Routes.group(r.path);
            String page = null;
            synchronized (store) {
                if (Routes.CONTRACT_INFO.equals(group)) {
                    page = store.contracts.get("info");
                } else if (Routes.CONTRACT_PERSON.equals(group)) {
                    page = store.contracts.get("person");
                } else if (Routes.CONTRACT_GPS.equals(group)) {
                    page = store.contracts.get("gps");
                }
            }
            if (page != null) {
                bytes = page.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stub alone: args[0] = HTTP port (default 8080), args[1] = FTP port (default 2121). */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer();
        server.setLog(true);
        if (args.length > 1) {
            server.setFtpPort(Integer.parseInt(args[1]));
        }
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer http port " + port + ", ftp port " + server.ftpPort());
    }
}
