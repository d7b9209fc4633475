/*
 * Sends form-encoded POST requests on a new background thread per call and returns each reply to
 * the thread that built the client, through one Handler keyed by a request code in Message.what.
 * The worker thread posts the response body, or ERROR when httpBeginPost yields null.
 * handleMessage then either acts on the reply itself, with toasts, screen changes, download
 * messages or stored settings, or hands the body to whichever CallBackListener or
 * AccountGetListener is registered. A password login with status 4001 continues into doWithLogin,
 * which writes the account, department, worker and connection details into ConfigManger keys,
 * starts the connection services and opens the main screen. The listeners and passIsError are
 * single instance fields shared by every request in flight, so a listener set for one request also
 * receives the callbacks of later requests until it is replaced.
 */
package com.galvatro.android53kf.http53client;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.GroupInfo;
import com.galvatro.android53kf.SqlliteDB.Entities.Userinfo;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Service.DownBtnClickListener;
import com.galvatro.android53kf.Tcp53Service.DownloadUnit;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.Tcp53Service.Tcp53ConnectService;
import com.galvatro.android53kf.activity.loginmodule.Login;
import com.galvatro.android53kf.activity.loginmodule.Reg_complete_info;
import com.galvatro.android53kf.activity.loginmodule.ResetPassWord;
import com.galvatro.android53kf.activity.loginmodule.ValidationPhone;
import com.galvatro.android53kf.activity.main.Main53kf;
import com.galvatro.android53kf.log.CrashApplication;
import com.galvatro.android53kf.log.Log;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Constants;
import com.galvatro.android53kf.unit.DownResMessage;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.widget.DialogBychuanshao;
import com.kf.companycontact.entity.CompanyInfo;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Http53PostClient {
	public static final String URLlogin = "http://login.im.helpdesk.example:8081";
	public final static String CRM_OPEN_ADDRESS = "http://www.helpdesk.example/index.php?controller=kf_redirect&from=saas&token=";
	public final static String CRM_INTR_ADDRESS = "http://www.helpdesk.example/crm.html";

	/**
	 * CrmUrl ends with "&" and each action string ends with "key=", so a full address is CrmUrl,
	 * then one action, then the key value.
	 */
	public static final String CrmUrl = "http://crm.helpdesk.example/interface/index.php?controller=mobile&";
	public static final String addCrm = "action=addCustomer&key=";
	public static final String updateCrm = "action=editCustomer&key=";
	public static final String getCrm = "action=getCustomer&key=";

	public final static String EMAIL_VERY_ADDRESS = "http://www.helpdesk.example/interface/index.php?controller=forget_password&key=";
	private final static String TAG = Http53PostClient.class.getSimpleName();

	public static final String Scan2Login_URL = "http://kf2.chatdesk.example/KfAuth/CustomLogin/checkQrCodeLogin";
	public static final String BindPhone_URL = "http://kf2.chatdesk.example/KfAuth/CustomLogin/phoneBinding";

	public static final String URL_Upload_Voice = "http://kf3.chatdesk.example/upload/file";
	public static final String URL_Upload_Img = "http://kf3.chatdesk.example/upload/img";

	public static final String SaasTimeUrl = "http://newsaas.helpdesk.example/saas/time";
	public static final String LoginNewUrl = "http://kf2.chatdesk.example/app/login";
	public static final String SaasUrlLGI = "http://newsaas.helpdesk.example/saas";


	public static final String URL_Get_CommonState = "http://kf2.chatdesk.example/app/human/commonStatement";
	public static final String URL_Get_OnLineWorker = "http://kf2.chatdesk.example/app/human/getOnlineWorker";
	public static final String URL_Get_UpdateWorkerInfo = "http://kf2.chatdesk.example/app/human/updateWorkerInfo";

	/**
	 * These codes travel as Message.what from execute to handleMessage, which switches on them;
	 * ERROR is the code execute substitutes when httpBeginPost returns null, and FBK is also
	 * passed as arg1 to mark the password-recovery flow.
	 */
	public static final int REA = 1003;//注册第一步
	public static final int VEF = 1002;//注册验证验证码
	public static final int APY = 1001;//发送验证码
	public static final int ERROR = 1000;//提示错误
	public static final int REG = 1004;// 完善账号信息
	public static final int LGN = 1005; // 账号密码登录
	public static final int FGT = 1006; // 忘记密码
	public static final int PWD = 1007; // 找回密码
	public static final int REF = 1008; // 第一步 发送验证码
	public static final int CVI = 1009; // 版本号
	public static final int FBK = 1010; // 意见反馈
	public static final int EPWD = 1011;//邮箱找回密码
	public static final int LGI = 1012;//	SaaS 登录
	public static final int LGTIP = 1015;
	public static final int OSN = 1016;
	public static final int CSN = 1017;
	public static final int GST = 1018;//获取时间差
	public static final int GTQ = 1019;
	public static final int VTQ = 1020;
	public static final int SPW = 1021;//	设置安全问题
	public static final int CRMG = 1022;//	CRM 接口-获取客户信息
	public static final int CRMA = 1023;//	CRM 接口-添加客户信息
	public static final int CRMU = 1024;//	CRM 接口-修改客户信息
	public static final int LOGI = 1025;//	SaaS 登录
	public static final int GTV = 1026;
	public static final int VTV = 1027;
	public static final int EVY = 1028;//邮箱找回密码-验证邮箱
	public static final int TTO = 1029;
	public static final int UPI = 1030;
	public static final int GOW = 1031;
	public static final int SCAN2LGI = 1444;//Q码登录
	public static final int BINDPHONE = 1445;//手机号绑定

	private Context context;
	/**
	 * Shared instance made by getInitialize; once it exists, later calls ignore their Context
	 * argument and keep using the first one.
	 */
	private static Http53PostClient http53PostClient;
	private SqlDbMethod dbMethod;
	private ConfigManger configManger;
	private Handler handler;
	private LoginListener mLoginListener;
	private AccountGetListener mAccountGetListener;
	private CallBackListener callBackListener;
	private HashMap<String, String> tempHashMap = new HashMap<String, String>();

	/**
	 * Progress dialog shown by the four-argument execute and dismissed after every handled
	 * message, including early returns.
	 */
	private DialogBychuanshao dialogBychuanshao;
	/**
	 * Set to true by httpBeginPost on HTTP 404, 406 or 420 and by login status 4002, and reset
	 * only by login status 4001; the ERROR branch reads it to choose which toast to show and
	 * whether mLoginListener.onError runs.
	 */
	private boolean passIsError = false;
	private CrashApplication crashApplication = CrashApplication.getApplicationInstance();

	/**
	 * Lazily creates the shared client on the first call; the Handler inside binds to the Looper
	 * of the calling thread, so the first call has to come from a thread that has one, normally
	 * the main thread.
	 */
	public static Http53PostClient getInitialize(Context context) {
		com.galvatro.android53kf.unit.Log.logD(TAG, "getInitialize-one");
		if (http53PostClient == null) {
			http53PostClient = new Http53PostClient(context);
			com.galvatro.android53kf.unit.Log.logD(TAG, "getInitialize:" + http53PostClient);
		}
		return http53PostClient;
	}

	/**
	 * Leaves context, handler, dbMethod and the dialog null, so only helpers that touch none of
	 * them, such as getHttp53Response or parseJson_togroup, can be used on this instance.
	 */
	public Http53PostClient() {
	}

	public Http53PostClient(Context context) {
		this.context = context;
		dbMethod = SqlDbMethod.getInstance(context);
		configManger = ConfigManger.getInstance(context);
		dialogBychuanshao = new DialogBychuanshao(context, R.style.CustomProgressDialog, DialogBychuanshao.PROGRESSDIALOG, true);
		// A Handler built with no arguments attaches to the current thread's Looper, which is how
		// worker-thread results come back to this thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					Http53Response http53Response = null;
					// Codes not in this list get a standard reply and are read through Gson as
					// Http53Response first; the listed codes carry other JSON shapes or go raw to
					// a listener. A body Gson cannot read is shown as a toast and nothing else
					// runs.
					if (msg.obj != null && msg.what != BINDPHONE && msg.what != SCAN2LGI && msg.what != LGI && msg.what != LOGI && msg.what != CSN && msg.what != OSN && msg.what != GTQ && msg.what != VTQ && msg.what != EPWD && msg.what != CRMG && msg.what != CRMA && msg.what != CRMU && msg.what != GTV && msg.what != SPW && msg.what != VTV && msg.what != EVY && msg.what != TTO && msg.what != UPI && msg.what != GOW && msg.what != GST) {
						try {
							http53Response = getHttp53Response(msg.obj.toString());
						} catch (JsonSyntaxException e) {
							Filestool.ShowToast(context, msg.obj.toString());
							return;
						}
						// Status 9999 means a server error for any parsed code: the handler
						// toasts, tells mLoginListener and returns before the switch; the finally
						// block still dismisses the dialog.
						if (http53Response.getStatus_code().equals("9999")) {
							Filestool.ShowToast(context, "服务器错误!");
							if (mLoginListener != null) {
								mLoginListener.onError(msg.what);
							}
							return;
						}
					}

					switch (msg.what) {
						// execute never sets obj when it posts ERROR, so onFailure runs only for
						// an ERROR message that carries a body.
						case ERROR:
							if (msg.obj != null && callBackListener != null) {
								callBackListener.onFailure(ERROR, msg.obj.toString());
							}
							if (passIsError == false) {
								Filestool.ShowToast(context, "网络不给力，亲！");
								if (mLoginListener != null) {
									mLoginListener.onError(msg.what);
								}
							} else {
								Filestool.ShowToast(context, "失败!");
							}

							break;
						// Status 2001 means the verification code was sent, so the phone
						// validation screen opens.
						case APY:
							if (msg.obj != null) {

								Filestool.ShowToast(context, http53Response.getDetail().getInfo());
								if (http53Response.getStatus_code().equals("2001")) {
									Intent intent = new Intent(context, ValidationPhone.class);
									context.startActivity(intent);
								}
							}
							break;
						// On status 2101, arg1 from the four-argument execute decides the next
						// screen: FBK leads to password reset, any other value to completing the
						// registration.
						case VEF:

							if (msg.obj != null) {

								Filestool.ShowToast(context, http53Response.getDetail().getInfo());
								if (http53Response.getStatus_code().equals("2101")) {
									if (msg.arg1 == FBK) {
										Intent intent = new Intent(context, ResetPassWord.class);
										context.startActivity(intent);
									} else {
										Intent intent = new Intent(context, Reg_complete_info.class);
										context.startActivity(intent);
									}
								}
							}
							break;
						// Both steps only show the server's info text.
						case REA:
						case REF:
							if (msg.obj != null) {
								Filestool.ShowToast(context, http53Response.getDetail().getInfo());
							}
							break;
						// Status 2201 is relayed to the registration screen through its static
						// handler, which is expected to be live.
						case REG:
							if (msg.obj != null) {
								Filestool.ShowToast(context, http53Response.getDetail().getInfo());
								if (http53Response.getStatus_code().equals("2201")) {
									Reg_complete_info.getReg_complete_info_Handler().sendEmptyMessage(REG);
								}
							}
							break;
						// Status 4001 marks the stored row for the current account as in use,
						// keeping its other columns, and saves the TCP address, port and token
						// from the reply before doWithLogin parses the full body. A non-numeric
						// port makes Integer.valueOf throw into the outer catch, so doWithLogin is
						// skipped.
						case LGN:
							if (msg.obj != null) {
								if (http53Response.getStatus_code().equals("4001")) {
									passIsError = false;
									List<Userinfo> userinfoList = dbMethod.SelectSQL("select * from Userinfo where account =?", new String[]{configManger.getString("Account")}, new Userinfo());
									if (userinfoList != null && userinfoList.size() > 0) {
										dbMethod.execSQL("update Userinfo set password =?, IsUsed =?, status_type=?, add_time=?  where account =?", new String[]{userinfoList.get(0).getPassword(), "1", userinfoList.get(0).getStatus_type(), userinfoList.get(0).getAdd_time(), userinfoList.get(0).getAccount()});
									}

									configManger.setString("TCP_ServiceAdress", http53Response.getDetail().getServerAddress());
									configManger.setInt("TCP_port", Integer.valueOf(http53Response.getDetail().getPort()));
									configManger.setString("TCP_serviceToken", http53Response.getDetail().getToken());
									// 保存工号信息，启动服务和主页面
									doWithLogin(msg.obj.toString());
								} else if (http53Response.getStatus_code().equals("4002")) {
									// 账号密码错误或不存在
									passIsError = true;
									Filestool.ShowToast(context, http53Response.getDetail().getInfo());
									Intent mainActivityIntent = new Intent(context, Login.class);
									context.startActivity(mainActivityIntent);
								}
							}
							break;
						// Status 3001 opens phone validation; the FBK extra tells that screen it
						// is in the forgotten-password flow instead of registration.
						case FGT:
							if (msg.obj != null) {
								Filestool.ShowToast(context, http53Response.getDetail().getInfo());

								if (http53Response.getStatus_code().equals("3001")) {
									Intent intent = new Intent(context, ValidationPhone.class);
									if (msg.arg1 == FBK) {
										intent.putExtra("HTTP_FGT_PASSWORD_KEY", FBK);
									}
									context.startActivity(intent);
								}
							}
							break;
						// Status 3201 is relayed to the reset screen's static handler.
						case PWD:
							if (msg.obj != null) {
								Filestool.ShowToast(context, http53Response.getDetail().getInfo());

								if (http53Response.getStatus_code().equals("3201")) {

									ResetPassWord.getResetPasswordHandler().sendEmptyMessage(PWD);
								}
							}
							break;
						// appVersion is read before the status is checked, so a reply without
						// detail.appVersion throws into the catch below even when the status is
						// not 10000.
						case CVI:
							if (msg.obj != null) {
								try {
									JSONObject jsonObject = new JSONObject(msg.obj.toString());
									String appVersion = jsonObject.getJSONObject("detail").getString("appVersion");
									if (http53Response.getStatus_code().equals("10000")) {

										// Equal versions only broadcast that the app is current;
										// any other version needs the download handler to exist,
										// or the user is told to retry.
										if (Filestool.getVerion(context).equals(appVersion)) {
											Intent intent = new Intent("53kf.action.alreadyNew");
											context.sendBroadcast(intent);
										} else {
											if (DownBtnClickListener.getHandler() != null) {
												// The id of the last app download is looked up
												// first: a download still running ends handling
												// here, a finished one for the same version is
												// offered for install with its file URI and flag 0,
												// and otherwise a new download of downloadUrl to the
												// temp path is requested with flag 1.
												long appDwonId = configManger.getLong("AppDownId");
												DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
												HashMap<String, String> mhashMap = DownloadUnit.getAppVersion(context, downloadManager, appDwonId);
												if (mhashMap != null && Integer.valueOf(mhashMap.get("status")) == DownloadManager.STATUS_RUNNING) {
													return;
												} else if (mhashMap != null && mhashMap.get("versionName").equals(appVersion) && Integer.valueOf(mhashMap.get("status")) == DownloadManager.STATUS_SUCCESSFUL) {

													DownResMessage downResMessage = new DownResMessage(null, mhashMap.get("fileUri"), 0);
													Message message = DownBtnClickListener.getHandler().obtainMessage(105, downResMessage);
													DownBtnClickListener.getHandler().sendMessage(message);
												} else {
													String append = jsonObject.getJSONObject("detail").getString("downloadUrl");

													String url = "http://image.im.helpdesk.example" + File.separator + append;
													Log.d("dowload", "url:" + url);
													DownResMessage downResMessage = new DownResMessage(url, Constants.path_fileTemp, 1);
													Message message = DownBtnClickListener.getHandler().obtainMessage(105, downResMessage);
													DownBtnClickListener.getHandler().sendMessage(message);
												}
											} else {
												Filestool.ShowToast(context, "未能下载，请再试一下！");
											}
										}
									}

								} catch (Exception e) {
									android.util.Log.e(TAG, "CVI:" + e.toString());
								}

							}
							break;
						// Only status 2006 counts as a successful submission; every other status
						// shows a generic failure toast.
						case FBK:
							if (msg.obj != null) {
								if (http53Response.getStatus_code().equals("2006")) {
									Filestool.ShowToast(context, http53Response.getDetail().getInfo());
								} else {
									Filestool.ShowToast(context, "提交失败");
								}
							}
							break;
						// getString turns the server_response value into text, which is parsed a
						// second time; only the inner status_code reaches the listener.
						case EPWD:
							if (msg.obj != null) {
								JSONObject json = new JSONObject(msg.obj.toString());
								String ret = json.getString("server_response");
								JSONObject json1 = new JSONObject(ret);
								String response = json1.getString("status_code");
								if (callBackListener != null) {
									callBackListener.onSuccess(EPWD, response);
								}

							}
							break;

						case LGI:
							if (msg.obj != null && callBackListener != null) {
								callBackListener.onSuccess(LGI, msg.obj.toString());

							}
							break;
						// The body is shown as it is; a null obj throws into the outer catch.
						case LGTIP:
							Filestool.ShowToast(context, msg.obj.toString());
							break;

						// Only the first eight characters of token_key are kept as phone_token,
						// which GST later uses; a shorter token makes substring throw, so nothing
						// is stored and the listener is not called.
						case OSN:
							JSONObject json = new JSONObject(msg.obj.toString());
							String serverResponse = json.getString("server_response");
							JSONObject json2 = new JSONObject(serverResponse);
							String details = json2.getString("details");
							JSONObject jsobj = new JSONObject(details);
							String phoneToken = jsobj.getString("token_key");
							phoneToken = phoneToken.substring(0, 8);
							configManger.setString("phone_token", phoneToken);
							String res = jsobj.getString("result");
							if (callBackListener != null) {
								callBackListener.onSuccess(OSN, res);
							} else {
								android.util.Log.i(TAG, "无监听");
							}
							break;

						// Only details.result is passed on; the rest of the body is dropped.
						case CSN:
							JSONObject jsonObject1 = new JSONObject(msg.obj.toString());
							String servResp = jsonObject1.getString("server_response");
							JSONObject json3 = new JSONObject(servResp);
							String details1 = json3.getString("details");
							JSONObject jsons = new JSONObject(details1);
							String phoneToken1 = jsons.getString("result");
							if (callBackListener != null) {
								callBackListener.onSuccess(CSN, phoneToken1);
							} else {
								android.util.Log.i(TAG, "无监听");
							}
							break;

						// The two branches compute the absolute gap in seconds between server time
						// and device time. Example: server 1000 and device 1090 give 1090 - 1000 =
						// 90 seconds, stored as time_dif 1 because of integer division by 60,
						// while phone_card is built from the 90 seconds and the phone_token stored
						// earlier by OSN.
						case GST://服务器的时间
							JSONObject jSObject = new JSONObject(msg.obj.toString());
							long saasTime = Long.parseLong(jSObject.getString("time"));
							long time = System.currentTimeMillis() / 1000;
							long timedif = 0;
							if (saasTime > time) {
								timedif = saasTime;
							} else {
								timedif = time;
							}
							if (saasTime < time) {
								timedif -= saasTime;
							} else {
								timedif -= time;
							}
							configManger.setLong("time_dif", timedif / 60);
							String	token = configManger.getString("phone_token");
							String	md5 = Filestool.getPhoneCard(token, timedif);
							configManger.setString("phone_card", md5);

							break;

						// Only code "200" reaches the listener, with both questions URL-decoded as
						// UTF-8; any other code is dropped silently.
						case GTQ:
							if (msg.obj != null) {
								JSONObject object = new JSONObject(msg.obj.toString());
								String str = object.getString("code");
								if ("200".equals(str)) {
									String question1 = URLDecoder.decode(object.getString("question1"), "UTF-8");
									String question2 = URLDecoder.decode(object.getString("question2"), "UTF-8");
									if (mAccountGetListener != null) {
										mAccountGetListener.onSuccess(question1, question2);
									}
								}
							}
							break;

						case VTQ:
							if (msg.obj != null && callBackListener != null) {
								callBackListener.onSuccess(VTQ, msg.obj.toString());

							}
							break;
						// This and the following codes pass the raw body to callBackListener; a
						// null obj returns early, and the finally block still closes the dialog.
						case SPW:
							if (msg.obj != null) {
								String vtqStr = msg.obj.toString();
								if (callBackListener != null) {
									callBackListener.onSuccess(SPW, vtqStr);
								} else {
									android.util.Log.i(TAG, "没有设置监听");
								}
							} else {
								return;
							}
							break;
						case CRMG:
							if (msg.obj != null) {
								String cmrgStr = msg.obj.toString();
								if (callBackListener != null) {
									callBackListener.onSuccess(CRMG, cmrgStr);
								} else {
									android.util.Log.i(TAG, "没有设置监听");
								}
							} else {
								return;
							}
							break;
						case CRMA:
							if (msg.obj != null) {
								String cmraStr = msg.obj.toString();
								if (callBackListener != null) {
									callBackListener.onSuccess(CRMA, cmraStr);
								} else {
									android.util.Log.i(TAG, "没有设置监听");
								}
							} else {
								return;
							}
							break;
						case CRMU:
							if (msg.obj != null) {
								String cmruStr = msg.obj.toString();
								if (callBackListener != null) {
									callBackListener.onSuccess(CRMU, cmruStr);
								} else {
									android.util.Log.i(TAG, "没有设置监听");
								}
							} else {
								return;
							}
							break;
						case GTV:
							if (msg.obj != null) {
								String gtvStr = msg.obj.toString();
								if (callBackListener != null) {
									callBackListener.onSuccess(GTV, gtvStr);
								} else {
									android.util.Log.i(TAG, "没有设置监听");
								}
							} else {
								return;
							}
							break;
						case VTV:
							if (msg.obj != null) {
								String vtvStr = msg.obj.toString();
								if (callBackListener != null) {
									callBackListener.onSuccess(VTV, vtvStr);
								} else {
									android.util.Log.i(TAG, "没有设置监听");
								}
							} else {
								return;
							}
							break;
						case EVY:
							if (msg.obj != null) {
								String evyStr = msg.obj.toString();
								if (callBackListener != null) {
									callBackListener.onSuccess(EVY, evyStr);
								} else {
									android.util.Log.i(TAG, "没有设置监听");
								}
							} else {
								return;
							}
							break;
						case TTO:
							if (msg.obj != null) {
								String ttoStr = msg.obj.toString();
								if (callBackListener != null) {
									callBackListener.onSuccess(TTO, ttoStr);
								} else {
									android.util.Log.i(TAG, "没有设置监听");
								}
							} else {
								return;
							}
							break;
						case UPI:
							if (msg.obj != null && callBackListener != null) {
								callBackListener.onSuccess(UPI, msg.obj.toString());
							}
							break;
						case GOW:
							if (msg.obj != null && callBackListener != null) {
								callBackListener.onSuccess(GOW, msg.obj.toString());
							}
							break;
						case SCAN2LGI:
							if (msg.obj != null && callBackListener != null) {
								callBackListener.onSuccess(SCAN2LGI, msg.obj.toString());
							}
							break;
						case BINDPHONE:
							if (msg.obj != null && callBackListener != null) {
								callBackListener.onSuccess(BINDPHONE, msg.obj.toString());
							}

							break;
					}
					// Dismissing here and again in finally means every path closes the dialog,
					// including returns and exceptions caught above.
					if (dialogBychuanshao.isShowing()) {
						dialogBychuanshao.dismiss();
					}
				} catch (Exception e) {
					android.util.Log.e(TAG, e.toString() + "");
				} finally {
					try {
						if (dialogBychuanshao.isShowing()) {
							dialogBychuanshao.dismiss();
						}
					} catch (Exception e) {
						android.util.Log.e(TAG, e.toString() + "");
					}
				}
			}
		};
	}

	/**
	 * A new Gson is made on each call; a JsonSyntaxException reaches the caller, and Gson yields
	 * null for empty input.
	 */
	public Http53Response getHttp53Response(String str) {

		Gson gson = new Gson();
		Http53Response http53Response = gson.fromJson(str, Http53Response.class);
		com.galvatro.android53kf.unit.Log.logD(TAG, "Http53Response:" + http53Response);
		return http53Response;
	}

	/**
	 * Each call starts its own thread and posts exactly one message; on a null result the message
	 * becomes ERROR with no obj, so the caller's code is not passed along. arg1 stays 0, and this
	 * form does not show the progress dialog.
	 */
	public void execute(final String uri, final Map<String, String> params, final int what) {
		if (what != BINDPHONE && what != SCAN2LGI && what != GST && what != GTQ && what != LOGI && what != VTQ && what != VTV && what != SPW && what != OSN && what != CSN && what != TTO && what != EVY && what != GOW && !dialogBychuanshao.isShowing()) {
		}
		final Runnable runnable = new Runnable() {
			public void run() {

				String strRulst = httpBeginPost(uri, params);
				android.util.Log.d("----StrRulst", String.valueOf(strRulst));
				// Message.obtain takes a message from Android's shared pool, so fields not set
				// here keep their defaults.
				Message msg = Message.obtain();
				if (strRulst != null) {
					msg.what = what;
					msg.obj = strRulst;
				} else {
					msg.what = ERROR;
				}
				handler.sendMessage(msg);

			}

		};

		final Thread thread = new Thread(runnable);


		thread.start();


	}

	/**
	 * 联网传递参数在arg1
	 */
	public void execute(final String uri, final Map<String, String> params, final int what, final int arg1) {
		// The dialog is shown before the thread starts, and handleMessage closes it once the reply
		// is handled; arg1 lets VEF and FGT tell the recovery flow from registration.
		if (!dialogBychuanshao.isShowing()) {
			dialogBychuanshao.show();
		}
		final Runnable runnable = new Runnable() {
			public void run() {

				String strRulst = httpBeginPost(uri, params);

				Message msg = Message.obtain();
				if (strRulst != null) {
					msg.what = what;
					msg.arg1 = arg1;
					msg.obj = strRulst;
				} else {
					msg.what = ERROR;
				}
				handler.sendMessage(msg);


			}

		};

		Thread thread = new Thread(runnable);
		thread.start();


	}

	/**
	 * Returns the body for 200 or 201, fixed plain-text messages for 404, 406 and 420, and null
	 * for any other status, for any exception, or when params is null, in which case no request is
	 * sent.
	 */
	public String httpBeginPost(String url, Map<String, String> params) {

		HttpPost httpRequest = new HttpPost(url);

		List<NameValuePair> listParams = new ArrayList<NameValuePair>();

		if (params != null) {
			// 使用NameValuePair来保存要传递的Post参数
			Set<String> keySet = params.keySet();
			Iterator iter = keySet.iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				String value = params.get(key);
				// 添加要传递的参数
				listParams.add(new BasicNameValuePair(key, value));
			}
			// Each call builds its own client and shuts its connection manager down in finally, so
			// connections are not reused between requests.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				// 设置httpRequest要发送的数据
				httpRequest.setEntity(new UrlEncodedFormEntity(listParams, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 201 || httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				} else if (httpResponse.getStatusLine().getStatusCode() == 404) {
					passIsError = true;
					return "账号不存在";
				} else if (httpResponse.getStatusLine().getStatusCode() == 406) {
					passIsError = true;
					return "密码错误,请重新登录!";
				} else if (httpResponse.getStatusLine().getStatusCode() == 420) {
					passIsError = true;
					return "您的账号和手机匹配失败，请解除绑定";
				} else {
					Filestool.ShowToast(context, "请求服务失败,错误代码：" + httpResponse.getStatusLine().getStatusCode());
				}
			} catch (Exception e) {

				System.out.println(e.getLocalizedMessage());
				Log.e(TAG, "406 - 406 - " + e.toString());
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return null;

	}

	/**
	 * Returns the field itself, so changes by the caller show up in this client.
	 */
	public HashMap<String, String> getTempHashMap() {
		return tempHashMap;
	}


	/**
	 * Reads server_response.details.all_dept into GroupInfo objects with empty company, time and
	 * temp fields; any missing key returns null instead of a partial list.
	 */
	public List<GroupInfo> parseJson_togroup(JSONObject json) {
		List<GroupInfo> groupInfoList = new ArrayList<>();
		try {
			JSONArray array = json.getJSONObject("server_response").getJSONObject("details").getJSONArray("all_dept");
			for (int i = 0; i < array.length(); i++) {
				GroupInfo info = new GroupInfo();
				info.setGroup_id(array.getJSONObject(i).getString("group_id"));
				info.setGroup_name(array.getJSONObject(i).getString("group_name"));
				info.setCompany_id("");
				info.setGroup_time("");
				info.setIsTemp("");
				groupInfoList.add(info);
			}
		} catch (JSONException e) {
			android.util.Log.d("Http53PostClient", "parseJson_togroup  error:" + e.toString());
			groupInfoList = null;
		}
		return groupInfoList;
	}

	/**
	 * Maps the two flags to a code: remember 1 and auto 0 give "1", both 1 give "2", both 0 give
	 * "3", and auto 1 with remember 0, or any other values, give "".
	 */
	private String getstatusType(int autoLogin, int autoremberPW) {
		String string = "";
		if (autoremberPW == 1 && autoLogin == 0) {
			string = "1";
		}
		if (autoLogin == 1 && autoremberPW == 1) {
			string = "2";
		}
		if (autoremberPW == 0 && autoLogin == 0) {
			string = "3";
		}
		return string;
	}

	/**
	 * Formats the current time in the device's default time zone with a 24-hour clock.
	 */
	private String getTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * handleMessage calls onError with the request code on a 9999 status and on a network ERROR
	 * while passIsError is false.
	 */
	public interface LoginListener {
		void onError(int what);

		void onSuccess(String account, String password);
	}

	/**
	 * Receives the two security questions from GTQ, already URL-decoded.
	 */
	public interface AccountGetListener {
		void onSuccess(String question1, String question2);
	}

	/**
	 * onSuccess gets the request code plus either the raw body or, for EPWD, OSN and CSN, one
	 * field taken from it.
	 */
	public interface CallBackListener {
		void onSuccess(int responseCode, String content);

		void onFailure(int responseCode, String content);

	}

	/**
	 * Each setter fills a single slot: a new listener replaces the old one, and none is cleared
	 * after it is called.
	 */
	public void setLoginListener(LoginListener loginListener) {
		mLoginListener = loginListener;
	}

	public void setAccountGetListener(AccountGetListener accountGetListener) {
		mAccountGetListener = accountGetListener;
	}

	public void setCallBackListener(CallBackListener callBackListener) {
		this.callBackListener = callBackListener;
	}

	/**
	 * 登陆
	 */
	private void doWithLogin(String saas_sign_in) {
		// Parses the full login reply: a body that is not JSON, a missing _module_, or kefu not
		// set to "1" sends the user back to the login page. Otherwise the token, permissions,
		// connection data, departments and workers are saved, the connection services are started
		// and the main screen opens.
		try {

			Gson gson = new Gson();
			JSONObject reader;
			try {
				reader = new JSONObject(saas_sign_in);
			} catch (JSONException e) {
				//SaaS 中登录失败也要提醒
				openLoginPage(context, String.valueOf(saas_sign_in));
				return;
			}

			// Cleared here and again before the services start, so the stored state reads as
			// signed in.
			ConfigManger.getInstance(context).setBool("is_exit_app", false);

			List<Userinfo> userinfoList = dbMethod.SelectSQL("select * from Userinfo where account =?", new String[]{configManger.getString("Account")}, new Userinfo());
			if (userinfoList != null && userinfoList.size() > 0) {
				dbMethod.execSQL("update Userinfo set password =?, IsUsed =?, status_type=?, add_time=?  where account =?", new String[]{userinfoList.get(0).getPassword(), "1", userinfoList.get(0).getStatus_type(), userinfoList.get(0).getAdd_time(), userinfoList.get(0).getAccount()});
			}

			// dynamic_status "1" turns operate_token on; any other value, including an empty one,
			// turns it off.
			JSONObject details = reader.getJSONObject("server_response").getJSONObject("details");
			String token = details.getString("token");
			configManger.setString("Saas_Token", token);
			String dynamic_status = details.getString("dynamic_status");
			if ("1".equals(dynamic_status)) {
				configManger.setBool("operate_token", true);
			} else {
				configManger.setBool("operate_token", false);
			}

			String str = context.getResources().getString(R.string.not_open_kefu);
			Object object;
			boolean kefu_on;
			boolean crm_on;
			// 在线客服是否有开
			try {
				// org.json's get throws when _module_ is absent, which is what routes the user to
				// the login page with the not-open message.
				object = details.get("_module_");
				if (object == null) {
					return;
				}
				kefu_on = false;
				crm_on = false;
			} catch (Exception e) {
				openLoginPage(context, str);
				return;
			}
			JSONObject json;
			try {
				// String.valueOf lets _module_ be a nested object or a string that holds JSON;
				// kefu counts as enabled only when it equals "1".
				json = new JSONObject(String.valueOf(object));
				String string3 = json.getString("kefu");
				if ("1".equals(string3)) {
					kefu_on = true;
				}
			} catch (Exception e) {
				openLoginPage(context, str);
				return;
			}

			//CRM是否开通
			try {
				// crm is optional: a missing key leaves crm_on false and login carries on.
				String string3 = json.getString("crm");
				if ("1".equals(string3)) {
					crm_on = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// id6d must be present; if it is missing, getString throws into the final catch and no
			// screen opens.
			String susid = details.getString("id6d");
			if (kefu_on) { // 在线客服有开通
				configManger.setBoolean("crm_on", crm_on);
				configManger.setString("worker_id", details.getString("worker_id"));
				configManger.setString("alias", details.getString("alias"));
				configManger.setString("CompanyId", details.getString("company_id"));
				configManger.setString("UserId", details.getString("srvid"));
				configManger.setString("TCP_serviceToken", details.getString("token"));
				// 权限: 网站访客查看, 邀请对话 (read by the visitor screens)
				configManger.setString("webvistorcheck_permission", details.optString("webvistorcheck_permission"));
				configManger.setString("permission", details.optString("permission"));
				// The ips array is joined with commas, e.g. ["a","b"] becomes "a,b"; an empty
				// array makes getString(0) throw and stops the login.
				JSONObject cdnMap = details.getJSONObject("cdnMap");
				int msgport = cdnMap.getInt("msgport");
				int accport = cdnMap.getInt("accport");
				JSONArray ipsJsonArry = cdnMap.getJSONArray("ips");
				String ips = ipsJsonArry.getString(0);
				for (int i = 1; i < ipsJsonArry.length(); i++) {
					ips = ips + "," + ipsJsonArry.get(i);
				}
				configManger.setString("TCP_Ips", ips);
				configManger.setInt("TCP_Msg_Port", msgport);
				configManger.setInt("TCP_Acc_Port", accport);
				// A fixed address and port overwrite the TCP_ServiceAdress and TCP_port that the
				// LGN branch saved from the reply.
				configManger.setString("TCP_ServiceAdress", "kf3.chatdesk.example"); // TCP 服务器地址
				configManger.setInt("TCP_port", 8082);
				// all_dept is optional; when it is missing, the empty array makes the list hold
				// only the all-departments entry.
				JSONArray all_dept = new JSONArray();
				try {
					all_dept = details.getJSONArray("all_dept");
				} catch (JSONException e) {
				}
				String ID = "";
				String deptName = "";
				int deptLen = all_dept.length();
				// The first entry is always the all-departments label with id 0. Example:
				// departments A with id 5 and B with id 7 give names "…,A,B" and ids "0,5,7"; no
				// departments leaves "0," with a trailing comma.
				if (deptLen == 0) {
					deptName += "所有部门,";
					ID += "0,";
				}
				for (int i = 0; i < deptLen; i++) {
					if (i == 0) {
						deptName += "所有部门,";
						ID += "0,";
					}
					if (i == deptLen - 1) {
						deptName += all_dept.getJSONObject(i).getString("group_name");
						ID += all_dept.getJSONObject(i).getString("group_id");
						break;
					}
					deptName += all_dept.getJSONObject(i).getString("group_name") + ",";
					ID += all_dept.getJSONObject(i).getString("group_id") + ",";
				}

				// all_worker is required. Each entry becomes id6d:group_id:name joined by commas,
				// led by "0:0:" for all workers; an empty array stores an empty string with no
				// leading entry.
				JSONArray all_worker = details.getJSONArray("all_worker");
				int workerLen = all_worker.length();
				String workersInfoins = "";

				for (int i = 0; i < workerLen; i++) {
					if (i == 0) {
						workersInfoins += "0:0:所有工号,";
					}
					String user_worker_id = "";
					String workerId_temp1 = all_worker.getJSONObject(i).getString("wname");
					// A blank wname or the literal text "null" falls back to worker_id as the
					// shown name.
					if (workerId_temp1.length() == 0 || "null".equals(workerId_temp1)) {//如果别名 为空，显示工号
						user_worker_id = all_worker.getJSONObject(i).getString("worker_id");
					} else {
						user_worker_id = all_worker.getJSONObject(i).getString("wname");
					}
					// Commas and colons in the name are replaced with device-id strings, so the
					// name cannot break the comma and colon separators that readers of work_ids
					// split on.
					String mdeID = Filestool.getDeviceId(context);
					String deivceIdS = Filestool.getDeviceIdS(context);

					if (user_worker_id.contains(",")) {
						user_worker_id = user_worker_id.replace(",", mdeID);
					}
					if (user_worker_id.contains(":")) {
						user_worker_id = user_worker_id.replace(":", deivceIdS);
					}

					if (i == workerLen - 1) {
						workersInfoins += all_worker.getJSONObject(i).getString("id6d") + ":" + all_worker.getJSONObject(i).getString("group_id") + ":" + user_worker_id;
						break;
					}
					workersInfoins += all_worker.getJSONObject(i).getString("id6d") + ":" + all_worker.getJSONObject(i).getString("group_id") + ":" + user_worker_id + ",";
				}

				// The three strings are written together, and their positions line up with the
				// lists built above.
				configManger.setString("group_name", deptName);
				configManger.setString("group_id", ID);
				configManger.setString("work_ids", workersInfoins);
				// 企业联系人 (CompanyContactActivity): the departments with their workers
				CompanyInfo.getCompany().setCompanyInfo(details);

				// the phone's id, which the SRV, scan sign-in and phone binding send
				configManger.setString("phoneId", Filestool.getDeviceId(context));
				//启动服务 (signed in: the service may connect)
				configManger.setBool("is_exit_app", false);
				// Both services start only after every key above has been stored.
				context.startService(new Intent(context, com.galvatro.android53kf.Tcp53Service.Tcp53ConnectService.class));
				context.startService(new Intent(context, com.kf.visitors.service.ConnVistorsService.class));
				// The login notice carries srvid, company_id and the stored TCP_localAdress.
				MessageManager.sendMessageToComment(context, MessageManager.getVistorsMessage(context, MessageManager.getLoginCommentbody(context,
						details.getString("srvid"), details.getString("company_id"), configManger.getString("TCP_localAdress"))));

				// NEW_TASK allows the start from a context that is not an activity, and CLEAR_TASK
				// removes the existing screens, so the main screen stands alone and Back does not
				// return to login.
				Intent mainActivityIntent = new Intent(context, Main53kf.class);
				mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(mainActivityIntent);

			} else { // 在线客服没开通
				// The account has no online service, so the user is returned to login with the
				// not-open message.
				openLoginPage(context, str);
			}

		} catch (Exception e) {
			// Failures after the checks are only printed; the user stays on the current screen and
			// the settings already written remain.
			e.printStackTrace();
		}
	}

	/**
	 * Shows the message, clears IsUsed on every Userinfo row because the update has no where
	 * clause, and then opens the login screen.
	 */
	private void openLoginPage(Context context, String str) {
		Filestool.ShowToast(context, str);
		SqlDbMethod.getInstance(context).execSQL("update Userinfo set IsUsed =''"); //设置未登录状态

		Intent intent = new Intent();
		intent.setClass(context, Login.class);
		context.startActivity(intent);
	}

}
