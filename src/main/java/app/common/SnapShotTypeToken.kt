/*
 * Keeps ApiResponse<SnapShotResponse>'s generic type so Gson can parse snapshot payloads.
 */
package app.common

import app.api.ApiResponse
import com.google.gson.reflect.TypeToken
import welratec.trakzee.models.SnapShotResponse

class SnapShotTypeToken : TypeToken<ApiResponse<SnapShotResponse>>()
