/*
 * Lists camera images for one vehicle and opens any tapped image full screen. onCreate reads the
 * vehicle ID and IMEI from the starting intent, wires the adapter and its click handler, then
 * calls loadImages. loadImages fetches the images on an IO thread and fills the adapter on the
 * main thread. A tapped item is handed to Live2g4gFullScreenImageActivity as a serializable extra.
 */
package welratec.trakzee.main.livecamera.twog_fourg

import android.content.Intent
import android.os.Bundle
import android.view.View
import adapters.ImageAdapter
import app.api.ApiResponse
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.map.ApiClient
import app.map.BaseObserver
import app.layout.binding.ActivityLive2g4gImagesBinding
import welratec.trakzee.models.Live2g4gImageItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class Live2g4gImagesActivity :
    BaseActivity<ActivityLive2g4gImagesBinding>(ActivityLive2g4gImagesBinding::inflate) {

    private lateinit var adapter: ImageAdapter

    private var vehicleId = 0
    private var imeiNo = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        utility.setStatusBarColor(this, R.color.colorLiveStreamBg)
        setNavigationIcon(R.drawable.ic_back_blue)
        val toolbarTitle = getString(R.string.camera)
        setToolbarTitle(toolbarTitle)
        adapter = ImageAdapter()
        binding.recyclerView.adapter = adapter

        // Missing extras fall back to 0 and an empty string, and these are sent to the server
        // unchanged.
        vehicleId = intent.getIntExtra("vehicleId", 0)
        imeiNo = intent.getStringExtra("imeiNo") ?: ""

        // The key "imagedata" must match the one Live2g4gFullScreenImageActivity reads; the
        // position argument is not used.
        adapter.setItemClickListener { pos, data ->
            startActivity(
                Intent(this, Live2g4gFullScreenImageActivity::class.java)
                    .putExtra("imagedata", data)
            )
        }
        loadImages()
    }

    private fun loadImages() {
        // With no connection only the dialog is shown and no request is made, so the list stays
        // empty.
        if (isInternetAvailable()) {
            apiService.get2g3gImages(ApiClient.buildRequest("user_id" to session.userId, "project_id" to session.projectId, "vehicle_id" to vehicleId, "imei_no" to imeiNo))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<Live2g4gImageItem>>(this) {
                    override fun onSuccess(response: ApiResponse<Live2g4gImageItem>) {
                        binding.loadingLayout.loadingProgress.visibility = View.VISIBLE
                        // A null data field or an empty image list leaves the adapter's current
                        // items in place; only a non-empty list replaces them.
                        response.data?.let {
                            if (!it.images.isEmpty()) {
                                binding.loadingLayout.loadingProgress.visibility = View.GONE
                                adapter.replaceItems(response.data?.images!!)
                            }
                        }
                        // The spinner always ends hidden when a response arrives, whether or not
                        // images were found.
                        binding.loadingLayout.loadingProgress.visibility = View.GONE
                    }
                })
        } else {
            showNoInternetDialog()
        }
    }
}
