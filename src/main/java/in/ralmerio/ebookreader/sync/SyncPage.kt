/*
 * Handles sign-in and sync settings for Drive sync. onViewCreated ties the books switch to the
 * view model's includeBooks and shows the current Firebase user. For a signed-in user it loads
 * that user's sync data on the IO dispatcher. The sign-in launcher is registered as a field, as
 * the Activity Result API requires, and its result goes to FragmentCallbackDispatcher. A first
 * open carrying the sign-in argument starts sign-in without a tap.
 */
package `in`.ralmerio.ebookreader.sync

import `in`.ralmerio.ebookreader.MainActivity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.functions.SwitchingLambda
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.services.drive.DriveScopes
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import `in`.ralmerio.ebookreader.model.RemoteSyncMetadata
import `in`.ralmerio.mohit.bible.R
import `in`.ralmerio.mohit.bible.databinding.FragmentSyncBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.readium.r2.navigator.pager.FragmentCallbackDispatcher

/**
 * The sync page: Google sign-in (result handled by FragmentCallbackDispatcher type 1, then CallbackDispatcher kind 5), the
 * last-sync label (SwitchingLambda case 8), the books-sync opt-in and a manual sync.
 */
class SyncPage : Fragment() {

    /**
     * Assigned in onViewCreated; reading it before then throws.
     */
    lateinit var firebaseAuth: FirebaseAuth

    /** Cleared in onDestroyView, because the fragment can outlive its view. */
    var binding: FragmentSyncBinding? = null

    val syncViewModel: Lazy<SyncViewModel> = viewModel()

    /**
     * Registration must happen before the fragment is started, hence a field initializer and not a
     * click handler.
     */
    @Suppress("UNCHECKED_CAST")
    private val signInLauncher: ActivityResultLauncher<android.content.Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        FragmentCallbackDispatcher(this, 1) as ActivityResultCallback<ActivityResult>
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSyncBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseAuth = FirebaseAuth.getInstance()
        val viewModel = syncViewModel.value
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and binding is
        // nulled.
        viewModel.syncMetadata.observe(viewLifecycleOwner, Observer<RemoteSyncMetadata?> { SwitchingLambda(this, 8).invoke(it) })
        with(binding!!) {
            // The switch is checked before its listener is attached, so showing the stored value
            // does not write it back.
            includeBooksSwitch.isChecked = viewModel.includeBooks
            includeBooksSwitch.setOnCheckedChangeListener { _, checked -> viewModel.includeBooks = checked }
            signInButton.setOnClickListener { signIn() }
        }
        val user = firebaseAuth.currentUser
        updateUser(user)
        // The savedInstanceState check keeps a recreated fragment, such as after rotation, from
        // launching sign-in again.
        if (user == null && savedInstanceState == null && arguments?.getBoolean(MainActivity.SIGN_IN_ARG) == true) {
            signIn()
        }
        if (user != null) {
            // Runs in the view model's scope, so the load continues if this view is destroyed
            // first.
            viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.getSyncData(user.uid) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /** Shows the signed-in state: sign-in offered while signed out, sync while signed in. */
    fun updateUser(user: FirebaseUser?) {
        // A call after onDestroyView finds no binding and does nothing.
        val binding = binding ?: return
        binding.signInButton.visibility = if (user == null) View.VISIBLE else View.GONE
        binding.includeBooksSwitch.isEnabled = user != null
    }

    /** Google sign-in with the Drive scopes the sync needs and an id token for Firebase. */
    private fun signIn() {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .requestScopes(Scope(DriveScopes.DRIVE_APPDATA), Scope(DriveScopes.DRIVE_FILE))
            .build()
        // The client is built on the hosting activity with these options, and its intent goes
        // through the registered launcher.
        signInLauncher.launch(GoogleSignIn.getClient(requireActivity(), options).signInIntent)
    }
}
