package com.selrador.sdk.manager.local;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.selrador.sdk.model.local.LocalUserBean;
import com.selrador.sdk.model.sdk.InitParams;
import com.selrador.sdk.utils.AssetsUtils;
import com.selrador.sdk.utils.LocalCacheUtils;
import com.selrador.sdk.utils.RsaUtils;
import com.selrador.sdk.utils.TimeUtils;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;

/**
 * Works like LocalAccountManager but uses its own cache file. Cache contents are decrypted with an
 * RSA public key, and loading is limited to entries whose appId matches the current game.
 */
public class YybLocalAccountManager implements ILoggerListener {
    private static YybLocalAccountManager instance;
    private String fileName = "Wing_Yyb_Sdk_LocalCache.txt";
    private List<LocalUserBean> localUserBeans;

    public static YybLocalAccountManager getInstance() {
        synchronized (YybLocalAccountManager.class) {
            if (instance == null) {
                instance = new YybLocalAccountManager();
            }
        }
        return instance;
    }

    /**
     * params must carry the game activity, used to fetch the key, and the appId, used for
     * filtering. A null params fails inside the try block once cache data exists and is only
     * logged.
     */
    public void init(InitParams params) {
        try {
            LocalCacheUtils.init(fileName);
            localUserBeans = new ArrayList<>();
            String cacheData = LocalCacheUtils.readLocalCacheData(fileName);
            log("init", "cacheData length:" + (cacheData == null ? 0 : cacheData.length()));
            if (cacheData != null && !TextUtils.isEmpty(cacheData)) {
                // The key is loaded only when there is cache data to decrypt, so a missing file
                // never touches the asset key.
                PublicKey key = RsaUtils.getInstance().loadPublicKey(AssetsUtils.getInstance().getApiSecretKey(params.getGameActivity()));
                //使用公钥解密缓存数据,再经 Base64 还原
                byte[] resultBytes = RsaUtils.getInstance().decryptByPublicKey(cacheData.getBytes(), key);
                // The decrypted bytes are Base64 text. Decoding them with flags 0 (Base64.DEFAULT)
                // yields the JSON array string parsed below.
                cacheData = new String(Base64.decode(new String(resultBytes), 0));
                log("init", "decrypt cacheData length:" + cacheData.length());
                JSONArray array = new JSONArray(cacheData);
                for (int i = 0; i < array.length(); i++) {
                    LocalUserBean bean = new Gson().fromJson(array.getString(i), LocalUserBean.class);
                    // Entries belonging to another appId are skipped here. The next write saves
                    // only the filtered list, so those entries are dropped from the file.
                    if (bean.getAppId().equals(params.getAppId())) {
                        // localUserBeans集合为空的时候直接添加
                        if (localUserBeans.size() == 0) {
                            localUserBeans.add(bean);
                        } else {
                            //当集合里没有当前数据的时候才添加
                            if (!localUserBeans.contains(bean)) {
                                localUserBeans.add(bean);
                            }
                        }
                    }
                }
            }
            //通过 排序 对集合里的数据进行重新的排列
            if (localUserBeans != null && localUserBeans.size() != 0) {
                // The order is newest login first, the same as the order writeData produces.
                Collections.sort(localUserBeans, new Comparator<LocalUserBean>() {
                    @Override
                    public int compare(LocalUserBean o1, LocalUserBean o2) {
                        //通过 str.before(str)  对集合里的数据进行重新的排列  o1 < o2 就返回1 否则返回-1
                        Date date1 = TimeUtils.stringToDate(TimeUtils.stampToDate(o1.getLoginTime()));
                        Date date2 = TimeUtils.stringToDate(TimeUtils.stampToDate(o2.getLoginTime()));
                        if (date1.before(date2)) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });
            }
            log("init", "LocalUserBeans size:" + userCount());
        } catch (Exception e) {
            error(e, "init");
        }
    }

    public void insertData(LocalUserBean insertData) {
        try {
            if (localUserBeans != null && localUserBeans.size() > 0) {
                ListIterator<LocalUserBean> iterator = localUserBeans.listIterator();
                while (iterator.hasNext()) {
                    LocalUserBean bean = iterator.next();
                    if (bean.equals(insertData)) {
                        iterator.remove();
                    }
                }
            }
            if (localUserBeans != null) {
                localUserBeans.add(insertData);
            }
            log("insertData", "localUserBeans size:" + userCount());
            writeData();
        } catch (Exception e) {
            error(e, "insertData");
        }
    }

    public void deleteData(LocalUserBean deleteData) {
        try {
            if (localUserBeans != null && localUserBeans.size() > 0) {
                ListIterator<LocalUserBean> iterator = localUserBeans.listIterator();
                while (iterator.hasNext()) {
                    LocalUserBean bean = iterator.next();
                    if (bean.equals(deleteData)) {
                        iterator.remove();
                    }
                }
                log("deleteData", "localUserBeans size:" + userCount());
            }
            writeData();
        } catch (Exception e) {
            error(e, "deleteData");
        }
    }

    public void editData(LocalUserBean editData) {
        try {
            if (localUserBeans != null && localUserBeans.size() > 0) {
                ListIterator<LocalUserBean> iterator = localUserBeans.listIterator();
                while (iterator.hasNext()) {
                    LocalUserBean bean = iterator.next();
                    if (bean.equals(editData)) {
                        iterator.remove();
                    }
                }
            }
            if (localUserBeans != null) {
                localUserBeans.add(editData);
            }
            log("editData", "localUserBeans size:" + userCount());
            writeData();
        } catch (Exception e) {
            error(e, "editData");
        }
    }

    /**
     * This writes plain Gson JSON with no encryption step. The value read back is whatever
     * LocalCacheUtils.writeLocalCache stores.
     */
    private void writeData() {
        try {
            if (localUserBeans != null) {
                Collections.sort(localUserBeans, new Comparator<LocalUserBean>() {
                    @Override
                    public int compare(LocalUserBean o1, LocalUserBean o2) {
                        //通过 str.before(str)  对集合里的数据进行重新的排列  o1 < o2 就返回1 否则返回-1
                        Date date1 = TimeUtils.stringToDate(TimeUtils.stampToDate(o1.getLoginTime()));
                        Date date2 = TimeUtils.stringToDate(TimeUtils.stampToDate(o2.getLoginTime()));
                        if (date1.before(date2)) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });
                // The write runs on a separate thread, so two quick edits can start two
                // overlapping writes of the same list.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LocalCacheUtils.writeLocalCache(fileName, new Gson().toJson(localUserBeans), true);
                    }
                }).start();
            }
        } catch (Exception e) {
            error(e, "writeData");
        }
    }

    public List<LocalUserBean> getLocalUserBeans() {
        return localUserBeans;
    }

    private int userCount() {
        return localUserBeans == null ? 0 : localUserBeans.size();
    }

    @Override
    public void log(String s, Object o) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).log(s, o);
    }

    @Override
    public void warn(String s, String s1) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).warn(s, s1);
    }

    @Override
    public void error(Throwable throwable, String s) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).error(throwable, s);
    }
}
