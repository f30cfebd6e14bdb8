/*
 * Keeps a local SQLite record of submitted requests, one row per document number, in a database
 * file shared with SearchRequestDb. getInstance builds a single helper whose constructor opens the
 * writable database on a helper thread, waits for it, creates the RecentRequest table if absent
 * and compiles the reusable insert statement, and all other methods need both steps done. Rows
 * written by insertRecentRequest carry the current time; the two lookups return rows as string
 * maps, and deleteRecentRequest removes one row by user, module and document number.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.remote.codec.JsonCodec;

import com.norbetix.xmw.clientStruct.DrateTorPost;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

public class RecentRequestDb extends 
SQLiteOpenHelper implements Runnable{
    private static RecentRequestDb instance;
    /**
     * Set by run on the loader thread; once the constructor returns normally it is non-null for
     * every later call.
     */
    private SQLiteDatabase database;
    //Thread that opens the writable database
    Thread loaderThread;
    //ref of context
    Context context;


    private RecentRequestDb(Context context) {
        // Same file name and version as SearchRequestDb, so both helpers open one file and each
        // creates only its own table.
        super(context, "xmwcs.db", null, 1);
        //ref of context
        this.context = context;
        //Initialize thread that opens the database
        loaderThread = new Thread(this);
        try{
            Thread.sleep(500);
        }catch(Exception e){}
        // Joining right after start makes this constructor block until the database is open; join,
        // or isAlive returning false, also guarantees that the field written in run is visible
        // here.
        this.loaderThread.start();
        try {
            if (loaderThread.isAlive()) {
                loaderThread.join();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The table is made here and not in the empty onCreate, because SQLiteOpenHelper calls
        // onCreate only when the shared file is new, so only the helper that opened it first would
        // get its table there.
        database.execSQL("CREATE TABLE IF NOT EXISTS RecentRequest ( "
         +RecentRequestColumns.columnUser+" String, "
         +RecentRequestColumns.columnModule+" String, "
         +RecentRequestColumns.columnMaxDocNo+" Integer Primary Key, "
         +RecentRequestColumns.columnTrackerNo+" String, "
         +RecentRequestColumns.columnSubmitDate+" String, "
         +RecentRequestColumns.columnStatus+" String, "
         +RecentRequestColumns.columnSubmittedResponse+" String, "
         +RecentRequestColumns.columnFormType+" String, "
         +RecentRequestColumns.columnFormId+" String, "
         +RecentRequestColumns.columnDrateTorPost+" String, "
         +RecentRequestColumns.columnDocName+" String"
         +" )");
        // Compiled once and reused by every insert; insertRecentSql is static, so it is already
        // built when this runs.
        insertStatement = database.compileStatement(insertRecentSql);
    }
    
    /**
     * Only the first caller's context is used, and that call blocks while the database opens;
     * later calls return the same instance.
     */
    public static RecentRequestDb 
    getInstance(Context context) {
        if(instance==null) {
            instance = new RecentRequestDb(context);
        }
        return instance;
    }
    
    public void deleteRecentRequest (String user, String module, int docNo) {
        String whereClause = RecentRequestColumns.columnUser +" = ?"+" AND "
        +RecentRequestColumns.columnModule+" = ? AND "
        +RecentRequestColumns.columnMaxDocNo+" = ?";
        // docNo is bound as text; max_doc_no's integer affinity converts "42" to 42 before
        // comparing, so the row still matches.
        String[] array = {user, module, docNo+""};
        database.delete("RecentRequest",whereClause, array);
    }
    
    /**
     * Returns each row for the user and module, keyed by the document number read as a double, so
     * document 42 is under "42.0"; an empty map means no rows. Inner maps mix column names such as
     * user and form_type with fixed labels such as MAX_DOC_ID and DOC_SUBMIT_DATE.
     */
    public HashMap queryRecentRequests (String user, String module) {
        HashMap hashMap = new HashMap();
        String[] columns = {RecentRequestColumns.columnUser, RecentRequestColumns.columnModule,
        RecentRequestColumns.columnMaxDocNo, RecentRequestColumns.columnTrackerNo,
        RecentRequestColumns.columnSubmitDate, RecentRequestColumns.columnStatus,
        RecentRequestColumns.columnSubmittedResponse, RecentRequestColumns.columnFormType,
        RecentRequestColumns.columnFormId, RecentRequestColumns.columnDrateTorPost,
        RecentRequestColumns.columnDocName};
        String whereClause = RecentRequestColumns.columnUser +" = ?"+" AND "
        +RecentRequestColumns.columnModule+" = ?";
        String[] whereValue = {user, module};
        // Rows arrive in document-number order, but the HashMap does not keep that order.
        Cursor cursor = database.query("RecentRequest", columns, whereClause, whereValue, null, null, RecentRequestColumns.columnMaxDocNo);
        if(cursor.moveToFirst()) {
            do {
                HashMap hashMapInner = new HashMap();
                // Each value passes through toString, so a NULL column would throw
                // NullPointerException; insertRecentRequest writes no NULLs.
                hashMapInner.put(RecentRequestColumns.columnUser,cursor.getString(0).toString());
                hashMapInner.put(RecentRequestColumns.columnModule,cursor.getString(1).toString());
                hashMapInner.put("MAX_DOC_ID",cursor.getDouble(2)+"");
                hashMapInner.put("TRACER_NO",cursor.getString(3).toString());
                Calendar calendar = Calendar.getInstance();
                // submit_date holds epoch milliseconds as text and is shown in the default time
                // zone as day/month/year without padding; Calendar months count from 0, so March,
                // month 2, prints as 3.
                calendar.setTimeInMillis(Long.parseLong(cursor.getString(4).toString()));
                hashMapInner.put("DOC_SUBMIT_DATE",calendar.get(Calendar.DAY_OF_MONTH)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.YEAR));
                hashMapInner.put("STATUS",cursor.getString(5).toString());
                hashMapInner.put("DOC_SUBMIT_MESSAGE",cursor.getString(6).toString());
                hashMapInner.put(RecentRequestColumns.columnFormType,cursor.getString(7).toString());
                hashMapInner.put("DOC_ID",cursor.getString(8).toString());
                hashMapInner.put(RecentRequestColumns.columnDrateTorPost,cursor.getString(9).toString());
                hashMapInner.put("DOC_NAME",cursor.getString(10).toString());
                hashMap.put(cursor.getDouble(2)+"", hashMapInner);
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
          cursor.close();
        }
        return hashMap;
    }
    
    /**
     * The returned map has the same keys as the inner maps of queryRecentRequests. It is null when
     * no row matches, and the cursor is closed on both paths.
     */
    public HashMap
    findRecentRequest(String user, String module, String docNo) {
        String[] columns = {RecentRequestColumns.columnUser, RecentRequestColumns.columnModule,
        RecentRequestColumns.columnMaxDocNo, RecentRequestColumns.columnTrackerNo,
        RecentRequestColumns.columnSubmitDate, RecentRequestColumns.columnStatus,
        RecentRequestColumns.columnSubmittedResponse, RecentRequestColumns.columnFormType,
        RecentRequestColumns.columnFormId, RecentRequestColumns.columnDrateTorPost,
        RecentRequestColumns.columnDocName};
        String whereClause = RecentRequestColumns.columnUser +" = ?"+" AND "
        +RecentRequestColumns.columnModule+" = ? AND "
        +RecentRequestColumns.columnMaxDocNo+" = ?";
        String[] whereValue = {user, module, docNo};
        Cursor cursor = database.query("RecentRequest", columns, whereClause, whereValue, null, null, RecentRequestColumns.columnMaxDocNo);
        if(cursor.moveToFirst()) {
            HashMap hashMap = new HashMap();
            hashMap.put(RecentRequestColumns.columnUser,cursor.getString(0).toString());
            hashMap.put(RecentRequestColumns.columnModule,cursor.getString(1).toString());
            hashMap.put("MAX_DOC_ID",cursor.getDouble(2)+"");
            hashMap.put("TRACER_NO",cursor.getString(3).toString());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(cursor.getString(4).toString()));
            hashMap.put("DOC_SUBMIT_DATE",calendar.get(Calendar.DAY_OF_MONTH)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.YEAR));
            hashMap.put("STATUS",cursor.getString(5).toString());
            hashMap.put("DOC_SUBMIT_MESSAGE",cursor.getString(6).toString());
            hashMap.put(RecentRequestColumns.columnFormType,cursor.getString(7).toString());
            hashMap.put("DOC_ID",cursor.getString(8).toString());
            hashMap.put(RecentRequestColumns.columnDrateTorPost,cursor.getString(9).toString());
            hashMap.put("DOC_NAME",cursor.getString(10).toString());
            if (!cursor.isClosed()) {
              cursor.close();
            }
            return hashMap;
        } else {
           if (!cursor.isClosed()) {
             cursor.close();
           }
           return null; 
        }
        
    }
    
    private static final String insertRecentSql = "insert into RecentRequest ("
    +RecentRequestColumns.columnUser+","
    +RecentRequestColumns.columnModule+","
    +RecentRequestColumns.columnMaxDocNo+","
    +RecentRequestColumns.columnTrackerNo+","
    +RecentRequestColumns.columnSubmitDate+","
    +RecentRequestColumns.columnStatus+","
    +RecentRequestColumns.columnSubmittedResponse+","
    +RecentRequestColumns.columnFormType+","
    +RecentRequestColumns.columnFormId+","
    +RecentRequestColumns.columnDrateTorPost+","
    +RecentRequestColumns.columnDocName+") values "+
            "(?,?,?,?,?,?,?,?,?,?,?)";

    static public class RecentRequestColumns {
        public static String columnUser="user";
        public static String columnModule="module";
        public static String columnMaxDocNo="max_doc_no";
        public static String columnTrackerNo="tracker_no";
        public static String columnSubmitDate="submit_date";
        public static String columnStatus="status";
        public static String columnSubmittedResponse="submitted_response";
        public static String columnFormType="form_type";
        public static String columnFormId="form_id";
        public static String columnDrateTorPost="dot_form_post";
        public static String columnDocName="doc_name";
    }
    
    SQLiteStatement insertStatement;
    
    /**
     * Adds one row stamped with the current time in milliseconds. docId 42 is bound as 42.0, which
     * the INTEGER PRIMARY KEY stores as 42. A number already present makes execute throw a
     * constraint exception instead of replacing the row. A JSONException from encoding
     * drateTorPost ends the call before execute, so nothing is written.
     */
    public void insertRecentRequest(String user, String module, int docId, 
                                    String trackerNo, String status, String response,
                                    String formType, String formId, DrateTorPost drateTorPost, String docName) throws JSONException {
        //TrackerNo may be null; bind an empty String instead.
        if(trackerNo == null) {
            trackerNo  = "";
        }
        insertStatement.bindString(1, user);
        insertStatement.bindString(2, module);
        insertStatement.bindDouble(3, docId);
        insertStatement.bindString(4, trackerNo);
        insertStatement.bindString(5, System.currentTimeMillis()+"");
        insertStatement.bindString(6, status);
        insertStatement.bindString(7, response);
        insertStatement.bindString(8, formType);
        insertStatement.bindString(9, formId);
        insertStatement.bindString(10, JsonCodec.encodeStruct(drateTorPost).toString());
        insertStatement.bindString(11, docName);
        insertStatement.execute();
    }
    
    /**
     * Runs only for a new file and adds nothing; the constructor's CREATE TABLE IF NOT EXISTS
     * covers new and existing files alike.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        
    }

    @Override
    public void
    onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS RecentRequest");
        onCreate(database);
    }

    /**
     * Loader thread body; getWritableDatabase creates or opens the file and may call onCreate or
     * onUpgrade before it returns.
     */
    @Override
    public void run() {
        database = getWritableDatabase();
    }         
}
