package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Main screen and dating: menu counters, location, push token, daily prompts, toks, search. */
class DatingActs extends Acts {

    DatingActs(Store store) {
        super(store);
    }

    @Override
    void register(Routes routes) {
        json(routes, Routes.INFO, "menu_left", this::menuLeft);
        json(routes, Routes.INFO, "position", this::position);
        json(routes, Routes.INFO, "member_token", this::memberToken);
        json(routes, Routes.MAIN, "req", this::estimate);
        json(routes, Routes.MAIN, "ok", this::estimateOk);
        json(routes, Routes.MAIN, "restrain", this::restrain);
        json(routes, Routes.MAIN, "restrain_ok", this::restrainOk);
        json(routes, Routes.MAIN, "attend", this::attend);
        json(routes, Routes.MAIN, "attend_ok", this::attendOk);
        json(routes, Routes.MAIN, "member_ver", this::memberVer);
        json(routes, Routes.MAIN, "main_toktok", this::mainToktok);
        json(routes, Routes.MAIN, "toktok_recharge", this::tokRecharge);
        json(routes, Routes.HEY, "sad", this::unmet);
        json(routes, Routes.HEY, "search", this::search);
    }

    /** 20001: badge counts and my photos for the left menu. */
    Map<String, Object> menuLeft(Req r) {
        Store.Member m = store.live(r.str("uid"));
        Map<String, Object> out = reply(m == null ? "F001" : "S000");
        int push = 0;
        int chat = 0;
        int send = 0;
        int receive = 0;
        List<Object> profile = new ArrayList<>();
        if (m != null) {
            for (Store.Alarm a : store.alarms) {
                if (a.owner.equals(m.uid) && !a.read && !a.deleted) {
                    push++;
                }
            }
            for (Store.ChatMessage c : store.messages) {
                Store.ChatRoom room = store.rooms.get(c.room);
                if (c.to.equals(m.uid) && !c.read && !c.deleted && !room.out.contains(m.uid)) {
                    chat++;
                }
            }
            for (Store.Hey h : store.heys) {
                if (h.to.equals(m.uid) && !h.seenByReceiver && !h.deletedByReceiver) {
                    receive++;
                }
                if (h.from.equals(m.uid) && h.seenByReceiver && !h.seenBySender && !h.deletedBySender) {
                    send++;
                }
            }
            for (Object p : photos(m)) {
                profile.add(p);
            }
        }
        out.put("push", String.valueOf(push));
        out.put("chat", String.valueOf(chat));
        out.put("send", String.valueOf(send));
        out.put("receive", String.valueOf(receive));
        out.put("profile", profile);
        return out;
    }

    /** 10012: my address ("time zone + address") and coordinates. */
    Map<String, Object> position(Req r) {
        Store.Member m = store.live(r.str("uid"));
        if (m == null) {
            return reply("F001");
        }
        m.addr = r.str("addr");
        m.latitude = r.str("latitude");
        m.longitude = r.str("longitude");
        return reply("S000");
    }

    /** 101001: push token and device. */
    Map<String, Object> memberToken(Req r) {
        Store.Member m = store.live(r.str("uid"));
        if (m == null || r.str("token").isEmpty()) {
            return reply("F001");
        }
        m.token = r.str("token");
        m.model = r.str("model");
        return reply("S000");
    }

    /** 90001: ask for a review once the member has attended a few days and not reviewed yet. */
    Map<String, Object> estimate(Req r) {
        Store.Member m = store.live(r.str("uid"));
        Map<String, Object> out = reply(m == null ? "F001" : "S000");
        boolean ask = m != null && !m.reviewed && m.attendDates.size() >= store.reviewAfterAttends;
        out.put("flag", ask ? "Y" : "N");
        out.put("title", store.texts.get("estimate_title"));
        out.put("msg", store.texts.get("estimate_msg"));
        return out;
    }

    /** 90002: the member went to review. */
    Map<String, Object> estimateOk(Req r) {
        Store.Member m = store.live(r.str("uid"));
        if (m == null) {
            return reply("F001");
        }
        m.reviewed = true;
        return reply("S000");
    }

    /** 90004: a usage restriction the operator set and the member has not acknowledged. */
    Map<String, Object> restrain(Req r) {
        Store.Member m = store.live(r.str("uid"));
        boolean show = m != null && !m.restrainMsg.isEmpty() && !m.restrainAcked;
        Map<String, Object> out = reply(show ? "M888" : "S000");
        out.put("msg", show ? m.restrainMsg : "");
        return out;
    }

    Map<String, Object> restrainOk(Req r) {
        Store.Member m = store.live(r.str("uid"));
        if (m == null) {
            return reply("F001");
        }
        m.restrainAcked = true;
        return reply("S000");
    }

    /** 90006: flag "N" while today's attendance is still to be taken. */
    Map<String, Object> attend(Req r) {
        Store.Member m = store.live(r.str("uid"));
        Map<String, Object> out = reply(m == null ? "F001" : "S000");
        boolean open = m != null && !m.attendDates.contains(day(r));
        out.put("flag", open ? "N" : "Y");
        out.put("msg", store.texts.get("attend_msg"));
        out.put("desc_msg", String.format(store.texts.get("attend_desc"), store.attendReward));
        return out;
    }

    /** 90007: attendance taken; the day's reward hearts are added once. */
    Map<String, Object> attendOk(Req r) {
        Store.Member m = store.live(r.str("uid"));
        if (m == null) {
            return reply("F001");
        }
        if (m.attendDates.add(day(r))) {
            m.hearts += store.attendReward;
        }
        Map<String, Object> out = reply("S000");
        out.put("hart", String.valueOf(m.hearts));
        return out;
    }

    private static String day(Req r) {
        try {
            return Store.date(Long.parseLong(r.str("local_time")));
        } catch (NumberFormatException e) {
            return Store.today();
        }
    }

    /** 10000: device and app version report. */
    Map<String, Object> memberVer(Req r) {
        Store.Member m = store.live(r.str("uid"));
        if (m == null) {
            return reply("F001");
        }
        m.deviceInfo = r.str("info");
        m.appVer = r.str("ver");
        return reply("S000");
    }

    /** 30008: my hearts and toks, and whether toks are counted. */
    Map<String, Object> mainToktok(Req r) {
        Store.Member m = store.live(r.str("uid"));
        Map<String, Object> out = reply(m == null ? "F001" : "S000");
        if (m != null) {
            store.refillToks(m);
        }
        out.put("toktok", m == null ? "0" : String.valueOf(m.toks));
        out.put("hart", m == null ? "0" : String.valueOf(m.hearts));
        out.put("main_toktok", String.valueOf(store.tokSystem));
        return out;
    }

    /** 90008: the free tok refill state, with the refill start in the client's clock. */
    Map<String, Object> tokRecharge(Req r) {
        Store.Member m = store.live(r.str("uid"));
        Map<String, Object> out = reply(m == null ? "F001" : "S000");
        long now = System.currentTimeMillis();
        long local = now;
        try {
            local = Long.parseLong(r.str("local_time"));
        } catch (NumberFormatException e) {
            // keep server time
        }
        if (m != null) {
            store.refillToks(m);
        }
        long since = m == null ? 0 : now - m.tokRechargeAt;
        out.put("toktok", m == null ? "0" : String.valueOf(m.toks));
        out.put("toktok_total", String.valueOf(store.tokTotal));
        out.put("last_call_time", String.valueOf(now));
        out.put("last_local_time", String.valueOf(local - since));
        out.put("toktok_time", String.valueOf(store.tokPeriodMinutes));
        return out;
    }

    /** 30006: members shown to me by earlier searches that I have not reached yet. */
    Map<String, Object> unmet(Req r) {
        String uid = r.str("uid");
        Map<String, Object> out = reply(store.live(uid) == null ? "F001" : "S000");
        out.put("uid", uid);
        List<Object> l = new ArrayList<>();
        Set<String> shown = store.shown.get(uid);
        if (shown != null) {
            List<String> order = new ArrayList<>(shown);
            for (int k = order.size() - 1; k >= 0 && l.size() < 5; k--) {
                Store.Member t = store.live(order.get(k));
                if (t == null || store.blockedEither(uid, t.uid) || !"1".equals(heyFlag(uid, t.uid))) {
                    continue;
                }
                l.add(obj("search_uid", t.uid, "profile", obj("url", t.mainPhotoUrl())));
            }
        }
        out.put("userlist", l);
        return out;
    }

    /** 30001: today's recommendations; one tok per search while toks are counted. */
    Map<String, Object> search(Req r) {
        String uid = r.str("uid");
        Store.Member me = store.live(uid);
        Map<String, Object> out;
        if (me == null) {
            out = reply("F001");
            out.put("uid", uid);
            out.put("toktok", "0");
            out.put("toktok_total", String.valueOf(store.tokTotal));
            out.put("userlist", new ArrayList<>());
            return out;
        }
        store.refillToks(me);
        if (store.tokSystem == 1 && me.toks <= 0) {
            out = reply("F003");
            out.put("uid", uid);
            out.put("toktok", "0");
            out.put("toktok_total", String.valueOf(store.tokTotal));
            out.put("userlist", new ArrayList<>());
            return out;
        }
        List<Store.Member> base = new ArrayList<>();
        for (Store.Member c : store.members.values()) {
            if (c.withdrawn || !c.profileComplete || "Y".equals(c.stop) || c.uid.equals(uid)
                    || (!me.sex.isEmpty() && me.sex.equals(c.sex)) || store.blockedEither(uid, c.uid)) {
                continue;
            }
            base.add(c);
        }
        List<Store.Member> found = new ArrayList<>();
        String addr = r.str("addr");
        boolean near = "1".equals(r.str("position"));
        for (Store.Member c : base) {
            if (near) {
                if (c.latitude.isEmpty() || c.longitude.isEmpty()) {
                    continue;
                }
            } else if (!addr.isEmpty() && !addr.equals(Store.city(c.addr)) && !c.addr.contains(addr)) {
                continue;
            }
            String type = r.str("type");
            if (!type.isEmpty() && !"0".equals(type) && !type.equals(store.popularType(c.uid))) {
                continue;
            }
            if ("1".equals(r.str("interest")) && store.sharedKeyword(uid, c.uid).isEmpty()) {
                continue;
            }
            found.add(c);
        }
        Set<String> shown = store.shown.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        Comparator<Store.Member> order = Comparator.comparing((Store.Member c) -> shown.contains(c.uid));
        if (near && !me.latitude.isEmpty() && !me.longitude.isEmpty()) {
            order = order.thenComparingDouble(c -> distance(me, c));
        } else {
            order = order.thenComparing(c -> -Integer.parseInt(c.uid));
        }
        found.sort(order);
        List<Object> list = new ArrayList<>();
        for (Store.Member c : found) {
            if (list.size() >= store.searchSize) {
                break;
            }
            list.add(obj("search_uid", c.uid, "interest", store.sharedKeyword(uid, c.uid)));
            shown.remove(c.uid);
            shown.add(c.uid);
        }
        if (list.isEmpty()) {
            out = reply(base.isEmpty() ? "F001" : "F002");
        } else {
            out = reply("S000");
            if (store.tokSystem == 1) {
                if (me.toks >= store.tokTotal) {
                    me.tokRechargeAt = System.currentTimeMillis();
                }
                me.toks--;
            }
        }
        out.put("uid", uid);
        out.put("toktok", String.valueOf(me.toks));
        out.put("toktok_total", String.valueOf(store.tokTotal));
        out.put("userlist", list);
        return out;
    }

    private static double distance(Store.Member a, Store.Member b) {
        try {
            double dy = Double.parseDouble(a.latitude) - Double.parseDouble(b.latitude);
            double dx = Double.parseDouble(a.longitude) - Double.parseDouble(b.longitude);
            return dx * dx + dy * dy;
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }
}
