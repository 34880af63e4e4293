/*
 * Runs a queue of Task objects one at a time on the thread that built this object, through its
 * Handler. execute() starts request(), which calls onRequest() on the head task. Skip removes that
 * task and moves straight to the next one. Wait leaves the task at the head until the caller
 * reports back through onResponsed() or onErrorResponsed(); these pass the result to that task,
 * remove it and call request() again. The list, the abort flag and the running flag are shared,
 * and every change to the list runs on that one thread through runOnCreatedThread.
 */
package com.renvetro.everio_sync_v4.platform.http;

import android.os.Handler;

import com.renvetro.everio_sync_v4.platform.data.DataBundle;

import java.util.ArrayList;

//タグシリアルタスク
public class TagSerialTask {
	static private final boolean D = false; //デバッグ情報表示
	static private final String  TAG = "EVERIO TagSerialTask"; //デバッグ用TAG

	/**
	 * Skip and Wait steer the loop in request(); Stop clears the queue; execute() returns Busy
	 * while a run is in progress.
	 */
	public enum NextAction { //タスク完了時の Request() 連携を指示する
		Wait,  //待機
		Skip,  //次のタスクを実行する
		Stop,  //タスクの連携を停止する
		Busy,  //タスク実行中(終了時は到達できない状態)
	};

	/**
	 * Built with no Looper argument, so it binds to the Looper of the constructing thread, which
	 * must have one.
	 */
	private Handler	mHandler = new Handler();

	public interface Task { //連続して行うタスクインターフェース
		public NextAction onRequest();
		public void onResponsed(final boolean result, final DataBundle data);
		public void onErrorResponsed(final int result, final int data);
	};

	public static class  TaskList extends ArrayList<Task> {
		private static final long serialVersionUID = 5387946699650343318L;
	};

	private volatile ArrayList<Task> mTaskList = null; //連続してタスク要求を行うリスト

	public TagSerialTask()
	{
		mTaskList = new ArrayList<Task>();
	}

	public void pushTaskList(final ArrayList<Task> arg_TaskList) //連続したタスク要求群を追加
	{
		if ( null != arg_TaskList )
		{
			runOnCreatedThread(new Runnable(){
				@Override
				public void run()
				{
					mTaskList.addAll(arg_TaskList);
				}
			});
		}
	}

	private volatile boolean 		mIsAbort   = false;
	private volatile boolean 		mIsRunning = false;
	private volatile NextAction		mRet       = null; //タスク処理結果

	public void abort() //タスク中断
	{
		mIsAbort = true;
	}

	public NextAction execute() //タスク要求
	{
		mRet = NextAction.Skip;

		// mIsRunning stays true until request() empties or stops the queue, so a second execute()
		// returns Busy and leaves the list untouched.
		if ( true == mIsRunning) { //次の要求を受け付けない
			return NextAction.Busy;

		} else { //次の要求を受け付ける
			runOnCreatedThread(new Runnable(){
				@Override
				public void run()
				{
					mIsAbort   = false;
					mIsRunning = true;
					mRet = request();
				}
			});
		}
		// When called off the handler thread, the run is posted and request() may not have run
		// yet, so the Skip set above can be what is returned.
		return mRet;
	}

	private NextAction request()
	{
		NextAction RET = NextAction.Skip;

		// A task returning Wait stays at the head; Busy or Stop also ends the loop.
		while ( (NextAction.Skip == RET) && (false == mIsAbort) && (false == mTaskList.isEmpty()) ) { //タスクが無ければ処理しない
			RET = mTaskList.get(0).onRequest();

			if ( NextAction.Skip == RET ) { //ローカルのタスクだった場合は削除する
				mTaskList.remove(0);
			}
		}

		// Example: three tasks that each return Skip leave the list empty, so RET becomes Stop and
		// mIsRunning false; a task returning Wait keeps RET as Wait and the run stays open.
		if( (true == mTaskList.isEmpty()) //リストに値がないか
			|| (true == mIsAbort)         //または中断の場合 (外部での中断／内部でのエラーか)
			|| (NextAction.Stop == RET) ) //またはタスクが停止を指示した場合
		{
			mTaskList.clear(); //残りのタスクをクリア
			RET = NextAction.Stop;
			mIsRunning = false;
		}

		return RET;
	}

	public void onResponsed(final boolean result, final DataBundle data)  //呼び出し元から完了報告を受ける
	{
		runOnCreatedThread(new Runnable(){
			@Override
			public void run()
			{
				if( (false == mTaskList.isEmpty())
					&& (false ==  mIsAbort) ) { //null とみなされるケースを見直す

					// After abort() the head task is not called, and request() then clears the
					// queue and returns Stop.
					mTaskList.get(0).onResponsed(result, data);
					mTaskList.remove(0); //最初のタスクを削除する
				}
				request();
			}
		});
	}

	public void onErrorResponsed(final int result, final int data)  //呼び出し元から完了報告を受ける
	{
		runOnCreatedThread(new Runnable(){
			@Override
			public void run() //リクエスト発行または、next で処理されるため、mRet の並列処理は問題ない
			{
				if( (false == mTaskList.isEmpty())
					&& (false ==  mIsAbort) ) { //null とみなされるケースを見直す

					mTaskList.get(0).onErrorResponsed(result, data);
					mTaskList.remove(0); //最初のタスクを削除する
				}
				request();
			}
		});
	}

	private void runOnCreatedThread(Runnable task)
	{
		// On the handler's own thread the change runs at once, so the code that follows sees it;
		// from any other thread it is posted and runs later, in order.
		if ( Thread.currentThread() == mHandler.getLooper().getThread() )
			//自身のスレッドで実行すると同期が取れないためその場合のみ実行する
		{
			task.run();
		}
		else {
			mHandler.post(task);
		}
	}
}
