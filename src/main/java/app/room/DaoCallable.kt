package app.room

import app.database.RemoteBookDaoImpl
import `in`.ralmerio.ebookreader.model.RemoteBook
import java.util.concurrent.Callable

/**
 * Writes [book]'s row of `remote_books` in one transaction. [kind] only tells call sites apart.
 */
class DaoCallable(
    private val kind: Int,
    private val dao: RemoteBookDaoImpl,
    private val book: RemoteBook,
) : Callable<Unit> {
    override fun call() {
        val database = dao.database
        database.beginTransaction()
        try {
            dao.updateAdapter.handle(book)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
