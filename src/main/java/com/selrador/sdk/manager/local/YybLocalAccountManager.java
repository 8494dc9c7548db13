package com.selrador.sdk.manager.local;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.selrador.sdk.model.local.LocalUserBean;
import com.selrador.sdk.model.sdk.InitParams;
import com.selrador.sdk.utils.LocalCacheUtils;
import com.selrador.sdk.utils.TimeUtils;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;

/**
 * Works like LocalAccountManager but uses its own cache file, read and written the same way through
 * LocalCacheUtils. Loading is limited to entries whose appId matches the current game.
 */
public class YybLocalAccountManager implements ILoggerListener {
    private static YybLocalAccountManager instance;
    private String fileName = "Wing_Yyb_Sdk_LocalCache.txt";
    private List<LocalUserBean> localUserBeans;
    // 其他游戏(appId)的账号,写回文件时一并保留
    private List<LocalUserBean> otherUserBeans;
    // 缓存读取或解析失败时为 false,此时不写回文件,以免覆盖已存的账号
    private boolean isCacheRead;

    public static YybLocalAccountManager getInstance() {
        synchronized (YybLocalAccountManager.class) {
            if (instance == null) {
                instance = new YybLocalAccountManager();
            }
        }
        return instance;
    }

    /**
     * params must carry the appId, used for filtering. A null params fails inside the try block
     * once cache data exists and is only logged.
     */
    public synchronized void init(InitParams params) {
        try {
            LocalCacheUtils.init(fileName);
            localUserBeans = new ArrayList<>();
            otherUserBeans = new ArrayList<>();
            isCacheRead = false;
            // LocalCacheUtils has already decrypted the file: cacheData is the JSON array that
            // writeData stored.
            String cacheData = LocalCacheUtils.readLocalCacheData(fileName);
            log("init", "cacheData length:" + (cacheData == null ? 0 : cacheData.length()));
            if (cacheData != null && !TextUtils.isEmpty(cacheData)) {
                JSONArray array = new JSONArray(cacheData);
                for (int i = 0; i < array.length(); i++) {
                    LocalUserBean bean = new Gson().fromJson(array.getString(i), LocalUserBean.class);
                    // Entries belonging to another appId are not listed here; writeData saves
                    // them back unchanged.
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
                    } else {
                        otherUserBeans.add(bean);
                    }
                }
            }
            isCacheRead = cacheData != null;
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

    public synchronized void insertData(LocalUserBean insertData) {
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

    public synchronized void deleteData(LocalUserBean deleteData) {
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

    public synchronized void editData(LocalUserBean editData) {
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
     * Hands the Gson JSON of this game's entries, then those of other appIds, to
     * LocalCacheUtils.writeLocalCache, which encrypts it; init reads it back through
     * LocalCacheUtils.readLocalCacheData. Nothing is written while the cache could not be read.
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
                // The write runs on a separate thread. It holds the manager's lock, so the list is
                // not changed while it is serialized and two quick edits write one after the other.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (YybLocalAccountManager.this) {
                            if (isCacheRead) {
                                List<LocalUserBean> allUserBeans = new ArrayList<>(localUserBeans);
                                allUserBeans.addAll(otherUserBeans);
                                LocalCacheUtils.writeLocalCache(fileName, new Gson().toJson(allUserBeans), true);
                            }
                        }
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
