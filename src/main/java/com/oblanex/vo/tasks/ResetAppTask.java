package com.oblanex.vo.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Clears every preference file it is given, reporting the share done in percent after each one and
 * telling the complete listener when all are cleared.
 */
public class ResetAppTask extends AsyncTask<SharedPreferences, Integer, Void> {

    public interface ProgressListener {
        void onProgress(int percent);
    }

    public interface CompleteListener {
        void onComplete();
    }

    private ProgressListener progressListener;
    private CompleteListener completeListener;

    public ResetAppTask(Context context) {
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    protected Void doInBackground(SharedPreferences... preferences) {
        for (int i = 0; i < preferences.length; i++) {
            // commit() writes before the next file is cleared, so the app restarts on empty files.
            preferences[i].edit().clear().commit();
            publishProgress((i + 1) * 100 / preferences.length);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressListener != null) {
            progressListener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (completeListener != null) {
            completeListener.onComplete();
        }
    }
}
