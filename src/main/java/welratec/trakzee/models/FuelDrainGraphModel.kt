package welratec.trakzee.models

/**
 * The fuel level chart data of one vehicle. No screen reads its values yet, so it holds none.
 */
class FuelDrainGraphModel
