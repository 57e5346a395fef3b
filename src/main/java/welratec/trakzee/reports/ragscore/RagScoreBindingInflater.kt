package welratec.trakzee.reports.ragscore

import android.view.LayoutInflater
import app.layout.binding.ActivityRagscoreDetailBinding

/**
 * Function object that inflates the RAG score detail binding, which BaseActivity uses to build
 * this screen's views.
 */
internal object RagScoreBindingInflater : (LayoutInflater) -> ActivityRagscoreDetailBinding {
    override fun invoke(p1: LayoutInflater): ActivityRagscoreDetailBinding {
        return ActivityRagscoreDetailBinding.inflate(p1)
    }

}
