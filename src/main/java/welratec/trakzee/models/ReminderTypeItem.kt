package welratec.trakzee.models

/**
 * A reminder type of a company (getMiniReminderTypes); no screen reads its fields yet.
 */
class ReminderTypeItem
