/*
 * Builds server endpoint URLs and defines the status strings and request numbers used with them.
 * Each getter reads the APP_REAL flag from the HeyApplication singleton on every call. When the
 * flag equals 1 it picks the real base, and for any other value it picks the debug base. It then
 * appends an endpoint path taken from string resources. The two photo getters take their host from
 * literals instead of the base resources. The constants below are plain values grouped by prefix
 * or numeric range and carry no behaviour.
 */
package co.kr.welbevik.hey;

import android.content.Context;

public class HeyWebProtocol {

    /**
     * Joins the chosen base resource and server_url_main with no separator, so any slash must
     * already be in one of the two resource values. For example, a base of "X" and a path of "/m"
     * give "X/m". The empty initial value of ret is always overwritten, because both branches
     * assign it.
     */
    public static String getMainUrl(Context context){
        String ret = "";
        // Nothing is cached: the flag is read again on each call, so a change to APP_REAL takes
        // effect on the next URL built.
        HeyApplication myApp = HeyApplication.getInstance();
        // Only the exact value 1 selects the real server; 0, 2 or -1 all fall through to the debug
        // base.
        if(myApp.APP_REAL==1){
            ret = context.getResources().getString(R.string.server_url_real) + context.getResources().getString(R.string.server_url_main);
        }else{
            ret = context.getResources().getString(R.string.server_url_debug) + context.getResources().getString(R.string.server_url_main);
        }
        return ret;
    }
    /**
     * Same selection as getMainUrl, with server_url_member appended to the chosen base.
     */
    public static String getMemberUrl(Context context){
        String ret = "";
        HeyApplication myApp = HeyApplication.getInstance();
        if(myApp.APP_REAL==1){
            ret = context.getResources().getString(R.string.server_url_real) + context.getResources().getString(R.string.server_url_member);
        }else{
            ret = context.getResources().getString(R.string.server_url_debug) + context.getResources().getString(R.string.server_url_member);
        }
        return ret;
    }
    /**
     * Appends server_url_profile_info, not a member resource, so this URL changes only when that
     * profile resource or the base resources change.
     */
    public static String getMemberInfoUrl(Context context){
        String ret = "";
        HeyApplication myApp = HeyApplication.getInstance();
        if(myApp.APP_REAL==1){
            ret = context.getResources().getString(R.string.server_url_real) + context.getResources().getString(R.string.server_url_profile_info);
        }else{
            ret = context.getResources().getString(R.string.server_url_debug) + context.getResources().getString(R.string.server_url_profile_info);
        }
        return ret;
    }
    /**
     * Same two-way base selection as the other getters, with server_url_free as the path.
     */
    public static String getFreeUrl(Context context){
        String ret = "";
        HeyApplication myApp = HeyApplication.getInstance();
        if(myApp.APP_REAL==1){
            ret = context.getResources().getString(R.string.server_url_real) + context.getResources().getString(R.string.server_url_free);
        }else{
            ret = context.getResources().getString(R.string.server_url_debug) + context.getResources().getString(R.string.server_url_free);
        }
        return ret;
    }
    /**
     * Unlike most getters, the host here comes from a literal in each branch, so editing
     * server_url_real or server_url_debug does not move this endpoint. The literal ends without a
     * slash, so server_url_uploadphoto must begin with one to produce a well-formed URL.
     */
    public static String getUploadPhoto(Context context){
        String ret = "";
        HeyApplication myApp = HeyApplication.getInstance();
        if(myApp.APP_REAL==1){
            // Real-mode host for photo uploads. It is compiled into the class, so changing it
            // needs a new build rather than a resource edit.
            ret = "http://web2.service.example" + context.getResources().getString(R.string.server_url_uploadphoto);
        }else{
            ret = "http://dev.service.example" + context.getResources().getString(R.string.server_url_uploadphoto);
        }
        return ret;
    }
    /**
     * Mirrors getUploadPhoto: the same literal hosts in each branch, with server_url_joinphoto
     * appended. Both photo getters must be edited together if the host changes.
     */
    public static String getJoinPhoto(Context context){
        String ret = "";
        HeyApplication myApp = HeyApplication.getInstance();
        if(myApp.APP_REAL==1){
            ret = "http://web2.service.example" + context.getResources().getString(R.string.server_url_joinphoto);
        }else{
            ret = "http://dev.service.example" + context.getResources().getString(R.string.server_url_joinphoto);
        }
        return ret;
    }
    /**
     * Chosen base plus server_url_hey, built the same way as getMainUrl.
     */
    public static String getHeyUrl(Context context){
        String ret = "";
        HeyApplication myApp = HeyApplication.getInstance();
        if(myApp.APP_REAL==1){
            ret = context.getResources().getString(R.string.server_url_real) + context.getResources().getString(R.string.server_url_hey);
        }else{
            ret = context.getResources().getString(R.string.server_url_debug) + context.getResources().getString(R.string.server_url_hey);
        }
        return ret;
    }
    /**
     * Chosen base plus server_url_board, built the same way as getMainUrl.
     */
    public static String getBoardUrl(Context context){
        String ret = "";
        HeyApplication myApp = HeyApplication.getInstance();
        if(myApp.APP_REAL==1){
            ret = context.getResources().getString(R.string.server_url_real) + context.getResources().getString(R.string.server_url_board);
        }else{
            ret = context.getResources().getString(R.string.server_url_debug) + context.getResources().getString(R.string.server_url_board);
        }
        return ret;
    }
    /**
     * Chosen base plus server_url_chat, built the same way as getMainUrl.
     */
    public static String getChatUrl(Context context){
        String ret = "";
        HeyApplication myApp = HeyApplication.getInstance();
        if(myApp.APP_REAL==1){
            ret = context.getResources().getString(R.string.server_url_real) + context.getResources().getString(R.string.server_url_chat);
        }else{
            ret = context.getResources().getString(R.string.server_url_debug) + context.getResources().getString(R.string.server_url_chat);
        }
        return ret;
    }
    /**
     * Chosen base plus server_url_pay; the debug branch sends this path to the debug base.
     */
    public static String getPayUrl(Context context){
        String ret = "";
        HeyApplication myApp = HeyApplication.getInstance();
        if(myApp.APP_REAL==1){
            ret = context.getResources().getString(R.string.server_url_real) + context.getResources().getString(R.string.server_url_pay);
        }else{
            ret = context.getResources().getString(R.string.server_url_debug) + context.getResources().getString(R.string.server_url_pay);
        }
        return ret;
    }
    /**
     * Chosen base plus server_url_contractinfo, built the same way as getMainUrl.
     */
    public static String getContractInfo(Context context){
        String ret = "";
        HeyApplication myApp = HeyApplication.getInstance();
        if(myApp.APP_REAL==1){
            ret = context.getResources().getString(R.string.server_url_real) + context.getResources().getString(R.string.server_url_contractinfo);
        }else{
            ret = context.getResources().getString(R.string.server_url_debug) + context.getResources().getString(R.string.server_url_contractinfo);
        }
        return ret;
    }
    /**
     * Chosen base plus server_url_contractperson, built the same way as getMainUrl.
     */
    public static String getContractPerson(Context context){
        String ret = "";
        HeyApplication myApp = HeyApplication.getInstance();
        if(myApp.APP_REAL==1){
            ret = context.getResources().getString(R.string.server_url_real) + context.getResources().getString(R.string.server_url_contractperson);
        }else{
            ret = context.getResources().getString(R.string.server_url_debug) + context.getResources().getString(R.string.server_url_contractperson);
        }
        return ret;
    }
    /**
     * Chosen base plus server_url_contractgps, built the same way as getMainUrl.
     */
    public static String getContractGPS(Context context){
        String ret = "";
        HeyApplication myApp = HeyApplication.getInstance();
        if(myApp.APP_REAL==1){
            ret = context.getResources().getString(R.string.server_url_real) + context.getResources().getString(R.string.server_url_contractgps);
        }else{
            ret = context.getResources().getString(R.string.server_url_debug) + context.getResources().getString(R.string.server_url_contractgps);
        }
        return ret;
    }

    /**
     * Status strings are four characters: a letter prefix and three digits. The S-prefixed group
     * holds S000 and the numbered S004 to S006 variants.
     */
    public static final String RETURN_CODE_SUCCESS = "S000";
    public static final String RETURN_CODE_SUCCESS_AGREEMENT = "S004";
    public static final String RETURN_CODE_SUCCESS_PROFILE = "S005";
    public static final String RETURN_CODE_SUCCESS_LEAVE = "S006";

    /**
     * F and C codes are declared side by side. The C series skips C004 and C005, so only the
     * values listed here exist as constants.
     */
    public static final String RETURN_CODE_F001 = "F001";
    public static final String RETURN_CODE_F002 = "F002";
    public static final String RETURN_CODE_F003 = "F003";
    public static final String RETURN_CODE_C001 = "C001";
    public static final String RETURN_CODE_C002 = "C002";
    public static final String RETURN_CODE_C003 = "C003";
    public static final String RETURN_CODE_C006 = "C006";

    /**
     * P001 through P009 form an unbroken run of nine consecutive codes.
     */
    public static final String RETURN_CODE_P001 = "P001";
    public static final String RETURN_CODE_P002 = "P002";
    public static final String RETURN_CODE_P003 = "P003";
    public static final String RETURN_CODE_P004 = "P004";
    public static final String RETURN_CODE_P005 = "P005";
    public static final String RETURN_CODE_P006 = "P006";
    public static final String RETURN_CODE_P007 = "P007";
    public static final String RETURN_CODE_P008 = "P008";
    public static final String RETURN_CODE_P009 = "P009";

    /**
     * The B series runs from B001 to B008 and then jumps to B888 and B999, which sit apart from
     * that run.
     */
    public static final String RETURN_CODE_B001 = "B001";
    public static final String RETURN_CODE_B002 = "B002";
    public static final String RETURN_CODE_B003 = "B003";
    public static final String RETURN_CODE_B004 = "B004";
    public static final String RETURN_CODE_B005 = "B005";
    public static final String RETURN_CODE_B006 = "B006";
    public static final String RETURN_CODE_B007 = "B007";
    public static final String RETURN_CODE_B008 = "B008";
    public static final String RETURN_CODE_B888 = "B888";
    public static final String RETURN_CODE_B999 = "B999";
    public static final String RETURN_CODE_E001 = "E001";
    public static final String RETURN_CODE_M888 = "M888";
    public static final String RETURN_CODE_M999 = "M999";
    public static final String RETURN_CODE_I003 = "I003";
    public static final String RETURN_CODE_I004 = "I004";

    /**
     * 10000 sits one below the first member code, so it cannot clash with that range.
     */
    public static final int REQUEST_CODE_NONE = 10000;

    /**
     * Member request numbers run from 10001 to 10031 without gaps, so the next free member value
     * is 10032. No two request numbers in this class share a value.
     */
    public static final int REQUEST_CODE_MEMBER_ASK = 10001;
    public static final int REQUEST_CODE_MEMBER_JOIN = 10002;
    public static final int REQUEST_CODE_MEMBER_AGREEMENT = 10003;
    public static final int REQUEST_CODE_MEMBER_INFO = 10004;
    public static final int REQUEST_CODE_MEMBER_INFO_LIST = 10005;
    public static final int REQUEST_CODE_MEMBER_INFO_UPDATE = 10006;
    public static final int REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE = 10007;
    public static final int REQUEST_CODE_MEMBER_INFO_DELETE_FILE = 10008;
    public static final int REQUEST_CODE_MEMBER_INFO_CHANGE_FILE = 10009;
    public static final int REQUEST_CODE_MEMBER_INFO_PHOTOS = 10010;
    public static final int REQUEST_CODE_MEMBER_IDEALTYPE = 10011;
    public static final int REQUEST_CODE_MEMBER_UPDATE_LOCATION = 10012;
    public static final int REQUEST_CODE_MEMBER_VISITOR = 10013;
    public static final int REQUEST_CODE_MEMBER_FIRST_TYPE = 10014;
    public static final int REQUEST_CODE_MEMBER_KEYWORD = 10015;
    public static final int REQUEST_CODE_MEMBER_KEYWORD_REG = 10016;
    public static final int REQUEST_CODE_MEMBER_KEYWORD_DEL = 10017;
    public static final int REQUEST_CODE_MEMBER_KEYWORD_REFRESH = 10018;
    public static final int REQUEST_CODE_MEMBER_OUT = 10019;
    public static final int REQUEST_CODE_MEMBER_ACCOUNT_STATUS = 10020;
    public static final int REQUEST_CODE_MEMBER_ACCOUNT_STOP = 10021;
    public static final int REQUEST_CODE_MEMBER_PUSH = 10022;
    public static final int REQUEST_CODE_MEMBER_PUSH_HEY = 10023;
    public static final int REQUEST_CODE_MEMBER_PUSH_CHAT = 10024;
    public static final int REQUEST_CODE_MEMBER_BLOCK_LIST = 10025;
    public static final int REQUEST_CODE_MEMBER_BLOCK_DEL = 10026;
    public static final int REQUEST_CODE_MEMBER_BLOCK_ADD = 10027;
    public static final int REQUEST_CODE_MEMBER_SPEAK = 10028;
    public static final int REQUEST_CODE_MEMBER_CHAT_LIST = 10029;
    public static final int REQUEST_CODE_MEMBER_PUSH_DENY = 10030;
    public static final int REQUEST_CODE_MEMBER_CHANGE_TOK = 10031;


    /**
     * A separate 9xxxx block holds 90001 to 90008. It stays clear of PAY at 91001, which uses a
     * different thousand.
     */
    public static final int REQUEST_CODE_MAIN_CHECK_ESTIMATE = 90001;
    public static final int REQUEST_CODE_MAIN_DONE_ESTIMATE = 90002;
    public static final int REQUEST_CODE_MAIN_EVENT = 90003;
    public static final int REQUEST_CODE_MAIN_RESTRAIN = 90004;
    public static final int REQUEST_CODE_MAIN_RESTRAIN_OK = 90005;
    public static final int REQUEST_CODE_MAIN_ATTEND = 90006;
    public static final int REQUEST_CODE_MAIN_ATTEND_OK = 90007;
    public static final int REQUEST_CODE_MAIN_TOK_TIMER = 90008;

    /**
     * At 9999 this is the only four-digit request number, and it falls below NONE and every
     * five-digit range.
     */
    public static final int REQUEST_CODE_APP_VERSION = 9999;

    /**
     * This value and the two FREE codes below are six digits, so they lie above every five-digit
     * range.
     */
    public static final int REQUEST_CODE_GCM_ID = 101001;
    public static final int REQUEST_CODE_FREE_BALLON = 102001;
    public static final int REQUEST_CODE_FREE_CHANGE = 102002;
    /**
     * 91001 lies in the 9xxxx space next to the MAIN block but outside the 90001 to 90008 run.
     */
    public static final int REQUEST_CODE_PAY = 91001;


    /**
     * The leading digit 2 is used only here. MYITEM on the next line is the only 5xxxx value.
     */
    public static final int REQUEST_CODE_MENU_LEFT = 20001;
    public static final int REQUEST_CODE_MYITEM = 50001;

    /**
     * The ITEM group uses 4xxxx, and GLASS_USE and GLASS_BILL are consecutive.
     */
    public static final int REQUEST_CODE_ITEM_GLASS_USE = 40001;
    public static final int REQUEST_CODE_ITEM_GLASS_BILL = 40002;

    /**
     * MATCHING codes occupy 30001 to 30008 contiguously.
     */
    public static final int REQUEST_CODE_MATCHING_SEARCH = 30001;
    public static final int REQUEST_CODE_MATCHING_SEND_HEY = 30002;
    public static final int REQUEST_CODE_MATCHING_RECV_HEY = 30003;
    public static final int REQUEST_CODE_MATCHING_DEL_HEY = 30004;
    public static final int REQUEST_CODE_MATCHING_IDEALTYPE = 30005;
    public static final int REQUEST_CODE_MATCHING_UNMEET_PERSON = 30006;
    public static final int REQUEST_CODE_MATCHING_UNMEET_PERSON_INFO = 30007;
    public static final int REQUEST_CODE_MATCHING_TOK = 30008;

    /**
     * CHAT codes run from 70001 to 70014 with no gaps, so the next free chat value is 70015.
     */
    public static final int REQUEST_CODE_CHAT_SEND = 70001;
    public static final int REQUEST_CODE_CHAT_SENDIMAGE = 70002;
    public static final int REQUEST_CODE_CHAT_OUT = 70003;
    public static final int REQUEST_CODE_CHAT_READ_YOURMSG = 70004;
    public static final int REQUEST_CODE_CHAT_ARRIVED = 70005;
    public static final int REQUEST_CODE_CHAT_RESEND = 70006;
    public static final int REQUEST_CODE_CHAT_CANCEL = 70007;
    public static final int REQUEST_CODE_CHAT_BLOCK = 70008;
    public static final int REQUEST_CODE_CHAT_MYUNREAD = 70009;
    public static final int REQUEST_CODE_CHAT_POLLING = 70010;
    public static final int REQUEST_CODE_CHAT_CHECK_PAID = 70011;
    public static final int REQUEST_CODE_CHAT_CHECK_HEART = 70012;
    public static final int REQUEST_CODE_CHAT_PAID_OPEN = 70013;
    public static final int REQUEST_CODE_CHAT_REQ_OPEN = 70014;




    /**
     * ALARM codes take 60001 to 60005 in the 6xxxx space.
     */
    public static final int REQUEST_CODE_ALARM = 60001;
    public static final int REQUEST_CODE_ALARM_BACK_OK = 60002;
    public static final int REQUEST_CODE_ALARM_SPEAK_OK = 60003;
    public static final int REQUEST_CODE_ALARM_READ = 60004;
    public static final int REQUEST_CODE_ALARM_DELETE = 60005;


    /**
     * BOARD codes fill 80001 to 80007, the last range in the class, so the next free board value
     * is 80008.
     */
    public static final int REQUEST_CODE_BOARD_DECLARE = 80001;
    public static final int REQUEST_CODE_BOARD_WRITE_QNA = 80002;
    public static final int REQUEST_CODE_BOARD_LIST_QNA = 80003;
    public static final int REQUEST_CODE_BOARD_DELETE_QNA = 80004;
    public static final int REQUEST_CODE_BOARD_LIST_FAQ = 80005;
    public static final int REQUEST_CODE_BOARD_LIST_EVENT = 80006;
    public static final int REQUEST_CODE_BOARD_LIST_VIEW = 80007;
}
