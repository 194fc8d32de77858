package reader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commitNow
import `in`.ralmerio.mohit.bible.R
import `in`.ralmerio.mohit.bible.databinding.FragmentReaderBinding
import org.readium.r2.navigator.Navigator
import org.readium.r2.navigator.pdf.PdfNavigatorFragment

/** Hosts the PDF navigator of the open book. */
class PdfReaderFragment : BaseReaderFragment() {

    override val viewModel: ReaderViewModel by activityViewModels()

    override val navigator: Navigator get() = childFragmentManager.findFragmentByTag(NAVIGATOR_TAG) as Navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        val readerData = viewModel.readerData
        childFragmentManager.fragmentFactory = PdfNavigatorFragment.createFactory(readerData.publication, readerData.initialLocation)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        navigatorLayout(inflater, container, PdfNavigatorFragment::class.java)
}

internal const val NAVIGATOR_TAG = "navigator"

/** The reader layout with a navigator of class [type] in its container (added once; a restored one stays). */
internal fun BaseReaderFragment.navigatorLayout(inflater: LayoutInflater, container: ViewGroup?, type: Class<out Fragment>): View {
    val binding = FragmentReaderBinding.inflate(inflater, container, false)
    if (childFragmentManager.findFragmentByTag(NAVIGATOR_TAG) == null) {
        childFragmentManager.commitNow { add(R.id.navigator_container, type, Bundle(), NAVIGATOR_TAG) }
    }
    return binding.root
}
