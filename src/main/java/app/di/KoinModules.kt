/*
 * Declares the app's Koin dependency graph as five modules: data, repository, domain, feature and
 * UI. Each get() call is resolved when its definition is first requested, and it can use a
 * definition from any other module. All five modules therefore have to be loaded into the same
 * Koin container before anything is injected. single definitions share one instance per container.
 * factory definitions build a new object on every lookup. The UI module wires ViewModels from the
 * shared singletons.
 */
package app.di

import app.library.BookFormats
import app.library.AppInitializer
import app.library.ContextHolder
import app.library.CoroutineScopeHolder
import app.library.CustomTabLauncher
import app.library.ShareUseCase
import app.library.DurationFormatter
import app.library.ImageUseCase
import app.library.LibraryScope
import app.library.ReaderRepositoryFactory
import app.ads.AdSessionFlags
import app.ads.ConfigHolder
import app.ads.InterstitialAdManager
import app.config.RemoteConfig
import storage.BookStore
import app.library.LibraryRepository
import app.library.LibraryHelper
import `in`.ralmerio.ebookreader.Application
import storage.PreferenceStore
import settings.ReaderSettings
import download.BookshelfSource
import download.Downloader
import explore.ExploreViewModel
import `in`.ralmerio.ebookreader.db.BookDatabase
import app.more.MoreViewModel
import goals.ReadingGoalViewModel
import messaging.TopicSubscriber
import reader.NoteEditorState
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import `in`.ralmerio.ebookreader.otherApps.OtherAppsViewModel
import reader.ReaderSession
import app.fragment.AboutUsViewModel
import `in`.ralmerio.ebookreader.scanFilesForBooks.ScanFilesViewModel
import ads.banner.BannerViewModel
import analytics.AnalyticsTracker
import review.ReviewStatus
import home.HomeContent
import home.HomeViewModel
import app.bookshelf.BookshelfConfig
import app.bookshelf.BookshelfViewModel
import bb.NetworkClient
import app.bookshelf.ImageLoader
import `in`.ralmerio.ebookreader.more.AppSettings
import `in`.ralmerio.ebookreader.more.AppThemeProvider
import `in`.ralmerio.ebookreader.more.ISettings
import `in`.ralmerio.ebookreader.more.IThemeProvider

/**
 * Holds the module values only; registering them with Koin is done by whatever starts Koin with
 * these modules.
 */
object KoinModules {

    val dataModule = module {
        // The database singleton is obtained through its own getDatabase helper rather than a
        // constructor, using the context Koin supplies.
        single { BookDatabase.getDatabase(get()) }
        single { RemoteConfig(get()) }
        single { AdSessionFlags() }
        // The Android Application object is passed for two separate constructor parameters, so
        // both receive the same instance.
        single { InterstitialAdManager(get(), androidApplication(), get(), androidApplication()) }
        single { app.library.AppOpenAdManager(get(), get(), get()) }
        single { ReviewStatus(get()) }
        single { NoteEditorState(get()) }
        single { AnalyticsTracker(get()) }
        single { Downloader(get()) }
        single { ConfigHolder(get()) }
        single { BookshelfSource(get()) }
        single { ContextHelper() }
        single { TopicSubscriber(get()) }
        single { goals.GoalRepository(get()) }
    }

    val repositoryModule = module {
        single { PreferenceStore(get()) }
        // The application is cast to this app's Application subclass, so resolution throws
        // ClassCastException if a different Application class is running. LibraryHelper is built
        // directly here, not taken from the domainModule factory.
        single { LibraryRepository(get(), LibraryHelper(), androidApplication() as Application) }
        single { BookStore(get()) }
        single { ReaderSettings(get()) }
    }

    val domainModule = module {
        factory { ImageUseCase(get()) }
        factory { CustomTabLauncher() }
        factory { CoroutineScopeHolder(get()) }
        // Unlike its neighbours, LibraryScope is a single, so every consumer shares one instance.
        single { LibraryScope() }
        factory { BookFormats() }
        factory { ShareUseCase(get()) }
        factory { ContextHolder(get()) }
        factory { ReaderRepositoryFactory() }
        factory { LibraryHelper() }
        factory { DurationFormatter() }
        factory { AppInitializer(get()) }
    }
    
    val featureModule = module {
        factory { ImageLoader(get()) }
        single { BookshelfConfig() }
        single { NetworkClient(get()) }
        single { HomeContent(get()) }
        single { ReaderSession(get(), get(), get()) }
        // Bound under the interface type, so callers must request ISettings; a lookup for
        // AppSettings itself finds no definition.
        single<ISettings> { AppSettings() }
        single<IThemeProvider> { AppThemeProvider() }
    }

    val uiModule = module {
        // ViewModel definitions give each owner its own instance kept across configuration
        // changes; the injected dependencies are the shared singletons or fresh factory objects
        // defined above.
        viewModel { MoreViewModel(androidApplication(), get() as RemoteConfig, get() as NetworkClient, get() as AnalyticsTracker, get() as ShareUseCase) }
        viewModel { AboutUsViewModel(androidApplication(), get() as AnalyticsTracker) }
        viewModel { OtherAppsViewModel(get() as RemoteConfig, get() as AnalyticsTracker, get() as AdSessionFlags) }
        viewModel { BannerViewModel(get() as AdSessionFlags, get() as RemoteConfig, get() as NetworkClient, get() as InterstitialAdManager) }
        viewModel { HomeViewModel(get() as ContextHelper, get() as HomeContent, get() as PreferenceStore, get() as ReaderSession) }
        viewModel { BookshelfViewModel(androidApplication(), get() as NetworkClient, get() as AnalyticsTracker, get() as RemoteConfig, get() as LibraryRepository, get() as ContextHelper) }
        viewModel { ExploreViewModel(get() as BookshelfSource, get() as AnalyticsTracker) }
        viewModel { ScanFilesViewModel(get() as LibraryRepository, get() as BookshelfConfig) }
        // DurationFormatter and AppInitializer are factories, so each ReadingGoalViewModel
        // receives new instances of them.
        viewModel { ReadingGoalViewModel(get() as ReaderSession, get() as PreferenceStore, get() as DurationFormatter, get() as AnalyticsTracker, get() as AppInitializer) }
        viewModel { `in`.ralmerio.ebookreader.sync.SyncViewModel(get() as PreferenceStore) }
    }
}
