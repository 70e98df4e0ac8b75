package au.gov.eldaren.nrsapp.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DataBaseHandler extends SQLiteOpenHelper {

	private final Context myContext;
	private SQLiteDatabase db;
	/**
	 * Set once by getInstance and never cleared. close() does not reset it, so later getInstance
	 * calls return the closed handler, whose getWritableDatabase reopens the file.
	 */
	private static DataBaseHandler mInstance = null;
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 10;

	// Database Name
	private static final String DB_NAME = "Connect";

	public static final String DEBUG_TAG = "DataBaseHandler";

	// Names for Databases Tables
	private static final String TABLE_SERVICES = "services";

	// Database varables for Services Table
	// Names of Common column names
	public static final String SERVICE_ID = "id";
	/**
	 * getService and getServices use these names as keys in the maps they return. addNewService
	 * and updateService expect map keys to match the columns.
	 */
	public static final String TYPE = "type";
	public static final String TITLE = "title";
	public static final String MESSAGE = "message";
	public static final String PHONE_NUMBER = "phone_number";
	public static final String CALLER_TYPE = "caller_type";
	public static final String MY_PHONE_NUMBER = "my_phone_number";
	public static final String SEND_PROFILE = "send_profile";
	public static final String SEND_NOTES = "send_notes";
	public static final String SEND_LOCATION = "send_location";

	private static final String TABLE_PHRASES = "phrases";

	private static final String PHRASE_ID = "id";
	private static final String NAME = "name";

	private static final String TABLE_PROFILE = "profile";

	private static final String ID = "id";
	private static final String FIRST_NAME = "first_name";
	private static final String FIRST_NAME_LAST_UPDATED = "first_name_date";
	private static final String LAST_NAME = "last_name";
	private static final String LAST_NAME_LAST_UPDATED = "last_name_date";
	private static final String DESCRIPTION = "description";
	private static final String DESCRIPTION_LAST_UPDATED = "description_date";
	private static final String BIRTHDATE = "birthdate";
	private static final String BIRTHDATE_LAST_UPDATED = "birthdate_date";
	private static final String SEX = "sex";
	private static final String SEX_LAST_UPDATED = "sex_date";
	private static final String ADDRESS1 = "address1";
	private static final String ADDRESS1_LAST_UPDATED = "address1_date";
	private static final String ADDRESS2 = "address2";
	private static final String ADDRESS2_LAST_UPDATED = "address2_date";
	private static final String POST_CODE = "post_code";
	private static final String POST_CODE_LAST_UPDATED = "post_code_date";
	private static final String STATE = "state";
	private static final String STATE_LAST_UPDATED = "state_date";
	private static final String MOBILE_NUMBER = "mobile_number";
	private static final String MOBILE_NUMBER_LAST_UPDATED = "mobile_number_date";
	private static final String LANDLINE_NUMBER = "landline_number";
	private static final String LANDLINE_NUMBER_LAST_UPDATED = "landline_number_date";
	private static final String PENSION_NUMBER = "pension_number";
	private static final String PENSION_NUMBER_LAST_UPDATED = "pension_number_date";
	private static final String DESCRIPTION_OTHER = "description_other";
	private static final String DESCRIPTION_OTHER_LAST_UPDATED = "description_other_date";
	private static final String MEDICARE_NUMBER = "medicare_number";
	private static final String MEDICARE_NUMBER_LAST_UPDATED = "medicare_number_date";
	private static final String DISABILITIES = "disabilities";
	private static final String DISABILITIES_LAST_UPDATED = "disabilities_date";
	private static final String MEDICAL_CONDITIONS = "medical_conditions";
	private static final String MEDICAL_CONDITIONS_LAST_UPDATED = "medical_conditions_date";
	private static final String MEDICATIONS = "medications";
	private static final String MEDICATIONS_LAST_UPDATED = "medications_date";
	private static final String ALLERGIES = "allergies";
	private static final String ALLERGIES_LAST_UPDATED = "allergies_date";
	private static final String CALLER_NOTES = "caller_notes";
	private static final String CALLER_NOTES_LAST_UPDATED = "caller_notes_date";
	private static final String OTHER = "other_notes";
	private static final String OTHER_LAST_UPDATED = "other_notes_date";
	private static final String USER_TYPE = "user_type";
	private static final String USER_TYPE_LAST_UPDATED = "user_type_date";

	private static final String TABLE_CLASSES = "classes";

	// Database Columns for 'classes' table
	private static final String CLASS_ID = "id";
	private static final String CLASS_NAME = "name";

	// Database Columns for 'students' table
	// Columns names
	private static final String TABLE_STUDENTS = "students";
	private static final String STUDENT_NAME = "name";
	private static final String STUDENT_IMAGE = "image";
	private static final String REF_CLASS_ID = "class_id";
	private static final String STUDENT_ID = "id";

	private static final String TABLE_PERIODS = "periods";

	// Database Columns for 'periods' table
	private static final String PERIOD_NAME = "name";
	private static final String FROM_DATE = "from_date";
	private static final String TO_DATE = "to_date";
	private static final String PERIOD_ID = "id";

	private static final String TABLE_CLASS_PERIODS = "class_periods";
	private static final String REF_PERIODS_ID = "period_id";
	private static final String CLASS_PERIODS_ID = "id";

	private static final String TABLE_CATEGORIES = "categories";

	// Database Columns for 'categories' table
	private static final String CATEGORIES_ID = "id";
	private static final String CATEGORIES_NAME = "name";

	private static final String TABLE_CLASS_CATEGORIES = "class_categories";
	private static final String REF_CATEGORIES_ID = "category_id";
	private static final String CLASS_CATEGORIES_ID = "id";

	private static final String TABLE_GRADS = "class_grads";

	// Fields for class_grads table
	private static final String GRADE_ID = "id";
	private static final String REF_STUDENT_ID = "student_id";
	private static final String GRAD = "grad";
	private static final String DATE = "date";

	// For setting up the store DB in Device
	// Destination path (location) of our database on device
	private static String DB_PATH = "/data/data/au.gov.eldaren.nrsapp/databases/";

	// constructor
	public DataBaseHandler(Context context)

	{
		super(context, DB_NAME, null, DATABASE_VERSION);
		myContext = context;
	}

	/**
	 * All callers share one handler built on the application context. Holding it therefore does
	 * not keep an Activity alive.
	 */
	public static DataBaseHandler getInstance(Context ctx) {

		// Use the application context, which will ensure
		// that you don't accidentally leak an Activity's
		// context
		if (mInstance == null) {
			mInstance = new DataBaseHandler(ctx.getApplicationContext());
		}
		return mInstance;
	}

	// All SQLite Database handler
	// Sqlite query for setting up Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// This column order fixes the cursor indexes in getService, getServices and
		// getServicesTitles: id 0, title 1, message 2, phone_number 3, type 4, and so on up to
		// send_location at 9.
		String CREATE_SERVICES_TABLE = "CREATE TABLE " + TABLE_SERVICES + "(" + SERVICE_ID + " INTEGER PRIMARY KEY,"
				+ TITLE + " TEXT," + MESSAGE + " TEXT," + PHONE_NUMBER + " TEXT," + TYPE + " TEXT," + CALLER_TYPE
				+ " TEXT," + MY_PHONE_NUMBER + " TEXT," + SEND_PROFILE + " TEXT," + SEND_NOTES + " TEXT,"
				+ SEND_LOCATION + " TEXT" + ")";

		db.execSQL(CREATE_SERVICES_TABLE);

		String CREATE_PHRASES_TABLE = "CREATE TABLE " + TABLE_PHRASES + "(" + PHRASE_ID + " INTEGER PRIMARY KEY," + NAME
				+ " TEXT" + ")";

		db.execSQL(CREATE_PHRASES_TABLE);

		// The bare ", TEXT," after the key declares an extra column literally named TEXT at index
		// 1. That puts first_name at index 2 and shifts every later column by one, and getProfile
		// reads by these positions.
		String CREATE_PROFILE_TABLE = "CREATE TABLE " + TABLE_PROFILE + "(" + ID + " INTEGER PRIMARY KEY, TEXT,"
				+ FIRST_NAME + " TEXT," + FIRST_NAME_LAST_UPDATED + " TEXT," + LAST_NAME + " TEXT,"
				+ LAST_NAME_LAST_UPDATED + " TEXT," + DESCRIPTION + " TEXT," + DESCRIPTION_LAST_UPDATED + " TEXT,"
				+ BIRTHDATE + " TEXT," + BIRTHDATE_LAST_UPDATED + " TEXT," +
				SEX + " TEXT," + SEX_LAST_UPDATED + " TEXT," + ADDRESS1 + " TEXT," + ADDRESS1_LAST_UPDATED + " TEXT,"
				+ ADDRESS2 + " TEXT," + ADDRESS2_LAST_UPDATED + " TEXT," + POST_CODE + " TEXT," + POST_CODE_LAST_UPDATED
				+ " TEXT," + STATE + " TEXT," + STATE_LAST_UPDATED + " TEXT," + MOBILE_NUMBER + " TEXT,"
				+ MOBILE_NUMBER_LAST_UPDATED + " TEXT," + LANDLINE_NUMBER + " TEXT," + LANDLINE_NUMBER_LAST_UPDATED
				+ " TEXT," + PENSION_NUMBER + " TEXT," + PENSION_NUMBER_LAST_UPDATED + " TEXT," + DESCRIPTION_OTHER
				+ " TEXT," + DESCRIPTION_OTHER_LAST_UPDATED + " TEXT," + MEDICARE_NUMBER + " TEXT,"
				+ MEDICARE_NUMBER_LAST_UPDATED + " TEXT," + DISABILITIES + " TEXT," + DISABILITIES_LAST_UPDATED
				+ " TEXT," + MEDICAL_CONDITIONS + " TEXT," + MEDICAL_CONDITIONS_LAST_UPDATED + " TEXT," + MEDICATIONS
				+ " TEXT," + MEDICATIONS_LAST_UPDATED + " TEXT," + ALLERGIES + " TEXT," + ALLERGIES_LAST_UPDATED
				+ " TEXT," + CALLER_NOTES + " TEXT," + CALLER_NOTES_LAST_UPDATED + " TEXT," + OTHER + " TEXT,"
				+ OTHER_LAST_UPDATED + " TEXT)";

		db.execSQL(CREATE_PROFILE_TABLE);

		String CREATE_CLASSES_TABLE = "CREATE TABLE " + TABLE_CLASSES + "(" + CLASS_ID + " INTEGER PRIMARY KEY,"
				+ CLASS_NAME + " TEXT" + ")";

		db.execSQL(CREATE_CLASSES_TABLE);

		String CREATE_STUDENTS_TABLE = "CREATE TABLE " + TABLE_STUDENTS + "(" + STUDENT_ID + " INTEGER PRIMARY KEY,"
				+ STUDENT_NAME + " TEXT," + STUDENT_IMAGE + " BLOB," + REF_CLASS_ID + " INTEGER" + ", FOREIGN KEY("
				+ REF_CLASS_ID + ") REFERENCES " + TABLE_CLASSES + "(" + CLASS_ID + ")" + ")";
		db.execSQL(CREATE_STUDENTS_TABLE);

		String CREATE_PERIODS_TABLE = "CREATE TABLE " + TABLE_PERIODS + "(" + PERIOD_ID + " INTEGER PRIMARY KEY,"
				+ PERIOD_NAME + " TEXT," + FROM_DATE + " DATETIME" + "," + TO_DATE + " DATETIME" + ")";

		db.execSQL(CREATE_PERIODS_TABLE);

		String CREATE_CLASS_PERIODS_TABLE = "CREATE TABLE " + TABLE_CLASS_PERIODS + "(" + CLASS_PERIODS_ID
				+ " INTEGER PRIMARY KEY," + REF_CLASS_ID + " " + " INTEGER" + ", " + REF_PERIODS_ID + " INTEGER" + ", "
				+ "FOREIGN KEY(" + REF_CLASS_ID + ") REFERENCES " + TABLE_CLASSES + "(" + CLASS_ID + ")"
				+ ",FOREIGN KEY(" + REF_PERIODS_ID + ") REFERENCES " + TABLE_PERIODS + "(" + PERIOD_ID + ")" + ")";

		db.execSQL(CREATE_CLASS_PERIODS_TABLE);

		String CREATE_CATEGORIES_TABLE = "CREATE TABLE " + TABLE_CATEGORIES + "(" + CATEGORIES_ID
				+ " INTEGER PRIMARY KEY," + CATEGORIES_NAME + " TEXT" + ")";
		db.execSQL(CREATE_CATEGORIES_TABLE);

		String CREATE_CLASS_CATEGORIES_TABLE = "CREATE TABLE " + TABLE_CLASS_CATEGORIES + "(" + CLASS_CATEGORIES_ID
				+ " INTEGER PRIMARY KEY," + REF_CLASS_ID + " INTEGER" + "," + REF_CATEGORIES_ID + " INTEGER"
				+ "," + "FOREIGN KEY(" + REF_CLASS_ID + ") REFERENCES " + TABLE_CLASSES + "(" + CLASS_ID + ")"
				+ ",FOREIGN KEY(" + REF_CATEGORIES_ID + ") REFERENCES " + TABLE_CATEGORIES + "(" + CATEGORIES_ID + ")"
				+ ")";

		db.execSQL(CREATE_CLASS_CATEGORIES_TABLE);

		// The column order here fixes the cursor indexes used by gradStudent2, getStudentGrad and
		// getStudentGrad2: grad at 1, id at 0.
		String CREATE_GRADS_TABLE = "CREATE TABLE " + TABLE_GRADS + "(" + GRADE_ID + " INTEGER PRIMARY KEY," + GRAD
				+ " INTEGER" + "," + DATE + " DATETIME," + REF_STUDENT_ID + " INTEGER," + REF_CATEGORIES_ID + " INTEGER"
				+ "," + "FOREIGN KEY(" + REF_STUDENT_ID + ") REFERENCES " + TABLE_STUDENTS + "(" + STUDENT_ID + ")"
				+ ",FOREIGN KEY(" + REF_CATEGORIES_ID + ") REFERENCES " + TABLE_CATEGORIES + "(" + CATEGORIES_ID + ")"
				+ ")";
		db.execSQL(CREATE_GRADS_TABLE);
	}

	public void openDataBase() throws SQLException {
		// Open the database
		String myPath = DB_PATH + DB_NAME;
		// Opens a second handle at a fixed path, separate from the one getWritableDatabase
		// manages. close() releases both.
		db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() {

		// db is set only by openDataBase, so it stays null unless that method was called.
		if (db != null)
			db.close();

		super.close();

	}

	/**
	 * Any version change drops every table, including the profile, services and grades, and
	 * recreates them empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVICES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHRASES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLASSES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STUDENTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PERIODS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLASS_PERIODS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLASS_CATEGORIES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GRADS);

		// Create tables again
		onCreate(db);
	}

	/**
	 * 
	 * Classes database functions
	 * 
	 */

	// Add Class (table classes)
	void addClass(String name) {
		// Get writable database as we want to write data
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(CLASS_NAME, name); // Class Name

		// Inserting Row
		db.insert(TABLE_CLASSES, null, values);
	}

	// method to get the class table ID code for a given class name
	public int getClassId(String name) {

		SQLiteDatabase database = this.getReadableDatabase();
		// Returns 0 when no class has this name. With duplicate names, the first row's id is
		// returned. Callers pass this value straight into their own queries, which then match
		// nothing unless some row has id 0.
		Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_CLASSES + " WHERE " + CLASS_NAME + " = ?",
				new String[] { String.valueOf(name) });

		int result = 0;

		if (cursor.moveToFirst()) {

			result = cursor.getInt(0);
		}
		if(cursor != null)
			cursor.close();
		return result;
	}

	// delete class (table classes)
	public void deleteClass (String className){
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every class with this name. Rows in students, class_categories and class_periods
		// that point at it remain, since nothing here turns on SQLite foreign key checks, which
		// are off by default.
		db.delete(TABLE_CLASSES, CLASS_NAME + " = ?", new String[] { String.valueOf(className) });
	}

	// update a class (table classes)
	public void updateClass(String className, String newClassName){

		SQLiteDatabase db = this.getWritableDatabase();
		Log.d(DEBUG_TAG, "className :" + className);
		Log.d(DEBUG_TAG, "newClassName :" + newClassName);
		// Set the new name for the class
		ContentValues values = new ContentValues();
		values.put(CLASS_NAME, newClassName); // Class Name

		// The id is looked up by the old name before the update runs. An unknown old name yields
		// id 0.
		db.update(TABLE_CLASSES,values,CLASS_ID + "=" + getClassId(className),null);
  
		
	}

	public ArrayList<String> getClassesList() {
		// Open the database for reading
		ArrayList<String> classesList = new ArrayList<String>();

		SQLiteDatabase db = this.getWritableDatabase();

		String selectQuery = "SELECT  * FROM " + TABLE_CLASSES;

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				classesList.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();

		return classesList;
	}

	// Adding new student (table students)
	public void addStudent(HashMap<String, String> student) {
		// Get writable database as we want to write data
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		// Each map key is used as a column name of students (name, image, class_id). An unknown
		// key makes the insert fail, which SQLiteDatabase.insert reports by returning -1 rather
		// than throwing.
		for (Object s : student.keySet()) {
			values.put((String) s, student.get(s));
		}

		// Inserting Row
		db.insert(TABLE_STUDENTS, null, values);
	}

	// Getting All Students in a certain class
	public ArrayList<HashMap<String, String>> getStudentsList(String className) {
		ArrayList<HashMap<String, String>> studentsList = new ArrayList<HashMap<String, String>>();

		Integer classID = getClassId(className);
		// class_id is compared with a quoted number. SQLite applies the column's INTEGER affinity
		// to the literal, so '5' matches a stored 5.
		String selectQuery = "SELECT  * FROM " + TABLE_STUDENTS + " WHERE " + REF_CLASS_ID + " = '"
				+ Integer.toString(classID) + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> nameRow = new HashMap<String, String>();
				nameRow.put("id", Integer.toString(cursor.getInt(0)));
				nameRow.put("name", cursor.getString(1));
				// Images arrive through a String map and are stored as text, so getString reads
				// them back even though the column is declared BLOB.
				nameRow.put("image", cursor.getString(2));
				studentsList.add(nameRow);
			} while (cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();

		return studentsList;
	}
	
	public ArrayList<HashMap<String, String>> getStudentsListOfPeriod(String className, String periodName) {
		ArrayList<HashMap<String, String>> studentsList = new ArrayList<HashMap<String, String>>();

		Integer classID = getClassId(className);
		String selectQuery = "SELECT  * FROM " + TABLE_STUDENTS + " WHERE " + REF_CLASS_ID + " = '"
				+ Integer.toString(classID) + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> nameRow = new HashMap<String, String>();
				nameRow.put("id", Integer.toString(cursor.getInt(0)));
				nameRow.put("name", cursor.getString(1));
				nameRow.put("image", cursor.getString(2));
				studentsList.add(nameRow);
			} while (cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();

		return studentsList;
	}

	public ArrayList<HashMap<String, String>> getStudentsListOfDate(String className, String dateSelected) {
		ArrayList<HashMap<String, String>> studentsList = new ArrayList<HashMap<String, String>>();

		Integer classID = getClassId(className);
		String selectQuery = "SELECT  * FROM " + TABLE_STUDENTS + " WHERE " + REF_CLASS_ID + " = '"
				+ Integer.toString(classID) + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> nameRow = new HashMap<String, String>();
				nameRow.put("id", Integer.toString(cursor.getInt(0)));
				nameRow.put("name", cursor.getString(1));
				nameRow.put("image", cursor.getString(2));
				studentsList.add(nameRow);
			} while (cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();

		return studentsList;
	}
	
	public ArrayList<HashMap<String, String>> getStudentsListOfDateRange(String className, String dateFromSelected, String dateToSelected) {
		ArrayList<HashMap<String, String>> studentsList = new ArrayList<HashMap<String, String>>();

		Integer classID = getClassId(className);
		String selectQuery = "SELECT  * FROM " + TABLE_STUDENTS + " WHERE " + REF_CLASS_ID + " = '"
				+ Integer.toString(classID) + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> nameRow = new HashMap<String, String>();
				nameRow.put("id", Integer.toString(cursor.getInt(0)));
				nameRow.put("name", cursor.getString(1));
				nameRow.put("image", cursor.getString(2));
				studentsList.add(nameRow);
			} while (cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();

		return studentsList;
	}

	// update a student (table students)
	public int updateStudent(HashMap<String, String> student) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put(STUDENT_NAME, student.get("name"));
		values.put(STUDENT_IMAGE, student.get("image"));

		// updating row
		return db.update(TABLE_STUDENTS, values, STUDENT_ID + " = ?",
				new String[] { String.valueOf(getStudentId(student.get("old_name"), student.get("class_name"))) });
	}

	// delete a student (table students)
	public void deleteStudent(Integer studentId) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_STUDENTS, STUDENT_ID + "=" + studentId, null);
	}

	// grad a student (table class_grads)
	public void gradStudent(int studentId, int categoryId, Integer gradValue) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Define a DateFormat instance to get the current date(later convert to string)
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
		Date date = new Date();

		ContentValues cv = new ContentValues();
		cv.put(DATE, simpleDateFormat.format(date));

		ContentValues values = new ContentValues();
		values.put(GRAD, gradValue); // student positive (1) or negative (-1) grad
		values.put(DATE, simpleDateFormat.format(date));
		values.put(REF_STUDENT_ID, studentId);
		values.put(REF_CATEGORIES_ID, categoryId);

		// Inserting Row
		db.insert(TABLE_GRADS, null, values);
	}

	// grad a student (table class_grads) Version 2
	public void gradStudent2(int studentId, int categoryId, Integer gradValue) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Let's first check if this student was already graded today
		// Define a DateFormat instance to get the current date(later convert to string)
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
		Date date = new Date();

		ContentValues cv = new ContentValues();
		cv.put(DATE, simpleDateFormat.format(date));
		// next statement counts how many rows are already existing for a student grade
		// (only 1 allowed)
		Cursor cursor = db.rawQuery("SELECT * FROM " +
				TABLE_GRADS + " WHERE " + REF_STUDENT_ID + " = '" + studentId + "'" +
				" AND " + REF_CATEGORIES_ID + " = '" + categoryId +  "'" +
				" AND " + DATE + " = '" + simpleDateFormat.format(date) + "' LIMIT 1", null);
		Log.d(DEBUG_TAG, "exists :" + Integer.toString(cursor.getCount()));
		Log.d(DEBUG_TAG, "cursor.getPosition() :" + Integer.toString(cursor.getPosition()));

		int j = 0; // number of rows updated
		int old_grad = 0; // old grad value
		int new_grad = 0; // new grad value
		int old_row_id = 0; // id for the row containing the old grad value to be updated

		// A new row is inserted only when none exists for this student, category and today's date.
		// Otherwise the first matching row's grad is increased by gradValue, so a stored 1 plus a
		// gradValue of -1 gives 0, and a further +1 gives 1. gradStudent inserts without this
		// check.
		if (cursor.getCount() > 0) { // if the student grade for today already exists in the DB
			if (cursor.moveToFirst()) { // get the existing grad value
				Log.d(DEBUG_TAG, "cursor.getPosition() :" + Integer.toString(cursor.getPosition()));
				// Column 1 is grad and column 0 is id, following the class_grads CREATE order: id,
				// grad, date, student_id, category_id.
				old_grad = cursor.getInt(1);
				Log.d(DEBUG_TAG, "old grad :" + Integer.toString(old_grad));
				old_row_id = cursor.getInt(0);
			}
			new_grad = old_grad + gradValue;

			// assemble the new grad value in a ContentValue to be used later
			ContentValues values = new ContentValues();
			values.put(GRAD, new_grad); // student positive (1) or negative (-1) grad
			Log.d(DEBUG_TAG, "new grad :" + Integer.toString(new_grad));
			// update the existing grad value with new_grad
			j = db.update(TABLE_GRADS, values, GRADE_ID + " = " + old_row_id, null);
			Log.d(DEBUG_TAG, "db.update j:" + Integer.toString(j));

			String query = "UPDATE " + TABLE_GRADS + " SET " + GRAD + " = " +
					Integer.toString(new_grad) + " WHERE " + GRADE_ID + " = " + Integer.toString(old_row_id);
		}
		else {
			Log.d(DEBUG_TAG, "new record");
			// if the result of the check is 0 then insert a new row
			ContentValues values = new ContentValues();
			values.put(GRAD, gradValue); // student positive (1) or negative (-1) grad
			values.put(DATE, simpleDateFormat.format(date));
			values.put(REF_STUDENT_ID, studentId);
			values.put(REF_CATEGORIES_ID, categoryId);

			// Inserting Row
			db.insert(TABLE_GRADS, null, values);
		}

		if (cursor != null)
			cursor.close(); // always needed!
	}

	/**
	 *
	 * @param studentId
	 * @param categoryId
	 * @return grade value after fetching it from its table
	 */
	
	
	// method to get the student's grade (first only 1 grade per day is allowed in 
	// this code so if there's 1 or -1 will be ambiguous)
	public int getStudentGrad(int studentId, int categoryId) {

		SQLiteDatabase db = this.getWritableDatabase();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
		Date date = new Date();

		ContentValues cv = new ContentValues();
		cv.put(DATE, simpleDateFormat.format(date));

		// next statement gets the existing student's grade
		Cursor cursor = db.rawQuery("SELECT * FROM " +
				TABLE_GRADS + " WHERE " + REF_STUDENT_ID + " = '" + studentId +"'" +
				" AND " + REF_CATEGORIES_ID + " = '" + categoryId + "'", null);

		Integer result = 0;

		// There is no date filter, so a row from any day matches, and only the first row returned
		// is read.
		if (cursor.getCount() == 0){ // if count = 0 we return 0 (the case when the student is not graded yet)
			result = 0;
		} else {

			if (cursor.moveToFirst()) { // move back to first (DB pointer) to get the existing grad value

				// a stored value of -1 is returned as 0
				if (cursor.getInt(1) == -1) {
					result = 0;
				} else {
					result = cursor.getInt(1);
				}
			}
		}

		if (cursor != null)
			cursor.close(); // always needed!
		return result;
	}

	/**
	 *
	 * @param studentId
	 * @param categoryId
	 * @return number of positive grades of the student
	 */
	
	// method to get the student's positive grades (category 0 means all categories)
	public int getStudentPosGrad(int studentId, int categoryId) {

		SQLiteDatabase db = this.getWritableDatabase();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
		Date date = new Date();

		ContentValues cv = new ContentValues();
		cv.put(DATE, simpleDateFormat.format(date));

		// next statement gets the existing student's grade
		Cursor cursor;
		if(categoryId == 0){
			// Only rows whose grad is exactly 1 are counted, so a row that gradStudent2 has summed
			// to 2 or 0 is left out.
			cursor = db.rawQuery("SELECT * FROM " +
					TABLE_GRADS + " WHERE " + REF_STUDENT_ID + " = '" + studentId + "'" +
					" AND " + GRAD + " = 1", null);
		}
		else {
			cursor = db.rawQuery("SELECT * FROM " +
					TABLE_GRADS + " WHERE " + REF_STUDENT_ID + " = '" + studentId +"'" +
					" AND " + REF_CATEGORIES_ID + " = '" + categoryId + "'" +
					" AND " + GRAD + " = 1", null);

		}
		Integer result;

		// The result is a row count, not a sum of grad values.
		result = cursor.getCount();

		if (cursor != null)
			cursor.close(); // always needed!
		return result;
	}

	/**
	 *
	 * @param studentId
	 * @param categoryId
	 * @return number of negative grades of the student
	 */

	// method to get the student's negative grades (category 0 means all categories)
	public int getStudentNegGrad(int studentId, int categoryId) {

		SQLiteDatabase db = this.getWritableDatabase();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
		Date date = new Date();

		ContentValues cv = new ContentValues();
		cv.put(DATE, simpleDateFormat.format(date));

		// next statement gets the existing student's grade
		Cursor cursor;
		if(categoryId == 0){
			// Only rows whose grad is exactly -1 are counted, so a row summed to -2 or 0 by
			// gradStudent2 is left out.
			cursor = db.rawQuery("SELECT * FROM " +
					TABLE_GRADS + " WHERE " + REF_STUDENT_ID + " = '" + studentId + "'" +
					" AND " + GRAD + " = -1", null);
		}
		else {
			cursor = db.rawQuery("SELECT * FROM " +
					TABLE_GRADS + " WHERE " + REF_STUDENT_ID + " = '" + studentId + "'" +
					" AND " + REF_CATEGORIES_ID + " = '" + categoryId +"'" +
					" AND " + GRAD + " = -1", null);
		}

		Integer result;

		result =  cursor.getCount();

		if (cursor != null)
			cursor.close(); // always needed!
		return result;
	}


	/**
	 *
	 * @param studentId
	 * @param categoryId
	 * @return grade value after fetching it from its table
	 */

	// method to get the student's grade from the first matching row
	public int getStudentGrad2(int studentId, int categoryId){

		SQLiteDatabase db = this.getWritableDatabase();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
		Date date = new Date();

		ContentValues cv = new ContentValues();
		cv.put(DATE, simpleDateFormat.format(date));
		// next statement fetches the first row for this student grade
		Cursor cursor = db.rawQuery("SELECT * FROM " +
				TABLE_GRADS + " WHERE " + REF_STUDENT_ID + " = '" + studentId +"'" +
				" AND " + REF_CATEGORIES_ID + " = '" + categoryId + "' LIMIT 1", null);
		Log.d(DEBUG_TAG, "getCount() = " + Integer.toString(cursor.getCount()));

		Integer result = 0;

		// Returns 0 both for "no row yet" and for a stored 0, and the -1 case below also maps to
		// 0, so callers cannot tell these apart.
		if (cursor.getCount() == 0){ // if count = 0 we return 0
			result = 0;
		}
		else {
			if (cursor.moveToFirst()) { // move back to first (DB pointer) to get the existing grad value

				// a stored value of -1 is returned as 0
				if (cursor.getInt(1) == -1) {
					result = 0;
				} else {
					result = cursor.getInt(1);
				}
			}
		}
		if (cursor != null)
			cursor.close(); // always needed!
		return result;
	}

	/**
	 * 
	 * Students database functions (table students)
	 * 
	 */

	// method to fetch student image using name and class
	public String getStudentImage(String name, String className) {
		String result = "";
		
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_STUDENTS + " WHERE "
				+ REF_CLASS_ID + " = '" + getClassId(className) + "'" + " AND " + STUDENT_NAME + " = ?",
				new String[] { String.valueOf(name) });

		if (cursor.moveToFirst()) {

			// Returns "" when no student matches.
			result = cursor.getString(2);
		}
		if(cursor != null)
			cursor.close();
		return result;
	}

	// method to fetch student id using name and class
	public int getStudentId (String name, String className){
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_STUDENTS + " WHERE "
				+ REF_CLASS_ID + " = '" + getClassId(className) + "'" + " AND " + STUDENT_NAME + " = ?",
				new String[] { String.valueOf(name) });
		int result = 0;

		if (cursor.moveToFirst()) {

			// Returns 0 when the class or the name is not found. With several students of the same
			// name in a class, the first id is returned.
			result = cursor.getInt(0);
		}
		if(cursor != null)
			cursor.close();
		return result;
	}

	/**
	 * 
	 * Categories database functions (table categories & class_categories)
	 * 
	 */
	// Adding new category (table Categories)
	public void addCategory (String name, String className) {
		// Get writable database as we want to write data
		SQLiteDatabase db = this.getWritableDatabase();

		// add the item (category) to the category table
		ContentValues values1 = new ContentValues();
		values1.put(CATEGORIES_NAME, name); // category name

		// Inserting Row
		int id1 = (int) db.insert(TABLE_CATEGORIES, null, values1);

		Log.d(DEBUG_TAG,"id = " + Integer.toString(id1));
		Log.d(DEBUG_TAG,"db = " + db.toString());
		// add the item (category) to the category_class table
		ContentValues values2 = new ContentValues();

		// A class name that is not found links the new category to class id 0.
		values2.put(REF_CLASS_ID, getClassId(className));
		values2.put(REF_CATEGORIES_ID, id1);


		// Inserting Row
		int id2 = (int) db.insert(TABLE_CLASS_CATEGORIES, null, values2);
		Log.d(DEBUG_TAG,"id2 = " + Integer.toString(id2));
	}

	// This method is to include a category that already exists in a particular class.
	public void includeCategory (String categoryName, String className) {
		SQLiteDatabase db = this.getWritableDatabase();

		// add the item (category) to the category_class table
		ContentValues values2 = new ContentValues();

		values2.put(REF_CLASS_ID, getClassId(className));
		// An unknown category name links id 0.
		values2.put(REF_CATEGORIES_ID, getCategoryId(categoryName));


		// Inserting Row
		db.insert(TABLE_CLASS_CATEGORIES, null, values2);
	}
	
	// method to fetch all the categories from DB (all categories of all classes)
	public ArrayList<String> getCategoriesList() {
		// Open the database for reading
		ArrayList<String> categoriesList = new ArrayList<String>();

		SQLiteDatabase db = this.getWritableDatabase();

		String selectQuery = "SELECT  * FROM " + TABLE_CATEGORIES;

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				categoriesList.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();
		Log.d(DEBUG_TAG, "Get categoriesList.size: " + categoriesList.size());
		return categoriesList;
	}

	// method to fetch all the categories of a class from DB (categories for a 
	//student of a class)
	public ArrayList<String> getClassCategoriesList(String className) {
		// Open the database for reading
		ArrayList<String> categoryIdList = new ArrayList<String>();
		// create list of category IDs for a specific class
		ArrayList<String> categoriesList = new ArrayList<String>();

		String selectQuery = "SELECT  * FROM " + TABLE_CLASS_CATEGORIES + " WHERE " + REF_CLASS_ID
				+ " = " + getClassId(className);
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				// Column 2 of class_categories is category_id, following its CREATE order: id,
				// class_id, category_id.
				categoryIdList.add(cursor.getString(2)); // get list of category IDs for
														// a specific class
			} while (cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();
		// Now select from Categories table the names of the categories.
		String whereClause = CATEGORIES_ID + " =?";
		// With no linked categories, the second query is skipped and an empty list is returned.
		if (categoryIdList.size() != 0) {

			String[] arrayCategoryIdList = new String[categoryIdList.size()];
			arrayCategoryIdList = categoryIdList.toArray(arrayCategoryIdList);

			// The clause gets one placeholder per linked id, joined by OR. For example, ids [3, 7,
			// 9] give "id =? OR id =? OR id =?" with the three ids bound in that order. A category
			// linked twice still comes back once.
			if (categoryIdList.size() > 1) {
				for (int i = 0; i < categoryIdList.size() - 1; i++) {
					whereClause = whereClause.concat(" OR " + CATEGORIES_ID + " =?");
				}
			} else {
				whereClause = CATEGORIES_ID + " =?";
			}
			String[] columns = null;

			Cursor cursor2 = db.query(TABLE_CATEGORIES, columns, whereClause,
					arrayCategoryIdList, null, null, null);

			if (cursor2.moveToFirst()) {
				do {
					categoriesList.add(cursor2.getString(1));
				} while (cursor2.moveToNext());
			}

			if(cursor2 != null && !cursor2.isClosed())
				cursor2.close();
		}
		return categoriesList;
	}

	// method to fetch all the categories not in a class from DB (categories
	// available for import)
	public ArrayList<String> getNoClassCategoriesList(String className) {
		// Open the database for reading
		ArrayList<String> categoriesList = new ArrayList<String>();
		// create list of category IDs for a specific class
		ArrayList<String> categoryIdList = new ArrayList<String>();

		String selectQuery = "SELECT  * FROM " + TABLE_CLASS_CATEGORIES + " WHERE " + REF_CLASS_ID
				+ " = " + getClassId(className);
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				categoryIdList.add(cursor.getString(2)); // get list of category IDs for
														// a specific class
			} while (cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();
		Log.d(DEBUG_TAG, "Import categoryIdList.size: " + categoryIdList.size());
		
		if (categoryIdList.size() != 0) {

			// Now select from Categories table the names of the categories.
			String whereClause = CATEGORIES_ID + " <>?";
			String[] arrayCategoryList = new String[categoryIdList.size()];
			arrayCategoryList = categoryIdList.toArray(arrayCategoryList);

			// Every linked id is excluded with AND. For example, linked ids [3, 7] give "id <>?
			// AND id <>?", which returns every category except those two.
			if (categoryIdList.size() > 1) {
				for (int i = 0; i < categoryIdList.size() - 1; i++) {
					whereClause = whereClause.concat(" AND " + CATEGORIES_ID + " <>?");
				}
			} else {
				whereClause = CATEGORIES_ID + " <>?";
			}

			String[] columns = null;

			Cursor cursor2 = db.query(TABLE_CATEGORIES, columns, whereClause,
					arrayCategoryList, null, null, null);

			if (cursor2.moveToFirst()) {
				do {
					categoriesList.add(cursor2.getString(1));
				} while (cursor2.moveToNext());
			}

			if(cursor2 != null && !cursor2.isClosed())
				cursor2.close();
		} else { // return the complete list
			categoriesList = getCategoriesList();
		}
		
			Log.d(DEBUG_TAG, "Import categoriesList.size: " + categoriesList.size());
		return categoriesList;
	}
	
	// method to get the category table ID code for a given category name
	public int getCategoryId(String name) {

		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_CATEGORIES + " WHERE " + CATEGORIES_NAME
				+ " = ?", new String[] { String.valueOf(name) });

		int result = 0;

		if (cursor.moveToFirst()) {

			// Returns 0 when no category has this name, and the first id when names repeat.
			result = cursor.getInt(0);
		}
		if(cursor != null)
			cursor.close();
		return result;
	}

	public void deleteCategory (String categoryName,  String className){
		SQLiteDatabase db = this.getWritableDatabase();
		String [] whereClause = {Integer.toString(getCategoryId(categoryName)),
				Integer.toString(getClassId(className))};
		// Only the link between the category and the class is removed. The category row and its
		// grades stay, so it still shows in getCategoriesList and getNoClassCategoriesList.
		db.delete(TABLE_CLASS_CATEGORIES, REF_CATEGORIES_ID + " = ? AND " + REF_CLASS_ID + " = ?",
				whereClause);

	}

	/**
	 * 
	 * Periods database functions (table periods & class_periods)
	 * 
	 */

		// Adding new period (table periods)

		public void addPeriod(String name, String className, String fromDate, String toDate) {
			// Get writable database as we want to write data
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values1 = new ContentValues();
			values1.put(PERIOD_NAME, name); // Period Name
			values1.put(FROM_DATE, fromDate);
			values1.put(TO_DATE, toDate);

			// Inserting Row
			int id1 = (int)db.insert(TABLE_PERIODS, null, values1);

			Log.d(DEBUG_TAG,"id = " + Integer.toString(id1));
			Log.d(DEBUG_TAG,"db = " + db.toString());
			// add the item (period) to the period_class table
			ContentValues values2 = new ContentValues();

			values2.put(REF_CLASS_ID, getClassId(className));
			values2.put(REF_PERIODS_ID, id1);


			// Inserting Row
			int id2 = (int) db.insert(TABLE_CLASS_PERIODS, null, values2);
			Log.d(DEBUG_TAG,"id2 = " + Integer.toString(id2));
	}

	// This method is to include a period that already exists in a particular class.
	public void includePeriod (String periodName, String className) {
		SQLiteDatabase db = this.getWritableDatabase();

		// add the item (period) to the class_periods table
		ContentValues values = new ContentValues();
		values.put(REF_CLASS_ID, getClassId(className));
		// An unknown period name links period id 0. There is no check for an existing link, so
		// repeats add duplicate rows.
		values.put(REF_PERIODS_ID, getPeriodID(periodName));


		// Inserting Row
		db.insert(TABLE_CLASS_PERIODS, null, values);
	}

	// method to fetch all the periods from table periods
	public ArrayList<String> getPeriodsList() {
		// Open the database for reading
		ArrayList<String> periodsList = new ArrayList<String>();

		SQLiteDatabase db = this.getWritableDatabase();

		String selectQuery = "SELECT  * FROM " + TABLE_PERIODS;

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				periodsList.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();

		return periodsList;
	}

	// method to fetch all the periods of a class from table
	public ArrayList<String> getClassPeriodsList(String className) {
		// Open the database for reading
		ArrayList<String> periodsList = new ArrayList<String>();
		// create list of period IDs for the specific class
		ArrayList<String> periodIdList = new ArrayList<String>();

		// Now create a cursor with the all periods that have the period IS inside the
		// periods stored in class_periods for that specific class
		String selectQuery = "SELECT  * FROM " + TABLE_CLASS_PERIODS + " WHERE " + REF_CLASS_ID
				+ " = " + getClassId(className);
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				// Column 2 of class_periods is period_id, following its CREATE order: id,
				// class_id, period_id.
				periodIdList.add(cursor.getString(2)); // get list of period IDs for
														// a specific class
			} while (cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();
		// Now select from Periods table the names of the periods.
		String whereClause = PERIOD_ID + " =?";
		if (periodIdList.size() != 0) {

			String[] arrayClassList = new String[periodIdList.size()];
			arrayClassList = periodIdList.toArray(arrayClassList);

			// One OR'd placeholder per linked period id. For example, ids [2, 5] give "id =? OR id
			// =?".
			if (periodIdList.size() > 1) {
				for (int i = 0; i < periodIdList.size() - 1; i++) {
					whereClause = whereClause.concat(" OR " + PERIOD_ID + " =?");
				}
			} else {
				whereClause = PERIOD_ID + " =?";
			}

			String[] columns = null;

			Cursor cursor2 = db.query(TABLE_PERIODS, columns, whereClause, arrayClassList,
					null, null, null);

			if (cursor2.moveToFirst()) {
				do {
					periodsList.add(cursor2.getString(1));
				} while (cursor2.moveToNext());
			}
			if(cursor2 != null && !cursor2.isClosed())
				cursor2.close();
		}
		return periodsList;
	}

	// method to fetch all the periods not in a class from table
	public ArrayList<String> getNoClassPeriodsList(String className) {
		// Open the database for reading
		ArrayList<String> periodsList = new ArrayList<String>();
		// create list of period IDs for the specific class
		ArrayList<String> periodIdList = new ArrayList<String>();

		// Now create a cursor with the all periods that have the period IS inside the
		// periods stored in class_periods for that specific class
		String selectQuery = "SELECT  * FROM " + TABLE_CLASS_PERIODS + " WHERE " + REF_CLASS_ID
				+ " = " + getClassId(className);
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				periodIdList.add(cursor.getString(2)); // get list of period IDs for
														// a specific class
			} while (cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();
		if (periodIdList.size() != 0) {

			// Now select from Periods table the names of the periods.
			// Now create a cursor to get the periods available for import (not in class)
			String whereClause = PERIOD_ID + " <>?";
			String[] arrayPeriodList = new String[periodIdList.size()];
			arrayPeriodList = periodIdList.toArray(arrayPeriodList);

			// Every linked period id is excluded with AND, the same way as the category import
			// list.
			if (periodIdList.size() > 1) {
				for (int i = 0; i < periodIdList.size() - 1; i++) {
					whereClause = whereClause.concat(" AND " + PERIOD_ID + " <>?");
				}
			} else {
				whereClause = PERIOD_ID + " <>?";
			}

			String[] columns = null;

			Cursor cursor2 = db.query(TABLE_PERIODS, columns, whereClause,
					arrayPeriodList, null, null, null);

			if (cursor2.moveToFirst()) {
				do {
					periodsList.add(cursor2.getString(1));
				} while (cursor2.moveToNext());
			}
			if(cursor2 != null && !cursor2.isClosed())
				cursor2.close();
		} else { // return the complete list
			periodsList = getPeriodsList();
		}
		Log.d(DEBUG_TAG, "Import periodsList.size: " + periodsList.size());
		return periodsList;
	}

	// method to get the period table ID code for a given period name
	public int getPeriodID(String name) {

		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_PERIODS + " WHERE " + PERIOD_NAME
				+ " = ?", new String[] { String.valueOf(name) });
		int result = 0;

		if (cursor.moveToFirst()) {

			// Returns 0 when no period has this name, and the first id when names repeat.
			result = cursor.getInt(0);
		}

		if(cursor != null)
			cursor.close();

		return result;
	}
	
	public void deletePeriod (String periodName,  String className){
		SQLiteDatabase db = this.getWritableDatabase();
		String [] whereClause = {Integer.toString(getPeriodID(periodName)),
				Integer.toString(getClassId(className))};
		// Only the class link is removed. The period row stays and still appears in
		// getPeriodsList.
		db.delete(TABLE_CLASS_PERIODS, REF_PERIODS_ID + " = ? AND " + REF_CLASS_ID + " = ?",
				whereClause);

	}

	public void addNewService(HashMap<String, String> service) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		// Each key must be a services column name. An unknown key makes the insert fail, and the
		// failure shows only as a -1 return, which is ignored here.
		for (Object s : service.keySet()) {
			values.put((String) s, service.get(s));
		}

		// Inserting Row
		db.insert(TABLE_SERVICES, null, values);
	}

	public void updateService(String key_title, HashMap<String, String> service) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		// Only the keys present in the map are changed, in every service whose title equals
		// key_title. Changing the title key renames the row it matched.
		for (Object s : service.keySet()) {
			values.put((String) s, service.get(s));
		}

		db.update(TABLE_SERVICES, values, TITLE + " = ?", new String[] { String.valueOf(key_title) });

	}

	public void deleteService(String service_title) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_SERVICES, TITLE + " = ?", new String[] { String.valueOf(service_title) });

	}

	public boolean ServiceExists(String key_title) {

		SQLiteDatabase db = this.getReadableDatabase();

		String[] columns = {TITLE};
		String[] compare = {key_title};
		String Query = TITLE + " = ?";

		Log.d(DEBUG_TAG, Arrays.toString(columns));
		Log.d(DEBUG_TAG, Query);
		Log.d(DEBUG_TAG, Arrays.toString(compare));

		Cursor cursor = db.query(TABLE_SERVICES, columns, Query, compare, null, null, null);

		int totalEntries = cursor.getCount();

		Log.d(DEBUG_TAG, "totalEntries: " + totalEntries);

		if (cursor != null)
			cursor.close();
		// True when at least one service has exactly this title.
		return totalEntries > 0;

	}

	public HashMap<String, String> getService(String key_title) {

		HashMap<String, String> result = new HashMap<String, String>();

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SERVICES + " WHERE " + TITLE + " = ?",
				new String[] { String.valueOf(key_title) });

		// When several services share a title, each row overwrites the map, so the last one wins.
		// No match gives an empty map.
		if (cursor.moveToFirst()) {
			do {
				result.put(SERVICE_ID, cursor.getString(0));
				result.put(TITLE, cursor.getString(1));
				result.put(MESSAGE, cursor.getString(2));
				result.put(PHONE_NUMBER, cursor.getString(3));
				result.put(TYPE, cursor.getString(4));
				result.put(CALLER_TYPE, cursor.getString(5));
				result.put(MY_PHONE_NUMBER, cursor.getString(6));
				result.put(SEND_PROFILE, cursor.getString(7));
				result.put(SEND_NOTES, cursor.getString(8));
				result.put(SEND_LOCATION, cursor.getString(9));

			} while (cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();
		return result;
	}

	public ArrayList<HashMap<String, String>> getServicesTitles() {
		ArrayList<HashMap<String, String>> returnList = new ArrayList<HashMap<String, String>>();

		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_SERVICES + " ORDER BY Title ASC";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put(TITLE, cursor.getString(1));
				temp.put(TYPE, cursor.getString(4));

				returnList.add(temp);

			} while (cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();

		return returnList;

	}

	public ArrayList<HashMap<String, String>> getServices(String type_select) {
		ArrayList<HashMap<String, String>> returnList = new ArrayList<HashMap<String, String>>();

		// Select All Query for servicecategory
		String selectQuery = "SELECT * FROM " + TABLE_SERVICES + " WHERE " + TYPE + " = ?";

		SQLiteDatabase db = this.getReadableDatabase();

		// The argument is lowercased but the stored type is compared as-is, so only services saved
		// with a lowercase type are returned.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { type_select.toLowerCase() });

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(SERVICE_ID, cursor.getString(0));
				data.put(TITLE, cursor.getString(1));
				data.put(MESSAGE, cursor.getString(2));
				data.put(PHONE_NUMBER, cursor.getString(3));
				data.put(TYPE, cursor.getString(4));
				data.put(CALLER_TYPE, cursor.getString(5));
				data.put(MY_PHONE_NUMBER, cursor.getString(6));
				data.put(SEND_PROFILE, cursor.getString(7));
				data.put(SEND_NOTES, cursor.getString(8));
				data.put(SEND_LOCATION, cursor.getString(9));

				returnList.add(data);

			} while (cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();

		return returnList;

	}

	/**
	 * 
	 * Text to speak phrases database functions
	 * 
	 */

	// Code to get all saved phrases list
	public ArrayList<String> getPhrasesList() {
		ArrayList<String> phrasesList = new ArrayList<String>();

		SQLiteDatabase db = this.getWritableDatabase();

		String selectQuery = "SELECT  * FROM " + TABLE_PHRASES;

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				phrasesList.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();

		return phrasesList;
	}

	// Code to update phrases list with saved items
	public void setPhrasesList(ArrayList<String> list) {
		ArrayList<String> tempList = new ArrayList<String>();

		SQLiteDatabase db = this.getWritableDatabase();
		// The new list replaces all phrases. Every row is deleted first, then the items are
		// inserted in list order, so phrase ids are reassigned. An empty list leaves the table
		// empty.
		db.delete(TABLE_PHRASES, null, null);

		for (int i = 0; i < list.size(); i++) {

			ContentValues values = new ContentValues();
			values.put(NAME, list.get(i));
			db.insert(TABLE_PHRASES, null, values);
		}

	}

	// method to add a new phrase
	public void addNewPhrase(String phrase) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(NAME, phrase);

		db.insert(TABLE_PHRASES, null, values);

	}

	public void deletePhrase(String phrase) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes every phrase with this exact text, duplicates included.
		db.delete(TABLE_PHRASES, NAME + " = ?", new String[] { String.valueOf(phrase) });

	}

	// update a phrase (table phrases)
	public void updatePhrase(String name, String newName) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(NAME, newName);

		// Only the row found by getPhraseId changes. With duplicate phrases that is the first one,
		// and an unknown name gives id 0.
		db.update(TABLE_PHRASES, values, PHRASE_ID + "=" + getPhraseId(name), null);

	}

	// method to get the phrase table ID code for a given phrase
	public int getPhraseId(String name) {

		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_PHRASES + " WHERE " + NAME + " = ?",
				new String[] { String.valueOf(name) });
		int result = 0;

		if (cursor.moveToFirst()) {

			// Returns 0 when no phrase matches.
			result = cursor.getInt(0);
		}
		if(cursor != null)
			cursor.close();

		return result;
	}

	/**
	 * 
	 * User's Profile database functions
	 * 
	 */

	public void updateProfile(String field, String value) {

		SQLiteDatabase db = this.getWritableDatabase();

		Calendar calendar = Calendar.getInstance();
		// ConvertDate parses this string with its own "yyyyMMddHHmmss" pattern, so the two
		// patterns must stay identical.
		SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMddHHmmss");
		String strDate = mdformat.format(calendar.getTime());

		ContentValues values = new ContentValues();

		values.put(field, value);
		// The timestamp column is found by appending "_date" to the field name, which holds for
		// every *_LAST_UPDATED constant. field must therefore be a profile column that has a
		// matching "_date" column.
		values.put(field + "_date", ConvertDate(strDate));

		// Only the row with id 1 is changed. initPofile inserts that row when the table is empty,
		// since the first insert into an empty INTEGER PRIMARY KEY table gets id 1. Before that
		// insert, this update touches no rows.
		db.update(TABLE_PROFILE, values, ID + "= 1", null);

	}

	public HashMap<String, String> getProfile() {

		HashMap<String, String> result = new HashMap<String, String>();

		SQLiteDatabase db = this.getReadableDatabase();

		// read the first profile row
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PROFILE + " LIMIT 1", null);

		// Indexes 2 to 41 follow the column order of the profile CREATE statement, counting the id
		// and the extra TEXT column before them. Adding or moving a column there means renumbering
		// every index below.
		if (cursor.moveToFirst()) {
			result.put(FIRST_NAME, cursor.getString(2));
			result.put(FIRST_NAME_LAST_UPDATED, cursor.getString(3));
			result.put(LAST_NAME, cursor.getString(4));
			result.put(LAST_NAME_LAST_UPDATED, cursor.getString(5));
			result.put(DESCRIPTION, cursor.getString(6));
			result.put(DESCRIPTION_LAST_UPDATED, cursor.getString(7));
			result.put(BIRTHDATE, cursor.getString(8));
			result.put(BIRTHDATE_LAST_UPDATED, cursor.getString(9));
			result.put(SEX, cursor.getString(10));
			result.put(SEX_LAST_UPDATED, cursor.getString(11));
			result.put(ADDRESS1, cursor.getString(12));
			result.put(ADDRESS1_LAST_UPDATED, cursor.getString(13));
			result.put(ADDRESS2, cursor.getString(14));
			result.put(ADDRESS2_LAST_UPDATED, cursor.getString(15));
			result.put(POST_CODE, cursor.getString(16));
			result.put(POST_CODE_LAST_UPDATED, cursor.getString(17));
			result.put(STATE, cursor.getString(18));
			result.put(STATE_LAST_UPDATED, cursor.getString(19));
			result.put(MOBILE_NUMBER, cursor.getString(20));
			result.put(MOBILE_NUMBER_LAST_UPDATED, cursor.getString(21));
			result.put(LANDLINE_NUMBER, cursor.getString(22));
			result.put(LANDLINE_NUMBER_LAST_UPDATED, cursor.getString(23));
			result.put(PENSION_NUMBER, cursor.getString(24));
			result.put(PENSION_NUMBER_LAST_UPDATED, cursor.getString(25));
			result.put(DESCRIPTION_OTHER, cursor.getString(26));
			result.put(DESCRIPTION_OTHER_LAST_UPDATED, cursor.getString(27));
			result.put(MEDICARE_NUMBER, cursor.getString(28));
			result.put(MEDICARE_NUMBER_LAST_UPDATED, cursor.getString(29));
			result.put(DISABILITIES, cursor.getString(30));
			result.put(DISABILITIES_LAST_UPDATED, cursor.getString(31));
			result.put(MEDICAL_CONDITIONS, cursor.getString(32));
			result.put(MEDICAL_CONDITIONS_LAST_UPDATED, cursor.getString(33));
			result.put(MEDICATIONS, cursor.getString(34));
			result.put(MEDICATIONS_LAST_UPDATED, cursor.getString(35));
			result.put(ALLERGIES, cursor.getString(36));
			result.put(ALLERGIES_LAST_UPDATED, cursor.getString(37));
			result.put(CALLER_NOTES, cursor.getString(38));
			result.put(CALLER_NOTES_LAST_UPDATED, cursor.getString(39));
			result.put(OTHER, cursor.getString(40));
			result.put(OTHER_LAST_UPDATED, cursor.getString(41));
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();
		return result;

	}

	public void createNewProfile() {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// "never" marks a field as not yet updated. updateProfile replaces it with a formatted
		// time when that field is saved.
		String never = "never";

		values.put(FIRST_NAME, "");
		values.put(FIRST_NAME_LAST_UPDATED, never);
		values.put(LAST_NAME, "");
		values.put(LAST_NAME_LAST_UPDATED, never);
		values.put(DESCRIPTION, "");
		values.put(DESCRIPTION_LAST_UPDATED, never);
		values.put(BIRTHDATE, "");
		values.put(BIRTHDATE_LAST_UPDATED, never);
		values.put(SEX, "");
		values.put(SEX_LAST_UPDATED, never);
		values.put(ADDRESS1, "");
		values.put(ADDRESS1_LAST_UPDATED, never);
		values.put(ADDRESS2, "");
		values.put(ADDRESS2_LAST_UPDATED, never);
		values.put(POST_CODE, "");
		values.put(POST_CODE_LAST_UPDATED, never);
		values.put(STATE, "");
		values.put(STATE_LAST_UPDATED, never);
		values.put(MOBILE_NUMBER, "");
		values.put(MOBILE_NUMBER_LAST_UPDATED, never);
		values.put(LANDLINE_NUMBER, "");
		values.put(LANDLINE_NUMBER_LAST_UPDATED, never);
		values.put(PENSION_NUMBER, "");
		values.put(PENSION_NUMBER_LAST_UPDATED, never);
		values.put(DESCRIPTION_OTHER, "");
		values.put(DESCRIPTION_OTHER_LAST_UPDATED, never);
		values.put(MEDICARE_NUMBER, "");
		values.put(MEDICARE_NUMBER_LAST_UPDATED, never);
		values.put(DISABILITIES, "");
		values.put(DISABILITIES_LAST_UPDATED, never);
		values.put(MEDICAL_CONDITIONS, "");
		values.put(MEDICAL_CONDITIONS_LAST_UPDATED, never);
		values.put(MEDICATIONS, "");
		values.put(MEDICATIONS_LAST_UPDATED, never);
		values.put(ALLERGIES, "");
		values.put(ALLERGIES_LAST_UPDATED, never);
		values.put(CALLER_NOTES, "");
		values.put(CALLER_NOTES_LAST_UPDATED, never);
		values.put(OTHER, "");
		values.put(OTHER_LAST_UPDATED, never);

		db.insert(TABLE_PROFILE, null, values);

	}

	/**
	 * Turns a "yyyyMMddHHmmss" string into "HH:mm:ss, dd MMM, yyyy", with the month name taken
	 * from the default locale. If parsing fails, date keeps its initial value of now, so the
	 * current time is formatted and the result is never empty.
	 */
	public String ConvertDate(String dateString) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss, dd MMM, yyyy");

		Date date = new Date();

		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String date1 = sdf2.format(date);

		return date1;

	}

	public void initPofile() {

		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_PROFILE;
		Cursor cursor = db.rawQuery(selectQuery, null);

		int totalEntries = cursor.getCount();

		// A profile row is added only when the table is empty. This keeps a single row for
		// getProfile's LIMIT 1 and updateProfile's id 1 to find.
		if (totalEntries == 0) {
			createNewProfile();
		}
		cursor.close();

	}

}
