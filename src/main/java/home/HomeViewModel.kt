package home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import storage.PreferenceStore
import com.google.firebase.auth.FirebaseAuth
import app.di.ContextHelper
import reader.ReaderSession

/**
 * The main screen's view model: whether a user is signed in (the sync tab asks for sign-in while
 * not). [signedIn] follows the Firebase user.
 */
class HomeViewModel(
    val contextHelper: ContextHelper,
    val homeContent: HomeContent,
    val preferenceStore: PreferenceStore,
    val readerSession: ReaderSession,
) : ViewModel() {

    private val firebaseAuth = FirebaseAuth.getInstance()

    private val _signedIn = MutableLiveData<Boolean?>(firebaseAuth.currentUser != null)

    val signedIn: LiveData<Boolean?> = _signedIn

    // Sign-in may complete off the main thread, so the state is posted.
    private val authStateListener = FirebaseAuth.AuthStateListener { auth ->
        _signedIn.postValue(auth.currentUser != null)
    }

    init {
        firebaseAuth.addAuthStateListener(authStateListener)
    }

    override fun onCleared() {
        firebaseAuth.removeAuthStateListener(authStateListener)
    }
}
