// Stand-in for the Louvre gallery picker (modified fork, not served): opens the system image picker for a result.
package com.andremion.louvre;

import android.app.Activity;
import android.content.Intent;

public class Louvre {
    private final Activity activity;
    private String exitAction;
    private int requestCode;
    private boolean landscape;
    private boolean fullScreen;
    private int maxSelection = 1;
    private String[] mediaTypeFilter;

    private Louvre(Activity activity) {
        this.activity = activity;
    }

    public static Louvre init(Activity activity) {
        return new Louvre(activity);
    }

    public Louvre setExitAction(String exitAction) {
        this.exitAction = exitAction;
        return this;
    }

    public Louvre setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Louvre setLandscape(boolean landscape) {
        this.landscape = landscape;
        return this;
    }

    public Louvre setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
        return this;
    }

    public Louvre setMediaTypeFilter(String... mediaTypeFilter) {
        this.mediaTypeFilter = mediaTypeFilter;
        return this;
    }

    public Louvre setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    /** The picked images come back to onActivityResult as the intent's data or clip data. */
    public void open() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mediaTypeFilter != null && mediaTypeFilter.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mediaTypeFilter);
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelection > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
