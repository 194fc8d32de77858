package app.di

import ba.BookmarkDao
import ba.LibraryDao
import ba.PreferenceStore
import ba.ReadingHistoryDao
import bb.NetworkClient
import app.library.AppInitializer
import app.library.BookFormats
import app.library.BookmarkRepository
import app.library.ContextHolder
import app.library.CoroutineScopeHolder
import app.library.CustomTabLauncher
import app.library.DownloadUseCase
import app.library.DurationFormatter
import app.library.LibraryRepository
import app.library.ReaderRepositoryFactory
import download.BookshelfSource
import download.Downloader
import eb.ContextHelper
import app.config.RemoteConfig
import ia.ImageLoader
import `in`.ralmerio.ebookreader.Application
import `in`.ralmerio.ebookreader.db.BookDatabase
import na.TopicSubscriber
import oa.FontStore
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ta.ReaderSession
import app.ads2.ConfigHolder
import app.ads2.InterstitialAdManager
import x9.AppAnalytics
import y9.ReviewStatus
import ya.HomeContent
import ba.BookStore

/**
 * Each value has Koin's definition shape (Scope, ParametersHolder) -> T. None reads its
 * ParametersHolder, so arguments passed through parametersOf are ignored. Each sc.get() resolves
 * by the declared type of the matching constructor parameter. That type must be registered in the
 * same Koin graph, or resolution fails when the definition first runs.
 */
object ServiceDefinitions {

    val networkClientDefinition: (Scope, ParametersHolder) -> TopicSubscriber =
        { _, _ -> TopicSubscriber() }

    val imageLoaderDefinition: (Scope, ParametersHolder) -> BookmarkRepository =
        { _, _ -> BookmarkRepository() }

    val notificationDefinition: (Scope, ParametersHolder) -> CustomTabLauncher =
        { _, _ -> CustomTabLauncher() }

    val downloadDefinition: (Scope, ParametersHolder) -> CoroutineScopeHolder =
        { sc, _ -> CoroutineScopeHolder(sc.get()) }

    val searchDefinition: (Scope, ParametersHolder) -> BookFormats =
        { _, _ -> BookFormats() }

    val libraryDefinition: (Scope, ParametersHolder) -> DownloadUseCase =
        { _, _ -> DownloadUseCase() }

    val readerDefinition: (Scope, ParametersHolder) -> ContextHolder =
        { sc, _ -> ContextHolder(sc.androidApplication().applicationContext) }

    val themeDefinition: (Scope, ParametersHolder) -> ReaderRepositoryFactory =
        { _, _ -> ReaderRepositoryFactory() }

    /**
     * The cast throws ClassCastException if the running Koin application is not the Application
     * subclass from in.ralmerio.ebookreader.
     */
    val settingsDefinition: (Scope, ParametersHolder) -> LibraryRepository =
        { sc, _ ->
            LibraryRepository(
                sc.get(),
                sc.get(),
                sc.androidApplication() as Application,
            )
        }

    val updateDefinition: (Scope, ParametersHolder) -> DurationFormatter =
        { _, _ -> DurationFormatter() }

    /**
     * The two gets before the Application and the one after it are resolved by parameter type, so
     * reordering constructor parameters changes nothing here. Changing their types does.
     */
    val repositoryDefinition: (Scope, ParametersHolder) -> BookshelfSource =
        { sc, _ ->
            BookshelfSource(
                sc.get(),
                sc.get(),
                sc.androidApplication() as Application,
                sc.get(),
            )
        }

    val coverDefinition: (Scope, ParametersHolder) -> ConfigHolder =
        { sc, _ -> ConfigHolder(sc.get()) }

    val shelfDefinition: (Scope, ParametersHolder) -> ImageLoader =
        { sc, _ -> ImageLoader(sc.androidApplication().applicationContext) }

    val parserDefinition: (Scope, ParametersHolder) -> Downloader =
        { sc, _ -> Downloader(sc.androidApplication().applicationContext) }

    val fontDefinition: (Scope, ParametersHolder) -> BookStore =
        { sc, _ -> BookStore(sc.get()) }

    val bookmarkDefinition: (Scope, ParametersHolder) -> ReviewStatus =
        { sc, _ -> ReviewStatus(sc.get()) }

    val contextServiceDefinition: (Scope, ParametersHolder) -> ContextHelper =
        { sc, _ -> ContextHelper(sc.androidApplication().applicationContext) }

    /**
     * This receives the Application object itself rather than its applicationContext. The other
     * two arguments come from the graph.
     */
    val syncDefinition: (Scope, ParametersHolder) -> ConfigHolder =
        { sc, _ -> ConfigHolder(sc.androidApplication(), sc.get(), sc.get()) }

    val cacheDefinition: (Scope, ParametersHolder) -> AppAnalytics =
        { sc, _ -> AppAnalytics(sc.androidApplication().applicationContext) }

    /**
     * The same application is passed twice, once as its applicationContext and once as the
     * Application object.
     */
    val analyticsDefinition: (Scope, ParametersHolder) -> InterstitialAdManager =
        { sc, _ ->
            InterstitialAdManager(
                sc.get(),
                sc.androidApplication().applicationContext,
                sc.get(),
                sc.androidApplication(),
            )
        }

    val pageDefinition: (Scope, ParametersHolder) -> HomeContent =
        { sc, _ -> HomeContent(sc.get()) }

    val tocDefinition: (Scope, ParametersHolder) -> ReaderSession =
        { sc, _ -> ReaderSession(sc.get(), sc.get(), sc.get()) }

    val sessionDefinition: (Scope, ParametersHolder) -> NetworkClient =
        { sc, _ -> NetworkClient(sc.get()) }

    val viewModelDefinition: (Scope, ParametersHolder) -> AppInitializer =
        { sc, _ -> AppInitializer(sc.get()) }

    val fileDefinition: (Scope, ParametersHolder) -> PreferenceStore =
        { sc, _ -> PreferenceStore(sc.androidApplication().applicationContext) }

    val storageDefinition: (Scope, ParametersHolder) -> FontStore =
        { sc, _ -> FontStore(sc.androidApplication().applicationContext) }

    val preferencesDefinition: (Scope, ParametersHolder) -> RemoteConfig =
        { sc, _ -> RemoteConfig(sc.androidApplication().applicationContext) }

    /**
     * All three DAOs are taken from whatever BookDatabase the scope resolves. They share one
     * database only if that definition returns a single instance.
     */
    val databaseDaoDefinition: (Scope, ParametersHolder) -> LibraryDao =
        { sc, _ -> sc.get<BookDatabase>().databaseDao() }

    val historyDaoDefinition: (Scope, ParametersHolder) -> ReadingHistoryDao =
        { sc, _ -> sc.get<BookDatabase>().historyDao() }

    val bookmarkDaoDefinition: (Scope, ParametersHolder) -> BookmarkDao =
        { sc, _ -> sc.get<BookDatabase>().bookmarkDao() }
}
