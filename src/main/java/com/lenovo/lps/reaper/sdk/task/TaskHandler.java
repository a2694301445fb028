/*
 * Routes runnables by an integer priority to one of four fixed-size thread pools, through a single
 * shared instance. Each pool has a bounded queue of 1000, so submissions beyond that are rejected,
 * only logged, and the task is dropped. No exception from submitting reaches the caller.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskHandler {

	/**
	 * Created eagerly at class load, although the public constructor also allows separate
	 * instances with their own pools.
	 */
	private static TaskHandler instance = new TaskHandler();
	
	private final ThreadPoolExecutor highPriorityExecutor;
	private final ThreadPoolExecutor normalExecutor;
	private final ThreadPoolExecutor lowExecutor;
    private final ThreadPoolExecutor backgroundExecutor;
	
	public TaskHandler() {
		// Priorities 0 and 1 get two threads each and priorities 2 and 3 one each. With one
		// thread, priority-2 work such as saving and sending runs one task at a time in submission
		// order.
		highPriorityExecutor = new ThreadPoolExecutor(2, 2, 
				0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000));

		normalExecutor = new ThreadPoolExecutor(2, 2, 
				0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000));

		lowExecutor = new ThreadPoolExecutor(1, 1, 
				0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000));

		backgroundExecutor = new ThreadPoolExecutor(1, 1,
				0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000));

	}
	
	public static TaskHandler getInstance() {
		return instance;
	}
	
	// priorities 0 to 3 pick an executor; any other value is ignored
	public void submit(int priority, Runnable task) {
		try {
			switch(priority) {
			case 0:
				highPriorityExecutor.submit(task);
				break;
			case 1:
				normalExecutor.submit(task);
				break;
			case 2:
				lowExecutor.submit(task);
				break;
            case 3:
                backgroundExecutor.submit(task);
                break;
            default:
                return;
			}
		} catch (RejectedExecutionException e) {
			 // Rejection is written to the platform log rather than the SDK Logger.
			 Log.e("TaskHandler", "Too Many Task At a Time. Please Wait...");
		} catch (Exception e) {
			Logger.logException("TaskHandler", e.getMessage(), e);
		}
	}
}
