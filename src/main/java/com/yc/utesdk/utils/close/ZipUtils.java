/*
 * Packs files or folders into zip archives, lists the entries of an archive, and extracts an
 * archive to disk, either all of it or just one entry as a stream. ZipFolder opens the output
 * archive and hands the top-level name to utendo, which walks down folders recursively and writes
 * each file into the shared ZipOutputStream. Extraction reads entries one at a time from a
 * ZipInputStream and copies each file's bytes into a file under the output folder. Every stream
 * opened here is closed in a finally block, except the stream that UpZip returns.
 */
package com.yc.utesdk.utils.close;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Only reads entry headers and never touches the disk: each File is a relative path built from
     * the entry name, and the two flags choose whether folders, files, both or neither are
     * returned, in archive order.
     */
    public static List<File> GetFileList(String zipFile, boolean isDic, boolean isFile) throws IOException{
        List<File> fileList= new ArrayList<File>();
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry zipEntry;
        String szName = "";

        try {
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                File mFile;
                // Folder entry names end in a slash, so "res/" becomes "res" before it is wrapped
                // in a File.
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    mFile = new File(szName);
                    if (isDic == true){
                        fileList.add(mFile);
                    }
                } else {
                    //获取文件名
                    mFile = new File(szName);
                    if (isFile == true){
                        fileList.add(mFile);
                    }
                }

            }
        } finally {
            inZip.close();
        }
        return fileList;
    }

    /**
     * Rebuilds every entry under OutPath, making folders and copying file bytes, while skipping
     * any entry whose resolved path falls outside OutPath.
     */
    public static void UnZipFolder(String zipFile, String OutPath) throws IOException {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry zipEntry;
        String szName = "";
        // 解压目标目录的规范路径, 用于拦截指向目录外的条目
        String outRoot = new File(OutPath).getCanonicalPath() + File.separator;

        try {
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(OutPath + File.separator + szName);
                    // Adding the separator to both sides stops a sibling folder from passing the
                    // check, so with OutPath "/out" an entry "../outx" resolves to "/outx/", which
                    // does not start with "/out/" and is skipped.
                    if (!(folder.getCanonicalPath() + File.separator).startsWith(outRoot)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(OutPath + File.separator + szName);
                    // A file entry such as "../a.txt" resolves to a path beside OutPath rather
                    // than inside it, so it is skipped and its bytes are never read.
                    if (!file.getCanonicalPath().startsWith(outRoot)) {
                        continue;
                    }
                    // Parent folders may have no entry of their own in the archive, so they are
                    // created here before the file is opened.
                    if (!file.exists()){
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        byte[] buffer = new byte[1024];
                        // 读取（字节）字节到缓冲区
                        while ((len = inZip.read(buffer)) != -1) {
                            // 从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                            // Reading stops at -1, which marks the end of the current entry and
                            // not of the whole archive, so the outer loop then moves on to the
                            // next entry.
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            inZip.close();
        }
    }

    /**
     * Writes file entries under OutPath using the given szName as the target name instead of each
     * entry's own name, with no check that that path stays inside OutPath. Directory entries make
     * their own folders, skipped like in the method above when they resolve outside OutPath.
     */
    public static void UnZipFolder(String zipFile, String OutPath,  String szName) throws IOException {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry zipEntry;
        String outRoot = new File(OutPath).getCanonicalPath() + File.separator;

        try {
            while ((zipEntry = inZip.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    String dirName = zipEntry.getName().substring(0, zipEntry.getName().length() - 1);
                    File folder = new File(OutPath + File.separator + dirName);
                    if (!(folder.getCanonicalPath() + File.separator).startsWith(outRoot)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    // Every file entry goes to this same path, and since FileOutputStream
                    // truncates on opening, only the bytes of the last file entry are left.
                    File file = new File(OutPath + File.separator + szName);
                    if (!file.exists()){
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        byte[] buffer = new byte[1024];
                        // 读取（字节）字节到缓冲区
                        while ((len = inZip.read(buffer)) != -1) {
                            // 从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            inZip.close();
        }
    }

    /**
     * The ZipFile is not closed here, because closing it would also close the returned stream. The
     * caller owns the stream. A missing entry closes the ZipFile and throws an IOException.
     */
    public static InputStream UpZip(String zipFile, String szEntry) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        ZipEntry zipEntry = zip.getEntry(szEntry);
        if (zipEntry == null) {
            zip.close();
            throw new IOException("no entry " + szEntry + " in " + zipFile);
        }
        return zip.getInputStream(zipEntry);
    }

    /**
     * Any exception, such as an unwritable output path, is caught and dropped, so the caller gets
     * no sign that it failed and may be left with a partial archive.
     */
    public static void ZipFolder(String inputFileName, String outputPathFileName) {
        try {
            FileOutputStream os = new FileOutputStream(outputPathFileName);
            ZipOutputStream out = new ZipOutputStream(os);
            try {
                File file = new File(inputFileName);
                // Splitting the input into parent folder and name keeps entry names relative:
                // zipping "/data/logs" gives entries such as "logs/a.txt" rather than full paths.
                utendo(file.getAbsoluteFile().getParent() + File.separator, file.getName(), out);
                out.finish();
            } finally {
                out.close();
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Returns true only when the path exists. Any exception thrown while checking is also reported
     * as false.
     */
    public static boolean fileIsExists(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * path stays the same prefix through the whole recursion, and szName grows one level at a
     * time, so path + szName always points at the current file or folder.
     */
    public static void utendo(String path, String szName, ZipOutputStream out) throws IOException {
        // 文件直接写入压缩包, 文件夹则递归处理其子文件
        if (out != null) {
            File fileOut = new File(path + szName);
            if (fileOut.isFile()) {
                // The entry is named by the relative szName, so the archive rebuilds the folder
                // tree under the top-level name.
                ZipEntry entry = new ZipEntry(szName);
                FileInputStream inputStream = new FileInputStream(fileOut);
                try {
                    out.putNextEntry(entry);
                    int len;
                    // 读入需要压缩的文件的内容，打包到zip文件
                    byte[] buffer = new byte[1024 * 4];
                    while ((len = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    inputStream.close();
                }
                // The entry is closed only after its whole content has been written, so that the
                // stream can start the next entry.
                out.closeEntry();
            } else {
                String fileList[] = fileOut.list();
                // 如果没有子文件, 则添加进去即可
                if (fileList.length <= 0) {
                    ZipEntry entry = new ZipEntry(szName + File.separator);
                    out.putNextEntry(entry);
                    out.closeEntry();
                }
                // 如果有子文件, 遍历子文件
                for (int i = 0; i < fileList.length; i++) {
                    // Each child is added before the loop moves to the next one, so entries appear
                    // depth-first in the order that list() returns.
                    utendo(path, szName + File.separator + fileList[i], out);
                }
            }
        }
    }

}
