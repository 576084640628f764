/*
 * init must run before getInstance, which otherwise returns null; BaseApplication calls it at
 * startup. Writes replace whole rows keyed by user_id. Reads rebuild User_detailInfo objects from
 * the eight stored columns by position. getUserInfoById turns a stored user into the Rong UserInfo
 * that ConversationActivity pushes to Rong's cache.
 */
package com.selvolin.cijian.live.im.other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.selvolin.cijian.live.entity.User_detailInfo;

import java.util.ArrayList;

import io.rong.imlib.model.UserInfo;

/**
 * 好友和自己的资料，按user_id存在SQLite里，离线时也能显示。
 */
public class DemoContext {

    private static final String TABLE = "userinfos";
    /**
     * The order here must match the getString indices in query and the columns in the CREATE
     * statement; adding a column means changing all three.
     */
    private static final String[] COLUMNS = {"user_id", "name", "gender", "birthday", "location",
            "signature", "label", "headimage_thumb"};

    private static DemoContext instance;
    private final SQLiteOpenHelper mHelper;

    private DemoContext(Context context) {
        // Database version 1. Raising it would run the empty onUpgrade, which leaves the existing
        // table as it is.
        mHelper = new SQLiteOpenHelper(context, "cijian_users.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // user_id being the primary key is what lets CONFLICT_REPLACE overwrite an
                // existing user.
                db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT PRIMARY KEY, name TEXT, gender TEXT,"
                        + " birthday TEXT, location TEXT, signature TEXT, label TEXT, headimage_thumb TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static void init(Context context) {
        // Uses the application context, so the long-lived helper holds no activity. Calling init
        // again swaps in a new helper.
        instance = new DemoContext(context.getApplicationContext());
    }

    public static DemoContext getInstance() {
        return instance;
    }

    /**
     * Stores only eight fields; headimage and backimage are dropped.
     */
    public void insertOrReplaceUserInfos(User_detailInfo user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.getUser_id());
        values.put("name", user.getName());
        values.put("gender", user.getGender());
        values.put("birthday", user.getBirthday());
        values.put("location", user.getLocation());
        values.put("signature", user.getSignature());
        values.put("label", user.getLabel());
        values.put("headimage_thumb", user.getHeadimage_thumb());
        // On a duplicate user_id, the whole row is replaced; for example, saving a user again with
        // a new name overwrites the old name.
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteUserInfos() {
        // A null where clause deletes every row in the table.
        mHelper.getWritableDatabase().delete(TABLE, null, null);
    }

    public void deleteUserInfo(String userId) {
        mHelper.getWritableDatabase().delete(TABLE, "user_id = ?", new String[]{userId});
    }

    public ArrayList<User_detailInfo> getFriendList() {
        return query(null, null);
    }

    public User_detailInfo getUserInfosById(String userId) {
        ArrayList<User_detailInfo> users = query("user_id = ?", new String[]{userId});
        // Because user_id is unique, the query yields zero or one row.
        return users.isEmpty() ? null : users.get(0);
    }

    public UserInfo getUserInfoById(String userId) {
        User_detailInfo user = getUserInfosById(userId);
        if (user == null) {
            return null;
        }
        // Uri.parse throws on null, so a missing thumbnail is parsed from an empty string instead.
        return new UserInfo(user.getUser_id(), user.getName(),
                Uri.parse(user.getHeadimage_thumb() == null ? "" : user.getHeadimage_thumb()));
    }

    private ArrayList<User_detailInfo> query(String selection, String[] args) {
        ArrayList<User_detailInfo> users = new ArrayList<User_detailInfo>();
        // A null selection returns all rows, in no guaranteed order.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                User_detailInfo user = new User_detailInfo();
                user.setUser_id(cursor.getString(0));
                user.setName(cursor.getString(1));
                user.setGender(cursor.getString(2));
                user.setBirthday(cursor.getString(3));
                user.setLocation(cursor.getString(4));
                user.setSignature(cursor.getString(5));
                user.setLabel(cursor.getString(6));
                user.setHeadimage_thumb(cursor.getString(7));
                users.add(user);
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return users;
    }
}
