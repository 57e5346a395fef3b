package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A dashboard table: its title, column headers and rows of cells (one TableData per column).
 */
class Table(
    @SerializedName("column_header")
    var columnHeader: ArrayList<String> = arrayListOf(),

    @SerializedName("main_header")
    var mainHeader: String = "",

    @SerializedName("table_data")
    var tableData: ArrayList<ArrayList<TableData>> = arrayListOf()
)
