/*
 * Replaces Activity's managed-dialog calls under Robolectric with one map per activity, from
 * dialog id to Dialog. showDialog creates a dialog through onCreateDialog(id, args) only when the
 * map lacks that id, then runs onPrepareDialog and shows it. dismissDialog hides a dialog but
 * keeps it cached, while removeDialog drops it so the next show builds it anew. Tests read the
 * same map and the last shown id through getDialogById and getLastShownDialogId.
 */
package com.ralretec.nikeplus;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Managed dialogs as a device runs them: showDialog(id, args) creates the dialog once through
 * onCreateDialog(id, args), which Robolectric's own shadow skips (it calls onCreateDialog(id)), until
 * removeDialog(id) lets it go.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
    @RealObject
    private Activity activity;
    /**
     * An entry lives from its first successful show until removeDialog, so repeated shows of one
     * id reuse the same Dialog object.
     */
    private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();
    /**
     * Set only after show() succeeds; stays null before that and is not cleared by dismiss or
     * remove.
     */
    private Integer lastShown;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        try {
            Dialog dialog = dialogs.get(id);
            if (dialog == null) {
                // Reflection reaches the protected two-argument hook, so the activity's own
                // override runs and receives args.
                Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
                create.setAccessible(true);
                dialog = (Dialog) create.invoke(activity, id, args);
                // A null dialog leaves the map untouched and reports failure, so nothing is shown
                // or recorded as last shown.
                if (dialog == null) return false;
                dialogs.put(id, dialog);
            }
            // Prepare runs on every show, cached or new, before show() is called.
            Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
            prepare.setAccessible(true);
            prepare.invoke(activity, id, dialog, args);
            dialog.show();
            lastShown = id;
            return true;
        } catch (ReflectiveOperationException e) {
            // Reflection failures become unchecked, so the test fails rather than quietly showing
            // nothing.
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        Dialog dialog = dialogs.get(id);
        if (dialog != null) dialog.dismiss();
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = dialogs.remove(id);
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public Integer getLastShownDialogId() {
        return lastShown;
    }

    @Override
    public Dialog getDialogById(int id) {
        return dialogs.get(id);
    }
}
