/*
 * Holds the list of camera snapshots that Gson reads from the images key.
 */
package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

class Live2g4gImageItem {
    @SerializedName("images")
    var images: ArrayList<Image> = arrayListOf()
}
