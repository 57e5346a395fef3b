package adapters

import app.table.ReportTableAdapter
import welratec.trakzee.models.DtcVehicleItem

/** The DTC report's vehicle table: a plain report table of vehicles and their fault-code counts. */
typealias DtcVehicleAdapter = ReportTableAdapter<DtcVehicleItem.DtcData>
