/*
 * Contract for sending a crash record, passed in as a concurrent string-keyed map.
 */
package com.zt.tool.logger.impl;

import java.util.concurrent.ConcurrentHashMap;

public interface ICrashUploader {
     /**
      *  上传崩溃信息
      */
     void uploadCrashMessage(ConcurrentHashMap<String,Object> crashJson);
}
