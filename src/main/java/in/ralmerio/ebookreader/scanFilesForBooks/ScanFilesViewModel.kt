package `in`.ralmerio.ebookreader.scanFilesForBooks

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.bookshelf.BookshelfConfig
import app.library.BookFormats
import app.library.FileToImport
import app.library.LibraryRepository
import app.internal.FileCopier
import logging.AppLogFlag
import `in`.ralmerio.ebookreader.model.BookSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File

/**
 * Scans the device storage for book files and imports the ones found. [bookshelfConfig] is the
 * bookshelf's settings holder that Koin hands in; nothing of it is read.
 */
class ScanFilesViewModel(
    private val libraryRepository: LibraryRepository,
    val bookshelfConfig: BookshelfConfig,
) : ViewModel() {

    private val _scanning = MutableLiveData(false)

    /** True while a scan runs. */
    val scanning: LiveData<Boolean> = _scanning

    fun hasStoragePermission(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
        }

    /**
     * Starts a scan of the shared storage unless one is running; found books are imported as
     * user-imported books.
     */
    fun start(context: Context) {
        if (_scanning.value == true) {
            return
        }
        _scanning.value = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val found = ArrayList<FileToImport>()
                collectBooks(Environment.getExternalStorageDirectory(), found)
                if (AppLogFlag.enabled && Timber.treeCount > 0) {
                    Timber.d("Storage scan found ${found.size} books")
                }
                if (found.isNotEmpty()) {
                    libraryRepository.processBooks(found, BookSource.USER_IMPORTED)
                }
            } catch (e: Exception) {
                Timber.e(e, "Storage scan failed")
            } finally {
                _scanning.postValue(false)
            }
        }
    }

    private fun collectBooks(dir: File?, found: MutableList<FileToImport>) {
        val children = dir?.listFiles() ?: return
        for (file in children) {
            if (file.isDirectory) {
                // Hidden folders and the apps' private data are skipped.
                if (!file.name.startsWith(".") && file.name != "Android") {
                    collectBooks(file, found)
                }
            } else if (BookFormats.FILE_EXTENSIONS.any { file.name.endsWith(".$it", ignoreCase = true) }) {
                // The import reads (and may delete) a copy in storagePath, as the other imports do,
                // so the user's own file stays where it is.
                val copy = FileCopier.saveToDirectory(file.inputStream(), libraryRepository.application.appDirectory!!)
                if (copy != null) {
                    found.add(FileToImport(copy, null))
                }
            }
        }
    }
}
