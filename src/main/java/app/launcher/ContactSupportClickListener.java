package app.launcher;

import com.qualemex.launcher.R;

import android.preference.Preference;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualemex.launcher.preferences.fragments.TopLevelPreferences;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Shows the contact-support dialog with subject and body fields. Validation and sending happen in
 * SupportEmailSubmitListener, which closes the dialog itself once the mail is handed on, so the
 * dialog does not close on its own.
 */
public final class ContactSupportClickListener implements Preference.OnPreferenceClickListener {
    private final TopLevelPreferences preferences;

    public boolean onPreferenceClick(Preference it) {
        final TopLevelPreferences preferences = this.preferences;
        View view = LayoutInflater.from(preferences.getActivity()).inflate(R.layout.contact_support, (ViewGroup) null, false);
        TextView subjectView = (TextView) view.findViewById(R.id.subject);
        TextView messageView = (TextView) view.findViewById(R.id.body);
        TextInputLayout subjectLayout = (TextInputLayout) view.findViewById(R.id.til_subject);
        TextInputLayout bodyLayout = (TextInputLayout) view.findViewById(R.id.til_body);
        String requiredMsg = preferences.getString(R.string.error_field_required);
        (new MaterialDialog.Builder(preferences.getActivity())).title(R.string.contact_support).customView(view, true).positiveText(R.string.email).cancelable(false).autoDismiss(false).onPositive(new SupportEmailSubmitListener(preferences, subjectLayout, bodyLayout, messageView, requiredMsg, subjectView)).show();
        return true;
    }

    public ContactSupportClickListener(TopLevelPreferences preferences) {
        this.preferences = preferences;
    }
}
