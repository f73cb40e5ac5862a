package com.sollenex.android.data.db.dao.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensara.framework.AppContext;
import com.sollenex.android.community.model.Draft;

import java.util.ArrayList;
import java.util.List;

/**
 * The drafts kept on the device (the local part of the draft box): one row of the DRAFT table per
 * draft, newest first. Local drafts have type 0; the server's drafts (type 1) are not stored here.
 */
public class DraftDaoClient {

    private static final String TABLE = "DRAFT";
    private static DraftDaoClient instance;

    private final SQLiteOpenHelper helper;

    private DraftDaoClient(Context context) {
        helper = new SQLiteOpenHelper(context, "draft.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER,"
                        + " TITLE TEXT, TEXT TEXT, IMAGE_NAME TEXT, RETWEET_STATUS TEXT, TIMESTAMP INTEGER,"
                        + " ORIGINAL INTEGER, IS_PRIVATE INTEGER, LEGAL_USER_VISIBLE INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DraftDaoClient getInstance() {
        if (instance == null) {
            instance = new DraftDaoClient(AppContext.get());
        }
        return instance;
    }

    /**
     * Every local draft, the most recently saved first.
     */
    public List<Draft> getAllDraft() {
        List<Draft> drafts = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "TIMESTAMP DESC");
        try {
            while (cursor.moveToNext()) {
                Draft draft = new Draft();
                draft.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                draft.setType(cursor.getInt(cursor.getColumnIndexOrThrow("TYPE")));
                draft.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("TITLE")));
                draft.setText(cursor.getString(cursor.getColumnIndexOrThrow("TEXT")));
                draft.setImageName(cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_NAME")));
                draft.setRetweetStatus(cursor.getString(cursor.getColumnIndexOrThrow("RETWEET_STATUS")));
                draft.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("TIMESTAMP")));
                draft.setOriginal(cursor.getInt(cursor.getColumnIndexOrThrow("ORIGINAL")) != 0);
                draft.setPrivate(cursor.getInt(cursor.getColumnIndexOrThrow("IS_PRIVATE")) != 0);
                draft.setLegalUserVisible(cursor.getInt(cursor.getColumnIndexOrThrow("LEGAL_USER_VISIBLE")) != 0);
                drafts.add(draft);
            }
        } finally {
            cursor.close();
        }
        return drafts;
    }

    /**
     * Stores a draft: a draft whose id is set replaces the row of that id (the editor saves its
     * session's draft again and again under one id), a draft without id gets a new row. A draft
     * without timestamp is stamped with the time of saving.
     */
    public void saveDraft(Draft draft) {
        ContentValues values = new ContentValues();
        if (draft.getId() != 0) {
            values.put("_id", draft.getId());
        }
        values.put("TYPE", draft.getType());
        values.put("TITLE", draft.getTitle());
        values.put("TEXT", draft.getText());
        values.put("IMAGE_NAME", draft.getImageName());
        values.put("RETWEET_STATUS", draft.getRetweetStatus());
        values.put("TIMESTAMP", draft.getTimestamp() != 0 ? draft.getTimestamp() : System.currentTimeMillis());
        values.put("ORIGINAL", draft.isOriginal() ? 1 : 0);
        values.put("IS_PRIVATE", draft.isPrivate() ? 1 : 0);
        values.put("LEGAL_USER_VISIBLE", draft.isLegalUserVisible() ? 1 : 0);
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the local draft with this id; an unknown id removes nothing.
     */
    public void delete(long id) {
        helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }
}
