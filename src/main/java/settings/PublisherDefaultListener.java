package settings;

import android.widget.CompoundButton;

import org.readium.r2.shared.Switchable;

import v8.e_2;

public final class PublisherDefaultListener implements CompoundButton.OnCheckedChangeListener {
	public final Switchable publisherDefault;
	public final DownloadFinished owner;

	public PublisherDefaultListener(DownloadFinished navigatorFragment, Switchable publisherDefault) {
		this.publisherDefault = publisherDefault;
		this.owner = navigatorFragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
		Switchable publisherDefault = this.publisherDefault;
		e_2.x(publisherDefault, "$publisherDefault");
		DownloadFinished settings = this.owner;
		e_2.x(settings, "this$0");
		// The switch state is copied into publisherDefault and stored. It is applied under
		// "advancedSettings", not a per-field key.
		publisherDefault.setOn(z);
		settings.updateSwitchable(publisherDefault);
		settings.applySetting("advancedSettings");
	}
}
