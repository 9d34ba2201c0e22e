// 替身(stand-in): 版本/更新服务器（应用 version/QCGetVersionName 查版本、version/QCAutoUpdate 下更新包的那一端），数据取自 stubs/data/version.xml
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.w3c.dom.Element;

public class VersionServer {

	private final HttpServer server;
	// 服务器上的最新版本号
	private final String version;
	// 更新包的下载路径，如 /mobileapp/Android_MobileSentry.apk
	private final String packagePath;
	// 更新包文件
	private final File packageFile;

	private VersionServer(HttpServer server, String version, String packagePath, File packageFile) {
		this.server = server;
		this.version = version;
		this.packagePath = packagePath;
		this.packageFile = packageFile;
	}

	/**
	 * 在 127.0.0.1 上启动；port 为 0 时取一个空闲端口。data 可以是 version.xml，也可以是包含它的目录
	 */
	public static VersionServer start(int port, File data) throws IOException {
		File file = data.isDirectory() ? new File(data, "version.xml") : data;
		Element root;
		try {
			root = XmlUtil.parse(file);
		} catch (Exception e) {
			throw new IOException("读取数据文件失败: " + file + ": " + e, e);
		}
		String ver = XmlUtil.childText(root, "current");
		Element pkg = XmlUtil.child(root, "package");
		if (ver == null || ver.isEmpty() || pkg == null) {
			throw new IOException("数据文件缺少 current 或 package: " + file);
		}
		String path = pkg.getAttribute("path");
		// 包文件名相对于 version.xml 所在目录
		File pf = new File(pkg.getAttribute("file"));
		if (!pf.isAbsolute()) {
			pf = new File(file.getAbsoluteFile().getParentFile(), pkg.getAttribute("file"));
		}
		HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		VersionServer s = new VersionServer(hs, ver, path, pf);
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

	// 更新包的完整下载地址
	public String getPackageUrl() {
		return "http://127.0.0.1:" + getPort() + packagePath;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		if ("GET".equalsIgnoreCase(method)) {
			ex.getRequestBody().readAllBytes();
			// GET 只提供更新包
			if (packagePath.equals(ex.getRequestURI().getPath()) && packageFile.isFile()) {
				XmlUtil.send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(packageFile.toPath()));
			} else {
				XmlUtil.send(ex, 404, "text/plain; charset=UTF-8", "未找到".getBytes("UTF-8"));
			}
			return;
		}
		String reply;
		try {
			reply = process(XmlUtil.readBody(ex));
		} catch (Exception e) {
			reply = error(9, "服务器内部错误：" + e);
		}
		XmlUtil.sendXml(ex, reply);
	}

	// 处理一条 REQ 报文
	String process(String request) {
		Element root;
		try {
			root = XmlUtil.parse(request);
		} catch (Exception e) {
			return error(1, "请求报文格式错误");
		}
		String msgId = XmlUtil.childText(root, "MSGID");
		if (!"WQQueryVer".equals(msgId)) {
			return error(2, "不支持的消息类型：" + (msgId == null ? "" : msgId));
		}
		// 应用取 MSGBODY/VERSION 的第一个子节点，版本号不能为空
		return "<RSP><RESULT>0</RESULT><MSGBODY><VERSION>" + XmlUtil.esc(version) + "</VERSION></MSGBODY></RSP>";
	}

	static String error(int code, String text) {
		return "<RSP><RESULT>" + code + "</RESULT><ERROR>" + XmlUtil.esc(text) + "</ERROR><MSGBODY/></RSP>";
	}
}
