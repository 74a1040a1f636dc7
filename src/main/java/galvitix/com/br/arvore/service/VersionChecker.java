/*
 * Used only from SplashActivity: checkVersion casts its activity and asks BookApi.version. It then
 * either lets the splash navigate or shows a dialog whose single button opens the store URL from
 * the answer.
 */
package galvitix.com.br.arvore.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import galvitix.com.br.arvore.SplashActivity;
import galvitix.com.br.arvore.util.AppSession;

/**
 * Asks the book service whether this version is still accepted. An accepted version, or a check
 * that fails, goes on with the start; an outdated one offers the store.
 */
public class VersionChecker {
    private final Activity activity;

    public VersionChecker(Activity activity) {
        this.activity = activity;
    }

    public void checkVersion(String versionCode) {
        // Any other activity throws ClassCastException here, before the request is sent.
        final SplashActivity splash = (SplashActivity) activity;
        AppSession.apiClient.create(BookApi.class).version(versionCode).enqueue(new MainThreadCallback<Version>() {
            @Override
            void onAnswer(final Version version) {
                // A failed or refused check is treated like an accepted version, so start-up never
                // stalls on it.
                if (version == null || !version.outdated) {
                    splash.navigateAfterDelay();
                    return;
                }
                // Not cancelable, so the store button is the only way out and the splash never
                // navigates on from here.
                new AlertDialog.Builder(activity)
                        .setTitle("Atualização")
                        .setMessage("Esta versão não é mais aceita. Atualize o aplicativo.")
                        .setCancelable(false)
                        .setPositiveButton("Atualizar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                splash.openUrl(version.storeUrl);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Read from the answer; storeUrl is used only when outdated is true.
     */
    static class Version {
        boolean outdated;
        String storeUrl;
    }
}
