package settings;

import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.List;

import org.readium.r2.shared.Enumerable;

import v8.e_2;

public final class AlignmentRadioListener implements RadioGroup.OnCheckedChangeListener {
	public final List radios;
	public final Enumerable enumerable;
	public final SwitchMaterial toggle;
	public final DownloadFinished owner;
	public final int kind;

	/**
	 * The two constructors differ only in argument order. Enumerable first means kind 0,
	 * alignment.
	 */
	public AlignmentRadioListener(Enumerable enumerable, ArrayList arrayList, SwitchMaterial materialSwitch, DownloadFinished navigatorFragment) {
		this.kind = 0;
		this.enumerable = enumerable;
		this.radios = arrayList;
		this.toggle = materialSwitch;
		this.owner = navigatorFragment;
	}

	/**
	 * ArrayList first means kind 1, column count. Swapping the first two arguments changes which
	 * setting the radios drive.
	 */
	public AlignmentRadioListener(ArrayList arrayList, Enumerable enumerable, SwitchMaterial materialSwitch, DownloadFinished navigatorFragment) {
		this.kind = 1;
		this.radios = arrayList;
		this.enumerable = enumerable;
		this.toggle = materialSwitch;
		this.owner = navigatorFragment;
	}

	@Override
	public final void onCheckedChanged(RadioGroup radioGroup, int i) {
		// Kind 0 writes "textAlign" and any other kind writes "colCount". Both uncheck the
		// publisher-default switch first.
		switch (this.kind) {
			case 0:
				Enumerable enumerable = this.enumerable;
				List list = this.radios;
				SwitchCompat materialSwitch = this.toggle;
				DownloadFinished settings = this.owner;
				e_2.x(enumerable, "$alignment");
				e_2.x(list, "$alignmentRadios");
				e_2.x(materialSwitch, "$publisherDefaultSwitch");
				e_2.x(settings, "$this_run");
				// The checked radio id is turned into a position within the radio list.
				enumerable.setIndex(DownloadFinished.radioIndex(i, list));
				materialSwitch.setChecked(false);
				settings.updateEnumerable(enumerable);
				settings.applySetting("textAlign");
				return;
			default:
				List list2 = this.radios;
				Enumerable enumerable2 = this.enumerable;
				SwitchCompat materialSwitch2 = this.toggle;
				DownloadFinished settings2 = this.owner;
				e_2.x(list2, "$columnsRadios");
				e_2.x(enumerable2, "$columnsCount");
				e_2.x(materialSwitch2, "$publisherDefaultSwitch");
				e_2.x(settings2, "$this_run");
				enumerable2.setIndex(DownloadFinished.radioIndex(i, list2));
				materialSwitch2.setChecked(false);
				settings2.updateEnumerable(enumerable2);
				settings2.applySetting("colCount");
				return;
		}
	}
}
