/*
 * Holds the server addresses and web-service paths as mutable static strings. upBASEPATH reads the
 * host, HTTP port and TCP port from shared preferences when the network-config flag is set, and
 * the getters then build base addresses from those stored values. Each path constant starts with a
 * slash and has no host, so it needs such a base in front of it.
 */
package com.galsadex.emergency.constvalue;

import android.content.SharedPreferences;

import com.galsadex.emergency.SharedPreferencesHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpRequest {
	
	private static SharedPreferences sp;
	/**
	 * Set only inside upBASEPATH, and only when the config flag is true; until then ip, port and
	 * tcpPort stay null.
	 */
	private static String ip;
	private static String port;
	private static String tcpPort;
	//字母校验
    private static Pattern  p = Pattern.compile("([a-z]|[A-Z])");
	
    /**
     * Both upBASEPATH and getBASEPATH overwrite this, so reading the field directly gives whatever
     * the last of those calls built.
     */
    public static  String BASEPATH = "";
    public static  String BASEPATHIP= "";
	public static  String BASETCPPORT = "";
	//更新域名
	public static  String UPDATEPATH = "";
	
    //	最新研讨病例信息列表
  	public static String GETSOSCURRENTLIST = "/APPService/WebServiceForApp.asmx/GetSOSCurrentList";
  	
  	//	历史研讨病例列表
  	public static String GETHISTORYSOSLIST = "/APPService/WebServiceForApp.asmx/GetHistorySOSList";
  	
  	//创建SOS接口Android
  	public static String CREATESOSEX = "/APPService/WebServiceForCreateSOS.asmx/CreateSOSEx";
  	
  	//	获取医院列表
  	public static String GETHOSPITALLIST = "/APPService/WebServiceForApp.asmx/GetHospitalList";
    
  	//	获取医生列表
  	public static String GETDOCLISTBYHOSPITALID = "/APPService/WebServiceForApp.asmx/GetDocListByHospitalID";
  	
    //	根据docid获取被授权医院列表
	public static String GETHOSPITALLISTBYDOCID = "/APPService/WebServiceForApp.asmx/GetHospitalListByDocid";

	//	根据docid获取医生个人信息
	public static String  GETDOCINFO = "/APPService/WebServiceForApp.asmx/GetDocInfo";

	//	根据docid获取医生医院信息列表
	public static String  GetHospitalOrgInfoListByDocID = "/APPService/WebServiceForApp.asmx/GetHospitalOrgInfoListByDocID";
    
	//更新医生个人信息
	public static String  UPDATEDOCINFO =  "/APPService/WebServiceForApp.asmx/UpdateDocInfo";
	
	//更新用户修改的密码
	public static String  UPDATEDOCPASS =  "/APPService/WebServiceForApp.asmx/UpdateDocPass";
	
	//	获取SOS的详细信息
	public static String  GETAEMERGENCYINFO =  "/APPService/SOSInfoService.asmx/GetAEmergencyInfo";
	
	//	医生登录
	public static String  DOCTORNAMELOGIN = "/APPService/WebServiceForLogin.asmx/DoctorNameLogin";
	
	public static String  DOCTORNAMELOGOUT = "/APPService/WebServiceForLogin.asmx/DoctorLogout";
	
	public static String GETMSGTOTALNUMBER = "/APPService/SOSInfoService.asmx/GetMsgTotalNumber";
	
	public static String GETDOCLISTBYSOSID =  "/APPService/SOSInfoService.asmx/GetDocListBySOSID";
	
	public static String  GETASOSMSGLIST =  "/APPService/SOSInfoService.asmx/GetASOSMsgList";
	
	//tcp接口
	public static String  WEBSERVICEFORTCP =  "/APPService/SOSInfoService.asmx/WebserviceForClient";

	//患者出院提醒
	public static String  FREEREMINDMESSAGE =  "/APPService/WebServiceForApp.asmx/FreeRemindMessage";

	//获取患者信息
	public static String  GETPATENTINFO =  "/APPService/WebServiceForApp.asmx/GetSOSInfo";
	
	public static String  GETVERSION =  "/JiJiuAPP/updateinfo.xml";
	
	//会诊列表
	public static String  OVERVIEWOFCHAT =  "/APPService/SOSinfooverview.aspx";
	//判断字符串是否为域名（含有字母）
	public static boolean isDomain(String email){
		
	    // find() succeeds on the first ASCII letter anywhere in the text, so any name containing a
	    // letter gives true and a string of only digits and dots gives false.
	    Matcher matcher = p.matcher(email);
	    return matcher.find();
	}
	public static void upBASEPATH(){
		sp = SharedPreferencesHelper.getInstance().getsp();
		// The getString defaults apply only to keys missing while the flag is set; with the flag
		// false or absent, nothing here changes.
		if(sp.getBoolean("isNetConfig", false)){
			ip = sp.getString("ip", "203.0.113.1");
			port = sp.getString("port", "8169");
			tcpPort = sp.getString("tcpPort", "8190");
			BASEPATH = "http://"+ip+":"+port;
			BASETCPPORT = tcpPort;
		}
	}
	public static String getUPDATEPATH() {
		// A fixed host is assigned on every call, so any value written to UPDATEPATH elsewhere is
		// replaced before it is returned.
		UPDATEPATH = "http://update.example:8666";
		return UPDATEPATH;
	}

	public static String getBASEPATH() {
		// Rebuilt from ip and port on each call, which only upBASEPATH fills, so it must run
		// first.
		BASEPATH = "http://"+ip+":"+port;
		return BASEPATH;
	}
	
	public static String getBASEPATHIP() {
		// Same host as getBASEPATH, with no port appended.
		BASEPATHIP = "http://"+ip;
		return BASEPATHIP;
	}
	public static String getBASETCPPORT() {
		return BASETCPPORT;
	}
	public static String getIp(){
		return ip;
	}
	public static boolean isCommon(){
		// Returns true on every call.
		return true;
	}
}
