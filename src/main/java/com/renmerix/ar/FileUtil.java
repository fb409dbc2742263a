/*
 * Copies bundled app assets into the app's private files directory and deletes directory trees
 * there. checkMask is the entry point: if a target file is not yet under aiassets/aiimage, it
 * wipes and recopies the whole top-level asset folder that holds it. The copy uses copyAssets to
 * walk folders recursively and copyAssetFile for each file. getPackageName reads the package name
 * back from PackageManager.
 */
package com.renmerix.ar;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * Every copy path in this class is built on this absolute files directory.
     */
    public static String getDir(Context context){
        return context.getFilesDir().getAbsolutePath();
    }
    /**
     * Only the first segment of relativePath decides what is copied: for "eyes/mask.png", the
     * asset folder "eyes" is copied under aiassets/aiimage. Deleting first replaces any partly
     * copied folder from an earlier run, because copyAssetFile skips files that already exist.
     */
    public static void checkMask(Context context,String relativePath)
    {

        String output = getDir(context)+"/aiassets/aiimage/";
        String fullPath = output+relativePath;
        File file = new File(fullPath);
        if (file.exists()){
            return;
        }
        String[] relativePathArray = relativePath.split("/");
        String assetPath = relativePathArray[0];
        String copyPath = output+"/"+assetPath;
        deleteDir(copyPath);
        copyAssets(context,assetPath,copyPath);
    }
    /**
     * Copies asset folder assetDir into dir and recurses into subfolders. An empty assetDir lists
     * the asset root. If the listing fails, nothing is copied and no error reaches the caller.
     */
    public static void copyAssets(Context context, String assetDir, String dir) {
        String[] files;
        try {
            files = context.getResources().getAssets().list(assetDir);
        } catch (IOException e1) {
            return;
        }
        File mWorkingPath = new File(dir);
        // if this directory does not exists, make one.
        if (!mWorkingPath.exists()) {
            // Walks the path segment by segment and creates any missing segment, then calls mkdirs
            // for the target. A failed mkdirs only shows the path in a toast, and copying goes on.
            String[] childPaths = dir.split("/");
            String curPath = childPaths[0];
            for (int i=0;i<childPaths.length;i++){
                File thisPath = new File(curPath);
                if (!thisPath.exists()){
                    thisPath.mkdir();
                }
                curPath = curPath + childPaths[i]+"/";
            }
            if (mWorkingPath.mkdirs()==false){
                Toast.makeText(context,mWorkingPath.getAbsolutePath(),Toast.LENGTH_LONG).show();
            }
        }

        for (int i = 0; i < files.length; i++) {
            String fileName = files[i];
            // we make sure file name not contains '.' to be a folder.
            if (!fileName.contains(".")) {
                // An empty assetDir means the root, so no leading slash is put before the child
                // asset path.
                if (0 == assetDir.length()) {
                    copyAssets(context, fileName, dir+fileName+"/");
                } else {
                    copyAssets(context, assetDir + "/" + fileName, dir+"/"+fileName+"/");
                }
                continue;
            }
            copyAssetFile(context, assetDir, dir, fileName);
        }
    }

    /**
     * Streams one asset to dir/fileName in 1 KB chunks. An existing output file is kept even if it
     * differs from the asset. Open and copy errors are printed and swallowed.
     */
    public static void copyAssetFile(Context context, String assetDir, String dir, String fileName) {
        try {
            File outFile = new File(dir, fileName);
            if (outFile.exists()) return;
            InputStream in = null;
            if (0 != assetDir.length()) {
                in = context.getAssets().open(assetDir + "/" + fileName);
            } else {
                in = context.getAssets().open(fileName);
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(outFile);
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                if (out != null) out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static void deleteDir(String dirPath){
        File dir = new File(dirPath);
        deleteDirWithFile(dir);
    }


    /**
     * Deletes depth first: files, then subfolders, then the directory itself, because File.delete
     * only removes empty directories. A missing path or a plain file is ignored.
     */
    public static void deleteDirWithFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        File[] files = dir.listFiles();
        if (files==null)
            return;
        for (File file : files) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                deleteDirWithFile(file);
        }
        dir.delete();
    }

    /**
     * Returns the empty string if the package lookup throws NameNotFoundException.
     */
    public static String getPackageName(Context context){
        String packageName="";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

}
