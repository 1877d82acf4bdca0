package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One request as the handlers see it: where it went, its act and its values. */
public class Req {

    public static final String JSON = "json";
    public static final String QUERY = "query";
    public static final String MULTIPART = "multipart";

    public String method;
    public String host;
    public String path;
    public String kind;
    /** JSON body values for POSTs, query values for GETs and uploads. */
    public final Map<String, Object> params = new LinkedHashMap<>();
    public String fileName;
    public byte[] fileBytes;

    public String act() {
        return str("act");
    }

    /** A value as text; a missing or null value is "". */
    public String str(String key) {
        Object v = params.get(key);
        return v == null ? "" : v.toString();
    }

    /** An array value as texts; a missing value is an empty list. */
    public List<String> list(String key) {
        List<String> l = new ArrayList<>();
        Object v = params.get(key);
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                l.add(o == null ? "" : o.toString());
            }
        }
        return l;
    }

    /** An array of objects, e.g. info_search's userlist. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> objects(String key) {
        List<Map<String, Object>> l = new ArrayList<>();
        Object v = params.get(key);
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                if (o instanceof Map) {
                    l.add((Map<String, Object>) o);
                }
            }
        }
        return l;
    }
}
