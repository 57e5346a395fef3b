package app.api

/**
 * The tracking server's API, one Retrofit interface for the whole app, built by
 * [ApiClientProvider.provideRetrofit] and reached through the `apiService` property of
 * BaseActivity, BaseFragment and BaseViewModel.
 *
 * Every method is `@POST("<methodName>")`, the path being the Kotlin method name. Arguments are
 * either a JSON body (`@Body body: RequestBody`, made by `buildRequest("key" to value, ...)`) or,
 * for positional arguments, `@FormUrlEncoded` with one `@Field("snake_key")` each. View-model calls
 * are `suspend fun x(...): ApiResponse<T>`; Rx calls return `Observable<ApiResponse<T>>` (or
 * `Observable<ListResponse>` / `AppTexts<...>` where the caller reads those). Methods are grouped
 * by area, one section comment per area.
 */
interface MobileApiService {

    // Start-up, login, sign-up, settings, support

    // Dashboard and widgets

    // Live tracking and single vehicle

    // Reports: framework, object status, travel, trips, stoppage, idle, ignition, AC, RFID

    // Reports: ports, analog, SMS/e-mail, geofence, POI, alerts, drivers, ADAS/DMS, eco-driving, RAG, e-lock

    // Reports: efficiency, tires, fuel, temperature, RPM, expiry, credit/debit, speed, inactive, cost, schedules

    // Expenses, reminders, scheduled commands, announcements

    // Payments and vehicles on rent
}
