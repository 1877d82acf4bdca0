package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Matching and profiles: member cards, first impressions, heys and speaks, reports, my profile. */
class MatchingActs extends Acts {

    MatchingActs(Store store) {
        super(store);
    }

    @Override
    void register(Routes routes) {
        json(routes, Routes.INFO, "info_search", this::infoSearch);
        json(routes, Routes.HEY, "type", this::vote);
        json(routes, Routes.HEY, "send", this::sendHey);
        json(routes, Routes.HEY, "speak_send", this::speakSend);
        json(routes, Routes.BOARD, "decla", this::report);
        json(routes, Routes.INFO, "modify", this::modify);
        json(routes, Routes.INFO, "hey_info_img", this::photosOf);
        upload(routes, Routes.UPLOADPHOTO, "", this::uploadPhoto);
    }

    /** 10005: the cards of the members a search found. */
    Map<String, Object> infoSearch(Req r) {
        String uid = r.str("uid");
        Map<String, Object> out = reply(store.live(uid) == null ? "F001" : "S000");
        out.put("uid", uid);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> e : r.objects("userlist")) {
            Store.Member t = store.live(String.valueOf(e.get("search_uid")));
            if (t == null || !t.profileComplete) {
                continue;
            }
            list.add(obj("search_uid", t.uid, "nickname", t.nickname, "age", Store.age(t.birthday),
                    "sex", t.sex, "flag", heyFlag(uid, t.uid), "profile_cnt", String.valueOf(t.photos.size()),
                    "first_type", myVote(uid, t.uid), "interest", e.get("interest") == null ? "" : String.valueOf(e.get("interest")),
                    "addr_city", Store.city(t.addr), "profile", profileObj(t), "firstlist", firstlist(t.uid)));
        }
        out.put("userlist", list);
        return out;
    }

    /** 30005: my first-impression vote on a member (a later vote replaces mine). */
    Map<String, Object> vote(Req r) {
        String uid = r.str("uid");
        String target = r.str("search_uid");
        String type = r.str("type");
        Store.Member me = store.live(uid);
        Store.Member t = store.live(target);
        boolean ok = me != null && t != null && !uid.equals(target) && num(type, 0) >= 1 && num(type, 0) <= 4;
        if (ok) {
            Store.Vote v = store.vote(uid, target);
            if (v == null) {
                v = new Store.Vote();
                v.rater = uid;
                v.target = target;
                store.votes.add(v);
                Store.Alarm a = store.addAlarm(target, uid, "5", "", "누군가 회원님의 첫인상을 평가했어요.");
                a.firstType = type;
            }
            v.type = type;
            v.time = System.currentTimeMillis();
        }
        Map<String, Object> out = reply(ok ? "S000" : "E001");
        out.put("uid", uid);
        out.put("search_uid", target);
        out.put("first_type", myVote(uid, target));
        out.put("new_first_type", store.popularType(target));
        out.put("firstlist", firstlist(target));
        out.put("msg", ok ? "" : "평가할 수 없는 회원입니다.");
        return out;
    }

    private Map<String, Object> heyReply(String code, String uid, Store.Member me, Store.Member t) {
        Map<String, Object> out = reply(code);
        out.put("uid", uid);
        out.put("stype", "");
        out.put("hart", me == null ? "0" : String.valueOf(me.hearts));
        out.put("msg", "");
        out.put("smsg", "");
        Store.ChatRoom room = me == null || t == null ? null : store.roomBetween(me.uid, t.uid);
        out.put("chat_idx", room == null ? "" : room.idx);
        out.put("nickname", t == null ? "" : t.nickname);
        out.put("age", t == null ? "" : Store.age(t.birthday));
        out.put("open_chat", room != null && room.open ? "Y" : "N");
        return out;
    }

    /** 30002: a hey ("hart"), the ok to speak ("speak"), or a hey back that opens a chat request. */
    Map<String, Object> sendHey(Req r) {
        String uid = r.str("uid");
        String stype = r.str("stype");
        Store.Member me = store.live(uid);
        Store.Member t = store.live(r.str("search_uid"));
        if (me == null || t == null || !(stype.equals("hart") || stype.equals("speak") || stype.equals("back"))) {
            Map<String, Object> out = heyReply("E001", uid, me, t);
            out.put("msg", t == null ? "상대방을 찾을 수 없습니다." : "잘못된 요청입니다.");
            return out;
        }
        if (me.uid.equals(t.uid)) {
            return heyReply("C006", uid, me, t);
        }
        if (store.blockedEither(me.uid, t.uid) || "Y".equals(t.stop)) {
            Map<String, Object> out = heyReply("C002", uid, me, t);
            out.put("msg", "지금은 헤이를 보낼 수 없는 회원입니다.");
            out.put("smsg", "다른 회원을 찾아보세요.");
            return out;
        }
        Store.ChatRoom room = store.roomBetween(me.uid, t.uid);
        if (room != null) {
            Map<String, Object> out = heyReply("C001", uid, me, t);
            out.put("msg", "이미 대화방이 있습니다.");
            out.put("smsg", "대화방으로 이동합니다.");
            return out;
        }
        if (stype.equals("speak")) {
            if (me.speaks < 1) {
                return heyReply("B008", uid, me, t);
            }
            Map<String, Object> out = heyReply("S000", uid, me, t);
            out.put("stype", stype);
            return out;
        }
        if (me.hearts < store.heyCost) {
            return heyReply("B002", uid, me, t);
        }
        me.hearts -= store.heyCost;
        Store.Hey h = store.addHey(me.uid, t.uid, stype);
        if (stype.equals("hart")) {
            Store.Alarm a = store.addAlarm(t.uid, me.uid, "1", "hart", me.nickname + "님이 헤이를 보냈어요.");
            a.listIdx = h.idx;
        } else {
            room = store.newRoom(me.uid, t.uid);
            Store.Alarm a = store.addAlarm(t.uid, me.uid, "3", "back", me.nickname + "님이 헤이에 답했어요.");
            a.listIdx = h.idx;
            a.chatIdx = room.idx;
        }
        store.push(t.uid, obj("push_type", "ALARM", "type", stype, "from_user", me.uid,
                "msg", stype.equals("hart") ? me.nickname + "님이 헤이를 보냈어요." : me.nickname + "님이 헤이에 답했어요.", "url", ""));
        Map<String, Object> out = heyReply("S000", uid, me, t);
        out.put("stype", stype);
        return out;
    }

    /** 10028: a speak message; it opens a (closed) chat room holding the message. */
    Map<String, Object> speakSend(Req r) {
        String uid = r.str("uid");
        Store.Member me = store.live(uid);
        Store.Member t = store.live(r.str("search_uid"));
        Map<String, Object> out;
        if (me == null || t == null || me.uid.equals(t.uid)) {
            out = reply("E001");
        } else if (me.photos.isEmpty()) {
            out = reply("C001");
        } else if (me.speaks < 1 || store.roomBetween(me.uid, t.uid) != null || store.blockedEither(me.uid, t.uid)) {
            out = reply("C002");
        } else {
            me.speaks--;
            Store.Hey h = store.addHey(me.uid, t.uid, "speak");
            Store.ChatRoom room = store.newRoom(me.uid, t.uid);
            Store.ChatMessage c = store.addMessage(room, me.uid, "1001", r.str("msg"), "");
            Store.Alarm a = store.addAlarm(t.uid, me.uid, "2", "speak", me.nickname + "님이 말을 걸었어요: " + r.str("msg"));
            a.listIdx = h.idx;
            a.chatIdx = room.idx;
            store.push(t.uid, tchat(store, c));
            out = reply("S000");
            out.put("uid", uid);
            out.put("chat_idx", room.idx);
            out.put("chat_list_idx", c.idx);
            return out;
        }
        out.put("uid", uid);
        out.put("chat_idx", "");
        out.put("chat_list_idx", "");
        return out;
    }

    /** 80001: a report about a member. */
    Map<String, Object> report(Req r) {
        Store.Member me = store.live(r.str("uid"));
        Store.Member t = store.live(r.str("search_uid"));
        if (me == null || t == null) {
            return reply("F001");
        }
        Store.Report p = new Store.Report();
        p.idx = store.next("report");
        p.uid = me.uid;
        p.target = t.uid;
        p.memo = r.str("memo");
        p.date = Store.today();
        store.reports.add(p);
        return reply("S000");
    }

    /** 10006 (edit): my profile fields; an empty one is refused with its P code. */
    Map<String, Object> modify(Req r) {
        Store.Member m = store.live(r.str("uid"));
        if (m == null) {
            return reply("I003");
        }
        String[] keys = {"name", "nickname", "birthday", "job", "height", "blood", "type", "sex"};
        for (int k = 0; k < keys.length; k++) {
            if (r.str(keys[k]).trim().isEmpty()) {
                return reply("P00" + (k + 1));
            }
        }
        m.name = r.str("name");
        m.nickname = r.str("nickname");
        m.birthday = r.str("birthday");
        m.job = r.str("job");
        m.height = r.str("height");
        m.blood = r.str("blood");
        m.type = r.str("type");
        m.sex = r.str("sex");
        return reply("S000");
    }

    /** 10010: a member's photos. */
    Map<String, Object> photosOf(Req r) {
        Store.Member t = store.live(r.str("search_uid"));
        Map<String, Object> out = reply(t == null ? "F001" : "S000");
        out.put("uid", r.str("uid"));
        out.put("profile", t == null ? new ArrayList<>() : photos(t));
        return out;
    }

    /** 10007 (profile): a photo uploaded from my profile screens. */
    Map<String, Object> uploadPhoto(Req r) {
        Store.Member m = store.live(r.str("uid"));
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
