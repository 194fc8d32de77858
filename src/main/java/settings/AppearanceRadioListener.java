/*
 * Applies a chosen appearance. It turns the checked radio id into an index and stores it in the
 * appearance Enumerable, recolours the settings container at once, and posts the new ThemeColor to
 * colorState. Last, it updates and applies the appearance setting.
 */
package settings;

import android.graphics.Color;
import android.widget.RadioGroup;

import logging.AppLogFlag;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;
import timber.log.Timber.Tree;


import org.readium.r2.shared.Enumerable;

import kotlin.jvm.internal.Intrinsics;

public final class AppearanceRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final List appearanceRadios;
    public final Enumerable appearance;
    public final UserSettings settings;

    public AppearanceRadioListener(ArrayList arrayList, Enumerable enumerable, UserSettings settings) {
        this.appearanceRadios = arrayList;
        this.appearance = enumerable;
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        List list = this.appearanceRadios;
        Enumerable appearance = this.appearance;
        UserSettings settings = this.settings;
        Intrinsics.checkNotNullParameter(list, "$appearanceRadios");
        Intrinsics.checkNotNullParameter(appearance, "$appearance");
        Intrinsics.checkNotNullParameter(settings, "$this_run");
        int index = UserSettings.radioIndex(i, list);
        appearance.setIndex(index);
        // Debug logging runs only when AppLogFlag.enabled is set.
        if (AppLogFlag.enabled) {
            Tree logger = Timber.Forest;
            logger.getClass();
            // Logs only when the flag is on and at least one tree is planted.
            if (Timber.treeCount() > 0) {
                logger.d("Font color changed");
            }
        }
        ThemeColor color;
        // Index 0 gives #ffffff and 2 gives #000000; 1 and any other index, including one out of
        // range, give #faf4e8.
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    color = new ThemeColor("#faf4e8");
                } else {
                    color = new ThemeColor("#000000");
                }
            } else {
                color = new ThemeColor("#faf4e8");
            }
        } else {
            color = new ThemeColor("#ffffff");
        }
        // The colour is parsed from the hex string of the ThemeColor built above, so each literal
        // must stay in a format Color.parseColor accepts.
        settings.getContainer().setBackgroundColor(Color.parseColor(color.hex));
        settings.colorState.postValue(color);
        settings.updateEnumerable(appearance);
        settings.applySetting("appearance");
    }
}
