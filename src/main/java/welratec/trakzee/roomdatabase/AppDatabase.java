/*
 * Declares the Room database over seven entity tables with seven abstract DAO getters, plus alias
 * getters that return the same DAOs. getInstance builds the database on its first call and returns
 * that object afterwards; being synchronized, two threads cannot build it twice. The builder adds
 * no migrations.
 */
package welratec.trakzee.roomdatabase;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.lookup.CodeItem;
import app.reports.HeaderDao;
import app.reports.ViewModeDao;
import app.settings.ReportViewMode;
import app.talmerio.TalmeRioDao;
import app.talmerio.TalmeRioItem;
import welratec.trakzee.models.Header;
import welratec.trakzee.models.ParkingDetailItem;

/** The app's local tables. One instance per process. */
@Database(entities = {Geofence.class, ScreenId.class, CodeItem.class, ParkingDetailItem.class, Header.class,
        ReportViewMode.class, TalmeRioItem.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Set once by getInstance and reused for the rest of the process.
    private static AppDatabase instance;

    public abstract GeofenceDao geofenceDao();

    public abstract ScreenIdDao screenIdDao();

    public abstract LookupDao getLookupDao();

    public abstract ParkingDao parkingDao();

    public abstract HeaderDao headerDao();

    public abstract ViewModeDao viewModeDao();

    public abstract TalmeRioDao talmeRioDao();

    /** The same DAOs under the names some callers use. */
    public GeofenceDao geoFenceDao() {
        return geofenceDao();
    }

    public HeaderDao getReportRepository() {
        return headerDao();
    }

    public ViewModeDao getSelectionStore() {
        return viewModeDao();
    }

    public ViewModeDao getReportViewRepository() {
        return viewModeDao();
    }

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the lasting instance from holding the first caller's
            // activity.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database").build();
        }
        return instance;
    }
}
