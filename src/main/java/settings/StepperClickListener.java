/*
 * Serves the minus and plus buttons of several text layout steppers, plus one dialog button,
 * chosen by kind. The fields are typed as Object and cast per kind, so the caller must pass
 * objects that fit the kind, or onClick throws ClassCastException. Each stepper kind changes an
 * Incremental, shows the new value in a TextView, turns the publisher-default switch off, then
 * updates and applies the matching setting key. Kind 0 raises and 7 lowers word spacing, 1 and 2
 * handle letter spacing, 3 and 4 line height, and 5 and 6 page margins; any other kind hands the
 * four fields to ActionModeHelper.onDialogClick.
 */
package settings;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.readium.r2.shared.Incremental;

import reader.ActionModeHelper;
import reader.ReaderFragment;

import kotlin.jvm.internal.Intrinsics;

public final class StepperClickListener implements View.OnClickListener {
    /**
     * The Incremental to step for kinds 0 to 7; for any other kind, the AlertDialog passed to the
     * dialog handler.
     */
    public final Object target;
    /**
     * The TextView that shows the value for stepper kinds, or the ReaderFragment for the dialog
     * kind.
     */
    public final Object displayView;
    /**
     * Typed KeyEvent.Callback so it can hold either a SwitchMaterial or a FragmentActivity, since
     * both implement that interface.
     */
    public final KeyEvent.Callback toggle;
    /**
     * The UserSettings for stepper kinds, or the EditText for the dialog kind.
     */
    public final Object owner;
    /**
     * Selects the branch in onClick: 0 to 7 are steppers and any other value is the dialog action.
     */
    public final int kind;

    public StepperClickListener(Object target, Object displayView, KeyEvent.Callback toggle, Object owner, int kind) {
        this.kind = kind;
        this.target = target;
        this.displayView = displayView;
        this.toggle = toggle;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Incremental incremental = (Incremental) this.target;
                TextView textView = (TextView) this.displayView;
                SwitchCompat materialSwitch = (SwitchMaterial) this.toggle;
                UserSettings settings = (UserSettings) this.owner;
                Intrinsics.checkNotNullParameter(incremental, "$wordSpacing");
                Intrinsics.checkNotNullParameter(textView, "$wordSpacingDisplay");
                Intrinsics.checkNotNullParameter(materialSwitch, "$publisherDefaultSwitch");
                Intrinsics.checkNotNullParameter(settings, "$this_run");
                // After raising word spacing the display always shows the number; only the
                // lowering path in kind 7 can show auto.
                incremental.increment();
                textView.setText(String.valueOf(incremental.getValue()));
                // In every stepper kind the display text is set first, then the switch is
                // unchecked, and only then is the value stored and applied.
                materialSwitch.setChecked(false);
                settings.updateIncremental(incremental);
                // applySetting gets the key of the property just changed; each pair of kinds
                // shares a key, for example 0 and 7 both use wordSpacing.
                settings.applySetting("wordSpacing");
                return;
            case 1:
                Incremental incremental2 = (Incremental) this.target;
                TextView textView2 = (TextView) this.displayView;
                SwitchCompat materialSwitch2 = (SwitchMaterial) this.toggle;
                UserSettings settings2 = (UserSettings) this.owner;
                Intrinsics.checkNotNullParameter(incremental2, "$letterSpacing");
                Intrinsics.checkNotNullParameter(textView2, "$letterSpacingDisplay");
                Intrinsics.checkNotNullParameter(materialSwitch2, "$publisherDefaultSwitch");
                Intrinsics.checkNotNullParameter(settings2, "$this_run");
                // After lowering, a value equal to getMin() is shown as auto instead of a number;
                // any other value is shown as a number.
                incremental2.decrement();
                textView2.setText(incremental2.getValue() == incremental2.getMin() ? "auto" : String.valueOf(incremental2.getValue()));
                materialSwitch2.setChecked(false);
                settings2.updateIncremental(incremental2);
                settings2.applySetting("letterSpacing");
                return;
            case 2:
                Incremental incremental3 = (Incremental) this.target;
                TextView textView3 = (TextView) this.displayView;
                SwitchCompat materialSwitch3 = (SwitchMaterial) this.toggle;
                UserSettings settings3 = (UserSettings) this.owner;
                Intrinsics.checkNotNullParameter(incremental3, "$letterSpacing");
                Intrinsics.checkNotNullParameter(textView3, "$letterSpacingDisplay");
                Intrinsics.checkNotNullParameter(materialSwitch3, "$publisherDefaultSwitch");
                Intrinsics.checkNotNullParameter(settings3, "$this_run");
                // The same auto check as kind 1, done after the increment.
                incremental3.increment();
                textView3.setText(incremental3.getValue() == incremental3.getMin() ? "auto" : String.valueOf(incremental3.getValue()));
                materialSwitch3.setChecked(false);
                settings3.updateIncremental(incremental3);
                settings3.applySetting("letterSpacing");
                return;
            case 3:
                Incremental incremental4 = (Incremental) this.target;
                TextView textView4 = (TextView) this.displayView;
                SwitchCompat materialSwitch4 = (SwitchMaterial) this.toggle;
                UserSettings settings4 = (UserSettings) this.owner;
                Intrinsics.checkNotNullParameter(incremental4, "$lineHeight");
                Intrinsics.checkNotNullParameter(textView4, "$lineHeightDisplay");
                Intrinsics.checkNotNullParameter(materialSwitch4, "$publisherDefaultSwitch");
                Intrinsics.checkNotNullParameter(settings4, "$this_run");
                // Line height uses the same auto-at-minimum display as letter spacing, in both
                // directions.
                incremental4.decrement();
                textView4.setText(incremental4.getValue() == incremental4.getMin() ? "auto" : String.valueOf(incremental4.getValue()));
                materialSwitch4.setChecked(false);
                settings4.updateIncremental(incremental4);
                settings4.applySetting("lineHeight");
                return;
            case 4:
                Incremental incremental5 = (Incremental) this.target;
                TextView textView5 = (TextView) this.displayView;
                SwitchCompat materialSwitch5 = (SwitchMaterial) this.toggle;
                UserSettings settings5 = (UserSettings) this.owner;
                Intrinsics.checkNotNullParameter(incremental5, "$lineHeight");
                Intrinsics.checkNotNullParameter(textView5, "$lineHeightDisplay");
                Intrinsics.checkNotNullParameter(materialSwitch5, "$publisherDefaultSwitch");
                Intrinsics.checkNotNullParameter(settings5, "$this_run");
                incremental5.increment();
                textView5.setText(incremental5.getValue() == incremental5.getMin() ? "auto" : String.valueOf(incremental5.getValue()));
                materialSwitch5.setChecked(false);
                settings5.updateIncremental(incremental5);
                settings5.applySetting("lineHeight");
                return;
            case 5:
                Incremental incremental6 = (Incremental) this.target;
                TextView textView6 = (TextView) this.displayView;
                SwitchCompat materialSwitch6 = (SwitchMaterial) this.toggle;
                UserSettings settings6 = (UserSettings) this.owner;
                Intrinsics.checkNotNullParameter(incremental6, "$pageMargins");
                Intrinsics.checkNotNullParameter(textView6, "$pageMarginsDisplay");
                Intrinsics.checkNotNullParameter(materialSwitch6, "$publisherDefaultSwitch");
                Intrinsics.checkNotNullParameter(settings6, "$this_run");
                // Page margins always show the plain number in both directions, with no auto text.
                incremental6.decrement();
                textView6.setText(String.valueOf(incremental6.getValue()));
                materialSwitch6.setChecked(false);
                settings6.updateIncremental(incremental6);
                settings6.applySetting("pageMargins");
                return;
            case 6:
                Incremental incremental7 = (Incremental) this.target;
                TextView textView7 = (TextView) this.displayView;
                SwitchCompat materialSwitch7 = (SwitchMaterial) this.toggle;
                UserSettings settings7 = (UserSettings) this.owner;
                Intrinsics.checkNotNullParameter(incremental7, "$pageMargins");
                Intrinsics.checkNotNullParameter(textView7, "$pageMarginsDisplay");
                Intrinsics.checkNotNullParameter(materialSwitch7, "$publisherDefaultSwitch");
                Intrinsics.checkNotNullParameter(settings7, "$this_run");
                incremental7.increment();
                textView7.setText(String.valueOf(incremental7.getValue()));
                materialSwitch7.setChecked(false);
                settings7.updateIncremental(incremental7);
                settings7.applySetting("pageMargins");
                return;
            case 7:
                Incremental incremental8 = (Incremental) this.target;
                TextView textView8 = (TextView) this.displayView;
                SwitchCompat materialSwitch8 = (SwitchMaterial) this.toggle;
                UserSettings settings8 = (UserSettings) this.owner;
                Intrinsics.checkNotNullParameter(incremental8, "$wordSpacing");
                Intrinsics.checkNotNullParameter(textView8, "$wordSpacingDisplay");
                Intrinsics.checkNotNullParameter(materialSwitch8, "$publisherDefaultSwitch");
                Intrinsics.checkNotNullParameter(settings8, "$this_run");
                // Lowering word spacing onto its minimum shows auto, the counterpart of kind 0.
                incremental8.decrement();
                textView8.setText(incremental8.getValue() == incremental8.getMin() ? "auto" : String.valueOf(incremental8.getValue()));
                materialSwitch8.setChecked(false);
                settings8.updateIncremental(incremental8);
                settings8.applySetting("wordSpacing");

                return;
            default:
                // Kinds outside 0 to 7 treat all four fields as dialog objects and hand them on;
                // no setting is updated on this path.
                ActionModeHelper.onDialogClick((AlertDialog) this.target, (ReaderFragment) this.displayView, (FragmentActivity) this.toggle, (EditText) this.owner);
        }
    }
}
