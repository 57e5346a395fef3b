/*
 * Keeps saved usernames and passwords in a single SQLite table. Every operation opens the writable
 * database into the shared db field and closes it when done, so calls must not overlap. saveUser
 * inserts a new username or updates the stored password, and getAllUsers returns each row as an
 * AutoCorrectItem.
 */
package login.storage

import adapters.AutoCorrectItem
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class UserLoginDatabase(context: Context) : SQLiteOpenHelper(context, databaseName, null, 1) {

    /**
     * Null until openDatabase runs, and closeDatabase asserts it is non-null.
     */
    private var db: SQLiteDatabase? = null

    private fun closeDatabase() {
        db!!.close()
    }

    private fun openDatabase() {
        db = this.writableDatabase
    }


    /**
     * Errors are logged and swallowed. If execSQL throws, the close step is skipped.
     */
    fun deleteAllUsers() {
        try {
            Log.e("DatabaseHelper", "deleteNotification")
            openDatabase()
            db!!.execSQL("delete from $tableName")

            closeDatabase()
        } catch (e: Exception) {
            Log.e("Error in deleteRecord", "" + e.message)
            e.printStackTrace()
        }

    }

    /**
     * Reads from the first row until the cursor is past the last one, so an empty table gives an
     * empty list. On an exception the rows read so far are returned.
     */
    fun getAllUsers(): ArrayList<AutoCorrectItem> {
        openDatabase()

        val listUserData = ArrayList<AutoCorrectItem>()

        try {
            val c =
                db!!.rawQuery("SELECT * FROM " + tableName, null)

            c.moveToFirst()
            while (!c.isAfterLast) {
                // getColumnIndex returns -1 when a column is missing.
                val id = c.getInt(c.getColumnIndex("id"))
                val userName = c.getString(c.getColumnIndex("username"))
                val password = c.getString(c.getColumnIndex("password"))
                listUserData.add(AutoCorrectItem(id.toString(), userName, password))
                c.moveToNext()
            }

            c.close()
            closeDatabase()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return listUserData

    }

    /**
     * Looks up the username first. No match inserts the username and password, while a match
     * updates the password of the first matching id only.
     */
    fun saveUser(userName: String, password: String) {
        openDatabase()

        var cu: Cursor? = null
        cu = db!!.rawQuery(
            "SELECT id FROM " + tableName + " where username = ?",
            arrayOf(userName)
        )

        // Inserts a new user, or updates the password of an existing one.
        if (cu != null) {
            val cv = ContentValues()
            cv.put("password", password)
            if (cu.count == 0) {

                cv.put("username", userName)
                db!!.insert(tableName, null, cv)

            } else {
                cu.moveToFirst()
                val notificationId = cu.getInt(0)
                db!!.update(tableName, cv, "id =?", arrayOf("" + notificationId))
            }
            cu.close()
        }

        closeDatabase()

    }

    /**
     * The autoincrement id is the key that saveUser uses when updating.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE " + tableName + " (" +
                    "id integer primary key autoincrement, " +
                    "username TEXT , " +
                    "password TEXT)"
        )

    }

    /**
     * Runs only when the constructor's version rises above the stored one, and it only drops the
     * table.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $tableName")
    }


    companion object {

        private val databaseName = "userLoginTrackzee.DB"
        private val tableName = "tblUserData"
    }
}
