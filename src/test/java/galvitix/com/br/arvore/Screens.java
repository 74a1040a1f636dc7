/*
 * Shared helpers that wait on the app the way a device would. They keep advancing the Robolectric
 * main looper in 100 ms steps, with short real sleeps, so answers from the book service on other
 * threads get posted and handled. startService must be called before login, because login uses the
 * AppSession client that startService installs.
 */
package galvitix.com.br.arvore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import bookservice.BookService;
import galvitix.com.br.arvore.model.AuthResponse;
import galvitix.com.br.arvore.service.BookApi;
import galvitix.com.br.arvore.util.AppSession;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper, as a device would, while the book service answers on other threads; starts
 * the book service stand-in where BuildConfig.API_URL points.
 */
final class Screens {

    /** The next screen that the activity starts, or null when none starts within the time. */
    static Intent nextStarted(Activity activity, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each pass idles the looper before checking, so work posted by the last answer runs
            // first. Started intents are removed as they are read, so each one is returned once.
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before every idle, so a condition that is already true returns
        // without running the looper. fail throws, which ends the loop.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
        }
    }

    private static void idle() throws InterruptedException {
        // idleFor moves the looper's clock forward 100 ms and runs delayed posts as well. The real
        // 20 ms sleep gives other threads time to post their answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    /** The stand-in with the given data file, and the session's client, as SplashActivity builds it. */
    static BookService startService(File data) throws Exception {
        // The server listens on the port taken from API_URL, so the app and the server meet at the
        // same address.
        BookService service = new BookService(Uri.parse(BuildConfig.API_URL).getPort(), data);
        service.start();
        // AppSession.apiClient is static and replaced on every start, so code under test talks to
        // this server.
        AppSession.apiClient = new Retrofit.Builder().baseUrl(BuildConfig.API_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        return service;
    }

    static BookService startService() throws Exception {
        // The path is relative to the working directory of the test run.
        return startService(new File("stubs/bookservice/books.json"));
    }

    /** Logs the reader in, storing the token as LoginActivity does. */
    static String login() throws Exception {
        AuthResponse response = AppSession.apiClient.create(BookApi.class)
                .login("leitor@arvore.com.br", "arvore123").execute().body();
        // commit writes at once, so screens built after login can read the token from the default
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("token", response.getToken()).commit();
        return response.getToken();
    }
}
