package `in`.ralmerio.ebookreader.scanFilesForBooks.ui

import android.Manifest
import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.readium.r2.navigator.pager.FragmentCallbackDispatcher
import `in`.ralmerio.ebookreader.scanFilesForBooks.ScanFilesViewModel

/**
 * Scans the device for book files: asks for the storage permission when it is missing (the
 * answer goes to [FragmentCallbackDispatcher] type 0, which starts the scan or explains the denial) and scans at once
 * when it is granted.
 */
class ScanAllFiles : Fragment() {

    @JvmField
    val viewModel: Lazy<ScanFilesViewModel> = activityViewModel()

    @Suppress("UNCHECKED_CAST")
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), FragmentCallbackDispatcher(this, 0) as ActivityResultCallback<Boolean>)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (viewModel.value.hasStoragePermission(requireContext())) {
            viewModel.value.start(requireContext())
        } else {
            permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }
}
