/*
 * Builds the navigation action from the dashboard fragment to the object status screen, with its
 * three values packed into a Bundle. Callers outside this class can reach it only through the
 * companion create function, because the implementing class is private.
 */
package app.dashboard.widget

import android.os.Bundle
import androidx.navigation.NavDirections
import com.welratec.trakzeelocal.R

class DashboardNavigation {

    private data class ActionDashboardFragmentToObjectStatus(
        private val isFromDashboard: Boolean = false,
        private val vehicleId: String = "0",
        private val vehicleStatus: Int = 0
    ) : NavDirections {

        override fun getActionId(): Int = R.id.action_dashboardFragment_to_objectStatus

        /**
         * Builds a fresh Bundle on each call, under the same key names as the fields.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putBoolean("isFromDashboard", this.isFromDashboard)
            result.putString("vehicleId", this.vehicleId)
            result.putInt("vehicleStatus", this.vehicleStatus)
            return result
        }
    }

    companion object ActionFactory {
        /**
         * Passes all three values, so the data class defaults never apply on this path.
         */
        fun create(
            isFromDashboard: Boolean, vehicleId: String, vehicleStatus: Int
        ): NavDirections = ActionDashboardFragmentToObjectStatus(isFromDashboard, vehicleId, vehicleStatus)
    }
}
