/*
 * Stores chat messages in a local SQLite table and reads them back as TextComment objects. The
 * helper opens the database file DatingHey at schema version 7. onCreate builds the table, and
 * onUpgrade drops and rebuilds it. insertComment and updateComment map a TextComment's fields to
 * columns, selectComments maps rows of a caller-written query back by column position, and update,
 * delete and getAllCounts work on the table directly. Every data method is synchronized on the
 * helper, and all but selectComments run inside a transaction that rolls back unless it is marked
 * successful.
 */
package co.kr.welbevik.hey;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat 메세지를 Local DB에 저장, 읽기
 */
public class TextChatDBHelper extends SQLiteOpenHelper {

    /**
     * A single table holds the messages of every room; the room column keeps the conversations
     * apart.
     */
    public final static String TABLE_NAME = "tx_textChat";

    /**
     * Column names used by the create statement and the ContentValues; updateComment's where
     * clause spells room and idx literally, so renaming those columns means changing that string
     * too.
     */
    public static final String KEY_IDX = "idx";
    public static final String KEY_WEBIDX = "webidx";
    public static final String KEY_ROOM = "room";
    public static final String KEY_ALIGNTYPE = "alignType";
    public static final String KEY_FROMNICK = "userFromNick";
    public static final String KEY_FROM = "userFrom";
    public static final String KEY_TO = "userTo";
    public static final String KEY_DATE = "date";
    public static final String KEY_TIME = "time";
    public static final String KEY_PROFILE = "profile";
    public static final String KEY_PICTURE = "picture";
    public static final String KEY_MSG = "msg";
    public static final String KEY_UNREAD = "unread";
    public static final String KEY_SENDFAIL = "sendFail";

    /**
     * Opens the database file named DatingHey at version 7; when an installed file has a lower
     * version, Android calls onUpgrade, which here discards all stored messages.
     */
    public TextChatDBHelper(Context context) {
        super(context, "DatingHey", null, 7);
    }

    /**
     * The same helper, with every SQLiteOpenHelper argument supplied by the caller.
     */
    public TextChatDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Every column besides idx is TEXT, so insertComment stores the align type, unread and
            // send fail integers with text affinity, and selectComments turns them back with
            // getInt. The column order here is the order SELECT * returns.
            String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_NAME + " ("
                    + KEY_IDX + " integer primary key autoincrement not null, "
                    + KEY_WEBIDX + " TEXT, "
                    + KEY_ROOM + " TEXT, "
                    + KEY_ALIGNTYPE + " TEXT, "
                    + KEY_FROMNICK + " TEXT, "
                    + KEY_FROM + " TEXT, "
                    + KEY_TO + " TEXT, "
                    + KEY_DATE + " TEXT, "
                    + KEY_TIME + " TEXT, "
                    + KEY_PROFILE + " TEXT, "
                    + KEY_PICTURE + " TEXT, "
                    + KEY_UNREAD + " TEXT, "
                    + KEY_SENDFAIL + " TEXT, "
                    + KEY_MSG + " TEXT "
                    + ")";
            db.execSQL(CREATE_TABLE);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Upgrading from any older version drops the whole table, so saved messages are lost
            // and the following onCreate starts an empty one.
            String DROP_TABLE = String.format("DROP TABLE IF EXISTS '%s';", TABLE_NAME);
            db.execSQL(DROP_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the drop failed; IF NOT EXISTS then leaves an existing table untouched.
        onCreate(db);
    }


    /**
     * Inserts one message and returns the new idx row id, or -1 when the insert fails or throws
     * SQLException. Room is written only here, since updateComment uses it only to match rows.
     */
    public synchronized long insertComment(TextComment dataComment) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();
        long latestID = -1;
        // It's a good idea to wrap our insert in a transaction. This helps with performance and ensures
        // consistency of the database.
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(KEY_WEBIDX, dataComment.getMsgIdx());
            values.put(KEY_ROOM, dataComment.getChatRoom());
            values.put(KEY_ALIGNTYPE, dataComment.getAlignType());
            values.put(KEY_FROMNICK, dataComment.getFromNick());
            values.put(KEY_FROM, dataComment.getFromUser());
            values.put(KEY_TO, dataComment.getToUser());
            values.put(KEY_DATE, dataComment.getDateLine());
            values.put(KEY_TIME, dataComment.getTimeLine());
            values.put(KEY_PROFILE, dataComment.getProfileUrl());
            values.put(KEY_PICTURE, dataComment.getPictureUrl());
            values.put(KEY_MSG, dataComment.getComment());
            values.put(KEY_UNREAD, dataComment.getUnread());
            values.put(KEY_SENDFAIL, dataComment.getSendFail());

            ///Get Last RowID
            latestID = db.insert(TABLE_NAME, null, values);

            // Without this mark endTransaction rolls the insert back, so a throw before this point
            // leaves no row.
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {

            db.endTransaction();
            // The database is closed after each call, and the next method reopens it through
            // getWritableDatabase.
            db.close();
        }

        return latestID;
    }

    /**
     * Runs whatever SQL the caller passes and reads each row by column position, not by name: 0
     * idx, 1 web index, 2 room, 3 align type, 4 sender, 5 receiver, 6 date, 7 time, 8 profile, 9
     * picture, 10 message, 11 nickname, 12 unread, 13 send fail. The query must select columns in
     * that order. An empty result gives an empty list, and a SQLException gives the rows read so
     * far, never null.
     */
    public synchronized List<TextComment> selectComments(String query) {
        List<TextComment> commentList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = getWritableDatabase();
            c = db.rawQuery(query, null);
            if (c == null)
                return commentList;
            // moveToFirst is false for an empty result, so the do-while body runs only when a
            // first row exists.
            if (c.moveToFirst()) {
                do {
                    int dbIdx = c.getInt(0);
                    String webIdx = c.getString(1);
                    String chatRoom = c.getString(2);
                    int type = c.getInt(3);
                    String fromUser = c.getString(4);
                    String toUser = c.getString(5);
                    String dateLine = c.getString(6);
                    String timeLine = c.getString(7);
                    String userProfilePath = c.getString(8);
                    String userPicturePath = c.getString(9);
                    String comment = c.getString(10);
                    String fromUserNick = c.getString(11);
                    int unRead = c.getInt(12);
                    int sendFail = c.getInt(13);
                    TextComment dataComment = new TextComment();
                    dataComment.setLocalDBIdx(dbIdx);
                    dataComment.setMsgIdx(webIdx);
                    dataComment.setAlignType(type);
                    dataComment.setChatRoom(chatRoom);
                    dataComment.setFromNick(fromUserNick);
                    dataComment.setFromUser(fromUser);
                    dataComment.setToUser(toUser);
                    dataComment.setComment(comment);
                    dataComment.setDateLine(dateLine);
                    dataComment.setTimeLine(timeLine);
                    dataComment.setProfileUrl(userProfilePath);
                    dataComment.setPictureUrl(userPicturePath);
                    dataComment.setUnread(unRead);
                    dataComment.setSendFail(sendFail);
                    commentList.add(dataComment);
                } while (c.moveToNext());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return commentList;
    }

    /**
     * Writes every field except room into the row whose room and idx both match the comment.
     * getLocalDBIdx must therefore hold an id from insertComment or selectComments; with the
     * default -1 no row matches. Returns the number of rows changed, which is 0 when nothing
     * matches or a SQLException is thrown.
     */
    public synchronized int updateComment(TextComment dataComment) {
        // updating row
        int updateCount = 0;
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(KEY_WEBIDX, dataComment.getMsgIdx());
            values.put(KEY_ALIGNTYPE, dataComment.getAlignType());
            values.put(KEY_FROMNICK, dataComment.getFromNick());
            values.put(KEY_FROM, dataComment.getFromUser());
            values.put(KEY_TO, dataComment.getToUser());
            values.put(KEY_DATE, dataComment.getDateLine());
            values.put(KEY_TIME, dataComment.getTimeLine());
            values.put(KEY_PROFILE, dataComment.getProfileUrl());
            values.put(KEY_PICTURE, dataComment.getPictureUrl());
            values.put(KEY_MSG, dataComment.getComment());
            values.put(KEY_UNREAD, dataComment.getUnread());
            values.put(KEY_SENDFAIL, dataComment.getSendFail());

            // idx is bound as text, but the integer column's affinity makes SQLite compare
            // numerically, so "12" matches row 12.
            String[] selectionArgs = {dataComment.getChatRoom(), String.valueOf(dataComment.getLocalDBIdx())};
            // updating row
            updateCount = db.update(TABLE_NAME, values, "room=? AND idx=? ",
                    selectionArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return updateCount;
    }

    /**
     * Applies the caller's values and where clause to the table inside a transaction and discards
     * the changed-row count; a null whereClause updates every row.
     */
    public synchronized void update(ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            // updating row
            db.update(TABLE_NAME, values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Deletes the rows matching whereString and whereArgs; passing null for whereString removes
     * every message in the table.
     */
    public synchronized void delete(String whereString, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete(TABLE_NAME, whereString, whereArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * Counts rows by running SELECT * over the whole table and reading the cursor's count. Returns
     * 0 when the query throws SQLException.
     */
    public synchronized int getAllCounts() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        int count = 0;
        try {
            String countQuery = "SELECT * FROM " + TABLE_NAME;
            db.beginTransaction();
            c = db.rawQuery(countQuery, null);
            count = c.getCount();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (c != null) {
                c.close();
            }
        }

        return count;
    }
}
