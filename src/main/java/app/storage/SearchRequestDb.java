/*
 * Records search entries per module and search id in the same database file as RecentRequestDb,
 * and returns the most recent ones as a key-to-name map. Startup works as in RecentRequestDb:
 * getInstance builds one helper whose constructor opens the database on a joined thread, creates
 * the SearchRequest table if absent and compiles the insert statement that insertSearchRequest
 * reuses.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;

public class SearchRequestDb 
extends SQLiteOpenHelper implements Runnable{
    private static SearchRequestDb instance;
    private SQLiteDatabase database;
    //ref of context
    Context context;
    //Thread that opens the writable database
    Thread loaderThread;

    private SearchRequestDb(Context context) {
        super(context, "xmwcs.db", null, 1);
        //ref of context
        this.context = context;
        //Initialize thread that opens the database
        loaderThread = new Thread(this);
        try{
            Thread.sleep(500);
        }catch(Exception e){}
        this.loaderThread.start();
        try {
            if (loaderThread.isAlive()) {
                loaderThread.join();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Made here, not in the empty onCreate, because the shared file may already exist from
        // RecentRequestDb. The autoincrement id orders rows by insertion.
        database.execSQL("CREATE TABLE IF NOT EXISTS SearchRequest ( "
        +
        SearchRequestColumns.columnModule+" String, "+
        SearchRequestColumns.columnSearchId+" String, "+
        SearchRequestColumns.columnNameValue+" String, "+
        SearchRequestColumns.columnKeyValue+" String, "+
        SearchRequestColumns.columnDate+" String, "+
        SearchRequestColumns.columnId+" Integer Primary Key Autoincrement"+
        ")");        
        insertStatement = 
        database.compileStatement(insertSearchSql);
    }
    
    public static SearchRequestDb 
    getInstance(Context context) {
        if(instance==null) {
            instance = new SearchRequestDb(context);
        }
        return instance;
    }

    /**
     * Walks rows from the newest id backwards, mapping key_value to name_value, until searchSize
     * keys are held or the rows run out. With searchSize "3" and five rows with distinct keys,
     * rows 5, 4 and 3 are taken. A repeated key does not grow the map, and its value is replaced
     * by the older row's name. The first row is always added, even for "0". searchSize is parsed
     * only when an older row exists, and in that case it must be a decimal number.
     */
    public HashMap querySearchRequests(String module, String searchId, String searchSize) {
        HashMap hashMap = new HashMap();
         String[] columns = {SearchRequestColumns.columnModule,SearchRequestColumns.columnSearchId,
         SearchRequestColumns.columnKeyValue,SearchRequestColumns.columnNameValue,
         SearchRequestColumns.columnDate,SearchRequestColumns.columnId};
         String whereClause = SearchRequestColumns.columnModule+" = ?"+" AND "+
         SearchRequestColumns.columnSearchId+" = ?"; 
         String[] whereValue = {module, searchId};
         Cursor cursor = database.query 
         ("SearchRequest", columns, whereClause, whereValue, null, null, SearchRequestColumns.columnId);
         if(cursor.moveToLast()) {
                do {
                    // In the columns array, index 2 is key_value and index 3 is name_value, which
                    // is the reverse of their order in the table.
                    hashMap.put(cursor.getString(2).toString(), cursor.getString(3).toString());
                } while (cursor.moveToPrevious()&&(hashMap.size()<Integer.parseInt(searchSize)));
         }
        if (!cursor.isClosed()) {
          cursor.close();
        }
         return hashMap;
    }
    
    static class SearchRequestColumns {
       private static String columnModule = "module";
       private static String columnSearchId = "search_id";
       private static String columnNameValue = "name_value";
       private static String columnKeyValue = "key_value";
       private static String columnDate = "date";
       private static String columnId = "id";
    }
    
    //sql statements
    private static final String insertSearchSql = "insert into SearchRequest ("
    +SearchRequestColumns.columnModule+","
    +SearchRequestColumns.columnSearchId+","
    +SearchRequestColumns.columnNameValue+","
    +SearchRequestColumns.columnKeyValue+","
    +SearchRequestColumns.columnDate+","
    +SearchRequestColumns.columnId+") values "+
            "(?,?,?,?,?,?)";
    
    SQLiteStatement insertStatement;
    
    public void insertSearchRequest(String module, String searchId, 
                                    String nameValue,
                                    String keyValue) {
        insertStatement.bindString(1, module);
        insertStatement.bindString(2, searchId);
        insertStatement.bindString(3, nameValue);
        insertStatement.bindString(4, keyValue);
        // The date is the current time in milliseconds as text. The sixth placeholder, id, is
        // never bound, so it stays NULL and SQLite assigns the next autoincrement id.
        insertStatement.bindString(5, System.currentTimeMillis()+"");
        insertStatement.execute();
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        
    }

    @Override
    public void 
    onUpgrade(SQLiteDatabase db, 
                          int oldVersion, 
                          int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS SearchRequest");
        onCreate(database);
    }
    
        @Override
    public void run() {
        database = getWritableDatabase();
    }
}
