package dialogs

import app.dialogs.BaseRecyclerAdapter

/** Where FilterDialog4 imports the search text extractor from (a [BaseRecyclerAdapter.FilterMatcher]). */
interface FilterableAdapter {
    interface TextExtractor<T> : BaseRecyclerAdapter.FilterMatcher<T>
}
