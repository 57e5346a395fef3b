package welratec.trakzee.main

import app.dialogs.BaseActivity
import app.layout.binding.ActivityPlaybackBinding
import welratec.trakzee.models.PlayBackMarkerDetail
import welratec.trakzee.models.TripWisePlaybackItem

class PlaybackActivity : BaseActivity<ActivityPlaybackBinding>(ActivityPlaybackBinding::inflate) {

    /**
     * Each comparator here casts both arguments to one model type and orders ascending by its time
     * field. compareValues puts null before any value. Passing any other element type throws
     * ClassCastException.
     */
    class MarkerDateComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as PlayBackMarkerDetail).date, (o2 as PlayBackMarkerDetail).date)
        }
    }

    /**
     * Same ordering as MarkerDateComparator.
     */
    class MarkerDateSortComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as PlayBackMarkerDetail).date, (o2 as PlayBackMarkerDetail).date)
        }
    }

    class TripIdleComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as TripWisePlaybackItem.Trip.Idle).startDateTime, (o2 as TripWisePlaybackItem.Trip.Idle).startDateTime)
        }
    }

    class TripPathComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as TripWisePlaybackItem.Trip.Path).time, (o2 as TripWisePlaybackItem.Trip.Path).time)
        }
    }

    class TripAlertDateComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as TripWisePlaybackItem.Trip.Alert).alertDate, (o2 as TripWisePlaybackItem.Trip.Alert).alertDate)
        }
    }

    /**
     * Same ordering as TripAlertDateComparator.
     */
    class TripAlertComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as TripWisePlaybackItem.Trip.Alert).alertDate, (o2 as TripWisePlaybackItem.Trip.Alert).alertDate)
        }
    }

    class TollInfoComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            // Equal arrivalMillis compare as 0, so a stable sort keeps their input order.
            return compareValues((o as TripWisePlaybackItem.TollInfo).arrivalMillis, (o2 as TripWisePlaybackItem.TollInfo).arrivalMillis)
        }
    }

    class InactiveComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as TripWisePlaybackItem.Inactive).inactiveDateTime, (o2 as TripWisePlaybackItem.Inactive).inactiveDateTime)
        }
    }

    class StoppageComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as TripWisePlaybackItem.Stoppage).arrivalMillis, (o2 as TripWisePlaybackItem.Stoppage).arrivalMillis)
        }
    }


}
