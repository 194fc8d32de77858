/*
 * Handles the font size minus and plus buttons: kind 0 steps the Incremental down and any other
 * kind steps it up. Both paths then turn the publisher-default switch off and store and apply the
 * fontSize setting. The caller passes kind, so one class serves both buttons.
 */
package settings;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.readium.r2.shared.Incremental;

import kotlin.jvm.internal.Intrinsics;

public final class FontSizeClickListener implements View.OnClickListener {
    public final Incremental incremental;
    public final SwitchMaterial toggle;
    public final UserSettings owner;
    /**
     * Set by the caller; only 0 means decrease, and every other value means increase.
     */
    public final int kind;

    public FontSizeClickListener(Incremental incremental, SwitchMaterial materialSwitch, UserSettings settings, int kind) {
        this.kind = kind;
        this.incremental = incremental;
        this.toggle = materialSwitch;
        this.owner = settings;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Incremental incremental = this.incremental;
                SwitchCompat materialSwitch = this.toggle;
                UserSettings settings = this.owner;
                Intrinsics.checkNotNullParameter(incremental, "$fontSize");
                Intrinsics.checkNotNullParameter(materialSwitch, "$publisherDefaultSwitch");
                Intrinsics.checkNotNullParameter(settings, "$this_run");
                // This method does not check step size or bounds; that is left to Incremental.
                incremental.decrement();
                // Unchecking the switch comes before the value is stored and applied, the same
                // order the other setting listeners use.
                materialSwitch.setChecked(false);
                settings.updateIncremental(incremental);
                settings.applySetting("fontSize");
                return;
            default:
                Incremental incremental2 = this.incremental;
                SwitchCompat materialSwitch2 = this.toggle;
                UserSettings settings2 = this.owner;
                Intrinsics.checkNotNullParameter(incremental2, "$fontSize");
                Intrinsics.checkNotNullParameter(materialSwitch2, "$publisherDefaultSwitch");
                Intrinsics.checkNotNullParameter(settings2, "$this_run");
                incremental2.increment();
                materialSwitch2.setChecked(false);
                settings2.updateIncremental(incremental2);
                settings2.applySetting("fontSize");
                return;
        }
    }
}
