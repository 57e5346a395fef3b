/*
 * Lists ProjectsItem entries as radio buttons. Each button's check state comes from the project id
 * stored in AppPreferences, not from adapter state. A click only tells the listener and redraws,
 * so a row turns checked only if the listener stores the new project id before the rebind runs.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.LayProjectItemBinding
import app.utils.AppPreferences
import welratec.trakzee.models.ProjectsItem

/**
 * The projects (applications) of the user, one radio row each; the project in use is checked.
 */
class ProjectSelectionAdapter(private val context: Context, private val listener: Listener) :
    RecyclerView.Adapter<ProjectSelectionAdapter.ProjectViewHolder>() {

    private val projects = ArrayList<ProjectsItem>()

    fun addData(items: List<ProjectsItem>) {
        // Appends without notifying, so call it before the list is attached or notify afterwards.
        projects.addAll(items)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectViewHolder =
        ProjectViewHolder(LayProjectItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ProjectViewHolder, position: Int) {
        val item = projects[position]
        holder.binding.rbProject.text = item.projectName
        // Preferences are read on every bind, so the stored id is compared fresh each time.
        holder.binding.rbProject.isChecked = AppPreferences.getInstance(context).projectId == item.projectId
        holder.binding.rbProject.setOnClickListener {
            listener.onApplicationSelected(item.projectId, item.projectName)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = projects.size

    class ProjectViewHolder(val binding: LayProjectItemBinding) : RecyclerView.ViewHolder(binding.root)

    interface Listener {
        fun onApplicationSelected(appId: Int, appName: String)
    }
}
