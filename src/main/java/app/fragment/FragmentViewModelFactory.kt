/*
 * Yields a value by kind: kinds 0 to 10 give a ViewModel resolved through Koin for a fragment, and
 * other kinds give a config value for the current back-stack request. The ViewModel is stored in
 * the owner source's ViewModelStore and resolved in the fragment's Koin scope.
 */
package app.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import ads.banner.BannerViewModel
import app.bookshelf.BookshelfViewModel
import app.internal.TaggedValueHolder
import app.more.MoreViewModel
import backstack.BackStackHolder
import backstack.ConfigData
import goals.ReadingGoalViewModel
import org.koin.android.ext.android.getKoinScope
import `in`.ralmerio.ebookreader.otherApps.OtherAppsViewModel
import `in`.ralmerio.ebookreader.scanFilesForBooks.ScanFilesViewModel
import holder.ParamHolder
import home.HomeViewModel
import org.koin.core.parameter.ParametersHolder
import kotlin.jvm.internal.Lambda
import params.ParamsBuilder
import org.koin.core.qualifier.Qualifier
import unwrap.Unwrap
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi

/**
 * For kinds 0..10 the arguments are: the fragment, the qualifier, the store owner source,
 * the optional extras source and the optional parameters. For any other kind they are:
 * the config holder, the request key, the params, the back stack holder and the flag holder.
 */
class FragmentViewModelFactory(
    val subject: Any?,
    val key: Qualifier?,
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?,
    val kind: Int,
) : Lambda<Any?>(0), Function0<Any?> {

    @Suppress("UNCHECKED_CAST")
    @OptIn(KoinInternalApi::class)
    fun createViewModel(): ViewModel {
        // invoke sends only kinds 0 to 10 here, and subject must be a Fragment or this cast throws
        // ClassCastException.
        val fragment = subject as Fragment
        val qualifier = key as Qualifier?
        val storeOwnerSource = firstArg as () -> Any?
        val extrasSource = secondArg as (() -> Any?)?
        val parameters = thirdArg as (() -> ParametersHolder)?
        val vmStore = (storeOwnerSource.invoke() as ViewModelStoreOwner).viewModelStore
        // Extras fall back to the fragment's defaults when there is no extras source or it returns
        // null.
        val extras = extrasSource?.invoke() as CreationExtras? ?: fragment.defaultViewModelCreationExtras
        return resolveViewModel(
            when (kind) {
                0 -> AboutUsViewModel::class
                1 -> BannerViewModel::class
                2 -> BookshelfViewModel::class
                // Kinds 3, 7 and 8 share ReadingGoalViewModel, and kinds 4 and 9 share
                // ScanFilesViewModel; kind 10 falls to HomeViewModel.
                3, 7, 8 -> ReadingGoalViewModel::class
                4, 9 -> ScanFilesViewModel::class
                5 -> MoreViewModel::class
                6 -> OtherAppsViewModel::class
                else -> HomeViewModel::class
            },
            vmStore,
            null,
            extras,
            qualifier,
            fragment.getKoinScope(),
            parameters,
        )
    }

    override fun invoke(): Any? = when (kind) {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 -> createViewModel()
        else -> {
            // subject must be a TaggedValueHolder holding a ConfigData, otherwise
            // ClassCastException is thrown.
            val configData = (subject as TaggedValueHolder).configData as ConfigData
            val requestKey = key
            val params = firstArg as ParamsBuilder
            val current = (secondArg as BackStackHolder).current()
            // With no current back-stack entry the requester is null and is passed on as null.
            val requester = current?.requester()
            // The inner copyWith takes the requester and the outer one takes the flag holder's
            // enabled value; resolve receives the request key with the outer result.
            configData.resolve(
                requestKey,
                ParamsBuilder.copyWith(
                    ParamsBuilder.copyWith(params, 0, false, null, requester, 31),
                    0,
                    ((thirdArg as Unwrap) as ParamHolder).enabled(),
                    null,
                    null,
                    59,
                ),
            )
        }
    }
}
