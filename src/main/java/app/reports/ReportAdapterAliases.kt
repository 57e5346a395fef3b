package app.reports

import app.dialogs.BaseRecyclerAdapter

// The card adapter under the name some detail screens refill it by (see BaseRecyclerAdapter.replaceItems).
fun <T> BaseRecyclerAdapter<T, *>.updateItems(list: ArrayList<T>?) = replaceItems(list ?: arrayListOf())
