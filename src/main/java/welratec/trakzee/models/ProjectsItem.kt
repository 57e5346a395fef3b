package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * An application (project) the user may switch to, e.g. id 37, 48 or 49.
 */
class ProjectsItem {
    @SerializedName("project_id")
    var projectId: Int = 0

    @SerializedName("project_name")
    var projectName: String = ""
}
