// 替身(stand-in): 百度地图 SDK 2.x 的离线地图管理 MKOfflineMap, 不下载任何数据: 城市列表与本机已有的离线包取自
// stubs/data/offline-cities.xml, start() 立即下载完成并回调 TYPE_DOWNLOAD_UPDATE; 本机离线包只记在本对象中
package com.baidu.mapapi.map;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	// 数据文件, 相对于工程根目录
	static final String DATA_FILE = "stubs/data/offline-cities.xml";

	private final ArrayList<MKOLSearchRecord> cities = new ArrayList<MKOLSearchRecord>();
	private final ArrayList<MKOLUpdateElement> local = new ArrayList<MKOLUpdateElement>();
	private MKOfflineMapListener listener;

	public boolean init(MapController controller, MKOfflineMapListener listener) {
		this.listener = listener;
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DATA_FILE))
					.getElementsByTagName("city");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				MKOLSearchRecord r = new MKOLSearchRecord();
				r.cityID = Integer.parseInt(e.getAttribute("id"));
				r.cityName = e.getAttribute("name");
				cities.add(r);
				// 带 ratio 的城市表示本机已有 (可能未下完或已过时的) 离线包
				if (e.hasAttribute("ratio")) {
					local.add(element(r, Integer.parseInt(e.getAttribute("ratio")), "true".equals(e.getAttribute("update"))));
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// 城市名包含 name 的记录; 没有时返回 null
	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> result = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord r : cities) {
			if (name.length() > 0 && r.cityName.contains(name)) {
				result.add(r);
			}
		}
		return result.isEmpty() ? null : result;
	}

	// 下载立即完成 (进度 100, 无更新), 然后回调
	public boolean start(int cityID) {
		for (MKOLSearchRecord r : cities) {
			if (r.cityID == cityID) {
				local.remove(find(cityID));
				local.add(element(r, 100, false));
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
				}
				return true;
			}
		}
		return false;
	}

	public boolean remove(int cityID) {
		return local.remove(find(cityID));
	}

	// 本机全部离线包; 没有时返回 null
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return local.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(local);
	}

	public void destroy() {
		listener = null;
	}

	private MKOLUpdateElement find(int cityID) {
		for (MKOLUpdateElement e : local) {
			if (e.cityID == cityID) {
				return e;
			}
		}
		return null;
	}

	private static MKOLUpdateElement element(MKOLSearchRecord r, int ratio, boolean update) {
		MKOLUpdateElement e = new MKOLUpdateElement();
		e.cityID = r.cityID;
		e.cityName = r.cityName;
		e.ratio = ratio;
		e.update = update;
		return e;
	}
}
