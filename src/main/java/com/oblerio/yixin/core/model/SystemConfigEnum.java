/*
 * Enumerates configuration entries, each identified by a module, catalog and name triple. Every
 * constant here uses the module "html5", and the catalogs group entries such as help, agreement,
 * healthRecord and payment. Only the three strings are stored, and the setters can change them at
 * runtime.
 */
package com.oblerio.yixin.core.model;

public enum SystemConfigEnum {
	/**
	 * 睡眠记录
	 */
	QueryHealthSleepTime("html5", "healthRecord", "queryHealthSleepTime"),
    /**
     * Shares the healthRecord catalog with QueryHealthSleepTime and RecordHealthState, so entries
     * in one catalog are told apart only by name.
     */
    RecordSleep("html5","healthRecord","recordSleep"),
	AccountCashDetail("html5", "payment", "accountCashDetail"),
    /*家人相关信息-个人账户*/
    RelativesAccount("html5", "appointModel", "relativesAccount"),
    AppointRecordList("html5", "appointModel", "appointRecordList"),
	UserAgreement("html5","agreement","userAgreement"),
	SignDoctorAgreement("html5","agreement","signDoctorAgreement"),
	SignAgreement("html5","agreement","signAgreement"),
	SignDoctorInput("html5","agreement","signDoctorInput"),
	HelpAndProblem("html5","help","helpAndProblem"),
	AppHelp("html5","help","appHelp"),
	GETREDPACKET("html5","redPacket","getRedPacket"),
	GetPublicHealthList("html5","publicHealth","getPublicHealthList"),
	/**
	 * The constant is PointMall but its stored name is "pointsMall", so any string matching must
	 * use getName().
	 */
	PointMall("html5","points","pointsMall"),
	Prescription("html5","patientModel","prescription"),
	IntegralStrategyHelp("html5","help","integralStrategyHelp"),
	MagitorHelp("html5","help","magitorHelp"),
	KnowledgeHome("html5","knowledge","knowledgeHome"),
	HelpAndFeedback("html5","help","helpAndFeedback"),
	/**
	 * 记录体征.
	 */
	RecordHealthState("html5","healthRecord","healthStatus")
	,LiveStatistics("html5","live","statistics"),
	ContactUs("html5","help","contactUs"),
	OnlineClinicInvitePatients("html5","onlineClinic","invitePatients"),
	InsuranceZone("html5","personalCenter","insuranceZone"),
	/**
	 * 高清视频介绍.
	 */
	EkaIntro("html5","ykVideo","ykVideo"),
	/**
	 * 取片规则.
	 */
	EkaRule("html5","dtRule","dtRule"),
	/**
	  * 远程会诊报告页.
      */
	RemoteConsultReport("html5","remoteConsultation","report"),
	/**
	 * 投诉建议.
	 */
	Complaint("html5", "help", "complaint"),
	/**
	 * 消息自动阅读配置.
	 */
	AutoReadSetting("html5","read","zxlx"),
	/**
	 * App投诉建议.
	 */
	ComplaintForApp("html5", "help", "complaintForApp")

	;



	private String module;
	private String catalog;
	private String name;
	
	private SystemConfigEnum(String module, String catalog, String name) {
		this.module = module;
		this.catalog = catalog;
		this.name = name;
	}
	public String getModule() {
		return module;
	}
	/**
	 * Enum constants are process-wide singletons, so these setters change the triple for every
	 * caller at once.
	 */
	public void setModule(String module) {
		this.module = module;
	}
	public String getCatalog() {
		return catalog;
	}
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}
	/**
	 * getName returns the configured string, not the enum's built-in name(). For example,
	 * AppHelp.getName() is "appHelp" while AppHelp.name() is "AppHelp".
	 */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
