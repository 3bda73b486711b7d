/*
 * Keeps a local SQLite store of tenants, categories, inbox messages and a parking note, and gives
 * the rest of the app insert, query, count and clear operations over it. SQLiteOpenHelper builds
 * the four tables in onCreate on first open, and onUpgrade drops and rebuilds them all, so a
 * version bump discards stored rows. Most methods open the writable database, run one statement or
 * query, and close the connection before returning. Several readers also write results into static
 * fields of SessionMgr: the inbox readers set its unread count and getparking sets its note and
 * photo, so callers read those fields after the call.
 */
package cny.sency.com.senayancity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper
{
    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "Tenant.db";

    // Tenant table name
    private static final String TABLE_TENANT = "LISTTENANT";

    // Tenant table column names
    private static final String COLUMN_KDTENANT= "kdtenant";
    private static final String COLUMN_KDKATEGORI = "kdkategori";
    private static final String COLUMN_FLOOR = "floor";
    private static final String COLUMN_NAMA = "nama";
    private static final String COLUMN_STORENO = "storeno";
    private static final String COLUMN_PHONE= "phone";
    private static final String COLUMN_IMAGE= "image";
    private static final String COLUMN_DESCS= "descs";
    private static final String COLUMN_WA= "whatsapp";
    private static final String COLUMN_CATALOG= "catalog";

    // create table sql query
    private final String CREATE_TENANT_TABLE = "CREATE TABLE LISTTENANT (" +
            "kdtenant TEXT," +
            "kdkategori TEXT, " +
            "floor TEXT," +
            "nama TEXT," +
            "storeno TEXT, " +
            "phone TEXT," +
            "image TEXT," +
            "descs TEXT," +
			"whatsapp TEXT,"+
            "catalog TEXT" +
            ")";



    // Drop table sql query
    private final String DROP_TENANT_TABLE = "DROP TABLE IF EXISTS " + "LISTTENANT";



    /**
     * getCategory and getcateg read this table with SELECT * by position, so kdkategori,
     * nmkategori and image must stay at indexes 0, 1 and 2.
     */
    private final String CREATE_TENANT_KATEGORI = "CREATE TABLE KATEGORI (" +
            "kdkategori TEXT," +
            "nmkategori TEXT, " +
            "image TEXT" +
            ")";

    // Drop table sql query
    private final String DROP_KATEGORI_TABLE = "DROP TABLE IF EXISTS " + "KATEGORI";


    /**
     * getInbox and Countinbox read rows by position, so status must stay the eighth column (index
     * 7) and the other columns must keep their order.
     */
    private final String CREATE_INBOX = "CREATE TABLE INBOX (" +
            "idtrans TEXT," +
            "title TEXT, " +
            "message TEXT," +
            "image TEXT," +
			"nmpengirim TEXT," +
			"urladress TEXT, " +
			"waktu TEXT,"+
            "status TEXT" +
            ")";

    // Drop table sql query
    private final String DROP_INBOX = "DROP TABLE IF EXISTS INBOX";


    private static final String CATALOG_COLUMN = "ALTER TABLE LISTTENANT ADD COLUMN CATALOG string;";
    private static final String WHATSAPP_COLUMN = "ALTER TABLE LISTTENANT ADD COLUMN WHATSAPP string;";
	
    /**
     * getparking reads note and photo by position, at indexes 0 and 1.
     */
    private final String CREATE_PARKING = "CREATE TABLE PARKING (" +
            "note TEXT," +
            "photo TEXT" +
            ")";

    // Drop table sql query
    private final String DROP_PARKING_TABLE = "DROP TABLE IF EXISTS PARKING";

    /**
     * Absolute path of the database file, filled by the constructor and used by checkDataBase to
     * open the file directly instead of through the helper.
     */
    String DBPATH;

    public DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        DBPATH = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
    }

    /**
     * Called by SQLiteOpenHelper when the database is first created and by onUpgrade after the
     * drops; every column is TEXT and there is no primary key or uniqueness constraint, so
     * repeated inserts of the same code store duplicate rows.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_TENANT_TABLE);
        db.execSQL(CREATE_TENANT_KATEGORI);
        db.execSQL(CREATE_INBOX);
        db.execSQL(CREATE_PARKING);

    }
	
	/**
	 * Marks every inbox row with the given idtrans as read by setting status to Y, the value the
	 * unread counters skip; returns true whatever number of rows matched, including none.
	 */
	public boolean updatestatus(String idtrans)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", "Y");
        db.update("INBOX", values, "IDTRANS = ?", new String[] {idtrans});
        return true;
    }

    /**
     * Removes every inbox row whose idtrans equals the argument, which is bound as a parameter
     * rather than placed in the SQL text.
     */
    public void deletedata(String iddata)
    {
        String deleteQuery = "DELETE FROM INBOX " + " WHERE idtrans=?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery, new Object[] {iddata});
        db.close();
    }
	
	/**
	 * Empties the named table but keeps the table itself; the name is put straight into the SQL
	 * text, so it must be an existing table name.
	 */
	public void deleteTable(String namatable)
    {
        String rawquery = "DELETE FROM "+namatable;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(rawquery);
        db.close();
	}

    /**
     * Clears the rows of all four tables over one open connection, leaving the empty schema in
     * place.
     */
    public void deleteAllTable()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DELETE FROM LISTTENANT");
        db.execSQL("DELETE FROM KATEGORI");
        db.execSQL("DELETE FROM PARKING");
        db.execSQL("DELETE FROM INBOX");

        db.close();
    }

    /**
     * Ignores both version numbers: drops all four tables and calls onCreate, so every stored row
     * is lost on any version change and the data has to be loaded again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL(DROP_TENANT_TABLE);
        db.execSQL(DROP_KATEGORI_TABLE);
        db.execSQL(DROP_INBOX);
        db.execSQL(DROP_PARKING_TABLE);
        onCreate(db);
    }

    /**
     * Appends a parking row; earlier rows are kept, so the table can hold several.
     */
    public void addparking(String note, String photo){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("note", note);
        values.put("photo", photo);

        db.insert("PARKING", null, values);
        db.close();
    }

    /**
     * Copies note and photo into SessionMgr for each row in turn, so after the loop SessionMgr
     * holds the last row the cursor returned; with no rows SessionMgr keeps its previous values.
     */
    public void getparking(){
        String countQuery = "SELECT  * FROM PARKING";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            do {
                 SessionMgr.note = cursor.getString(0);
                 SessionMgr.photo = cursor.getString(1);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }
	
	/**
	 * Returns true when the parking table holds at least one row, which tells a caller that
	 * getparking will set the SessionMgr fields.
	 */
	public boolean checkparking(){
        String countQuery = "SELECT  * FROM PARKING";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery,null);
        int count = cursor.getCount();
        if (count > 0) { // record exist
            cursor.close();
            db.close();
            return true;
        }
        cursor.close();
        db.close();
        return false;
    }
    /**
     * Stores a new inbox message with status N, which getInbox and Countinbox count as unread
     * until updatestatus sets it to Y.
     */
    public  void addInbox(String idtrans, String title, String message,String image,String nmpengirim,String url,String waktu)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
		
		values.put("idtrans",idtrans);
        values.put("title", title);
        values.put("message", message);
        values.put("image", image);
		values.put("nmpengirim",nmpengirim);
		values.put("urladress",url);
		values.put("waktu",waktu);
        values.put("status", "N");
        // Inserting Row
        db.insert("INBOX", null, values);
        db.close(); // Closing database connection
    }

    /**
     * With an empty id reads every message ordered by the waktu text descending (plain string
     * order), otherwise only rows with that idtrans; id must not be null, since equals is called
     * on it.
     */
    public ArrayList<ArraylistInbox> getInbox(String id)
    {
        ArrayList<ArraylistInbox> not_list;
        try {
            String selectQuery;
            String[] selectionArgs;
            if(id.equals(""))
            {
                selectQuery = "SELECT  * FROM INBOX ORDER BY waktu desc";
                selectionArgs = null;
            }
            else
            {
                selectQuery = "SELECT  * FROM INBOX WHERE IDTRANS =?";
                selectionArgs = new String[] {id};
            }
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
            not_list = new ArrayList<ArraylistInbox>();
            int unread = 0;
            // looping through all rows and adding to list
            if (cursor.moveToFirst())
            {
                do {
                    // Built with empty strings, then each field is overwritten from the cursor by
                    // position 0 to 7, matching the INBOX column order.
                    ArraylistInbox nl = new ArraylistInbox("","","","","","","","");
                    nl.setIdtrans(cursor.getString(0));
                    nl.setTitle(cursor.getString(1));
                    nl.setMessage(cursor.getString(2));
                    nl.setImage(cursor.getString(3));
					nl.setNmpengirim(cursor.getString(4));
					nl.setUrladress(cursor.getString(5));
					nl.setWaktu(cursor.getString(6));
                    nl.setStatus(cursor.getString(7));

                    not_list.add(nl);
                    // Counts rows whose status is not Y; statuses N, Y, N give unread 2, which
                    // replaces SessionMgr.unread, while an empty result sets it to 0.
                    if(!cursor.getString(7).equals("Y"))
                    {
                        unread++;
                    }
                } while (cursor.moveToNext());
                SessionMgr.unread=unread;
            }
            else
            {
                SessionMgr.unread=0;
            }
            cursor.close();
            db.close();
            return not_list;
        } catch (IllegalStateException e) {
            return null;
        }
    }
    /**
     * Uses the same filter as getInbox without the ordering; sets SessionMgr.unread from the
     * matching rows and returns whether any row matched, so it updates the unread count without
     * building message objects.
     */
    public  boolean Countinbox(String id)
    {
        String selectQuery;
        String[] selectionArgs;
        if(id.equals(""))
        {
            // Select All Query
            selectQuery = "SELECT * FROM INBOX";
            selectionArgs = null;
        }
        else
        {
            selectQuery = "SELECT * FROM INBOX WHERE IDTRANS=?";
            selectionArgs = new String[] {id};
        }
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        int count = cursor.getCount();
        if (count > 0) { // record exist
            int unread = 0;
            // count rows not yet marked as read
            if (cursor.moveToFirst()) {
                do {
                    if(!cursor.getString(7).equals("Y")){
                        unread++;
                    }
                } while (cursor.moveToNext());
                SessionMgr.unread=unread;
            }
            cursor.close();
            db.close();
            return true;
        }
        else{
            SessionMgr.unread= 0;
            cursor.close();
            db.close();
            return false;
        }
    }
    /**
     * Reports whether the file at DBPATH can be opened read-write; any exception, such as a
     * missing file, yields false, and a handle that did open is closed straight away.
     */
    public boolean checkDataBase()
    {
        SQLiteDatabase tempDB = null;
        try
        {
            tempDB = SQLiteDatabase.openDatabase(DBPATH, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch (Exception e) { tempDB = null; }
        if (tempDB != null) { tempDB.close(); }
        return tempDB != null;
    }


    /**
     * Appends one tenant row; values map to columns by name, so the argument order matters only at
     * the call site.
     */
    public void addTenant(String kode_tenant,String kode_katr,String floor,String nama, String storeNO,String phone, String image, String descr, String wa, String catalog)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(COLUMN_KDTENANT,kode_tenant);
        values.put(COLUMN_KDKATEGORI, kode_katr);
        values.put(COLUMN_FLOOR, floor);
        values.put(COLUMN_NAMA, nama);
        values.put(COLUMN_STORENO,storeNO);
        values.put(COLUMN_PHONE, phone);
        values.put(COLUMN_IMAGE, image);
        values.put(COLUMN_DESCS, descr);
        values.put(COLUMN_WA, wa);
        values.put(COLUMN_CATALOG, catalog);
        // Inserting Row
        db.insert(TABLE_TENANT, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Appends one category row without checking for an existing kdkategori.
     */
    public void addkategori(String kode_katr,String kategori, String image)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_KDKATEGORI, kode_katr);
        values.put("nmkategori", kategori);
        values.put(COLUMN_IMAGE, image);
        // Inserting Row
        db.insert("KATEGORI", null, values);
        db.close(); // Closing database connection
    }

    /**
     * With an empty search returns all categories; otherwise it searches tenant names and puts
     * kdtenant, nama and kdkategori into the kdkategory, kategory and image fields of each result.
     */
    public ArrayList<ArraylistCategory> getCategory(String search)
    {
        String selectQuery;
        String[] selectionArgs;
        if(search.equals(""))
        {
            selectQuery = "SELECT  *" + " FROM KATEGORI";
            selectionArgs = null;
        }
        else {
            selectQuery = "SELECT  " + COLUMN_KDTENANT + "," + COLUMN_NAMA + "," +
                    COLUMN_KDKATEGORI + " FROM " + TABLE_TENANT + " WHERE " + COLUMN_NAMA + " LIKE ?";
            // Wrapping in % makes a substring match, so search cafe becomes the pattern %cafe%;
            // any % or _ typed in the search also acts as a wildcard.
            selectionArgs = new String[] {"%" + search + "%"};
        }
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        ArrayList<ArraylistCategory> categorylist_list= new ArrayList<ArraylistCategory>();
            // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ArraylistCategory nl = new ArraylistCategory("","","");
                nl.setKdkategory(cursor.getString(0));
                nl.setKategory(cursor.getString(1));
                nl.setImage(cursor.getString(2));
                categorylist_list.add(nl);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return categorylist_list;
    }

    /**
     * Picks one of three queries: tenants of a category when only kategori is given, else tenants
     * with a WhatsApp value when wa is non-empty, else the tenant whose kdtenant equals search.
     * For kategori A1 with search and wa empty the first branch runs; once search is non-empty,
     * kategori is ignored.
     */
    public ArrayList<ArrayListTenant> getTenant(String kategori,String search,String wa)
    {
        String selectQuery;
        String[] selectionArgs;
        if(search.equals("") && !kategori.equals("")){
            selectQuery =  "SELECT nama,kdtenant,kdkategori,floor,storeno,phone,image,descs,whatsapp,catalog" +
                    " FROM " + TABLE_TENANT +" WHERE " + COLUMN_KDKATEGORI+"=? order by nama";
            selectionArgs = new String[] {kategori};
        }
        else if(!wa.equals(""))
        {
            selectQuery = "SELECT  nama,kdtenant,kdkategori,floor,storeno,phone,image,descs,whatsapp,catalog" +
                    " FROM " + TABLE_TENANT +" WHERE " + COLUMN_WA+" <>'' order by kdkategori";
            selectionArgs = null;

        }
        else
        {
            selectQuery = "SELECT  nama,kdtenant,kdkategori,floor,storeno,phone,image,descs,whatsapp,catalog" +
                    " FROM " + TABLE_TENANT +" WHERE " + COLUMN_KDTENANT+"=? order by nama";
            selectionArgs = new String[] {search};
        }

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        ArrayList<ArrayListTenant> tenant_list= new ArrayList<ArrayListTenant>();
            // looping through all rows and adding to list
        if (cursor.moveToFirst())
        {
            do {
                ArrayListTenant nl = new ArrayListTenant("","","","","","","","","","");
                // The SELECT lists nama first, so index 0 is the name and the next columns sit one
                // place later than in the table definition.
                nl.setKdtenant(cursor.getString(1));
                nl.setKdkategori(cursor.getString(2));
                nl.setFloor(cursor.getString(3));
                nl.setNama(cursor.getString(0));
                nl.setStoreno(cursor.getString(4));
                nl.setPhone(cursor.getString(5));
                nl.setImage(cursor.getString(6));
                nl.setDescs(cursor.getString(7));
                nl.setWa(cursor.getString(8));
                nl.setCatalog(cursor.getString(9));
                tenant_list.add(nl);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return tenant_list;
    }

    public boolean checkKategori(String kdkategori)
    {
        // Checks whether any tenant has the given category code.
        String[] columns = { COLUMN_KDKATEGORI };
        // Only the row count matters here, so just the one column is fetched, through the readable
        // database.
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = COLUMN_KDKATEGORI + " = ?";
        String[] selectionArgs = { kdkategori };
        Cursor cursor = db.query(TABLE_TENANT, columns, selection, selectionArgs, null, null, null);

        int cursorCount = cursor.getCount();
        cursor.close();
        db.close();
        if (cursorCount > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the category table holds any row.
     */
    public boolean CountKategory()
    {
        String selectQuery = "SELECT * FROM KATEGORI";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        if (count>0)
        {
            return true;
        }
        return false;

    }


    /**
     * Returns the image column (index 2) of the first category whose code matches, or an empty
     * string when none matches.
     */
    public String getcateg(String kategori)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM KATEGORI WHERE KDKATEGORI=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(kategori)});
        String image="";

        if (cursor == null)
        {
            cursor.close();
            return "";
        }

        if(cursor != null && db != null && db.isOpen())
        {
            if(cursor.getCount() == 0)
            {
                cursor.close();
                return "";
            }
        }

        if (cursor.moveToFirst())
        {
            image = cursor.getString(2);
        }

        cursor.close();
        return image;
    }
}
