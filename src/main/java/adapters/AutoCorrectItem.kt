package adapters

/**
 * A remembered login offered by the user-name field: the name it shows and the password it fills in.
 */
class AutoCorrectItem(val id: String, val username: String, val password: String) {
    val text: String
        get() = username
}
