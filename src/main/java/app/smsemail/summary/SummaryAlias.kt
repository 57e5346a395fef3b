package app.smsemail.summary

import app.reports.BaseReportViewModel

/** The SMS / e-mail summary result under the name this screen reads. */
val BaseReportViewModel.summary get() = smsEmailSummaries
