/*
 * Activity result contract that launches ReaderActivity for a ReaderArguments and reads a
 * ReaderArguments back from the returned intent. Both directions use the "bookId" extra key, so
 * the two sides must agree on it.
 */
package reader;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.os.BundleKt;

import in.ralmerio.ebookreader.reader.ReaderActivity;

import java.util.Arrays;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class ReaderResultContract extends ActivityResultContract {
    @Override
    public final Intent createIntent(Context context, Object obj) {
        ReaderArguments input = (ReaderArguments) obj;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        Intent intent = new Intent(context, ReaderActivity.class);
        Pair[] pairs = {new Pair("bookId", input.bookId)};
        intent.putExtras(BundleKt.bundleOf(Arrays.copyOf(pairs, pairs.length)));
        return intent;
    }

    @Override
    public final Object parseResult(int resultCode, Intent intent) {
        ReaderArguments arguments = null;
        String bookId = null;
        // The result code is ignored. A null intent, missing extras or a missing bookId all give a
        // null result rather than an exception.
        BaseBundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            bookId = extras.getString("bookId");
        }

        if (bookId != null) {
            arguments = new ReaderArguments(bookId);
        }
        return arguments;
    }
}
