/*
 * Stores the position of a checked radio in an Enumerable setting and applies it. The constructor
 * chosen fixes the setting: with the Enumerable first it sets kind 0 for text alignment, and with
 * the list first it sets kind 1 for column count. Both paths turn the publisher-default switch
 * off, then update and apply the setting on UserSettings.
 */
package settings;

import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.List;

import org.readium.r2.shared.Enumerable;

import kotlin.jvm.internal.Intrinsics;

public final class AlignmentRadioListener implements RadioGroup.OnCheckedChangeListener {
	public final List radios;
	public final Enumerable enumerable;
	public final SwitchMaterial toggle;
	public final UserSettings owner;
	/**
	 * Fixed by which constructor ran; only 0 takes the alignment path, and any other value takes
	 * the column-count path.
	 */
	public final int kind;

	public AlignmentRadioListener(Enumerable enumerable, ArrayList arrayList, SwitchMaterial materialSwitch, UserSettings settings) {
		this.kind = 0;
		this.enumerable = enumerable;
		this.radios = arrayList;
		this.toggle = materialSwitch;
		this.owner = settings;
	}

	public AlignmentRadioListener(ArrayList arrayList, Enumerable enumerable, SwitchMaterial materialSwitch, UserSettings settings) {
		this.kind = 1;
		this.radios = arrayList;
		this.enumerable = enumerable;
		this.toggle = materialSwitch;
		this.owner = settings;
	}

	@Override
	public final void onCheckedChanged(RadioGroup radioGroup, int i) {
		switch (this.kind) {
			case 0:
				Enumerable enumerable = this.enumerable;
				List list = this.radios;
				SwitchCompat materialSwitch = this.toggle;
				UserSettings settings = this.owner;
				Intrinsics.checkNotNullParameter(enumerable, "$alignment");
				Intrinsics.checkNotNullParameter(list, "$alignmentRadios");
				Intrinsics.checkNotNullParameter(materialSwitch, "$publisherDefaultSwitch");
				Intrinsics.checkNotNullParameter(settings, "$this_run");
				// radioIndex turns the checked view id into a position in the radio list, and that
				// position becomes the enumerable's index.
				enumerable.setIndex(UserSettings.radioIndex(i, list));
				materialSwitch.setChecked(false);
				settings.updateEnumerable(enumerable);
				// updateEnumerable runs before applySetting with the textAlign key; kind 1 does
				// the same with colCount.
				settings.applySetting("textAlign");
				return;
			default:
				List list2 = this.radios;
				Enumerable enumerable2 = this.enumerable;
				SwitchCompat materialSwitch2 = this.toggle;
				UserSettings settings2 = this.owner;
				Intrinsics.checkNotNullParameter(list2, "$columnsRadios");
				Intrinsics.checkNotNullParameter(enumerable2, "$columnsCount");
				Intrinsics.checkNotNullParameter(materialSwitch2, "$publisherDefaultSwitch");
				Intrinsics.checkNotNullParameter(settings2, "$this_run");
				enumerable2.setIndex(UserSettings.radioIndex(i, list2));
				materialSwitch2.setChecked(false);
				settings2.updateEnumerable(enumerable2);
				settings2.applySetting("colCount");
				return;
		}
	}
}
