/*
 * Exposes two calls on the "more_picture_share" channel that share several images to a messaging
 * app, one through ShareUtil.sharePicsToWXFriend and one through
 * ShareUtil.sharePicsToWXFriendCircle. Each call copies every path in the "files" argument into
 * the directory from getPath, asks the media scanner to scan the source path, then passes the
 * copied files to ShareUtil. The Activity kept from onAttachedToActivity serves as the Context for
 * the path lookup, scanning and starting the share screen. Any exception is printed and answered
 * with "error"; otherwise the reply is "success", including when ShareUtil returns early without
 * starting an intent.
 */
package com.velmerex.more_picture_share;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;
import java.util.ArrayList;

public class MorePictureSharePlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {


  private MethodChannel channel;

  private  Activity activity;
  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "more_picture_share");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {

    // 微信分享多图
    if(call.method.equals("share_weixin_more_picture")){
      try {
        // files is read as a list of path strings; if the argument is missing, the loop throws and
        // the catch replies "error".
        ArrayList<String> files = call.argument("files");
        ArrayList<File> mFiles = new ArrayList<>();
        String dirPath = getPath(activity);
        for (String file:files) {
         // Only the file name is kept, so two inputs with the same name from different folders go
         // to the same target, and the later copy overwrites the earlier one.
         String fileName = new File(file).getName();
          File temp = new File(dirPath + "/" + fileName);
          // copyFile returns without writing when source and target resolve to the same file, so
          // an image already in the share directory is left intact.
          FileUtils.copyFile(file, temp.getPath());

          mFiles.add(temp);
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
            MediaScannerConnection.scanFile(activity, new String[]{file}, null, null);
          }
        }

        // The empty content string is passed on as the "Kdescription" extra.
        ShareUtil.sharePicsToWXFriend(activity, "", mFiles);

        result.success("success");
      } catch (Exception e) {
        e.printStackTrace();
        result.success("error");
      }
    }

    //微信朋友圈分享多图
    else if (call.method.equals("share_weixin_firend_more_picture")) {
      try {
        ArrayList<String> files = call.argument("files");
        ArrayList<File> mFiles = new ArrayList<>();
        // Same staging steps as the branch above; only the ShareUtil method that receives the
        // files differs.
        String dirPath = getPath(activity);
        for (String file:files) {
          String fileName = new File(file).getName();
          File temp = new File(dirPath + "/" + fileName);
          FileUtils.copyFile(file, temp.getPath());

          mFiles.add(temp);
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
            MediaScannerConnection.scanFile(activity, new String[]{file}, null, null);
          }
        }

        ShareUtil.sharePicsToWXFriendCircle(activity, "", mFiles);

        result.success("success");
      } catch (Exception e) {
        e.printStackTrace();
        result.success("error");
      }
    }
  }


  /**
   * 获取保存待分享图片的目录
   */
  public String getPath(Context context) {
    // On API 29 (Q) and above, the public Pictures directory is returned; below that, the external
    // storage root is returned when storage is mounted, and the system root directory otherwise.
    File path = null;
    //判断sd卡是否存在
    boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // android 10 及以上保存到公共图片目录
      return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    } else {
      if (sdCardExist) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          path = context.getExternalFilesDir(null);
        } else {
          path = Environment.getExternalStorageDirectory();
        }
      } else {
        //系统根目录
        path = Environment.getRootDirectory();
      }
    }
    return path.toString();
  }


  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    // This is the only place activity is set; the two detach callbacks leave it unchanged.
    activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {

  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivity() {

  }
}
