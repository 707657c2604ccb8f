package sdk.core.internal.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A task that holds its target weakly: onPreExecute on the caller's thread, doInBackground on a
 * thread of its own, then onPostExecute on the main looper. A step is skipped once the target is
 * gone.
 */
public abstract class WeakAsyncTask<T, P, R> {
    private final WeakReference<T> targetRef;

    protected WeakAsyncTask(T target) {
        targetRef = new WeakReference<>(target);
    }

    protected void onPreExecute(T target) {
    }

    protected abstract R doInBackground(T target, P... params);

    protected void onPostExecute(T target, R result) {
    }

    @SafeVarargs
    public final void execute(P... params) {
        T target = targetRef.get();
        if (target == null) {
            return;
        }
        onPreExecute(target);
        new Thread(() -> {
            T worker = targetRef.get();
            if (worker == null) {
                return;
            }
            R result = doInBackground(worker, params);
            new Handler(Looper.getMainLooper()).post(() -> {
                T last = targetRef.get();
                if (last != null) {
                    onPostExecute(last, result);
                }
            });
        }).start();
    }
}
