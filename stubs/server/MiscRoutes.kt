// Part of the stand-in for the app's tracking server: saving a point of interest (AddPOIActivity).
package stubs.server

/** savePoi: an "insert" adds a POI place (Store.places, type POI) in the caller's first branch, where the POI reports find it. */
object MiscRoutes : Routes() {
    /** The app sends no radius: a new POI gets the seed's smallest POI circle, in metres. */
    private const val RADIUS = 150.0

    init {
        on("savePoi") { call ->
            val user = call.user
            val action = call.str("poi_data_iu")
            if (action != "insert") throw Fail("Unknown action $action")
            val lat = call.str("lat").toDoubleOrNull() ?: throw Fail("Invalid lat")
            val lng = call.str("lng").toDoubleOrNull() ?: throw Fail("Invalid lng")
            val branch = user.branchIds.firstOrNull() ?: throw Fail("User ${user.id} has no branch")
            val id = (call.store.places.maxOfOrNull { it.id } ?: 0) + 1
            call.store.places += Place(id, "POI$id", "POI", "", call.str("poi_name"), lat, lng, RADIUS, branch)
            Reply.ok(mapOf("poi_id" to id), "POI saved")
        }
    }
}
