package welratec.trakzee.extra

import app.talmerio.TalmeRioItem

/**
 * App-wide values shared between screens.
 */
object Constants {
    /** The expiry entry of each object (by vehicle id), as last loaded by TalmeRioRepository. */
    val objectExpiredHashMap = LinkedHashMap<Int, TalmeRioItem>()
}
