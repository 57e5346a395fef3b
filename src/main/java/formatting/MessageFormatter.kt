package formatting

import androidx.core.text.HtmlCompat

/** Turns a string resource written with HTML tags (bold, line breaks) into styled text. */
object MessageFormatter {
    fun format(text: String): CharSequence = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
