/*
 * Stores batches of comma-terminated messages in cache files and posts a file's bytes to the push
 * endpoint. Writers append to files named from DATA_PREFIX and a millisecond timestamp. sendFile
 * reads a whole file and hands the bytes to sendByHttp, which wraps them between a prefix from
 * MessageBuilder and a closing brace and posts them. The cache directory is resolved once and kept
 * in a static field shared by all callers. Write and send failures are logged rather than thrown;
 * sendFile and sendByHttp declare only InterruptedException, from the retry pause, and readFile
 * lets IOException through.
 */
package com.fenredor.syverio.data.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CacheFileUtils {

  /**
   * Set on the first getCacheDir call and reused afterwards, so the context passed first decides
   * the directory.
   */
  private static File cacheFileDir = null;

  /**
   * Yields DATA_PREFIX, the key and an underscore, then the current millis; key "crash" gives e.g.
   * "cache_crash_123456", while a null or blank key gives "cache_123456". Two calls with the same
   * key in the same millisecond produce the same name.
   */
  public static String getNewCacheFileName(String fileNameKey) {
    if (fileNameKey != null && !"".equals(fileNameKey.trim())) {
      return new StringBuilder(Constrains.DATA_PREFIX).append(fileNameKey).append("_")
          .append(System.currentTimeMillis()).toString();
    } else {
      return new StringBuilder(Constrains.DATA_PREFIX).append(System.currentTimeMillis()).toString();
    }
  }

  /**
   * Because writeCacheFile appends, a name collision adds to the existing file instead of
   * replacing it.
   */
  public static File writeNewCacheFile(File cacheDir, String msg, String fileNameKey){
    File file = new File(cacheDir, getNewCacheFileName(fileNameKey));
    writeCacheFile(msg, file);
    return file;
  }

  public static File getCacheDir(Context context) {
    if (cacheFileDir == null) {
        // getFileStreamPath resolves DATA_DIR under the app's private files directory, and mkdirs
        // creates it when absent.
        cacheFileDir = context.getFileStreamPath(Constrains.DATA_DIR);
        if (!cacheFileDir.exists()) {
            cacheFileDir.mkdirs();
        }
    }
    return cacheFileDir;
  }


  public static void writeCacheFile(String msg, File file) {
    // Opens in append mode, so each call adds to the end of the file, and the stream is closed on
    // exit. Bytes use the platform default charset. Open and write failures are logged and
    // swallowed, so callers cannot tell whether the write happened.
    try (FileOutputStream fout = new FileOutputStream(file, true)) {
        fout.write(msg.getBytes());
        fout.flush();
        XGDataUtils.logD("msg: " + msg + " ------ is writed into file " + file.getAbsolutePath());
    } catch (FileNotFoundException e) {
        XGDataUtils.logE("can not find the cache file, file name is " + file.getName(), e);
    } catch (IOException e) {
        XGDataUtils.logE("can not write the cache file, file name is " + file.getName(), e);
    }
  }

  /**
   * Reads the whole file into one array sized from its length, and posts it only when one read
   * fills that array; a short read or an empty file returns false without sending.
   */
  public static boolean sendFile(File file, int httpTimeout, int httpRetryInterval) throws InterruptedException {
    String fileName = file.getName();
    XGDataUtils.logD("sending file " + fileName + " to server " + Constrains.HTTP_PUSH_URL);
    boolean sendResult = false;
    FileInputStream fin = null;
    try {
        int length = (int) file.length();
        byte[] buffer = new byte[length];
        fin = new FileInputStream(file);
        int readRet = fin.read(buffer);
        if (readRet == length && length > 0) {
            sendResult = sendByHttp(buffer, httpTimeout, httpRetryInterval);
        }
    } catch (FileNotFoundException ex) {
        XGDataUtils.logE("can not find the cache file " + fileName, ex);
    } catch (IOException ex) {
        XGDataUtils.logE("Read file error: " + fileName, ex);
    } finally {
        if (fin != null) {
            try {
                fin.close();
            } catch (IOException ex) {
                XGDataUtils.logE("close file failed", ex);
            }
        }
    }

    return sendResult;
  }

  public static boolean sendByHttp(byte[] content,int httpTimeout, int httpRetryInterval) throws InterruptedException {
    MessageBuilder messageBuilder = MessageBuilder.create();
    
    // The prefix goes out without its last byte; a closing "}" is written after the content
    // instead.
    byte[] msgPreFix = messageBuilder.get().toString().getBytes();
    HttpURLConnection urlConn = null;
    OutputStream out = null;
    InputStream in = null;
    boolean result = true;
    try {
        URL url = new URL(Constrains.HTTP_PUSH_URL);
        urlConn = (HttpURLConnection)url.openConnection();
        urlConn.setRequestMethod("POST");
        // Timeouts arrive in seconds, so 30 becomes 30000 ms for both connect and read.
        urlConn.setConnectTimeout(httpTimeout * 1000);
        urlConn.setReadTimeout(httpTimeout * 1000);
        urlConn.setDoOutput(true);
        urlConn.setRequestProperty("Content-Type", "application/json");
        urlConn.setRequestProperty("Accept", "text/plain");
        urlConn.setRequestProperty("Content-Encoding", "gzip");
        urlConn.connect();
        out = urlConn.getOutputStream();
        //全批量上传
        out.write(msgPreFix,0,msgPreFix.length-1);
        out.write(",\"datasource\":\"client\",\"content\":[".getBytes());
        // Overwrites the last byte of the caller's array in place. Each cached message ends with
        // ",", so a body of "a,b," is posted as "a,b]", closing the array opened above. An empty
        // array would throw here, but sendFile only calls this when the length is above 0.
        content[content.length-1] = ']';
        out.write(content);
        out.write("}".getBytes());
        out.flush();
        out.close();

        in = urlConn.getInputStream();
        // When available() is 0 the array has length 0, read returns 0 and the no-output branch
        // logs.
        int count = in.available(); //maybe 0
        byte[] respBytes = new byte[count];
        int readRet = in.read(respBytes);
        if (readRet > 0) {
            String resp = new String(respBytes, 0, readRet);
            // The response text only chooses the log level; result stays true whenever no
            // exception occurs.
            if (resp.startsWith("success")) {
                XGDataUtils.logD("send:" + resp);
            } else {
                XGDataUtils.logE("send error:" + resp);
            }
        } else {
            XGDataUtils.logD("no output.");
        }
        XGDataUtils.logD("send:"+new String(content));
    } catch (MalformedURLException e) {
        result = true;
        XGDataUtils.logE("URL is not correct: " + Constrains.HTTP_PUSH_URL, e);
    } catch (FileNotFoundException ex) {
        result = false;
        XGDataUtils.logE("Failed to send data, server return 404");
        // Sleeping here pauses the calling sender thread before it returns false, which spaces out
        // retries of the same file.
        Thread.sleep(httpRetryInterval * 1000);
    } catch (IOException ex) {
        result = false;
        XGDataUtils.logE("Failed to send data, error msg is " + ex.getMessage());
        Thread.sleep(httpRetryInterval * 1000);
    } finally {
        try {
            if (out != null)
                out.close();
            if (in != null)
                in.close();
        } catch (IOException e) {
        }

        if (urlConn != null) {
            urlConn.disconnect();
        }
    }
    return result;
  }

  /**
   * FileReader decodes with the platform default charset. Text is gathered 1024 chars at a time
   * until end of stream, and IOException propagates to the caller.
   */
  public static String readFile(File file) throws IOException {
    StringBuffer fileData = new StringBuffer();
    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
    }
    return fileData.toString();
    }
}
