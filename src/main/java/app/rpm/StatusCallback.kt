/*
 * Selection listener attached to the RPM status table by setAdapterCallback.
 */
package app.rpm

import app.table.ReportTableAdapter
import welratec.trakzee.models.RPMStatusItem

class StatusCallback internal constructor() :
    ReportTableAdapter.SelectionListener<RPMStatusItem>
