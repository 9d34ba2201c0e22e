/*
 * Parses the server's XML replies into the QCSendResult and into the MSDocument singleton.
 * AnalyzeResponse parses the response text into a DOM and reads RESULT and ERROR. When RESULT is
 * "0", it passes the MSGBODY element to the one Analyze method chosen by the command string the
 * request was sent with. Each of those methods builds a fresh list of model objects from the
 * body's elements and attributes and hands it to MSDocument. The login and latest-position parsers
 * also set single values there, and the latter also updates the navigation target. Parse failures
 * inside the try become an error text on the QCSendResult.
 */
package com.zenvilio.mobilesentry.data;

import android.os.Environment;
import android.util.Log;

import com.zenvilio.mobilesentry.navi.NaviTarget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AnalyzeXml {

	/**
	 *  当成功接收到数据后调用本函数，msgId为接收该数据对应的命令字
	 */
	public static void AnalyzeResponse(QCSendResult sr, String msgId) {

		// An empty reply is reported as a network failure without any attempt to parse it.
		if (sr.getResponseString().equals("")) {
			sr.setSuccess(false);
			sr.setError("请求失败，网络故障");
		} else {
			try {
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory
						.newInstance();
				// External entity expansion is switched off; if the parser rejects these features,
				// it keeps its default settings and parsing goes on.
				try {
					builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException ignored) {
					// 解析器不支持时沿用默认设置
				}
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				StringReader stringReader = new StringReader(sr
						.getResponseString());
				InputSource inputSource = new InputSource(stringReader);
				Document doc = builder.parse(inputSource);
				Element root = doc.getDocumentElement();
				// A missing or empty RESULT element throws a NullPointerException, which the last
				// catch turns into an "其它错误" message.
				String resultStr = root.getElementsByTagName("RESULT").item(0)
						.getFirstChild().getNodeValue();
				// Any RESULT other than "0" counts as a failure, and its message is the text of
				// ERROR.
				if (!resultStr.equals("0")) {
					sr.setSuccess(false);
					sr.setError(root.getElementsByTagName("ERROR").item(0)
							.getFirstChild().getNodeValue());
				} else {
					sr.setSuccess(true);
					Element msgBody = (Element) root
							.getElementsByTagName("MSGBODY").item(0);

					// These keys must match the strings Communicate gives to QCSendThread; an
					// unknown msgId leaves success true with nothing parsed.
					if (msgId.equals("QWLogin5")) {
						AnalyzeLogin(msgBody, sr);
					} else if (msgId.equals("QWCGetGroup5")) {
						AnalyzeGetSession(msgBody);
					} else if (msgId.equals("QWCGetTarget5")) {
						AnalyzeGetTarget(msgBody);
					} else if (msgId.equals("qwgetpos")) {
						AnalyzeGetNewPos(msgBody);
					} else if (msgId.equals("QWMGetHis")) {
						AnalyzeGetHistory(msgBody);
					} else if (msgId.equals("QWEPPoiGroupGet")) {
						AnalyzeGetPoiGroup(msgBody);
					} else if (msgId.equals("QWEPPoiGet2")) {
						AnalyzeGetPoi(msgBody);
					}
				}
			} catch (IOException e) {
				sr.setSuccess(false);
				sr.setError("IO错误！" + e.getMessage());
			} catch (SAXException e) {
				sr.setSuccess(false);
				sr.setError("解析XML文档错误！" + e.getMessage());
			} catch (ParserConfigurationException e) {
				sr.setSuccess(false);
				sr.setError("解析XML文档错误！" + e.getMessage());
			} catch (Exception ex) {
				sr.setSuccess(false);
				sr.setError("其它错误！" + ex.getMessage());
			}
		}

	}

	/**
	 * Overwrites response.txt in the external storage root on every call; write errors are only
	 * printed.
	 */
	public static void write(String content) {
		try {
			File sdCardDir = Environment.getExternalStorageDirectory();
			File myFile = new File(sdCardDir, "response.txt");
			FileWriter fw = new FileWriter(myFile);
			try {
				fw.write(content);
			} finally {
				fw.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text of the first descendant element with the given name. For example,
	 * <SESSIONID>abc</SESSIONID> gives "abc". It returns null when the body is null or has no
	 * children, when the tag is absent, or when the element is empty, as with <LEVEL/>.
	 */
	public static String getNodeValue(Element msgBody, String nodeName) {
		if (msgBody == null || !msgBody.hasChildNodes()) {
			return null;
		}
		NodeList tagNodeList = msgBody.getElementsByTagName(nodeName);
		if (tagNodeList == null || tagNodeList.getLength() == 0) {
			return null;
		}
		Node tagNode = tagNodeList.item(0);
		return tagNode.hasChildNodes() ? tagNode.getFirstChild().getNodeValue() : null;
	}

	/**
	 * 解析登录响应
	 */
	public static void AnalyzeLogin(Element msgBody, QCSendResult sr) {
		// Every field may be null when its tag is missing; the same result object goes both into
		// sr and into MSDocument, along with the user name and session id.
		String sessionId = getNodeValue(msgBody, "SESSIONID");
		String userName = getNodeValue(msgBody, "USERNAME");
		String userId = getNodeValue(msgBody, "USERID");
		String epId = getNodeValue(msgBody, "EPID");
		String watchType = getNodeValue(msgBody, "WATCHTYPE");
		String userKind = getNodeValue(msgBody, "USERKIND");
		String roleId = getNodeValue(msgBody, "ROLEID");
		String rspan = getNodeValue(msgBody, "RSPAN");
		String centerX = getNodeValue(msgBody, "CENTERX");
		String centerY = getNodeValue(msgBody, "CENTERY");
		String level = getNodeValue(msgBody, "LEVEL");
		
		MSLoginResult result = new MSLoginResult();
				
		result.setSessionId(sessionId);
		result.setUserName(userName);
		result.setUserId(userId);
		result.setEpId(epId);
		result.setWatchType(watchType);
		result.setUserKind(userKind);
		result.setRoleId(roleId);
		result.setRspan(rspan);
		result.setCenterX(centerX);
		result.setCenterY(centerY);
		result.setLevel(level);
		
		sr.setMsgBody(result);
		
		MSDocument.getInstance().setResult(result);
		MSDocument.getInstance().setUserName(userName);
		MSDocument.getInstance().setSessionId(sessionId);	
		
		
	}

		/**
		 * 获取车组
		 */
		public static void AnalyzeGetSession(Element msgBody) {
			ArrayList<MSGroup> groupList = new ArrayList<MSGroup>();
			org.w3c.dom.NodeList groupNodeList = msgBody
					.getElementsByTagName("G");
			// getElementsByTagName searches all descendants, so G elements at any depth are
			// collected in document order.
			for (int i = 0; i < groupNodeList.getLength(); i++) {
				org.w3c.dom.Element groupNode = (org.w3c.dom.Element) groupNodeList
						.item(i);
	
				MSGroup g = new MSGroup();
				g.setId(groupNode.getAttribute("id"));
				g.setName(groupNode.getAttribute("name"));
				
				groupList.add(g);
				
			}
				
			MSDocument.getInstance().setGruopList(groupList);
			
		}

		/**
		 * 解析车辆列表
		 */
		public static void AnalyzeGetTarget(Element msgBody) {
			new EventArgsGetSession();
			ArrayList<Target> targetList = new ArrayList<Target>();
			// T elements at any depth become targets; each attribute is copied as text without
			// checks.
			NodeList targetNodeList = msgBody.getElementsByTagName("T");
			for (int i = 0; i < targetNodeList.getLength(); i++) {
				Element targetNode = (Element) targetNodeList.item(i);
	
				Target t = new Target();
				t.setId(targetNode.getAttribute("id"));
				t.setUname(targetNode.getAttribute("name"));
				t.setSimno(targetNode.getAttribute("simno"));
				t.setDevno(targetNode.getAttribute("devno"));
				t.setGid(targetNode.getAttribute("gid"));
				t.setRegionId(targetNode.getAttribute("rg"));
				
				targetList.add(t);
			}
			
			MSDocument.getInstance().setTargetList(targetList);
		}
		
		/**
		 * 解析兴趣点分组
		 */
		public static void AnalyzeGetPoiGroup(Element msgBody) {
			ArrayList<MSUserPoiGroup> poiGroups = new ArrayList<MSUserPoiGroup>();
			NodeList poiGroupNodeList = msgBody.getElementsByTagName("PG");
			for (int i = 0; i < poiGroupNodeList.getLength(); i++) {
				Element poiGroupNode = (Element) poiGroupNodeList.item(i);
	
				MSUserPoiGroup group = new MSUserPoiGroup();
				group.setGroupId(poiGroupNode.getAttribute("id"));
				group.setGroupName(poiGroupNode.getAttribute("name"));
				group.setcSort(poiGroupNode.getAttribute("csort"));
				group.setRemark(poiGroupNode.getAttribute("remark"));
				
				poiGroups.add(group);
			}		
			MSDocument.getInstance().setUserPoiGroupList(poiGroups);
		}
		
		/**
		 * 解析兴趣点
		 */
		public static void AnalyzeGetPoi(Element msgBody) {
			ArrayList<MSUserPoiTbl> poiTbls = new ArrayList<MSUserPoiTbl>();
			NodeList poiNodeList = msgBody.getElementsByTagName("POI");
			for (int i = 0; i < poiNodeList.getLength(); i++) {
				Element poiNode = (Element) poiNodeList.item(i);
	
				MSUserPoiTbl poi = new MSUserPoiTbl();
				poi.setPoiId(poiNode.getAttribute("id"));
				poi.setPoiName(poiNode.getAttribute("name"));
				poi.setKindId(poiNode.getAttribute("kindid"));
				// A missing or non-numeric x or y makes parseInt throw a NumberFormatException,
				// which fails the whole reply through the last catch in AnalyzeResponse.
				poi.setLongitude(Integer.parseInt(poiNode.getAttribute("x")));
				poi.setLatitude(Integer.parseInt(poiNode.getAttribute("y")));
				poi.setGroupId(poiNode.getAttribute("gid"));
				poi.setRegionId(poiNode.getAttribute("rid"));
				poi.setRemark(poiNode.getAttribute("rmk"));
				
				poiTbls.add(poi);
			}		
			MSDocument.getInstance().setUserPoiTblList(poiTbls);
		}
	
		/**
		 * 解析最新位置
		 */
		public static void AnalyzeGetNewPos(Element msgBody) {
			EventArgsGetPos posEvent = new EventArgsGetPos();
			// POSLST is required; without it the next line throws, and the reply is reported as
			// "其它错误".
			Element posListNode = (Element) msgBody.getElementsByTagName("POSLST")
					.item(0);
			// An empty POSLST yields one placeholder position with id "1", no time and zero
			// coordinates, so the count below is 1 even though no fix arrived.
			if (posListNode.hasChildNodes() == false) {
				GpsPosition pos = new GpsPosition();
				pos.setID("1");
				pos.setgTime(null);
				pos.setStarNum("1");
				pos.setLongitude(0);
				pos.setLatitude(0);
				pos.setSpeed(0);
				pos.setDir(0);
				posEvent.PosList.add(pos);

				MSDocument.getInstance().setNewPos(pos);
			}
			if (posListNode.hasChildNodes()) {
				Log.v("qwe", "true");
			} else {
				Log.v("qwe", "false");
			}
			NodeList posNodeList = posListNode.getElementsByTagName("POSINFO");
			for (int i = 0; i < posNodeList.getLength(); i++) {
				Element posNode = (Element) posNodeList.item(i);
				String id = posNode.getAttribute("id");
				Date gTime = MakeXml.strToDate(posNode.getAttribute("gt"));
				String starNum = posNode.getAttribute("sn");
				String sts = posNode.getAttribute("sts");
				int longitude = Integer.parseInt(posNode.getAttribute("x"));
				int latitude = Integer.parseInt(posNode.getAttribute("y"));
				int speed = Integer.parseInt(posNode.getAttribute("v"));
				int dir = Integer.parseInt(posNode.getAttribute("dr"));
				GpsPosition pos = new GpsPosition();
				pos.setID(id);
				pos.setgTime(gTime);
				pos.setStarNum(starNum);
				pos.setLongitude(longitude);
				pos.setLatitude(latitude);
				pos.setSpeed(speed);
				pos.setDir(dir);
				pos.setStatus(sts);
				
				posEvent.PosList.add(pos);
				// Each fix overwrites newPos in turn, so after the loop it holds the last POSINFO;
				// when a navigation target is set, it receives every fix in order.
				MSDocument.getInstance().setNewPos(pos);
				System.out.println("目标动态车辆的位置改变");
				if(NaviTarget.getTarget() != null){
					NaviTarget.getTarget().setCurrentPos(pos);
				}
			}
			int posCount = posEvent.PosList.size();
			String countText = new StringBuilder().append(posCount).toString();

			Log.v("qwe", countText);
			// The event and its list are stored only after all positions are added, so MSDocument
			// never sees a partial list from this call.
			MSDocument.getInstance().setEp(posEvent);
			MSDocument.getInstance().setGpsPositions(posEvent.PosList);
		}
	
		/**
		 * 获取历史轨迹
		 */
		public static void AnalyzeGetHistory(Element msgBody){
			ArrayList<GpsPosition> posList = new ArrayList<GpsPosition>();
			if(posList != null){
				posList.clear();
		    }
			
			// Unlike the latest-position parser, an empty POSLST here gives an empty track with no
			// placeholder.
			Element posListNode=(Element)msgBody.getElementsByTagName("POSLST").item(0);
			NodeList posNodeList=posListNode.getElementsByTagName("POSINFO");
			int posCount=posNodeList.getLength();
			for (int i=0;i<posCount;i++){
			    Element posNode=(Element)posNodeList.item(i);
			    GpsPosition pos=new GpsPosition();
			    pos.setID(posNode.getAttribute("id"));
			    pos.setgTime(MakeXml.strToDate(posNode.getAttribute("gt"))); 
			    pos.setStarNum(posNode.getAttribute("sn"));
			    pos.setLongitude(Integer.parseInt(posNode.getAttribute("x")));
			    pos.setLatitude(Integer.parseInt(posNode.getAttribute("y")));
			    pos.setSpeed(Integer.parseInt(posNode.getAttribute("v")));
			    pos.setDir(Integer.parseInt(posNode.getAttribute("dr")));
			    
			    posList.add(pos);
			    
			    
			}
				
			MSDocument.getInstance().setPosList(posList);
		}
}
