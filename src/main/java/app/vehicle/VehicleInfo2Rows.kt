package app.vehicle

/** A label/value row (RAG score detail): the value is held in vehicleStatus, which RagDetailAdapter shows. */
fun VehicleInfo2(name: String, value: String): VehicleInfo2 = VehicleInfo2(name, vehicleStatus = value)
