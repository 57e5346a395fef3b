package welratec.trakzee.extra

/**
 * The map library the screens draw on.
 */
enum class MapProvider {
    MAP_PROVIDER_GOOGLE,
    MAP_PROVIDER_OSM
}
