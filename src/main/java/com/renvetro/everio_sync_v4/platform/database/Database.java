/*
 * Keeps an SQLite cache of camera, format and media records in a file under external storage. Rows
 * chain together: a camera row found by name gives an id, format rows are keyed by camera id and
 * mode string, and media rows are keyed by format id and index, with a thumbnail blob added later.
 * Every public method is synchronized and opens the database from the helper, runs one query or
 * one insert, update or delete, then closes the cursor and the database; its finally block closes
 * the helper and clears the shared fields, so no connection is kept between calls. SQLiteException
 * is rethrown as IOException, and lookups return -1 or null when no row matches.
 */
package com.renvetro.everio_sync_v4.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import com.renvetro.everio_sync_v4.platform.storage.ExternalStorage;

import java.io.File;
import java.io.IOException;

public class Database {

    private static final String TAG = "EVERIO Database";

    private static final boolean D = false;

    /**
     * Relative directory passed, with DB_NAME, to ExternalStorage on both API branches of the
     * constructor.
     */
    private static final String DIR = "Android/data/com.renvetro.everio_sync_v4/cache/";
    private static final String DB_NAME = "mediaDB";

    //======================================================================================
    private final DatabaseOpenHelper helper;
    /**
     * Reused by every insert and update; it is cleared before it is filled and again in finally,
     * so no column carries over between calls. Sharing it relies on all methods being synchronized
     * on this instance.
     */
    private final ContentValues values;

    /**
     * Both fields hold a value only during a call and are reset to null in each method's finally
     * block.
     */
    private SQLiteDatabase db;
    private Cursor currentCursor;

    //======================================================================================
    public Database(final Context context) throws IOException {
        final File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = ExternalStorage.getDatabasePath(context, DIR, DB_NAME);
        } else {
            file = ExternalStorage.getFile(DIR, DB_NAME);
        }
        if (null == file) {
            throw new IOException("file open error");
        }

        values = new ContentValues();
        helper = new DatabaseOpenHelper(context, file.toString());

        db = null;
        currentCursor = null;
    }

    /******************************************************************************************
     * Get
     */
    public synchronized void getMediaData(final int infoId, final MediaData data) throws IOException {
        try {
            db = helper.getReadableDatabase();
            if (null != db) {
                //////////////////////////////////////////////////////////////////////////
                // Get Media Info
                currentCursor = db.query(
                    "MediaTable",
                    new String[] { "media_table_index", "media_table_duration", "media_table_datetime", "media_table_digest_count", "media_table_thumbnail_data" }, // Column
                    "_id = ?", new String[] { String.valueOf(infoId) },   // where
                    null,   // group by
                    null,   // having
                    null,   // order by
                    "1");   // limit

                if (null != currentCursor) {
                    // With the limit of 1 the count can only be 0 or 1, so this check just means a
                    // row was found.
                    if (1 == currentCursor.getCount()) {

                        //////////////////////////////////////////////////////////////////////
                        // Get First data
                        currentCursor.moveToFirst();

                        final String datetime = currentCursor.getString(currentCursor.getColumnIndex("media_table_datetime"));

                        //
                        // Set MediaData
                        data.set(
                            // index
                            currentCursor.getInt(currentCursor.getColumnIndex("media_table_index")),
                            // User Comment ( datetime )
                            datetime,
                            // user data ( duration )
                            currentCursor.getInt(currentCursor.getColumnIndex("media_table_duration")),
                            // digest count
                            currentCursor.getInt(currentCursor.getColumnIndex("media_table_digest_count")),
                            // thumbnail data
                            currentCursor.getBlob(currentCursor.getColumnIndex("media_table_thumbnail_data")), true);
                    }
                    currentCursor.close();
                }
                db.close();
            }

        } catch (SQLiteException e) {
            // The finally block still closes the helper and clears the fields before the
            // IOException reaches the caller.
            throw new IOException(e.toString());
        } finally {
            helper.close();
            db = null;
            currentCursor = null;
        }
    }

    /**
     * Returns the _id of the CameraTable row whose name equals recFile, or -1 if none matches.
     */
    public synchronized int getCameraId(final String recFile) throws IOException {
        int id = -1;

        try {
            db = helper.getReadableDatabase();
            if (null != db) {

                //////////////////////////////////////////////////////////////////////////
                // Get Camera info
                currentCursor = db.query(
                    CameraTable.TABLE_NAME,
                    new String[] { CameraTable.Columns._ID },   // Column
                    CameraTable.Columns.NAME + " = ?", new String[] { recFile },    // where
                    null,   // group by
                    null,   // having
                    null,   // order by
                    "1");   // limit
                if (null != currentCursor) {
                    if ( 1 == currentCursor.getCount()) {

                        //////////////////////////////////////////////////////////////////////
                        // Just only one data
                        currentCursor.moveToFirst();

                        //
                        // get Camera Id
                        id = currentCursor.getInt(currentCursor.getColumnIndex(CameraTable.Columns._ID));
                    }

                    currentCursor.close();
                }

                db.close();
            }
        } catch (SQLiteException e) {
            throw new IOException(e.toString());
        } finally {
            helper.close();
            db = null;
            currentCursor = null;
        }

        return id;
    }

    /******************************************************************************************
     * Insert
     */
    public synchronized int insertCamera(final String recFile) throws IOException {
        int id = -1;
        try {
            db = helper.getWritableDatabase();
            if (null != db) {

                //////////////////////////////////////////////////////////////////////////////
                // insert camera table
                values.clear();
                values.put(CameraTable.Columns.NAME, recFile);
                db.insert(CameraTable.TABLE_NAME, null, values);

                //////////////////////////////////////////////////////////////////////////
                // Get Camera info
                currentCursor = db.query(
                    CameraTable.TABLE_NAME,
                    new String[] { CameraTable.Columns._ID },   // Column
                    CameraTable.Columns.NAME + " = ?", new String[] { recFile },    // where
                    null,   // group by
                    null,   // having
                    null,   // order by
                    "1");   // limit
                if (null != currentCursor) {
                    if ( 1 == currentCursor.getCount()) {

                        //////////////////////////////////////////////////////////////////////
                        // Just only one data
                        currentCursor.moveToFirst();

                        //
                        // get Camera Id
                        id = currentCursor.getInt(currentCursor.getColumnIndex(CameraTable.Columns._ID));
                    }

                    currentCursor.close();
                }

                db.close();
            }
        } catch (SQLiteException e) {
            throw new IOException(e.toString());
        } finally {
            helper.close();
            values.clear();
            db = null;
            currentCursor = null;
        }

        return id;
    }

    /**
     * Returns the FormatsTable _id for the pair of camera id and mode string, or -1 if no row has
     * both values.
     */
    public synchronized int getFormatId(final int cameraId, final String format) throws IOException {
        int formatsId = -1;

        try {
            db = helper.getReadableDatabase();
            if (null != db) {
                currentCursor = db.query(
                    "FormatsTable",                        // Table
                    new String[] { "_id" },  // Column
                    "format_table_camera_id = ? AND format_table_mode = ?",  // where
                    new String[] { String.valueOf(cameraId), format },   // where value
                    null,   // group by
                    null,   // having
                    null,   // order by
                    "1");   // limit

                if ( 1 == currentCursor.getCount()) {

                    //////////////////////////////////////////////////////////////////////
                    // Just only one data
                    currentCursor.moveToFirst();

                    //
                    // get Format Id
                    formatsId = currentCursor.getInt(currentCursor.getColumnIndex("_id"));
                }

                currentCursor.close();
                db.close();
            }
        } catch (SQLiteException e) {
            throw new IOException(e.toString());
        } finally {
            helper.close();
            db = null;
            currentCursor = null;
        }
        return formatsId;
    }

    /**
     * Adds a FormatsTable row for the camera id and mode; nothing is returned, and the new row's
     * id can be read with getFormatId, which runs the same query.
     */
    public synchronized void insertFormat(final int cameraId, final String format) throws IOException {
        try {
            db = helper.getWritableDatabase();
            if (null != db) {

                //////////////////////////////////////////////////////////////////////////
                // Insert formats table
                values.clear();
                values.put("format_table_camera_id", cameraId);
                values.put("format_table_mode", format);
                db.insert("FormatsTable", null, values);

                currentCursor = db.query(
                    "FormatsTable",                        // table
                    new String[] { "_id" },  // column
                    "format_table_camera_id = ? AND format_table_mode = ?",   // where
                    new String[] { String.valueOf(cameraId), format },   // where value
                    null,   // group by
                    null,   // having
                    null,   // order by
                    "1");   // limit
                if ( null != currentCursor ) {

                    if (1 == currentCursor.getCount()) {

                        //////////////////////////////////////////////////////////////////////
                        // Just only one data
                        currentCursor.moveToFirst();
                    }
                    currentCursor.close();
                }
                db.close();
            }
        } catch (SQLiteException e) {
            throw new IOException(e.toString());
        } finally {
            helper.close();
            values.clear();
            db = null;
            currentCursor = null;
        }
    }

    /**
     * Writes the total count and last date to the FormatsTable row with _id formatId; if no row
     * matches, the update changes nothing and no error is raised.
     */
    public synchronized void updateFormatTotalInfo(final int formatId, final int total, final String lastDate) throws IOException {
        try {
            db = helper.getWritableDatabase();
            if (null != db) {
                //////////////////////////////////////////////////////////////////////////
                // Update total count and last date
                values.clear();
                values.put("format_table_total", total);
                values.put("format_table_last_date", lastDate);
                db.update("FormatsTable", values, "_id = ?", new String[] { String.valueOf(formatId) });

                db.close();
            }
        } catch (SQLiteException e) {
            throw new IOException(e.toString());
        } finally {
            helper.close();
            values.clear();
            db = null;
        }
    }

    /**
     * Returns the stored last date of the format row, or null when no row has that _id.
     */
    public synchronized String getFormatLastDate(final int formatId) throws IOException {
        String lastDate = null;

        try {
            db = helper.getReadableDatabase();
            if (null != db) {
                currentCursor = db.query(
                    "FormatsTable",
                    new String[] { "format_table_last_date" },  // column
                    "_id = ?",   // where
                    new String[] { String.valueOf(formatId) },    // where value
                    null,   // group by
                    null,   // having
                    null,   // order by
                    "1");   // limit
                if (null != currentCursor) {
                    if (1 == currentCursor.getCount()) {
                        currentCursor.moveToFirst();

                        lastDate = currentCursor.getString(currentCursor.getColumnIndex("format_table_last_date"));
                    }
                    currentCursor.close();
                }
                db.close();
            }
        } catch (SQLiteException e) {
            throw new IOException(e.toString());
        } finally {
            helper.close();
            db = null;
            currentCursor = null;
        }

        return lastDate;
    }

    /**
     * Returns the format row's stored total, or -1 when no row has that _id.
     */
    public synchronized int getFormatMediaCount(final int formatId) throws IOException {
        int total = -1;

        try {
            db = helper.getReadableDatabase();
            if (null != db) {
                currentCursor = db.query(
                    "FormatsTable",
                    new String[] { "format_table_total" },  // column
                    "_id = ?",   // where
                    new String[] { String.valueOf(formatId) },    // where value
                    null,   // group by
                    null,   // having
                    null,   // order by
                    "1");   // limit
                if (null != currentCursor) {
                    if (1 == currentCursor.getCount()) {
                        currentCursor.moveToFirst();

                        total = currentCursor.getInt(currentCursor.getColumnIndex("format_table_total"));
                    }
                    currentCursor.close();
                }
                db.close();
            }
        } catch (SQLiteException e) {
            throw new IOException(e.toString());
        } finally {
            helper.close();
            db = null;
            currentCursor = null;
        }

        return total;
    }

    /**
     * Looks up the MediaTable _id for a format id and media index; -1 means the pair is not
     * stored.
     */
    public synchronized int getMediaInfoId(final int formatId, final int infoIndex) throws IOException {
        int infoId = -1;

        try {
            db = helper.getReadableDatabase();
            if (null != db) {

                currentCursor = db.query(
                    "MediaTable",
                    new String[] { "_id" },    // Column
                    "media_table_format_id = ? AND media_table_index = ?",  // where
                    new String[] { String.valueOf(formatId), String.valueOf(infoIndex) },   // where value
                    null,   // group by
                    null,   // having
                    null,   // order by
                    "1");   // limit

                if (null != currentCursor) {
                    if ( 1 == currentCursor.getCount()) {

                        //////////////////////////////////////////////////////////////////////
                        // Just only one data
                        currentCursor.moveToFirst();

                        //
                        // get Media Info Id
                        infoId = currentCursor.getInt(currentCursor.getColumnIndex("_id"));
                    }
                    currentCursor.close();
                }
                db.close();
            }
        } catch (SQLiteException e) {
            throw new IOException(e.toString());
        } finally {
            helper.close();
            db = null;
            currentCursor = null;
        }
        return infoId;
    }

    /**
     * Inserts a media row without a thumbnail, which updateMediaInfoThumbnail adds later, then
     * queries format id and index again to return the new _id, or -1 if it is not found.
     */
    public synchronized int insertMediaInfo(
        final int formatId,
        final String datetime,
        final int index,
        final int duration) throws IOException {
        int infoId = -1;

        try {
            db = helper.getWritableDatabase();
            if (null != db) {

                //////////////////////////////////////////////////////////////////////////
                // Insert Media Info
                values.clear();
                values.put("media_table_format_id", formatId);
                values.put("media_table_datetime", datetime);
                values.put("media_table_index", index);
                values.put("media_table_duration", duration);
                db.insert("MediaTable", null, values);

                //////////////////////////////////////////////////////////////////////////
                // get Media Info
                currentCursor = db.query(
                    "MediaTable",
                    new String[] { "_id", "media_table_index" },  // column
                    "media_table_format_id = ? AND media_table_index = ?",   // where
                    new String[] { String.valueOf(formatId), String.valueOf(index) },   // where value
                    null,   // group by
                    null,   // having
                    null,   // order by
                    "1");   // limit

                if ( null != currentCursor ) {

                    if (1 == currentCursor.getCount()) {

                        //////////////////////////////////////////////////////////////////////
                        // Just only one data
                        currentCursor.moveToFirst();

                        infoId = currentCursor.getInt(currentCursor.getColumnIndex("_id"));
                    }

                    currentCursor.close();
                }
                db.close();
            }
        } catch (SQLiteException e) {
            throw new IOException(e.toString());
        } finally {
            helper.close();
            values.clear();
            db = null;
            currentCursor = null;
        }

        return infoId;
    }

    /**
     * Returns the _id of every media row of the format, ordered by index from high to low.
     * Example: indexes 1, 2, 3 with ids 10, 11, 12 give [12, 11, 10]. No matching rows give an
     * empty array; null is returned only when no database or cursor was obtained.
     */
    public synchronized int[] getMediaInfoIdArray(final int formatId) throws IOException {
        int[] infoIds = null;

        final String where = "media_table_format_id = ?";
        final String[] whereArgs = new String[]{ String.valueOf(formatId) };
        final String orderBy = "media_table_index DESC";
        try {
            db = helper.getReadableDatabase();
            if (null != db) {

                //////////////////////////////////////////////////////////////////////////
                // Get IDs
                currentCursor = db.query(
                    "MediaTable",
                    new String[] { "_id" },    // Column
                    where,
                    whereArgs,
                    null,   // group by
                    null,   // having
                    orderBy,// order by
                    null);  // limit

                if (null != currentCursor) {

                    //////////////////////////////////////////////////////////////////////
                    // create IDs array
                    final int count = currentCursor.getCount();
                    infoIds = new int[count];
                    currentCursor.moveToFirst();

                    for (int i = 0; i < count; ++i) {
                        infoIds[i] = currentCursor.getInt(currentCursor.getColumnIndex("_id"));

                        // Stops filling early if the cursor runs out before count entries are
                        // read.
                        if (!currentCursor.moveToNext()){
                            break;
                        }
                    }

                    currentCursor.close();
                }
                db.close();
            }
        } catch (SQLiteException e) {
            throw new IOException(e.toString());
        } finally {
            helper.close();
            db = null;
            currentCursor = null;
        }

        return infoIds;
    }

    /**
     * Reverse of getMediaInfoId: returns the stored index for a media _id, or -1 when no row has
     * that _id.
     */
    public synchronized int getMediaInfoIndex(final int id) throws IOException {
        int index = -1;

        try {
            db = helper.getReadableDatabase();
            if (null != db) {
                currentCursor = db.query(
                    "MediaTable",
                    new String[] { "media_table_index" },  // column
                    "_id = ?",   // where
                    new String[] { String.valueOf(id) },    // where value
                    null,   // group by
                    null,   // having
                    null,   // order by
                    "1"
                );
                if (null != currentCursor) {
                    if (1 == currentCursor.getCount()) {
                        currentCursor.moveToFirst();

                        index = currentCursor.getInt(currentCursor.getColumnIndex("media_table_index"));
                    }
                    currentCursor.close();
                }
                db.close();
            }
        } catch (SQLiteException e) {
            throw new IOException(e.toString());
        } finally {
            helper.close();
            db = null;
            currentCursor = null;
        }

        return index;
    }

    /**
     * True only when the row exists and its thumbnail column is not NULL. Only the row count is
     * read, so the columns the query returns do not matter.
     */
    public synchronized boolean hasMediaInfoThumbnail(final int id) throws IOException {
        boolean result = false;

        try {
            db = helper.getReadableDatabase();
            if (null != db) {
                currentCursor = db.query(
                    "MediaTable",
                    new String[] {},    // column
                    "_id = ? AND media_table_thumbnail_data IS NOT NULL",  // where
                    new String[] { String.valueOf(id) },    // where value
                    null,   // group by
                    null,   // having
                    null,   // order by
                    "1"     // limit
                );
                if (null != currentCursor) {
                    if (1 == currentCursor.getCount()) {
                        result = true;
                    }

                    currentCursor.close();
                }

                db.close();
            }
        } catch (SQLiteException e) {
            throw new IOException(e.toString());
        } finally {
            helper.close();
            db = null;
            currentCursor = null;
        }

        return result;
    }

    /**
     * Stores the blob on the media row with _id id; passing null stores NULL, after which
     * hasMediaInfoThumbnail returns false.
     */
    public synchronized void updateMediaInfoThumbnail(final int id, final byte[] thumbnail) throws IOException {
        try {
            db = helper.getWritableDatabase();
            if (null != db) {
                //////////////////////////////////////////////////////////////////////////
                // Update thumbnail data
                values.clear();
                values.put("media_table_thumbnail_data", thumbnail);
                db.update("MediaTable", values, "_id = ?", new String[] { String.valueOf(id) });

                db.close();
            }
        } catch (SQLiteException e) {
            throw new IOException(e.toString());
        } finally {
            helper.close();
            values.clear();
            db = null;
        }
    }

    /**
     * Removes every media row of the format; the FormatsTable row, with its total and last date,
     * is not changed.
     */
    public synchronized void deleteMediaInfoFromFormatId(final int formatId) throws IOException {
        try {
            db = helper.getWritableDatabase();
            if (null != db) {

                //////////////////////////////////////////////////////////////////////////
                // Delete Media table
                db.delete("MediaTable", "media_table_format_id = ?",  new String[] { String.valueOf(formatId) });

                db.close();
            }
        } catch (SQLiteException e) {
            throw new IOException(e.toString());
        } finally {
            helper.close();
            db = null;
        }
    }

    /**
     * Deletes by index alone, so rows with this index are removed from every format, not just one.
     */
    public synchronized void deleteMediaInfoFromIndex(final int index) throws IOException {
        try {
            db = helper.getWritableDatabase();
            if (null != db) {
                //////////////////////////////////////////////////////////////////////////////
                // Delete Media table
                db.delete("MediaTable", "media_table_index = ?",  new String[] { String.valueOf(index) });

                db.close();
            }
        } catch (SQLiteException e) {
            throw new IOException(e.toString());
        } finally {
            helper.close();
            db = null;
        }
    }
}
