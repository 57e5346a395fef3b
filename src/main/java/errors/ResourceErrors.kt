package errors

import android.app.Activity
import app.errors.ErrorHandler
import app.map.Resource

// The error reporting some report screens call on the failed result itself (see ErrorHandler.handle).
fun Resource.Error.handleError(activity: Activity?) = ErrorHandler.handle(this, activity)

fun Resource.Error.showError(activity: Activity?) = ErrorHandler.handle(this, activity)
