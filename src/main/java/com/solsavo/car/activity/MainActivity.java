package com.solsavo.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solsavo.car.R;
import com.igexin.sdk.PushManager;

public class MainActivity extends Activity {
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
		new Thread(new ThreadShow()).start();
	}


	class ThreadShow implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(3000);
				Message msg = new Message();
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
