// 替身(stand-in): QC 平台服务器（应用 data/Communicate 经 QCHttpRequest 发 XML 的那一端），数据取自 stubs/data/qc-data.xml
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QCServer {

	// 错误码
	static final int ERR_FORMAT = 1;
	static final int ERR_MSGID = 2;
	static final int ERR_LOGIN = 3;
	static final int ERR_SESSION = 4;
	static final int ERR_PARAM = 5;
	static final int ERR_RIGHT = 6;
	static final int ERR_INNER = 9;

	private final HttpServer server;
	private final QCData data;
	// 会话编号 -> 用户
	private final Map<String, QCData.User> sessions = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	private QCServer(HttpServer server, QCData data) {
		this.server = server;
		this.data = data;
	}

	/**
	 * 在 127.0.0.1 上启动；port 为 0 时取一个空闲端口
	 */
	public static QCServer start(int port, File dataFile) throws IOException {
		QCData d;
		try {
			d = QCData.load(dataFile);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("读取数据文件失败: " + dataFile + ": " + e, e);
		}
		HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		QCServer s = new QCServer(hs, d);
		hs.createContext("/", s::handle);
		hs.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	// 任何路径、任何方法都按 QC 报文处理
	private void handle(HttpExchange ex) throws IOException {
		String reply;
		try {
			reply = process(XmlUtil.readBody(ex));
		} catch (Exception e) {
			reply = error(ERR_INNER, "服务器内部错误：" + e);
		}
		XmlUtil.sendXml(ex, reply);
	}

	// 处理一条请求报文，返回应答报文
	String process(String request) {
		Element root;
		try {
			root = XmlUtil.parse(request);
		} catch (Exception e) {
			return error(ERR_FORMAT, "请求报文格式错误");
		}
		String msgId = XmlUtil.childText(root, "MSGID");
		Element body = XmlUtil.child(root, "MSGBODY");
		if (msgId == null || body == null) {
			return error(ERR_FORMAT, "请求报文缺少 MSGID 或 MSGBODY");
		}
		switch (msgId) {
			case "QWLogin5":
				// 登录请求头里的 SESSIONID 是随便填的，不看
				return login(body);
			case "QWCGetGroup5":
			case "QWCGetTarget5":
			case "QWEPPoiGroupGet":
			case "QWEPPoiGet2":
			case "qwgetpos":
			case "QWMGetHis":
				break;
			default:
				return error(ERR_MSGID, "不支持的消息类型：" + msgId);
		}
		QCData.User u = sessionUser(XmlUtil.childText(root, "SESSIONID"));
		if (u == null && ("QWCGetGroup5".equals(msgId) || "QWCGetTarget5".equals(msgId))) {
			// 这两条消息体里也带了会话编号
			u = sessionUser(XmlUtil.childText(body, "SESSIONID"));
		}
		if (u == null) {
			return error(ERR_SESSION, "会话无效，请重新登录");
		}
		switch (msgId) {
			case "QWCGetGroup5":
				return groups(u);
			case "QWCGetTarget5":
				return targets(u);
			case "QWEPPoiGroupGet":
				return poiGroups(body);
			case "QWEPPoiGet2":
				return pois(body);
			case "qwgetpos":
				return newPos(u, body);
			default:
				return history(u, body);
		}
	}

	private QCData.User sessionUser(String sid) {
		return sid == null || sid.isEmpty() ? null : sessions.get(sid);
	}

	// 登录：校验账号密码，发新的会话编号
	private String login(Element body) {
		String account = XmlUtil.childText(body, "ACCOUNT");
		String password = XmlUtil.childText(body, "PASSWORD");
		QCData.User u = account == null ? null : data.users.get(account);
		if (u == null || password == null || !u.password.equals(password)) {
			return error(ERR_LOGIN, "用户名或密码错误");
		}
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sid = new StringBuilder();
		for (byte x : b) {
			sid.append(String.format("%02x", x & 0xff));
		}
		sessions.put(sid.toString(), u);

		StringBuilder sb = new StringBuilder();
		el(sb, "SESSIONID", sid.toString());
		el(sb, "USERNAME", u.name);
		el(sb, "USERID", u.id);
		el(sb, "EPID", u.epid);
		el(sb, "WATCHTYPE", u.watchType);
		el(sb, "USERKIND", u.userKind);
		el(sb, "ROLEID", u.roleId);
		el(sb, "RSPAN", u.rspan);
		el(sb, "CENTERX", u.centerX);
		el(sb, "CENTERY", u.centerY);
		el(sb, "LEVEL", u.level);
		return ok(sb.toString());
	}

	// 该用户的分组
	private String groups(QCData.User u) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> g : u.groups.entrySet()) {
			sb.append("<G id=\"").append(XmlUtil.esc(g.getKey()))
					.append("\" name=\"").append(XmlUtil.esc(g.getValue())).append("\"/>");
		}
		return ok(sb.toString());
	}

	// 该用户的车辆
	private String targets(QCData.User u) {
		StringBuilder sb = new StringBuilder();
		for (QCData.Vehicle v : data.vehiclesOf(u)) {
			sb.append("<T");
			attr(sb, "id", v.id);
			attr(sb, "name", v.name);
			attr(sb, "simno", v.simno);
			attr(sb, "devno", v.devno);
			attr(sb, "gid", v.gid);
			attr(sb, "rg", v.rg);
			sb.append("/>");
		}
		return ok(sb.toString());
	}

	// 兴趣点分组：按消息体里的 EPID
	private String poiGroups(Element body) {
		String epid = XmlUtil.childText(body, "EPID");
		if (epid == null || epid.isEmpty()) {
			return error(ERR_PARAM, "缺少企业编号");
		}
		QCData.Enterprise ep = data.enterprises.get(epid);
		StringBuilder sb = new StringBuilder();
		if (ep != null) {
			for (Element g : ep.poiGroups) {
				sb.append("<PG");
				attr(sb, "id", g.getAttribute("id"));
				attr(sb, "name", g.getAttribute("name"));
				attr(sb, "csort", g.getAttribute("csort"));
				attr(sb, "remark", g.getAttribute("remark"));
				sb.append("/>");
			}
		}
		return ok(sb.toString());
	}

	// 兴趣点：按消息体里的 ACCOUNT 找到其企业
	private String pois(Element body) {
		String account = XmlUtil.childText(body, "ACCOUNT");
		QCData.User owner = account == null ? null : data.users.get(account);
		if (owner == null) {
			return error(ERR_PARAM, "账号不存在");
		}
		QCData.Enterprise ep = data.enterprises.get(owner.epid);
		StringBuilder sb = new StringBuilder();
		if (ep != null) {
			for (Element p : ep.pois) {
				sb.append("<POI");
				attr(sb, "id", p.getAttribute("id"));
				attr(sb, "name", p.getAttribute("name"));
				attr(sb, "kindid", p.getAttribute("kindid"));
				attr(sb, "x", String.valueOf(Math.round(Double.parseDouble(p.getAttribute("lng").trim()) * 1e6)));
				attr(sb, "y", String.valueOf(Math.round(Double.parseDouble(p.getAttribute("lat").trim()) * 1e6)));
				attr(sb, "gid", p.getAttribute("gid"));
				attr(sb, "rid", p.getAttribute("rid"));
				attr(sb, "rmk", p.getAttribute("rmk"));
				sb.append("/>");
			}
		}
		return ok(sb.toString());
	}

	// 最新位置：IDLST 里每个 ID 的最新定位；不认识的、别人的、没有定位的都略去
	private String newPos(QCData.User u, Element body) {
		SimpleDateFormat out = QCData.outFormat();
		StringBuilder sb = new StringBuilder("<POSLST>");
		NodeList ids = body.getElementsByTagName("ID");
		for (int i = 0; i < ids.getLength(); i++) {
			QCData.Vehicle v = data.vehicleOf(u, ids.item(i).getTextContent());
			if (v != null && !v.fixes.isEmpty()) {
				posInfo(sb, out, v, v.fixes.get(v.fixes.size() - 1), 100);
			}
		}
		sb.append("</POSLST>");
		return ok(sb.toString());
	}

	// 历史轨迹：ID 在 [STARTTIME, ENDTIME] 内的定位，按时间先后
	private String history(QCData.User u, Element body) {
		String id = XmlUtil.childText(body, "ID");
		QCData.Vehicle v = data.vehicleOf(u, id);
		if (v == null) {
			return error(ERR_RIGHT, "目标不存在或无权查看：" + (id == null ? "" : id));
		}
		Date start, end;
		try {
			SimpleDateFormat in = QCData.inFormat();
			start = QCData.parseTime(in, XmlUtil.childText(body, "STARTTIME"));
			end = QCData.parseTime(in, XmlUtil.childText(body, "ENDTIME"));
		} catch (Exception e) {
			return error(ERR_PARAM, "查询时间格式错误");
		}
		SimpleDateFormat out = QCData.outFormat();
		StringBuilder sb = new StringBuilder("<POSLST>");
		for (QCData.Fix f : v.fixes) {
			if (!f.time.before(start) && !f.time.after(end)) {
				posInfo(sb, out, v, f, 1000);
			}
		}
		sb.append("</POSLST>");
		return ok(sb.toString());
	}

	// 数据文件中的速度为千米/小时; 最新位置以 0.01 千米/小时 (scale 100), 历史轨迹以米/小时 (scale 1000) 发送
	private static void posInfo(StringBuilder sb, SimpleDateFormat out, QCData.Vehicle v, QCData.Fix f, int scale) {
		sb.append("<POSINFO");
		attr(sb, "id", v.id);
		attr(sb, "gt", out.format(f.time));
		attr(sb, "sn", f.sn);
		attr(sb, "sts", f.sts);
		attr(sb, "x", String.valueOf(f.x));
		attr(sb, "y", String.valueOf(f.y));
		attr(sb, "v", String.valueOf(f.v * scale));
		attr(sb, "dr", String.valueOf(f.dr));
		sb.append("/>");
	}

	private static void attr(StringBuilder sb, String name, String value) {
		sb.append(' ').append(name).append("=\"").append(XmlUtil.esc(value)).append('"');
	}

	private static void el(StringBuilder sb, String name, String text) {
		sb.append('<').append(name).append('>').append(XmlUtil.esc(text)).append("</").append(name).append('>');
	}

	// 成功应答；不加空白，应用按第一个子节点取 RESULT 的值
	static String ok(String body) {
		return "<QC><RESULT>0</RESULT><MSGBODY>" + body + "</MSGBODY></QC>";
	}

	// 错误应答；ERROR 必须有文字，应用直接取它的第一个子节点
	static String error(int code, String text) {
		return "<QC><RESULT>" + code + "</RESULT><ERROR>" + XmlUtil.esc(text) + "</ERROR><MSGBODY/></QC>";
	}

	/**
	 * 单独启动两个替身服务器：参数依次为 QC 端口（默认 8001）、版本服务器端口（默认 8180）、数据目录（默认 stubs/data）
	 */
	public static void main(String[] args) throws Exception {
		int qcPort = args.length > 0 ? Integer.parseInt(args[0]) : 8001;
		int verPort = args.length > 1 ? Integer.parseInt(args[1]) : 8180;
		File dir = new File(args.length > 2 ? args[2] : "stubs/data");
		final QCServer qc = start(qcPort, new File(dir, "qc-data.xml"));
		final VersionServer ver = VersionServer.start(verPort, new File(dir, "version.xml"));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			qc.stop();
			ver.stop();
		}));
		System.out.println("QC 平台服务器:   " + qc.getUrl());
		System.out.println("版本服务器:      " + ver.getUrl());
		System.out.println("更新包下载地址:  " + ver.getPackageUrl());
		System.out.println("按 Ctrl+C 退出");
	}
}
