// 替身(stand-in): QC 平台服务器的后台数据（用户、分组、车辆、定位、兴趣点），从 stubs/data/qc-data.xml 读入
package stubserver;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class QCData {

	// 用户（登录账号）
	static final class User {
		String account, password, id, epid, name;
		String watchType, userKind, roleId, rspan, centerX, centerY, level;
		// 分组编号 -> 分组名称（按文件顺序）
		final Map<String, String> groups = new LinkedHashMap<>();
	}

	// 一条定位记录
	static final class Fix {
		Date time;
		long x, y; // 经度、纬度，单位微度（度 * 1e6）
		String sn, sts;
		int v, dr;
	}

	// 车辆（目标）
	static final class Vehicle {
		String id, name, simno, devno, gid, rg;
		// 按时间先后排好，最后一条为最新定位
		final List<Fix> fixes = new ArrayList<>();
	}

	// 兴趣点分组与兴趣点，保留原属性
	static final class Enterprise {
		String id, name;
		final List<Element> poiGroups = new ArrayList<>();
		final List<Element> pois = new ArrayList<>();
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
	final Map<String, Enterprise> enterprises = new LinkedHashMap<>();

	// 宽松的时间格式：应用发来的时间不补零，如 "2026-12-6 9:5:00"；
	// 越界的日子（如 12-32）按宽松规则顺延。统一按 UTC 处理，免得受本机时区影响
	static SimpleDateFormat inFormat() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d H:m:s");
		f.setLenient(true);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	// 输出给应用的时间格式
	static SimpleDateFormat outFormat() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	// 度 -> 微度
	private static long micro(String deg) {
		return Math.round(Double.parseDouble(deg.trim()) * 1e6);
	}

	static QCData load(File file) throws Exception {
		Element root = XmlUtil.parse(file);
		QCData d = new QCData();
		SimpleDateFormat tf = inFormat();

		NodeList eps = root.getElementsByTagName("enterprise");
		for (int i = 0; i < eps.getLength(); i++) {
			Element e = (Element) eps.item(i);
			Enterprise ep = new Enterprise();
			ep.id = e.getAttribute("id");
			ep.name = e.getAttribute("name");
			NodeList pgs = e.getElementsByTagName("poigroup");
			for (int j = 0; j < pgs.getLength(); j++) {
				ep.poiGroups.add((Element) pgs.item(j));
			}
			NodeList pois = e.getElementsByTagName("poi");
			for (int j = 0; j < pois.getLength(); j++) {
				ep.pois.add((Element) pois.item(j));
			}
			d.enterprises.put(ep.id, ep);
		}

		NodeList us = root.getElementsByTagName("user");
		for (int i = 0; i < us.getLength(); i++) {
			Element e = (Element) us.item(i);
			User u = new User();
			u.account = e.getAttribute("account");
			u.password = e.getAttribute("password");
			u.id = e.getAttribute("id");
			u.epid = e.getAttribute("epid");
			u.name = e.getAttribute("name");
			u.watchType = e.getAttribute("watchtype");
			u.userKind = e.getAttribute("userkind");
			u.roleId = e.getAttribute("roleid");
			u.rspan = e.getAttribute("rspan");
			u.centerX = e.getAttribute("centerx");
			u.centerY = e.getAttribute("centery");
			u.level = e.getAttribute("level");
			NodeList gs = e.getElementsByTagName("group");
			for (int j = 0; j < gs.getLength(); j++) {
				Element g = (Element) gs.item(j);
				u.groups.put(g.getAttribute("id"), g.getAttribute("name"));
			}
			d.users.put(u.account, u);
		}

		NodeList vs = root.getElementsByTagName("vehicle");
		for (int i = 0; i < vs.getLength(); i++) {
			Element e = (Element) vs.item(i);
			Vehicle v = new Vehicle();
			v.id = e.getAttribute("id");
			v.name = e.getAttribute("name");
			v.simno = e.getAttribute("simno");
			v.devno = e.getAttribute("devno");
			v.gid = e.getAttribute("gid");
			v.rg = e.getAttribute("rg");
			NodeList fs = e.getElementsByTagName("fix");
			for (int j = 0; j < fs.getLength(); j++) {
				Element fe = (Element) fs.item(j);
				Fix f = new Fix();
				f.time = parseTime(tf, fe.getAttribute("t"));
				f.x = micro(fe.getAttribute("lng"));
				f.y = micro(fe.getAttribute("lat"));
				f.sn = fe.getAttribute("sn");
				f.sts = fe.getAttribute("sts");
				f.v = Integer.parseInt(fe.getAttribute("v").trim());
				f.dr = Integer.parseInt(fe.getAttribute("dr").trim());
				v.fixes.add(f);
			}
			// 按时间排序（稳定排序，同一时刻保持文件顺序）
			v.fixes.sort((a, b) -> a.time.compareTo(b.time));
			d.vehicles.put(v.id, v);
		}
		return d;
	}

	static Date parseTime(SimpleDateFormat f, String s) throws ParseException {
		return f.parse(s.trim());
	}

	// 该用户能看到的车辆：所属分组是该用户的分组
	List<Vehicle> vehiclesOf(User u) {
		List<Vehicle> list = new ArrayList<>();
		for (Vehicle v : vehicles.values()) {
			if (u.groups.containsKey(v.gid)) {
				list.add(v);
			}
		}
		return list;
	}

	// 按编号取该用户能看到的车辆，看不到时返回 null
	Vehicle vehicleOf(User u, String id) {
		Vehicle v = id == null ? null : vehicles.get(id.trim());
		return v != null && u.groups.containsKey(v.gid) ? v : null;
	}
}
