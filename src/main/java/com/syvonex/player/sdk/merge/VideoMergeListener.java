package com.syvonex.player.sdk.merge;

/**
 * Progress and result of a {@link MergeVideoAsyncTask}.
 */
public interface VideoMergeListener {
    void onStarted();

    void onProgressUpdate(int progress);

    void onError(Exception e);

    void onFinished(String path);

    void onCanceled();
}
