/*
 * Downloads MediaFiles with the FileDownloader library and reports progress, completion and errors
 * back as MediaFile events. enqueue tags each task with the file's summed id and keeps the file in
 * files. The shared listener turns a task back into its MediaFile through findFile on that tag,
 * then forwards the event to the DownloadCallback given at construction. Events are dropped when
 * no tracked file matches the tag or when callback is null.
 */
package com.music.free.musify.converter;

import android.content.Context;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.PathConflictException;
import com.music.free.musify.models.MediaFile;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

  /**
   * Must stay declared before queue: field initializers run in textual order, and queue is built
   * from this listener, so moving it below would pass the queue a null listener.
   */
  private FileDownloadListener listener = new FileDownloadListener() {

    // Reports download progress.
    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
      MediaFile file = findFile((String) task.getTag());
      if (file != null && callback != null) {
        callback.onProgress(file, ratio(soFarBytes, totalBytes));
      }
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    // Download finished.
    @Override
    protected void completed(BaseDownloadTask task) {
      MediaFile file = findFile((String) task.getTag());
      if (file != null && callback != null) {
        callback.onComplete(file);
      }
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void warn(BaseDownloadTask task) {
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
      AppLogger.log("downloadManager", "error: " + e.getMessage());
      e.printStackTrace();
      // A PathConflictException, raised when another task already writes the same path, is only
      // logged and printed; every other error reaches callback.onError.
      if (!(e instanceof PathConflictException)) {
        MediaFile file = findFile((String) task.getTag());
        if (file != null && callback != null) {
          callback.onError(file);
        }
      }
    }
  };

  private final FileDownloadQueueSet queue = new FileDownloadQueueSet(listener);
  private DownloadCallback callback;

  final List<MediaFile> files = new ArrayList<>();

  public DownloadManager(Context context, DownloadCallback callback) {
    this.callback = callback;
    // setup has to run before the getImpl().create call in enqueue, so it is done as soon as the
    // manager exists.
    FileDownloader.setup(context);
  }

  public void enqueue(MediaFile file) {
    String savePath = file.getPathToSave();
    BaseDownloadTask task = FileDownloader.getImpl().create(file.getUrl())
        .setTag(file.getSummedId())
        .setPath(savePath);
    // The path is stored on the file before it is tracked, so FileManager.fileExists and
    // deleteFile later look at the real download location.
    file.setPath(savePath);
    files.add(file);
    // downloadTogether puts this task into the set in parallel mode and start launches it, so each
    // enqueue starts its download right away.
    queue.downloadTogether(task);
    queue.start();
  }


  private MediaFile findFile(String id) {
    for (int i = 0; i < files.size(); i++) {
      // Returns the first match, so with duplicate summed ids the earliest enqueued file receives
      // the events.
      if (TextUtils.equals(files.get(i).getSummedId(), id)){
        return files.get(i);
      }
    }
    return null;
  }

  /**
   * Returns soFar / total, e.g. 512 of 2048 bytes gives 0.25; a total of 0, as when the size is
   * not known yet, gives 0 instead of NaN or infinity.
   */
  private float ratio(float soFar, float total) {
    return total != 0 ? soFar / total : 0;
  }

  public interface DownloadCallback {
    void onProgress(MediaFile file, float ratio);
    void onError(MediaFile file);
    void onComplete(MediaFile file);
  }
}
