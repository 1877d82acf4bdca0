package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Chat: room list, opening a room, messages (sent by query), polling, read receipts, tok exchange. */
class ChatActs extends Acts {

    ChatActs(Store store) {
        super(store);
    }

    @Override
    void register(Routes routes) {
        json(routes, Routes.INFO, "chat_list", this::chatList);
        json(routes, Routes.CHAT, "chat_open_check", this::openCheck);
        json(routes, Routes.CHAT, "hart_check", this::hartCheck);
        json(routes, Routes.CHAT, "chat_open_pay", this::openPay);
        json(routes, Routes.CHAT, "chat_open_press", this::openPress);
        query(routes, Routes.CHAT, "out", this::out);
        query(routes, Routes.CHAT, "send", this::send);
        json(routes, Routes.MAIN, "chat_all", this::chatAll);
        query(routes, Routes.CHAT, "check", r -> read(r, Collections.singletonList(r.str("chat_list_idx"))));
        json(routes, Routes.CHAT, "read", r -> read(r, r.list("chat_list_idx")));
        json(routes, Routes.CHAT, "reread", this::reread);
        query(routes, Routes.CHAT, "resend", this::resend);
        query(routes, Routes.CHAT, "del", this::del);
        json(routes, Routes.HEY, "block_add", this::block);
        json(routes, Routes.INFO, "toktok_change", this::tokChange);
    }

    private Store.ChatRoom myRoom(Req r) {
        Store.ChatRoom room = store.rooms.get(r.str("chat_idx"));
        return room != null && room.has(r.str("uid")) ? room : null;
    }

    /** 10029: my rooms, newest activity first. */
    Map<String, Object> chatList(Req r) {
        String uid = r.str("uid");
        Map<String, Object> out = reply(store.live(uid) == null ? "F001" : "S000");
        out.put("uid", uid);
        List<Object[]> rows = new ArrayList<>();
        for (Store.ChatRoom room : store.rooms.values()) {
            if (!room.has(uid) || room.out.contains(uid)) {
                continue;
            }
            Store.Member o = store.members.get(room.other(uid));
            Store.ChatMessage last = null;
            int unread = 0;
            for (Store.ChatMessage c : store.messages) {
                if (c.room.equals(room.idx) && !c.deleted) {
                    last = c;
                    if (c.to.equals(uid) && !c.read) {
                        unread++;
                    }
                }
            }
            long at = last == null ? room.time : last.at;
            String lastMsg = last == null ? "" : (last.msgUrl.isEmpty() ? last.msg : "(사진)");
            rows.add(new Object[] {at, obj("idx", room.idx, "uid", o.uid, "nickname", o.nickname,
                    "age", Store.age(o.birthday), "lastdate", Store.date(at) + " " + Store.clock(at),
                    "lastmsg", lastMsg, "cnt", String.valueOf(unread), "open_chat", room.open ? "Y" : "N",
                    "out_flag", room.out.contains(o.uid) || o.withdrawn ? "Y" : "N",
                    "profile", obj("url", o.mainPhotoUrl()))});
        }
        rows.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<Object> list = new ArrayList<>();
        for (Object[] row : rows) {
            list.add(row[1]);
        }
        out.put("lists", list);
        return out;
    }

    private Map<String, Object> roomState(String code, String uid, Store.ChatRoom room) {
        Map<String, Object> out = reply(code);
        String other = room == null ? "" : room.other(uid);
        Store.Member o = store.members.get(other);
        out.put("open_chat", room != null && room.open ? "Y" : "N");
        out.put("out_flag", room != null && (room.out.contains(other) || (o != null && o.withdrawn)) ? "Y" : "N");
        out.put("press_flag", room != null && !room.open && !room.pressed.contains(uid) ? "Y" : "N");
        out.put("press_receive_msg", room != null && room.pressed.contains(other) && o != null
                ? o.nickname + "님이 대화를 요청했어요." : "");
        return out;
    }

    /** 70011: may I enter this room. */
    Map<String, Object> openCheck(Req r) {
        Store.ChatRoom room = myRoom(r);
        return roomState(room == null ? "F001" : "S000", r.str("uid"), room);
    }

    /** 70012: my hearts and the price of opening the room. */
    Map<String, Object> hartCheck(Req r) {
        Store.ChatRoom room = myRoom(r);
        Store.Member me = store.live(r.str("uid"));
        Map<String, Object> out = roomState(room == null || me == null ? "F001" : "S000", r.str("uid"), room);
        out.put("hart", me == null ? "0" : String.valueOf(me.hearts));
        out.put("open_hart", String.valueOf(store.chatOpenCost));
        return out;
    }

    /** 70013: open the room with hearts. */
    Map<String, Object> openPay(Req r) {
        String uid = r.str("uid");
        Store.ChatRoom room = myRoom(r);
        Store.Member me = store.live(uid);
        String code;
        if (room == null || me == null) {
            code = "F001";
        } else if (room.open) {
            code = "S000";
        } else if (me.hearts < store.chatOpenCost) {
            code = "B002";
        } else {
            me.hearts -= store.chatOpenCost;
            room.open = true;
            code = "S000";
            Store.Member o = store.members.get(room.other(uid));
            store.push(o.uid, obj("push_type", "ALARM", "type", "open", "from_user", uid,
                    "msg", me.nickname + "님과의 대화방이 열렸어요.", "url", ""));
        }
        Map<String, Object> out = roomState(code, uid, room);
        Store.Member o = room == null ? null : store.members.get(room.other(uid));
        out.put("chat_idx", room == null ? "" : room.idx);
        out.put("chat_nickname", o == null ? "" : o.nickname);
        out.put("chat_age", o == null ? "" : Store.age(o.birthday));
        out.put("chat_userid", o == null ? "" : o.uid);
        out.put("hart", me == null ? "0" : String.valueOf(me.hearts));
        return out;
    }

    /** 70014: ask the partner to open the room. */
    Map<String, Object> openPress(Req r) {
        String uid = r.str("uid");
        Store.ChatRoom room = myRoom(r);
        if (room == null || room.open) {
            return reply("F001");
        }
        if (room.pressed.add(uid)) {
            Store.Member me = store.members.get(uid);
            store.push(room.other(uid), obj("push_type", "ALARM", "type", "press", "from_user", uid,
                    "msg", me.nickname + "님이 대화를 요청했어요.", "url", ""));
        }
        return reply("S000");
    }

    /** 70003: leave a room. */
    Map<String, Object> out(Req r) {
        String uid = r.str("uid");
        Store.ChatRoom room = myRoom(r);
        Map<String, Object> out = reply(room == null ? "F001" : "S000");
        if (room != null) {
            room.out.add(uid);
        }
        out.put("uid", uid);
        return out;
    }

    /** 70001 / 70002: a text (msg) or picture (uploaded_file URL) message. */
    Map<String, Object> send(Req r) {
        String uid = r.str("uid");
        Store.ChatRoom room = myRoom(r);
        if (room == null && store.live(uid) != null && !r.str("search_uid").isEmpty()) {
            room = store.roomBetween(uid, r.str("search_uid"));
        }
        String text = r.str("msg");
        String url = r.str("uploaded_file");
        Map<String, Object> out;
        String other = room == null ? "" : room.other(uid);
        Store.Member o = store.live(other);
        if (room == null || store.live(uid) == null) {
            out = reply("B999");
            out.put("msg", "대화방을 찾을 수 없습니다.");
        } else if (o == null || room.out.contains(other) || store.blockedEither(uid, other)) {
            out = reply("B888");
            out.put("msg", "상대방이 대화방을 나갔습니다.");
        } else if (!room.open) {
            out = reply("C003");
            out.put("msg", "아직 열리지 않은 대화방입니다.");
        } else {
            Store.ChatMessage c = store.addMessage(room, uid, "1000", url.isEmpty() ? text : "", url);
            store.push(other, tchat(store, c));
            out = reply("S000");
            out.put("msg", text);
            out.put("chat_idx", room.idx);
            out.put("chat_list_idx", c.idx);
            out.put("url", url);
            out.put("uid", uid);
            return out;
        }
        out.put("chat_idx", room == null ? "" : room.idx);
        out.put("chat_list_idx", "");
        out.put("url", url);
        out.put("uid", uid);
        return out;
    }

    /** 70010: the messages of one room (chat_idx) or of all my rooms. */
    Map<String, Object> chatAll(Req r) {
        String uid = r.str("uid");
        String only = r.str("chat_idx");
        Map<String, Object> out = reply(store.live(uid) == null ? "F001" : "S000");
        List<Object> list = new ArrayList<>();
        for (Store.ChatMessage c : store.messages) {
            Store.ChatRoom room = store.rooms.get(c.room);
            if (c.deleted || !room.has(uid) || room.out.contains(uid) || (!only.isEmpty() && !only.equals(c.room))) {
                continue;
            }
            list.add(message(store, c));
        }
        out.put("lists", list);
        return out;
    }

    /** 70004 / 70005: messages read by me; their senders get a TCHAT/READ push. */
    Map<String, Object> read(Req r, List<String> webidx) {
        if (store.live(r.str("uid")) == null) {
            return reply("F001");
        }
        markRead(r.str("uid"), webidx);
        return reply("S000");
    }

    /** 70009: which of my listed messages are read; pushed again as TCHAT/READ. */
    Map<String, Object> reread(Req r) {
        String uid = r.str("uid");
        List<Object> read = new ArrayList<>();
        List<String> asked = r.list("chat_list_idx");
        for (Store.ChatMessage c : store.messages) {
            if (asked.contains(c.idx) && c.from.equals(uid) && c.read) {
                read.add(c.idx);
            }
        }
        if (!read.isEmpty()) {
            store.push(uid, obj("push_type", "TCHAT/READ", "room", r.str("chat_idx"), "webidx", read));
        }
        return reply(store.live(uid) == null ? "F001" : "S000");
    }

    private Store.ChatMessage mine(Req r) {
        for (Store.ChatMessage c : store.messages) {
            if (c.idx.equals(r.str("chat_list_idx")) && c.from.equals(r.str("uid")) && !c.deleted) {
                return c;
            }
        }
        return null;
    }

    /** 70006: send a failed message again. */
    Map<String, Object> resend(Req r) {
        Store.ChatMessage c = mine(r);
        if (c == null) {
            return reply("F001");
        }
        c.at = System.currentTimeMillis();
        c.date = Store.date(c.at);
        c.time = Store.clock(c.at);
        store.push(c.to, tchat(store, c));
        return reply("S000");
    }

    /** 70007: cancel a failed message. */
    Map<String, Object> del(Req r) {
        Store.ChatMessage c = mine(r);
        if (c == null) {
            return reply("F001");
        }
        c.deleted = true;
        return reply("S000");
    }

    /** 70008: block the partner; I leave the room. */
    Map<String, Object> block(Req r) {
        String uid = r.str("uid");
        String target = r.str("search_uid");
        if (store.live(uid) == null || store.members.get(target) == null || uid.equals(target)) {
            return reply("F001");
        }
        boolean known = false;
        for (Store.Block b : store.blocks) {
            known |= b.uid.equals(uid) && b.blocked.equals(target);
        }
        if (!known) {
            Store.Block b = new Store.Block();
            b.idx = store.next("block");
            b.uid = uid;
            b.blocked = target;
            b.date = Store.today();
            store.blocks.add(b);
        }
        Store.ChatRoom room = myRoom(r);
        if (room != null) {
            room.out.add(uid);
        }
        return reply("S000");
    }

    /** 10031: hearts exchanged for toks. */
    Map<String, Object> tokChange(Req r) {
        Store.Member m = store.live(r.str("uid"));
        int cnt = num(r.str("toktok_cnt"), 0);
        String code;
        if (m == null || cnt <= 0) {
            code = "F001";
        } else if (m.hearts < cnt * store.tokHeartRate) {
            code = "B002";
        } else {
            m.hearts -= cnt * store.tokHeartRate;
            m.toks += cnt;
            code = "S000";
        }
        Map<String, Object> out = reply(code);
        out.put("hart", m == null ? "0" : String.valueOf(m.hearts));
        out.put("toktok", m == null ? "0" : String.valueOf(m.toks));
        return out;
    }
}
