package vn.ixrivel.openwifi.common;

import android.os.Handler;

/**
 * Sends its handler a message about once a second, from its construction on, except while
 * suspended.
 */
public class MyThread extends Thread {
	private final Handler handler;
	private volatile boolean suspended = false;

	public MyThread(String name, Handler handler) {
		super(name);
		this.handler = handler;
		start();
	}

	@Override
	public void run() {
		while (true) {
			if (!suspended) {
				handler.sendEmptyMessage(0);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void mysuspend() {
		suspended = true;
	}

	public void myresume() {
		suspended = false;
	}
}
