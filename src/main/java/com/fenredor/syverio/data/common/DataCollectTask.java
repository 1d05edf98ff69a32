/*
 * Producer side of the upload pipeline: callers enqueue message strings, and one persist thread
 * batches them into cache files whose names it passes to a DataSendTask for posting. startTask
 * must run before collect accepts anything, and it starts the persist thread and the sender
 * together. The persist thread first loads remote settings and hands over dump files, then loops.
 * Each pass polls the queue, appends each message with a comma to the current file, and hands the
 * file off on batch size or elapsed interval. The same loop emits a heartbeat event while the game
 * is entered and not running as a daemon.
 */
package com.fenredor.syverio.data.common;

import android.content.Context;

import com.fenredor.powerking.sdkclient.SYVERIOLog;
import com.fenredor.syverio.data.SYVERIODataAgentUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DataCollectTask implements Runnable {

    /**
     * Bounded to QUEUE_SIZE, 1000 entries, and collect fails instead of blocking when it is full.
     */
    private LinkedBlockingQueue<String> messageQueue = new LinkedBlockingQueue<String>(Constrains.QUEUE_SIZE);

    private Thread dataPersistThread;

    // count the msg which is written to cache file
    private int msgCount = 0;

    /**
     * Null while no file is open. writeCache names a new file on demand, and sendCachedData clears
     * the name after hand-off, so a handed-off file is never appended to again.
     */
    private String currentFileName = null;

    private File cacheFileDir = null;

    private Context context;

    private long lastSendTime = System.currentTimeMillis();   //最后数据上传时间(上一次上传数据间隔大于MSG_SEND_INTERVAL时 仅仅一次上传操作)
    private DataSendTask dataSendTask;

    /**
     * Start of the current heartbeat period; it is reset only when a heartbeat is actually sent.
     */
    private long curCollectOnline;

    private int sendInterval = Constrains.MSG_SEND_INTERVAL; //seconds;

    private int sendBatchSize = Constrains.SEND_BATCH_SIZE;

    /**
     * Heartbeat period in ms: 5 * 60 * 1000 = 300000, five minutes.
     */
    private int collectOnline = 5 * 60 * 1000; //ms;

    public DataCollectTask(Context context) {
        this.context = context;
        cacheFileDir = context.getFileStreamPath(Constrains.DATA_DIR);
        if (!cacheFileDir.exists()) {
            cacheFileDir.mkdirs();
        }
        this.dataSendTask = new DataSendTask();
    }

    /**
     * Returns false before startTask or when the queue is full, and the message is then dropped.
     */
    public boolean collect(String msg) {
        if (dataPersistThread == null) {
            return false;
        }
        return messageQueue.offer(msg);
    }

    public void startTask() {
        if (dataPersistThread == null) {
            dataPersistThread = new Thread(this, "syverio_data_persist");
            dataPersistThread.start();
            dataSendTask.startTask();
        }
    }

    @Override
    public void run() {
        String msg = null;
        try {
            loadConfig();
            curCollectOnline = System.currentTimeMillis();
            XGDataUtils.loadDumpFileNamesAndSend(cacheFileDir, context);
            while (true) {

            	// Once the period has passed, the check repeats on every pass until the game is
            	// entered and not a daemon, and then fires.
            	if((System.currentTimeMillis()-curCollectOnline) > collectOnline){

            		SYVERIOLog.logI("client_device_heartbeat ...enterGame={0},daemon={1}", enterGame+"",daemon+"");

                    if (enterGame && !daemon) {
                        curCollectOnline = System.currentTimeMillis();
                        SYVERIODataAgentUtils.customEvent(Constrains.client_device_heartbeat, "");
                        SYVERIOLog.logI("client_device_heartbeat ...");
                    }
            	}

            	// The 2-second poll timeout keeps the loop waking to check the heartbeat and the
            	// send interval even when no messages arrive.
            	msg = messageQueue.poll(2, TimeUnit.SECONDS);
                if (msg != null) {
                    writeCache(msg);
                }

                // With the default 5-second interval, once 5000 ms have passed since the last
                // send, an open file is handed off whatever its message count.
                if ((System.currentTimeMillis() - lastSendTime) >= sendInterval*1000 && currentFileName != null) {
                    sendCachedData();
                }
            }
        } catch (InterruptedException e) {
            XGDataUtils.logE("data persist thread is interrupted", e);
        } catch (Throwable e) {
            XGDataUtils.logE("data persist thread catch an unexcepted error.", e);
        }
    }

    private void writeCache(String msg) {
        if (currentFileName != null) {
            // Hand-off happens before the write. With a batch size of 100, the 101st message sends
            // the 100-message file and starts a new one.
            if (msgCount >= sendBatchSize) {
                sendCachedData();
            }
        }

        if (currentFileName == null) {
            // Uses the same cache_ prefix as other cache files, so an unsent file is found by the
            // sender's startup scan.
            currentFileName = Constrains.DATA_PREFIX + System.currentTimeMillis();
        }
        File file = new File(cacheFileDir, currentFileName);
        CacheFileUtils.writeCacheFile(msg+",", file);
        msgCount++;
    }

    private void sendCachedData() {
        dataSendTask.sendCacheFile(currentFileName);
        lastSendTime = System.currentTimeMillis();
        msgCount = 0;
        currentFileName = null;
    }


    private void loadConfig() {
        HttpURLConnection urlConn = null;
        InputStream in = null;
        String urlStr = Constrains.HTTP_CONFIG_URL + XGDataUtils.appID;

        // 初始化配置数据
        try {
            URL url = new URL(urlStr);
            urlConn = (HttpURLConnection)url.openConnection();
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConn.setReadTimeout(30000);
            urlConn.setDoOutput(false);

            urlConn.connect();
            in = urlConn.getInputStream();
            String encoding = "UTF-8";

            StringBuilder output = new StringBuilder();
            byte buffer[] = new byte[1024];
            int readCount;
            while (-1 != (readCount = in.read(buffer)))
                output.append(new String(buffer, 0, readCount, encoding));
            // Any failure here, including bad JSON, is logged and leaves the defaults in place.
            loadConfigEx(new JSONObject(output.toString()));

        } catch (MalformedURLException e) {
            XGDataUtils.logE("URL is not correct, url is " + urlStr, e);
        } catch(Exception e){
        	XGDataUtils.logE("read config failed", e);
        }finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }

            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }

    private void loadConfigEx(JSONObject json){
		try {
			// Values are applied in order, and getInt throws on a missing or non-numeric key, so
			// whatever was set before a failure stays set. Without clientHttpTimeout, for example,
			// the interval and batch size change but both HTTP settings keep their defaults.
			sendInterval = json.getInt("clientSendInterval");
			sendBatchSize =json.getInt("clientSendBatch");

			dataSendTask.setHttpTimeout(json.getInt("clientHttpTimeout"));
			dataSendTask.setHttpRetryInterval(json.getInt("clientHttpRetryInterval"));

			XGDataUtils.logD(json.toString()+",====sendInterval="+sendInterval+",sendBatchSize"+sendBatchSize);
		} catch (Exception e) {
			XGDataUtils.logE("load config failed", e);
		}
    }


    private volatile boolean daemon = false;//判断游戏进程是否在以daemon形式运行
    private volatile boolean enterGame = false;//判断是否进入游戏（即存在Activity的形式）

    public boolean isDaemon() {
		return daemon;
	}

	/**
	 * The setters are synchronized; the fields are volatile, so the persist thread sees each
	 * update.
	 */
	synchronized public void setDaemon(boolean daemon) {
        SYVERIOLog.logI("game daemon= {0}", daemon+"");
		this.daemon = daemon;
	}

	public boolean isEnterGame() {
		return enterGame;
	}

	synchronized public void setEnterGame(boolean enterGame) {
        SYVERIOLog.logI("enter game = {0}",enterGame+"");
		this.enterGame = enterGame;
	}
}
