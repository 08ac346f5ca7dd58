/*
 * Connects the Unity game to VivoUnionSDK. Unity calls the public methods to log in, pay, recover
 * orders and read settings, and results go back through UnityPlayer.UnitySendMessage to the
 * CSendMessageHelper object. At startup a privacy dialog is shown until it is accepted, and
 * permissions are requested only after acceptance. A login stores the open ID and check-login
 * data, then asks the SDK for unfinished orders, which MainApplication writes into the static
 * listMissingTrade. Payment results, RequestMissingTrade and CloseCurrentPayOrder all work on
 * index 0 of that list, so a trade is sent to the game before it is reported complete and removed.
 */
package com.jalvevel.aresvirus;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Set on each SDK login and returned by GetAccountName; it stays empty until the first login.
     */
    private String m_szAccountName = "";
    /**
     * Holds openId and authToken from the latest login; GetSDKCheckLoginData turns it into JSON.
     */
    private Map<String, String> m_mapCheckLoginData = new HashMap<>();
    /**
     * Passed as extUid on payments and used for missing-order queries, so these carry an empty ID
     * if they run before login.
     */
    private String m_szOpenId = "";
    /**
     * Starts as adult with the large limit and is changed only by the async real-name result that
     * OnLoginSucc requests.
     */
    private boolean m_bIsAdult = true;
    private int m_nPlayableSecond = 999999;
    /**
     * Static so that MainApplication's handler can fill it. Index 0 is always the trade being
     * delivered or closed.
     */
    public static ArrayList<OrderResultInfo> listMissingTrade = new ArrayList<OrderResultInfo>();
    /**
     * Passed to reportOrderComplete. It is true only after checkOrder loads orders from a
     * missing-order query, and reset to false by a new payment or a close.
     */
    public static boolean isReOrder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // RequestPermission returns at once until the agreement flag is saved. On a first run,
        // permissions are therefore requested only from the dialog's accept button.
        RequestLoginAcceptAgreement();
        RequestPermission();
        VivoUnionSDK.registerAccountCallback(this, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String accountName, String openid, String authToken) {
                // Starts the async real-name query first, so its result may arrive after Unity
                // already has the open ID.
                OnLoginSucc();
                m_szAccountName = accountName;
                m_szOpenId = openid;

                // Cleared before filling so a relogin never keeps keys from an earlier account.
                m_mapCheckLoginData.clear();
                m_mapCheckLoginData.put("openId", openid);
                m_mapCheckLoginData.put("authToken", authToken);
                OnSDKLoginCallback(openid);

                // Asks for orders paid but not finished; results reach MainApplication.checkOrder
                // and replace listMissingTrade.
                VivoUnionSDK.queryMissOrderResult(m_szOpenId);
            }

            @Override
            public void onVivoAccountLogout(int code) {

            }

            @Override
            public void onVivoAccountLoginCancel() {
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled while the saved agreement flag is false. Accepting
     * saves the flag, tells the SDK that privacy was agreed, and requests permissions. Refusing
     * opens a warning that either reopens this dialog or ends the process. If the flag was saved
     * earlier, the method only tells the SDK. Any exception is printed, which leaves the game
     * without the agreement step.
     */
    private void RequestLoginAcceptAgreement() {
        try {
            SharedPreferences sp = getSharedPreferences("av_sdk", android.content.Context.MODE_PRIVATE);
            boolean bIsAcceptAgreement = sp.getBoolean("av_loginaccept", false);
            if (bIsAcceptAgreement == false) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("声明与条款");//设置弹窗的标题

                String szLink = "";

                szLink += "感谢您体验本游戏!<br>本游戏客户端是由示例互娱运营的游戏类应用。请您开始游戏前仔细阅读并同意"
                        + "<a href='https://www.publisher.example/service_agreement.html'>《示例互娱用户服务协议》</a>"
                        + "和"
                        + "<a href='https://www.publisher.example/privacy_policy.html'>《示例互娱隐私政策》</a>"
                        + "和"
                        + "<a href='https://law.publisher.example/zh-cn/child_privacy_policy.html'>《示例互娱儿童用户隐私政策》</a>"
                        + "，我们将严格遵守相关法律法规和隐私政策以保护您的个人隐私。<br><br>";

                szLink += "为了提供更好的游戏体验，需要联网以及调用您的如下权限，收集必要的信息：<br>";

                szLink += "*获取手机信息权限用于登录及区分用户<br>";
                szLink += "*获取外部存储权限用于保存用户账号、游戏数据<br>";

                szLink += "如果您不同意调用以上必要权限或功能，不同意我们收集并使用以上信息，可能导致游戏无法正常运行，您可以选择前往【手机设置】→【权限管理】关闭授权以终止服务。";

                alertDialogBuilder.setMessage(Html.fromHtml(szLink));

                alertDialogBuilder.setPositiveButton("        同意        ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written with commit, which saves it before RequestPermission
                        // below reads it back.
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putBoolean("av_loginaccept", true);
                        edit.commit();

                        VivoUnionSDK.onPrivacyAgreed(MainActivity.this);
                        RequestPermission();
                    }
                });

                alertDialogBuilder.setNegativeButton("        拒绝        ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog dialog2 = new AlertDialog.Builder(MainActivity.this)
                                .setTitle("警告")
                                .setMessage("不同意声明内容的话，将无法进行游戏")


                                .setPositiveButton("      返回查看      ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int buttonIndex) {
                                        // Calls this method again, and the saved flag is still
                                        // false, so the full agreement dialog is rebuilt.
                                        RequestLoginAcceptAgreement();
                                    }
                                })

                                .setNegativeButton("      退出游戏      ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //退出游戏
                                        System.exit(0);
                                    }
                                })

                                .setCancelable(false)
                                .create();
                        // Buttons are styled only after show(), because that is when the dialog
                        // creates them.
                        dialog2.show();
                        dialog2.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.parseColor("#0AE2E7"));
                        dialog2.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                        dialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(Color.parseColor("#D0D0D0"));
                        dialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                    }
                });

                alertDialogBuilder.setCancelable(false);
                AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.parseColor("#0AE2E7"));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(Color.parseColor("#D0D0D0"));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);

                // Html.fromHtml turns the anchors into link spans, but they open only when
                // LinkMovementMethod is set on the message view.
                TextView message = dialog.findViewById(android.R.id.message);
                message.setLinksClickable(true);
                message.setClickable(true);
                message.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                VivoUnionSDK.onPrivacyAgreed(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void OnSDKLoginCallback(String szOpenId) {
        UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKLoginCallback", szOpenId);
    }

    private void OnSDKLogoutCallback() {
        UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKLogoutCallback", "");
    }

    private void OnSDKBindAccoutCallback() {
        UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKBindAccountCallback", "");
    }

    private void OnSDKPaySuccCallback() {
        UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKPayCallback", "1");
    }

    private void OnSDKPayFailCallback() {
        UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKPayCallback", "支付失败");
    }


    private void OnRequestExitGameByGame() {
        UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnRequestExitGameByGame", "");
    }

    private void OnLoginSucc() {
        // Adult means the SDK reports adult and the age is at least 18. A minor, or a failed
        // query, gets 90 * 60 = 5400 playable seconds, so an unknown status is treated as a minor.
        VivoUnionSDK.getRealNameInfo(this, new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean isAdult, int age) {
                m_bIsAdult = isAdult && age >= 18;
                if (m_bIsAdult) {
                    m_nPlayableSecond = 999999;
                } else {
                    m_nPlayableSecond = 90 * 60;
                }
            }

            @Override
            public void onGetRealNameInfoFailed() {
                m_bIsAdult = false;
                m_nPlayableSecond = 90 * 60;
            }
        });
    }

    public boolean IsAdult() {
        return m_bIsAdult;
    }

    public int GetLimitPlayTimeSecond() {
        return m_nPlayableSecond;
    }

    public void ShowToast(String szInfo) {
        Toast.makeText(getApplicationContext(), szInfo, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs only after the agreement flag is saved. It collects the storage and phone-state
     * permissions not yet granted. If all are granted, no dialog appears; otherwise a notice comes
     * before the system request, which uses request code 1.
     */
    private void RequestPermission() {
        SharedPreferences sp = getSharedPreferences("av_sdk", android.content.Context.MODE_PRIVATE);
        boolean bIsAcceptAgreement = sp.getBoolean("av_loginaccept", false);
        if (bIsAcceptAgreement == false) {
            return;
        }

        List<String> permissionList = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }


        if (!permissionList.isEmpty()) {
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("权限声明");//设置弹窗的标题
                alertDialogBuilder.setMessage("游戏基本功能将使用您如下权限：\n" +
                        "·电话：获取设备标识码以识别玩家\n" +
                        "·存储：用于游戏的存档与读档\n" +
                        "拒绝权限会导致游戏无法正常运行");

                alertDialogBuilder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String[] permissions = permissionList.toArray(new String[permissionList.size()]);//将List转为数组
                        ActivityCompat.requestPermissions(MainActivity.this, permissions, 1);
                    }
                });
                AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * orderData must be a JSON object with appId, cpOrderNumber, productName, productDesc,
     * orderAmount, vivoSignature, notifyUrl and extInfo. If a key is missing, getString throws,
     * the exception is printed, and neither the SDK nor Unity hears about the payment.
     */
    public void RequestPay(String orderData, int nSDKPayVersion) {
        try {
            JSONObject orderJson = new JSONObject(orderData);

            String appId = orderJson.getString("appId");
            String cpOrderNo = orderJson.getString("cpOrderNumber");
            String productName = orderJson.getString("productName");
            String productDesc = orderJson.getString("productDesc");
            String orderAmount = orderJson.getString("orderAmount");
            String vivoSignature = orderJson.getString("vivoSignature");
            String extUid = m_szOpenId;
            String notifyUrl = orderJson.getString("notifyUrl");     //回调地址
            String extInfo = orderJson.getString("extInfo");       //透传参数
            VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
                    .setAppId(appId)
                    .setCpOrderNo(cpOrderNo)
                    .setExtInfo(extInfo)
                    .setNotifyUrl(notifyUrl)
                    .setOrderAmount(orderAmount)
                    .setProductDesc(productDesc)
                    .setProductName(productName)
                    .setVivoSignature(vivoSignature)
                    .setExtUid(extUid)
                    .build();
            VivoUnionSDK.payV2(this, vivoPayInfo, new VivoPayCallback() {
                @Override
                public void onVivoPayResult(int code, OrderResultInfo orderResultInfo) {
                    switch (code) {
                        case 0:
                        case -100:
                            //支付成功或网络异常时均按成功处理，并记录订单以便补单
                            listMissingTrade.add(0, orderResultInfo);
                            isReOrder = false;
                            OnSDKPaySuccCallback();
                            break;
                        // Any other result code only tells Unity that payment failed; the order is
                        // not recorded.
                        default:
                            OnSDKPayFailCallback();
                            break;

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns {"payVersion":"2"}; the put cannot realistically fail, so the empty catch
     * never changes the result.
     */
    public String GetSDKRequestPayInfoData() {
        JSONObject params = new JSONObject();
        try {
            params.put("payVersion", "2");
        } catch (Exception e) {

        }

        return params.toString();
    }

    /**
     * Returns true at once if a trade is already held. Otherwise it queries the SDK and blocks the
     * calling thread for one second, so that MainApplication.checkOrder can fill the list before
     * the second check. A reply that comes later is missed by this call.
     */
    public boolean HaveMissingTrade() {
        int nTradeNum = listMissingTrade.size();
        if (nTradeNum > 0)
            return true;

        try {
            VivoUnionSDK.queryMissOrderResult(m_szOpenId);
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        nTradeNum = listMissingTrade.size();
        if (nTradeNum > 0)
            return true;
        else
            return false;
    }

    /**
     * Sends index 0 to Unity as "0||||" + cpOrderNumber + "||||" + JSON. For example, order A1
     * with trans T9 and price 600 gives
     * 0||||A1||||{"cpOrderNumber":"A1","orderNumber":"T9","orderAmount":"600"}, though the JSON
     * key order may vary. The trade stays in the list until CloseCurrentPayOrder, so repeated
     * calls resend it.
     */
    public void RequestMissingTrade() {
        if (listMissingTrade.size() == 0) {
            UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKMissingTradeFail", "");
            return;
        }

        JSONObject json = new JSONObject();
        try {
            String cpOrderNumber = listMissingTrade.get(0).getCpOrderNumber();
            json.put("cpOrderNumber", cpOrderNumber);
            json.put("orderNumber", listMissingTrade.get(0).getTransNo());
            json.put("orderAmount", listMissingTrade.get(0).getProductPrice());
            String szReturnInfo = "0||||" + cpOrderNumber + "||||" + json.toString();
            UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKMissingTradeSucc", szReturnInfo);
        } catch (Exception e) {
        }
    }

    /**
     * Call this only after the game has delivered the trade sent by RequestMissingTrade, because
     * it closes index 0 by its trans number. An empty list is a no-op.
     */
    public void CloseCurrentPayOrder() {
        if (listMissingTrade.size() == 0) {
            return;
        }
        List<String> listCloseOrderNumber = new ArrayList<String>();
        listCloseOrderNumber.add(listMissingTrade.get(0).getTransNo());
        VivoUnionSDK.reportOrderComplete(listCloseOrderNumber, isReOrder);
        // Removed after reporting, so the next trade moves to index 0 for the following
        // RequestMissingTrade.
        listMissingTrade.remove(0);
        isReOrder = false;
    }

    //---------------------------------------------------------------------------------------
    public String GetBuglyAppID() {
        return "";
    }

    //---------------------------------------------------------------------------------------
    public int GetChannel() {
        return GameConfig.Game_Channel;
    }

    public int GetServerVersion() {
        return GameConfig.SERVER_VERSION;
    }

    public String GetServerIP_Enter() {
        return GameConfig.SERVER_IP_ENTER;
    }

    //---------------------------------------------------------------------------------------
    public void RequestLogin(boolean bRelogin) {
        VivoUnionSDK.login(this);
    }

    public void RequestBindAccount() {
    }

    public void RequestLogout() {
    }

    public void RequestShowUserCenter() {
    }

    //-------------------------------------------------------------------------------------------
    public String GetAccountName() {
        return m_szAccountName;
    }

    public boolean IsBindedAccount() {
        return true;
    }

    public boolean CanLoginBySDK() {
        return true;
    }

    public boolean CanAutoRequestMissingTrade() {
        return true;
    }

    public boolean CanShowUserCenter() {
        return false;
    }

    public boolean CanShowLogout() {
        return false;
    }

    //-------------------------------------------------------------------------------------------
    public void RequestComment() {
    }

    public void ReqeustShare() {
    }

    public void RequestHotFix() {
    }

    public void RequestUpdateFromStore() {
        //这里是退出之前需要做的事情，比如关闭客户端
        finish();
    }

    public void RequestExit() {
        //这里是退出之前需要做的事情，比如关闭客户端
        VivoUnionSDK.exit(this, new VivoExitCallback() {
            @Override
            public void onExitCancel() {

            }

            @Override
            public void onExitConfirm() {
                finish();
            }
        });
    }

    //-------------------------------------------------------------------------------------------
    public boolean IsExistHotFixID() {
        // True only when GameConfig.HOTFIX_ID is non-empty.
        return GameConfig.HOTFIX_ID.length() > 0;
    }

    public boolean NeedShowPayType() {
        return false;
    }

    public String GetVersionName() {
        return "5.11";
    }

    /**
     * Returns the map from the latest login as a JSON object with openId and authToken, or {}
     * before any login.
     */
    public String GetSDKCheckLoginData() {
        JSONObject params = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : m_mapCheckLoginData.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {

        }

        return params.toString();
    }

    /**
     * data needs the keys roleId, roleLevel, roleName, rolemId and rolemName. If any key is
     * missing, the JSONException is swallowed and no role is reported.
     */
    public void OnServerLoginCallback(String data) {
        try {
            JSONObject params = new JSONObject(data);
            String roleId = params.getString("roleId");
            String roleLevel = params.getString("roleLevel");
            String roleName = params.getString("roleName");
            String rolemId = params.getString("rolemId");
            String rolemName = params.getString("rolemName");
            VivoUnionSDK.reportRoleInfo(new VivoRoleInfo(roleId, roleLevel, roleName, rolemId, rolemName));
        } catch (JSONException e) {

        }
    }
}
