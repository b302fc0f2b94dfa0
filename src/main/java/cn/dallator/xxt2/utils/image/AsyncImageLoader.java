/*
 * Loads image drawables for URLs and hands each result to an ImageCallback through mHandler. It
 * reads from a disk cache file named by the URL's MD5 when one exists, and otherwise downloads
 * into that file. load() puts an ItemHolder on the local or the network queue and notifies
 * mWaitor. One dispatcher thread, started by init(), takes from the local queue before the network
 * queue, submits each item as a FutureTask and then waits on mWaitor. Cache reads run on a
 * single-thread executor and downloads on a pool sized to the CPU count. When a task ends, its
 * done() posts the holder to mHandler, which notifies the dispatcher and calls the callback.
 */
package cn.dallator.xxt2.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.dallator.framework.cache.LocalCache;
import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.utils.encrypt.MD5Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {
    private static final String TAG = AsyncImageLoader.class.getSimpleName();

    // 本地线程池
    private static final ThreadPoolExecutor SERIAL_EXECUTOR = newFixedThreadPool(1);

    /**
     * Holders waiting for a cache file read; the dispatcher polls this queue before mURLQueue on
     * each pass.
     */
    private static final ConcurrentLinkedQueue<ItemHolder> mLocalQueue = new ConcurrentLinkedQueue<ItemHolder>();
    private static final ConcurrentLinkedQueue<ItemHolder> mURLQueue = new ConcurrentLinkedQueue<ItemHolder>();
    /**
     * The dispatcher thread; init() replaces it when it has ended.
     */
    private static Thread mThread;
    /**
     * Holders whose download is running. The cache file exists as soon as writing starts, so
     * load() checks this list to avoid queueing a read of a half-written file.
     */
    private static final ConcurrentLinkedQueue<ItemHolder> mDownloadingItems = new ConcurrentLinkedQueue<ItemHolder>();
    /**
     * Lock and signal shared by the dispatcher, load(), mHandler and exit(); every wait and notify
     * on it happens while holding it.
     */
    private static Object mWaitor = new Object();
    /**
     * Only exit() clears this; it is volatile so the dispatcher sees a change made on another
     * thread.
     */
    private static volatile boolean mIsCycle = true;
    /**
     * Created without a Looper, so it binds to the thread that first initializes this class, which
     * must have one. Callbacks run on that thread.
     */
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ItemHolder holder = (ItemHolder) msg.obj;

            synchronized (mWaitor) {
                mWaitor.notify();
            }
            Log.i(TAG, "finish holder, url: " + holder.url);
            // A null callback skips delivery but still releases the dispatcher. The drawable is
            // null when loading failed.
            if (holder.callback != null) {
                holder.callback.imageLoaded(holder.drawable, holder.url);
            }
        }
    };

    public interface ImageCallback {

        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    /**
     * Gives each Callable a holder slot, which the factory methods fill after construction.
     */
    private static abstract class WorkerRunnable<Result> implements Callable<Result> {

        ItemHolder mHolder;
    }

    /**
     * Carries one request through a queue, through the worker that fills drawable, and through the
     * Handler message.
     */
    private static class ItemHolder {
        String url;
        ImageCallback callback;
        Drawable drawable;
        boolean roundCorner;
    }

    // 网络图片下载线程池，线程数为CPU核数
    private static final ThreadPoolExecutor DUAL_THREAD_EXECUTOR;

    static {
        // -- computed values
        int cores = Runtime.getRuntime().availableProcessors();
        // Guards against a count of zero, which the ThreadPoolExecutor constructor rejects as a
        // maximum pool size.
        if (cores == 0) cores = 1;

        // -- initialize thread pool executor
        DUAL_THREAD_EXECUTOR = newFixedThreadPool(cores);
        // 启动调度线程
        new AsyncImageLoader();
    }

    /**
     * Creates a thread pool that reuses a fixed number of threads operating off a shared unbounded queue. At any point,
     * at most <tt>nThreads</tt> threads will be active processing tasks.
     */
    public static ThreadPoolExecutor newFixedThreadPool(int nThreads) {
        // Core and maximum sizes are equal, so the zero keep-alive never ends a thread. The
        // unbounded queue means execute() rejects nothing until shutdown.
        return new ThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Only called from the static initializer, after every static field above is set, so the
     * dispatcher it starts never sees an unset queue, lock or Handler.
     */
    private AsyncImageLoader() {
        init();
    }

    private static void init() {
        // Restarts the dispatcher if it has ended; load() calls this before each enqueue. After
        // exit(), a thread started here sees mIsCycle false and ends at once.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    while (mIsCycle) {
                        // Each pass handles at most one local and one network item. Cached images
                        // are served ahead of downloads, but downloads still get a turn on every
                        // pass.
                        ItemHolder localHolder = mLocalQueue.poll();
                        if (localHolder != null) {
                            Log.d(TAG, "pop item from local queue. url: " + localHolder.url);
                            // The task is submitted while holding mWaitor. The Handler's notify
                            // for it therefore cannot run until this wait() has released the lock,
                            // so the wake-up is not lost.
                            synchronized (mWaitor) {
                                loadImageFromLocalFuture(localHolder);
                                try {
                                    mWaitor.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        ItemHolder urlHolder = mURLQueue.poll();
                        if (urlHolder != null) {
                            Log.d(TAG, "pop item from net queue. url: " + urlHolder.url);
                            synchronized (mWaitor) {
                                loadImageFromNetFuture(urlHolder);
                                try {
                                    mWaitor.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // The dispatcher goes idle only when both polls on this pass came back
                            // empty.
                            if (localHolder == null && mIsCycle) {
                                Log.d(TAG, "queues are empty, now wait.");
                                synchronized (mWaitor) {
                                    try {
                                        // Rechecked under the lock. load() adds an item before it
                                        // synchronizes to notify, so an item added after the polls
                                        // is either seen here or its notify arrives after this
                                        // wait begins.
                                        if (mLocalQueue.isEmpty() && mURLQueue.isEmpty() && mIsCycle) {
                                            mWaitor.wait();
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    Log.d(TAG, "exit cycle.");
                }
            });
            mThread.start();
        }
    }

    /**
     * Original URLs pass thumbnail 0 and the thumb variants pass 1; both image variants send photo
     * 0.
     */
    public static String getOriginalImageUrl(int type, String key) {
        return getImageUrl(null, type, 0, key, 0);
    }

    public static String getThumbImageUrl(int type, String key) {
        return getImageUrl(null, type, 1, key, 0);
    }

    public static String getThumbnailPhotoUrl(int type, String key, int photo) {
        return getPhotoUrl(null, type, 1, key, photo);
    }

    public static String getThumbnailPhotoUrl(String host, int type, String key, int photo) {
        return getPhotoUrl(host, type, 1, key, photo);
    }

    public static String getOriginalPhotoUrl(int type, String key, int photo) {
        return getPhotoUrl(null, type, 0, key, photo);
    }

    public static String getOriginalPhotoUrl(String host, int type, String key, int photo) {
        return getPhotoUrl(host, type, 0, key, photo);
    }

    /**
     * Photo numbers below 10000 give null instead of a URL. For example, 9999 returns null and
     * 10000 builds a URL ending in photo=10000.
     */
    private static String getPhotoUrl(String host, int type, int thumb, String key, int photo) {
        if (photo < 10000) {
            return null;
        }
        return getImageUrl(host, type, thumb, key, photo);
    }

    /**
     * Appends the getfile query to host, or to Constant.URL.SERVICE_URL when host is empty, then
     * fills it with String.format. For example, type 3, thumbnail 1, key abc and photo 0 give the
     * base followed by ac=getfile&type=3&thumbnail=1&key=abc&photo=0. A null key becomes an empty
     * key= value.
     */
    private static String getImageUrl(String host, int type, int thumb, String key, int photo) {
        if (key == null) {
            key = "";
        }
        String url = CommonUtils.isEmpty(host) ? Constant.URL.SERVICE_URL : host;
        url += "ac=getfile&type=%d&thumbnail=%d&key=%s&photo=" + photo;
        return String.format(url, type, thumb, key);
    }

    @Deprecated
    public static void loadDrawable(final String imageUrl, boolean roundCorner, final ImageCallback imageCallback) {
        load(imageUrl, roundCorner, imageCallback);
    }

    /**
     * Cached images go to the local queue and others to the network queue. A cached URL already
     * waiting in the network queue or being downloaded goes to the network queue again, so that its
     * callback is called once the file is whole. Network requests are not deduplicated.
     */
    private static void load(final String imageUrl, boolean roundCorner, final ImageCallback imageCallback) {
        // 如果本地存在图片，从本地加载；否则标记为从URL加载

        // 本地缓存路径，目前使用url的MD5做为名字
        String tmp = getFileName(imageUrl);
        Log.i(TAG, "load from local, path: " + tmp + ", url: " + imageUrl);
        // A null or empty URL has no cache name, so hasInLocal is false and the holder goes to the
        // network queue. There loadImageFromUrl returns null, and the callback receives a null
        // drawable.
        final ItemHolder holder = new ItemHolder();
        holder.callback = imageCallback;
        holder.roundCorner = roundCorner;
        holder.url = imageUrl;
        if (hasInLocal(tmp)) {
            // 存在本地，加入本地队列
            // 查看URL队列中，是否存在该url
            boolean flag = false;
            for (ItemHolder h : mURLQueue) {
                if (imageUrl.equals(h.url)) {
                    // 网络队列中，存在该URL
                    flag = true;
                    break;
                }
            }
            // 判断，当前的下载任务中，是否存在该URL
            for (ItemHolder h : mDownloadingItems) {
                if (imageUrl.equals(h.url)) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                Log.d(TAG, "add item to local queue.");
                init();
                mLocalQueue.add(holder);

                // Wakes the dispatcher if it is waiting on mWaitor.
                synchronized (mWaitor) {
                    mWaitor.notify();
                }
            } else {
                // Still being downloaded: fetched again, so that this callback is called too.
                init();
                mURLQueue.add(holder);

                synchronized (mWaitor) {
                    mWaitor.notify();
                }
            }
        } else {
            // 加入网络队列
            Log.d(TAG, "add item to net queue.");
            init();
            mURLQueue.add(holder);

            synchronized (mWaitor) {
                mWaitor.notify();
            }
        }
    }

    /**
     * Downloads url into its cache file, then decodes the drawable from that file. Returns null
     * when the URL is empty, when the cache folder cannot be created, when opening or reading the
     * content fails, or when round-corner decoding yields no bitmap.
     */
    public static Drawable loadImageFromUrl(String url, boolean roundCorner) {
        Drawable drawable = null;

        // 本地缓存路径，目前使用url的MD5做为名字
        String tmp = getFileName(url);
        if (!TextUtils.isEmpty(tmp)) {
            File file = new File(tmp);
            file = file.getParentFile();

            if (!file.exists() && !file.mkdirs()) {
                Log.d("may", "path: " + file.getAbsolutePath() + " is not exist and create failed.");
                return null;
            }

            Log.d("may", "loadImageFromUrl, url: " + url);
            InputStream in = null;
            try {
                URL urlObj = new URL(url);
                URLConnection conn = urlObj.openConnection();
                // Only the connect phase gets the 10-second limit; reading keeps the connection's
                // own read timeout.
                conn.setConnectTimeout(10000);
                in = (InputStream) conn.getContent();
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (in == null) {
                Log.d(TAG, "load url: " + url + " failed, an error occur.");
            } else {
                Log.i("may", "write image to local, path: " + tmp);
                // Round-corner images are decoded, given corner radii of 15.0 and stored as PNG,
                // so the cache file already holds the rounded image. Plain images are copied byte
                // for byte.
                if (roundCorner) {
                    Bitmap bmp = null;

                    try {
                        bmp = BitmapFactory.decodeStream(in);
                        bmp = BitmapUtil.getRoundedCornerBitmap(bmp, 15.0f, 15.0f);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }

                    if (bmp == null) {
                        return drawable;
                    }

                    BufferedOutputStream bos = null;

                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(tmp));
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();

                        // 删除该文件,不要出现错误过的数据
                        new File(tmp).delete();
                    } finally {
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The in-memory bitmap is released because the drawable is decoded again from
                    // the file below.
                    BitmapUtil.recyleBitmap(bmp);
                } else {
                    writeToLocal(tmp, in);
                }
                try {
                    // Both branches end by reading the cache file, so the drawable returned here
                    // matches what later cache hits load.
                    drawable = new BitmapDrawable(LocalCache.ImageCache.getImageFromLocal(tmp));
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.d(TAG, "out of memory, then load from local, url: " + url);
                    drawable = loadImageFromLocal(url);
                }
            }
        }
        return drawable;
    }

    /**
     * Copies the stream to tmp in 1 KB chunks and closes both streams. On a read or write failure
     * the partial file is deleted, so hasInLocal does not report it as cached.
     */
    private static void writeToLocal(String tmp, InputStream in) {
        byte[] buffer = new byte[1024];
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            int len;

            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }

            out.flush();
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (out != null) {
                    out.close();
                }
                in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // 删除该文件
            new File(tmp).delete();
        }
    }

    /**
     * Maps a URL to IMAGE_CACHE_PATH, a slash and the URL's MD5 digest, so the same URL always
     * names the same cache file. A null or empty URL gives null.
     */
    public static String getFileName(final String url) {
        String tmp;

        if (TextUtils.isEmpty(url)) {
            tmp = null;
        } else {
            String fileName = MD5Util.getMD5(url);
            StringBuilder sb = new StringBuilder(23).append(LocalCache.ImageCache.IMAGE_CACHE_PATH).append("/")
                    .append(fileName);
            tmp = sb.toString();
        }
        return tmp;
    }

    /**
     * Accepts either a cache path or a URL starting with http, which is first mapped through
     * getFileName. If the file is missing, every /mnt in the path is removed and the check
     * repeated; for example, /mnt/sdcard/a becomes /sdcard/a. Null or empty input gives false.
     */
    public static boolean hasInLocal(String path) {
        boolean bRet = false;

        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("http")) {
                path = getFileName(path);
            }

            File cache = new File(path);
            if (!cache.exists()) {
                // 临时兼容方案
                Log.w("may", "file not exist. path: " + path);
                // 将/mnt去掉再试试
                path = path.replace("/mnt", "");
                cache = new File(path);
                if (!cache.exists()) {
                    bRet = false;
                } else {
                    bRet = true;
                }
            } else {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Decodes the file with the options LocalCache chooses for it; a missing file or an
     * OutOfMemoryError gives null.
     */
    private static Drawable innerLoadImageFromLocal(String path) {
        Drawable d = null;
        File file = new File(path);
        BitmapFactory.Options options = LocalCache.ImageCache.getBitmapOptions(file);
        try {
            d = Drawable.createFromResourceStream(null, null, new FileInputStream(path), null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e(TAG, "load file OOM: " + path);
        }
        return d;
    }

    public static Drawable loadImageFromLocal(String path) {
        return hasInLocal(path) ? innerLoadImageFromLocal(path) : null;
    }

    /**
     * A shut-down executor accepts no task, so no message is posted and the callback is not
     * called.
     */
    private static void loadImageFromLocalFuture(ItemHolder holder) {
        if (!SERIAL_EXECUTOR.isShutdown()) {
            FutureTask<ItemHolder> task = new FutureTask<AsyncImageLoader.ItemHolder>(
                    newLocalWorkerRunnable(holder)) {

                @Override
                protected void done() {
                    try {
                        // done() runs on the executor thread once call() ends, and the message
                        // carries the filled holder back to mHandler.
                        mHandler.obtainMessage(0, get()).sendToTarget();
                    } catch (InterruptedException e) {
                        android.util.Log.w(TAG, e);
                    } catch (ExecutionException e) {
                        // A failure inside call() is rethrown here on the executor thread, and no
                        // message is sent for that holder.
                        throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
                    } catch (CancellationException e) {
                    }
                }
            };
            SERIAL_EXECUTOR.execute(task);
        }
    }

    /**
     * Same flow as the local variant, but the task runs on the network pool.
     */
    private static void loadImageFromNetFuture(ItemHolder holder) {
        if (!DUAL_THREAD_EXECUTOR.isShutdown()) {
            FutureTask<ItemHolder> task = new FutureTask<AsyncImageLoader.ItemHolder>(newNetWorkerRunnable(holder)) {

                @Override
                protected void done() {
                    try {
                        mHandler.obtainMessage(0, get()).sendToTarget();
                    } catch (InterruptedException e) {
                        android.util.Log.w(TAG, e);
                    } catch (ExecutionException e) {
                        throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
                    } catch (CancellationException e) {
                    }
                }
            };
            DUAL_THREAD_EXECUTOR.execute(task);
        }
    }

    private static WorkerRunnable<ItemHolder> newNetWorkerRunnable(ItemHolder holder) {
        WorkerRunnable<ItemHolder> workerRunnable = new WorkerRunnable<ItemHolder>() {
            @Override
            public ItemHolder call() throws Exception {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                ItemHolder mh = mHolder;
                // Recorded so load() can skip queueing a local load for the URL being downloaded,
                // and dropped when that download ends.
                mDownloadingItems.add(mh);
                Log.d(TAG, "start to load image from net.");
                try {
                    mh.drawable = loadImageFromUrl(mh.url, mh.roundCorner);
                } finally {
                    mDownloadingItems.remove(mh);
                }
                return mh;
            }
        };

        workerRunnable.mHolder = holder;
        return workerRunnable;
    }

    private static WorkerRunnable<ItemHolder> newLocalWorkerRunnable(ItemHolder holder) {
        WorkerRunnable<ItemHolder> workerRunnable = new WorkerRunnable<ItemHolder>() {
            @Override
            public ItemHolder call() throws Exception {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                ItemHolder mh = mHolder;
                Log.d(TAG, "start to load image from local.");
                // Recomputes the cache path from the URL. The drawable is null if the file is gone
                // or too large to decode.
                mh.drawable = innerLoadImageFromLocal(getFileName(mh.url));
                return mh;
            }
        };
        workerRunnable.mHolder = holder;
        return workerRunnable;
    }

    /**
     * Drops queued holders and executor tasks that have not started, and their callbacks are never
     * called. Tasks already running still post their results.
     */
    public static void clear() {
        mLocalQueue.clear();
        mURLQueue.clear();
        BlockingQueue<Runnable> queue = SERIAL_EXECUTOR.getQueue();
        if (queue != null) {
            queue.clear();
        }

        queue = DUAL_THREAD_EXECUTOR.getQueue();
        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * Clears first so that shutdown() has no queued tasks left to run. mIsCycle is set before the
     * notify so a waiting dispatcher leaves its loop. Both executors are static and final, so
     * load() calls after this still queue items, but no task is submitted.
     */
    public static void exit() {
        clear();

        SERIAL_EXECUTOR.shutdown();
        DUAL_THREAD_EXECUTOR.shutdown();
        mIsCycle = false;
        synchronized (mWaitor) {
            mWaitor.notify();
        }
    }

}
