/*
 * Keeps an in-memory list of saved accounts for the shared cache file. init loads the list once
 * and sorts it newest login first. Each of insertData, editData and deleteData changes the list
 * under the manager's lock and then calls writeData, which re-sorts the list and saves all of it
 * as JSON from a background thread. init must run before any edit, because until then the list is
 * null and edits are neither kept nor written. The isCacheRead flag, set by init, decides whether
 * writes reach the file at all.
 */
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

public class LocalAccountManager implements ILoggerListener {
    /**
     * Created lazily by getInstance under the class lock, so there is one manager per process.
     */
    private static LocalAccountManager instance;
    /**
     * Name of the cache file passed to LocalCacheUtils for init, read and write.
     */
    private String fileName = "Wing_Sdk_LocalCache.txt";
    /**
     * Null until init runs; afterwards it is the live, sorted list that getLocalUserBeans hands
     * out and writeData saves.
     */
    private List<LocalUserBean> localUserBeans;
    // 缓存读取或解析失败时为 false,此时不写回文件,以免覆盖已存的账号
    private boolean isCacheRead;

    public static LocalAccountManager getInstance() {
        synchronized (LocalAccountManager.class) {
            if (instance == null) {
                instance = new LocalAccountManager();
            }
        }
        return instance;
    }

    /**
     * Rebuilds the list from the file each time it is called, dropping any in-memory entries that
     * were never written.
     */
    public synchronized void init(InitParams params) {
        try {
            LocalCacheUtils.init(fileName);
            localUserBeans = new ArrayList<>();
            // Reset before reading, so an exception anywhere below leaves it false even after an
            // earlier successful init.
            isCacheRead = false;
            String cacheData = LocalCacheUtils.readLocalCacheData(fileName);
            log("init", "cacheData length:" + (cacheData == null ? 0 : cacheData.length()));
            // An empty but non-null read skips parsing yet still counts as read below, so the list
            // starts empty and later writes are allowed.
            if (cacheData != null && !TextUtils.isEmpty(cacheData)) {
                JSONArray array = new JSONArray(cacheData);
                for (int i = 0; i < array.length(); i++) {
                    // Gson parses each array element's text into a bean; an entry that
                    // LocalUserBean.equals finds equal to an earlier one is dropped, so the first
                    // copy wins.
                    LocalUserBean bean = new Gson().fromJson(array.getString(i), LocalUserBean.class);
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
            isCacheRead = cacheData != null;
            //通过 排序 对集合里的数据进行重新的排列
            if (localUserBeans != null && localUserBeans.size() != 0) {
                // Each login stamp is turned into a date string by TimeUtils and parsed back to a
                // Date before comparing. When o1's time is before o2's the comparator returns 1,
                // placing o2 ahead, so times 100 and 200 sort as 200, 100.
                Collections.sort(localUserBeans, new Comparator<LocalUserBean>() {
                    @Override
                    public int compare(LocalUserBean o1, LocalUserBean o2) {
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

    /**
     * Removes every entry equal to insertData and appends insertData at the end, where it stays
     * until writeData re-sorts; with an empty list it is simply added.
     */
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
            // Called even when the list is null; writeData then does nothing.
            writeData();
        } catch (Exception e) {
            error(e, "insertData");
        }
    }

    /**
     * Removes every entry equal to deleteData; the file is rewritten even if nothing matched or
     * the list is empty.
     */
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

    /**
     * Same steps as insertData, so an edited entry that equals no existing one is added as new
     * rather than rejected.
     */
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
     * Sorts on the calling thread, then writes the JSON on a new background thread. The caller
     * returns before the file is written. Nothing is written while the cache could not be read.
     */
    private void writeData() {
        try {
            // With a null list, before init, neither the sort nor the write happens.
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
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The live list is serialized at the moment the thread runs, so it
                        // includes any changes made after writeData returned. The manager's lock
                        // keeps it unchanged meanwhile and lets one write finish before the next.
                        synchronized (LocalAccountManager.this) {
                            if (isCacheRead) {
                                // The whole list is rewritten each time; no partial update is
                                // made.
                                LocalCacheUtils.writeLocalCache(fileName, new Gson().toJson(localUserBeans), true);
                            }
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            error(e, "writeData");
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later edits and reordering; it is null
     * before init.
     */
    public List<LocalUserBean> getLocalUserBeans() {
        return localUserBeans;
    }

    /**
     * Null-safe count used only for logging.
     */
    private int userCount() {
        return localUserBeans == null ? 0 : localUserBeans.size();
    }

    /**
     * Each logging method tags the shared LoggerUtils with this class's simple name before
     * forwarding, so messages come out under LocalAccountManager.
     */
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
