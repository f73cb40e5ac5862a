/*
 * Eager process-wide singleton that holds the BaseDialog instances currently showing. show adds a
 * dialog to the list and dismiss removes it.
 */
package com.sollenex.fund.commonlib.ui.widget.dialog;

import java.util.ArrayList;

public class DialogStackManager {

    private static DialogStackManager instance;

    static {
        instance = new DialogStackManager();
    }

    ArrayList<BaseDialog> dialogs;

    private DialogStackManager() {
        dialogs = new ArrayList<>();
    }

    public static DialogStackManager getInstance() {
        return instance;
    }

    public void addDialog(BaseDialog dialog) {
        dialogs.add(dialog);
    }

    public void removeDialog(BaseDialog dialog) {
        // ArrayList.remove drops only the first matching entry, so a dialog added twice remains in
        // the list once.
        dialogs.remove(dialog);
    }
}
