package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import welratec.trakzee.models.AddConditionItem

/**
 * Shared by the schedule-command screen and its condition fragment (activity scope): each
 * condition the fragment adds is posted here and appended to the screen's list.
 */
class AddConditionViewModel : ViewModel() {
    val conditionItem = MutableLiveData<AddConditionItem>()
}
