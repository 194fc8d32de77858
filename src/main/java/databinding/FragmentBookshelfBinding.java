/*
 * Holds the views of the bookshelf screen. The constructor stores each of the fifteen views under
 * its layout name and then stores the same objects again under a second set of role names. Either
 * name reaches the same view, so a change made through one is seen through the other. No view is
 * created or looked up here; the constructor only assigns what it is given.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Binding of fragment_bookshelf. Besides the fifteen bound views it names the roles other classes
 * read them by: the reading-goal widget (status text, progress, completed image), the empty state,
 * the search header, the feed content and the swipe-to-scan layout.
 */
public final class FragmentBookshelfBinding {
    public final CoordinatorLayout root;
    public final AppCompatImageView animationView;
    public final FloatingActionButton bookshelfAddBookFab;
    public final RecyclerView bookshelfFeed;
    public final AppCompatImageView emptyBooksReasonImage;
    public final TextView emptyBooksReasonText;
    public final LinearLayout emptyBooksView;
    public final RelativeLayout readingGoalLayout;
    public final LinearLayout searchOnlineHeader;
    public final AppCompatButton searchOnlineHeaderButton;
    public final TextView searchOnlineHeaderText;
    public final ProgressBar smallBookshelfProgress;
    public final SwipeRefreshLayout swipeToScanFilesLayout;
    public final AppCompatTextView tvTodaysReading;
    public final AppCompatTextView tvTodaysReadingTime;

    /**
     * Role fields; each is set from a layout-named field's argument in the constructor and has no
     * parameter of its own.
     */
    public final TextView goalStatusText;
    public final ProgressBar goalProgress;
    public final View goalCompletedImage;
    public final View bookshelfContent;
    public final TextView emptyBookshelfMessage;
    public final ImageView emptyBookshelfImage;
    public final View emptyBookshelfLayout;
    public final View searchHeader;
    public final TextView searchHeaderText;
    public final SwipeRefreshLayout swipeRefreshLayout;
    /** The picture of the empty state, hidden once storage access is granted. */
    public final View permissionNotice;

    public FragmentBookshelfBinding(CoordinatorLayout root, AppCompatImageView animationView,
            FloatingActionButton bookshelfAddBookFab, RecyclerView bookshelfFeed,
            AppCompatImageView emptyBooksReasonImage, TextView emptyBooksReasonText,
            LinearLayout emptyBooksView, RelativeLayout readingGoalLayout, LinearLayout searchOnlineHeader,
            AppCompatButton searchOnlineHeaderButton, TextView searchOnlineHeaderText,
            ProgressBar smallBookshelfProgress, SwipeRefreshLayout swipeToScanFilesLayout,
            AppCompatTextView tvTodaysReading, AppCompatTextView tvTodaysReadingTime) {
        this.root = root;
        this.animationView = animationView;
        this.bookshelfAddBookFab = bookshelfAddBookFab;
        this.bookshelfFeed = bookshelfFeed;
        this.emptyBooksReasonImage = emptyBooksReasonImage;
        this.emptyBooksReasonText = emptyBooksReasonText;
        this.emptyBooksView = emptyBooksView;
        this.readingGoalLayout = readingGoalLayout;
        this.searchOnlineHeader = searchOnlineHeader;
        this.searchOnlineHeaderButton = searchOnlineHeaderButton;
        this.searchOnlineHeaderText = searchOnlineHeaderText;
        this.smallBookshelfProgress = smallBookshelfProgress;
        this.swipeToScanFilesLayout = swipeToScanFilesLayout;
        this.tvTodaysReading = tvTodaysReading;
        this.tvTodaysReadingTime = tvTodaysReadingTime;
        // The role aliases start here; each one is the same object as a field above, so
        // goalStatusText and tvTodaysReadingTime are one TextView.
        this.goalStatusText = tvTodaysReadingTime;
        this.goalProgress = smallBookshelfProgress;
        // Typed only as View, so a caller that needs ImageView methods has to go through
        // animationView.
        this.goalCompletedImage = animationView;
        // The content role is the RecyclerView feed, seen here as a plain View.
        this.bookshelfContent = bookshelfFeed;
        this.emptyBookshelfMessage = emptyBooksReasonText;
        // emptyBooksReasonImage backs two roles, emptyBookshelfImage here and permissionNotice
        // below, so hiding one of them hides the other.
        this.emptyBookshelfImage = emptyBooksReasonImage;
        this.emptyBookshelfLayout = emptyBooksView;
        this.searchHeader = searchOnlineHeader;
        this.searchHeaderText = searchOnlineHeaderText;
        // swipeRefreshLayout and swipeToScanFilesLayout are one SwipeRefreshLayout, so a refresh
        // listener or spinner state set through either applies to both.
        this.swipeRefreshLayout = swipeToScanFilesLayout;
        this.permissionNotice = emptyBooksReasonImage;
    }
}
