/*
 * Stores the chosen update method in its own SharedPreferences file. getInstance builds a fresh
 * wrapper on each call, and the constructor parses the stored enum name into the in-memory field.
 * setMethod updates both the field and the stored value.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class UpdateSettings {
	private final SharedPreferences prefs;

	public static UpdateSettings getInstance(Context ctx) {
		SharedPreferences prefs=ctx.getSharedPreferences("com.qualemex.updates", 0);
		return new UpdateSettings(prefs);
	}

	private UpdateMethod method;

	public UpdateMethod getMethod() {
		return method;
	}

	public void setMethod(UpdateMethod method) {
		this.method = method;
		// The field changes before the write, and apply saves in the background, so getMethod
		// reports the new method immediately.
		prefs.edit().putString("update_method", method.name()).apply();
	}

	private UpdateSettings(SharedPreferences prefs) {
		prefs.getBoolean("check_for_updates",false);

		String methodPref = prefs.getString("update_method", "");
		UpdateMethod updateMethod = UpdateMethod.MARKET;
		// An empty or unknown stored name falls back to MARKET, since valueOf throws for names not
		// in the enum.
		if (!TextUtils.isEmpty(methodPref)) {
			try {
				updateMethod = UpdateMethod.valueOf(methodPref);
			} catch (Exception ignored) {
				updateMethod = UpdateMethod.MARKET;
			}
		}
		this.method = updateMethod;

		this.prefs=prefs;
	}

	public enum UpdateMethod {
		/**
		 * MARKET is disabled and SELF enabled, but both keep the label "disabled"; the two beta
		 * methods are always enabled and carry "public" or "private" as their label.
		 */
		MARKET(false), SELF(true), BETA("public"), BETA_PRIVATE("private");

		String label="disabled";
		boolean enabled;
		UpdateMethod(String name) {
            this.enabled=true;
            this.label =name;
        }
		UpdateMethod(boolean enabled) {
            this.enabled=enabled;
        }
		public boolean isEnabled() {
			return enabled;
		}

		public String getLabel() {
			return label;
		}
	}
}
