package com.solvoto.devel.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

/**
 * The execute, executeBlockUpdate and query methods are synchronized, so one instance of this
 * class serves as their shared lock. Calls made through two different instances do not wait for
 * each other.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Opens knowledge_app.db with the default cursor factory at schema version 18. On first open,
     * SQLiteOpenHelper compares this number with the version stored in the file. A file with no
     * version triggers onCreate, a lower stored value triggers onUpgrade and a higher one triggers
     * onDowngrade, and the file then records 18. The numbered steps end at upgradeFromVersion17,
     * which takes the schema to 18, so this number and the last step have to move together.
     */
    public DBHelper(Context context) {
        super(context, "knowledge_app.db", null, 18);
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction it opens itself, so an exception from any
     * statement rolls back the whole schema and the file records no version. Of the tables created
     * here, only login_message declares a primary key; the others have no key and accept duplicate
     * rows.
     */
    @Override
    public void onCreate(SQLiteDatabase db){
        
        // Every CREATE in this block uses IF NOT EXISTS, so running it against a file that already
        // has these tables leaves them and their rows untouched.
        String statement = "CREATE TABLE IF NOT EXISTS user" +
                           "(id INTEGER, first_name TEXT, last_name TEXT)";
        db.execSQL(statement);
        
        // Step 4 later appends a web_socket_url column to this table, so the finished row has
        // these five columns plus that one.
        statement = "CREATE TABLE IF NOT EXISTS login_session" +
                          "(email TEXT," +
                           "login_message_id INTEGER," +
                           "server_version TEXT, " +
                           "session_id TEXT, " +
                           "user_id INTEGER)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS login_message" +
                          "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                           "action_button_text TEXT, " +
                           "action_url TEXT, " +
                           "blocks_app INTEGER," +
                           "text TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS site_summary" +
                          "(id INTEGER, hash TEXT,site_data TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS library_content_hash" +
                          "(id INTEGER, hash TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS shelf" +
                          "(id INTEGER, title TEXT, lib_id INTEGER)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS book_summary" +
                          "(id INTEGER, shelf_id INTEGER, book_hash TEXT," +
                          "book_summary_json TEXT)";
        db.execSQL(statement);

        statement = "CREATE TABLE IF NOT EXISTS book_content" +
                        "(id INTEGER, shelf_id INTEGER, book_hash TEXT," +
                        "book_content_json TEXT)";
        db.execSQL(statement);

        // The announcements, assessment_config and assessment_progress tables share a book_id,
        // hash, json layout, the same three-column shape that many of the later steps reuse.
        statement = "CREATE TABLE IF NOT EXISTS announcements" +
                          "(book_id INTEGER,hash TEXT,json TEXT)";
        db.execSQL(statement);

        statement = "CREATE TABLE IF NOT EXISTS assessment_config" +
                          "(book_id INTEGER,hash TEXT,json TEXT)";
        db.execSQL(statement);

        statement = "CREATE TABLE IF NOT EXISTS assessment_progress" +
                          "(book_id INTEGER,hash TEXT,json TEXT)";
        db.execSQL(statement);
        
        // This table and the next two, together with prepared_responses, are dropped by step 12
        // and created again by step 13 in the run at the end of this method. On a new file they
        // therefore end up as empty tables with the same columns.
        statement = "CREATE TABLE IF NOT EXISTS helpdesk_cases_page_hash" +
                          "(helpdesk_id INTEGER,hash TEXT,page_no INTEGER)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS helpdesk_case" +
                          "(helpdesk_id INTEGER,case_id INTEGER," +
                          "hash TEXT,json TEXT, modified_date TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS helpdesk_config" +
                          "(book_id INTEGER,hash TEXT,json TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS user_data_profile " +
                          "(book_id INTEGER, hash TEXT, json TEXT)";
        db.execSQL(statement);
        
        // Step 4 adds a shelf_id column and a book_id index to this table, so the table must exist
        // before that step runs.
        statement = "CREATE TABLE IF NOT EXISTS per_user_book_state " +
                          "(user_id INTEGER, book_id INTEGER, hash TEXT, json TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS prepared_responses " +
                          "(helpdesk_id INTEGER, hash TEXT, json TEXT)";
        db.execSQL(statement);

        // Apply every incremental schema step so a fresh install matches the current version.
        upgradeFromVersion1(db);
        upgradeFromVersion2(db);
        upgradeFromVersion3(db);
        // Step 4 alters login_session and per_user_book_state and indexes book_summary, so it
        // depends on the base tables created above. Its ALTER and CREATE INDEX statements have no
        // IF NOT EXISTS guard, so it can succeed only once per file.
        upgradeFromVersion4(db);
        upgradeFromVersion5(db);
        upgradeFromVersion6(db);
        upgradeFromVersion7(db);
        upgradeFromVersion8(db);
        upgradeFromVersion9(db);
        upgradeFromVersion10(db);
        upgradeFromVersion11(db);
        // Steps 12 and 13 together drop the helpdesk tables and prepared_responses and recreate
        // them empty with the same columns. Step 13 then adds the registration column to
        // tutorials, which step 7 created.
        upgradeFromVersion12(db);
        upgradeFromVersion13(db);
        upgradeFromVersion14(db);
        // Step 15 drops inventory and inventory_config, which step 2 created, so a new file ends
        // up without them.
        upgradeFromVersion15(db);
        upgradeFromVersion16(db);
        upgradeFromVersion17(db);
    }
    
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
        // Each case lists every step from oldVersion through 17 and ends with break, so no case
        // falls through into the next. For a stored version of 15, the run is steps 15, 16 and 17,
        // taking the schema from 15 to 16 to 17 to 18. newVersion is not read, and a stored value
        // outside 1 to 17 matches no case and changes nothing. SQLiteOpenHelper runs this inside
        // one transaction, so a failing step rolls back every step of the run and the file keeps
        // its old version.
        switch (oldVersion) {
            case 1:
                upgradeFromVersion1(db);
                upgradeFromVersion2(db);
                upgradeFromVersion3(db);
                upgradeFromVersion4(db);
                upgradeFromVersion5(db);
                upgradeFromVersion6(db);
                upgradeFromVersion7(db);
                upgradeFromVersion8(db);
                upgradeFromVersion9(db);
                upgradeFromVersion10(db);
                upgradeFromVersion11(db);
                upgradeFromVersion12(db);
                upgradeFromVersion13(db);
                upgradeFromVersion14(db);
                upgradeFromVersion15(db);
                upgradeFromVersion16(db);
                upgradeFromVersion17(db);
                break;
            case 2:
                upgradeFromVersion2(db);
                upgradeFromVersion3(db);
                upgradeFromVersion4(db);
                upgradeFromVersion5(db);
                upgradeFromVersion6(db);
                upgradeFromVersion7(db);
                upgradeFromVersion8(db);
                upgradeFromVersion9(db);
                upgradeFromVersion10(db);
                upgradeFromVersion11(db);
                upgradeFromVersion12(db);
                upgradeFromVersion13(db);
                upgradeFromVersion14(db);
                upgradeFromVersion15(db);
                upgradeFromVersion16(db);
                upgradeFromVersion17(db);
                break;
            case 3:
                upgradeFromVersion3(db);
                upgradeFromVersion4(db);
                upgradeFromVersion5(db);
                upgradeFromVersion6(db);
                upgradeFromVersion7(db);
                upgradeFromVersion8(db);
                upgradeFromVersion9(db);
                upgradeFromVersion10(db);
                upgradeFromVersion11(db);
                upgradeFromVersion12(db);
                upgradeFromVersion13(db);
                upgradeFromVersion14(db);
                upgradeFromVersion15(db);
                upgradeFromVersion16(db);
                upgradeFromVersion17(db);
                break;
            case 4:
                upgradeFromVersion4(db);
                upgradeFromVersion5(db);
                upgradeFromVersion6(db);
                upgradeFromVersion7(db);
                upgradeFromVersion8(db);
                upgradeFromVersion9(db);
                upgradeFromVersion10(db);
                upgradeFromVersion11(db);
                upgradeFromVersion12(db);
                upgradeFromVersion13(db);
                upgradeFromVersion14(db);
                upgradeFromVersion15(db);
                upgradeFromVersion16(db);
                upgradeFromVersion17(db);
                break;
            case 5:
                upgradeFromVersion5(db);
                upgradeFromVersion6(db);
                upgradeFromVersion7(db);
                upgradeFromVersion8(db);
                upgradeFromVersion9(db);
                upgradeFromVersion10(db);
                upgradeFromVersion11(db);
                upgradeFromVersion12(db);
                upgradeFromVersion13(db);
                upgradeFromVersion14(db);
                upgradeFromVersion15(db);
                upgradeFromVersion16(db);
                upgradeFromVersion17(db);
                break;
            case 6:
                upgradeFromVersion6(db);
                upgradeFromVersion7(db);
                upgradeFromVersion8(db);
                upgradeFromVersion9(db);
                upgradeFromVersion10(db);
                upgradeFromVersion11(db);
                upgradeFromVersion12(db);
                upgradeFromVersion13(db);
                upgradeFromVersion14(db);
                upgradeFromVersion15(db);
                upgradeFromVersion16(db);
                upgradeFromVersion17(db);
                break;
            case 7:
                upgradeFromVersion7(db);
                upgradeFromVersion8(db);
                upgradeFromVersion9(db);
                upgradeFromVersion10(db);
                upgradeFromVersion11(db);
                upgradeFromVersion12(db);
                upgradeFromVersion13(db);
                upgradeFromVersion14(db);
                upgradeFromVersion15(db);
                upgradeFromVersion16(db);
                upgradeFromVersion17(db);
                break;
            case 8:
                upgradeFromVersion8(db);
                upgradeFromVersion9(db);
                upgradeFromVersion10(db);
                upgradeFromVersion11(db);
                upgradeFromVersion12(db);
                upgradeFromVersion13(db);
                upgradeFromVersion14(db);
                upgradeFromVersion15(db);
                upgradeFromVersion16(db);
                upgradeFromVersion17(db);
                break;
            case 9:
                upgradeFromVersion9(db);
                upgradeFromVersion10(db);
                upgradeFromVersion11(db);
                upgradeFromVersion12(db);
                upgradeFromVersion13(db);
                upgradeFromVersion14(db);
                upgradeFromVersion15(db);
                upgradeFromVersion16(db);
                upgradeFromVersion17(db);
                break;
            case 10:
                upgradeFromVersion10(db);
                upgradeFromVersion11(db);
                upgradeFromVersion12(db);
                upgradeFromVersion13(db);
                upgradeFromVersion14(db);
                upgradeFromVersion15(db);
                upgradeFromVersion16(db);
                upgradeFromVersion17(db);
                break;
            case 11:
                upgradeFromVersion11(db);
                upgradeFromVersion12(db);
                upgradeFromVersion13(db);
                upgradeFromVersion14(db);
                upgradeFromVersion15(db);
                upgradeFromVersion16(db);
                upgradeFromVersion17(db);
                break;
            case 12:
                upgradeFromVersion12(db);
                upgradeFromVersion13(db);
                upgradeFromVersion14(db);
                upgradeFromVersion15(db);
                upgradeFromVersion16(db);
                upgradeFromVersion17(db);
                break;
            case 13:
                upgradeFromVersion13(db);
                upgradeFromVersion14(db);
                upgradeFromVersion15(db);
                upgradeFromVersion16(db);
                upgradeFromVersion17(db);
                break;
            case 14:
                upgradeFromVersion14(db);
                upgradeFromVersion15(db);
                upgradeFromVersion15(db);
                upgradeFromVersion16(db);
                upgradeFromVersion17(db);
                break;
            case 15:
                upgradeFromVersion15(db);
                upgradeFromVersion16(db);
                upgradeFromVersion17(db);
                break;
            case 16:
                upgradeFromVersion16(db);
                upgradeFromVersion17(db);
                break;
            // A file stored at version 17 needs only the step that adds book_all.
            case 17:
                upgradeFromVersion17(db);
                break;
        }
    }
    
    @Override
    public void onDowngrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
        // SQLiteOpenHelper calls this when the stored version is higher than the constructor's
        // version. Each case runs the downgrade steps from oldVersion minus 1 down to 1, and every
        // case ends with downgradeToVersion1 whatever newVersion is, since newVersion is not read.
        // For oldVersion 3, the run is downgradeToVersion2 and then downgradeToVersion1. The cases
        // cover 2 through 18; any other value matches none and leaves the schema as it is.
        switch (oldVersion) {
            case 2:
                downgradeToVersion1(db);
                break;
            case 3:
                downgradeToVersion2(db);
                downgradeToVersion1(db);
                break;
            case 4:
                downgradeToVersion3(db);
                downgradeToVersion2(db);
                downgradeToVersion1(db);
                break;
            case 5:
                downgradeToVersion4(db);
                downgradeToVersion3(db);
                downgradeToVersion2(db);
                downgradeToVersion1(db);
                break;
            case 6:
                downgradeToVersion5(db);
                downgradeToVersion4(db);
                downgradeToVersion3(db);
                downgradeToVersion2(db);
                downgradeToVersion1(db);
                break;
            case 7:
                downgradeToVersion6(db);
                downgradeToVersion5(db);
                downgradeToVersion4(db);
                downgradeToVersion3(db);
                downgradeToVersion2(db);
                downgradeToVersion1(db);
                break;
            case 8:
                downgradeToVersion7(db);
                downgradeToVersion6(db);
                downgradeToVersion5(db);
                downgradeToVersion4(db);
                downgradeToVersion3(db);
                downgradeToVersion2(db);
                downgradeToVersion1(db);
                break;
            case 9:
                downgradeToVersion8(db);
                downgradeToVersion7(db);
                downgradeToVersion6(db);
                downgradeToVersion5(db);
                downgradeToVersion4(db);
                downgradeToVersion3(db);
                downgradeToVersion2(db);
                downgradeToVersion1(db);
                break;
            case 10:
                downgradeToVersion9(db);
                downgradeToVersion8(db);
                downgradeToVersion7(db);
                downgradeToVersion6(db);
                downgradeToVersion5(db);
                downgradeToVersion4(db);
                downgradeToVersion3(db);
                downgradeToVersion2(db);
                downgradeToVersion1(db);
                break;
            case 11:
                downgradeToVersion10(db);
                downgradeToVersion9(db);
                downgradeToVersion8(db);
                downgradeToVersion7(db);
                downgradeToVersion6(db);
                downgradeToVersion5(db);
                downgradeToVersion4(db);
                downgradeToVersion3(db);
                downgradeToVersion2(db);
                downgradeToVersion1(db);
                break;
            case 12:
                downgradeToVersion11(db);
                downgradeToVersion10(db);
                downgradeToVersion9(db);
                downgradeToVersion8(db);
                downgradeToVersion7(db);
                downgradeToVersion6(db);
                downgradeToVersion5(db);
                downgradeToVersion4(db);
                downgradeToVersion3(db);
                downgradeToVersion2(db);
                downgradeToVersion1(db);
                break;
            case 13:
                downgradeToVersion12(db);
                downgradeToVersion11(db);
                downgradeToVersion10(db);
                downgradeToVersion9(db);
                downgradeToVersion8(db);
                downgradeToVersion7(db);
                downgradeToVersion6(db);
                downgradeToVersion5(db);
                downgradeToVersion4(db);
                downgradeToVersion3(db);
                downgradeToVersion2(db);
                downgradeToVersion1(db);
                break;
            case 14:
                downgradeToVersion13(db);
                downgradeToVersion12(db);
                downgradeToVersion11(db);
                downgradeToVersion10(db);
                downgradeToVersion9(db);
                downgradeToVersion8(db);
                downgradeToVersion7(db);
                downgradeToVersion6(db);
                downgradeToVersion5(db);
                downgradeToVersion4(db);
                downgradeToVersion3(db);
                downgradeToVersion2(db);
                downgradeToVersion1(db);
                break;
            case 15:
                downgradeToVersion14(db);
                downgradeToVersion13(db);
                downgradeToVersion12(db);
                downgradeToVersion11(db);
                downgradeToVersion10(db);
                downgradeToVersion9(db);
                downgradeToVersion8(db);
                downgradeToVersion7(db);
                downgradeToVersion6(db);
                downgradeToVersion5(db);
                downgradeToVersion4(db);
                downgradeToVersion3(db);
                downgradeToVersion2(db);
                downgradeToVersion1(db);
                break;
            case 16:
                downgradeToVersion15(db);
                downgradeToVersion14(db);
                downgradeToVersion13(db);
                downgradeToVersion12(db);
                downgradeToVersion11(db);
                downgradeToVersion10(db);
                downgradeToVersion9(db);
                downgradeToVersion8(db);
                downgradeToVersion7(db);
                downgradeToVersion6(db);
                downgradeToVersion5(db);
                downgradeToVersion4(db);
                downgradeToVersion3(db);
                downgradeToVersion2(db);
                downgradeToVersion1(db);
                break;
            case 17:
                downgradeToVersion16(db);
                downgradeToVersion15(db);
                downgradeToVersion14(db);
                downgradeToVersion13(db);
                downgradeToVersion12(db);
                downgradeToVersion11(db);
                downgradeToVersion10(db);
                downgradeToVersion9(db);
                downgradeToVersion8(db);
                downgradeToVersion7(db);
                downgradeToVersion6(db);
                downgradeToVersion5(db);
                downgradeToVersion4(db);
                downgradeToVersion3(db);
                downgradeToVersion2(db);
                downgradeToVersion1(db);
                break;
            case 18:
                downgradeToVersion17(db);
                downgradeToVersion16(db);
                downgradeToVersion15(db);
                downgradeToVersion14(db);
                downgradeToVersion13(db);
                downgradeToVersion12(db);
                downgradeToVersion11(db);
                downgradeToVersion10(db);
                downgradeToVersion9(db);
                downgradeToVersion8(db);
                downgradeToVersion7(db);
                downgradeToVersion6(db);
                downgradeToVersion5(db);
                downgradeToVersion4(db);
                downgradeToVersion3(db);
                downgradeToVersion2(db);
                downgradeToVersion1(db);
                break;
        }
    }
    
    @Override
    public SQLiteDatabase getWritableDatabase(){

        SQLiteDatabase db  = super.getWritableDatabase();
        
        // Trade durability for speed and allow dirty reads across connections.
        String statement = "PRAGMA synchronous = OFF;";

        // With synchronous OFF, SQLite hands writes to the operating system without waiting for
        // them to reach storage. A power loss or an operating system crash can then lose recent
        // commits or corrupt the file, although a crash of the app alone does not.
        db.execSQL(statement);
        
        // SQLite applies read_uncommitted only to connections in shared-cache mode; other
        // connections keep normal isolation.
        statement = "PRAGMA read_uncommitted = true;";

        db.execSQL(statement);
        
        return db;

    }
    
    @Override
    public SQLiteDatabase getReadableDatabase(){

        SQLiteDatabase db  = super.getReadableDatabase();
        
        String statement = "PRAGMA synchronous = OFF;";

        db.execSQL(statement);
        
        statement = "PRAGMA read_uncommitted = true;";

        db.execSQL(statement);
        
        return db;

    }
    
    @Override
    public void onOpen(final SQLiteDatabase db) {
        super.onOpen(db);
    }
    
    /**
     * Runs one SQL statement in its own transaction and then closes the connection. Because it is
     * synchronized on the helper, it never overlaps with executeBlockUpdate or query on the same
     * instance. beginTransactionNonExclusive takes the write lock when the transaction starts but
     * still lets other connections read in WAL mode. Any values spliced into Statment need their
     * quotes doubled with getDBStr first.
     */
    public synchronized void execute(String Statment){
        
        // This call is outside the try, so if opening the file or a schema step throws, the
        // exception reaches the caller and no transaction is started.
        SQLiteDatabase db = getWritableDatabase();
        System.out.println("QUERY Execute: " + Statment);
        
        db.beginTransactionNonExclusive();
        
        try{
            db.execSQL(Statment);
            // This line is reached only when execSQL did not throw. On an error, the catch logs
            // the exception and swallows it, so endTransaction below rolls the statement back and
            // the caller is not told.
            db.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
            Log.e(getClass() + " - execute()", e.getLocalizedMessage());
        }finally{
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Runs the statements in list order on one connection, inside one transaction.
     * yieldIfContendedSafely commits the work done so far and starts a new transaction whenever
     * another thread is waiting for the database, so the batch is atomic only while no one else is
     * waiting. For example, if a yield happens after statement 2 and statement 3 of 5 then fails,
     * statements 1 and 2 stay committed and statements 3 to 5 are not applied. An empty list
     * commits an empty transaction.
     */
    public synchronized void executeBlockUpdate(List<String> statements){

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransactionNonExclusive();

        try {

            for(String statement : statements){
                db.execSQL(statement);
                db.yieldIfContendedSafely();
            }
            // The first statement that throws ends the loop and skips this line, so endTransaction
            // rolls back everything since the last yield.
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass() + " - execute()", e.getLocalizedMessage());
        }
        finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Runs a SELECT and returns its cursor, or null when rawQuery throws. The connection is closed
     * here only in the null case. When a cursor comes back, the connection stays open, and the
     * caller owns the cursor and must close it.
     */
    public synchronized Cursor query(String Statment){
        
        Cursor cur = null;
        SQLiteDatabase db = getReadableDatabase();
        
        System.out.println("QUERY Select: " + Statment);
        
        try{
            // No selection arguments are passed, so any values must already be written into
            // Statment and escaped with getDBStr.
            cur = db.rawQuery(Statment, null);
            // moveToPosition asks the cursor for its row count, which runs the query here inside
            // the try. It then leaves the cursor before the first row, so a caller's moveToNext
            // loop starts at row 0.
            cur.moveToPosition(-1);
        }catch(Exception e){
            Log.e(getClass() + " - query()", e.getLocalizedMessage());
            e.printStackTrace();
        }finally{
            // cur stays null only when rawQuery threw. If the exception came from moveToPosition
            // instead, cur is already set, so it is returned with the connection still open.
            if(cur == null){
                db.close();
            }
        }
        
        return cur;
    }
    
    // Escapes single quotes for use inside SQL string literals.
    public static String getDBStr(String value){
        
        // replaceAll takes a regular expression, but a single quote has no special meaning there
        // and the replacement contains no dollar sign or backslash, so each ' becomes ''; for
        // example, O'Neil turns into O''Neil. A null value is returned as null, and the caller
        // still has to add the enclosing quotes.
        return value != null ? value.replaceAll("'", "''") : null;
    }
    
    /**
     * Moves the schema from 1 to 2 by adding books_for_sale. Every CREATE TABLE in the numbered
     * steps is guarded with IF NOT EXISTS, so repeating one of them is a no-op.
     */
    private void upgradeFromVersion1(SQLiteDatabase db){
        String statement = "CREATE TABLE IF NOT EXISTS books_for_sale(id INTEGER," +
                " hash TEXT, json TEXT)";
        db.execSQL(statement);
    }
    
    /**
     * Moves the schema from 2 to 3 by adding four tables that each pair an id with hash and json
     * columns. Step 15 later drops inventory and inventory_config, so those two exist only in
     * schema versions 3 to 15.
     */
    private void upgradeFromVersion2(SQLiteDatabase db){
        String statement = "CREATE TABLE IF NOT EXISTS book_poster(id INTEGER," +
                " hash TEXT, json TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS inventory(id INTEGER," +
                " hash TEXT, json TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS inventory_config(id INTEGER," +
                " hash TEXT, json TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS features" +
                "(book_id INTEGER,hash TEXT,json TEXT)";
        db.execSQL(statement);
    }
    
    private void upgradeFromVersion3(SQLiteDatabase db){
        String statement = "CREATE TABLE IF NOT EXISTS book_survey_config(id INTEGER," +
                " hash TEXT, json TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS book_survey_progress(id INTEGER," +
                " hash TEXT, json TEXT)";
        db.execSQL(statement);
    }
    
    /**
     * Moves the schema from 4 to 5. ADD COLUMN fails when the column already exists and CREATE
     * INDEX fails when the index name is taken, so this step can succeed only once per file. It
     * also needs login_session, per_user_book_state and book_summary to exist before it runs.
     */
    private void upgradeFromVersion4(SQLiteDatabase db){
        String statement = "CREATE TABLE IF NOT EXISTS community_config (id INTEGER, " +
                "hash TEXT, json TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS community_folders (community_id INTEGER, " +
                "hash TEXT, json TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS community_user_data " +
                "(community_id INTEGER," +
                "user_id INTEGER," +
                "hash TEXT," +
                "json TEXT)";
        db.execSQL(statement);
        
        statement = "ALTER TABLE login_session " +
                "ADD COLUMN web_socket_url TEXT";
        db.execSQL(statement);
        
        // shelf_id is declared without a type, so SQLite gives it no type affinity and stores each
        // value in the form it is bound.
        statement = "ALTER TABLE per_user_book_state " +
                "ADD COLUMN shelf_id";
        db.execSQL(statement);
        
       // These two indexes speed up lookups by book_id on per_user_book_state and by id on
       // book_summary. Index names are shared across the whole file, so no other index can reuse
       // book_id_index or id_index.
       statement = "CREATE INDEX book_id_index ON per_user_book_state (book_id)";
       db.execSQL(statement);
       statement = "CREATE INDEX id_index ON book_summary (id)";
       db.execSQL(statement);
    }
    
    private void upgradeFromVersion5(SQLiteDatabase db){
        String statement = "CREATE TABLE IF NOT EXISTS user_contact " +
                "(user_id INTEGER, book_id INTEGER, hash TEXT, json TEXT)";
        db.execSQL(statement);
    }
    
    private void upgradeFromVersion6(SQLiteDatabase db){
        String statement = "CREATE TABLE IF NOT EXISTS community_messages" +
                "(community_id INTEGER, topic_id INTEGER, message_id INTEGER, json TEXT)";
        db.execSQL(statement);
    }
    
    /**
     * Moves the schema from 7 to 8 by creating tutorials. Step 13 later adds
     * viewed_tutorial_registration to this table, so that step needs this one to have run first.
     */
    private void upgradeFromVersion7(SQLiteDatabase db){
        String statement = "CREATE TABLE IF NOT EXISTS tutorials" +
                "(entity_type INTEGER, entity_id INTEGER, viewed_tutorial INTEGER," +
                " hash TEXT, json TEXT)";
        db.execSQL(statement);
    }
    
    /**
     * Moves the schema from 8 to 9 by adding five tables. content_summary_model also carries
     * shelf_id, and library_shelf_model stores a title and a books_json column instead of hash and
     * json.
     */
    private void upgradeFromVersion8(SQLiteDatabase db){
        String statement = "CREATE TABLE IF NOT EXISTS book_config_model(book_id INTEGER," +
                " hash TEXT, json TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS content_model(content_id INTEGER," +
                " hash TEXT, json TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS content_summary_model(content_id INTEGER," +
                " shelf_id INTEGER, hash TEXT, json TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS content_config_model(owner_book_id INTEGER," +
                " hash TEXT, json TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS library_shelf_model(id INTEGER, site_id INTEGER," +
                " title TEXT, books_json TEXT)";
        db.execSQL(statement);
    }
    
    private void upgradeFromVersion9(SQLiteDatabase db){
        String statement = "CREATE TABLE IF NOT EXISTS forum_config (id INTEGER, " +
                "hash TEXT, json TEXT)";
        db.execSQL(statement);
    }
    
    private void upgradeFromVersion10(SQLiteDatabase db){
        String statement = "CREATE TABLE IF NOT EXISTS contacts_config (id INTEGER, " +
                "hash TEXT, json TEXT)";
        db.execSQL(statement);
    }
    
    private void upgradeFromVersion11(SQLiteDatabase db){
        String statement = "CREATE TABLE IF NOT EXISTS live_stream_config (id INTEGER, " +
                "hash TEXT, json TEXT)";
        db.execSQL(statement);
    }
    
    /**
     * Moves the schema from 12 to 13. It drops the three helpdesk tables and prepared_responses,
     * discarding their rows, and adds support_config. Step 13 recreates the four dropped tables
     * empty, so a file upgraded through both steps keeps the tables but loses their data.
     */
    private void upgradeFromVersion12(SQLiteDatabase db){
        String statement = "DROP TABLE IF EXISTS helpdesk_cases_page_hash";
        db.execSQL(statement);
        
        statement = "DROP TABLE IF EXISTS helpdesk_case";
        db.execSQL(statement);
        
        statement = "DROP TABLE IF EXISTS helpdesk_config";
        db.execSQL(statement);
        
        statement = "DROP TABLE IF EXISTS prepared_responses";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS support_config (id INTEGER, " +
                "hash TEXT, json TEXT)";
        db.execSQL(statement);
    }
    
    /**
     * Moves the schema from 13 to 14 by recreating the four tables that step 12 dropped, with
     * their base layout, and adding a registration column to tutorials. That ALTER fails if the
     * column already exists, so like step 4 this step can succeed only once per file.
     */
    private void upgradeFromVersion13(SQLiteDatabase db){
        String statement = "CREATE TABLE IF NOT EXISTS helpdesk_cases_page_hash" +
                                "(helpdesk_id INTEGER, hash TEXT, page_no INTEGER)";
        db.execSQL(statement);

        statement = "CREATE TABLE IF NOT EXISTS helpdesk_case" +
                        "(helpdesk_id INTEGER, case_id INTEGER," +
                        " hash TEXT ,json TEXT, modified_date TEXT)";
        db.execSQL(statement);

        statement = "CREATE TABLE IF NOT EXISTS helpdesk_config(book_id INTEGER, hash TEXT," +
                                " json TEXT)";
        db.execSQL(statement);

        statement = "CREATE TABLE IF NOT EXISTS prepared_responses " +
                                "(helpdesk_id INTEGER, hash TEXT, json TEXT)";
        db.execSQL(statement);

        statement = "ALTER TABLE tutorials " +
                "ADD COLUMN viewed_tutorial_registration INTEGER";
        db.execSQL(statement);
    }

    private void upgradeFromVersion14(SQLiteDatabase db){
        String statement = "CREATE TABLE IF NOT EXISTS lightweight_shelves (site_id INTEGER, " +
                "json TEXT)";
        db.execSQL(statement);
    }

    /**
     * Moves the schema from 15 to 16 by dropping the inventory tables added in step 2, along with
     * their rows. IF EXISTS lets these statements succeed when the tables are already gone.
     */
    private void upgradeFromVersion15(final SQLiteDatabase db) {
        String statement = "DROP TABLE IF EXISTS inventory";
        db.execSQL(statement);
        
        statement = "DROP TABLE IF EXISTS inventory_config";
        db.execSQL(statement);
    }

    /**
     * Moves the schema from 16 to 17. It creates the helpdesk tables and prepared_responses only
     * where they are missing, so on a file that still has the copies made by step 13, every
     * statement here is a no-op.
     */
    private void upgradeFromVersion16(final SQLiteDatabase db) {

        String statement = "CREATE TABLE IF NOT EXISTS helpdesk_cases_page_hash" +
                "(helpdesk_id INTEGER, hash TEXT, page_no INTEGER)";
        db.execSQL(statement);

        statement = "CREATE TABLE IF NOT EXISTS helpdesk_case" +
                "(helpdesk_id INTEGER, case_id INTEGER," +
                " hash TEXT ,json TEXT, modified_date TEXT)";
        db.execSQL(statement);

        statement = "CREATE TABLE IF NOT EXISTS helpdesk_config(book_id INTEGER, hash TEXT," +
                    " json TEXT)";
        db.execSQL(statement);

        statement = "CREATE TABLE IF NOT EXISTS prepared_responses " +
                    "(helpdesk_id INTEGER, hash TEXT, json TEXT)";
        db.execSQL(statement);
    }

    /**
     * Moves the schema from 17 to 18 by adding book_all, which is keyed by book_id and holds only
     * json, with no hash column.
     */
    private void upgradeFromVersion17(final SQLiteDatabase db) {
        String statement = "CREATE TABLE IF NOT EXISTS book_all(book_id INTEGER, json TEXT)";
        db.execSQL(statement);
    }

    /**
     * Undoes step 1. Each downgradeToVersionN undoes upgradeFromVersionN: tables it drops lose
     * their rows, and tables it recreates come back empty.
     */
    private void downgradeToVersion1(final SQLiteDatabase db){
        String statement = "DROP TABLE IF EXISTS books_for_sale";
        db.execSQL(statement);
    }
    
    /**
     * Undoes step 2 by dropping the four tables that step created.
     */
    private void downgradeToVersion2(final SQLiteDatabase db){
        String statement = "DROP TABLE IF EXISTS book_poster";
        db.execSQL(statement);
        
        statement = "DROP TABLE IF EXISTS inventory";
        db.execSQL(statement);
        
        statement = "DROP TABLE IF EXISTS inventory_config";
        db.execSQL(statement);
        
        statement = "DROP TABLE IF EXISTS features";
        db.execSQL(statement);
    }
    
    private void downgradeToVersion3(final SQLiteDatabase db){
        String statement = "DROP TABLE IF EXISTS book_survey_config";
        db.execSQL(statement);
        
        statement = "DROP TABLE IF EXISTS book_survey_progress";
        db.execSQL(statement);
    }
    
    private void downgradeToVersion4(final SQLiteDatabase db){
        String statement = "DROP TABLE community_config";
        db.execSQL(statement);
        
        statement = "DROP TABLE IF EXISTS community_folders";
        db.execSQL(statement);
        
        statement = "DROP TABLE TABLE IF EXISTS community_users";
        db.execSQL(statement);
        
        statement = "DROP TABLE TABLE IF EXISTS community_user_data";
        db.execSQL(statement);
        
        statement = "ALTER TABLE login_session " +
                "DROP COLUMN web_socket_url TEXT";
        db.execSQL(statement);
    }

    private void downgradeToVersion5(final SQLiteDatabase db){
        String statement = "DROP TABLE IF EXISTS user_contact";
        db.execSQL(statement);
    }
    
    private void downgradeToVersion6(final SQLiteDatabase db){
        String statement = "DROP TABLE IF EXISTS community_messages";
        db.execSQL(statement);
    }
    
    /**
     * Undoes step 7. Dropping tutorials also removes the column that step 13 added to it.
     */
    private void downgradeToVersion7(final SQLiteDatabase db){
        String statement = "DROP TABLE IF EXISTS tutorials";
        db.execSQL(statement);
    }
    
    /**
     * Undoes step 8 by dropping the five tables that step created.
     */
    private void downgradeToVersion8(final SQLiteDatabase db){
        String statement = "DROP TABLE IF EXISTS book_config_model";
        db.execSQL(statement);
        
        statement = "DROP TABLE IF EXISTS content_model";
        db.execSQL(statement);
        
        statement = "DROP TABLE IF EXISTS content_config_model";
        db.execSQL(statement);
        
        statement = "DROP TABLE IF EXISTS content_summary_model";
        db.execSQL(statement);
        
        statement = "DROP TABLE IF EXISTS library_shelf_model";
        db.execSQL(statement);
    }
    
    private void downgradeToVersion9(final SQLiteDatabase db){
        String statement = "DROP TABLE IF EXISTS forum_config";
        db.execSQL(statement);
    }
    
    private void downgradeToVersion10(final SQLiteDatabase db){
        String statement = "DROP TABLE IF EXISTS contacts_config";
        db.execSQL(statement);
    }
    
    private void downgradeToVersion11(final SQLiteDatabase db){
        String statement = "DROP TABLE IF EXISTS live_stream_config";
        db.execSQL(statement);
    }
    
    /**
     * Undoes step 12 by recreating, empty, the four tables it dropped, and then removing
     * support_config. When this runs as part of a longer chain, downgradeToVersion13 has just
     * dropped these tables, so they are created fresh here.
     */
    private void downgradeToVersion12(final SQLiteDatabase db){

        String statement = "CREATE TABLE IF NOT EXISTS helpdesk_cases_page_hash" +
                "(helpdesk_id INTEGER, hash TEXT, page_no INTEGER)";
        db.execSQL(statement);

        statement = "CREATE TABLE IF NOT EXISTS helpdesk_case" +
                "(helpdesk_id INTEGER, case_id INTEGER," +
                " hash TEXT ,json TEXT, modified_date TEXT)";
        db.execSQL(statement);

        statement = "CREATE TABLE IF NOT EXISTS helpdesk_config(book_id INTEGER, hash TEXT," +
                " json TEXT)";
        db.execSQL(statement);

        statement = "CREATE TABLE IF NOT EXISTS prepared_responses " +
                "(helpdesk_id INTEGER, hash TEXT, json TEXT)";
        db.execSQL(statement);
        
        statement = "DROP TABLE IF EXISTS support_config";
        db.execSQL(statement);
    }

    /**
     * Undoes step 13 by dropping the tables it recreated. When this runs after
     * downgradeToVersion16, those tables are already gone, and the IF EXISTS guards allow for
     * that.
     */
    private void downgradeToVersion13(final SQLiteDatabase db) {

        String statement = "DROP TABLE IF EXISTS helpdesk_cases_page_hash";
        db.execSQL(statement);

        statement = "DROP TABLE IF EXISTS helpdesk_case";
        db.execSQL(statement);

        statement = "DROP TABLE IF EXISTS helpdesk_config";
        db.execSQL(statement);

        statement = "DROP TABLE IF EXISTS prepared_responses";
        db.execSQL(statement);

        statement = "ALTER TABLE tutorials " +
                "DROP COLUMN viewed_tutorial_registration INTEGER";
        db.execSQL(statement);
    }

    /**
     * Undoes step 14 by dropping lightweight_shelves.
     */
    private void downgradeToVersion14(final SQLiteDatabase db) {
        String statement = "DROP TABLE IF EXISTS lightweight_shelves";
        db.execSQL(statement);
    }

    /**
     * Undoes step 15 by recreating the inventory tables, empty, with their step 2 layout. Later in
     * the same chain, downgradeToVersion2 drops them again.
     */
    private void downgradeToVersion15(SQLiteDatabase db){
        String statement = "CREATE TABLE IF NOT EXISTS inventory(id INTEGER, hash TEXT, json TEXT)";
        db.execSQL(statement);
        
        statement = "CREATE TABLE IF NOT EXISTS inventory_config(id INTEGER, hash TEXT, json TEXT)";
        db.execSQL(statement);
    }

    /**
     * Undoes step 16 by dropping the four tables it creates. Because the names are the same, this
     * also removes the copies made by step 13.
     */
    private void downgradeToVersion16(final SQLiteDatabase db) {
        String statement = "DROP TABLE IF EXISTS helpdesk_cases_page_hash";
        db.execSQL(statement);

        statement = "DROP TABLE IF EXISTS helpdesk_case";
        db.execSQL(statement);

        statement = "DROP TABLE IF EXISTS helpdesk_config";
        db.execSQL(statement);

        statement = "DROP TABLE IF EXISTS prepared_responses";
        db.execSQL(statement);
    }

    /**
     * Undoes step 17, the newest step; it is the first step run when oldVersion is 18.
     */
    private void downgradeToVersion17(final SQLiteDatabase db) {
        String statement = "DROP TABLE IF EXISTS book_all";
        db.execSQL(statement);
    }
}
