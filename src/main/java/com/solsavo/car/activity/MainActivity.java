/*
 * Shows a splash screen for three seconds, then opens HomeActivity and finishes itself. onCreate
 * starts the push SDK, and each onStart launches a worker thread that sleeps and then posts an
 * empty message to the handler. onStop interrupts that thread and drops any queued message, so the
 * jump happens only while this screen is visible.
 */
package com.solsavo.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solsavo.car.R;
import com.igexin.sdk.PushManager;

public class MainActivity extends Activity {
	private Thread mThreadShow;
	/**
	 * Built with the activity on the main thread, so handleMessage runs there and may start
	 * activities.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startActivity(new Intent(MainActivity.this, HomeActivity.class));
			MainActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	@Override
	protected void onStart() {
		super.onStart();
		mThreadShow = new Thread(new ThreadShow());
		mThreadShow.start();
	}

	@Override
	protected void onStop() {
		// 离开启动页时取消跳转，回到启动页时 onStart 重新计时
		mThreadShow.interrupt();
		handler.removeCallbacksAndMessages(null);
		super.onStop();
	}


	class ThreadShow implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(3000);
				Message msg = new Message();
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				// 启动页已离开
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
