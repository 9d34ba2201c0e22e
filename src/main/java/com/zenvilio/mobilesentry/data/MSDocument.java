/*
 * Holds application-wide state in one eagerly created instance reached through getInstance: login
 * and session data, target and position lists, map points, intervals and the data service address.
 * Other classes store results here and read them later; MakeXml reads the login result when
 * building session and target requests, and QCSendThread reads the service address before every
 * post. Getters hand out the stored objects themselves, so changing a returned list changes the
 * shared state. Account, password and the remember flag live separately in the private "QC" shared
 * preferences file.
 */
package com.zenvilio.mobilesentry.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

//系统数据实体
public class MSDocument {
	/**
	 * Created once at class load, so getInstance never returns null and every caller shares the
	 * same fields.
	 */
	private static MSDocument instance = new MSDocument();
	
	//百度地图中长按地图时的点
	private GeoPoint geoPointOnMapLongClick;
	
	public GeoPoint getGeoPointOnMapLongClick() {
		return geoPointOnMapLongClick;
	}

	public void setGeoPointOnMapLongClick(GeoPoint geoPointOnMapLongClick) {
		this.geoPointOnMapLongClick = geoPointOnMapLongClick;
	}

	//用户组POI分组
	private ArrayList<MSUserPoiGroup> userPoiGroupList=new ArrayList<MSUserPoiGroup>();
	
	public ArrayList<MSUserPoiGroup> getUserPoiGroupList() {
		return userPoiGroupList;
	}

	public void setUserPoiGroupList(ArrayList<MSUserPoiGroup> userPoiGroupList) {
		this.userPoiGroupList = userPoiGroupList;
	}

	//用户POI数据
	private ArrayList<MSUserPoiTbl> userPoiTblList=new ArrayList<MSUserPoiTbl>();
	
	public ArrayList<MSUserPoiTbl> getUserPoiTblList() {
		return userPoiTblList;
	}

	public void setUserPoiTblList(ArrayList<MSUserPoiTbl> userPoiTblList) {
		this.userPoiTblList = userPoiTblList;
	}

	//从QC平台获取的第一级分组数据
	private ArrayList<MSGroup> gruopList;
	
	public ArrayList<MSGroup> getGruopList() {
		return gruopList;
	}

	public void setGruopList(ArrayList<MSGroup> gruopList) {
		this.gruopList = gruopList;
	}

	//从QC平台获取的登录数据
	private MSLoginResult result;
	
	public MSLoginResult getResult() {
		return result;
	}

	public void setResult(MSLoginResult result) {
		this.result = result;
	}

	//最终展现给用户的目标对象
	private ArrayList<Target> finalTargetList;

	public ArrayList<Target> getFinalTargetList() {
		return finalTargetList;
	}

	public void setFinalTargetList(ArrayList<Target> finalTargetList) {
		this.finalTargetList = finalTargetList;
	}

	//数据服务地址
	private String urlAddress;
	
	public String getUrlAddress() {
		return urlAddress;
	}

	public void setUrlAddress(String urlAddress) {
		this.urlAddress = urlAddress;
	}

	//分别是轨迹跟踪、定位时的刷新时间间隔（单位秒）及周边监控的半径（单位米）
	private int monitorInterval;
	private int locInterval;
	private int nearArea;
	
	public int getMonitorInterval() {
		return monitorInterval;
	}

	public void setMonitorInterval(int monitorInterval) {
		this.monitorInterval = monitorInterval;
	}

	public int getLocInterval() {
		return locInterval;
	}

	public void setLocInterval(int locInterval) {
		this.locInterval = locInterval;
	}

	public int getNearArea() {
		return nearArea;
	}

	public void setNearArea(int nearArea) {
		this.nearArea = nearArea;
	}

	//主地图上的焦点
	private GeoPoint focusPoint;
	
	
	public GeoPoint getFocusPoint() {
		return focusPoint;
	}

	public void setFocusPoint(GeoPoint focusPoint) {
		this.focusPoint = focusPoint;
	}

	//自己定位的坐标
	private GeoPoint locPoint;
	
	public GeoPoint getLocPoint() {
		return locPoint;
	}

	public void setLocPoint(GeoPoint locPoint) {
		this.locPoint = locPoint;
	}

	/**
	 * There is no reset, so stored values last as long as the class stays loaded.
	 */
	public static MSDocument getInstance(){
		
		return instance;
	}
	
	/**
	 * Created once and has no setter, so every caller works on the same settings object.
	 */
	private MSUserSet userSet=new MSUserSet();
	
	public MSUserSet getUserSet() {
		return userSet;
	}

	private String userName;
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Separate from the session id inside result; MakeXml's session and target requests put
	 * result's id in the body and only the passed id in the header.
	 */
	private String sessionId;
	
	private String id;
	
	private String simNo;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSimNo() {
		return simNo;
	}

	public void setSimNo(String simNo) {
		this.simNo = simNo;
	}
	
	public String getDevNo() {
		return devNo;
	}

	public void setDevNo(String devNo) {
		this.devNo = devNo;
	}

	private String devNo;
	
	
	public GpsPosition getNewPos() {
		return newPos;
	}

	public void setNewPos(GpsPosition newPos) {
		this.newPos = newPos;
	}

	private GpsPosition newPos;
	
	/**
	 * The password is written whatever isRemember is, so readers must check ReadIsRemember before
	 * using it. commit writes synchronously.
	 */
	public void SaveUserPwd(Context c, String account, String password, boolean isRemember){
		SharedPreferences userConfig = c.getSharedPreferences("QC", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userConfig.edit();
		
		editor.putString("QCUSERNAME",account);
		editor.putString("QCPASSWORD",password);
		
		if(isRemember) //如果记住密码，则将标志设为T
			editor.putString("QCISREMEMBER","T");
		else //否则设为F
			editor.putString("QCISREMEMBER","F");
		
		editor.commit();
	}
	
	/**
	 * This and ReadPassword return an empty string when nothing has been saved.
	 */
	public String ReadAccount(Context c){
		SharedPreferences userConfig = c.getSharedPreferences("QC", Context.MODE_PRIVATE);
		String account= userConfig.getString("QCUSERNAME", "");
		
		return account;
	}
	
	public String ReadPassword(Context c){
		SharedPreferences userConfig = c.getSharedPreferences("QC", Context.MODE_PRIVATE);
		String password=userConfig.getString("QCPASSWORD", "");
		
		return password;
	}
	
	/**
	 * A missing flag defaults to "F", and any value other than exactly "T" reads as false.
	 */
	public boolean ReadIsRemember(Context c)
	{
		SharedPreferences userConfig = c.getSharedPreferences("QC", Context.MODE_PRIVATE);
		String rememberFlag=userConfig.getString("QCISREMEMBER", "F");
		
		if(rememberFlag.equals("T"))
			return true;
		else
			return false;
	}
	
	/**
	 * Each setter here and below replaces the stored reference; nothing is merged or copied.
	 */
	private QCSendResult sr;
	
	public QCSendResult getSr() {
		return sr;
	}

	public void setSr(QCSendResult sr) {
		this.sr = sr;
	}

	private EventArgsLogin e;
	
	public EventArgsLogin getE() {
		return e;
	}

	public void setE(EventArgsLogin e) {
		this.e = e;
	}
	
	private EventArgsGetSession eg;

	public EventArgsGetSession getEg() {
		return eg;
	}

	public void setEg(EventArgsGetSession eg) {
		this.eg = eg;
	}
	
	private EventArgsGetPos ep;
	
	public EventArgsGetPos getEp() {
		return ep;
	}

	public void setEp(EventArgsGetPos ep) {
		this.ep = ep;
	}
	
	private ArrayList<GpsPosition> posList;

	public ArrayList<GpsPosition> getPosList() {
		return posList;
	}

	public void setPosList(ArrayList<GpsPosition> posList) {
		this.posList = posList;
	}
	
	private ArrayList<Target> targetList;
	
	public  ArrayList<Target> getTargetList() {
		return targetList;
	}

	public void setTargetList( ArrayList<Target> targetList) {
		this.targetList = targetList;
	}
	
	//单目标跟踪轨迹页面选中的目标
	private Target selectTarget;
	
	public Target getSelectTarget() {
		return selectTarget;
	}

	public void setSelectTarget(Target selectTarget) {
		this.selectTarget = selectTarget;
	}
	
	//目标历史轨迹
	private ArrayList<GpsPosition> gpsPositions=new ArrayList<GpsPosition>();

	public ArrayList<GpsPosition> getGpsPositions() {
		return gpsPositions;
	}

	public void setGpsPositions(ArrayList<GpsPosition> gpsPositions) {
		this.gpsPositions = gpsPositions;
	}
	
	//当前区域名称
	private String region;
	
	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	//当前区域ID
	private String groupId;
	
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
