/*
 * Routes window-inset and activity-result callbacks to one of two fragments chosen by type. Inset
 * callbacks go to the static handlers of the cbz or epub page fragment. Result callbacks either
 * react to a permission answer, by starting a file scan or showing a denial toast, or carry a
 * Google sign-in result on to a Firebase credential sign-in. That sign-in's completion is handed
 * to CallbackDispatcher.
 */
package org.readium.r2.navigator.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import app.callbacks.CallbackDispatcher;

import in.ralmerio.ebookreader.scanFilesForBooks.ui.ScanAllFiles;
import in.ralmerio.ebookreader.sync.SyncPage;
import in.ralmerio.mohit.bible.R;

import kotlin.jvm.internal.Intrinsics;

import in.ralmerio.ebookreader.scanFilesForBooks.ScanFilesViewModel;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * One listener object serves two screens: type selects the branch, and fragment must be the fragment type
 * that branch casts to, or a ClassCastException follows.
 */
public final class FragmentCallbackDispatcher implements OnApplyWindowInsetsListener, ActivityResultCallback {
    // 0: ScanAllFiles / R2CbzPageFragment, otherwise SyncPage / R2EpubPageFragment
    public final int type;
    public final Fragment fragment;

    /**
     * Type is fixed at construction, and nothing here checks that owner matches it.
     */
    public FragmentCallbackDispatcher(Fragment owner, int type) {
        this.type = type;
        this.fragment = owner;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        int type = this.type;
        Fragment fragment = this.fragment;
        // Any type other than 0 takes the epub branch, so a wrong type code fails on the cast rather
        // than being rejected.
        switch (type) {
            case 0:
                return R2CbzPageFragment.onApplyWindowInsets((R2CbzPageFragment) fragment, view, windowInsetsCompat);
            default:
                return R2EpubPageFragment.onApplyWindowInsets((R2EpubPageFragment) fragment, view, windowInsetsCompat);
        }
    }

    @Override
    public final void onActivityResult(Object obj) {
        // obj must be a Boolean permission answer for type 0 and an ActivityResult otherwise.
        int type = this.type;
        Fragment fragment = this.fragment;
        switch (type) {
            case 0:
                ScanAllFiles scanAllFiles = (ScanAllFiles) fragment;
                Boolean granted = (Boolean) obj;
                Intrinsics.checkNotNullParameter(scanAllFiles, "this$0");
                // A null answer throws here rather than being treated as a denial.
                Intrinsics.checkNotNullExpressionValue(granted, "isGranted");
                if (granted.booleanValue()) {
                    // Granted permission starts the scan through the fragment's view model with
                    // its context; the fragment must be attached, since requireContext throws
                    // otherwise.
                    ScanFilesViewModel scanFilesViewModel = (ScanFilesViewModel) scanAllFiles.viewModel.getValue();
                    Context requireContext = scanAllFiles.requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                    scanFilesViewModel.start(requireContext);
                    return;
                }
                // Denial shows the deny_perm_text string briefly, and no scan starts.
                Toast.makeText(scanAllFiles.requireContext(), scanAllFiles.getString(R.string.deny_perm_text), Toast.LENGTH_SHORT).show();
                return;
            default:
                SyncPage syncPage = (SyncPage) fragment;
                // An ActivityResult with no data gives a null intent below.
                ActivityResult activityResult = (ActivityResult) obj;
                Intrinsics.checkNotNullParameter(syncPage, "this$0");
                // Only resultCode equal to -1 continues; any other value shows a generic toast.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        // The parsed result here is discarded; the account is read from the intent
                        // by the next call, which runs even when the intent is null.
                        Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                    }
                    Task<GoogleSignInAccount> signedInAccountFromIntent = GoogleSignIn.getSignedInAccountFromIntent(intent);
                    Intrinsics.checkNotNullExpressionValue(signedInAccountFromIntent, "getSignedInAccountFromIntent(result.data)");
                    // An unsuccessful task, or a successful one with a null account, shows the
                    // exception text.
                    if (signedInAccountFromIntent.isSuccessful()) {
                        GoogleSignInAccount result = signedInAccountFromIntent.getResult();
                        if (result != null) {
                            // The account's ID token becomes a Google credential, passed with no
                            // access token.
                            AuthCredential credential = GoogleAuthProvider.getCredential(result.getIdToken(), null);
                            FirebaseAuth firebaseAuth = syncPage.firebaseAuth;
                            if (firebaseAuth != null) {
                                ((Task) firebaseAuth.signInWithCredential(credential)).addOnCompleteListener(new CallbackDispatcher(syncPage, 5));
                                return;
                            } else {
                                // firebaseAuth must be set before a result arrives; if it is not,
                                // this call throws, so the throw after it is never reached.
                                Intrinsics.throwUninitializedPropertyAccessException("mAuth");
                                throw null;
                            }
                        } else {
                            Context context = syncPage.requireContext();
                            Exception exception = signedInAccountFromIntent.getException();
                            // A successful task has no exception, so this toast shows the text
                            // null.
                            Toast.makeText(context, String.valueOf(exception), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        Toast.makeText(syncPage.requireContext(), String.valueOf(signedInAccountFromIntent.getException()), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(syncPage.requireContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
