/*
 * Turns Retrofit's two outcomes into one null-or-body answer; callers cannot tell a refusal from a
 * network failure.
 */
package galvitix.com.br.arvore.service;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a call's answer to the screens on the main thread: a successful response with its body,
 * or null when the service failed or refused.
 */
abstract class MainThreadCallback<T> implements Callback<T> {

    abstract void onAnswer(T body);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A successful response whose body is null also answers null.
        answer(response.isSuccessful() ? response.body() : null);
    }

    @Override
    public void onFailure(Call<T> call, Throwable error) {
        answer(null);
    }

    private void answer(final T body) {
        // Posting to the main looper lets onAnswer touch views, whichever thread Retrofit called
        // back on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onAnswer(body);
            }
        });
    }
}
