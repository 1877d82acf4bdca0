package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stub backend's one in-memory store. A fresh store holds only the operator's public seeds
 * (see {@link #seedOperatorData()}); everything else is created by the app's own calls or by a
 * test through the public methods below. All handler calls run under this object's lock.
 */
public class Store {

    /** 1:1 question states; they must read exactly like the app's report_wait / report_ing strings. */
    public static String QNA_STATE_WAIT = "대기중";
    public static String QNA_STATE_DONE = "답변완료";

    // ----------------------------------------------------------------------------------------
    // Records
    // ----------------------------------------------------------------------------------------

    public static class Photo {
        public String idx;
        public String url;
        public String flag; // "F" main, "S" sub
    }

    public static class Member {
        public String uid;
        public String joinType = "";   // m_join, f_join, c_join
        public String deviceId = "";
        public String phone = "";
        public String carrier = "";
        public String snsId = "";
        public String snsEmail = "";
        public String snsName = "";
        public String snsGender = "";
        public String mail = "";
        public String name = "";
        public String nickname = "";
        public String birthday = "";
        public String job = "";
        public String height = "";
        public String blood = "";
        public String sex = "";
        public String type = "";       // ideal type "1".."4"
        public boolean agreed;
        public boolean profileComplete;
        public final List<Photo> photos = new ArrayList<>();
        public int hearts;
        public int toks;
        public int glasses;
        public int speaks;
        public int balloons;
        public long tokRechargeAt;     // server ms of the last tok refill step
        public String addr = "";
        public String latitude = "";
        public String longitude = "";
        public String token = "";
        public String model = "";
        public String deviceInfo = "";
        public String appVer = "";
        public final Map<String, String> settings = new LinkedHashMap<>();
        public String stop = "N";
        public boolean withdrawn;
        public boolean uninstalled;
        public String suspendMsg = "";  // non-empty: auth answers M888 with it
        public String restrainMsg = ""; // non-empty and not acknowledged: restrain answers M888
        public boolean restrainAcked;
        public final Set<String> attendDates = new LinkedHashSet<>();
        public boolean reviewed;
        public long joinedAt = System.currentTimeMillis();

        public Photo mainPhoto() {
            for (Photo p : photos) {
                if ("F".equals(p.flag)) {
                    return p;
                }
            }
            return photos.isEmpty() ? null : photos.get(0);
        }

        public String mainPhotoUrl() {
            Photo p = mainPhoto();
            return p == null ? "" : p.url;
        }
    }

    public static class Hey {
        public String idx;
        public String from;
        public String to;
        public String stype;   // hart, speak, back
        public String date;    // yyyy-MM-dd
        public long time;
        public boolean deletedBySender;
        public boolean deletedByReceiver;
        public boolean seenBySender;
        public boolean seenByReceiver;
    }

    public static class Vote {
        public String rater;
        public String target;
        public String type;    // "1".."4"
        public long time;
    }

    public static class Visit {
        public String visitor;
        public String target;
        public String date;
        public long time;
        public boolean alarmed;
    }

    public static class Alarm {
        public String idx;
        public String owner;   // who sees it
        public String fromUid; // whom it is about
        public String move;    // 1..6, see HeyAlarmFragment
        public String stype;   // hart, speak, back, ""
        public String msg;
        public long time;
        public String listIdx = "";
        public String chatIdx = "";
        public String firstType = "0";
        public boolean read;
        public boolean deleted;
        public boolean done;
    }

    public static class ChatRoom {
        public String idx;
        public String uidA;    // who started it
        public String uidB;
        public boolean open;
        public final Set<String> out = new LinkedHashSet<>();
        public final Set<String> pressed = new LinkedHashSet<>();
        public long time;

        public String other(String uid) {
            return uid.equals(uidA) ? uidB : uidA;
        }

        public boolean has(String uid) {
            return uid.equals(uidA) || uid.equals(uidB);
        }
    }

    public static class ChatMessage {
        public String idx;     // webidx
        public String room;
        public String type = "1000";
        public String from;
        public String to;
        public String date;
        public String time;
        public String msg = "";
        public String msgUrl = "";
        public long at;
        public boolean read;
        public boolean deleted;
    }

    public static class Keyword {
        public String idx;
        public String uid;
        public String interest;
    }

    public static class Block {
        public String idx;
        public String uid;
        public String blocked;
        public String date;
    }

    public static class Report {
        public String idx;
        public String uid;
        public String target;
        public String memo;
        public String date;
    }

    public static class Event {
        public String idx;
        public String title;
        public String url;
        public String date;
        public int views;
    }

    public static class Faq {
        public String idx;
        public String title;
        public String memo;
    }

    public static class Qna {
        public String idx;
        public String uid;
        public String memo;
        public String date;
        public String state = QNA_STATE_WAIT;
        public String adminMemo = "";
        public String adminDate = "";
    }

    public static class Purchase {
        public String uid;
        public String orderId;
        public String productId;
        public String purchaseToken;
        public String purchaseTime;
        public String purchaseState;
        public String developerPayload;
        public String autoRenewing;
        public String mail;
    }

    /** What one store product gives. */
    public static class Product {
        public final int hearts;
        public final int speaks;
        public final int glasses;

        public Product(int hearts, int speaks, int glasses) {
            this.hearts = hearts;
            this.speaks = speaks;
            this.glasses = glasses;
        }
    }

    // ----------------------------------------------------------------------------------------
    // Data
    // ----------------------------------------------------------------------------------------

    private final Map<String, Integer> counters = new HashMap<>();
    final Map<String, Member> members = new LinkedHashMap<>();
    final List<Hey> heys = new ArrayList<>();
    final List<Vote> votes = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final List<Alarm> alarms = new ArrayList<>();
    final Map<String, ChatRoom> rooms = new LinkedHashMap<>();
    final List<ChatMessage> messages = new ArrayList<>();
    final List<Keyword> keywords = new ArrayList<>();
    final List<Block> blocks = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final List<String> popups = new ArrayList<>();
    final List<Faq> faqs = new ArrayList<>();
    final List<Qna> qnas = new ArrayList<>();
    final List<Purchase> purchases = new ArrayList<>();
    final Map<String, List<String>> pushes = new LinkedHashMap<>();
    final Map<String, Set<String>> shown = new HashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();

    // Operator settings (filled by seedOperatorData)
    final Map<String, String[]> appInfo = new HashMap<>();   // package -> {ver, market_url}
    final Map<String, String> contracts = new HashMap<>();   // info/person/gps -> html
    final Map<String, Product> products = new HashMap<>();
    final Map<String, String> texts = new HashMap<>();
    int joinHearts;
    int tokTotal;
    int tokPeriodMinutes;
    int tokSystem;            // 1 = tok counting on
    int heyCost;              // hearts per "hart" / "back"
    int chatOpenCost;         // hearts to open a chat room
    int tokHeartRate;         // hearts per tok in toktok_change
    int balloonsPerHeart;
    int attendReward;
    int reviewAfterAttends;
    int searchSize;
    int pageSize;
    long alarmValidMs;
    /** Base URL under which uploaded photos are served back. */
    String photoBase = "http://web2.service.example/photos/";

    public Store() {
        seedOperatorData();
    }

    /**
     * The operator's public data, the only thing a fresh store holds: the app's version info and
     * market link, the terms pages, the store's products, fixed texts and tunables, the event
     * list and the FAQ.
     */
    protected void seedOperatorData() {
        appInfo.put("co.kr.welbevik.hey", new String[] {"1", "market://details?id=co.kr.welbevik.hey"});
        contracts.put("info", "<html><body><h3>서비스 이용약관</h3><p>회원은 본 약관에 따라 서비스를 이용합니다.</p></body></html>");
        contracts.put("person", "<html><body><h3>개인정보 취급방침</h3><p>회사는 회원의 개인정보를 보호합니다.</p></body></html>");
        contracts.put("gps", "<html><body><h3>위치정보 이용약관</h3><p>위치정보는 주변 회원 찾기에만 쓰입니다.</p></body></html>");

        products.put("1_heart_10_4900", new Product(10, 0, 0));
        products.put("1_heart_20_8900", new Product(20, 0, 0));
        products.put("1_heart_40_16900", new Product(40, 0, 0));
        products.put("1_heart_100_39900", new Product(100, 0, 0));
        products.put("1_dash_01_4900", new Product(0, 1, 0));
        products.put("1_dash_03_13900", new Product(0, 3, 0));
        products.put("1_dash_05_21900", new Product(0, 5, 0));
        products.put("1_dash_10_39900", new Product(0, 10, 0));
        products.put("1_glass_03_2900", new Product(0, 0, 3));
        products.put("1_glass_05_4400", new Product(0, 0, 5));
        products.put("1_glass_10_7900", new Product(0, 0, 10));
        products.put("1_package_1_27800", new Product(30, 3, 3));
        products.put("1_package_2_48800", new Product(60, 5, 5));
        products.put("1_special_1_15900", new Product(50, 0, 0));

        texts.put("estimate_title", "헤이를 평가해 주세요");
        texts.put("estimate_msg", "리뷰를 남겨 주시면 큰 힘이 됩니다.");
        texts.put("attend_msg", "출석체크 완료!");
        texts.put("attend_desc", "오늘의 출석 보상으로 하트 %d개를 드립니다.");
        texts.put("pay_ok", "구매가 완료되었습니다.");
        texts.put("pay_unknown", "알 수 없는 상품입니다.");

        joinHearts = 5;
        tokTotal = 3;
        tokPeriodMinutes = 60;
        tokSystem = 1;
        heyCost = 1;
        chatOpenCost = 2;
        tokHeartRate = 1;
        balloonsPerHeart = 10;
        attendReward = 1;
        reviewAfterAttends = 3;
        searchSize = 5;
        pageSize = 20;
        alarmValidMs = 24L * 60 * 60 * 1000;

        addEvent("헤이 오픈 이벤트", "http://www.service.example/event/open.html");
        addFaq("하트는 어떻게 얻나요?", "스토어에서 구매하거나 무료 충전소에서 풍선을 하트로 바꿀 수 있습니다.");
        addFaq("톡톡은 무엇인가요?", "오늘의 추천을 받을 때 쓰이며 일정 시간마다 무료로 충전됩니다.");
    }

    // ----------------------------------------------------------------------------------------
    // Helpers used by the handlers
    // ----------------------------------------------------------------------------------------

    synchronized String next(String kind) {
        int n = counters.getOrDefault(kind, 0) + 1;
        counters.put(kind, n);
        return String.valueOf(n);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date());
    }

    static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date(ms));
    }

    static String clock(long ms) {
        return new SimpleDateFormat("a hh:mm", Locale.KOREA).format(new Date(ms));
    }

    static String dateTime(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA).format(new Date(ms));
    }

    /** Korean age from a "yyyy-MM-dd" birthday, as MatrixUtil.getAge counts it in Korea. */
    static String age(String birthday) {
        if (birthday == null || birthday.length() < 4) {
            return "";
        }
        try {
            int y = Integer.parseInt(birthday.substring(0, 4));
            return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - y + 1);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static final String[][] CITIES = {
        {"서울", "서울"}, {"부산", "부산"}, {"대구", "대구"}, {"인천", "인천"}, {"광주", "광주"},
        {"대전", "대전"}, {"울산", "울산"}, {"세종", "세종"}, {"경기", "경기"}, {"강원", "강원"},
        {"충청북", "충북"}, {"충북", "충북"}, {"충청남", "충남"}, {"충남", "충남"},
        {"전라북", "전북"}, {"전북", "전북"}, {"전라남", "전남"}, {"전남", "전남"},
        {"경상북", "경북"}, {"경북", "경북"}, {"경상남", "경남"}, {"경남", "경남"}, {"제주", "제주"},
    };

    /** The area name (as the app's area dialog names it) of a member's stored address. */
    static String city(String addr) {
        if (addr == null) {
            return "";
        }
        for (String word : addr.split("\\s+")) {
            for (String[] c : CITIES) {
                if (word.startsWith(c[0])) {
                    return c[1];
                }
            }
        }
        return "";
    }

    Member live(String uid) {
        Member m = uid == null ? null : members.get(uid);
        return m == null || m.withdrawn ? null : m;
    }

    boolean blockedEither(String a, String b) {
        for (Block k : blocks) {
            if ((k.uid.equals(a) && k.blocked.equals(b)) || (k.uid.equals(b) && k.blocked.equals(a))) {
                return true;
            }
        }
        return false;
    }

    ChatRoom roomBetween(String a, String b) {
        for (ChatRoom r : rooms.values()) {
            if (r.has(a) && r.has(b) && !a.equals(b)) {
                return r;
            }
        }
        return null;
    }

    ChatRoom newRoom(String from, String to) {
        ChatRoom r = new ChatRoom();
        r.idx = next("room");
        r.uidA = from;
        r.uidB = to;
        r.time = System.currentTimeMillis();
        rooms.put(r.idx, r);
        return r;
    }

    ChatMessage addMessage(ChatRoom room, String from, String type, String msg, String url) {
        ChatMessage c = new ChatMessage();
        c.idx = next("message");
        c.room = room.idx;
        c.type = type;
        c.from = from;
        c.to = room.other(from);
        c.at = System.currentTimeMillis();
        c.date = date(c.at);
        c.time = clock(c.at);
        c.msg = msg == null ? "" : msg;
        c.msgUrl = url == null ? "" : url;
        messages.add(c);
        return c;
    }

    Hey addHey(String from, String to, String stype) {
        Hey h = new Hey();
        h.idx = next("hey");
        h.from = from;
        h.to = to;
        h.stype = stype;
        h.time = System.currentTimeMillis();
        h.date = date(h.time);
        heys.add(h);
        return h;
    }

    Alarm addAlarm(String owner, String fromUid, String move, String stype, String msg) {
        Alarm a = new Alarm();
        a.idx = next("alarm");
        a.owner = owner;
        a.fromUid = fromUid;
        a.move = move;
        a.stype = stype;
        a.msg = msg;
        a.time = System.currentTimeMillis();
        alarms.add(a);
        return a;
    }

    void push(String uid, Map<String, Object> message) {
        pushes.computeIfAbsent(uid, k -> new ArrayList<>()).add(Json.write(message));
    }

    /** Counts of first-impression votes a member got, index 0..3 for types 1..4. */
    int[] voteCounts(String target) {
        int[] n = new int[4];
        for (Vote v : votes) {
            if (v.target.equals(target)) {
                int t = Integer.parseInt(v.type);
                if (t >= 1 && t <= 4) {
                    n[t - 1]++;
                }
            }
        }
        return n;
    }

    Vote vote(String rater, String target) {
        for (Vote v : votes) {
            if (v.rater.equals(rater) && v.target.equals(target)) {
                return v;
            }
        }
        return null;
    }

    /** The type most voted for a member, "0" when nobody voted. */
    String popularType(String target) {
        int[] n = voteCounts(target);
        int best = -1;
        int max = 0;
        for (int k = 0; k < 4; k++) {
            if (n[k] > max) {
                max = n[k];
                best = k;
            }
        }
        return best < 0 ? "0" : String.valueOf(best + 1);
    }

    List<Keyword> keywordsOf(String uid) {
        List<Keyword> l = new ArrayList<>();
        for (Keyword k : keywords) {
            if (k.uid.equals(uid)) {
                l.add(k);
            }
        }
        return l;
    }

    /** The first keyword two members share, or "". */
    String sharedKeyword(String a, String b) {
        for (Keyword ka : keywordsOf(a)) {
            for (Keyword kb : keywordsOf(b)) {
                if (ka.interest.equals(kb.interest)) {
                    return ka.interest;
                }
            }
        }
        return "";
    }

    /** Applies the free tok refill that is due at this moment. */
    void refillToks(Member m) {
        long now = System.currentTimeMillis();
        long period = tokPeriodMinutes * 60_000L;
        if (m.toks >= tokTotal) {
            m.tokRechargeAt = now;
            return;
        }
        if (m.tokRechargeAt == 0) {
            m.tokRechargeAt = now;
            return;
        }
        long steps = (now - m.tokRechargeAt) / period;
        if (steps > 0) {
            m.toks = (int) Math.min(tokTotal, m.toks + steps);
            m.tokRechargeAt = m.toks >= tokTotal ? now : m.tokRechargeAt + steps * period;
        }
    }

    Member newMember() {
        Member m = new Member();
        m.uid = next("member");
        m.hearts = joinHearts;
        m.toks = tokTotal;
        m.tokRechargeAt = System.currentTimeMillis();
        m.settings.put("push_setup", "Y");
        m.settings.put("chat_setup", "Y");
        m.settings.put("alarm_setup", "N");
        m.settings.put("alarm_deny_stime", "");
        m.settings.put("alarm_deny_etime", "");
        members.put(m.uid, m);
        return m;
    }

    Photo addPhotoRecord(Member m, String url, String flag) {
        Photo p = new Photo();
        p.idx = next("photo");
        p.url = url;
        p.flag = flag;
        if ("F".equals(flag)) {
            for (Photo o : m.photos) {
                if ("F".equals(o.flag)) {
                    o.flag = "S";
                }
            }
            m.photos.add(0, p);
        } else {
            m.photos.add(p);
        }
        return p;
    }

    // ----------------------------------------------------------------------------------------
    // Public accessors for tests and runs
    // ----------------------------------------------------------------------------------------

    public synchronized Member member(String uid) {
        return members.get(uid);
    }

    public synchronized List<Member> members() {
        return new ArrayList<>(members.values());
    }

    /** The member who joined with this device id, or null. */
    public synchronized Member memberByDevice(String deviceId) {
        for (Member m : members.values()) {
            if (m.deviceId.equals(deviceId) && !m.withdrawn) {
                return m;
            }
        }
        return null;
    }

    /**
     * Adds a member who has finished sign-up (agreed, profile complete), as if the app's join flow
     * had run for them. The photo URL may be null (no photo).
     */
    public synchronized Member addMember(String sex, String nickname, String birthday, String addr, String photoUrl) {
        Member m = newMember();
        m.joinType = "m_join";
        m.deviceId = "device-" + m.uid;
        m.sex = sex;
        m.name = nickname;
        m.nickname = nickname;
        m.birthday = birthday;
        m.job = "회사원";
        m.height = "170";
        m.blood = "A";
        m.type = "1";
        m.addr = addr == null ? "" : addr;
        m.agreed = true;
        m.profileComplete = true;
        if (photoUrl != null) {
            addPhotoRecord(m, photoUrl, "F");
        }
        return m;
    }

    /** Adds a member who joined (m_join) but has still to agree and fill in the profile. */
    public synchronized Member addJoinedMember(String deviceId, String phone) {
        Member m = newMember();
        m.joinType = "m_join";
        m.deviceId = deviceId;
        m.phone = phone;
        return m;
    }

    public synchronized Photo addPhoto(String uid, String url, boolean main) {
        return addPhotoRecord(members.get(uid), url, main ? "F" : "S");
    }

    public synchronized void addKeyword(String uid, String interest) {
        Keyword k = new Keyword();
        k.idx = next("keyword");
        k.uid = uid;
        k.interest = interest;
        keywords.add(k);
    }

    public synchronized List<Hey> heys() {
        return new ArrayList<>(heys);
    }

    public synchronized List<Vote> votes() {
        return new ArrayList<>(votes);
    }

    public synchronized List<Visit> visits() {
        return new ArrayList<>(visits);
    }

    public synchronized List<Alarm> alarms(String owner) {
        List<Alarm> l = new ArrayList<>();
        for (Alarm a : alarms) {
            if (a.owner.equals(owner)) {
                l.add(a);
            }
        }
        return l;
    }

    public synchronized List<ChatRoom> rooms() {
        return new ArrayList<>(rooms.values());
    }

    public synchronized ChatRoom room(String idx) {
        return rooms.get(idx);
    }

    public synchronized List<ChatMessage> messages(String room) {
        List<ChatMessage> l = new ArrayList<>();
        for (ChatMessage c : messages) {
            if (c.room.equals(room)) {
                l.add(c);
            }
        }
        return l;
    }

    /** Opens a chat room between two members, as a paid opening would. */
    public synchronized ChatRoom openRoom(String uidA, String uidB) {
        ChatRoom r = roomBetween(uidA, uidB);
        if (r == null) {
            r = newRoom(uidA, uidB);
        }
        r.open = true;
        return r;
    }

    /** Stores a chat message from a member, as the member's own app would send it. */
    public synchronized ChatMessage sendChat(String roomIdx, String from, String text) {
        ChatMessage c = addMessage(rooms.get(roomIdx), from, "1000", text, "");
        push(c.to, Acts.tchat(this, c));
        return c;
    }

    public synchronized List<String> keywords(String uid) {
        List<String> l = new ArrayList<>();
        for (Keyword k : keywordsOf(uid)) {
            l.add(k.interest);
        }
        return l;
    }

    public synchronized List<Block> blocks() {
        return new ArrayList<>(blocks);
    }

    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized List<Purchase> purchases() {
        return new ArrayList<>(purchases);
    }

    public synchronized List<Qna> qnas() {
        return new ArrayList<>(qnas);
    }

    /** The operator answers a 1:1 question. */
    public synchronized void answerQna(String idx, String answer) {
        for (Qna q : qnas) {
            if (q.idx.equals(idx)) {
                q.adminMemo = answer;
                q.adminDate = dateTime(System.currentTimeMillis());
                q.state = QNA_STATE_DONE;
            }
        }
    }

    public synchronized Event addEvent(String title, String url) {
        Event e = new Event();
        e.idx = next("event");
        e.title = title;
        e.url = url;
        e.date = today();
        events.add(e);
        return e;
    }

    public synchronized List<Event> events() {
        return new ArrayList<>(events);
    }

    /** Adds a page the app opens as a pop-up on the login and main screens. */
    public synchronized void addPopup(String url) {
        popups.add(url);
    }

    public synchronized Faq addFaq(String title, String memo) {
        Faq f = new Faq();
        f.idx = next("faq");
        f.title = title;
        f.memo = memo;
        faqs.add(f);
        return f;
    }

    public synchronized List<Faq> faqs() {
        return new ArrayList<>(faqs);
    }

    /** Sets the version code and market URL the operator publishes for a package. */
    public synchronized void setAppInfo(String packageName, String ver, String marketUrl) {
        appInfo.put(packageName, new String[] {ver, marketUrl});
    }

    /** The push messages (GCM "message" JSON texts) waiting for a member, removed from the queue. */
    public synchronized List<String> takePushes(String uid) {
        List<String> l = pushes.remove(uid);
        return l == null ? new ArrayList<>() : l;
    }

    /** The pushes waiting for a member, left in the queue. */
    public synchronized List<String> pushes(String uid) {
        List<String> l = pushes.get(uid);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    /** Bytes of a file the stub serves at this path (uploaded photos, chat pictures are on FTP). */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    synchronized void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }
}
