/*
 * Copies single files or whole directory trees with plain byte streams; the share plugin uses
 * copyFile to stage images in a shared folder. copyDir decides whether the source directory is
 * recreated under the target, and copyDirDetail walks the tree recursively, calling copyFile for
 * each regular file. An IOException on one file in a tree copy is printed and skipped, so the
 * remaining files are still copied.
 */
package com.velmerex.more_picture_share;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static void copyDir( String sourcePath,  String newPath) {
        copyDir(new File(sourcePath), new File(newPath));
    }

    /**
     * Example: copying directory /a/img into /b writes /b/img/...; copying file /a/x.png with
     * target /b treats /b as the destination file itself.
     */
    public static void copyDir(File source, File target) {
        // 源为目录时复制到目标目录下的同名目录
        copyDirDetail(source, source.isDirectory() ? new File(target, source.getName()) : target);
    }

    public static void copyDirDetail( File source,  File target) {
        if (source.isFile()) {
            try {
                copyFile(source, target);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (source.isDirectory()) {
            // mkdirs also creates missing parents, so the target path need not exist beforehand.
            target.mkdirs();
            // 目标文件
            File targetFile = null;
            // 源文件
            File sourceFile = null;
            File[] temp = source.listFiles();
            for (int i = 0; i < temp.length; i++) {
                sourceFile = temp[i];
                // Each child keeps its own name under the target, mirroring the tree one level per
                // recursive call.
                targetFile = new File(target, sourceFile.getName());
                copyDirDetail(sourceFile, targetFile);
            }
        }
    }

    public static void copyFile(String sourceFile, String targetFile) throws IOException {
        copyFile(new File(sourceFile), new File(targetFile));
    }

    public static void copyFile(File source, File target) throws IOException {
        // 源与目标为同一文件时无需复制, 否则打开目标会清空源文件
        if (source.getCanonicalFile().equals(target.getCanonicalFile())) return;
        InputStream sourceInput = new FileInputStream(source);
        OutputStream targetOutput = new FileOutputStream(target);
        // Copies in 1 KB chunks; write uses bytesRead, so a 1324-byte file is written as 1024
        // bytes and then the last 300 bytes.
        byte[] buf = new byte[1024];
        int bytesRead;
        while ((bytesRead = sourceInput.read(buf)) != -1) {
            targetOutput.write(buf, 0, bytesRead);
        }
        targetOutput.flush();
        targetOutput.close();
        sourceInput.close();
    }
}
