package app.json

/** A JSON array request parameter (Gson's JsonArray). */
typealias JsonArrayParams = com.google.gson.JsonArray
