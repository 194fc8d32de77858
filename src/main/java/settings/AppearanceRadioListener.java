package settings;

import android.graphics.Color;
import android.widget.RadioGroup;

import flags.AppLogFlag;

import java.util.ArrayList;
import java.util.List;

import logconfig.LogConfig;

import logging.Logger2;

import org.readium.r2.shared.Enumerable;

import v8.e_2;

public final class AppearanceRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final List appearanceRadios;
    public final Enumerable appearance;
    public final DownloadFinished runScope;

    public AppearanceRadioListener(ArrayList arrayList, Enumerable enumerable, DownloadFinished navigatorFragment) {
        this.appearanceRadios = arrayList;
        this.appearance = enumerable;
        this.runScope = navigatorFragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        List list = this.appearanceRadios;
        Enumerable latestTap = this.appearance;
        DownloadFinished navigatorFragment = this.runScope;
        e_2.x(list, "$appearanceRadios");
        e_2.x(latestTap, "$appearance");
        e_2.x(navigatorFragment, "$this_run");
        int index = DownloadFinished.radioIndex(i, list);
        latestTap.setIndex(index);
        if (AppLogFlag.enabled) {
            Logger2 logger = LogConfig.logger;
            logger.getClass();
            // Logs only when the flag is on and at least one handler exists.
            if (LogConfig.handlers.length > 0) {
                logger.log("Font color changed");
            }
        }
        ThemeColor color;
        // Index 0 gives #ffffff, 1 gives #faf4e8 and 2 gives #000000. Any other index also falls
        // back to #faf4e8.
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
        // The background and colorState get the same ThemeColor before the enumerable is stored
        // and "appearance" is applied.
        navigatorFragment.getContainer().setBackgroundColor(Color.parseColor(color.hex));
        navigatorFragment.colorState.post(color);
        navigatorFragment.updateEnumerable(latestTap);
        navigatorFragment.applySetting("appearance");
    }
}
