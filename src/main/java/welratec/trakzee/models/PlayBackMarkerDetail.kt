package welratec.trakzee.models

/**
 * One entry of the playback timeline and of its marker on the map. type says what data holds:
 * "typeTrip" a trip, "typeIdle" an idle period, "typeStop" a stoppage. date is the entry's start
 * in epoch milliseconds, by which the timeline is ordered.
 */
class PlayBackMarkerDetail<T>(
    val type: String,
    val date: Long,
    val data: T,
    var isShowAlert: Boolean = false
) {
    /** data as a trip; only for "typeTrip" entries. */
    val trip: TripWisePlaybackItem.Trip
        get() = data as TripWisePlaybackItem.Trip

    /** data as an idle period; only for "typeIdle" entries. */
    val idleItem: TripWisePlaybackItem.Trip.Idle
        get() = data as TripWisePlaybackItem.Trip.Idle

    /** data as a stoppage; only for "typeStop" entries. */
    val stopItem: TripWisePlaybackItem.Stoppage
        get() = data as TripWisePlaybackItem.Stoppage
}
