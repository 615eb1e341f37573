/*
 * Downloads one URL into a local file over several threads, each fetching an HTTP byte range and
 * writing it at the same offset in the file. download starts a background thread that asks the
 * server for the size, presizes the file, splits it into threadcount blocks and starts one thread
 * per block. The block threads share completeSize, runningCount and isFailed through this object's
 * lock, and report progress and the first failure to the Handler. isFinish becomes true when the
 * last block thread ends, or at once if the size step fails.
 */
package game.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import game.UpdateApkUtils;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import tools.DLog;
import tools.ExceptionSystem;
import tools.UrlUtils;

/**
 * 多线程下载器，每个线程用HTTP Range下载文件的一段，写入本地文件的对应位置
 */
public class Downloader {
    private static final String TAG = "Legend";

    public static final String FILESIZE = "fileSize";
    public static final String COMPLETESIZE = "completeSize";

    private final String urlstr;
    private final String localfile;
    private final int threadcount;
    private final Handler mHandler;

    /**
     * Set by begin before any block thread starts; after that it is only read.
     */
    private long fileSize = 0;
    private long completeSize = 0;
    /**
     * Block threads still running, guarded by this object's lock and counted down in
     * downloadPart's finally block.
     */
    private int runningCount = 0;
    private boolean isFailed = false;
    /**
     * Volatile so a thread polling isFinish sees the change without taking the lock.
     */
    private volatile boolean isFinish = false;

    public Downloader(String urlstr, String localfile, int threadcount, Context context, Handler mHandler, String version) {
        this.urlstr = urlstr;
        this.localfile = localfile;
        this.threadcount = threadcount;
        this.mHandler = mHandler;
    }

    /**
     * 开始下载，立即返回
     */
    public void download() {
        // begin does network and file I/O, so it runs off the caller's thread and download returns
        // at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                begin();
            }
        }).start();
    }

    /**
     * 下载结束(文件写完，或有一段失败)
     */
    public boolean isFinish() {
        return isFinish;
    }

    private void begin() {
        try {
            // A size of 0 covers both a failed HEAD request and a missing Content-Length; either
            // one aborts before any block thread starts.
            fileSize = UrlUtils.getUrlSize(urlstr);
            if (fileSize <= 0) {
                throw new java.io.IOException("size unknown: " + urlstr);
            }
            RandomAccessFile file = new RandomAccessFile(localfile, "rw");
            // Presizing lets each block thread seek to its own offset and write in any order.
            file.setLength(fileSize);
            file.close();
        } catch (Exception e) {
            ExceptionSystem.processException(TAG, e);
            onFailed();
            isFinish = true;
            return;
        }
        // With fileSize 1000 and threadcount 3, block is 333, giving ranges 0-332, 333-665 and
        // 666-999; the last range absorbs the remainder of the integer division. threadcount must
        // be at least 1.
        long block = fileSize / threadcount;
        // Set before any thread starts, so an early finisher cannot count down to zero while
        // others are still pending.
        runningCount = threadcount;
        for (int i = 0; i < threadcount; i++) {
            final long start = i * block;
            final long end = (i == threadcount - 1) ? fileSize - 1 : start + block - 1;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadPart(start, end);
                }
            }).start();
        }
    }

    private void downloadPart(long start, long end) {
        HttpURLConnection conn = null;
        RandomAccessFile file = null;
        try {
            conn = (HttpURLConnection) new URL(urlstr).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            // A 200 would mean the server ignored Range and sent the whole file, which must not be
            // written at this block's offset.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                throw new java.io.IOException("range not served: " + conn.getResponseCode());
            }
            file = new RandomAccessFile(localfile, "rw");
            file.seek(start);
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                file.write(buffer, 0, length);
                onProgress(length);
            }
            in.close();
        } catch (Exception e) {
            ExceptionSystem.processException(TAG, e);
            onFailed();
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (Exception e) {
                ExceptionSystem.processException(TAG, e);
            }
            if (conn != null) {
                conn.disconnect();
            }
            // Runs on success and on failure alike, so a download with a failed block still ends
            // with isFinish true, after DOWNLOAD_NET was sent.
            synchronized (this) {
                runningCount--;
                if (runningCount == 0) {
                    isFinish = true;
                }
            }
        }
    }

    /**
     * Synchronized so concurrent block threads add to completeSize without losing updates; each
     * message carries the running total and fileSize, so the receiver can compute the fraction
     * done.
     */
    private synchronized void onProgress(int length) {
        completeSize += length;
        Message msg = Message.obtain();
        msg.what = UpdateApkUtils.DOWNLOAD_INGEX;
        Bundle bundle = new Bundle();
        bundle.putLong(FILESIZE, fileSize);
        bundle.putLong(COMPLETESIZE, completeSize);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 网络异常只通知一次
     */
    private synchronized void onFailed() {
        if (!isFailed) {
            // isFailed is never cleared, so later failures of other blocks send nothing more.
            isFailed = true;
            DLog.e(TAG, "download failed:%s", urlstr);
            mHandler.sendEmptyMessage(UpdateApkUtils.DOWNLOAD_NET);
        }
    }
}
