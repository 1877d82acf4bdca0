package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The route table: the last path segment of each server_url_* string names a group, and a route is
 * (group, act, kind). A changed path costs one line in SEGMENTS. A request whose segment is not in
 * the table still finds its handler when the act and kind name exactly one route.
 */
public class Routes {

    public static final String MAIN = "main";
    public static final String MEMBER = "member";
    public static final String INFO = "profile_info";
    public static final String HEY = "hey";
    public static final String BOARD = "board";
    public static final String CHAT = "chat";
    public static final String PAY = "pay";
    public static final String FREE = "free";
    public static final String JOINPHOTO = "joinphoto";
    public static final String UPLOADPHOTO = "uploadphoto";
    public static final String CONTRACT_INFO = "contract_info";
    public static final String CONTRACT_PERSON = "contract_person";
    public static final String CONTRACT_GPS = "contract_gps";

    /** Last path segment (strings server_url_*) to group. */
    public static final Map<String, String> SEGMENTS = new LinkedHashMap<>();
    static {
        SEGMENTS.put("main.php", MAIN);                 // server_url_main
        SEGMENTS.put("member.php", MEMBER);             // server_url_member
        SEGMENTS.put("profile_info.php", INFO);         // server_url_profile_info
        SEGMENTS.put("hey.php", HEY);                   // server_url_hey
        SEGMENTS.put("board.php", BOARD);               // server_url_board
        SEGMENTS.put("chat.php", CHAT);                 // server_url_chat
        SEGMENTS.put("pay.php", PAY);                   // server_url_pay
        SEGMENTS.put("free.php", FREE);                 // server_url_free
        SEGMENTS.put("join_photo.php", JOINPHOTO);      // server_url_joinphoto
        SEGMENTS.put("upload_photo.php", UPLOADPHOTO);  // server_url_uploadphoto
        SEGMENTS.put("service.html", CONTRACT_INFO);    // server_url_contractinfo
        SEGMENTS.put("personal.html", CONTRACT_PERSON); // server_url_contractperson
        SEGMENTS.put("location.html", CONTRACT_GPS);    // server_url_contractgps
    }

    public static class Route {
        public final String group;
        public final String act;
        public final String kind;
        public final String area;
        final Act handler;

        Route(String group, String act, String kind, String area, Act handler) {
            this.group = group;
            this.act = act;
            this.kind = kind;
            this.area = area;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void add(String group, String act, String kind, String area, Act handler) {
        routes.add(new Route(group, act, kind, area, handler));
    }

    public List<Route> all() {
        return new ArrayList<>(routes);
    }

    public static String group(String path) {
        String seg = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        return SEGMENTS.get(seg);
    }

    Route find(String path, String act, String kind) {
        String group = group(path);
        for (Route r : routes) {
            if (r.group.equals(group) && r.act.equals(act) && r.kind.equals(kind)) {
                return r;
            }
        }
        Route only = null;
        for (Route r : routes) {
            if (r.act.equals(act) && r.kind.equals(kind)) {
                if (only != null && only.handler != r.handler) {
                    return null;
                }
                only = r;
            }
        }
        return only;
    }
}
