/*
 * Lists kinds of place near a vehicle. It takes the TooltipBean argument, shows the vehicle's
 * location, and lists the strings of the near_by_places array in an adapter. A tap builds a geo
 * URI from the vehicle's coordinates, with the place name as the query, and sends it as
 * ACTION_VIEW through an app chooser.
 */
package nearby

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.FragmentFindNearByBinding
import app.layout.binding.ItemStringRowBinding
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.TooltipBean

/**
 * Kinds of place (fuel, hospital…) to look for around the vehicle of the "toolTipModel" argument;
 * a tap opens the device's map app searching for that kind of place near the vehicle.
 */
class FindNearByFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentFindNearByBinding.inflate(inflater, container, false)
        // If the argument is missing or of another type, vehicleInfo is null: the location shows
        // blank and the coordinates fall back to 0.0,0.0.
        val vehicleInfo = (arguments?.getSerializable("toolTipModel") as? TooltipBean)?.vehicleInfo
        activity?.title = getString(R.string.lbl_find_near_by)
        binding.tvLocation.text = vehicleInfo?.location.orEmpty()
        val places = resources.getStringArray(R.array.near_by_places)
        binding.rvPlaces.adapter = object : RecyclerView.Adapter<PlaceHolder>() {
            override fun getItemCount() = places.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                PlaceHolder(ItemStringRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

            override fun onBindViewHolder(holder: PlaceHolder, position: Int) {
                holder.binding.tvText.text = places[position]
                holder.binding.root.setOnClickListener {
                    val lat = vehicleInfo?.lat ?: 0.0
                    val lng = vehicleInfo?.lng ?: 0.0
                    // The place name is URI-encoded into the query. For example, lat 12.5, lng
                    // 77.25 and "Fuel Station" give geo:12.5,77.25?q=Fuel%20Station.
                    val uri = Uri.parse("geo:$lat,$lng?q=" + Uri.encode(places[position]))
                    // The chooser is titled with the place name, so the user picks the map app
                    // each time.
                    startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, uri), places[position]))
                }
            }
        }
        return binding.root
    }

    /**
     * Holds the row binding so onBindViewHolder can set the text and the click.
     */
    class PlaceHolder(val binding: ItemStringRowBinding) : RecyclerView.ViewHolder(binding.root)
}
