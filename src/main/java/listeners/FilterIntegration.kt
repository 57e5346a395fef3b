package listeners

/** Told the list an editor dialog applied (e.g. mobile numbers or e-mails) and its short summary. */
interface FilterIntegration {
    fun onSelectionChanged(items: ArrayList<String>, summary: String)
}
