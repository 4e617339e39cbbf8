package app.zalvavo;

import android.app.Activity;

import callbacks.ResultCallback;

import com.draledor.vkchatmanager.MainActivity;

public final class ActivityResultHandler implements androidx.activity.result.c_2, ResultCallback {
    public final MainActivity activity;

    public ActivityResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object result) {
        androidx.activity.result.b activityResult = (androidx.activity.result.b) result;
        int index = MainActivity.DEFAULT_INDEX;
        Activity activity = this.activity;
        // -1 is RESULT_OK and recreates the activity. Any other result finishes it.
        if (activityResult.f == -1) {
            activity.recreate();
            return;
        }
        activity.finish();
    }
}
