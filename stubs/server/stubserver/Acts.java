package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Shared pieces of the five handler areas: reply building and the records as the app reads them. */
abstract class Acts {

    protected final Store store;

    Acts(Store store) {
        this.store = store;
    }

    /** Adds this area's routes. */
    abstract void register(Routes routes);

    protected void json(Routes routes, String group, String act, Act a) {
        routes.add(group, act, Req.JSON, getClass().getSimpleName(), a);
    }

    protected void query(Routes routes, String group, String act, Act a) {
        routes.add(group, act, Req.QUERY, getClass().getSimpleName(), a);
    }

    protected void upload(Routes routes, String group, String act, Act a) {
        routes.add(group, act, Req.MULTIPART, getClass().getSimpleName(), a);
    }

    static Map<String, Object> reply(String code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("return_code", code);
        return m;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** All of a member's photos, main first, as {idx, url, flag, thum}. */
    static List<Object> photos(Store.Member m) {
        List<Object> l = new ArrayList<>();
        Store.Photo main = m.mainPhoto();
        if (main != null) {
            l.add(photo(main));
        }
        for (Store.Photo p : m.photos) {
            if (p != main) {
                l.add(photo(p));
            }
        }
        return l;
    }

    static Map<String, Object> photo(Store.Photo p) {
        return obj("idx", p.idx, "url", p.url, "flag", p.flag, "thum", p.url);
    }

    /** The main photo as the object {idx, url} lists carry. */
    static Map<String, Object> profileObj(Store.Member m) {
        Store.Photo p = m.mainPhoto();
        return p == null ? obj("idx", "", "url", "") : obj("idx", p.idx, "url", p.url);
    }

    /** The four first-impression counts, types 1..4 in order. */
    List<Object> firstlist(String target) {
        int[] n = store.voteCounts(target);
        List<Object> l = new ArrayList<>();
        for (int k = 0; k < 4; k++) {
            l.add(obj("type", String.valueOf(k + 1), "count", String.valueOf(n[k])));
        }
        return l;
    }

    String myVote(String rater, String target) {
        Store.Vote v = store.vote(rater, target);
        return v == null ? "0" : v.type;
    }

    /** The hey state the app shows for me towards target: 1 hey, 2 dash, 3 done, 4 back. */
    String heyFlag(String me, String target) {
        if (me.equals(target) || store.roomBetween(me, target) != null) {
            return "3";
        }
        boolean sentHart = false;
        boolean gotHey = false;
        for (Store.Hey h : store.heys) {
            if (h.from.equals(me) && h.to.equals(target)) {
                if (!"hart".equals(h.stype)) {
                    return "3";
                }
                sentHart = true;
            }
            if (h.from.equals(target) && h.to.equals(me)) {
                gotHey = true;
            }
        }
        if (sentHart) {
            return "2";
        }
        return gotHey ? "4" : "1";
    }

    /** A short user record of lists: uid, nickname, age, profile{url}. */
    static Map<String, Object> userItem(Store.Member m) {
        return obj("uid", m.uid, "nickname", m.nickname, "age", Store.age(m.birthday),
                "profile", obj("url", m.mainPhotoUrl()));
    }

    /** A chat message as the polling answer carries it (sender under "from"). */
    static Map<String, Object> message(Store s, Store.ChatMessage c) {
        Store.Member f = s.members.get(c.from);
        return obj("type", c.type, "room", c.room, "webidx", c.idx, "from", c.from,
                "from_nick", f == null ? "" : f.nickname, "from_url", f == null ? "" : f.mainPhotoUrl(),
                "to", c.to, "date", c.date, "time", c.time, "msg", c.msg, "msg_url", c.msgUrl);
    }

    /** The TCHAT push of a message (sender under "from_user"). */
    static Map<String, Object> tchat(Store s, Store.ChatMessage c) {
        Store.Member to = s.members.get(c.to);
        Map<String, Object> m = obj("push_type", "TCHAT",
                "notify", to == null ? "1" : ("Y".equals(to.settings.get("chat_setup")) ? "1" : "0"));
        Map<String, Object> body = message(s, c);
        body.put("from_user", body.remove("from"));
        m.putAll(body);
        return m;
    }

    /** Marks messages read by their receiver and tells each sender with a TCHAT/READ push. */
    void markRead(String reader, List<String> webidx) {
        Map<String, Map<String, List<Object>>> bySender = new LinkedHashMap<>();
        for (Store.ChatMessage c : store.messages) {
            if (webidx.contains(c.idx) && c.to.equals(reader) && !c.read) {
                c.read = true;
                bySender.computeIfAbsent(c.from, k -> new LinkedHashMap<>())
                        .computeIfAbsent(c.room, k -> new ArrayList<>()).add(c.idx);
            }
        }
        for (Map.Entry<String, Map<String, List<Object>>> e : bySender.entrySet()) {
            for (Map.Entry<String, List<Object>> r : e.getValue().entrySet()) {
                store.push(e.getKey(), obj("push_type", "TCHAT/READ", "room", r.getKey(), "webidx", r.getValue()));
            }
        }
    }

    /**
     * Stores an uploaded photo of a member and returns the photo records the app adds: the query's
     * "no" names the photo replaced (0 = none), "stype=S" marks a sub photo, otherwise the main one.
     */
    List<Object> savePhoto(Store.Member m, Req r) {
        String name = "p" + store.next("file") + ".jpg";
        String path = "/photos/" + m.uid + "/" + name;
        store.putFile(path, r.fileBytes == null ? new byte[0] : r.fileBytes);
        String url = store.photoBase + m.uid + "/" + name;
        boolean sub = "S".equals(r.str("stype"));
        Store.Photo p = null;
        if (!sub) {
            for (Store.Photo o : m.photos) {
                if (o.idx.equals(r.str("no"))) {
                    p = o;
                }
            }
        }
        if (p != null) {
            p.url = url;
            for (Store.Photo o : m.photos) {
                if ("F".equals(o.flag)) {
                    o.flag = "S";
                }
            }
            p.flag = "F";
            m.photos.remove(p);
            m.photos.add(0, p);
        } else {
            p = store.addPhotoRecord(m, url, sub ? "S" : "F");
        }
        List<Object> l = new ArrayList<>();
        l.add(photo(p));
        return l;
    }
}
