package reader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import org.readium.r2.navigator.Navigator
import org.readium.r2.navigator.image.ImageNavigatorFragment

/** Hosts the image navigator of the open comic book or DIVINA publication. */
class ImageReaderFragment : BaseReaderFragment() {

    override val viewModel: ReaderViewModel by activityViewModels()

    override val navigator: Navigator get() = childFragmentManager.findFragmentByTag(NAVIGATOR_TAG) as Navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        val readerData = viewModel.readerData
        childFragmentManager.fragmentFactory = ImageNavigatorFragment.createFactory(readerData.publication, readerData.initialLocation)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        navigatorLayout(inflater, container, ImageNavigatorFragment::class.java)
}
