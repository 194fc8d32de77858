/*
 * Holds Koin definition lambdas that build the app's services; each takes the resolving scope and
 * ignores the parameters holder. Each dependency is pulled with sc.get(), and Koin infers its type
 * from the constructor parameter it fills, so every such type needs its own registered definition
 * or creation fails when the service is first resolved. Services that need Android context receive
 * either the Application from androidApplication() or its applicationContext. The three DAO
 * definitions depend on the BookDatabase definition and return DAOs from whichever database
 * instance Koin resolves for it.
 */
package app.di

import storage.BookmarkDao
import storage.LibraryDao
import storage.PreferenceStore
import storage.ReadingHistoryDao
import bb.NetworkClient
import app.library.AppInitializer
import app.library.BookFormats
import app.library.BookmarkRepository
import app.library.ContextHolder
import app.library.CoroutineScopeHolder
import app.library.CustomTabLauncher
import app.library.ShareUseCase
import app.library.DurationFormatter
import app.library.LibraryRepository
import app.library.ReaderRepositoryFactory
import download.BookshelfSource
import download.Downloader
import app.config.RemoteConfig
import app.bookshelf.ImageLoader
import `in`.ralmerio.ebookreader.Application
import `in`.ralmerio.ebookreader.db.BookDatabase
import messaging.TopicSubscriber
import reader.FontStore
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import reader.ReaderSession
import app.ads.ConfigHolder
import app.ads.InterstitialAdManager
import analytics.AnalyticsTracker
import review.ReviewStatus
import home.HomeContent
import storage.BookStore

object ServiceDefinitions {

    /**
     * Lambdas that ignore both arguments build a fresh object with no dependencies; whether
     * callers share that instance depends on whether the lambda is registered as a single or a
     * factory.
     */
    val topicSubscriberDefinition: (Scope, ParametersHolder) -> TopicSubscriber =
        { _, _ -> TopicSubscriber() }

    val bookmarkRepositoryDefinition: (Scope, ParametersHolder) -> BookmarkRepository =
        { _, _ -> BookmarkRepository() }

    val customTabLauncherDefinition: (Scope, ParametersHolder) -> CustomTabLauncher =
        { _, _ -> CustomTabLauncher() }

    val coroutineScopeHolderDefinition: (Scope, ParametersHolder) -> CoroutineScopeHolder =
        { sc, _ -> CoroutineScopeHolder(sc.get()) }

    val bookFormatsDefinition: (Scope, ParametersHolder) -> BookFormats =
        { _, _ -> BookFormats() }

    val shareUseCaseDefinition: (Scope, ParametersHolder) -> ShareUseCase =
        { _, _ -> ShareUseCase() }

    /**
     * Passes applicationContext, which lives as long as the process, so holding it does not tie
     * the object to any activity.
     */
    val contextHolderDefinition: (Scope, ParametersHolder) -> ContextHolder =
        { sc, _ -> ContextHolder(sc.androidApplication().applicationContext) }

    val readerRepositoryFactoryDefinition: (Scope, ParametersHolder) -> ReaderRepositoryFactory =
        { _, _ -> ReaderRepositoryFactory() }

    /**
     * The cast throws ClassCastException if the running Koin application is not the Application
     * subclass from in.ralmerio.ebookreader.
     */
    val libraryRepositoryDefinition: (Scope, ParametersHolder) -> LibraryRepository =
        { sc, _ ->
            LibraryRepository(
                sc.get(),
                sc.get(),
                sc.androidApplication() as Application,
            )
        }

    val durationFormatterDefinition: (Scope, ParametersHolder) -> DurationFormatter =
        { _, _ -> DurationFormatter() }

    /**
     * Mixes three injected values with the Application, using the same cast as
     * libraryRepositoryDefinition. Each sc.get() is typed only by the constructor parameter it
     * fills, so the argument order must follow BookshelfSource's constructor.
     */
    val bookshelfSourceDefinition: (Scope, ParametersHolder) -> BookshelfSource =
        { sc, _ ->
            BookshelfSource(
                sc.get(),
                sc.get(),
                sc.androidApplication() as Application,
                sc.get(),
            )
        }

    val configHolderDefinition: (Scope, ParametersHolder) -> ConfigHolder =
        { sc, _ -> ConfigHolder(sc.get()) }

    val imageLoaderDefinition: (Scope, ParametersHolder) -> ImageLoader =
        { sc, _ -> ImageLoader(sc.androidApplication().applicationContext) }

    val downloaderDefinition: (Scope, ParametersHolder) -> Downloader =
        { sc, _ -> Downloader(sc.androidApplication().applicationContext) }

    val bookStoreDefinition: (Scope, ParametersHolder) -> BookStore =
        { sc, _ -> BookStore(sc.get()) }

    val reviewStatusDefinition: (Scope, ParametersHolder) -> ReviewStatus =
        { sc, _ -> ReviewStatus(sc.get()) }

    val contextHelperDefinition: (Scope, ParametersHolder) -> ContextHelper =
        { sc, _ -> ContextHelper(sc.androidApplication().applicationContext) }

    /**
     * Uses the three-argument ConfigHolder constructor, which takes the Application plus two
     * injected dependencies, unlike configHolderDefinition, which passes a single injected value.
     */
    val applicationConfigHolderDefinition: (Scope, ParametersHolder) -> ConfigHolder =
        { sc, _ -> ConfigHolder(sc.androidApplication(), sc.get(), sc.get()) }

    val analyticsTrackerDefinition: (Scope, ParametersHolder) -> AnalyticsTracker =
        { sc, _ -> AnalyticsTracker(sc.androidApplication().applicationContext) }

    /**
     * InterstitialAdManager receives both applicationContext and the Application object as
     * separate arguments, alongside two injected values resolved by parameter type.
     */
    val interstitialAdManagerDefinition: (Scope, ParametersHolder) -> InterstitialAdManager =
        { sc, _ ->
            InterstitialAdManager(
                sc.get(),
                sc.androidApplication().applicationContext,
                sc.get(),
                sc.androidApplication(),
            )
        }

    val homeContentDefinition: (Scope, ParametersHolder) -> HomeContent =
        { sc, _ -> HomeContent(sc.get()) }

    /**
     * Resolves three dependencies, each by the type of its ReaderSession constructor parameter.
     */
    val readerSessionDefinition: (Scope, ParametersHolder) -> ReaderSession =
        { sc, _ -> ReaderSession(sc.get(), sc.get(), sc.get()) }

    val networkClientDefinition: (Scope, ParametersHolder) -> NetworkClient =
        { sc, _ -> NetworkClient(sc.get()) }

    val appInitializerDefinition: (Scope, ParametersHolder) -> AppInitializer =
        { sc, _ -> AppInitializer(sc.get()) }

    val preferenceStoreDefinition: (Scope, ParametersHolder) -> PreferenceStore =
        { sc, _ -> PreferenceStore(sc.androidApplication().applicationContext) }

    val fontStoreDefinition: (Scope, ParametersHolder) -> FontStore =
        { sc, _ -> FontStore(sc.androidApplication().applicationContext) }

    val remoteConfigDefinition: (Scope, ParametersHolder) -> RemoteConfig =
        { sc, _ -> RemoteConfig(sc.androidApplication().applicationContext) }

    /**
     * sc.get<BookDatabase>() names its type explicitly because the result is only used as a call
     * receiver, which gives Koin no parameter type to infer from; the DAO comes from that resolved
     * database.
     */
    val databaseDaoDefinition: (Scope, ParametersHolder) -> LibraryDao =
        { sc, _ -> sc.get<BookDatabase>().databaseDao() }

    val historyDaoDefinition: (Scope, ParametersHolder) -> ReadingHistoryDao =
        { sc, _ -> sc.get<BookDatabase>().historyDao() }

    val bookmarkDaoDefinition: (Scope, ParametersHolder) -> BookmarkDao =
        { sc, _ -> sc.get<BookDatabase>().bookmarkDao() }
}
