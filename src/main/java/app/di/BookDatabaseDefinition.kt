/*
 * Builds the Room BookDatabase as a Koin definition and ignores the parameters holder. The
 * database file is named books_database, is seeded from a bundled asset when the app ships one,
 * and gets four migrations added before build.
 */
package app.di

import androidx.room.Room
import storage.DatabaseMigrations
import `in`.ralmerio.ebookreader.db.BookDatabase
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object BookDatabaseDefinition : Function2<Scope, ParametersHolder, BookDatabase> {
    override fun invoke(scope: Scope, holder: ParametersHolder): BookDatabase {
        val builder = Room.databaseBuilder(
            scope.androidApplication(),
            BookDatabase::class.java,
            "books_database",
        )

        // Prepopulate from the bundled asset when the APK ships one
        val assetFiles = scope.androidApplication().assets.list("")
        // assets.list("") lists only the top level of the asset folder and can return null, so a
        // copy of the file inside a subfolder is not found.
        if (assetFiles != null && assetFiles.contains("books_database.db")) {
            builder.createFromAsset("books_database.db")
        }

        builder.addMigrations(
            DatabaseMigrations.migration1,
            DatabaseMigrations.migration2,
            DatabaseMigrations.migration3,
            DatabaseMigrations.migration4,
        )

        return builder.build()
    }
}
