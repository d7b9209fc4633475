/*
 * Handles switch changes in a list of settings rows, where pos selects a row's config key in keys
 * and its label in items. Ordinary rows are saved to ConfigManger at once. The phone-binding row
 * instead posts a request through the single Http53PostClient and keeps the requested state in
 * switchTemp and the button in slipButton. MyCallBackListener then saves that state on success or
 * turns the button back otherwise.
 */
package com.galvatro.android53kf.listener;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.galvatro.android53kf.http53client.Http53PostClient;
import com.galvatro.android53kf.http53client.Http53Request;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.widget.SlipButtonBychuanshao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row saves its switch state to config under its key, except the phone-binding row (key
 * "bind_phone"), which sends a bind or unbind request and turns the switch back if that does not
 * succeed.
 */
public class ListSlipButtonListener implements SlipButtonBychuanshao.OnSwitchListener {

    private Activity context;

    // 配置项的key.
    private String[] keys;

    // 配置项名称.
    private String[] items;

    // 配置.
    private ConfigManger config;

    // 绑定手机的时候用到的http请求.
    private Http53PostClient http53PostClient;

    // 是否显示Toast信息提示.
    private boolean showToast = true;

    // 绑定手机的时候用到交互.
    private SlipButtonBychuanshao slipButton;

    // 发送绑定请求时记录的开关状态
    private boolean switchTemp = false;

    /**
     * 不存在空构造，必须在构造函数中指定参数.
     *
     * @param context Activity
     * @param keys    配置文件保存信息的key值
     * @param items   每项的名字
     */
    public ListSlipButtonListener(Activity context, String[] keys, String[] items) {
        // keys and items are read with the same pos, so they must line up one to one.
        if (keys.length != items.length) {
            throw new IllegalArgumentException("keys 和 items 必须相等，且可以会保存到配置文件中的key值");
        }

        this.context = context;
        this.keys = keys;
        this.items = items;

        config = ConfigManger.getInstance(context);

        // 初始化http请求.
        http53PostClient = new Http53PostClient(context);
        // One callback serves every bind request and reads switchTemp and slipButton, which hold
        // the values of the latest request sent.
        http53PostClient.setCallBackListener(new MyCallBackListener());

    }

    /**
     * 设置是否需要显示Toast.
     *
     * @param showToast
     */
    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }


    /**
     * pos must be a valid index into keys and items, or the array read throws.
     */
    @Override
    public void onSwitched(boolean isSwitchOn, View slipButton, int pos) {
        // The phone-binding row (key "bind_phone") sends a request; every other row is a switch
        // saved under its key.
        if (!"bind_phone".equals(keys[pos])) {
            String msg;
            if (isSwitchOn) {
                msg = "开启了" + items[pos];
            } else {
                msg = "关闭了" + items[pos];
            }

            // 是否显示提示
            if (showToast) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            // Saved whether or not a Toast is shown; the row's key names the config entry.
            config.setBool(keys[pos], isSwitchOn);
        } else {
            // 绑定手机
            this.slipButton = (SlipButtonBychuanshao) slipButton;
            if (isSwitchOn) {
                Map<String, String> hr = new HashMap<String, String>();
                hr.put(Http53Request.BindPhone.COMPANY_ID, config.getString("CompanyId"));
                hr.put(Http53Request.BindPhone.ID6D, config.getString("UserId"));
                // "1" asks to bind; company id, user id and phone id come from config under
                // "CompanyId", "UserId" and "phoneId".
                hr.put(Http53Request.BindPhone.BINDING, "1");
                hr.put(Http53Request.BindPhone.PHONEID, config.getString("phoneId"));
                if (Filestool.isConnect(context)) {
                    http53PostClient.execute("http://service.example/KfAuth/CustomLogin/phoneBinding", hr, Http53PostClient.BINDPHONE);
                    // switchTemp is only updated once a request is sent, and "bind_phone" in
                    // config is not written here but only when the reply code is "0".
                    switchTemp = isSwitchOn;
                } else {
                    // With no network no request is sent, the switch goes back off and switchTemp
                    // keeps its earlier value.
                    Toast.makeText(context, "未连接网络", Toast.LENGTH_SHORT).show();
                    ((SlipButtonBychuanshao) slipButton).updateSwitchState(false);
                }

            } else {
                Map<String, String> hr = new HashMap<String, String>();
                hr.put(Http53Request.BindPhone.COMPANY_ID, config.getString("CompanyId"));
                hr.put(Http53Request.BindPhone.ID6D, config.getString("UserId"));
                // "0" asks to unbind, with the same three config values.
                hr.put(Http53Request.BindPhone.BINDING, "0");
                hr.put(Http53Request.BindPhone.PHONEID, config.getString("phoneId"));
                if (Filestool.isConnect(context)) {
                    http53PostClient.execute("http://service.example/KfAuth/CustomLogin/phoneBinding", hr, Http53PostClient.BINDPHONE);
                    switchTemp = isSwitchOn;
                } else {
                    // Offline, the switch is put back on.
                    Toast.makeText(context, "未连接网络", Toast.LENGTH_SHORT).show();
                    ((SlipButtonBychuanshao) slipButton).updateSwitchState(true);
                }
            }
        }
    }

    /**
     * 返回当前的Activity.
     *
     * @return
     */
    public Activity getActivity() {
        return context;
    }


    /**
     * 获取保存配置项名称.
     *
     * @return
     */
    public String[] getItems() {
        // Returns the array held by this listener, so changes to it change the labels used in
        // later Toasts.
        return items;
    }


    /**
     * 获取配置项对应保存值的Key
     *
     * @return
     */
    public String[] getKeys() {
        return keys;
    }

    class MyCallBackListener implements Http53PostClient.CallBackListener {

        @Override
        public void onSuccess(int code, String result) {

            String result_code = null;
            try {
                // The reply must be a JSON object with a "code" string; otherwise result_code
                // stays null and the method returns with the switch left in its new position and
                // config unchanged.
                result_code = new JSONObject(result).getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (result_code == null) {
                return;
            }
            // Codes other than "0" to "3" match no case and do nothing.
            switch (result_code) {
                case "0":// 操作成功.
                {
                    // Both branches save the requested state, e.g. switchTemp true stores
                    // bind_phone true; only the message differs.
                    if (switchTemp) {
                        Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
                        config.setBool("bind_phone", switchTemp);
                    } else {
                        Toast.makeText(context, "取消绑定", Toast.LENGTH_SHORT).show();
                        config.setBool("bind_phone", switchTemp);
                    }
                }
                break;

                case "1":// 未绑定手机.
                    Toast.makeText(context, "未绑定手机", Toast.LENGTH_SHORT).show();
                    // Turns the switch opposite to what was requested: a rejected bind sets it
                    // off, a rejected unbind sets it on.
                    if (switchTemp) {
                        slipButton.updateSwitchState(false);
                    } else {
                        slipButton.updateSwitchState(true);
                    }
                    break;
                case "2":// 操作异常.
                    Toast.makeText(context, "操作异常", Toast.LENGTH_SHORT).show();
                    if (switchTemp) {
                        slipButton.updateSwitchState(false);
                    } else {
                        slipButton.updateSwitchState(true);
                    }
                    break;

                case "3":// 设备不符.
                    Toast.makeText(context, "设备不符", Toast.LENGTH_SHORT).show();
                    if (switchTemp) {
                        slipButton.updateSwitchState(false);
                    } else {
                        slipButton.updateSwitchState(true);
                    }
                    break;
            }
        }

        @Override
        public void onFailure(int code, String result) {
            // On failure the switch is reverted the same way, and code and result are ignored.
            Toast.makeText(context, "失败！", Toast.LENGTH_SHORT).show();
            if (switchTemp) {
                slipButton.updateSwitchState(false);
            } else {
                slipButton.updateSwitchState(true);
            }
        }

    }

}
