/*
 * Hosts the EPUB navigator and wires the reading features around it. onCreate gives the child
 * fragment manager a navigator factory before state is restored, and onCreateView adds or finds
 * the navigator by tag and stores it. onViewCreated attaches the highlight decoration listener,
 * the search and locator result listeners and the colour observer, then collects the locator and
 * the highlight and search decorations while started. The options menu mounts a SearchFragment
 * while the search item is expanded and opens the settings popup; the highlight popup and the note
 * dialog share popupWindow, the view model and the current selection.
 */
package reader

import androidx.core.view.ViewCompat
import android.graphics.PointF
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.PopupWindow
import androidx.appcompat.widget.SearchView
import androidx.core.content.getSystemService
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.fragment.app.commitNow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.search.SearchFragment
import `in`.ralmerio.mohit.bible.R
import `in`.ralmerio.mohit.bible.databinding.FragmentReaderBinding
import kotlin.reflect.KProperty
import kotlinx.coroutines.launch
import org.readium.r2.navigator.DecorableNavigator
import org.readium.r2.navigator.Navigator
import org.readium.r2.navigator.SelectableNavigator
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.util.EdgeTapNavigation
import settings.UserSettings

/**
 * Hosts the EPUB navigator of the open book, with its selection actions, highlights, notes,
 * in-book search and reading settings.
 */
class ReaderFragment : BaseReaderFragment(), InsetsAwareFragment {

    override val viewModel: ReaderViewModel by activityViewModels()

    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    override lateinit var navigator: Navigator

    /**
     * Cast on each read, so it throws if navigator holds another Navigator type.
     */
    val navigatorFragment: EpubNavigatorFragment get() = navigator as EpubNavigatorFragment

    lateinit var binding: FragmentReaderBinding

    /**
     * Holds the highlight popup shown last; HighlightActions.showPopup dismisses the old one
     * before replacing it, and onDestroyView dismisses whatever is left.
     */
    @JvmField
    var popupWindow: PopupWindow? = null

    /**
     * Both are assigned in onCreateOptionsMenu and throw if read before the menu is created.
     */
    lateinit var searchView: SearchView
    lateinit var menuSearch: MenuItem

    /** Applies a theme.ReaderColors to the page (set by the activity: its case 5 handler). */
    var readerColors: ((Any?) -> Any?)? = null

    /** Shows the translation language picker for a TranslationLanguagePickerData (set by the activity: case 7). */
    var translationLanguagePicker: ((Any?) -> Any?)? = null

    /** The reading settings of the page (font, spacing, appearance...). */
    val userSettings: UserSettings by lazy { UserSettings(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        val readerData = viewModel.readerData
        val tapNavigation = NavigatorProvider(this, 2)
        // The factory must be installed before super.onCreate restores child fragments, so a
        // restored navigator gets the same publication, listener and action mode callback.
        childFragmentManager.fragmentFactory = EpubNavigatorFragment.createFactory(
            publication = readerData.publication,
            baseUrl = readerData.baseUrl?.toString(),
            initialLocator = readerData.initialLocation,
            listener = object : EpubNavigatorFragment.Listener {
                override fun onTap(point: PointF): Boolean {
                    // Edge taps turn the page; any other tap toggles the system bars.
                    if ((tapNavigation() as EdgeTapNavigation).onTap(point, requireView())) return true
                    // When the window insets are unavailable, isSystemUiVisible reports true, so
                    // such a tap hides the bars; both paths return true, so the tap is always
                    // reported as handled.
                    if (isSystemUiVisible()) hideSystemUi() else showSystemUi()
                    return true
                }
            },
            config = EpubNavigatorFragment.Configuration(
                selectionActionModeCallback = NavigatorProvider(this, 0)() as ActionMode.Callback
            )
        )
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentReaderBinding.inflate(inflater, container, false)
        // A fresh start adds the navigator; after recreation the restored one already carries
        // NAVIGATOR_TAG, and the lookup below assigns navigator in both cases.
        if (savedInstanceState == null) {
            childFragmentManager.commitNow {
                add(R.id.navigator_container, EpubNavigatorFragment::class.java, Bundle(), NAVIGATOR_TAG)
            }
        }
        navigator = childFragmentManager.findFragmentByTag(NAVIGATOR_TAG) as Navigator
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (navigator as DecorableNavigator).addDecorationListener("highlights", NavigatorProvider(this, 1)() as DecorableNavigator.Listener)
        // Both listeners are tied to the view's lifecycle, so they are dropped when the view is
        // destroyed and registered again with the new view.
        childFragmentManager.setFragmentResultListener(SearchFragment::class.java.name, viewLifecycleOwner, SearchListener(this, 1))
        parentFragmentManager.setFragmentResultListener("locator", viewLifecycleOwner, SearchListener(this, 0))
        // Only the exact string "#000000" gets white text; any other value, for example "#ffffff",
        // gets black. While readerColors is unset, colour changes are not applied.
        userSettings.colorState.observe(viewLifecycleOwner) { color ->
            val textColor = if (color.hex == "#000000") "#ffffff" else "#000000"
            readerColors?.invoke(theme.ReaderColors(color.hex, textColor))
        }
        userSettings.applyAll()

        // The three collectors run side by side and are cancelled together when the view stops.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { navigator.currentLocator.collect(flow.ReaderFlowCollector(viewModel)) }
                launch { viewModel.highlightDecorations.collect { (navigator as DecorableNavigator).applyHighlightDecorations(it) } }
                launch { viewModel.searchDecorations.collect { (navigator as DecorableNavigator).applySearchDecorations(it) } }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        menuSearch = menu.findItem(R.id.reader_search)
        searchView = menuSearch.actionView as SearchView
        searchView.isSubmitButtonEnabled = true
        searchView.setOnCloseListener(SearchListener(this, 0))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // clearFocus takes focus off the search field once the query is sent; returning true
            // marks the submit as handled.
            override fun onQueryTextSubmit(query: String): Boolean {
                viewModel.search(query)
                searchView.clearFocus()
                return true
            }

            // Returning false leaves text changes to SearchView's default handling.
            override fun onQueryTextChange(newText: String): Boolean = false
        })
        menuSearch.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // The search page is added on expand and removed on collapse, both through
            // asynchronous commits; returning true lets the item expand or collapse.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                childFragmentManager.commit {
                    add(R.id.container, SearchFragment::class.java, Bundle(), SEARCH_TAG)
                }
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                childFragmentManager.findFragmentByTag(SEARCH_TAG)?.let { search ->
                    childFragmentManager.commit { remove(search) }
                }
                return true
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.reader_settings) {
            userSettings.showPopup(requireView())
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Touch exploration being on is the signal checked here; the coroutine runs in the fragment's
     * scope, not the view's.
     */
    override fun onResume() {
        super.onResume()
        // With TalkBack, continuous scrolling reads better than pages.
        if (requireContext().getSystemService<AccessibilityManager>()?.isTouchExplorationEnabled == true) {
            lifecycleScope.launch { scrollSettingCoroutine() }
        }
    }

    /**
     * Dismissed before the view goes, so the popup is not left showing over a destroyed view.
     */
    override fun onDestroyView() {
        popupWindow?.dismiss()
        super.onDestroyView()
    }

    private fun isSystemUiVisible(): Boolean {
        // With no window insets (no activity, or a detached view) the bars count as visible; only
        // the status bars are checked.
        val insets = activity?.window?.decorView?.rootWindowInsets ?: return true
        return WindowInsetsCompat.toWindowInsetsCompat(insets).isVisible(WindowInsetsCompat.Type.statusBars())
    }

    private fun hideSystemUi() {
        val window = activity?.window ?: return
        WindowCompat.getInsetsController(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
    }

    /** Shows the status and navigation bars again. */
    fun showSystemUi() {
        val window = activity?.window ?: return
        WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
    }

    /** Runs [action] on the selected text, then clears the selection. */
    fun performSelectionAction(action: SelectionAction) {
        // Launched in the view's scope, so the action is cancelled if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            HighlightSelectionHandler(this@ReaderFragment, action).handle()
        }
    }

    /**
     * Shows the note dialog: for the highlight [id] (its note is edited), or for the current
     * selection when [id] is null (saved as a highlight with that note).
     */
    fun showNoteDialog(id: Long?) {
        // Taken before launching, so a detached fragment throws here rather than inside the
        // coroutine.
        val activity = requireActivity()
        viewLifecycleOwner.lifecycleScope.launch {
            val highlight = id?.let { viewModel.highlightById(it) }
            // A selection is read only for a new note, and with none the dialog is not shown. For
            // an id whose highlight is not found, both are null, the text is empty and no save
            // listener is attached.
            val selection = if (id == null) (navigator as? SelectableNavigator)?.currentSelection() ?: return@launch else null
            val view = layoutInflater.inflate(R.layout.dialog_note, null)
            val selectedText = ViewCompat.requireViewById<android.widget.TextView>(view, R.id.note_selected_text)
            val noteInput = ViewCompat.requireViewById<android.widget.EditText>(view, R.id.note_edit_text)
            selectedText.text = highlight?.text ?: selection?.locator?.text?.highlight
            noteInput.setText(highlight?.annotation ?: "")
            val dialog = android.app.AlertDialog.Builder(activity).setView(view).create()
            ViewCompat.requireViewById<View>(view, R.id.note_cancel).setOnClickListener(
                settings.StepperClickListener(dialog, this@ReaderFragment, activity, noteInput, 8)
            )
            if (selection != null) {
                // A new note becomes a highlight with the default tint.
                ViewCompat.requireViewById<View>(view, R.id.note_save).setOnClickListener(
                    NoteSaveClickListener(this@ReaderFragment, selection, HighlightActions.DEFAULT_TINT, noteInput, dialog, activity)
                )
            } else if (highlight != null) {
                ViewCompat.requireViewById<View>(view, R.id.note_save).setOnClickListener {
                    // Saves the edited note, then closes the dialog through ActionModeHelper,
                    // which hides the keyboard and clears the selection.
                    viewModel.updateHighlightAnnotation(noteInput.text.toString(), highlight.id)
                    ActionModeHelper.dismissNoteDialog(dialog, this@ReaderFragment, activity, noteInput)
                }
            }
            dialog.show()
        }
    }

    companion object {
        private const val NAVIGATOR_TAG = "navigator"
        private const val SEARCH_TAG = "search"

        /** Read (and ignored) by Java callers. */
        @JvmField
        val properties: Array<KProperty<*>> = emptyArray()
    }
}
