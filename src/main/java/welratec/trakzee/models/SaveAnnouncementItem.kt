package welratec.trakzee.models

/**
 * The announcement being written on the add/edit screen, sent as the body of the save and
 * overview calls; the screen fills every field, so it has no JSON keys of its own.
 */
class SaveAnnouncementItem {
    var announcementId: Int = 0

    /** 0 adds, 1 updates announcementId. */
    var mode: Int = 0

    var userId: Int = 0

    var projectId: Int = 0

    var userLevelId: Int = 0

    var priority: String = ""

    /** Comma separated channels, e.g. "email,notification". */
    var announcementVia: String = ""

    var message: String = ""

    var schedule: Int = 0

    /** Selected week or month days, comma separated ids. */
    var days: String = ""

    /** Epoch milliseconds. */
    var startDate: Long = 0

    var endDate: Long = 0

    /** Path of the attachment on the device, "" for none. */
    var fileAbsolutePath: String = ""

    var receiverData: ArrayList<AnnouncementReceiver> = arrayListOf()
}
