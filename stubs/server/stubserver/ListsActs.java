/*
 * Answers the app's list, alarm, purchase, board and settings requests against the shared
 * in-memory Store. register binds each command name, under its Routes group, to a handler. Each
 * handler reads request fields through Req, changes Store records in place and returns a reply map
 * whose return_code is S000 on success or a failure code. Lists come out newest first, built by
 * walking Store lists backwards or by inserting at the front, and page cuts them into fixed pages
 * of store.pageSize starting at page 1. Reading heys and alarms also changes state: seen flags are
 * set, and visits not yet alarmed become alarms.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Lists, store, board and settings: hey lists, alarms, visitors, keywords, items, boards, settings. */
class ListsActs extends Acts {

    ListsActs(Store store) {
        super(store);
    }

    @Override
    void register(Routes routes) {
        json(routes, Routes.HEY, "send_hey", r -> heyList(r, true));
        json(routes, Routes.HEY, "receive_hey", r -> heyList(r, false));
        json(routes, Routes.HEY, "hey_del", this::heyDelete);
        json(routes, Routes.INFO, "alarm", this::alarms);
        json(routes, Routes.HEY, "alarm_read", this::alarmRead);
        json(routes, Routes.HEY, "speak_result", this::alarmAccept);
        json(routes, Routes.HEY, "send_result", this::alarmAccept);
        json(routes, Routes.INFO, "alarm_delete", this::alarmDelete);
        json(routes, Routes.HEY, "visitor", this::visitors);
        json(routes, Routes.HEY, "first_type_list", this::raters);
        json(routes, Routes.HEY, "interest", this::keywords);
        json(routes, Routes.HEY, "interest_add", this::keywordAdd);
        json(routes, Routes.HEY, "interest_del", this::keywordDelete);
        json(routes, Routes.PAY, "pay", this::pay);
        json(routes, Routes.INFO, "item", this::items);
        json(routes, Routes.HEY, "sad_info", this::unmetInfo);
        json(routes, Routes.HEY, "sad_charge", this::useGlass);
        json(routes, Routes.BOARD, "event", this::events);
        json(routes, Routes.BOARD, "event_view", this::eventView);
        json(routes, Routes.BOARD, "faq", this::faq);
        json(routes, Routes.BOARD, "man2man_wirte", this::qnaWrite);
        json(routes, Routes.BOARD, "man2man", this::qnaList);
        json(routes, Routes.BOARD, "man2man_del", this::qnaDelete);
        json(routes, Routes.HEY, "block", this::blockList);
        json(routes, Routes.HEY, "block_del", this::blockDelete);
        json(routes, Routes.INFO, "stop_list", this::stopState);
        json(routes, Routes.INFO, "stop", this::stop);
        json(routes, Routes.INFO, "list", this::pushSettings);
        json(routes, Routes.INFO, "push_setup", r -> setting(r, "push_setup"));
        json(routes, Routes.INFO, "chat_setup", r -> setting(r, "chat_setup"));
        json(routes, Routes.INFO, "alarm_setup", this::alarmSetup);
        json(routes, Routes.INFO, "withdraw", this::withdraw);
        json(routes, Routes.FREE, "balloon", this::balloons);
        json(routes, Routes.FREE, "change", this::change);
    }

    private <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (page - 1) * store.pageSize);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + store.pageSize));
    }

    /** 30002 / 30003: heys I sent or received, newest first, a page at a time (F002 past the end). */
    Map<String, Object> heyList(Req r, boolean sent) {
        String uid = r.str("uid");
        int pageNo = Math.max(1, num(r.str("page"), 1));
        List<Store.Hey> mine = new ArrayList<>();
        for (Store.Hey h : store.heys) {
            if (sent ? h.from.equals(uid) && !h.deletedBySender : h.to.equals(uid) && !h.deletedByReceiver) {
                Store.Member o = store.live(sent ? h.to : h.from);
                if (o != null) {
                    mine.add(0, h);
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (Store.Hey h : page(mine, pageNo)) {
            Store.Member o = store.members.get(sent ? h.to : h.from);
            Map<String, Object> item = userItem(o);
            item.put("page", String.valueOf(pageNo));
            item.put("date", h.date);
            item.put("idx", h.idx);
            list.add(item);
            if (sent) {
                h.seenBySender = true;
            } else {
                h.seenByReceiver = true;
            }
        }
        // A page past the end answers F002: the app adds nothing and lays out no grid again, so
        // the end of the list starts no further next-page requests by itself.
        Map<String, Object> out = reply(store.live(uid) == null ? "F001" : list.isEmpty() && pageNo > 1 ? "F002" : "S000");
        out.put("lists", list);
        return out;
    }

    /** 30004: remove heys from my list. */
    Map<String, Object> heyDelete(Req r) {
        String uid = r.str("uid");
        List<String> idx = r.list("idx");
        for (Store.Hey h : store.heys) {
            if (idx.contains(h.idx)) {
                if (h.from.equals(uid)) {
                    h.deletedBySender = true;
                }
                if (h.to.equals(uid)) {
                    h.deletedByReceiver = true;
                }
            }
        }
        return reply(store.live(uid) == null ? "F001" : "S000");
    }

    /** 60001: my alarms, newest first; flag "Y" while the alarm can still be acted on. Visits become alarms here. */
    Map<String, Object> alarms(Req r) {
        String uid = r.str("uid");
        Map<String, Object> out = reply(store.live(uid) == null ? "F001" : "S000");
        out.put("uid", uid);
        for (Store.Visit v : store.visits) {
            Store.Member m = store.live(v.visitor);
            if (v.target.equals(uid) && !v.alarmed && m != null) {
                v.alarmed = true;
                boolean known = false;
                for (Store.Alarm a : store.alarms) {
                    known |= a.owner.equals(uid) && a.move.equals("4") && a.fromUid.equals(v.visitor) && Store.date(a.time).equals(v.date);
                }
                if (!known) {
                    store.addAlarm(uid, v.visitor, "4", "", m.nickname + "님이 프로필을 방문했어요.").time = v.time;
                }
            }
        }
        List<Store.Alarm> mine = new ArrayList<>();
        for (Store.Alarm a : store.alarms) {
            if (a.owner.equals(uid) && !a.deleted) {
                mine.add(0, a);
            }
        }
        mine.sort((a, b) -> Long.compare(b.time, a.time));
        long now = System.currentTimeMillis();
        List<Object> list = new ArrayList<>();
        for (Store.Alarm a : mine) {
            boolean valid = !a.done && now - a.time < store.alarmValidMs;
            list.add(obj("idx", a.idx, "uid", a.fromUid, "move", a.move, "stype", a.stype, "msg", a.msg,
                    "time", Store.dateTime(a.time), "flag", valid ? "Y" : "N", "list_idx", listKey(a),
                    "chat_idx", a.chatIdx, "first_type", a.firstType));
        }
        out.put("lists", list);
        return out;
    }

    /** The list index the app deletes an alarm by: its hey's, or its own for alarms without one. */
    private static String listKey(Store.Alarm a) {
        return a.listIdx.isEmpty() ? "a" + a.idx : a.listIdx;
    }

    private Store.Alarm alarm(String uid, String idx) {
        for (Store.Alarm a : store.alarms) {
            if (a.owner.equals(uid) && a.idx.equals(idx)) {
                return a;
            }
        }
        return null;
    }

    /** 60004: an alarm was opened. */
    Map<String, Object> alarmRead(Req r) {
        Store.Alarm a = alarm(r.str("uid"), r.str("idx"));
        if (a != null) {
            a.read = true;
        }
        Map<String, Object> out = reply(a == null ? "F001" : "S000");
        out.put("uid", r.str("uid"));
        return out;
    }

    /** 60003 / 60002: take up a speak or hey-back alarm; a speak opens its room. */
    Map<String, Object> alarmAccept(Req r) {
        String uid = r.str("uid");
        Store.Member o = store.live(r.str("search_uid"));
        Store.ChatRoom room = store.rooms.get(r.str("chat_idx"));
        if (room == null && o != null) {
            room = store.roomBetween(uid, o.uid);
        }
        Store.Alarm a = alarm(uid, r.str("alarm_idx"));
        Map<String, Object> out;
        if (o == null || room == null || !room.has(uid) || room.out.contains(o.uid) || (a != null && a.done)) {
            out = reply("C003");
        } else {
            if (a != null && "speak".equals(a.stype)) {
                room.open = true;
            }
            if (a != null) {
                a.read = true;
                a.done = true;
            }
            room.out.remove(uid);
            out = reply("S000");
        }
        out.put("uid", uid);
        out.put("chat_idx", room == null ? "" : room.idx);
        out.put("nickname", o == null ? "" : o.nickname);
        out.put("age", o == null ? "" : Store.age(o.birthday));
        out.put("profile", o == null ? "" : o.mainPhotoUrl());
        out.put("msg", out.get("return_code").equals("S000") ? "" : "지난 알림입니다.");
        return out;
    }

    /** 60005: delete an alarm. */
    Map<String, Object> alarmDelete(Req r) {
        boolean any = false;
        for (Store.Alarm a : store.alarms) {
            if (a.owner.equals(r.str("uid")) && listKey(a).equals(r.str("list_idx"))) {
                a.deleted = true;
                any = true;
            }
        }
        return reply(any ? "S000" : "F001");
    }

    private List<Object> users(List<String> uids, int pageNo) {
        List<Object> list = new ArrayList<>();
        for (String u : page(uids, pageNo)) {
            list.add(userItem(store.members.get(u)));
        }
        return list;
    }

    /** 10013: who visited my profile today ("") or ever ("all"), latest visit first. */
    Map<String, Object> visitors(Req r) {
        String uid = r.str("uid");
        int pageNo = Math.max(1, num(r.str("page"), 1));
        String today = Store.today();
        Set<String> all = new LinkedHashSet<>();
        Set<String> todays = new LinkedHashSet<>();
        for (int k = store.visits.size() - 1; k >= 0; k--) {
            Store.Visit v = store.visits.get(k);
            if (v.target.equals(uid) && store.live(v.visitor) != null) {
                all.add(v.visitor);
                if (v.date.equals(today)) {
                    todays.add(v.visitor);
                }
            }
        }
        Map<String, Object> out = reply(store.live(uid) == null ? "F001" : "S000");
        out.put("page", String.valueOf(pageNo));
        out.put("visitor", obj("total_visitor", String.valueOf(all.size()), "today_visitor", String.valueOf(todays.size())));
        out.put("userlist", users(new ArrayList<>("all".equals(r.str("date")) ? all : todays), pageNo));
        return out;
    }

    /** 10014: who gave me which first impression. */
    Map<String, Object> raters(Req r) {
        String uid = r.str("uid");
        int pageNo = Math.max(1, num(r.str("page"), 1));
        List<String> who = new ArrayList<>();
        for (int k = store.votes.size() - 1; k >= 0; k--) {
            Store.Vote v = store.votes.get(k);
            if (v.target.equals(uid) && v.type.equals(r.str("type")) && store.live(v.rater) != null) {
                who.add(v.rater);
            }
        }
        int[] n = store.voteCounts(uid);
        List<Object> counts = new ArrayList<>();
        for (int k = 0; k < 4; k++) {
            counts.add(obj("type", String.valueOf(k + 1), "count", String.valueOf(n[k])));
        }
        Map<String, Object> out = reply(store.live(uid) == null ? "F001" : "S000");
        out.put("page", String.valueOf(pageNo));
        out.put("firsttype", counts);
        out.put("userlist", users(who, pageNo));
        return out;
    }

    /** 10015 / 10018: the most used keywords and mine. */
    Map<String, Object> keywords(Req r) {
        String uid = r.str("uid");
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Store.Keyword k : store.keywords) {
            count.merge(k.interest, 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> top = new ArrayList<>(count.entrySet());
        top.sort((a, b) -> b.getValue() - a.getValue());
        List<Object> best = new ArrayList<>();
        for (Map.Entry<String, Integer> e : top) {
            if (best.size() < 10) {
                best.add(obj("interest", e.getKey()));
            }
        }
        List<Object> mine = new ArrayList<>();
        for (Store.Keyword k : store.keywordsOf(uid)) {
            mine.add(obj("idx", k.idx, "interest", k.interest));
        }
        Map<String, Object> out = reply(store.live(uid) == null ? "F001" : "S000");
        out.put("best_lists", best);
        out.put("lists", mine);
        return out;
    }

    /** 10016: add a keyword; an empty or repeated one is refused with I004. */
    Map<String, Object> keywordAdd(Req r) {
        String uid = r.str("uid");
        String text = r.str("interest").trim();
        if (store.live(uid) == null) {
            return reply("F001");
        }
        if (text.isEmpty() || store.keywords(uid).contains(text)) {
            return reply("I004");
        }
        store.addKeyword(uid, text);
        return reply("S000");
    }

    /** 10017: delete one of my keywords. */
    Map<String, Object> keywordDelete(Req r) {
        boolean removed = store.keywords.removeIf(k -> k.uid.equals(r.str("uid")) && k.idx.equals(r.str("idx")));
        return reply(removed ? "S000" : "F001");
    }

    /** 91001: a Play purchase; each order counts once. */
    Map<String, Object> pay(Req r) {
        Store.Member m = store.live(r.str("uid"));
        Store.Product p = store.products.get(r.str("productId"));
        String code;
        String msg = "";
        boolean seen = false;
        for (Store.Purchase o : store.purchases) {
            seen |= o.purchaseToken.equals(r.str("purchaseToken")) || (!r.str("orderId").isEmpty() && o.orderId.equals(r.str("orderId")));
        }
        if (m == null) {
            code = "B001";
        } else if (seen) {
            code = "B002";
        } else if (p == null) {
            code = "B003";
            msg = store.texts.get("pay_unknown");
        } else if (!"0".equals(r.str("purchaseState"))) {
            code = "B004";
            msg = "결제가 완료되지 않았습니다.";
        } else {
            Store.Purchase o = new Store.Purchase();
            o.uid = m.uid;
            o.orderId = r.str("orderId");
            o.productId = r.str("productId");
            o.purchaseToken = r.str("purchaseToken");
            o.purchaseTime = r.str("purchaseTime");
            o.purchaseState = r.str("purchaseState");
            o.developerPayload = r.str("developerPayload");
            o.autoRenewing = r.str("autoRenewing");
            o.mail = r.str("mail");
            store.purchases.add(o);
            m.hearts += p.hearts;
            m.speaks += p.speaks;
            m.glasses += p.glasses;
            code = "S000";
            msg = store.texts.get("pay_ok");
        }
        Map<String, Object> out = reply(code);
        out.put("msg", msg);
        out.put("hart", m == null ? "0" : String.valueOf(m.hearts));
        out.put("glass", m == null ? "0" : String.valueOf(m.glasses));
        out.put("speak", m == null ? "0" : String.valueOf(m.speaks));
        return out;
    }

    /** 50001: my item counts. */
    Map<String, Object> items(Req r) {
        Store.Member m = store.live(r.str("uid"));
        Map<String, Object> out = reply(m == null ? "F001" : "S000");
        out.put("hart", m == null ? "0" : String.valueOf(m.hearts));
        out.put("speak", m == null ? "0" : String.valueOf(m.speaks));
        out.put("glass", m == null ? "0" : String.valueOf(m.glasses));
        return out;
    }

    /** 30007: my glasses and the unmet member's photo. */
    Map<String, Object> unmetInfo(Req r) {
        Store.Member m = store.live(r.str("uid"));
        Store.Member t = store.live(r.str("search_uid"));
        Map<String, Object> out = reply(m == null || t == null ? "E001" : "S000");
        out.put("glass", m == null ? "0" : String.valueOf(m.glasses));
        List<Object> profile = new ArrayList<>();
        if (t != null) {
            profile.add(obj("idx", t.mainPhoto() == null ? "" : t.mainPhoto().idx, "url", t.mainPhotoUrl()));
        }
        out.put("profile", profile);
        return out;
    }

    /** 40001: spend a glass to see the unmet member's card. */
    Map<String, Object> useGlass(Req r) {
        Store.Member m = store.live(r.str("uid"));
        Store.Member t = store.live(r.str("search_uid"));
        Map<String, Object> out;
        if (m == null || t == null) {
            out = reply("E001");
        } else if (m.glasses < 1) {
            out = reply("B002");
        } else {
            m.glasses--;
            out = reply("S000");
        }
        out.put("search", "S000".equals(out.get("return_code")) ? "yes" : "no");
        out.put("glass", m == null ? "0" : String.valueOf(m.glasses));
        return out;
    }

    /** 80006: the event list. */
    Map<String, Object> events(Req r) {
        List<Object> list = new ArrayList<>();
        for (int k = store.events.size() - 1; k >= 0; k--) {
            Store.Event e = store.events.get(k);
            list.add(obj("idx", e.idx, "title", e.title, "url", e.url, "date", e.date));
        }
        Map<String, Object> out = reply("S000");
        out.put("lists", list);
        return out;
    }

    /** 80007: an event was opened. */
    Map<String, Object> eventView(Req r) {
        for (Store.Event e : store.events) {
            if (e.idx.equals(r.str("idx"))) {
                e.views++;
                return reply("S000");
            }
        }
        return reply("F001");
    }

    /** 80005: the FAQ. */
    Map<String, Object> faq(Req r) {
        List<Object> list = new ArrayList<>();
        for (Store.Faq f : store.faqs) {
            list.add(obj("idx", f.idx, "title", f.title, "memo", f.memo));
        }
        Map<String, Object> out = reply("S000");
        out.put("lists", list);
        return out;
    }

    /** 80002: a 1:1 question. */
    Map<String, Object> qnaWrite(Req r) {
        if (store.live(r.str("uid")) == null || r.str("memo").trim().isEmpty()) {
            return reply("F001");
        }
        Store.Qna q = new Store.Qna();
        q.idx = store.next("qna");
        q.uid = r.str("uid");
        q.memo = r.str("memo");
        q.date = Store.dateTime(System.currentTimeMillis());
        store.qnas.add(q);
        return reply("S000");
    }

    /** 80003: my 1:1 questions, newest first. */
    Map<String, Object> qnaList(Req r) {
        List<Object> list = new ArrayList<>();
        for (int k = store.qnas.size() - 1; k >= 0; k--) {
            Store.Qna q = store.qnas.get(k);
            if (!q.uid.equals(r.str("uid"))) {
                continue;
            }
            String title = q.memo.split("\n")[0];
            if (title.length() > 20) {
                title = title.substring(0, 20) + "...";
            }
            list.add(obj("idx", q.idx, "state", q.state, "memo", title, "ori_memo", q.memo, "date", q.date,
                    "admin_memo", q.adminMemo, "admin_date", q.adminDate));
        }
        Map<String, Object> out = reply(store.live(r.str("uid")) == null ? "F001" : "S000");
        out.put("lists", list);
        return out;
    }

    /** 80004: delete one of my questions. */
    Map<String, Object> qnaDelete(Req r) {
        boolean removed = store.qnas.removeIf(q -> q.uid.equals(r.str("uid")) && q.idx.equals(r.str("idx")));
        return reply(removed ? "S000" : "F001");
    }

    /** 10025: members I blocked. */
    Map<String, Object> blockList(Req r) {
        String uid = r.str("uid");
        int pageNo = Math.max(1, num(r.str("page"), 1));
        List<Store.Block> mine = new ArrayList<>();
        for (Store.Block b : store.blocks) {
            if (b.uid.equals(uid) && store.members.get(b.blocked) != null) {
                mine.add(0, b);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Store.Block b : page(mine, pageNo)) {
            Map<String, Object> item = userItem(store.members.get(b.blocked));
            item.put("idx", b.idx);
            list.add(item);
        }
        Map<String, Object> out = reply(store.live(uid) == null ? "F001" : "S000");
        out.put("page", String.valueOf(pageNo));
        out.put("userlist", list);
        return out;
    }

    /** 10026: unblock. */
    Map<String, Object> blockDelete(Req r) {
        List<String> idx = r.list("idx");
        store.blocks.removeIf(b -> b.uid.equals(r.str("uid")) && idx.contains(b.idx));
        return reply(store.live(r.str("uid")) == null ? "F001" : "S000");
    }

    /** 10020: is my account paused. */
    Map<String, Object> stopState(Req r) {
        Store.Member m = store.live(r.str("uid"));
        Map<String, Object> out = reply(m == null ? "F001" : "S000");
        out.put("stop_setup", m == null ? "N" : m.stop);
        return out;
    }

    /** 10021: pause ("Y") or resume ("N") my account; paused members are not found by searches. */
    Map<String, Object> stop(Req r) {
        Store.Member m = store.live(r.str("uid"));
        String flag = r.str("flag");
        if (m == null || !(flag.equals("Y") || flag.equals("N"))) {
            return reply("F001");
        }
        m.stop = flag;
        Map<String, Object> out = reply("S000");
        out.put("stop_setup", m.stop);
        return out;
    }

    /** 10022: my push settings. */
    Map<String, Object> pushSettings(Req r) {
        Store.Member m = store.live(r.str("uid"));
        Map<String, Object> out = reply(m == null ? "F001" : "S000");
        Map<String, String> s = m == null ? new HashMap<>() : m.settings;
        for (String k : new String[] {"push_setup", "chat_setup", "alarm_setup", "alarm_deny_stime", "alarm_deny_etime"}) {
            out.put(k, s.getOrDefault(k, ""));
        }
        return out;
    }

    /** 10023 / 10024: hey push or chat push on ("Y") or off ("N"). */
    Map<String, Object> setting(Req r, String key) {
        Store.Member m = store.live(r.str("uid"));
        String flag = r.str("flag");
        if (m == null || !(flag.equals("Y") || flag.equals("N"))) {
            return reply("F001");
        }
        m.settings.put(key, flag);
        return pushSettings(r);
    }

    /** 10030: the do-not-disturb window. */
    Map<String, Object> alarmSetup(Req r) {
        Map<String, Object> out = setting(r, "alarm_setup");
        Store.Member m = store.live(r.str("uid"));
        if ("S000".equals(out.get("return_code"))) {
            m.settings.put("alarm_deny_stime", r.str("alarm_deny_stime"));
            m.settings.put("alarm_deny_etime", r.str("alarm_deny_etime"));
            out = pushSettings(r);
        }
        return out;
    }

    /** 10019: leave the service; the member's rooms are left and their uid no longer signs in. */
    Map<String, Object> withdraw(Req r) {
        Store.Member m = store.live(r.str("uid"));
        if (m == null) {
            return reply("F001");
        }
        m.withdrawn = true;
        for (Store.ChatRoom room : store.rooms.values()) {
            if (room.has(m.uid)) {
                room.out.add(m.uid);
            }
        }
        return reply("S006");
    }

    /** 102001: my balloons and hearts. */
    Map<String, Object> balloons(Req r) {
        Store.Member m = store.live(r.str("uid"));
        Map<String, Object> out = reply(m == null ? "F001" : "S000");
        out.put("free", m == null ? "0" : String.valueOf(m.balloons));
        out.put("hart", m == null ? "0" : String.valueOf(m.hearts));
        return out;
    }

    /** 102002: balloons exchanged for 1 or 3 hearts. */
    Map<String, Object> change(Req r) {
        Store.Member m = store.live(r.str("uid"));
        int hearts = num(r.str("hart"), 0);
        int cost = hearts * store.balloonsPerHeart;
        boolean ok = m != null && hearts > 0 && m.balloons >= cost;
        if (ok) {
            m.balloons -= cost;
            m.hearts += hearts;
        }
        Map<String, Object> out = reply(ok ? "S000" : "F001");
        out.put("free", m == null ? "0" : String.valueOf(m.balloons));
        out.put("hart", m == null ? "0" : String.valueOf(m.hearts));
        out.put("point", String.valueOf(ok ? hearts : 0));
        return out;
    }
}
