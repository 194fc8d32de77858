/*
 * Each setting is built once from the preferences when this object is created. Popup controls
 * change a setting and persist it through the update methods. applyAll then serialises all ten
 * settings as name/value pairs into UserProperties.json and sets the container background and
 * colorState from the appearance. It also restyles the navigator's text views. With publisher
 * defaults on, only the colours are changed.
 */
package settings

import androidx.core.view.ViewCompat
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.google.android.material.switchmaterial.SwitchMaterial
import `in`.ralmerio.mohit.bible.R
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.Enumerable
import org.readium.r2.shared.Incremental
import org.readium.r2.shared.Injectable
import org.readium.r2.shared.Switchable
import reader.ReaderFragment

/**
 * The reader's user settings (font size, spacing, alignment, columns, appearance, publisher
 * defaults, scroll, read-aloud speed): kept in the preferences, written to the
 * UserProperties.json the local server serves with the book, and applied to the page.
 * Builds the settings popup and its listeners.
 */
class UserSettings(private val fragment: ReaderFragment) {

    /**
     * The view model's shared preferences, read once when the settings are built, so later outside
     * edits are not seen by this instance.
     */
    @JvmField
    val preferences: SharedPreferences = fragment.viewModel.preferences.preferences

    /** The page background chosen under Appearance. */
    @JvmField
    val colorState = MutableLiveData<ThemeColor>()

    /**
     * Defaults to 1 when nothing is stored.
     */
    @JvmField
    var ttsSpeed: Float = preferences.getFloat("tts_speed", 1f)

    /**
     * Arguments are default, min, max, step, suffix, preference key and CSS variable; a stored
     * value under the key replaces the default. For example, font size runs from 75 to 250 in
     * steps of 25.
     */
    private val fontSize = incremental(100f, 75f, 250f, 25f, "%", "fontSize", "--USER__fontSize")
    private val wordSpacing = incremental(0f, 0f, 0.5f, 0.25f, "rem", "wordSpacing", "--USER__wordSpacing")
    private val letterSpacing = incremental(0f, 0f, 0.5f, 0.0625f, "em", "letterSpacing", "--USER__letterSpacing")
    private val lineHeight = incremental(1f, 1f, 2f, 0.25f, "", "lineHeight", "--USER__lineHeight")
    private val pageMargins = incremental(1f, 0.5f, 4f, 0.25f, "", "pageMargins", "--USER__pageMargins")
    private val textAlign = enumerable(listOf("justify", "start"), "textAlign", "--USER__textAlign")
    private val columnCount = enumerable(listOf("auto", "1", "2"), "colCount", "--USER__colCount")
    private val appearance = enumerable(listOf("readium-default-on", "readium-sepia-on", "readium-night-on"), "appearance", "--USER__appearance")
    /**
     * When nothing is stored, publisher defaults start on and scroll starts off.
     */
    private val publisherDefault = Switchable("readium-advanced-off", "readium-advanced-on", preferences.getBoolean("advancedSettings", true), "advancedSettings", "--USER__advancedSettings")
    private val scroll = Switchable("readium-scroll-on", "readium-scroll-off", preferences.getBoolean("scroll", false), "scroll", "--USER__scroll")

    private fun incremental(value: Float, min: Float, max: Float, step: Float, suffix: String, ref: String, name: String) =
        Incremental(preferences.getFloat(ref, value), min, max, step, suffix, ref, name)

    /**
     * The stored index is clamped to the list, so a stored 3 for columnCount becomes 2 and a
     * negative one becomes 0.
     */
    private fun enumerable(values: List<String>, ref: String, name: String) =
        Enumerable(preferences.getInt(ref, 0).coerceIn(0, values.size - 1), values, ref, name)

    fun getContainer(): View = fragment.binding.container

    /**
     * Each setting is saved under its ref, the same key read at construction, so the value carries
     * over to later instances; apply writes in the background.
     */
    fun updateEnumerable(enumerable: Enumerable) = preferences.edit().putInt(enumerable.ref, enumerable.index).apply()

    fun updateIncremental(incremental: Incremental) = preferences.edit().putFloat(incremental.ref, incremental.value).apply()

    fun updateSwitchable(switchable: Switchable) = preferences.edit().putBoolean(switchable.ref, switchable.on).apply()

    /**
     * Applies the setting [ref] to the page. "scroll" (asked for when TalkBack is on) switches
     * continuous scrolling on first.
     */
    fun applySetting(ref: String) {
        // Scroll is forced on rather than toggled, and every other ref just reapplies all
        // settings.
        if (ref == scroll.ref) {
            scroll.on = true
            updateSwitchable(scroll)
        }
        applyAll()
    }

    /** Writes every setting to UserProperties.json and styles the page with them. */
    fun applyAll() {
        val properties = JSONArray()
        listOf(fontSize, wordSpacing, letterSpacing, lineHeight, pageMargins).forEach { properties.put(property(it.name, it.toString())) }
        listOf(textAlign, columnCount, appearance).forEach { properties.put(property(it.name, it.toString())) }
        listOf(publisherDefault, scroll).forEach { properties.put(property(it.name, it.toString())) }
        // The file sits in a folder named after Injectable.Style.rawValue under filesDir; the
        // folder is created if missing and the file is overwritten.
        val file = File("${fragment.requireContext().filesDir.path}/${Injectable.Style.rawValue}/UserProperties.json")
        file.parentFile?.mkdirs()
        file.writeText(properties.toString())

        // BACKGROUNDS must keep the same order and length as the appearance values, because it is
        // indexed by appearance.index.
        val background = BACKGROUNDS[appearance.index]
        getContainer().setBackgroundColor(Color.parseColor(background))
        // colorState is set only when the colour actually changes, so observers skip redundant
        // updates; setting it needs the main thread.
        if (colorState.value?.hex != background) colorState.value = ThemeColor(background)
        val density = fragment.resources.displayMetrics.density
        (fragment.navigator as? EpubNavigatorFragment)?.applyUserSettings { text -> style(text, background, density) }
    }

    /**
     * Colours are always applied, and the text is white only for appearance index 2.
     */
    private fun style(text: TextView, background: String, density: Float) {
        text.setBackgroundColor(Color.parseColor(background))
        text.setTextColor(if (appearance.index == 2) Color.WHITE else Color.BLACK)
        // Publisher defaults leave the book's own typography alone.
        if (publisherDefault.on) return
        // Scales an 18sp base, so a font size of 125 gives 22.5sp.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f * fontSize.value / 100f)
        text.letterSpacing = letterSpacing.value
        // A line height of 1.5 gives a multiplier of 1.95.
        text.setLineSpacing(0f, 1.3f * lineHeight.value)
        // Scales 16dp by the margins, so density 2 and margins 1.5 give 48 px on every side.
        val padding = (16 * density * pageMargins.value).toInt()
        text.setPadding(padding, padding, padding, padding)
        text.typeface = Typeface.DEFAULT
        text.gravity = Gravity.START
        // justificationMode exists only from API 26, so on older devices alignment does not change
        // these views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            text.justificationMode = if (textAlign.index == 0) Layout.JUSTIFICATION_MODE_INTER_WORD else Layout.JUSTIFICATION_MODE_NONE
        }
    }

    private fun property(name: String, value: String) = JSONObject().put("name", name).put("value", value)

    /** Shows the settings popup over [anchor]. */
    fun showPopup(anchor: View) {
        // Inflated with no parent; the focusable popup takes key input.
        val view = fragment.layoutInflater.inflate(R.layout.popup_reader_settings, null)
        val popup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        val publisherSwitch = ViewCompat.requireViewById<SwitchMaterial>(view, R.id.publisher_default)
        // Each control gets its current value before its listener is attached, so showing the
        // popup fires no listener.
        publisherSwitch.isChecked = publisherDefault.on
        publisherSwitch.setOnCheckedChangeListener(PublisherDefaultListener(this, publisherDefault))

        val alignmentRadios = radios(view, R.id.alignment_group)
        check(view, R.id.alignment_group, alignmentRadios, textAlign.index)
        ViewCompat.requireViewById<RadioGroup>(view, R.id.alignment_group).setOnCheckedChangeListener(AlignmentRadioListener(textAlign, alignmentRadios, publisherSwitch, this))

        val columnsRadios = radios(view, R.id.columns_group)
        check(view, R.id.columns_group, columnsRadios, columnCount.index)
        ViewCompat.requireViewById<RadioGroup>(view, R.id.columns_group).setOnCheckedChangeListener(AlignmentRadioListener(columnsRadios, columnCount, publisherSwitch, this))

        val appearanceRadios = radios(view, R.id.appearance_group)
        check(view, R.id.appearance_group, appearanceRadios, appearance.index)
        ViewCompat.requireViewById<RadioGroup>(view, R.id.appearance_group).setOnCheckedChangeListener(AppearanceRadioListener(appearanceRadios, appearance, this))

        // The last argument tells the decrease button (0) apart from the increase button (1).
        ViewCompat.requireViewById<View>(view, R.id.font_decrease).setOnClickListener(FontSizeClickListener(fontSize, publisherSwitch, this, 0))
        ViewCompat.requireViewById<View>(view, R.id.font_increase).setOnClickListener(FontSizeClickListener(fontSize, publisherSwitch, this, 1))

        // The two numbers after each button id are the kinds given to that button's
        // StepperClickListener.
        stepper(view, wordSpacing, R.id.word_spacing_display, R.id.word_spacing_decrease, 7, R.id.word_spacing_increase, 0, publisherSwitch)
        stepper(view, letterSpacing, R.id.letter_spacing_display, R.id.letter_spacing_decrease, 1, R.id.letter_spacing_increase, 2, publisherSwitch)
        stepper(view, lineHeight, R.id.line_height_display, R.id.line_height_decrease, 3, R.id.line_height_increase, 4, publisherSwitch)
        stepper(view, pageMargins, R.id.page_margins_display, R.id.page_margins_decrease, 5, R.id.page_margins_increase, 6, publisherSwitch)

        val ttsSpeedDisplay = ViewCompat.requireViewById<TextView>(view, R.id.tts_speed_display)
        // Shown with an "x" suffix, for example "1.0x".
        ttsSpeedDisplay.text = "${ttsSpeed}x"
        ViewCompat.requireViewById<View>(view, R.id.tts_speed_decrease).setOnClickListener(TtsSpeedListener(this, ttsSpeedDisplay, 0))
        ViewCompat.requireViewById<View>(view, R.id.tts_speed_increase).setOnClickListener(TtsSpeedListener(this, ttsSpeedDisplay, 1))

        val scrollSwitch = ViewCompat.requireViewById<android.widget.CompoundButton>(view, R.id.scroll_mode)
        scrollSwitch.isChecked = scroll.on
        // Saves the new scroll state, then reapplies all settings.
        scrollSwitch.setOnCheckedChangeListener { _, checked ->
            scroll.on = checked
            updateSwitchable(scroll)
            applyAll()
        }

        // Placed at the bottom of the window that holds the anchor.
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
    }

    private fun stepper(view: View, setting: Incremental, displayId: Int, decreaseId: Int, decreaseKind: Int, increaseId: Int, increaseKind: Int, publisherSwitch: SwitchMaterial) {
        val display = ViewCompat.requireViewById<TextView>(view, displayId)
        // At its minimum a setting reads "auto", so word spacing 0 shows "auto", but page margins
        // at 0.5 show "0.5".
        display.text = if (setting.value == setting.min && setting !== pageMargins) "auto" else setting.value.toString()
        ViewCompat.requireViewById<View>(view, decreaseId).setOnClickListener(StepperClickListener(setting, display, publisherSwitch, this, decreaseKind))
        ViewCompat.requireViewById<View>(view, increaseId).setOnClickListener(StepperClickListener(setting, display, publisherSwitch, this, increaseKind))
    }

    /**
     * Only RadioButton children count, so indexes are positions among the radios, not among all
     * children.
     */
    private fun radios(view: View, groupId: Int): ArrayList<RadioButton> {
        val group = ViewCompat.requireViewById<RadioGroup>(view, groupId)
        return ArrayList((0 until group.childCount).mapNotNull { group.getChildAt(it) as? RadioButton })
    }

    private fun check(view: View, groupId: Int, radios: List<RadioButton>, index: Int) {
        // An index with no matching radio leaves the group unchecked.
        radios.getOrNull(index)?.let { ViewCompat.requireViewById<RadioGroup>(view, groupId).check(it.id) }
    }

    companion object {
        private val BACKGROUNDS = listOf("#ffffff", "#faf4e8", "#000000")

        /** Position in [radios] of the radio button whose id is [checkedId] (-1 if none). */
        @JvmStatic
        fun radioIndex(checkedId: Int, radios: List<*>): Int = radios.indexOfFirst { (it as View).id == checkedId }
    }
}
