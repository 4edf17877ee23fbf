/*
 * Pairs a display name with an Intent and converts the pair to and from a Parcel and a
 * "name$intentUri" string. Names taken from shortcut data have any '$' replaced, so the first '$'
 * marks where the intent URI begins. fromString splits at that point, and toUriString asserts that
 * the name holds no '$'.
 */
package app.launcher;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualemex.launcher.NovaShortcutHandler;

import java.net.URISyntaxException;

import junit.framework.Assert;

public class NamedIntent implements Parcelable {
    public final String name;
    public final Intent intent;

    public NamedIntent(String name, Intent intent) {
	this.name= name;
	this.intent = intent;
    }

    public static final NamedIntent fromShortcutIntent(Intent data) {
	String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
	// fromString would read a '$' as the separator, so it becomes '_'. A missing name stays null.
	if (name != null && name.indexOf('$') >= 0) {
	    name = name.replace('$', '_');
	}
	Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
	if (intent == null) {
	    // Shortcut data without an intent yields no NamedIntent at all.
	    return null;
	}

	return new NamedIntent(name, intent);
    }

    public static final NamedIntent fromString(String keystr) throws URISyntaxException {
	int sep = keystr.indexOf('$');
	// Rejects strings with no '$' or with nothing after it: "Mail$" fails, while "$uri" gives an
	// empty name.
	if (sep < 0 || sep == keystr.length() - 1) {
	    throw new URISyntaxException(keystr,
		    "NamedIntents must contain $ separator followed by an intent Uri");
	}
	String name = keystr.substring(0, sep);
	Intent intent = Intent.parseUri(keystr.substring(sep + 1), 0);
	return new NamedIntent(name, intent);
    }

    public String toUriString() {
	if (intent == null)
	    return null;
	// Throws an assertion error rather than writing a string whose name would split in the wrong
	// place.
	if (name != null)
	Assert.assertEquals(name.indexOf('$'), -1);
	// A null name is written as empty, so it reads back through fromString as "" rather than null.
	StringBuilder sb = new StringBuilder(name == null ? "" : name);
	sb.append('$').append(intent.toUri(0));
	return sb.toString();
    }
    
    public String getKey() {
	// Only intents for the shortcut handler's component are keyed by name and full URI. Any other
	// intent is keyed by its action and component alone, so two such intents that differ only in
	// name, data or extras share one key.
	if (NovaShortcutHandler.component.equals(intent.getComponent())) {
	    return toUriString();
	} else {
	    return "$action=" + intent.getAction() + ";component=" + intent.getComponent();
	}
    }
    
    @Override
    public String toString() {
	return toUriString();
    }

    public NamedIntent(Parcel dest) {
        // Reads fields in the order writeToParcel writes them: name first, then intent.
        this.name = dest.readString();
        this.intent = dest.readParcelable(Intent.class.getClassLoader());
    }

    public static final Parcelable.Creator<NamedIntent> CREATOR
    = new Parcelable.Creator<NamedIntent>() {
    @Override
    public NamedIntent createFromParcel(Parcel source) {
	return new NamedIntent(source);
    }
    @Override
    public NamedIntent[] newArray(int size) {
	return new NamedIntent[size];
    }
};
   @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
	dest.writeParcelable(intent, flags);
    }
}
