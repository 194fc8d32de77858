/*
 * Copies the publisher-default switch into a Switchable setting: each change sets the new checked
 * state, updates it on UserSettings and applies the advancedSettings key.
 */
package settings;

import android.widget.CompoundButton;

import org.readium.r2.shared.Switchable;

import kotlin.jvm.internal.Intrinsics;

public final class PublisherDefaultListener implements CompoundButton.OnCheckedChangeListener {
	public final Switchable publisherDefault;
	public final UserSettings owner;

	public PublisherDefaultListener(UserSettings settings, Switchable publisherDefault) {
		this.publisherDefault = publisherDefault;
		this.owner = settings;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
		Switchable publisherDefault = this.publisherDefault;
		Intrinsics.checkNotNullParameter(publisherDefault, "$publisherDefault");
		UserSettings settings = this.owner;
		Intrinsics.checkNotNullParameter(settings, "this$0");
		// z is the switch's checked state after the change.
		publisherDefault.setOn(z);
		settings.updateSwitchable(publisherDefault);
		settings.applySetting("advancedSettings");
	}
}
