package welratec.trakzee.models

/**
 * A camera snapshot answer published over MQTT; no screen reads its fields yet.
 */
class SnapShotResponse
