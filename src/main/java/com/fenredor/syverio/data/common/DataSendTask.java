/*
 * Consumer side of the upload pipeline: one sender thread takes cache file names from a bounded
 * deque and posts each file via CacheFileUtils.sendFile. On start it first enqueues existing files
 * with the cache prefix in name order, so files left from earlier runs go out before new batches.
 * A posted file is deleted, and a failed one is pushed back to the front to be retried next.
 * CacheFileUtils pauses for the retry interval on network errors, and the loop adds one second
 * between attempts.
 */
package com.fenredor.syverio.data.common;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class DataSendTask implements Runnable {
    private LinkedBlockingDeque<String> cacheFileQueue = new LinkedBlockingDeque<String>(Constrains.QUEUE_SIZE);

    private Thread dataSendThread;

    // seconds
    private int httpTimeout = Constrains.HTTP_TIMEOUT;

    private int httpRetryInterval = Constrains.HTTP_RETRY_INTERVAL;

    private File cacheDir;

    public DataSendTask() {
        // XGDataUtils must already hold a context when this is constructed.
        this.cacheDir = XGDataUtils.getContext().getFileStreamPath(Constrains.DATA_DIR);
    }

    /**
     * Names are ignored until startTask has run. put blocks while the deque holds QUEUE_SIZE
     * names, and an interrupt drops the name while the file stays on disk.
     */
    public void sendCacheFile(String fileName) {
        try {
            if (dataSendThread!=null) {
                cacheFileQueue.put(fileName);
            }
        } catch (InterruptedException e) {
        }
    }

    public void startTask() {
        if (dataSendThread == null) {
            dataSendThread = new Thread(this, "syverio_data_sender");
            dataSendThread.start();
        }
    }

    @Override
    public void run() {
        try {
            loadCacheFileNames();
            while (true) {
                String fileName = cacheFileQueue.take();
                sendFile(fileName);
                Thread.sleep(1 * 1000);
            }
        } catch (InterruptedException e) {
            XGDataUtils.logE("data send thread is interrupted", e);
        } catch (Throwable e) {
            XGDataUtils.logE("Catch an unexpect exception", e);
        }
    }

    private void loadCacheFileNames() {
        if (!cacheDir.exists()) {
            return;
        }

        List<String> fileList = new LinkedList<String>();
        for (String fileName : cacheDir.list()) {
            if (fileName.startsWith(Constrains.DATA_PREFIX)) {
                fileList.add(fileName);
            }
        }

        // Names sort as strings. Timestamps of equal length sort oldest first, and digit-suffixed
        // names come before cache_crash_ ones because digits sort before letters.
        Collections.sort(fileList);
        // enqueue in order so the oldest is sent first
        for (String fileName : fileList) {
            // offerLast drops names once the deque is full instead of blocking.
            cacheFileQueue.offerLast(fileName);
        }
    }

    private void sendFile(String fileName) throws InterruptedException {
        XGDataUtils.logD("sending file " + fileName + " to server");
        File file = new File(cacheDir, fileName);
        if (file.exists() && file.isFile()) {
            // Files of 5 MiB (5242880 bytes) or more, or of at most one byte such as a lone comma,
            // are deleted unsent.
            if (file.length() >= Constrains.MAX_CACHE_FILE_SIZE || file.length() <= 1) {
                file.delete();
                return ;
            }
        }   else {
            return ;
        }

        boolean sendResult = CacheFileUtils.sendFile(file, httpTimeout, httpRetryInterval);
        if (sendResult) {
            XGDataUtils.logD("sent file " + fileName + " to server successfully " + Constrains.HTTP_PUSH_URL);
            file.delete();
        } else {
            // Putting the name at the front means this file is retried before any newer one.
            cacheFileQueue.addFirst(fileName);
        }
    }

    /**
     * Value in seconds. It is set from remote config on the persist thread and read by the sender
     * thread.
     */
    public void setHttpTimeout(int httpTimeout) {
		this.httpTimeout = httpTimeout;
	}

	public void setHttpRetryInterval(int httpRetryInterval) {
		this.httpRetryInterval = httpRetryInterval;
	}
}
