// Stand-in for the Baidu location SDK's client, which no registry serves. A device stand-in: like
// an emulator's default location it has one fixed simulated position, in 北京市 海淀区. start()
// reports it once to the registered listeners on the main looper (with city and district when
// the address type is "all"); stop() stops, dropping a report not yet delivered.
package com.baidu.location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private volatile LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = "all".equals(option.getAddrType())
					? new BDLocation("北京市", "海淀区") : new BDLocation(null, null);
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		mainHandler.post(report);
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(report);
	}
}
