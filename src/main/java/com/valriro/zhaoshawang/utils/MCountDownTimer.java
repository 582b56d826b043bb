/*
 * Counts down a fixed span on a Handler, calling onTick once per interval and onFinish once the
 * deadline on the elapsed-realtime clock has passed. start() sets the deadline and posts the first
 * message. Each handled message schedules the next one, so this chain of messages is what drives
 * the countdown. cancel() breaks the chain with a flag and by removing queued messages.
 * cancelAllTime() instead moves the deadline to now, so the next message finishes the countdown.
 * The public entry points and the handler all lock on the timer instance.
 */
package com.valriro.zhaoshawang.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class MCountDownTimer {

	private final long mMillisInFuture;

	private final long mCountdownInterval;

	/**
	 * 终止时间点
	 */
	private long mStopTimeInFuture;

	/**
	 * 是否已经销毁
	 */
	private boolean mCancelled = false;

	private static final int MSG = 1;

	public MCountDownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	/**
	 * 销毁
	 */
	public final synchronized void cancel() {
		// The flag covers a cancel made from inside onTick: the handler still posts one more
		// message after onTick returns, and that message then returns early.
		mCancelled = true;
		mHandler.removeMessages(MSG);
	}

	/**
	 * 取消剩下所有时间
	 */
	public final synchronized void cancelAllTime() {
		// Nothing stops at once: the next handled message sees no time left and calls onFinish. If
		// no message is pending, this has no visible effect.
		mStopTimeInFuture = SystemClock.elapsedRealtime();
	}

	/**
	 * Start the countdown.
	 */
	public final synchronized MCountDownTimer start() {
		mCancelled = false;
		mHandler.removeMessages(MSG);
		// A zero or negative span finishes at once, on the caller's thread, with no tick.
		if (mMillisInFuture <= 0) {
			onFinish();

		} else {
			// Example: a 10000 ms span started at elapsed time 5000 sets the deadline to 15000,
			// which wall-clock changes cannot shift.
			mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
			mHandler.sendMessage(mHandler.obtainMessage(MSG));
		}
		return this;
	}

	/**
	 * 时间间隔触发
	 *
	 * @param millisUntilFinished
	 *            距离结束时间
	 */
	public abstract void onTick(long millisUntilFinished);

	/**
	 * 计时结束
	 */
	public abstract void onFinish();

	/**
	 * The handler binds to the Looper of the thread that constructs the timer, so onTick and
	 * onFinish run on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			synchronized (MCountDownTimer.this) {
				if (mCancelled) {
					return;
				}

				// The time left is measured against the deadline on each message, so a late
				// message does not make the countdown drift.
				final long millisLeft = mStopTimeInFuture
						- SystemClock.elapsedRealtime();

				if (millisLeft <= 0) {
					onFinish();

				} else if (millisLeft < mCountdownInterval) {
					// no tick, just delay until done
					sendMessageDelayed(obtainMessage(MSG), millisLeft);

				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					// take into account user's onTick taking time to execute
					long delay = lastTickStart + mCountdownInterval
							- SystemClock.elapsedRealtime();

					// special case: user's onTick took more than interval to
					// complete, skip to next interval
					while (delay < 0)
						delay += mCountdownInterval;

					// Example: interval 1000 and an onTick that took 2300 ms give delay -1300,
					// then -300, then 700, which lands on the next interval boundary.
					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}

	};

}
