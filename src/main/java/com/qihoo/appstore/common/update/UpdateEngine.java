/*
 * Coordinates package update queries as a process-wide singleton. addQuery registers a QueryTask
 * under an increasing sequence number. runQuery looks that task up and posts a QueryRunnable to a
 * dedicated worker thread, and the result comes back through deliverQueryResult into
 * onQueryResult. There, the value returned by the task's callback decides whether completion is
 * reported or the first result goes to UpdateChecker. init must be called first, because it
 * creates the worker thread and its handler. The engine also listens for download changes and
 * forwards finished downloads of kind 1 with status 200 to DownloadCenter.
 */
package com.qihoo.appstore.common.update;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.qihoo.appstore.common.DownloadCenter;
import com.qihoo.appstore.common.download.DownloadListener;
import com.qihoo.appstore.common.download.model.DownloadTask;
import com.qihoo.appstore.common.product.ApkUpdateInfo;
import com.qihoo.appstore.common.utils.AppContextHolder;
import com.qihoo.appstore.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class UpdateEngine implements DownloadListener {
	/**
	 * Created eagerly when the class loads. init must still be called on this instance before any
	 * query is added or run.
	 */
	private static UpdateEngine instance = new UpdateEngine();

	UpdateChecker updateChecker = new UpdateChecker();

	// 供工作线程上的 QueryRunnable 回传查询结果
	static void deliverQueryResult(UpdateEngine engine, QueryTask task, Boolean[] bResult) {
		engine.onQueryResult(task, bResult);
	}

	public static UpdateEngine getInstance() {
		return instance;
	}

    private String TAG = "UpdateEngine";

    HandlerThread workerThread;

    Handler workerHandler;

	/**
	 * Next id handed out by addQuery. It starts at 0 and grows by one on each call.
	 */
	private int requestSeq;

    Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Raw list of QueryTask objects. runQuery and cancelQuery find entries by a linear scan on the
	 * seq field.
	 */
	private List queries = new ArrayList();


	public void init(Context context) {
		 workerThread = new HandlerThread("query-update-info");
		 workerThread.start();
		 workerHandler = new Handler(workerThread.getLooper());
	}

	public int addQuery(String packageName, QueryCallback callback)
	{
        // Only workerThread is checked here. runQuery also needs workerHandler, which init sets
        // right after it starts the thread.
        Logger.check(workerThread != null, "please call UpdateEngine.init()");
		QueryTask task = new QueryTask();
		task.name = packageName;
		task.seq = requestSeq++;
		task.callback = callback;
		// The task is stored but not started; the caller must pass the returned id to runQuery.
		queries.add(task);
		return task.seq;
	}

	public void cancelQuery(int requestId)
	{
		QueryTask task = null;
		if (queries != null && queries.size() > 0) {
			for (Object object : queries) {
				if (object != null && ((QueryTask)object).seq == requestId) {
					task = (QueryTask) object;
					break;
				}
			}
		}

		if (task != null) {
			// Clearing the callback makes isActive return false for this task, even if a
			// QueryRunnable already posted for it still holds the task.
			task.callback = null;
			queries.remove(task);
		}
	}

	/**
	 * Unknown or cancelled ids are ignored without error. The task is not removed from queries
	 * here, so the same id can be run again.
	 */
	public void runQuery(Context context, int requestId)
	{
		QueryTask task = null;
		if (queries != null && queries.size() > 0) {
			for (Object object : queries) {
				if (object != null && ((QueryTask)object).seq == requestId) {
					task = (QueryTask) object;
					break;
				}
			}
		}

		if (task != null) {
			dispatchQuery(task);
		}
	}

	private void dispatchQuery(QueryTask task) {
		Logger.require(task != null);
		if (task != null) {
			// A one-element array lets the worker-side QueryRunnable set a flag that onQueryResult
			// later reads from the same object.
			Boolean[] bResult = new Boolean[]{false};
			workerHandler.post(new QueryRunnable(this, task, bResult));
		}
	}

	private void onQueryResult(QueryTask task, Boolean[] bResult) {
		Logger.log(TAG, task.name+": onQueryUpdateInfoSucess");
		// When onQuery returns 2, onQueryComplete(false, 2, task, null) fires only if bResult[0]
		// has been set to true. Any other return value passes task.results.get(0) to
		// UpdateChecker, which needs at least one result in the list.
		if (2 == task.callback.onQuery(task, bResult)) {
			if (bResult[0]) {
				task.callback.onQueryComplete(false, 2, task, null);
			}
		} else {
			updateChecker.checkUpdate((ApkUpdateInfo) task.results.get(0));
		}
	}

    @Override
    public void onDownloadProgress(DownloadTask task) {

    }

    @Override
    public void onDownloadChange(DownloadTask task, boolean isAdd) {
        Logger.log(TAG, "onDownloadChange " + task.status + " " + task.progress + " " + task.filePath+" "+task.name);
        // Only updates with status 200, finished set and kind 1 are forwarded. Every other update
        // is only logged by the line above.
        if (task != null && task.status== 200) {
            if(task.finished==true&&1==task.kind){
                DownloadCenter.getInstance().notifyChange(AppContextHolder.getContext(), task);
            }
        }
    }

    /**
     * A task counts as active until cancelQuery clears its callback. A null task is inactive.
     */
    final boolean isActive(QueryTask task)
	{
		return ((task == null || task.callback == null)?false:true);
	}
    /**
     * Direct path to UpdateChecker that skips the query list and the worker thread.
     */
    public boolean checkUpdate(ApkUpdateInfo updateInfo){
        return  updateChecker.checkUpdate(updateInfo);
    }

}
