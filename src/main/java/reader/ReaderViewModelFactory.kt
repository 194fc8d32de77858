/*
 * Builds the ReaderViewModel from the publication already opened for the argument bookId, plus
 * Koin-resolved services and the application's bookRepository.
 */
package reader

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.config.RemoteConfig
import bb.NetworkClient
import storage.PreferenceStore
import analytics.AnalyticsTracker
import `in`.ralmerio.ebookreader.Application
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.readium.r2.shared.publication.LocalizedString
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Metadata
import org.readium.r2.shared.publication.Publication

class ReaderViewModelFactory(
    private val application: Application,
    private val args: ReaderArguments?
) : ViewModelProvider.NewInstanceFactory(), KoinComponent {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only ReaderViewModel or one of its supertypes may be requested; anything else throws.
        if (!modelClass.isAssignableFrom(ReaderViewModel::class.java))
            throw IllegalStateException("Cannot create ViewModel for class ${modelClass.simpleName}.")

        // Any exception, including the !! when nothing is stored under the key, lands in the
        // catch.
        val initData = try {
            application.readerRepository
                .openedPublications[args?.bookId ?: "no_book_id"]!!
        } catch (e: Exception) {
            // Keeps the requested bookId if args exist and pairs it with a Publication that holds
            // only minimal metadata, with null for the last two fields.
            ReaderInitData(
                args?.bookId ?: "dummyBookId", Publication(
                    manifest = Manifest(
                        metadata = Metadata(
                            identifier = "dummy",
                            localizedTitle = LocalizedString("")
                        )
                    ),

                    ), null, null
            )
        }


        // The cast to T holds because the check above admitted only ReaderViewModel and its
        // supertypes.
        return ReaderViewModel(
            initData,
            analyticsTracker = get<AnalyticsTracker>(),
            networkClient = get<NetworkClient>(),
            preferenceStore = get<PreferenceStore>(),
            remoteConfig = get<RemoteConfig>(),
            bookRepository = application.bookRepository!!
        ) as T
    }
}
