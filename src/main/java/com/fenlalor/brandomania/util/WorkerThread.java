package com.fenlalor.brandomania.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background thread shared by the app. A posted task runs process() on it, then
 * postProcess() on the UI thread.
 */
public class WorkerThread {

	public static abstract class MyAsyncTask {
		public abstract void process();

		public abstract void postProcess();
	}

	private static WorkerThread instance = null;
	private Handler handler;
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	private WorkerThread() {
		HandlerThread thread = new HandlerThread("WorkerThread");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static synchronized WorkerThread getInstance() {
		if (instance == null) {
			instance = new WorkerThread();
		}
		return instance;
	}

	public void post(final MyAsyncTask task) {
		handler.post(new Runnable() {
			public void run() {
				task.process();
				uiHandler.post(new Runnable() {
					public void run() {
						task.postProcess();
					}
				});
			}
		});
	}
}
