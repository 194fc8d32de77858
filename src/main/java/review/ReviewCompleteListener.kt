/*
 * Handles the result of asking for review info. A failed request is logged and nothing else
 * happens. A successful one launches the review flow on the activity, and hasRated is set once
 * that flow's task completes, whether it succeeded or failed.
 */
package review

import android.app.Activity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import timber.log.Timber

/** Once the review request succeeds, runs the review flow and records that the user rated. */
class ReviewCompleteListener(
    private val reviewStatus: ReviewStatus,
    private val manager: ReviewManager,
    private val activity: Activity
) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        if (!task.isSuccessful) {
            Timber.e(task.exception)
            return
        }
        manager.launchReviewFlow(activity, task.result).addOnCompleteListener {
            reviewStatus.hasRated = true
        }
    }
}
