// 替身(stand-in): QC 平台服务器与版本服务器共用的小工具（XML 解析、转义、HTTP 应答），不对应应用里的任何类
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

final class XmlUtil {

	private XmlUtil() {
	}

	// 只用最普通的 DOM 接口，Robolectric 沙箱里的 Android libcore 解析器也能用
	private static DocumentBuilder builder() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		try {
			// 不接受 DOCTYPE；解析器不支持时沿用默认设置
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception ignored) {
			// 忽略
		}
		return f.newDocumentBuilder();
	}

	// 解析字符串，返回根元素；格式不对时抛异常
	static Element parse(String text) throws Exception {
		return builder().parse(new InputSource(new StringReader(text))).getDocumentElement();
	}

	// 解析文件，返回根元素
	static Element parse(File file) throws Exception {
		return builder().parse(file).getDocumentElement();
	}

	// 直接子元素中第一个叫 name 的；没有时返回 null
	static Element child(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	// 直接子元素的文本（去掉首尾空白）；没有该元素时返回 null
	static String childText(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent().trim();
	}

	// 转义属性值和文本
	static String esc(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// 读出整个请求体（UTF-8）
	static String readBody(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	// 发送应答并关闭交换
	static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(data);
			}
		}
		ex.close();
	}

	// 发送 UTF-8 的 XML 应答（HTTP 200）
	static void sendXml(HttpExchange ex, String xml) throws IOException {
		send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}
}
