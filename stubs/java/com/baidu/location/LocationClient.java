// 替身(stand-in): 百度定位 SDK 的 LocationClient, 代表本机定位: 把为本设备配置的定位点(度, 原样当作 gcj02)在主线程上送给监听器; 未配置则什么也不送, 像没有定位信号的手机
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	// 启动参数可用 -Dbaidu.location.fix=纬度,经度 设置本机定位点
	public static final String FIX_PROPERTY = "baidu.location.fix";

	// 本机定位点 {纬度, 经度}(度), null 表示没有定位
	private static volatile double[] deviceFix = parseFix(System.getProperty(FIX_PROPERTY));

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started = false;

	// 每次 start() 加一; 旧的周期任务发现代数变了就不再继续
	private volatile int generation = 0;

	// 周期定位: 送一次, 若仍在本次运行中且间隔 >= 1000 毫秒则按间隔再排下一次
	private final class Tick implements Runnable {
		private final int gen;

		Tick(int gen) {
			this.gen = gen;
		}

		@Override
		public void run() {
			if (!started || gen != generation) {
				return;
			}
			deliver();
			int span = option.getScanSpan();
			if (started && gen == generation && span >= 1000) {
				handler.postDelayed(this, span);
			}
		}
	}

	// 单次定位(requestLocation)
	private final Runnable once = new Runnable() {
		@Override
		public void run() {
			if (started) {
				deliver();
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	/**
	 * 设置本机定位点(度); 任一参数为 null 则清除, 之后不再送出定位结果
	 */
	public static void setDeviceFix(Double latitude, Double longitude) {
		if (latitude == null || longitude == null) {
			deviceFix = null;
		} else {
			deviceFix = new double[] { latitude.doubleValue(), longitude.doubleValue() };
		}
	}

	// 测试用: 当前本机定位点 {纬度, 经度}, 未配置返回 null
	public static double[] getDeviceFix() {
		double[] fix = deviceFix;
		return fix == null ? null : fix.clone();
	}

	// 解析 "纬度,经度"; 格式不对视为未配置
	private static double[] parseFix(String value) {
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	// 开始定位: 稍后(主线程)送出第一次结果; 已在运行则不重复启动
	public void start() {
		if (started) {
			return;
		}
		started = true;
		generation++;
		handler.post(new Tick(generation));
	}

	// 停止定位, 撤销所有尚未送出的结果
	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * 请求一次定位; 0 表示已发起, 1 表示服务未启动(未 start 或已 stop)
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(once);
		return 0;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Each result is the static point from setDeviceFix or the baidu.location.fix property,
	 * stamped with the current time, and nothing is sent while no point is set; the Baidu SDK
	 * instead gets its fixes from the device's own positioning.
	 */
	private void deliver() {
		double[] fix = deviceFix;
		if (fix == null) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		// 本次结果送给所有监听器, 即使某个监听器在回调中调用了 stop()
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(new BDLocation(fix[0], fix[1], time));
		}
	}
}
