package adapters

/** The description lines of a diagnostic trouble code, one row each. */
class DtcDescriptionAdapter : StringListAdapter()
