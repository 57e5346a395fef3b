/*
 * Lists one side of the current job's check points. It reads the job details once, from the
 * current value held by the activity-scoped TooltipViewModel, and does not observe later changes.
 * It filters those points by pointStatusId and hands them to JobCheckPointAdapter. A result that
 * is not a success, or has no points, gives an empty list.
 */
package jobpoints

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import adapters.JobCheckPointAdapter
import app.layout.binding.FragmentJobPointBinding
import app.map.Resource
import com.welratec.trakzeelocal.R
import tooltip.TooltipViewModel

/**
 * The visited (argument "pointStatus" 1) or upcoming (2) check points of the job the vehicle is on,
 * from the job details the single-vehicle screen loaded last.
 */
class PointFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentJobPointBinding.inflate(inflater, container, false)
        // If the arguments or the key are missing, the fragment uses 1 (visited). Any other value,
        // such as 2 or 3, counts as upcoming.
        val pointStatus = arguments?.getInt("pointStatus", 1) ?: 1
        val upcoming = pointStatus != 1
        binding.tvPointTitle.setText(if (upcoming) R.string.lbl_upcoming_points else R.string.lbl_visited_points)
        binding.ivClose.setOnClickListener { parentFragmentManager.popBackStack() }
        val adapter = JobCheckPointAdapter()
        binding.rvPoints.adapter = adapter
        val jobDetail = ViewModelProvider(requireActivity())[TooltipViewModel::class.java].jobDetailLiveData.value
        val points = (jobDetail as? Resource.Success)?.data?.jobData?.jobPoints.orEmpty()
            .filter { if (upcoming) it.pointStatusId != 1 else it.pointStatusId == 1 }
        adapter.updateItems(upcoming, ArrayList(points))
        return binding.root
    }
}
