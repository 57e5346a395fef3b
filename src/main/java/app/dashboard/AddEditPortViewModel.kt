/*
 * Keeps the state of an add or edit form in LiveData so observers can follow it: the object being
 * edited, an enabled flag, a saved flag and a list of PortSpecificationItem. Each setter only
 * replaces the stored value, and the public properties expose the private holders as read-only
 * LiveData.
 */
package app.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.map.BaseViewModel
import welratec.trakzee.models.AddEditObjectItem
import welratec.trakzee.models.PortSpecificationItem

class AddEditPortViewModel : BaseViewModel() {
    private val _addEditObject = MutableLiveData<AddEditObjectItem>()
    private val _enabled = MutableLiveData<Boolean>()
    private val _saved = MutableLiveData<Boolean>()
    private val _portSpecifications = MutableLiveData<ArrayList<PortSpecificationItem>>()

    val addEditObject: LiveData<AddEditObjectItem>
        get() = _addEditObject
    val saved: LiveData<Boolean>
        get() = _saved
    val enabled: LiveData<Boolean>
        get() = _enabled
    val portSpecifications: LiveData<ArrayList<PortSpecificationItem>>
        get() = _portSpecifications

    /**
     * Assigning value must happen on the main thread, and active observers are notified right
     * away.
     */
    fun setAddEditObject(addEditObjectItem: AddEditObjectItem) {
        _addEditObject.value = addEditObjectItem
    }

    fun setSaved(saved: Boolean) {
        _saved.value = saved
    }

    fun setEnabled(enabled: Boolean) {
        _enabled.value = enabled
    }

    /**
     * Only the list reference is stored, so later changes made to the same list reach observers
     * only if it is set again.
     */
    fun setPortSpecifications(alPortSpecificationItem: ArrayList<PortSpecificationItem>) {
        _portSpecifications.value = alPortSpecificationItem
    }

}
