/*
 * Turns one vehicle's lock and unlock counts and durations, read by Gson from the keys below, into
 * table rows. getTitleItems picks the columns by header name and saves them in the companion,
 * where every instance shares them. getTableRowData then emits only the cells whose keys match
 * those columns, in the same order. So getTitleItems must run first, and a later call with other
 * headers reshapes the rows of every item.
 */
package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import java.io.Serializable

import com.google.gson.annotations.SerializedName

class LockUnlockSummaryItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: String = ""

    @SerializedName("vehicle")
    var vehicle: String = ""

    @SerializedName("lock")
    var lock: Int = 0

    @SerializedName("lock_duration")
    var lockDuration: String = ""

    @SerializedName("unlock")
    var unlock: Int = 0

    @SerializedName("unlock_duration")
    var unlockDuration: String = ""

    /**
     * Keys all five cells, with the counts turned into text by toString (3 becomes "3"), then
     * keeps the ones the saved columns name; before any getTitleItems call there are no columns,
     * so the row is empty.
     */
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = arrayListOf(
            TableRowCell(vehicle, key = VEHICLE),
            TableRowCell(lock.toString(), key = LOCK),
            TableRowCell(lockDuration, key = LOCK_DURATION),
            TableRowCell(unlock.toString(), key = UNLOCK),
            TableRowCell(unlockDuration, key = UNLOCK_DURATION)
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        const val VEHICLE = "vehicle"
        const val LOCK = "lock"
        const val LOCK_DURATION = "lock_duration"
        const val UNLOCK = "unlock"
        const val UNLOCK_DURATION = "unlock_duration"

        /** The columns of the latest getTitleItems call; every row follows them. */
        private var alTitleItem: List<TableTitleItem> = emptyList()

        /**
         * The vehicle column always comes first and fills the width; the others
         * follow the order of the header names, and names with no column here are skipped.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = VEHICLE, isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_locked), 100, key = LOCK),
                TableTitleItem(context.getString(R.string.master_lock_duration), 120, key = LOCK_DURATION),
                TableTitleItem(context.getString(R.string.master_un_locked), 100, key = UNLOCK),
                TableTitleItem(context.getString(R.string.master_unlock_duration), 120, key = UNLOCK_DURATION)
            ).associateBy { it.key }
            // Example: headers unlock, vehicle, foo give vehicle, unlock, vehicle, foo; distinct
            // drops the second vehicle and the lookup drops foo, leaving vehicle then unlock.
            alTitleItem = (listOf(VEHICLE) + headers.map { it.name }).distinct().mapNotNull { titles[it] }
            return ArrayList(alTitleItem)
        }
    }
}
