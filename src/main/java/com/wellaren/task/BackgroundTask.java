package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs onPreExecute on the calling (main) thread, doInBackground on one background thread that all
 * tasks share in the order they were started, then onPostExecute with its result on the main thread.
 */
public abstract class BackgroundTask {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	public volatile Status status = Status.PENDING;

	public final void execute() {
		status = Status.RUNNING;
		onPreExecute();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public final void run() {
				final Object result = doInBackground();
				mainHandler.post(new Runnable() {
					@Override
					public final void run() {
						onPostExecute(result);
						status = Status.FINISHED;
					}
				});
			}
		});
	}

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}
}
