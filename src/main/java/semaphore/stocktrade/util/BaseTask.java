/*
 * Runs a task's doWork on a thread pool shared by every BaseTask and delivers the outcome on the
 * main thread. Call execute with the parameters for doWork. After doWork returns, onResult
 * receives its value, which may be null. If doWork throws an Exception, the exception is logged
 * and onError runs instead.
 */
package semaphore.stocktrade.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs doWork on a background thread, then onResult (or onError when it threw) on the main thread. */
public abstract class BaseTask<T> {
	/**
	 * The pool is static and cached, so idle threads are reused across all tasks, and calls to
	 * execute never queue behind one another.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	/**
	 * The handler is bound to the main looper when the task is built, so results arrive on the UI
	 * thread whichever thread called execute.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());
	protected final Context context;

	public BaseTask(Context c) { context = c; }

	public abstract T doWork(Object... params) throws Exception;
	public abstract void onResult(T result);
	public abstract void onError();

	public void execute(final Object... params) {
		pool.execute(new Runnable() {
			public void run() {
				try {
					final T r = doWork(params);
					main.post(new Runnable() { public void run() { onResult(r); } });
				} catch (final Exception e) {
					Log.e("stocktrade", "BaseTask", e);
					main.post(new Runnable() { public void run() { onError(); } });
				}
			}
		});
	}
}
