package report.digitalport.summary

import app.reports.BaseReportViewModel

/** The digital-port summary result under the name this screen reads. */
val BaseReportViewModel.summary get() = digitalPortSummary
