// Stand-in for Google Play services' Task (push token service, not rebuilt here): a result that
// arrives later. Listeners are always told on the main looper, as on a phone.
package G1;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {

    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete = false;
    private boolean successful = false;
    private T result;

    // addOnCompleteListener: told once the task completes (posted at once if it already has).
    public Task<T> b(OnCompleteListener<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        post(listener);
        return this;
    }

    // isSuccessful
    public synchronized boolean o() {
        return complete && successful;
    }

    // getResult
    public synchronized T k() {
        return result;
    }

    // Completes the task successfully with result and tells every waiting listener.
    public void setResult(T value) {
        List<OnCompleteListener<T>> waiting;
        synchronized (this) {
            if (complete) {
                return;
            }
            result = value;
            successful = true;
            complete = true;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<T> listener : waiting) {
            post(listener);
        }
    }

    private void post(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(Task.this);
            }
        });
    }
}
