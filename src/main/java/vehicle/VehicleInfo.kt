package vehicle

/** The filter row CheckableFilterAdapter lists (a vehicle, branch or "All" entry). */
typealias VehicleInfo = app.vehicle.VehicleInfo2
