/*
 * Bridges Dart calls on the "flutter_kaduofen" method channel to the KDFInterface SDK: Dart calls
 * init to set the SDK up with an app key and log the user in, then openHomePage to open the SDK's
 * card store screen. Both calls pass the Activity captured in onAttachedToActivity to the SDK, so
 * they depend on the plugin being attached to one. While attached, a KDFReceiver is registered on
 * that Activity for KDFBuilder.action and removed again on detach. SDK failures reach Dart as a
 * successful result that carries an error string, not as a channel error.
 */
package com.velmerex.flutter_kaduofen;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.sdklibrary.admin.KDFBuilder;
import com.android.sdklibrary.admin.KDFInterface;
import com.android.sdklibrary.admin.OnComplete;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import org.json.JSONObject;

public class FlutterKaduofenPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {


  private MethodChannel channel;

  private Activity activity;
  /**
   * One receiver instance is kept for the plugin's lifetime, so each registerReceiver and
   * unregisterReceiver call pairs on the same object.
   */
  private KDFReceiver kdfReceiver = new KDFReceiver();

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {

    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_kaduofen");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if (call.method.equals("init")) {

      init(call, result);

    }else if(call.method.equals("openHomePage")){
      openHomePage(call,result);
    }
  }

  private void openHomePage(@NonNull MethodCall call, @NonNull Result result){
    Log.d("kaduofen","打开首页");
    // Both SDK outcomes complete the call with success, so Dart tells them apart by the string:
    // "success", or the SDK's own error message.
    KDFInterface.getInstance().toCardStoreActivity(activity, new OnComplete() {
      @Override
      public void onSuccess(JSONObject object) {
        result.success("success");
      }

      @Override
      public void onError(String errorMsg) {
        Log.d("kaduofen错误",errorMsg);
        result.success(errorMsg);

      }
    });
  }

  private void init(@NonNull MethodCall call, @NonNull Result result){
    try {
      // The SDK is initialised with the app key before login is attempted.
      String app_key = call.argument("app_key");//应用标识
      KDFInterface.getInstance().init(activity, app_key);

      // 登录参数
      String encrypt = call.argument("encrypt");//用户凭证 (用户唯一标识)
      String bonus_rate = call.argument("bonus_rate");//返利比例
      String showType = call.argument("show_type");//参数 show_type
      // is_share is converted with toString rather than read as a String, so a missing is_share
      // throws here, after init has already run, and the catch below replies "error".
      String is_share = call.argument("is_share").toString();//分享返利开关
      String share_rate = call.argument("share_rate");//分享返利比例
      // The reply is sent from whichever callback the SDK invokes; a login failure reaches Dart
      // only as the plain string "error", and its message appears only in the log.
      KDFInterface.getInstance().login(activity, encrypt, bonus_rate, showType, is_share, share_rate, new OnComplete() {
        @Override
        public void onSuccess(JSONObject object) {
          /**
           * 登录成功
           */
          Log.d("kaduofen登录成功",object.toString());
          result.success("success");
        }

        @Override
        public void onError(String errorMsg) {

          Log.d("kaduofen登录失败",errorMsg);
          result.success("error");
        }
      });
    }catch (Exception e){
      // Exceptions raised while reading arguments or calling the SDK synchronously get the same
      // "error" reply as a failed login.
      result.success("error");
    }
  }


  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    // The Activity is stored first because init and openHomePage hand it to the SDK.
    activity = binding.getActivity();
    activity.registerReceiver(kdfReceiver,new IntentFilter(KDFBuilder.action));

  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // Config-change detach and reattach reuse the full detach and attach paths, so the receiver
    // moves from the old Activity to the new one.
    onDetachedFromActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivity() {
    // The receiver is unregistered from the Activity it was registered on before the field is
    // cleared.
    activity.unregisterReceiver(kdfReceiver);
    activity = null;
  }
}
