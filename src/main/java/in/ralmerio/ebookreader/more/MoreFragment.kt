/*
 * Screen that lists MoreViewModel's items in a divided RecyclerView and passes the view model's
 * intent, navigation and paywall events to MoreFragmentCallback instances bound to this fragment.
 * Every observer is tied to viewLifecycleOwner, so it stops when the view is destroyed. The
 * binding lives only as long as the view. Each resume reports the screen to analytics.
 */
package `in`.ralmerio.ebookreader.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import app.more.ListAdapterBinder
import app.more.MoreFragmentCallback
import app.more.MoreViewModel

import `in`.ralmerio.mohit.bible.R
import `in`.ralmerio.mohit.bible.databinding.FragmentMoreBinding

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MoreFragment : Fragment() {

    /**
     * This is non-null only between onCreateView and onDestroyView, and the !! uses below depend
     * on that window.
     */
    private var binding: FragmentMoreBinding? = null
    private val viewModel: MoreViewModel by viewModel()
    val settings = inject<ISettings>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_more, container, false)
        binding = FragmentMoreBinding.bind(root)

        binding!!.moreItemsList.layoutManager = LinearLayoutManager(context)
        viewModel.moreItems
            .observe(viewLifecycleOwner, ListAdapterBinder(binding!!.moreItemsList))

        //add divider
        val dividerItemDecoration = DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
        // getDrawable may return null. In that case the decoration keeps its default divider.
        val dividerDrawable = ResourcesCompat.getDrawable(resources, R.drawable.divider_drawable, null)
        if(dividerDrawable != null) {
            dividerItemDecoration.setDrawable(dividerDrawable)
        }
        binding!!.moreItemsList.addItemDecoration(dividerItemDecoration)

        // Each callback is told apart by its number: 0 for intents, 2 for navigation, 1 for the
        // paywall. The numbers do not follow the order of these calls.
        viewModel.intentEvent
            .observe(viewLifecycleOwner, MoreFragmentCallback(this, 0))
        viewModel.navigation
            .observe(viewLifecycleOwner, MoreFragmentCallback(this, 2))
        viewModel.paywall
            .observe(viewLifecycleOwner, MoreFragmentCallback(this, 1))

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from keeping destroyed views alive while it sits
        // on the back stack.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so each return to this screen is tracked again.
        viewModel.analytics.trackScreen("More")
    }
}
