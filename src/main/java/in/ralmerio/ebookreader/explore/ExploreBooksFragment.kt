package `in`.ralmerio.ebookreader.explore

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.navigation.NavArgsLazy
import app.fragment.FragmentSource
import app.functions.SwitchingLambda
import explore.ExploreWebViewClient
import explore.ExploreViewModel
import `in`.ralmerio.mohit.bible.databinding.FragmentExploreBooksBinding
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.scope.Scope

/**
 * Shows a book catalogue page in a WebView; its .epub links download the book into the library.
 */
class ExploreBooksFragment : Fragment() {

    val viewModel: ExploreViewModel by viewModel()

    val urlLazy = NavArgsLazy(ExploreBooksFragmentArgs::class) { FragmentSource(this, 5).invoke() as Bundle }

    lateinit var binding: FragmentExploreBooksBinding

    var progressDialog: ProgressDialog? = null

    @OptIn(KoinInternalApi::class)
    val scope: Scope
        get() = getKoinScope()

    val webView: WebView
        get() = binding.webView

    // Analytics of this screen go through the view model.
    val eventLogger: ExploreViewModel
        get() = viewModel

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentExploreBooksBinding.inflate(inflater, container, false)
        viewModel.url = urlLazy.value.url()
        // The page script that adds the download button needs JavaScript.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = ExploreWebViewClient(this)
        val showDownloadState = SwitchingLambda(this, 2)
        viewModel.downloadState.observe(viewLifecycleOwner) { showDownloadState(it) }
        loadExplorePage()
        webView.loadUrl(viewModel.exploreUrl())
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Shows the loading indicator over the WebView until the next page has finished loading.
     */
    fun loadExplorePage() {
        hideError()
        binding.loadingIndicator.visibility = View.VISIBLE
    }

    fun hideLoading() {
        binding.loadingIndicator.visibility = View.GONE
    }

    fun hideError() {
        binding.errorGroup.visibility = View.GONE
        webView.visibility = View.VISIBLE
    }
}
