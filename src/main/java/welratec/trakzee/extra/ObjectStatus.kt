package welratec.trakzee.extra

/**
 * The status of a vehicle as the server sends it in vehicle_status ("RUNNING", "IDLE", "STOP",
 * "INACTIVE", "NODATA"); ALL is the live map's choice of every status.
 */
enum class ObjectStatus {
    RUNNING,
    IDLE,
    STOP,
    INACTIVE,
    NODATA,
    ALL
}
