package app.layout.binding

/** The names the filter dialogs import their layouts' bindings by (filter_dialog3, filter_dialog4, device_filter2). */
typealias FilterDialogBinding3 = FilterDialog3Binding
typealias FilterDialogBinding4 = FilterDialog4Binding
typealias DeviceFilterBinding2 = DeviceFilter2Binding
