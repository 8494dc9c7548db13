package com.selrador.sdk.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.zt.tool.logger.LoggerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stores text files under external storage in ChinaGame/local, encrypted with 3DES and then
 * Base64-encoded. init must run first, because localPath stays "" until then.
 */
public class LocalCacheUtils {
    private static String localPath = "";

    /**
     * 初始SD卡数据
     *
     * @param fileName 文件名称
     */
    public static void init(String fileName) {
        try {
            boolean isMkdir;
            // 先创建大文件
            String _localPath = Environment.getExternalStorageDirectory().getPath() + "/ChinaGame";
            File bigFile = new File(_localPath);
            if(!bigFile.exists()){
                isMkdir = bigFile.mkdirs();
            }

            // 创建小文件
            _localPath += "/local";
            File file = new File(_localPath);
            if (!file.exists()) {
                isMkdir = file.mkdirs();
            }

            // Set even when mkdirs returned false, since only an exception skips this line.
            localPath = _localPath;
            // 初始化list文件
            _localPath += "/" + fileName;
            File nFile = new File(_localPath);
            // Creates an empty file; readLocalCacheData returns empty content as it is, without
            // decoding.
            if(!nFile.exists()){
                boolean isCreate = nFile.createNewFile();
            }

        } catch (Exception e) {
            error(e, "init");
        }
    }

    /**
     * 删除文件
     *
     * @param fileName 文件名称
     */
    public static void deleteFile(String fileName) {
        // 文件路径
        String filePath = localPath + "/" + fileName;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                boolean isDelete = file.delete();
                log("deleteFile", "isDelete:" + isDelete);
            }
        } catch (Exception e) {
            error(e, "deleteFile");
        }
    }

    /**
     * 读取本地文件数据的内容
     *
     * @param fileName 文件名称
     * @return 读取本地文件数据的内容
     */
    public static String readLocalCacheData(String fileName) {
        // 文件路径
        String filePath = localPath + "/" + fileName;

        // Returns null when the file is missing or reading, Base64 or decryption fails. Empty
        // content comes back as "" without decoding.
        String readContent = null;
        FileInputStream fileInputStream = null;
        // 执行读取本地缓存文件数据
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                log("readLocalCacheData","File is not Exists");
            } else {
                // 获取文件内容
                fileInputStream = new FileInputStream(file);
                // 获取本地文件字节
                byte[] buffer = new byte[fileInputStream.available()];
                int ignored = fileInputStream.read(buffer);
                String _readContent = new String(buffer);

                // 判断是否为空
                if (TextUtils.isEmpty(_readContent)) {
                    readContent = _readContent;
                } else {
                    // Reverses writeLocalCache: Base64 first, then decryption, then UTF-8.
                    byte[] _content = Base64.decode(_readContent);
                    _content = CryptoTools.ees3DecodeECB(_content);
                    readContent = new String(_content, StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            error(e, "readLocalCacheData");
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    error(e, "readLocalCacheData-->close Stream");
                }
            }
        }

        return readContent;
    }

    /**
     * 写入数据的方法
     *
     * @param fileName     文件名
     * @param contents     文件内容
     * @param isDeleteLast 是否删除上次记录数据
     */
    public static void writeLocalCache(String fileName, String contents, boolean isDeleteLast) {
        // 文件路径
        String filePath = localPath + "/" + fileName;
        // 输出流
        FileOutputStream outputStream = null;

        // 执行写入本地缓存文件数据
        try {
            File file = new File(filePath);
            // Read before anything is written, because the output stream below truncates the file.
            String oldContent = null;
            if (file.exists()) {
                oldContent = readLocalCacheData(fileName);
            }

            if (!isDeleteLast) {
                // 上次的数据读取失败时不覆盖文件,以免丢失之前的记录
                if (file.exists() && oldContent == null) {
                    throw new IOException("readLocalCacheData failed, " + fileName + " is kept");
                }
                // 获取上次的数据拼接上本次的数据
                if (!TextUtils.isEmpty(oldContent)) {
                    // Appended records are separated by "\n", and the whole file is re-encrypted
                    // as one block on every write.
                    contents = oldContent + "\n" + contents;
                }
            }

            // 本地存储数据加密
            byte[] encryData = CryptoTools.des3EncodeECB(contents.getBytes(StandardCharsets.UTF_8));
            encryData = Base64.encode(encryData).getBytes(StandardCharsets.UTF_8);
            contents = new String(encryData, StandardCharsets.UTF_8);

            outputStream = new FileOutputStream(filePath);
            // 将字符串转换为字节写入到对象中
            outputStream.write(contents.getBytes());
            // 刷新流
            outputStream.flush();
        } catch (Exception e) {
            // Failures, including the kept-file case above, are logged and not rethrown.
            error(e, "writeLocalCache");
        } finally {

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    error(e, "readLocalCacheData-->close Stream");
                }
            }
        }
    }

    public static void log(String method, Object msg){
        LoggerUtils.getInstance().setTag(LocalCacheUtils.class.getSimpleName()).log(method, msg);
    }

    public static void warn(String method, String msg){
        LoggerUtils.getInstance().setTag(LocalCacheUtils.class.getSimpleName()).warn(method, msg);
    }

    public static void error(Throwable error, String method){
        LoggerUtils.getInstance().setTag(LocalCacheUtils.class.getSimpleName()).error(error, method);
    }
}
