/*
 * Shows the installed and latest app versions with the server's changelog, lets the user pick an
 * update channel from the options menu, and starts an update. onCreate works out the target
 * package, wires the buttons and calls fetchLatestVersion. Its OkHttp callbacks run off the main
 * thread and post UI work through handler, which fills in the version and changelog and swaps the
 * button bars. The update button either sends the user to a store or web page, or asks for storage
 * permission and hands the server's download URL to DownloadManager. The checking flag is shared
 * with the callbacks; it blocks overlapping fetches and gates the delayed progress bar.
 */
package com.qualemex.tesladirect;

import com.qualemex.launcher.R;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qualemex.launcher.widget.MaterialProgressBar;
import com.qualemex.shared.poisonlollipop.activity.PoisonActionBarActivity;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.launcher.ErrorLogger;
import app.launcher.Intents;
import app.launcher.UpdateSettings;
import app.launcher.AppVersionUtils;
import app.launcher.BadgePrefs;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLogDialog extends PoisonActionBarActivity {
    OkHttpClient httpClient;
    UpdateSettings updateSettings;

    /**
     * The package named in the override string resource, or this app's own package when that
     * resource is empty; it is sent to the server and passed to store intents.
     */
    String targetPackage;

    @BindView(R.id.cancel) Button mCancel;
    @BindView(R.id.update) Button mUpdate;
    @BindView(R.id.latest_version) TextView mLatestVersion;
    @BindView(R.id.changelog) TextView mChangeLog;
    @BindView(R.id.progress_bar) MaterialProgressBar mProgress;

    Handler handler;
    /**
     * Stays -1 until a fetch parses a versionCode; the update button uses it to choose between the
     * beta page and the store.
     */
    int latestVersionCode = -1;

    boolean checking = false;
    /**
     * Runs 400 ms after a fetch starts and shows the progress bar only if the check is still
     * running, so fast replies never flash it; the callbacks also remove it.
     */
    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (checking)
            mProgress.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1, 2 and 3 map to MARKET, SELF and BETA here, in onPrepareOptionsMenu and in
        // onOptionsItemSelected.
        menu.add(1, 1, 1, getString(R.string.market));
        // The self-update item is left out for store installs, which is why onPrepareOptionsMenu
        // null-checks item 2.
        if (!isAppInstalledFromPlayStore()) {
            menu.add(1, 2, 2, getString(R.string.updateapk_selfupdate));
        }
        menu.add(1, 3, 3, getString(R.string.updateapk_beta));
        // The group is exclusive, so checking one channel unchecks the others.
        menu.setGroupCheckable(1,true, true);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        switch (updateSettings.getMethod()) {
            case MARKET:
                menu.findItem(1).setChecked(true);
                break;
            case SELF:
                MenuItem item = menu.findItem(2);
                if (item != null) item.setChecked(true);
                break;
            case BETA:
                menu.findItem(3).setChecked(true);
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1: {
                updateSettings.setMethod(UpdateSettings.UpdateMethod.MARKET);
                // The fetch sends the new channel's label as betaType; if an earlier fetch is
                // still running, this call returns at once and the new channel is not queried.
                fetchLatestVersion();
                break;
            }
            case 2: {
                updateSettings.setMethod(UpdateSettings.UpdateMethod.SELF);
                fetchLatestVersion();
                break;
            }
            case 3: {
                updateSettings.setMethod(UpdateSettings.UpdateMethod.BETA);
                fetchLatestVersion();
                break;
            }
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A system app gives false even when the installer matches. A failed lookup is logged, and the
     * installer check runs anyway. The fixed package name is checked here, not targetPackage.
     */
    public static boolean isInstalledFromPlayStore(PackageManager pm) {
        try {
            ApplicationInfo sysInfo = pm.getApplicationInfo("com.qualemex.launcher", 0);
            if ((sysInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return false;
            }
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }

        final String installer = pm.getInstallerPackageName("com.qualemex.launcher");
        // True only when the installer is one of these two package names; a null installer gives
        // false.
        return "com.google.android.feedback".equals(installer) || "com.android.vending".equals(installer);
    }

    public boolean isAppInstalledFromPlayStore() {
        return isInstalledFromPlayStore(getPackageManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        httpClient = new OkHttpClient();

        String tmp = getResources().getString(R.string.tesladirect_override_packagename);
        // TextUtils.isEmpty covers both a null and a zero-length resource value.
        targetPackage = TextUtils.isEmpty(tmp) ? getPackageName() : tmp;

        setContentView(R.layout.changelog);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_clear);
        // DISPLAY_HOME_AS_UP | DISPLAY_SHOW_TITLE
        getSupportActionBar().setDisplayOptions(12);
        updateSettings = UpdateSettings.getInstance(this);

        handler = new Handler();

        ((TextView) findViewById(R.id.current_version)).setText(Html.fromHtml(getString(R.string.current_version, AppVersionUtils.getVersionName(this))));
        ((TextView) findViewById(R.id.up_to_date)).setText(getString(R.string.up_to_date, getResources().getString(R.string.app_name)));

        mLatestVersion.setText(R.string.latest_version_checking);

        Button marketButton = (Button) findViewById(R.id.market);
        marketButton.setText(R.string.market);
        marketButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = Intents.getStoreIntent(1, targetPackage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        marketButton.setVisibility(View.VISIBLE);

        // The first check starts before the update button gets its listener, but its results are
        // only applied later on the main thread through handler.
        fetchLatestVersion();
        mUpdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Store installs never download directly: a prerelease latestVersionCode opens the
                // beta web page, and any other value opens the store listing.
                if (isAppInstalledFromPlayStore()) {
                    if (Intents.isPrerelease(latestVersionCode)) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://product.example/beta"));
                        startActivity(browserIntent);
                    } else {
                        Intent intent = Intents.getStoreIntent(1, targetPackage);
                        startActivity(intent);
                    }
                    return;
                }
                UpdateSettings settings = UpdateSettings.getInstance(ChangeLogDialog.this);
                UpdateSettings.UpdateMethod updateMethod = settings.getMethod();

                // A channel that is not enabled falls back to the store listing.
                if (!updateMethod.isEnabled()) {
                    final Intent intent = Intents.getStoreIntent(1, targetPackage);
                    startActivity(intent);
                    return;
                }

                // On API 23 and later the download waits for storage permission; request code 100
                // is matched in onRequestPermissionsResult, which clicks this button again once
                // the permission is granted.
                if (Build.VERSION.SDK_INT >= 23 &&
                        ContextCompat.checkSelfPermission(ChangeLogDialog.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    return;
                }

                // The same URL is used twice: first for a GET that only reads the file name
                // header, then handed to DownloadManager, which fetches it again.
                final String url = updateServer() + "/direct/download.pl?" +
                        "&packageName=" + targetPackage +
                        "&betaType=" + settings.getMethod().getLabel();
                Toast.makeText(ChangeLogDialog.this, R.string.downloading_update, Toast.LENGTH_SHORT).show();
                final Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
                // The callbacks run on an OkHttp thread, and the activity finishes whether the
                // request fails, succeeds or returns an error status.
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ErrorLogger.log(e);
                        finish();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.close();
                        if (response.isSuccessful()) {
                            // When the server sends no Content-Disposition header, a fixed default
                            // header is parsed instead. For example, attachment;
                            // filename="builds/app.apk" becomes "app.apk" after the cut below. An
                            // unmatched header gives null, and the fixed default title is used.
                            String filename = parseFilename(response.header("Content-Disposition", "attachment;filename=\"Nova Launcher.apk\""));
                            if (filename != null) { // keep only the last path segment
                                int start = filename.lastIndexOf('/') + 1;
                                if (start > 0) filename = filename.substring(start);
                            }
                            String title = TextUtils.isEmpty(filename) ? "NovaLauncher.apk" : filename;

                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(url));
                            downloadRequest.setMimeType("application/vnd.android.package-archive");
                            downloadRequest.setVisibleInDownloadsUi(true);
                            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            downloadRequest.setDescription("Nova Launcher APK");
                            // The file is saved under the public Downloads directory with the
                            // derived title, and a notification appears once the download
                            // completes.
                            downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);
                            dm.enqueue(downloadRequest);
                        }
                        finish();
                    }
                });

            }
        });
        // Shown only when the fetched data offers an update to a store install on a non-store
        // channel; tapping it opens the beta web page.
        findViewById(R.id.play_warning).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://product.example/beta"));
                startActivity(browserIntent);
            }
        });

        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The update server's base URL: the "update_server" setting where one is stored (a server on
     * this machine), else the code's own host.
     */
    static String updateServer() {
        // Every request URL appends a path that starts with "/" to this value.
        return BadgePrefs.DEFAULT.prefs.getString("update_server", "http://updates.example");
    }

    public void fetchLatestVersion() {
        // Only one check runs at a time; checking is cleared only inside the posted callback work
        // on the main thread.
        if (checking) return;
        checking = true;
        handler.postDelayed(showProgressRunnable, 400);
        final UpdateSettings settings = UpdateSettings.getInstance(this);
        // changelog_from_versionCode sends the installed version code, and betaType sends the
        // current channel's label.
        String url = updateServer() + "/direct/latestVersion.pl?" +
                "packageName=" + targetPackage +
                "&changelog_from_versionCode=" + AppVersionUtils.getVersionCode(this) +
                "&betaType=" + settings.getMethod().getLabel();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The pending progress runnable is removed before the UI work is posted, so the
                // bar cannot appear after the result is shown.
                handler.removeCallbacks(showProgressRunnable);
                handler.post(new Runnable() {
                    @Override public void run() {
                        mLatestVersion.setText(getString(R.string.latest_version, "Unknown"));
                        mChangeLog.setText(R.string.check_internet_connection_and_try_again);
                        checking = false;
                        mProgress.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp thread, because reading it is blocking I/O
                // and the Runnable below runs on the main thread.
                final String body = response.body().string();

                handler.removeCallbacks(showProgressRunnable);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checking = false;
                        mProgress.setVisibility(View.GONE);
                        final JSONObject response;
                        try {
                            // A body that is not JSON leaves the changelog untouched and only
                            // shows an unknown latest version.
                            response = new JSONObject(body);
                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                            mLatestVersion.setText(getString(R.string.latest_version, "unknown"));
                            return;
                        }

                        try {
                            // versionCode and versionName are required; if either is missing, the
                            // catch below sets the label to unknown.
                            final int versionCode = response.getInt("versionCode");
                            latestVersionCode = versionCode;
                            final String versionName = response.getString("versionName");

                            mLatestVersion.setText(getString(R.string.latest_version, versionName));

                            // Only equality counts as up to date; any other code, higher or lower
                            // than the installed one, goes to the update branch.
                            if (versionCode == AppVersionUtils.getVersionCode(ChangeLogDialog.this)) {
                                findViewById(R.id.up_to_date).setVisibility(View.VISIBLE);
                                findViewById(R.id.play_warning).setVisibility(View.GONE);
                            } else {
                                try {
                                    // showUpdateButton is optional: a missing key or false leaves
                                    // the OK bar in place, and true swaps it for the cancel and
                                    // update bar.
                                    final boolean showUpdateButton = response.getBoolean("showUpdateButton");
                                    if (showUpdateButton) {
                                        if (isAppInstalledFromPlayStore() && settings.getMethod() != UpdateSettings.UpdateMethod.MARKET) {
                                            findViewById(R.id.play_warning).setVisibility(View.VISIBLE);
                                        } else {
                                            findViewById(R.id.play_warning).setVisibility(View.GONE);
                                        }
                                        findViewById(R.id.ok_bar).setVisibility(View.GONE);
                                        findViewById(R.id.cancel_update_bar).setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception ex) {

                                }
                            }
                            findViewById(R.id.changelog_title).setVisibility(View.VISIBLE);

                            // A missing "log" key throws into the catch below, which overwrites
                            // the version name already shown with unknown.
                            final String changelog = response.getString("log");
                            // Newlines become <br /> so Html.fromHtml keeps the line breaks:
                            // "a\nb" becomes "a<br />\nb".
                            mChangeLog.setText(Html.fromHtml(changelog.replace("\n", "<br />\n")));
                            mChangeLog.setLinksClickable(true);
                            mChangeLog.setMovementMethod(LinkMovementMethod.getInstance());
                            mChangeLog.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            mLatestVersion.setText(getString(R.string.latest_version, "unknown"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Captures the quoted file name after attachment; with optional spaces around "=", so
     * attachment; filename = "x.apk" gives x.apk. The match is case-sensitive and needs double
     * quotes.
     */
    private static final Pattern filenamePattern =
            Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

    private static String parseFilename(String value) {
        try {
            Matcher m = filenamePattern.matcher(value);
            // find searches anywhere in the value, and a header with no match returns null.
            return m.find() ? m.group(1) : null;
        } catch (IllegalStateException ex) {
            // This function is defined as returning null when it can't parse the header
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 with at least one result is handled here; an empty result array
        // falls through to super.
        if (requestCode == 100 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Replays the whole update-button flow, which now passes the permission check.
                mUpdate.callOnClick();
            } else {
                Toast.makeText(this,R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
