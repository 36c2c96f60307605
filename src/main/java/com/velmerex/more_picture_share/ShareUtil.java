package com.velmerex.more_picture_share;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    public static void sharePicsToWXFriendCircle(Context context, String content, List<File> files) {
        if (!isInstallWeChart(context)) {
            Toast.makeText(context, "您没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        final Intent shareIntent = new Intent();
        // The component pins the intent to one activity class in the target package, so no chooser
        // is shown.
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        shareIntent.setComponent(comp);
        // The grant flags let the receiving app read the content URIs placed in the intent.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri imageUri = null;
        ArrayList<Uri> contentUrisList = new ArrayList<Uri>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (File file : files) {
                Uri imgUri = getImageContentUri(context, file);
                if (imgUri != null) {
                    contentUrisList.add(imgUri);
                    Log.d("dsfa",imgUri.toString());
                }
            }
            // files.get(0) throws IndexOutOfBoundsException on an empty list, which the plugin's
            // catch reports as "error".
            imageUri = getImageContentUri(context, files.get(0));
        } else {
            for (int i = 0; i < files.size(); i++) {
                contentUrisList.add(Uri.fromFile(files.get(i)));
            }
            imageUri = Uri.fromFile(files.get(0));
        }

        shareIntent.setType("image/*");
        contentUrisList.add(imageUri);
        shareIntent.putExtra("Kdescription", content);

        // The installed versionCode decides the form: below 1380, the whole URI list goes as
        // ACTION_SEND_MULTIPLE; otherwise only imageUri goes as ACTION_SEND. When the lookup
        // fails, getVersionCode returns 1400, so the single-image form is used.
        if (getVersionCode(context, "com.tencent.mm") < 1380) {
            if (contentUrisList.size() == 0)
                return;
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, contentUrisList);
        } else {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }
        context.startActivity(shareIntent);
    }


    /**
     * Sends to the ShareImgUI component as a multiple send; files whose URI resolves to null are
     * dropped, and if none remain, no intent is started.
     */
    public static void sharePicsToWXFriend(Context context, String content, List<File> files) {
        if (!isInstallWeChart(context)) {
            Toast.makeText(context, "您没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent shareIntent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        shareIntent.setComponent(comp);
        //分享多张图片
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (File file : files) {
                Uri imgUri = getImageContentUri(context, file);
                if (imgUri != null) {
                    imageUris.add(imgUri);
                    Log.d("dsfa",imgUri.toString());
                }
            }
        } else {
            for (int i = 0; i < files.size(); i++) {
                imageUris.add(Uri.fromFile(files.get(i)));
            }
        }
        if (imageUris.size() == 0)
            return;
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.putExtra("Kdescription", content);
        context.startActivity(shareIntent);
    }

    /**
     * Shares through Intent.createChooser around an intent pinned to one component; with an empty
     * file list it returns before launching and leaves the dialog open.
     */
    public static void sharePicsToQQ(Context context, String content, List<File> files, Dialog dialog) {
        if (!isInstallQQ(context)) {
            Toast.makeText(context, "您没有安装QQ", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }
        Intent shareIntent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        shareIntent.setComponent(comp);
        //分享多张图片
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (File file : files) {
                imageUris.add(getImageContentUri(context, file));
            }
        } else {
            for (int i = 0; i < files.size(); i++) {
                imageUris.add(Uri.fromFile(files.get(i)));
            }
        }
        // The emptiness check is on the input files, so it is reached only after building the URI
        // list.
        if (files.size() == 0)
            return;
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.putExtra("Kdescription", content);
        context.startActivity(Intent.createChooser(shareIntent, "Share"));
        dialog.dismiss();
    }

    public static void sharePicsToQQZone(Context context, String content, List<File> files, Dialog dialog) {
        if (!isInstallQQZone(context)) {
            Toast.makeText(context, "您没有安装QQ空间", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }
        Intent shareIntent = new Intent();
        ComponentName comp = new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
        shareIntent.setComponent(comp);
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an Activity;
        // setFlags replaces any earlier flags, and none were set before this point.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //分享多张图片
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (File file : files) {
                imageUris.add(getImageContentUri(context, file));
            }
        } else {
            for (int i = 0; i < files.size(); i++) {
                imageUris.add(Uri.fromFile(files.get(i)));
            }
        }
        if (files.size() == 0)
            return;
        shareIntent.setType("image/*");
        // Only the first URI is attached, so later files are converted but not sent.
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
        shareIntent.putExtra("Kdescription", content);
        context.startActivity(shareIntent);
        dialog.dismiss();
    }

    /**
     * Addresses the target by package alone through setPackage, so the chooser offers that
     * package's activities that accept a multiple image send.
     */
    public static void sharePicsToWeibo(Context context, String content, List<File> files, Dialog dialog) {
        if (!isInstallSina(context)) {
            Toast.makeText(context, "您没有安装新浪微博", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }
        Intent shareIntent = new Intent();
        //分享多张图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            shareIntent.setPackage("com.sina.weibo");
        }
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (File file : files) {
                imageUris.add(getImageContentUri(context, file));
            }
        } else {
            for (int i = 0; i < files.size(); i++) {
                imageUris.add(Uri.fromFile(files.get(i)));
            }
        }
        if (files.size() == 0)
            return;
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("image/*");
        context.startActivity(Intent.createChooser(shareIntent, "分享"));
        dialog.dismiss();
    }

    /**
     * Each isInstall method treats any exception from getPackageInfo, including a missing package,
     * as not installed by leaving packageInfo null.
     */
    public static boolean isInstallWeChart(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static boolean isInstallSina(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static boolean isInstallQQZone(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.qzone", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static boolean isInstallQQ(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }


    /**
     * Returns the package's versionCode, or 1400 if the package cannot be queried.
     */
    private static int getVersionCode(Context context, String packageName) {
        int versionCode = 1400;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        // On a fresh cursor, moveToNext moves to the first row; if several rows share the path,
        // only the first is used.
        if (cursor != null && cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID) );
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static Uri getUriForFile(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.zhiying.demo.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

}
