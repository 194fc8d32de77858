/*
 * Runs the Explore WebView. When a page finishes loading, it hides the spinner and injects script
 * that removes non-EPUB download rows and adds a fixed "Download Book" button for the first EPUB
 * link. It also records analytics when the main page loads. Navigations to URLs containing ".epub"
 * are stopped and downloaded on the view model's scope instead. Load errors for the main Explore
 * URL hide the WebView and show an error panel; the ErrorKind for that panel is chosen by
 * connectivity.
 */
package explore

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.viewModelScope

import app.library.ContextHolder
import app.ui.ErrorKind

import logging.AppLogFlag

import `in`.ralmerio.ebookreader.explore.ExploreBooksFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class ExploreWebViewClient(private val fragment: ExploreBooksFragment) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        fragment.hideLoading()
        // The button clicks the original link, so the navigation it starts comes back through
        // shouldOverrideUrlLoading and becomes an app download. Only the first link whose href
        // contains ".epub" gets a button, and the empty callback ignores the script result.
        view?.evaluateJavascript(
            """// Select all links with the title "Download"
const downloadLinks = document.querySelectorAll('[title="Download"]');

// Create a container for the download button
const downloadContainer = document.createElement('div');
downloadContainer.style.position = 'fixed';
downloadContainer.style.bottom = '0';
downloadContainer.style.left = '50%';
downloadContainer.style.transform = 'translateX(-50%)';
firstEpubLink = null;

// Loop through each download link
for (const link of downloadLinks) {
    // Check if the link's href contains ".epub"
    if (link.href.indexOf(".epub") !== -1 && firstEpubLink === null) {
        firstEpubLink = link;
        // Create a new download button with rounded corners
        const downloadButton = document.createElement('button');
        downloadButton.textContent = 'Download Book';

        // Style the button for rounded corners and mobile-friendly design
        downloadButton.style.borderRadius = '5px';
        downloadButton.style.padding = '10px';
        downloadButton.style.cursor = 'pointer';
        downloadButton.style.backgroundColor = '#3498db'; // Example background color
        downloadButton.style.color = '#ffffff'; // Example text color
        downloadButton.style.width = '100%'; // Make the button full width
        downloadButton.style.marginBottom = '10px'; // Add some spacing between buttons

        // Add a click event listener to the button
        downloadButton.addEventListener('click', () => {
             // Simulate a click on the hidden link
             link.click();
        });

        // Append the download button to the container
        downloadContainer.appendChild(downloadButton);

        // Log the .epub link for reference (optional)
        console.log(link.href);
    } else if (link.href.indexOf(".epub") === -1) {
        // hide the row if it's not an epub
       const row = link.closest('tr');
       row.style.display = 'none';
       row.remove();
    }
}

// Append the download container to the body
document.body.appendChild(downloadContainer);""".trimIndent()
        ) { }
        // Only a finished load of the fragment's own Explore URL counts as a page load, not other
        // pages opened inside the WebView.
        if (fragment.urlLazy.value.url() == url) {
            fragment.viewModel.analytics.track("Explore page loaded")
        }
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?,
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // This is a substring test, so ".epub" anywhere in the URL, query included, matches. The
        // download runs on the IO dispatcher in viewModelScope, which outlives the fragment's
        // view.
        return if (url?.contains(".epub") == true) {
            fragment.viewModel.viewModelScope.launch(Dispatchers.IO) {
                ExploreDownloadCollector(fragment.viewModel, url).collect()
            }
            true // Consume the navigation
        } else {
            // For any other URL, loadExplorePage is called and false lets the WebView load the URL
            // itself.
            fragment.loadExplorePage()
            false // Allow WebView to open the link
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        // Logging needs both the app flag and at least one planted Timber tree.
        if (AppLogFlag.enabled) {
            val logger = Timber.Forest
            if (Timber.treeCount > 0) {
                logger.d(
                    "onReceivedError for ${request?.url} errorCode: ${error?.errorCode} description: ${error?.description}"
                )
            }
        }
        // Only a failure of the main Explore URL changes the UI; failed subresources are only
        // logged.
        if (request?.url.toString() == fragment.urlLazy.value.url()) {
            if (AppLogFlag.enabled) {
                val logger = Timber.Forest
                if (Timber.treeCount > 0) {
                    logger.d("iframe loading failed, show retry button")
                }
            }
            // With no context the fragment is detached, so no views are touched and no analytics
            // is sent.
            if (fragment.context == null) {
                if (AppLogFlag.enabled) {
                    val logger = Timber.Forest
                    if (Timber.treeCount > 0) {
                        logger.d("Context is null, don't show the error screen")
                    }
                }
            } else {
                val contextHolder = fragment.scope.get<ContextHolder>()
                fragment.hideLoading()
                fragment.webView.visibility = View.GONE
                val connectivityManager =
                    contextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = connectivityManager.activeNetworkInfo
                // A null activeNetworkInfo counts as disconnected and gives
                // NO_INTERNET_CONNECTION. A connected device whose load still failed gets
                // GENERIC_ERROR.
                val isConnected = activeNetwork?.isConnected == true
                val errorKind =
                    if (!isConnected) ErrorKind.NO_INTERNET_CONNECTION else ErrorKind.GENERIC_ERROR
                if (fragment.context == null) {
                    if (AppLogFlag.enabled) {
                        val logger = Timber.Forest
                        if (Timber.treeCount > 0) {
                            logger.d("Context is null, don't configure the error UI elements")
                        }
                    }
                } else {
                    val binding = fragment.binding

                    binding.iconView.setImageResource(errorKind.iconRes)
                    binding.titleView.setText(errorKind.titleText)
                    binding.messageView.setText(errorKind.messageText)

                    // Retry is handed to the chosen ErrorKind, which receives the fragment.
                    binding.retryButton.setOnClickListener {
                        errorKind.retry(fragment)
                    }
                }
                // The error group is shown and tracked even when the second context check skipped
                // setting its icon, texts and retry action.
                fragment.binding.errorGroup.visibility = View.VISIBLE
                fragment.viewModel.analytics.track("Explore page load failed")
            }
        }
        // The base handler runs after the error UI is set up.
        super.onReceivedError(view, request, error)
    }
}
