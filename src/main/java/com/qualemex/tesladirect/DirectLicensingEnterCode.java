/*
 * Runs the screen where a user enters an email and unlock code, posts them as JSON to a licence
 * server and checks the RSA signature on the reply before marking the launcher as licensed.
 * onCreate fills the fields from saved preferences or a text file and wires the OK, Go key and
 * forgot-code actions. submit leads to verify, whose background task returns 0 or a string
 * resource id; onVerified then either finishes with RESULT_OK or calls showError. The attempts
 * counter is shared by failed checks and forgot-code requests, and passing five closes the screen.
 * Both network paths go through the static post helpers.
 */
package com.qualemex.tesladirect;

import com.qualemex.launcher.R;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualemex.launcher.NovaLauncher;
import com.qualemex.launcher.util.PoisonAppCompatDayNightOnlyActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import app.launcher.ErrorLogger;
import app.launcher.BadgePrefs;
import app.launcher.PrimeChecker;
import app.launcher.Base64Util;
import app.launcher.VerificationException;
import app.launcher.FileUtil;
import app.launcher.PermissionUtil;
import app.launcher.Intents;
import app.launcher.LauncherAppState;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectLicensingEnterCode extends PoisonAppCompatDayNightOnlyActivity {
    /**
     * Set from a fixed encoded key in onCreate and used only to check the signature on a verify
     * reply.
     */
    PublicKey publicKey;
    Handler handler;
    /**
     * Written by the background task from the reply's "canBeta" field and returned to the caller
     * as the "canBeta" extra on success.
     */
    boolean betaAllowed = false;
    Button okButton;
    /**
     * Counts failed checks and forgot-code requests together, so five of any mix leave room for
     * one more before the screen closes.
     */
    int attempts = 0;
    /**
     * Holds the raw "lvl" string from the last reply, signature part included, and is static so it
     * outlives this activity.
     */
    public static String licenseLevel = null;
    EditText codeView;
    AutoCompleteTextView emailView;
    Random random = new Random();
    Button forgotButton;

    /**
     * Kept so that showError can cancel the previous toast instead of stacking toasts.
     */
    Toast toast = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The default result is cancelled; only a verified licence changes it to RESULT_OK, so
        // leaving after failures reports cancelled.
        setResult(RESULT_CANCELED, null);
        setContentView(R.layout.licensing_entercode);
        setProgressBarIndeterminateVisibility(false);

        // Created on the main thread, so message 0 sent from the background task is handled on the
        // UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    BadgePrefs.DEFAULT.unreadCountActive = true;
                    SharedPreferences.Editor editor = BadgePrefs.DEFAULT.prefs.edit();
                    // Stores a random int under key "1" each time a licence verifies.
                    editor.putInt("1", UUID.randomUUID().hashCode());
                    editor.apply();
                    break;
                }
            }
        };

        publicKey = PrimeChecker.decodePublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCrdIBfcqrv6EpO676lGJmJXAj+SyktPhd6/302p8shV7nDamJ6Oe808ievYdqzp2hI2l3CX6iAoF3ok6lVVr93aQgnBAlGYSU7fb+rnhdO138cQgR2NKrJXs8i014gicJgIWSQti0AVJehNdbGBESfeYUw8s45k8pOHDcOfMklvwIDAQAB");
        emailView = (AutoCompleteTextView) findViewById(R.id.email);
        codeView = (EditText) findViewById(R.id.code);
        codeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Go action runs the same submit path as the OK button; other
                // actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        ArrayList<String> list = new ArrayList<String>();
        // Suggestions come only from device accounts, and only with this permission; names without
        // "@" and repeats are skipped.
        if (PermissionUtil.hasPermission(this, Manifest.permission.GET_ACCOUNTS)) {
            for (Account account : AccountManager.get(this).getAccounts()) {
                if (account.name.contains("@") && !list.contains(account.name)) {
                    list.add(account.name);
                }
            }
            ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, list);
            emailView.setAdapter(aa);
        }

        okButton = (Button) findViewById(R.id.okay);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        forgotButton = (Button) findViewById(R.id.forgot);
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An address without "@" is rejected here, before the attempts counter changes.
                if (!emailView.getText().toString().contains("@")) {
                    Toast.makeText(DirectLicensingEnterCode.this, "Invalid email address",
                        Toast.LENGTH_SHORT).show();
                    return;
                }
                attempts++;
                if (attempts > 5)
                    finish();
                forgotButton.setEnabled(false);
                setProgressBarIndeterminateVisibility(true);
                sendForgotCode(emailView.getText());
            }
        });
        // Stored values are preferred; the text file is read only when both are empty.
        SharedPreferences sharedPreferences = getSharedPreferences("com.qualemex.licensing.info", Context.MODE_PRIVATE);
        String email = sharedPreferences.getString("email", "");
        String code = sharedPreferences.getString("code", "");

        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(code)) {
            String dataDirectory = NovaLauncher.getDataDirectory(this);
            String file = FileUtil.readFile(dataDirectory + "/NovaLicense.txt");
            if (!TextUtils.isEmpty(file)) {
                // Line one is the email and line two is the code, with LF or CRLF endings; a file
                // with fewer than two lines is ignored.
                String[] split = file.split("\r?\n");
                if (split.length >= 2) {
                    email = split[0].trim();
                    code = split[1].trim();
                }
            }
        }

        emailView.setText(email);
        codeView.setText(code);
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = Intents.getStoreIntent(
                        1, "com.qualemex.launcher.prime");
                startActivity(intent);
            }
        });



    }


    public void submit() {
        // The disabled OK button is the in-flight guard, so a Go key press during a request does
        // nothing.
        if (!okButton.isEnabled())
            return;
        Editable email = emailView.getText();
        Editable code = codeView.getText();


        setProgressBarIndeterminateVisibility(true);
        okButton.setEnabled(false);

        // The button stays disabled until showError re-enables it or the activity finishes.
        verify(email, code);

    }

    public void verify(final CharSequence email, final CharSequence code) {
        // One exact address closes the screen without any request.
        if (checkEasterEgg(email))
            return;
        // A fresh random nonce is sent with every request.
        final long nonce = random.nextLong();
        final String deviceId = PrimeChecker.getDeviceId(this);
        final String versionCode = PrimeChecker.getVersionCode(this, getPackageName());
        final String extra = PrimeChecker.getExtra(this);
        new AsyncTask<Void, Void, Integer>() {
            // Returns 0 on success, otherwise a string resource id that onVerified passes to
            // showError.
            protected Integer verifyInBackground(Void... msg) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("nonce", Long.toString(nonce));
                data.put("packageName", "com.qualemex.launcher");
                data.put("email", email.toString().trim());
                data.put("deviceId", deviceId);
                data.put("deviceName", Build.MODEL);
                data.put("unlockCode", code.toString().trim());
                data.put("versionCode", versionCode);
                data.put("extra", extra);

                try {
                    String response = post(licensingServer() + "/direct/verifyLicense2.pl", data);
                    JSONObject json = new JSONObject(response);

                    try {
                        int canBeta = json.getInt("canBeta");
                        // A missing or non-numeric "canBeta" counts as not allowed and does not
                        // fail the check.
                        betaAllowed = canBeta != 0;
                    } catch (JSONException e) {
                        betaAllowed = false;
                    }
                    licenseLevel = json.getString("lvl");
                    // A missing "lvl" key throws JSONException and ends up as a connection error,
                    // and so does an empty value.
                    if (TextUtils.isEmpty(licenseLevel))
                        return R.string.tesladirect_connection_error;

                    // Response is "<status>|<payload>{}<signature>", the signature covering the part before "{}"
                    String[] split = licenseLevel.split("\\{\\}", 2);
                    // For example, "0|abc{}SIG" gives data1 "0|abc" and signature "SIG", then
                    // status "0" and payload "abc"; the signature is checked over the whole
                    // "0|abc".
                    if (split.length != 2)
                        return R.string.tesladirect_invalid_response;
                    String data1 = split[0];
                    String signature = split[1];
                    split = data1.split("\\|", 2);
                    if (split.length != 2)
                        return R.string.tesladirect_invalid_response;
                    // A non-zero status means the server rejected the pair; a non-numeric status
                    // throws NumberFormatException and gives the same message through the final
                    // return.
                    if (Integer.parseInt(split[0]) != 0)
                        return R.string.tesladirect_check_and_try_again;

                    Signature sig = Signature.getInstance("SHA1withRSA");
                    sig.initVerify(publicKey);
                    // The signed bytes use the platform default charset of data1.
                    sig.update(data1.getBytes());
                    // A signature that fails to verify drops out of the try block to the generic
                    // "check and try again" result.
                    if (sig.verify(Base64Util.decode(signature))) {
                        // SUCCESS
                        handler.sendEmptyMessage(0);

                        // Trimmed values are saved so that the next onCreate can refill the
                        // fields.
                        getSharedPreferences("com.qualemex.licensing.info", Context.MODE_PRIVATE).edit()
                                .putString("email", email.toString().trim())
                                .putString("code", code.toString().trim())
                                .apply();

                        // The file gets the untrimmed text; onCreate trims each line when it reads
                        // it back.
                        FileUtil.writeFile(NovaLauncher.getDataDirectory(DirectLicensingEnterCode.this) + "/NovaLicense.txt",
                                email + "\n" + code + "\n");
                        return 0;
                    }
                } catch (UnknownHostException e) {
                    return R.string.tesladirect_connection_error;
                } catch (FileNotFoundException e) {
                    return R.string.tesladirect_connection_error;
                } catch (NumberFormatException e) {
                } catch (NoSuchAlgorithmException e) {
                } catch (InvalidKeyException e) {
                } catch (SignatureException e) {
                } catch (VerificationException e) {
                } catch (JSONException e) {
                    // The empty catch blocks above end the try block and reach the final return;
                    // only JSONException is treated as a connection error.
                    return R.string.tesladirect_connection_error;
                } catch (Exception e) {
                    // Any other exception is logged before the generic result is returned.
                    ErrorLogger.reportError(e);
                }
                return R.string.tesladirect_check_and_try_again;
            }
            protected void onVerified(Integer result) {
                if (result != 0) {
                    showError(result);
                } else {
                    Intent intent = new Intent();
                    // betaAllowed was set by the background task that has just completed.
                    intent.putExtra("canBeta", betaAllowed);
                    BadgePrefs.DEFAULT.prefs.edit()
                            .putBoolean("nova_prime", true)
                            .apply();
                    // Badge preferences are set up again after the "nova_prime" flag is written,
                    // so they see it.
                    BadgePrefs.DEFAULT.init(LauncherAppState.getInstance().getAppContext(), BadgePrefs.DEFAULT.prefs);
                    NovaLauncher.refresh();
                    setResult(RESULT_OK, intent);
                    // Finishing with RESULT_OK and the intent hands the beta flag to the caller.
                    finish();
                }
            }



            @Override
            protected Integer doInBackground(Void... params) {
                return verifyInBackground(params);
            }

            @Override
            protected void onPostExecute(Integer result) {
                onVerified(result);
            }

        }.execute();

    }


    private boolean checkEasterEgg(CharSequence email) {
        if (email.toString().equals("someone@mail.example")) {
            Toast.makeText(this, "Goodbye", Toast.LENGTH_SHORT).show();
            finish();
            return true;
        }
        return false;
    }

    public void sendForgotCode(final CharSequence email) {
        if (checkEasterEgg(email))
            return;
        new AsyncTask<Void, Void, String>() {
            protected String sendInBackground(Void... params) {
                try {
                    // The reset request is a plain form field, not wrapped in JSON like the verify
                    // request.
                    String data = "email=" + URLEncoder.encode(email.toString(), "UTF8");
                    return post(licensingServer() + "/direct/forgotCode.pl", data);
                } catch (UnsupportedEncodingException e) {
                } catch (IOException e) {
                }
                // Any encoding or network failure gives this fixed text; otherwise the server's
                // reply is shown as the toast.
                return "An unknown error has occured";
            }
            protected void onSent(String result) {
                Toast.makeText(DirectLicensingEnterCode.this, result, Toast.LENGTH_SHORT).show();
                // The forgot button is re-enabled however the request ended.
                forgotButton.setEnabled(true);
                setProgressBarIndeterminateVisibility(false);
            }

            @Override
            protected String doInBackground(Void... params) {
                return sendInBackground(params);
            }

            @Override
            protected void onPostExecute(String result) {
                onSent(result);
            }
        }.execute();
    }


    /**
     * The licence server's base URL: the "licensing_server" setting where one is stored (a server
     * on this machine), else the code's own host.
     */
    static String licensingServer() {
        // Falls back to the built-in base URL when no "licensing_server" value is stored.
        return BadgePrefs.DEFAULT.prefs.getString("licensing_server", "http://licensing.example:80");
    }

    void showError(int stringId) {
        // Resolves the resource id from verifyInBackground into its text.
        showError(getString(stringId));
    }
    void showError(String message) {
        // Every shown error counts, so the sixth failure shows its toast and then closes the
        // screen.
        attempts++;
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
        setProgressBarIndeterminateVisibility(false);
        // Re-enabling OK lets submit run again.
        okButton.setEnabled(true);
        if (attempts > 5) {
            finish();
        }
    }


    public static String post(String address, Map<String, String> parameters) throws IOException {
        // A map such as {"email":"a@b"} becomes the form body
        // data=%7B%22email%22%3A%22a%40b%22%7D, one field holding URL-encoded JSON.
        JSONObject obj = new JSONObject(parameters);
        String data = URLEncoder.encode("data", "UTF-8") + '='
                + URLEncoder.encode(obj.toString(), "UTF-8");
        return post(address, data);
    }

    public static String post(String address, String data) throws IOException {
        URL url = new URL(address);
        URLConnection conn = url.openConnection();
        // Allowing output makes an http connection send the body as a POST.
        conn.setDoOutput(true);
        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
        wr.write(data);
        wr.flush();

        BufferedReader rd = new BufferedReader(
                new InputStreamReader(conn.getInputStream()));
        StringBuilder sb = new StringBuilder();
        String line;

        // Lines are joined without separators, so a multi-line reply becomes a single string.
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        // Exceptions from connecting, writing or reading go to the caller, which turns them into
        // user messages.
        wr.close();
        rd.close();
        return sb.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
