/*
 * Holds one process-wide list of DimmedDialog objects, which each DimmedDialog joins in show and
 * leaves in dismiss.
 */
package com.sollenex.android.common;

import java.util.ArrayList;

public class DialogManager {

	private static DialogManager instance = new DialogManager();
	ArrayList<DimmedDialog> dialogs = new ArrayList<DimmedDialog>();

	private DialogManager() {

	}

	public static DialogManager getInstance() {
		return instance;
	}

	public void addDialog(DimmedDialog dialog) {
		dialogs.add(dialog);
	}

	public void removeDialog(DimmedDialog dialog) {
		dialogs.remove(dialog);
	}

}
