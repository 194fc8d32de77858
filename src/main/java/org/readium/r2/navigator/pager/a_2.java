package org.readium.r2.navigator.pager;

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

import va.DownloadViewModel;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * One listener object serves two screens: c selects the branch, and d must be the fragment type
 * that branch casts to, or a ClassCastException follows.
 */
public final class a_2 implements OnApplyWindowInsetsListener, ActivityResultCallback {
    // 0: ScanAllFiles / R2CbzPageFragment, otherwise SyncPage / R2EpubPageFragment
    public final int c;
    public final Fragment d;

    public a_2(Fragment fragment, int type) {
        this.c = type;
        this.d = fragment;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        int type = this.c;
        Fragment fragment = this.d;
        // Any c other than 0 takes the epub branch, so a wrong type code fails on the cast rather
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
        int type = this.c;
        Fragment fragment = this.d;
        switch (type) {
            case 0:
                ScanAllFiles scanAllFiles = (ScanAllFiles) fragment;
                // For type 0 the result is the permission grant flag; a null value fails the check
                // below.
                Boolean bool = (Boolean) obj;
                int scanZeroCode = ScanAllFiles.ZERO_CODE;
                Intrinsics.checkNotNullParameter(scanAllFiles, "this$0");
                Intrinsics.checkNotNullExpressionValue(bool, "isGranted");
                if (bool.booleanValue()) {
                    DownloadViewModel downloadViewModel = (DownloadViewModel) scanAllFiles.viewModel.getValue();
                    Context requireContext = scanAllFiles.requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                    downloadViewModel.start(requireContext);
                    return;
                }
                Toast.makeText(scanAllFiles.requireContext(), scanAllFiles.getString(R.string.deny_perm_text), 0).show();
                return;
            default:
                SyncPage syncPage = (SyncPage) fragment;
                ActivityResult activityResult = (ActivityResult) obj;
                int syncZeroCode = SyncPage.ZERO_CODE;
                Intrinsics.checkNotNullParameter(syncPage, "this$0");
                // Only c equal to -1 continues; any other value shows a generic toast.
                if (activityResult.getResultCode() == -1) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                    }
                    // Runs even when intent is null, since only the call above is guarded.
                    Task<GoogleSignInAccount> signedInAccountFromIntent = GoogleSignIn.getSignedInAccountFromIntent(intent);
                    Intrinsics.checkNotNullExpressionValue(signedInAccountFromIntent, "getSignedInAccountFromIntent(result.data)");
                    // An unsuccessful task, or a successful one with a null account, shows the
                    // exception text.
                    if (signedInAccountFromIntent.isSuccessful()) {
                        GoogleSignInAccount result = signedInAccountFromIntent.getResult();
                        if (result != null) {
                            AuthCredential credential = GoogleAuthProvider.getCredential(result.getIdToken(), null);
                            // firebaseAuth must be set before a result arrives; otherwise an
                            // uninitialized-property error named mAuth is thrown.
                            FirebaseAuth firebaseAuth = syncPage.firebaseAuth;
                            if (firebaseAuth != null) {
                                ((Task) firebaseAuth.signInWithCredential(credential)).addOnCompleteListener(new CallbackDispatcher(syncPage, 5));
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("mAuth");
                                throw null;
                            }
                        } else {
                            Context context = syncPage.requireContext();
                            Exception exception = signedInAccountFromIntent.getException();
                            // String.valueOf turns a null exception into the text "null" rather
                            // than throwing.
                            Toast.makeText(context, String.valueOf(exception), 0).show();
                            return;
                        }
                    } else {
                        Toast.makeText(syncPage.requireContext(), String.valueOf(signedInAccountFromIntent.getException()), 0).show();
                        return;
                    }
                } else {
                    Toast.makeText(syncPage.requireContext(), "Something went wrong", 0).show();
                    return;
                }
        }
    }
}
