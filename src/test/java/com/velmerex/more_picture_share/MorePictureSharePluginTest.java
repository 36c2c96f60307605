/*
 * Robolectric tests of MorePictureSharePlugin on the "more_picture_share" channel, and of its
 * helpers ShareUtil and FileUtils. Setup attaches the plug-in, makes the public Pictures folder
 * and writes two small files in the cache folder whose paths form the "files" argument. share
 * sends a call, checks the single reply is "success" and returns the activity it started. install
 * fakes installed apps with version codes, which choose the share screen and intent.
 */
package com.velmerex.more_picture_share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.velmerex.RecordingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class MorePictureSharePluginTest {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final List<Object> replies = new ArrayList<>();
    private final MorePictureSharePlugin plugin = new MorePictureSharePlugin();
    private Activity activity;
    private File pictures;
    private ArrayList<String> files;

    @Before
    public void attach() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onAttachedToEngine(new FlutterPluginBinding(messenger));
        plugin.onAttachedToActivity(new ActivityPluginBinding(activity));
        // The plug-in copies shared pictures here before sharing, as the check on b.jpg shows.
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        files = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = new File(activity.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each file holds its own name, so its length is known: "a.jpg" is 5 bytes.
                out.write(name.getBytes());
            }
            files.add(file.getPath());
        }
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The plug-in reads this version code to choose between share screens.
        info.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private Intent share(String method) {
        messenger.send("more_picture_share", new MethodCall(method, Collections.singletonMap("files", files)), replies::add);
        // The list must hold exactly one "success", so a test sharing twice must clear it first.
        assertEquals(Collections.singletonList("success"), replies);
        // Null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sharesCopiedPicturesToWeChatFriends() {
        install("com.tencent.mm", 1400);
        Intent intent = share("share_weixin_more_picture");
        // Sharing to friends uses an explicit share screen with ACTION_SEND_MULTIPLE, one Uri per
        // picture: 2 here.
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(new File(pictures, "b.jpg").isFile());
    }

    @Test
    public void sharesToTheTimeLineByWeChatVersion() {
        // At version 1379 the timeline screen takes ACTION_SEND_MULTIPLE; from 1380 it takes one
        // picture by ACTION_SEND with a content Uri.
        install("com.tencent.mm", 1379);
        Intent old = share("share_weixin_firend_more_picture");
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", old.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, old.getAction());

        replies.clear();
        install("com.tencent.mm", 1380);
        Intent recent = share("share_weixin_firend_more_picture");
        assertEquals(Intent.ACTION_SEND, recent.getAction());
        assertEquals("content", ((Uri) recent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void aPictureAlreadyInThePicturesFolderKeepsItsContent() throws IOException {
        install("com.tencent.mm", 1400);
        // A picture already in the Pictures folder, 5 bytes long.
        File inPictures = new File(pictures, "c.jpg");
        try (FileOutputStream out = new FileOutputStream(inPictures)) {
            out.write("c.jpg".getBytes());
        }
        files.set(0, inPictures.getPath());
        share("share_weixin_more_picture");
        // Still 5 bytes after sharing, so copying it onto itself does not empty it.
        assertEquals(5, inPictures.length());
    }

    @Test
    public void aShareThatFailsIsAnsweredError() {
        // With no arguments there is no file list, and the plug-in answers "error".
        messenger.send("more_picture_share", new MethodCall("share_weixin_more_picture", null), replies::add);
        assertEquals(Collections.singletonList("error"), replies);
    }

    @Test
    public void afterRotationTheNewActivityShares() {
        install("com.tencent.mm", 1400);
        RecordingActivity rotated = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        // Detach and reattach as on rotation; the share must go through the new activity.
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(new ActivityPluginBinding(rotated));
        share("share_weixin_more_picture");
        assertEquals(Intent.ACTION_SEND_MULTIPLE, rotated.started.getAction());
    }

    @Test
    public void withoutWeChatAToastSaysSo() {
        // With the target app not installed nothing is started and a toast tells the user.
        assertNull(share("share_weixin_more_picture"));
        assertEquals("您没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesToQqQzoneAndWeiboAndDismissesTheDialog() {
        install("com.tencent.mobileqq", 1);
        install("com.qzone", 1);
        install("com.sina.weibo", 1);
        List<File> pictureFiles = Arrays.asList(new File(files.get(0)), new File(files.get(1)));
        Dialog dialog = new Dialog(activity);
        dialog.show();
        // The helpers are called directly with empty text and the same dialog.
        ShareUtil.sharePicsToQQ(activity, "", pictureFiles, dialog);
        ShareUtil.sharePicsToQQZone(activity, "", pictureFiles, dialog);
        ShareUtil.sharePicsToWeibo(activity, "", pictureFiles, dialog);
        // Robolectric hands back started intents newest first, so the last share's intent comes
        // out first; two of them wrap the real intent in EXTRA_INTENT.
        Intent weibo = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.sina.weibo", weibo.getPackage());
        Intent qzone = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qzone", qzone.getComponent().getPackageName());
        Intent qq = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", qq.getComponent().getClassName());
        // Each helper dismisses the dialog it is given.
        assertEquals(false, dialog.isShowing());
    }

    @Test
    public void copyDirCopiesADirectoryIntoItsNamesake() {
        // copyDir copies the source folder into the target under its own name, so the cache
        // folder's a.jpg lands at out/cache/a.jpg.
        File target = new File(activity.getFilesDir(), "out");
        FileUtils.copyDir(activity.getCacheDir().getPath(), target.getPath());
        assertTrue(new File(target, "cache/a.jpg").isFile());
    }
}
