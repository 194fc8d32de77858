/*
 * Checks that the Koin graph started by the Application can build every definition it registers.
 * It also checks that the standalone ServiceDefinitions object holds working factory lambdas. The
 * first test takes the registry's distinct bean definitions, resolves the non-ViewModel ones
 * directly, and resolves each ViewModel through an activity's ViewModelStore. The second test
 * calls each function-typed field reflectively with the root scope and no parameters. The last
 * test requires getDatabase and Koin to hand out one and the same Room database.
 */
package app.di

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import app.bookshelf.BookshelfConfig
import `in`.ralmerio.ebookreader.AppTest
import `in`.ralmerio.ebookreader.Application
import `in`.ralmerio.ebookreader.db.BookDatabase
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import org.junit.Assert.*
import org.junit.Test
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder
import org.koin.core.scope.Scope
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import `in`.ralmerio.ebookreader.scanFilesForBooks.ScanFilesViewModel

/** The Koin graph the Application starts, and the definitions kept beside it (J15–J17). */
@OptIn(KoinInternalApi::class)
class KoinDefinitionsTest : AppTest() {
    /**
     * This is read on each use, so it sees the Koin instance started for the current test.
     */
    private val koin get() = GlobalContext.get()

    @Test // J15
    fun everyDefinitionBuildsItsTypeAndEveryViewModelResolves() {
        (RuntimeEnvironment.getApplication() as Application).initEssentialModules() // as MainActivity does first
        // Several registry entries can share one bean definition, so distinct resolves each
        // definition only once.
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
        // ViewModels are split off because they need a store and creation extras rather than a
        // plain get.
        val (viewModels, others) = definitions.partition { ViewModel::class.java.isAssignableFrom(it.primaryType.java) }
        for (definition in others) {
            // The definition's string is the failure message, so a failure names the definition
            // that broke.
            assertTrue(definition.toString(), definition.primaryType.isInstance(koin.get<Any>(definition.primaryType, definition.qualifier)))
        }
        // A started ComponentActivity supplies the ViewModelStore and default creation extras used
        // below.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val built = viewModels.map {
            @Suppress("UNCHECKED_CAST")
            resolveViewModel(it.primaryType as KClass<ViewModel>, activity.viewModelStore, null, activity.defaultViewModelCreationExtras, null, koin.scopeRegistry.rootScope)
        }
        // The graph must define exactly ten view models, so adding or removing one changes this
        // count.
        assertEquals(10, built.size)
        // ScanFilesViewModel must receive the very BookshelfConfig instance that Koin holds.
        assertSame(koin.get<BookshelfConfig>(), built.filterIsInstance<ScanFilesViewModel>().single().bookshelfConfig)
    }

    @Test // J16
    fun everyServiceDefinitionBuildsItsDeclaredType() {
        // Only fields typed as two-argument functions are kept, which skips any other fields on
        // the object.
        val values = ServiceDefinitions::class.java.declaredFields.filter { Function2::class.java.isAssignableFrom(it.type) }
        assertEquals(30, values.size)
        for (field in values) {
            field.isAccessible = true
            // For Function2<Scope, ParametersHolder, T>, the third type argument is the declared
            // result type checked below.
            val type = (field.genericType as ParameterizedType).actualTypeArguments[2] as Class<*>
            @Suppress("UNCHECKED_CAST")
            val definition = field.get(ServiceDefinitions) as (Scope, ParametersHolder) -> Any
            // Each lambda gets the root scope and no parameters, so all its dependencies must
            // resolve from that scope.
            assertTrue(field.name, type.isInstance(definition(koin.scopeRegistry.rootScope, emptyParametersHolder())))
        }
    }

    @Test // J17 (issue 10 item 1)
    fun oneRoomDatabaseBehindGetDatabaseAndKoin() {
        val database = BookDatabase.getDatabase(RuntimeEnvironment.getApplication())
        // Both paths must yield one instance, so there is a single Room database in the app.
        assertSame(koin.get<BookDatabase>(), database)
        assertEquals("books_database", database.openHelper.databaseName)
    }
}
