/*
 * Holds one port name, read from the JSON key port_name.
 */
package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

class FuelInfo {
    @SerializedName("port_name")
    var portName: String = ""
}
