/*
 * A lock-guarded, process-wide singleton that reads saved Google sign-in data from a private
 * SharedPreferences file. getInstance creates it lazily under a static lock. getSavedAccount
 * builds a per-account key, reads the JSON string through getValue (itself under an instance lock)
 * and parses it into a GoogleSignInAccount. Any failure along that path yields null.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public final class GoogleSignInStore
{
    private static GoogleSignInStore instance;
    /**
     * Guards only the lazy creation in getInstance, so two first calls racing on different threads
     * still create one instance.
     */
    private static final Lock instanceLock = new ReentrantLock();
    /**
     * Every read through getValue takes this lock, so reads on one instance are serialized.
     */
    private final Lock storageLock = new ReentrantLock();
    private final SharedPreferences prefs;

    private GoogleSignInStore(Context context)
    {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    public static GoogleSignInStore getInstance(Context context)
    {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try
        {
            if (instance == null) {
                // Uses the application context so the singleton does not hold on to whatever
                // Activity or Service first asked for it.
                instance = new GoogleSignInStore(context.getApplicationContext());
            }
            return instance;
        }
        finally
        {
            instanceLock.unlock();
        }
    }

    public final String getValue(String key)
    {
        this.storageLock.lock();
        try
        {
            // Returns null when the key is absent.
            return this.prefs.getString(key, null);
        }
        finally
        {
            this.storageLock.unlock();
        }
    }

    public final GoogleSignInAccount getSavedAccount(String accountId)
    {
        GoogleSignInAccount account = null;
        // A null or empty id skips the lookup and returns null.
        if (!TextUtils.isEmpty(accountId))
        {
            // The length is only a capacity hint for the StringBuilder. For example, id "42" gives
            // the key "googleSignInAccount:42".
            int length = String.valueOf("googleSignInAccount").length() + String.valueOf(":").length()
                    + String.valueOf(accountId).length();
            String json = getValue(new StringBuilder(length).append("googleSignInAccount").append(":").append(accountId).toString());
            if (json != null)
            {
                try
                {
                    account = GoogleSignInAccount.zaa(json);
                }
                catch (JSONException e)
                {
                    // an unreadable stored entry counts as no saved account
                }
            }
        }
        return account;
    }
}
