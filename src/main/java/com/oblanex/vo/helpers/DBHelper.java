package com.oblanex.vo.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The DBHelper interacts with the SQLite database stored in veggies.sqlite within the Assets directory of the project.
 * Furthermore, DBHelper uses many helper methods to read data from the database and turn the data into Java objects.
 */
public class DBHelper extends SQLiteOpenHelper {


    /**
     * Static and overwritten by every constructor call. checkForDatabase, copyDatabase and
     * openDatabase all read it, so it must be set before createDatabase runs.
     */
    private static String DB_PATH;

    private static final String NAME_QUERY = "SELECT id, name FROM FRUIT_SIMPLE ORDER BY name ASC";
    private static DBHelper INSTANCE;

    /**
     * A second connection on DB_PATH, separate from the helper's own. It is null when openDatabase
     * failed, and the query methods call it directly, so they require that open to have succeeded.
     */
    private SQLiteDatabase db;


    /**
     * Constructs a new DBHelper object.
     * <p>
     * A SQLiteDatabase is created which this program uses to interact with the database.
     *
     * @param context the context from an Activity or Fragment
     */
    public DBHelper(Context context) {

        // Database name and version
        super(context, Keys.DB_NAME, null, 1);

        // Set the Global DB_PATH variable
        DB_PATH = context.getDatabasePath(Keys.DB_NAME).getAbsolutePath();

        // creates the database
        createDatabase(context);

        // opens the database
        openDatabase();
    }


    /**
     * Gets the shared DBHelper instance, creating it on first use.
     *
     * @param context the context from an Activity or Fragment
     * @return a DBHelper instance
     */
    public static DBHelper getDB(Context context) {

        // Later calls ignore their context and return the instance built from the first call's
        // context.
        if (INSTANCE == null) {

            INSTANCE = new DBHelper(context);
        }

        return INSTANCE;
    }


    /**
     * Closes the database.
     */
    @Override
    public synchronized void close() {

        // Closes this class's own connection first, because super.close only closes the one the
        // helper opened itself.
        if (db != null) {

            db.close();
        }

        super.close();
    }


    /**
     * Creates the database from the veggies.sqlite file if it doesn't already exist.
     *
     * @param context the Activity or Fragment context
     */
    private void createDatabase(Context context) {

        boolean dbExist = checkForDatabase();

        if (!dbExist) {

            // Has the helper create the database file and its directory first, so the
            // FileOutputStream in copyDatabase has somewhere to write, and closes the helper's
            // connection, so the copy replaces the file's contents under no open connection. The
            // empty onCreate adds nothing before that.
            this.getReadableDatabase();
            this.close();

            try {
                // A failed copy is only printed. The file made above stays, and if it still opens,
                // later checks count it as existing and no copy is tried again.
                copyDatabase(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Checks if the database has already been created
     *
     * @return true if the database already exists, false otherwise
     */
    private boolean checkForDatabase() {
        SQLiteDatabase checkDB = null;

        boolean dbExist = true;

        try {
            // Existence is tested by opening read-write. Any exception, including one from a file
            // that is present but cannot be opened, counts as absent and leads to a fresh copy.
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
                    SQLiteDatabase.OPEN_READWRITE);
            dbExist = true;
        } catch (Exception e) {

            // No database exists
            dbExist = false;
        }

        if (checkDB != null) {

            checkDB.close();

        } else {

            // Covers a null return without an exception. Only a handle that was opened and then
            // closed counts as existing.
            dbExist = false;
        }

        return dbExist;
    }


    /**
     * Copies this application's database from the application's files or assets folder to the application's database.
     * <p>
     * This method is only called when the database does not exist yet.
     *
     * @throws IOException I/O error
     */
    private void copyDatabase(Context context) throws IOException {

        InputStream dbInput;

        try {

            // A file with the same name in the app's files directory takes precedence. The bundled
            // asset is used only when opening that file throws.
            dbInput = context.openFileInput(Keys.DB_NAME);

        } catch (Exception e) {

            dbInput = context.getAssets().open(Keys.DB_NAME);

        }

        OutputStream dbOut = new FileOutputStream(DB_PATH);

        // Copies in 1024-byte chunks until read returns -1. A 2500-byte file is written as 1024 +
        // 1024 + 452 bytes.
        byte[] buffer = new byte[1024];

        int length;

        // transfer bytes from the inputfile to the outputfile
        while ((length = dbInput.read(buffer)) > 0) {

            dbOut.write(buffer, 0, length);
        }
        // Close the streams
        dbOut.flush();
        dbOut.close();
        dbInput.close();
    }


    /**
     * Opens the database to be used by this application
     */
    private void openDatabase() {

        // A failure leaves db null instead of throwing, so construction still completes.
        try {

            this.db = SQLiteDatabase.openDatabase(DB_PATH, null,
                    SQLiteDatabase.OPEN_READWRITE);

        } catch (Exception e) {

            this.db = null;
        }
    }


    /**
     * Creates and returns a list containing all VegetableName stored in FRUITS and FRUIT_SIMPLE tables
     *
     * @return the list of VegetableName objects
     */
    public ArrayList<VegetableName> vegetableNames() {

        ArrayList<VegetableName> vegetableNames = new ArrayList<>();
        // Inner join on simple_id, grouped per name. linked is the number of FRUITS rows sharing
        // that simple_id, and names with no FRUITS row are left out. Rows are sorted by name and
        // read back by the short names simple_id, name and linked.
        Cursor cursor = db.query("FRUIT_SIMPLE t1 , FRUITS t2", new String[]{"t1.simple_id",
                "t1.name", " COUNT(t2.simple_id) as linked"}, "t2.simple_id = t1.simple_id", null,
                "t2.simple_id", null, "t1.name asc");

        // With no rows the result is an empty list, never null.
        if ((cursor != null) && (cursor.moveToFirst())) {

            do {

                int id = cursor.getInt(cursor.getColumnIndex("simple_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int count = cursor.getInt(cursor.getColumnIndex("linked"));

                VegetableName vegetableNameObject = new VegetableName(id, name, count);

                vegetableNames.add(vegetableNameObject);

            } while (cursor.moveToNext());

            cursor.close();
        }

        return vegetableNames;
    }

    /**
     * Gets the VegetableName with the given simple_id
     *
     * @param id the simple_id of the requested name
     * @return the VegetableName, or null if none was found
     */
    public VegetableName getVegetableName(int id) {

        // Only the first matching row is used. Null means no row has this simple_id.
        Cursor c = db.query("FRUIT_SIMPLE", null, "simple_id=?", new String[]{String.valueOf(id)},
                null, null, null);

        if ((c != null) && (c.moveToFirst())) {

            int simple_id = c.getInt(c.getColumnIndex("simple_id"));
            String name = c.getString(c.getColumnIndex("name"));

            c.close();
            // No join runs here, so names from this method always carry a linked count of 0.
            return new VegetableName(simple_id, name, 0);
        }
        if (c != null) c.close();
        return null;
    }


    /**
     * Creates and returns a list containing all the vegetables stored in FRUITS table
     *
     * @return the list of Vegetable objects
     */
    public ArrayList<Vegetable> getAllVegetables() {

        ArrayList<Vegetable> vegetables = new ArrayList<>();
        Cursor cursor = db.query("FRUITS", null, null, null, null, null, null);

        if ((cursor != null) && (cursor.moveToFirst())) {

            do {

                int ndb_no = cursor.getInt(cursor.getColumnIndex("NDB_No"));
                String long_desc = cursor.getString(cursor.getColumnIndex("Long_Desc"));
                String comName = cursor.getString(cursor.getColumnIndex("ComName"));
                int simpleId = cursor.getInt(cursor.getColumnIndex("simple_id"));
                int cupInGrams = cursor.getInt(cursor.getColumnIndex("cup_in_grams"));

                Vegetable vegetable = new Vegetable(ndb_no, long_desc, comName, simpleId, cupInGrams);

                vegetables.add(vegetable);

            } while (cursor.moveToNext());

            cursor.close();
        }

        return vegetables;
    }


    /**
     * Gets the Vegetable object corresponding to the id provided
     *
     * @param ndb_no the id of the vegetable requested
     * @return a Vegetable object if one with the given id exists, null otherwise
     */
    public Vegetable getVegetable(int ndb_no) {


        // Only the first row with this NDB_No is returned, and null when none match.
        Cursor cursor = db.query("FRUITS", null, "NDB_No=?", new String[]{String.valueOf(ndb_no)},
                null, null, null);

        if ((cursor != null) && (cursor.moveToFirst())) {

            int ndbNo = cursor.getInt(cursor.getColumnIndex("NDB_No"));
            String longDesc = cursor.getString(cursor.getColumnIndex("Long_Desc"));
            String comName = cursor.getString(cursor.getColumnIndex("ComName"));
            int simpleId = cursor.getInt(cursor.getColumnIndex("simple_id"));
            int cupInGrams = cursor.getInt(cursor.getColumnIndex("cup_in_grams"));

            cursor.close();

            return new Vegetable(ndbNo, longDesc, comName, simpleId, cupInGrams);
        }

        if (cursor != null) cursor.close();
        return null;
    }


    /**
     * Retrieves a list of vegetables with the given vegetable name
     *
     * @param vegetableName the name of the vegetables requested
     * @return an ArrayList containing all the vegetables that contain the vegetable name
     */
    public ArrayList<Vegetable> getVegetablesFromName(VegetableName vegetableName) {

        ArrayList<Vegetable> vegetables = new ArrayList<>();

        // Matches on the name's simple_id, not its text. vegetableName must be non-null.
        Cursor cursor = db.query("FRUITS", null, "simple_id=?", new String[]{String.valueOf(vegetableName.getId())},
                null, null, null);

        if ((cursor != null) && cursor.moveToFirst()) {

            do {

                int ndbNo = cursor.getInt(cursor.getColumnIndex("NDB_No"));
                String longDesc = cursor.getString(cursor.getColumnIndex("Long_Desc"));
                String comName = cursor.getString(cursor.getColumnIndex("ComName"));
                int simpleId = cursor.getInt(cursor.getColumnIndex("simple_id"));
                int cupInGrams = cursor.getInt(cursor.getColumnIndex("cup_in_grams"));

                Vegetable vegetable = new Vegetable(ndbNo, longDesc, comName, simpleId, cupInGrams);

                vegetables.add(vegetable);

            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        return vegetables;
    }


    /**
     * Creates and returns a list containing all the vegetable weights stored in FRUITS_WEIGHT table
     *
     * @return the list of VegetableWeight objects
     */
    public ArrayList<VegetableWeight> getWeights() {

        ArrayList<VegetableWeight> vegetableWeights = new ArrayList<>();
        Cursor cursor = db.query("FRUITS_WEIGHT", null, null, null, null, null, null);

        if ((cursor != null) && (cursor.moveToFirst())) {

            do {

                int ndb_no = cursor.getInt(cursor.getColumnIndex("NDB_No"));
                float amount = cursor.getFloat(cursor.getColumnIndex("Amount"));
                String msreDesc = cursor.getString(cursor.getColumnIndex("Msre_Desc"));
                float weight = cursor.getFloat(cursor.getColumnIndex("Gm_Wgt"));

                VegetableWeight vegetableWeight = new VegetableWeight(ndb_no, amount, msreDesc, weight);

                vegetableWeights.add(vegetableWeight);

            } while (cursor.moveToNext());

            cursor.close();
        }

        return vegetableWeights;
    }


    /**
     * Creates and returns a list of all the weights stored for a particular vegetable
     *
     * @param vegetable the requested Vegetable object used to determine the possible weights
     * @return a list of all weights of the given vegetable
     */
    public ArrayList<VegetableWeight> getVegetableWeights(Vegetable vegetable) {

        ArrayList<VegetableWeight> vegetableWeights = new ArrayList<>();
        // Filters NDB_No by vegetable.getId(), so that id has to be the NDB_No.
        Cursor cursor = db.query("FRUITS_WEIGHT", null, "NDB_No=?",
                new String[]{String.valueOf(vegetable.getId())}, null, null, null);

        if ((cursor != null) && cursor.moveToFirst()) {

            do {
                int ndb_no = cursor.getInt(cursor.getColumnIndex("NDB_No"));
                float amount = cursor.getFloat(cursor.getColumnIndex("Amount"));
                String msreDesc = cursor.getString(cursor.getColumnIndex("Msre_Desc"));
                float weight = cursor.getFloat(cursor.getColumnIndex("Gm_Wgt"));

                VegetableWeight vegetableWeight = new VegetableWeight(ndb_no, amount, msreDesc, weight);

                vegetableWeights.add(vegetableWeight);

            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        return vegetableWeights;
    }


    /**
     * Creates and returns a list containing all the vegetable nutrition information objects for a given NDB_No
     *
     * @param ndbNo the NDB_No used to determine the nutrition information objects
     * @return a list containing all the vegetable nutrition information objects for a given NDB_No
     */
    public ArrayList<VegetableNutritionInfo> getVegetableNutrition(int ndbNo) {

        ArrayList<VegetableNutritionInfo> vegetableNutritionInfoItems = new ArrayList<>();

        // The aliases give each column the plain name read below. The unqualified NDB_No in the
        // filter resolves to t1 only while NUTR_DEF has no column of that name.
        String[] selection = new String[]{"t2.Nutr_No as Nutr_No", "t1.NDB_No as NDB_No",
                "t1.Nutr_Val as Nutr_Val", "t2.Units as Units", "t2.NutrDesc as NutrDesc"};

        Cursor cursor = db.query("FRUITS_NUT_DATA t1 , NUTR_DEF t2",
                selection, "t1.Nutr_No=t2.Nutr_No AND NDB_No=?",
                new String[]{String.valueOf(ndbNo)}, null, null, null);


        if ((cursor != null) && (cursor.moveToFirst())) {

            do {
                int nutrNo = cursor.getInt(cursor.getColumnIndex("Nutr_No"));
                float nutrVal = cursor.getFloat(cursor.getColumnIndex("Nutr_Val"));
                String units = cursor.getString(cursor.getColumnIndex("Units"));
                String nutrDesc = cursor.getString(cursor.getColumnIndex("NutrDesc"));

                VegetableNutritionInfo vegetableNutritionInfo =
                        new VegetableNutritionInfo(nutrNo, units, nutrVal, nutrDesc);
                vegetableNutritionInfoItems.add(vegetableNutritionInfo);

            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        return vegetableNutritionInfoItems;
    }

    /**
     * Left empty because the tables and data come from the copied file, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
    }

}
