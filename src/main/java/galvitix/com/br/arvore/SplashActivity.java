/*
 * Shows the splash screen and, on each resume, starts background loading that depends on
 * connectivity. Offline, it runs an OfflineLoader, opens OfflineActivity and closes itself.
 * Online, it stores a new Retrofit client in AppSession, refreshes BookSearchService, starts a
 * BookLoader that receives this activity, and reports the installed version code to
 * VersionChecker. navigateAfterDelay waits splashDelayMs, then opens LoginActivity or MainActivity
 * depending on whether a token is stored in the default SharedPreferences, animating the logo as a
 * shared element.
 */
package galvitix.com.br.arvore;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.Log;
import android.widget.ImageView;

import galvitix.com.br.arvore.task.BookLoader;
import galvitix.com.br.arvore.task.OfflineLoader;
import galvitix.com.br.arvore.task.StartupLoader;
import galvitix.com.br.arvore.service.BookSearchService;
import galvitix.com.br.arvore.service.VersionChecker;
import galvitix.com.br.arvore.util.AppSession;
import galvitix.com.br.arvore.util.NetworkUtil;

import com.crashlytics.android.Crashlytics;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends BaseActivity {
    private ImageView logoView;
    public static Activity currentActivity;
    /**
     * Delay in milliseconds before navigateAfterDelay leaves the splash, here 3000 ms, or three
     * seconds.
     */
    private static int splashDelayMs = 3000;
    private final String logTag = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // equalsIgnoreCase means a build type of "Debug" also skips Crashlytics. The identifier is
        // whatever AppSession.token holds at this point, because navigateAfterDelay assigns it
        // later.
        if (!BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug")) {
            Fabric.with(this, new Crashlytics());
            Crashlytics.setUserIdentifier(AppSession.token);
        }
        setContentView(R.layout.activity_splash);
        this.logoView = (ImageView)this.findViewById(R.id.splash);
        // Static reference to the latest created instance, reassigned on every onCreate.
        currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, before the connectivity check, so it starts both online and
        // offline.
        StartupLoader prefetch = new StartupLoader(this.getApplicationContext());
        prefetch.execute("");
        if (!NetworkUtil.isOnline(this)) {
            new OfflineLoader(this.getApplicationContext(), this).execute("");
            this.startActivity(new Intent(this, OfflineActivity.class));
            this.finish();
        } else {
            // The client is rebuilt on each online resume and published through AppSession, with a
            // Gson converter for response bodies.
            AppSession.apiClient = new Retrofit.Builder().baseUrl(BuildConfig.API_URL)
                    .addConverterFactory(GsonConverterFactory.create()).build();

            try {
                BookSearchService searchService = new BookSearchService(
                        this.getApplicationContext());
                searchService.refresh();
                BookLoader loader = new BookLoader(this.getApplicationContext(), this);
                loader.execute("");
                this.sendAppVersion();
            } catch (PackageManager.NameNotFoundException notFound) {
                Log.e(logTag, "", notFound);
                notFound.printStackTrace();
            }
        }
    }

    /**
     * Reads this package's versionCode with flags 0 and sends it as text, so 12 becomes "12".
     */
    private void sendAppVersion() throws PackageManager.NameNotFoundException  {
        PackageManager pm = this.getPackageManager();
        int versionCode = pm.getPackageInfo(this.getPackageName(), 0).versionCode;
        VersionChecker versionChecker = new VersionChecker(this);
        versionChecker.checkVersion(String.valueOf(versionCode));
    }

    public void navigateAfterDelay(){
        // new Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run(){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                String token = prefs.getString(getString(R.string.token), null);

                Intent intent;

                // Both a missing key (null) and an empty string count as no login.
                if(token == null || token.isEmpty()) {
                    // No stored token: go to login
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                    // The logo view is shared with the next screen under the transition name read
                    // from R.string.logo.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(SplashActivity.this, logoView, getResources().getString(R.string.logo));

                    // Scene transitions need Lollipop or newer, so older versions start the
                    // activity without the options bundle.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                } else {
                    // Cached in AppSession before MainActivity starts, so code reading
                    // AppSession.token sees the stored value.
                    AppSession.token = token;
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(SplashActivity.this, logoView, getResources().getString(R.string.logo));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                }

                // Finishing after the start means Back does not return to the splash.
                finish();
            }
        }, splashDelayMs);
    }

    /**
     * If no installed app handles ACTION_VIEW for this URI, startActivity throws
     * ActivityNotFoundException.
     */
    public void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
}
