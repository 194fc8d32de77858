/*
 * Steps the text-to-speech speed by 0.25 on each click: kind 0 lowers it and any other kind raises
 * it, keeping it between 0.25 and 4.0. Each accepted step updates the displayed text and saves the
 * value under tts_speed in preferences.
 */
package settings;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class TtsSpeedListener implements View.OnClickListener {
    public final UserSettings owner;
    public final TextView speedView;
    public final int kind;

    public TtsSpeedListener(UserSettings owner, TextView textView, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.speedView = textView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                UserSettings settings = this.owner;
                TextView ttsSpeedDisplayView = this.speedView;
                Intrinsics.checkNotNullParameter(settings, "this$0");
                Intrinsics.checkNotNullParameter(ttsSpeedDisplayView, "$ttsSpeedDisplayView");
                float speed = settings.ttsSpeed - 0.25f;
                // A step that would go below 0.25 is dropped and nothing changes; for example, 0.5
                // becomes 0.25, but 0.25 stays because 0.0 fails the check.
                if (speed >= 0.25f) {
                    settings.ttsSpeed = speed;
                    ttsSpeedDisplayView.setText(speed + "x");
                    // apply writes the preference in the background; the field and the label
                    // already hold the new value.
                    settings.preferences.edit().putFloat("tts_speed", speed).apply();
                }
                return;
            default:
                UserSettings settings2 = this.owner;
                TextView ttsSpeedDisplayView2 = this.speedView;
                Intrinsics.checkNotNullParameter(settings2, "this$0");
                Intrinsics.checkNotNullParameter(ttsSpeedDisplayView2, "$ttsSpeedDisplayView");
                float speed2 = settings2.ttsSpeed + 0.25f;
                // The cap is 4.0: from 3.75 a click gives 4.0, and from 4.0 the result 4.25 is
                // rejected.
                if (speed2 <= 4.0f) {
                    settings2.ttsSpeed = speed2;
                    ttsSpeedDisplayView2.setText(speed2 + "x");
                    settings2.preferences.edit().putFloat("tts_speed", speed2).apply();
                }
                return;
        }
    }
}
