/*
 * Stores chat contacts and conversation threads in a local SQLite database with one table for
 * each. The threads table is keyed by an integer chatId and the contacts table by a text userId.
 * Insert methods first query for an existing row by key, then insert or update so that a key never
 * gets two rows. Query methods return open cursors that the caller must close. A schema version
 * change drops both tables and recreates them empty.
 */
package com.norbetix.polycab.employee.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ChatDatabaseHelper extends SQLiteOpenHelper{

    /**
     * Opens the database file at schema version 5; raising that number makes onUpgrade run on the
     * next open.
     */
    public ChatDatabaseHelper(Context context) {
        super(context, "MyDBContacts.db", null, 5);
    }

    /**
     * Sets lastMessageOn on the thread matching chatId and returns true whether or not a row
     * matched. chatId is also written with the value it is matched on, so the key stays the same.
     */
    public boolean updateLastMessageOn (String chatId, String lastMessageOn)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(THREADS_COLUMN_LAST_MESSAGE_ON, lastMessageOn);
        contentValues.put(THREADS_COLUMN_CHAT_ID, chatId);
        db.update(THREADS_TABLE_NAME, contentValues, THREADS_COLUMN_CHAT_ID + "=?", new String[]{chatId});
        return true;
    }

    /**
     * Same pattern as updateLastMessageOn, but for the status column; it returns true even when no
     * thread has this chatId.
     */
    public boolean updateStatus (String chatId, String statusUpdate)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(THREADS_COLUMN_STATUS, statusUpdate);
        contentValues.put(THREADS_COLUMN_CHAT_ID, chatId);
        db.update(THREADS_TABLE_NAME, contentValues, THREADS_COLUMN_CHAT_ID + "=?", new String[]{chatId});
        return true;
    }

    /**
     * Empties the contacts table but keeps its schema, then closes the connection this helper
     * holds.
     */
    public void deleteContacts()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM contacts");
        db.close();
    }

    public void deleteThreads()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM threads");
        db.close();
    }

    /**
     * Returns every thread in no set order, leaving the cursor open for the caller to close.
     */
    public Cursor getAllThreads()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from threads", null);
        return res;
    }

    /**
     * lastMessageOn has text affinity, so rows are ordered by comparing the stored values as
     * strings, newest first only when values of equal length are compared.
     */
    public Cursor getThreadsByLastMessage()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from threads order by lastMessageOn desc", null);
        return res;
    }

    public Cursor getContactByUserId(String userId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM contacts where userId = ?", new String[] {userId});
        return res;
    }

    /**
     * Logs the id, then builds the query from an int, so no argument binding is needed;
     * insertOrUpdateThread uses this lookup to decide between update and insert.
     */
    public Cursor getThreadByChatId(int id)
    {
        Log.e("DBHelper - getParicularThread", "id = " + id);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from threads where chatId =" + id, null);
        return res;
    }

    /**
     * Same lookup as getThreadByChatId, but chatId comes as a string and is bound as a query
     * argument.
     */
    public Cursor findThreadByChatId(String chatId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM threads where chatId = ?", new String[] {chatId});
        return res;
    }

    /**
     * Inserts only when no contact with this userId exists, so an existing contact's name and
     * email are left unchanged. The lookup cursor is closed before returning, and the method
     * returns true in every case.
     */
    public boolean insertContact (String userId, String name, String emailId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTACTS_COLUMN_NAME, name);
        contentValues.put(CONTACTS_COLUMN_ID, userId);
        contentValues.put(CONTACTS_COLUMN_EMAIL_ID, emailId);
        Cursor cursor = getContactByUserId(userId);
        if(cursor == null || cursor.getCount() == 0) {
            db.insert(CONTACTS_TABLE_NAME, null, contentValues);
        }
        if(cursor != null) {
            cursor.close();
        }
        return true;
    }

    /**
     * Upserts one thread. If a row with chatId exists, all non-key columns are overwritten;
     * otherwise a row is inserted. For example, chatId 42 is matched as "42" in the update. It
     * returns true in every case.
     */
    public boolean insertOrUpdateThread (int chatId, String subject, String fromUserId, String toUserId, String status, String lastMessageOn, String spaNo, String spaExpiry, String lmeNote)
    {
        Log.e("DBHelper","insertThreads........................ chatId....... " + chatId);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(THREADS_COLUMN_SUBJECT, subject);
        contentValues.put(THREADS_COLUMN_FROM_USER_ID, fromUserId);
        contentValues.put(THREADS_COLUMN_TO_USER_ID, toUserId);
        contentValues.put(THREADS_COLUMN_STATUS, status);
        contentValues.put(THREADS_COLUMN_LAST_MESSAGE_ON, lastMessageOn);
        contentValues.put(THREADS_COLUMN_SPA_NO, spaNo);
        contentValues.put(THREADS_COLUMN_SPA_EXPIRY, spaExpiry);
        contentValues.put(THREADS_COLUMN_LME_NOTE, lmeNote);
        Cursor cursor = getThreadByChatId(chatId);
        if(cursor != null && cursor.getCount() > 0) {
            db.update(THREADS_TABLE_NAME, contentValues, THREADS_COLUMN_CHAT_ID + "=?", new String[]{chatId+""});
        }
        else {
            contentValues.put(THREADS_COLUMN_CHAT_ID, chatId);
            db.insert(THREADS_TABLE_NAME, null, contentValues);
        }
        if(cursor != null) {
            cursor.close();
        }
        return true;
    }


    /**
     * Called once when the database file is first created; declares the columns that the constants
     * at the bottom name.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("DBHelper","onCreate");
        db.execSQL(
                "create table contacts " +
                        "(userId text primary key, name text, emailId text)"
        );

        db.execSQL(
                "create table threads " +
                        "(chatId integer primary key, subject text, fromUserId text, toUserId text, status text, lastMessageOn text, spaNo text, spaExpiry text, lmeNote text)"
        );
    }

    /**
     * Drops both tables and rebuilds them through onCreate, so every stored contact and thread is
     * lost on any version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("DBHelper","onUpgrade");
        Log.e("DBHelper", "oldVersion = " + oldVersion);
        Log.e("DBHelper", "newVersion = " + newVersion);
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS threads");
        onCreate(db);

    }

    /**
     * These names must match the columns created in onCreate, since the insert and update methods
     * address columns through them while the raw queries spell the names out.
     */
    public static final String CONTACTS_TABLE_NAME = "contacts";
    public static final String CONTACTS_COLUMN_NAME = "name";
    public static final String CONTACTS_COLUMN_ID = "userId";
    public static final String CONTACTS_COLUMN_EMAIL_ID = "emailId";

    public static final String THREADS_TABLE_NAME = "threads";
    public static final String THREADS_COLUMN_CHAT_ID = "chatId";
    public static final String THREADS_COLUMN_SUBJECT = "subject";
    public static final String THREADS_COLUMN_FROM_USER_ID = "fromUserId";
    public static final String THREADS_COLUMN_TO_USER_ID = "toUserId";
    public static final String THREADS_COLUMN_STATUS = "status";
    public static final String THREADS_COLUMN_LAST_MESSAGE_ON = "lastMessageOn";
    public static final String THREADS_COLUMN_SPA_NO = "spaNo";
    public static final String THREADS_COLUMN_SPA_EXPIRY = "spaExpiry";
    public static final String THREADS_COLUMN_LME_NOTE = "lmeNote";
}
