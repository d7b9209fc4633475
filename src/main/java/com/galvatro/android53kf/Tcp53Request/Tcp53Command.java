/*
 * Gathers the protocol command names as string constants: the first group is what the client sends
 * to the server, the second what the server sends back, and the last block serves dedicated
 * queueing. Callers compare a parsed command with these values through equals. The keep-alive
 * factory does this with GET and IVT when it checks for a heartbeat reply, and it writes GET into
 * the cmd field of the heartbeat it sends.
 */
package com.galvatro.android53kf.Tcp53Request;

/**
 * Every member is a public static final String, so callers read the values straight from the class
 * without creating an instance.
 */
public class Tcp53Command {
	//向服务器发送的命令
	/** 退出登录*/
	public static final String QUIT = "QUIT";
	
	/** 获取未接受消息个数*/
	public static final String SQST = "SQST";
	/** 获取留言条数*/
	public static final String LMSG = "LMSG";
	/** 上传用户详情(地点)*/
	public static final String QCD = "QCD";
	/** 获取用户信息*/
	public static final String PDT = "PDT";
	/** 删除留言*/
	public static final String DELR = "DELR";
	
	/** 是否已经登录*/
	public static final String LOK = "LOK";
	/** 获取客服的排队情况*/
	public static final String LOSS = "LOSS";
	
	/** 更新追踪号码*/
	public static final String CCDT = "CCDT";
	/** 获取用户的追踪号码*/
	public static final String GETT = "GETT";
	/** 转人工*/
	public static final String LGC = "LGC"; 
	/** 修改密码 */
	public static final String EUSR = "EUSR"; 
	/** 获取客服分组和状态的数据 */
	public static final String GAI = "GAI"; 
	/** 转接用户 */
	public static final String TOSWH = "TOSWH"; 
	/** 获取队列12173数量  */
	public static final String IQST = "IQST";
	/** 专接排队 */
	public static final String TOQST = "TOQST"; 
	/** 专接排队 */
	public static final String FBK = "FBK"; 
	
	/**
	 * These eight outgoing commands carry no description; each value is the same text as its
	 * constant name, so CCOL is sent as "CCOL".
	 */
	public static final String CCOL = "CCOL";
	public static final String CLM = "CLM";
	public static final String CLNK = "CLNK";
	public static final String EDT = "EDT";
	public static final String QLM = "QLM";
	public static final String QUSR = "QUSR";
	public static final String RLM = "RLM";
	public static final String TGET = "TGET";
	
	
	//服务器返回的数据
	/** 客户通知客服，客服没有响应 */
	public static final String LOT = "LOT";
	/** 服务器不能正常回复 */
	public static final String ACC = "ACC";
	/** 接入一个会话*/
	public static final String ACL = "ACL";
	/** 问候*/
	public static final String GET = "GET";
	/** 断开连接 */
	public static final String COT = "COT";
	/** 加载首次问题 */
	public static final String SWI = "SWI";
	/** 转回*/
	public static final String STE = "STE";
	/** 通知客服给用户编号 */
	public static final String STQ = "STQ";
	/** 客服上线 */
	public static final String ILGI = "LGI";
	public static final String ILGS = "LGS";
	/**
	 * ILOT holds the same text as LOT, so a command parsed as "LOT" equals both constants and a
	 * comparison cannot tell which one was meant.
	 */
	public static final String ILOT = "LOT";
	/** 有客户开始提问 */
	public static final String QST = "QST";
	/** 转接 */
	public static final String RQST = "RQST";
	
	/** 设置客服的离线在线状态*/
	public static final String IVT = "IVT";
	/** 获取分组名和分组id数据 */
	public static final String SRV = "SRV";
	/** 获取用户登录信息的数据 */
	public static final String VUSR = "VUSR";
	/** 获取登录号码*/
	public static final String ULN = "ULN";
	/** 获取歌名的数据 */
	public static final String VDT = "VDT";
	/** 登录过后返回客服信息*/
	public static final String UORI = "UORI";
	/** 点击目录返回给服务器的参数*/
	public static final String CLOK = "CLOK";
	/** 获取用户追踪号*/
	public static final String CULN = "CULN";
	/** 获取服务器的应答*/
	public static final String NCO = "NCO";
	/** 注册用户*/
	public static final String AUSR = "AUSR";
	/** 获取账号信息*/
	public static final String ACOM = "ACOM";
	/** 咨询*/
	public static final String QCOM = "QCOM";
	/** 来自用户的信息*/
	public static final String CSRV = "CSRV";
	/** 用户积分*/
	public static final String CSGET = "CSGET";
	/** 用户的等级信息等*/
	public static final String LEV = "LEV";
	/** 超时检测*/
	public static final String AQST = "AQST";
	// 以下是 专接用到的命令
	/** 专接排队 命令*/
	public static final String SIGN = "SIGN";
	/** 向服务器发送客服的6D值*/
	public static final String LGN = "LGN";
	/** 获取分组状态*/
	public static final String SUI = "SUI";
	/** 在线聊天的时候检查是否为有效用户*/
	public static final String GUI = "GUI";
	/** 获取客服列表*/
	public static final String ILST = "ILST";
	/** 分配接入会话*/
	public static final String ISWI = "ISWI";
	/** 获取客服列表*/
	public static final String ISWH = "ISWH";
	/** 转接会话时用的*/
	public static final String ISWO = "ISWO";
	/** 转接功能时收到的消息*/
	public static final String ISRT = "ISRT";

}
