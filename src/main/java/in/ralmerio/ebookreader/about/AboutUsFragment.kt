/*
 * Inflates the about-us layout by hand, looks up its two required text views and throws if either
 * is absent, then wraps them in an AboutUsBinding held in a nullable field. The view model's
 * aboutText and appVersion LiveData are observed with the view lifecycle owner and written into
 * those views through the binding, which onDestroyView clears. The activity title is set only when
 * the host is MainActivity. Each resume reports a screen view to the view model's analytics
 * tracker.
 */
package `in`.ralmerio.ebookreader.about

import app.fragment.AboutUsViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import `in`.ralmerio.ebookreader.MainActivity
import `in`.ralmerio.mohit.bible.R
import layouts.AboutUsBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

class AboutUsFragment : Fragment() {
    var binding: AboutUsBinding? = null
    private val viewModel by viewModel<AboutUsViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.about_us_fragment, container, false)
        // Id of the first required child view that could not be found
        var missingId = R.id.aboutText
        val aboutText = ViewBindings.findChildViewById<TextView>(view, R.id.aboutText)
        if (aboutText != null) {
            // Moved forward before the second lookup so the exception names appVersion when
            // aboutText was found but appVersion was not.
            missingId = R.id.appVersion
            val appVersion = ViewBindings.findChildViewById<TextView>(view, R.id.appVersion)
            if (appVersion != null) {
                val root = view as ScrollView
                val fragmentAboutUsBinding = AboutUsBinding(root, aboutText, appVersion, 23)
                binding = fragmentAboutUsBinding

                viewModel.aboutText.observe(viewLifecycleOwner) {
                    // Safe calls on binding mean a value arriving while binding is null is dropped
                    // rather than throwing.
                    binding?.aboutText?.text = it
                }
                viewModel.appVersion.observe(viewLifecycleOwner) {
                    binding?.appVersion?.text = it
                }

                // Safe cast, so any other host activity leaves its title unchanged.
                val mainActivity = (activity as? MainActivity?)
                mainActivity?.setTitle(getString(R.string.about_us))

                return root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen is tracked again each time.
        viewModel.analyticsTracker.trackScreen("About Us")
    }

}
