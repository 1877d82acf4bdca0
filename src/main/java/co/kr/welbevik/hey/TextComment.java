/*
 * Holds one chat message: sender, receiver, room, text, date and time strings, image links, and
 * read and send state. TextChatDBHelper persists most of these fields. The message type, upload
 * file source and the two sizes only travel inside the object and its Parcel. Being Parcelable
 * lets a message pass between Android components, and writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package co.kr.welbevik.hey;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Chatting Message Data Class
 */
public class TextComment implements Parcelable {
    /**
     * Local table id, -1 until it is set from insertComment or a row read back; SQLite
     * autoincrement ids start at 1, so -1 matches no stored row.
     */
    private long localDBIdx = -1;
    /**
     * Message index stored in the webidx column.
     */
    private String msgIdx = "";

    public static String MSG_CHAT = "1000";
    public static String MSG_SPEAK = "1001";
    public static String MSG_TIMELINE = "1002";

    /**
     * Not written by TextChatDBHelper, so messages read back from the table keep this MSG_CHAT
     * default.
     */
    private String msgType = MSG_CHAT;

    private String chatRoom = "";
    private String fromUser = "";
    private String fromNick = "";
    private String toUser = "";
    private String comment = "";
    private String dateLine = "";
    private String timeLine = "";
    private String userProfileUrl = "";
    private String userPictureUrl = "";
    private String uploadFileSrc = "";    // upload file source
    /**
     * Transfer sizes, carried through the Parcel but not stored in the table.
     */
    private long maxSize = 1;
    private long currentSize = 0;


    // alignment types: left, right, timeline
    public static int Comment_Left = 0;
    public static int Comment_Right = 1;
    public static int Comment_Timeline = 2;

    /**
     * Values for sendFail; a new message starts at SEND_SUCCESS, 0.
     */
    public static int SEND_SUCCESS = 0;
    public static int SEND_FAIL = 1;

    public static final int MSG_NONE = 0;
    public static final int MSG_READ = 1;
    public static final int MSG_UNREAD = 2;
    public static final int MSG_SEND = 3;

    /**
     * Defaults to 0, the value of Comment_Left, and is persisted in the alignType column.
     */
    private int alignType;
    private int unread = 0;
    private int sendFail = SEND_SUCCESS;

    /**
     * Builds a message from align type, text, date and time; every other field keeps its default,
     * for example localDBIdx -1 and sendFail SEND_SUCCESS.
     */
    public TextComment(int alignType, String comment, String date, String time) {
        this.alignType = alignType;
        this.dateLine = date;
        this.timeLine = time;
        setComment(comment);
    }

    public TextComment() {
    }

    /**
     * Android uses CREATOR to rebuild messages from a Parcel, one object or an array at a time.
     */
    public static final Parcelable.Creator<TextComment> CREATOR = new Parcelable.Creator<TextComment>() {
        @Override
        public TextComment createFromParcel(Parcel src) {
            return new TextComment(src);
        }

        @Override
        public TextComment[] newArray(int size) {
            return new TextComment[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel writes them: 18 values, made up of three
     * longs, 12 strings and three ints. A new field has to be added to both at the same position,
     * or every later value lands in the wrong field.
     */
    public TextComment(Parcel src) {
        localDBIdx = src.readLong();
        msgIdx = src.readString();
        msgType = src.readString();
        alignType = src.readInt();
        chatRoom = src.readString();
        fromUser = src.readString();
        fromNick = src.readString();
        toUser = src.readString();
        comment = src.readString();
        dateLine = src.readString();
        timeLine = src.readString();
        userProfileUrl = src.readString();
        userPictureUrl = src.readString();
        uploadFileSrc = src.readString();
        maxSize = src.readLong();
        currentSize = src.readLong();
        unread = src.readInt();
        sendFail = src.readInt();
    }

    public void setChatRoom(String roomName) {
        this.chatRoom = roomName;
    }

    public String getChatRoom() {
        return this.chatRoom;
    }

    public void setAlignType(int align) {
        this.alignType = align;
    }

    public int getAlignType() {
        return this.alignType;
    }

    public void setFromUser(String username) {
        this.fromUser = username;
    }

    public String getFromUser() {
        return this.fromUser;
    }

    public void setToUser(String username) {
        this.toUser = username;
    }

    public String getToUser() {
        return this.toUser;
    }

    public void setDateLine(String date) {
        this.dateLine = date;
    }

    public String getDateLine() {
        return this.dateLine;
    }

    public void setTimeLine(String time) {
        this.timeLine = time;
    }

    public String getTimeLine() {
        return this.timeLine;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return this.comment;
    }

    public void setProfileUrl(String url) {
        this.userProfileUrl = url;
    }

    public String getProfileUrl() {
        return this.userProfileUrl;
    }

    public void setPictureUrl(String url) {
        this.userPictureUrl = url;
    }

    public String getPictureUrl() {
        return this.userPictureUrl;
    }

    public void setMsgType(String type) {
        this.msgType = type;
    }

    public String getMsgType() {
        return this.msgType;
    }

    public void setMsgIdx(String idx) {
        this.msgIdx = idx;
    }

    public String getMsgIdx() {
        return this.msgIdx;
    }

    public void setFromNick(String nickname) {
        this.fromNick = nickname;
    }

    public String getFromNick() {
        return this.fromNick;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public long getMaxSize() {
        return this.maxSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getCurrentSize() {
        return this.currentSize;
    }

    public void setUploadFile(String srcFile) {
        this.uploadFileSrc = srcFile;
    }

    public String getUploadFile() {
        return this.uploadFileSrc;
    }

    public void setLocalDBIdx(long idx) {
        this.localDBIdx = idx;
    }

    public long getLocalDBIdx() {
        return this.localDBIdx;
    }

    public void setUnread(int isUnread) {
        this.unread = isUnread;
    }

    public int getUnread() {
        return this.unread;
    }

    public void setSendFail(int sendFlag) {
        this.sendFail = sendFlag;
    }

    public int getSendFail() {
        return this.sendFail;
    }

    /**
     * 0 because the message holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor's order; a null string written here is read back as null
     * rather than the empty-string default.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(localDBIdx);
        dest.writeString(msgIdx);
        dest.writeString(msgType);
        dest.writeInt(alignType);
        dest.writeString(chatRoom);
        dest.writeString(fromUser);
        dest.writeString(fromNick);
        dest.writeString(toUser);
        dest.writeString(comment);
        dest.writeString(dateLine);
        dest.writeString(timeLine);
        dest.writeString(userProfileUrl);
        dest.writeString(userPictureUrl);
        dest.writeString(uploadFileSrc);
        dest.writeLong(maxSize);
        dest.writeLong(currentSize);
        dest.writeInt(unread);
        dest.writeInt(sendFail);
    }
}
