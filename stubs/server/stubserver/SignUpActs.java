package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Start and sign-up: version check, auth, joins, agreement, profile info, join photos. */
class SignUpActs extends Acts {

    SignUpActs(Store store) {
        super(store);
    }

    @Override
    void register(Routes routes) {
        json(routes, Routes.MAIN, "hey_app_info", this::appInfo);
        json(routes, Routes.MEMBER, "auth", this::auth);
        json(routes, Routes.MEMBER, "m_join", r -> join(r, "m_join", r.str("deviceid")));
        json(routes, Routes.MEMBER, "f_join", r -> join(r, "f_join", r.str("f_id")));
        json(routes, Routes.MEMBER, "c_join", r -> join(r, "c_join", r.str("c_id")));
        json(routes, Routes.MAIN, "main", this::popups);
        json(routes, Routes.MEMBER, "agree", this::agree);
        json(routes, Routes.INFO, "info", this::info);
        json(routes, Routes.MEMBER, "join_ok", this::joinOk);
        Act delete = this::delete;
        json(routes, Routes.INFO, "delete", delete);
        json(routes, Routes.MAIN, "delete", delete);
        Act joinPhoto = this::joinPhoto;
        upload(routes, Routes.JOINPHOTO, "m_join", joinPhoto);
        upload(routes, Routes.JOINPHOTO, "f_join", joinPhoto);
        upload(routes, Routes.JOINPHOTO, "c_join", joinPhoto);
        upload(routes, Routes.JOINPHOTO, "", joinPhoto);
    }

    /** 9999: version code and market link the operator publishes for the package. */
    Map<String, Object> appInfo(Req r) {
        String[] info = store.appInfo.get(r.str("name"));
        Map<String, Object> m = reply(info == null ? "F001" : "S000");
        m.put("ver", info == null ? "0" : info[0]);
        m.put("market_url", info == null ? "" : info[1]);
        return m;
    }

    /** 10001: who is this account and what does it still owe. */
    Map<String, Object> auth(Req r) {
        Store.Member m = store.live(r.str("uid"));
        Map<String, Object> out;
        if (m == null) {
            out = reply("F001");
            out.put("uid", "");
            out.put("sex", "");
            out.put("msg", "");
            return out;
        }
        if (!r.str("mail").isEmpty()) {
            m.mail = r.str("mail");
        }
        m.uninstalled = false;
        if (!m.suspendMsg.isEmpty()) {
            out = reply("M888");
        } else if (!m.agreed) {
            out = reply("S004");
        } else if (!m.profileComplete) {
            out = reply("S005");
        } else {
            out = reply("S000");
        }
        out.put("uid", m.uid);
        out.put("sex", m.sex);
        out.put("msg", m.suspendMsg);
        return out;
    }

    /** 10002: sign-up or log-in by phone, Facebook or Kakao; the login screen's agreement is given. */
    Map<String, Object> join(Req r, String type, String key) {
        Store.Member m = null;
        for (Store.Member o : store.members.values()) {
            if (o.withdrawn || !o.joinType.equals(type)) {
                continue;
            }
            String id = "m_join".equals(type) ? o.deviceId : o.snsId;
            if (!key.isEmpty() && id.equals(key)) {
                m = o;
            }
        }
        if (key.isEmpty()) {
            Map<String, Object> out = reply("F001");
            out.put("uid", "");
            return out;
        }
        if (m != null && m.profileComplete) {
            m.deviceId = r.str("deviceid");
            Map<String, Object> out = reply("M999");
            out.put("uid", m.uid);
            return out;
        }
        if (m == null) {
            m = store.newMember();
            m.joinType = type;
        }
        m.deviceId = r.str("deviceid");
        m.phone = r.str("phone");
        m.carrier = r.str("carrier");
        if ("f_join".equals(type)) {
            m.snsId = key;
            m.snsEmail = r.str("f_email");
            m.snsName = r.str("f_name");
            m.snsGender = r.str("f_gender");
        } else if ("c_join".equals(type)) {
            m.snsId = key;
            m.snsName = r.str("c_nickname");
        }
        m.agreed = true;
        Map<String, Object> out = reply("S000");
        out.put("uid", m.uid);
        return out;
    }

    /** 90003: the operator's pop-up pages. */
    Map<String, Object> popups(Req r) {
        Map<String, Object> out = reply("S000");
        List<Object> l = new ArrayList<>();
        for (String url : store.popups) {
            l.add(obj("url", url));
        }
        out.put("lists", l);
        return out;
    }

    /** 10003: terms accepted. */
    Map<String, Object> agree(Req r) {
        Store.Member m = store.live(r.str("uid"));
        if (m == null) {
            return reply("F001");
        }
        m.agreed = true;
        return reply(m.profileComplete ? "S000" : "S005");
    }

    /** 10004: a member's profile, for themselves or as seen by another member (a visit). */
    Map<String, Object> info(Req r) {
        String uid = r.str("uid");
        Store.Member me = store.live(uid);
        Store.Member t = store.live(r.str("search_uid"));
        boolean self = t != null && t.uid.equals(uid);
        if (t == null || (!self && !t.profileComplete) || (self && !t.profileComplete && t.nickname.isEmpty())) {
            Map<String, Object> out = reply(t == null ? "B999" : "F001");
            out.put("uid", uid);
            out.put("msg", t == null ? "탈퇴한 회원입니다." : "프로필이 없습니다.");
            return out;
        }
        if (!self && me != null) {
            Store.Visit v = new Store.Visit();
            v.visitor = uid;
            v.target = t.uid;
            v.time = System.currentTimeMillis();
            v.date = Store.date(v.time);
            store.visits.add(v);
        }
        store.refillToks(t);
        Map<String, Object> out = reply("S000");
        out.put("uid", uid);
        out.put("search_uid", t.uid);
        out.put("name", t.name);
        out.put("nickname", t.nickname);
        out.put("birthday", t.birthday);
        out.put("age", Store.age(t.birthday));
        out.put("job", t.job);
        out.put("height", t.height);
        out.put("blood", t.blood);
        out.put("sex", t.sex);
        out.put("type", t.type);
        out.put("hart", String.valueOf(t.hearts));
        out.put("toktok", String.valueOf(t.toks));
        out.put("addr_city", Store.city(t.addr));
        out.put("today_visitor", String.valueOf(visitors(t.uid, true)));
        out.put("total_visitor", String.valueOf(visitors(t.uid, false)));
        out.put("first_type", self ? store.popularType(t.uid) : myVote(uid, t.uid));
        out.put("new_first_type", store.popularType(t.uid));
        out.put("firstlist", firstlist(t.uid));
        out.put("flag", heyFlag(uid, t.uid));
        out.put("profile", photos(t));
        out.put("profile_cnt", String.valueOf(t.photos.size()));
        List<Object> interest = new ArrayList<>();
        Set<String> mine = new HashSet<>(store.keywords(uid));
        for (Store.Keyword k : store.keywordsOf(t.uid)) {
            interest.add(obj("interest", k.interest, "flag", mine.contains(k.interest) ? "1" : "0"));
        }
        out.put("interest", interest);
        out.put("msg", "");
        return out;
    }

    int visitors(String target, boolean today) {
        Set<String> who = new HashSet<>();
        String d = Store.today();
        for (Store.Visit v : store.visits) {
            if (v.target.equals(target) && (!today || v.date.equals(d))) {
                who.add(v.visitor);
            }
        }
        return who.size();
    }

    /**
     * 10006 (sign-up): the profile form is complete; the first listed photo is the main one. An
     * empty field is refused with its P code, as on the profile edit.
     */
    Map<String, Object> joinOk(Req r) {
        Store.Member m = store.live(r.str("uid"));
        if (m == null) {
            Map<String, Object> out = reply("I003");
            out.put("uid", "");
            return out;
        }
        String[] keys = {"name", "nickname", "birthday", "job", "height", "blood", "type", "sex"};
        for (int k = 0; k < keys.length; k++) {
            if (r.str(keys[k]).trim().isEmpty()) {
                Map<String, Object> out = reply("P00" + (k + 1));
                out.put("uid", m.uid);
                return out;
            }
        }
        m.name = r.str("name");
        m.nickname = r.str("nickname");
        m.birthday = r.str("birthday");
        m.job = r.str("job");
        m.height = r.str("height");
        m.blood = r.str("blood");
        m.sex = r.str("sex");
        m.type = r.str("type");
        if (!r.str("deviceid").isEmpty()) {
            m.deviceId = r.str("deviceid");
        }
        List<String> order = r.list("profile_image");
        for (Store.Photo p : m.photos) {
            if (order.contains(p.idx)) {
                p.flag = p.idx.equals(order.get(0)) ? "F" : "S";
            }
        }
        m.agreed = true;
        m.profileComplete = true;
        Map<String, Object> out = reply("S000");
        out.put("uid", m.uid);
        return out;
    }

    /** 10008: delete one of my photos; sent without "no" it is the uninstall notice. */
    Map<String, Object> delete(Req r) {
        Store.Member m = store.live(r.str("uid"));
        if (m == null) {
            return reply("F001");
        }
        if (!r.params.containsKey("no")) {
            m.uninstalled = true;
            m.model = r.str("model");
            return reply("S000");
        }
        boolean removed = m.photos.removeIf(p -> p.idx.equals(r.str("no")));
        return reply(removed ? "S000" : "F001");
    }

    /** 10007 (sign-up): a photo uploaded during sign-up. */
    Map<String, Object> joinPhoto(Req r) {
        Store.Member m = store.live(r.str("uid"));
        if (m == null) {
            m = store.memberByDevice(r.str("deviceid"));
        }
        if (m == null || r.fileBytes == null) {
            Map<String, Object> out = reply("F001");
            out.put("profile", new ArrayList<>());
            return out;
        }
        Map<String, Object> out = reply("S000");
        out.put("profile", savePhoto(m, r));
        return out;
    }
}
