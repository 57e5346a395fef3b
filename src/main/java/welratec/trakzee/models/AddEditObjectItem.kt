package welratec.trakzee.models

/**
 * The object whose ports the add/edit port screens work on; the view model only holds it.
 */
class AddEditObjectItem
