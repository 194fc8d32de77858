/*
 * Inflates or wraps the theme-setting dialog layout and exposes its cancel and confirm buttons and
 * the dark, light and system-default radio buttons. Inflation goes through bind, which checks the
 * five views in a fixed order and throws a NullPointerException for the first one that is absent.
 * A binding is therefore only built with all five present.
 */
package in.ralmerio.mohit.bible.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import in.ralmerio.mohit.bible.R;

/** View binding of layout fragment_app_theme_setting_dialog. */
public final class FragmentAppThemeSettingDialogBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button cancelButton;
    public final Button confirmButton;
    public final RadioButton dark;
    public final RadioButton light;
    public final RadioButton systemDefault;

    private FragmentAppThemeSettingDialogBinding(LinearLayout rootView, Button cancelButton, Button confirmButton,
            RadioButton dark, RadioButton light, RadioButton systemDefault) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.dark = dark;
        this.light = light;
        this.systemDefault = systemDefault;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * If attachToParent is true, parent must be non-null, because the view is inflated detached
     * and then added to it by hand; a null parent throws at addView.
     */
    public static FragmentAppThemeSettingDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_app_theme_setting_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups search below rootView, and the root must be a LinearLayout or the cast on success
     * throws ClassCastException. Example: if the cancel and confirm buttons are found but the dark
     * button is not, the nesting stops there and the message names R.id.dark.
     */
    public static FragmentAppThemeSettingDialogBinding bind(View rootView) {
        // missingId follows the lookup in progress, so the exception names the absent view.
        int missingId = R.id.cancel_button;
        Button cancelButton = ViewBindings.findChildViewById(rootView, missingId);
        if (cancelButton != null) {
            missingId = R.id.confirm_button;
            Button confirmButton = ViewBindings.findChildViewById(rootView, missingId);
            if (confirmButton != null) {
                missingId = R.id.dark;
                RadioButton dark = ViewBindings.findChildViewById(rootView, missingId);
                if (dark != null) {
                    missingId = R.id.light;
                    RadioButton light = ViewBindings.findChildViewById(rootView, missingId);
                    if (light != null) {
                        missingId = R.id.system_default;
                        RadioButton systemDefault = ViewBindings.findChildViewById(rootView, missingId);
                        if (systemDefault != null) {
                            return new FragmentAppThemeSettingDialogBinding((LinearLayout) rootView, cancelButton,
                                    confirmButton, dark, light, systemDefault);
                        }
                    }
                }
            }
        }
        // This is reached only when one lookup returned null; getResourceName turns the id into
        // its package:type/name form for the message.
        String missingName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
