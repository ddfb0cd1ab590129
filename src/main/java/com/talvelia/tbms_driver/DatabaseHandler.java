/*
 * Stores a one-row login-session table and a live-jobs table keyed by job_id in one SQLite file.
 * Each method opens the database, does one read or write and closes it again, so calls need no
 * setup order. SQLiteOpenHelper runs onCreate on the first open and onUpgrade when
 * DATABASE_VERSION is higher than the file's; onUpgrade rebuilds both tables. addLiveJob and
 * getAllLiveJobs copy LiveJobResult fields to and from columns by name, one line per field, so a
 * new field needs a column, a put, a set and a version bump to reach existing installs.
 */
package com.talvelia.tbms_driver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store: the login-session flag ("yes" or "no") and the live jobs of the last
 * online load, which the live-jobs list shows when there is no connection. Job columns carry the
 * server's JSON keys.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes existing installs run onUpgrade on their next open, which empties both
     * tables.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "tbms_driver.db";
    private static final String TABLE_LOGIN = "login_session";
    private static final String TABLE_LIVE_JOBS = "live_jobs";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only row id 1 is ever written or read, so this table holds the flag in at most one row.
        db.execSQL("CREATE TABLE " + TABLE_LOGIN + " (id INTEGER PRIMARY KEY, session TEXT)");
        // Every column is TEXT because LiveJobResult keeps every field as a String; job_id as
        // primary key gives the uniqueness that addLiveJob's replace-on-conflict relies on.
        db.execSQL("CREATE TABLE " + TABLE_LIVE_JOBS + " ("
                + "job_id TEXT PRIMARY KEY, name TEXT, mobile TEXT, job_date TEXT, job_time TEXT, "
                + "pickup TEXT, via_address TEXT, destination TEXT, vehicle_type TEXT, payment_type "
                + "TEXT, fare TEXT, note TEXT, flight_no TEXT, driver_id TEXT, status TEXT, "
                + "job_status TEXT, caller TEXT, gratuity TEXT, car_park TEXT, wttime TEXT, "
                + "wttime_val TEXT, meter TEXT, extras TEXT, luggage TEXT, num_of_people TEXT, stop1 TEXT, "
                + "stop2 TEXT, stop3 TEXT, dispatch TEXT, telephone TEXT, payment_r TEXT, "
                + "commission_f TEXT, child_seat TEXT, vehicle_chair TEXT, no_of_cars TEXT, "
                + "urgent_job TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: the stored session and jobs are dropped, so after an upgrade
        // getLoginSession answers "no" until the next login writes "yes" again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIVE_JOBS);
        onCreate(db);
    }

    /**
     * Writes the flag into row id 1; the first call inserts it and each later call replaces it, so
     * "yes" followed by "no" leaves "no".
     */
    public void updateLoginSession(String session) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("session", session);
        db.insertWithOnConflict(TABLE_LOGIN, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Closing after each call means every method reopens the database through the helper.
        db.close();
    }

    /**
     * The flag updateLoginSession last wrote, or "no" when it was never written.
     */
    public String getLoginSession() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LOGIN, new String[]{"session"}, "id = ?", new String[]{"1"},
                null, null, null);
        // After onUpgrade the table is empty again, so this default also comes back then.
        String session = "no";
        if (cursor.moveToFirst()) {
            session = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return session;
    }

    /**
     * Stores one job; a job already stored under the same job_id is replaced.
     */
    public void addLiveJob(LiveJobResult job) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // A null getter value is stored as SQL NULL and comes back as null from getAllLiveJobs.
        values.put("job_id", job.getJobID());
        values.put("name", job.getJobName());
        values.put("mobile", job.getMobileNo());
        values.put("job_date", job.getJobDate());
        values.put("job_time", job.getJobTime());
        values.put("pickup", job.getPickUpAddress());
        values.put("via_address", job.getViaAddress());
        values.put("destination", job.getDestination());
        values.put("vehicle_type", job.getVehicleType());
        values.put("payment_type", job.getPaymentType());
        values.put("fare", job.getFare());
        values.put("note", job.getNote());
        values.put("flight_no", job.getFlightno());
        values.put("driver_id", job.getDriverId());
        values.put("status", job.getStatus());
        values.put("job_status", job.getJobStatus());
        values.put("caller", job.getCaller());
        values.put("gratuity", job.getGratuity());
        values.put("car_park", job.getCarpark());
        values.put("wttime", job.getWtTime());
        // The two waiting fields go to separate columns, getWtTime to wttime and getWaitingTime to
        // wttime_val; the reads in getAllLiveJobs mirror this pairing.
        values.put("wttime_val", job.getWaitingTime());
        values.put("meter", job.getMeter());
        values.put("extras", job.getExtras());
        values.put("luggage", job.getLuggage());
        values.put("num_of_people", job.getNoofPeople());
        values.put("stop1", job.getStop1());
        values.put("stop2", job.getStop2());
        values.put("stop3", job.getStop3());
        values.put("dispatch", job.getDispatch());
        values.put("telephone", job.getTelephoneNumber());
        values.put("payment_r", job.getPayment_r());
        values.put("commission_f", job.getCommission_f());
        values.put("child_seat", job.getChild_seat());
        values.put("vehicle_chair", job.getVehicle_chair());
        values.put("no_of_cars", job.getNo_of_cars());
        values.put("urgent_job", job.getUrgentJob());
        // On a job_id already present, SQLite deletes the old row and inserts this one with a new
        // rowid, so a replaced job moves to the end of getAllLiveJobs' order.
        db.insertWithOnConflict(TABLE_LIVE_JOBS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Every stored job, in the order they were stored.
     */
    public List<LiveJobResult> getAllLiveJobs() {
        List<LiveJobResult> jobList = new ArrayList<LiveJobResult>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Null columns select every column; ordering by rowid gives the insert order that
        // addLiveJob produces.
        Cursor cursor = db.query(TABLE_LIVE_JOBS, null, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            LiveJobResult job = new LiveJobResult();
            // Columns are found by name, so their order in CREATE TABLE does not matter; a name
            // absent from the table throws IllegalArgumentException.
            job.setJobID(cursor.getString(cursor.getColumnIndexOrThrow("job_id")));
            job.setJobName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            job.setMobileNo(cursor.getString(cursor.getColumnIndexOrThrow("mobile")));
            job.setJobDate(cursor.getString(cursor.getColumnIndexOrThrow("job_date")));
            job.setJobTime(cursor.getString(cursor.getColumnIndexOrThrow("job_time")));
            job.setPickUpAddress(cursor.getString(cursor.getColumnIndexOrThrow("pickup")));
            job.setViaAddress(cursor.getString(cursor.getColumnIndexOrThrow("via_address")));
            job.setDestination(cursor.getString(cursor.getColumnIndexOrThrow("destination")));
            job.setVehicleType(cursor.getString(cursor.getColumnIndexOrThrow("vehicle_type")));
            job.setPaymentType(cursor.getString(cursor.getColumnIndexOrThrow("payment_type")));
            job.setFare(cursor.getString(cursor.getColumnIndexOrThrow("fare")));
            job.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
            job.setFlightno(cursor.getString(cursor.getColumnIndexOrThrow("flight_no")));
            job.setDriverId(cursor.getString(cursor.getColumnIndexOrThrow("driver_id")));
            job.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
            job.setJobStatus(cursor.getString(cursor.getColumnIndexOrThrow("job_status")));
            job.setCaller(cursor.getString(cursor.getColumnIndexOrThrow("caller")));
            job.setGratuity(cursor.getString(cursor.getColumnIndexOrThrow("gratuity")));
            job.setCarpark(cursor.getString(cursor.getColumnIndexOrThrow("car_park")));
            job.setWtTime(cursor.getString(cursor.getColumnIndexOrThrow("wttime")));
            job.setWaitingTime(cursor.getString(cursor.getColumnIndexOrThrow("wttime_val")));
            job.setMeter(cursor.getString(cursor.getColumnIndexOrThrow("meter")));
            job.setExtras(cursor.getString(cursor.getColumnIndexOrThrow("extras")));
            job.setLuggage(cursor.getString(cursor.getColumnIndexOrThrow("luggage")));
            job.setNoofPeople(cursor.getString(cursor.getColumnIndexOrThrow("num_of_people")));
            job.setStop1(cursor.getString(cursor.getColumnIndexOrThrow("stop1")));
            job.setStop2(cursor.getString(cursor.getColumnIndexOrThrow("stop2")));
            job.setStop3(cursor.getString(cursor.getColumnIndexOrThrow("stop3")));
            job.setDispatch(cursor.getString(cursor.getColumnIndexOrThrow("dispatch")));
            job.setTelephoneNumber(cursor.getString(cursor.getColumnIndexOrThrow("telephone")));
            job.setPayment_r(cursor.getString(cursor.getColumnIndexOrThrow("payment_r")));
            job.setCommission_f(cursor.getString(cursor.getColumnIndexOrThrow("commission_f")));
            job.setChild_seat(cursor.getString(cursor.getColumnIndexOrThrow("child_seat")));
            job.setVehicle_chair(cursor.getString(cursor.getColumnIndexOrThrow("vehicle_chair")));
            job.setNo_of_cars(cursor.getString(cursor.getColumnIndexOrThrow("no_of_cars")));
            job.setUrgentJob(cursor.getString(cursor.getColumnIndexOrThrow("urgent_job")));
            jobList.add(job);
        }
        cursor.close();
        db.close();
        // An empty table gives an empty list, never null.
        return jobList;
    }

    public void deleteAllLivejobs() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row; the table itself stays for the next addLiveJob.
        db.delete(TABLE_LIVE_JOBS, null, null);
        db.close();
    }
}
