/*
 * Runs a ResolutionChanger over a list of input paths on a background thread, writing to the
 * output path fixed at construction, and reports start, progress, errors, completion and
 * cancellation to an optional VideoMergeListener. Progress from the changer is passed through
 * publishProgress, so onProgressUpdate forwards it on the UI thread. onPostExecute then delivers
 * the result, which is the output path on success and null after a failure.
 */
package com.syvonex.player.sdk.merge;

import app.player.merge.ResolutionChanger;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Async task that merges the given video files in background into a single output file
 */
public class MergeVideoAsyncTask extends AsyncTask<String, Integer, String> {
    public static final String TAG = MergeVideoAsyncTask.class.getSimpleName();
    public VideoMergeListener listener;
    public ResolutionChanger merger;
    public final String outputPath;

    /**
     * Create new task with listener
     *
     * @param listener user external listener
     */
    public MergeVideoAsyncTask(VideoMergeListener listener, String outputPath) {
        this.listener = listener;
        this.outputPath = outputPath;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public String doInBackground(String... paths) {
        // Null or empty input is reported through onError, called here on the background thread,
        // and produces a null result.
        if (paths == null || paths.length < 1) {
            if (listener != null) {
                listener.onError(new IllegalArgumentException("Please provide at least 1 file paths. "));
            }
            return null;
        }
        ArrayList<String> filaList = new ArrayList<>(Arrays.asList(paths));
        try {
            merger = new ResolutionChanger(filaList, new File(outputPath), 0);
            merger.setProgressListener(new ResolutionChanger.ProgressListener() {
                @Override
                public void onStarted() {
                    if (listener != null) {
                        listener.onStarted();
                    }
                }

                @Override
                public void onProgressUpdate(int value) {
                    publishProgress(value);
                }
            });
            // The output path is returned only if prepare returns without throwing; any exception
            // leads to a null result.
            merger.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // Errors raised after the task is cancelled are not reported, since cancellation is
            // signalled through onCancelled instead.
            if (listener != null && !isCancelled()) {
                listener.onError(e);
            }
            return null;
        }

        return outputPath;
    }

    @Override
    public void onPostExecute(String path) {
        // This also runs after the early null returns, so onFinished can receive null after
        // onError has already been called.
        if (listener != null && !isCancelled()) {
            listener.onFinished(path);
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if (listener != null) {
            // Only the first value is forwarded, because each publishProgress call above passes
            // exactly one value.
            listener.onProgressUpdate(values[0]);
        }
    }

    @Override
    public void onCancelled() {
        // merger is still null if cancellation happens before doInBackground has created it.
        if (merger != null) {
            merger.cancel();
        }
        if (listener != null) {
            listener.onCanceled();
        }
    }

}
