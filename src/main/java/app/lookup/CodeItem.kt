/*
 * A Room entity stored in lookup_table, with Gson reading each field from the JSON key named in
 * its annotation.
 */
package app.lookup

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Entity(tableName = "lookup_table")
class CodeItem {
    @PrimaryKey
    @Expose
    @SerializedName("id")
    var id = 0

    @Expose
    @SerializedName("googlecode")
    var googleCode = ""

    @Expose
    @SerializedName("code")
    var code = ""

    @Expose
    @SerializedName("name")
    var name = ""
}
