/*
 * Auto-selects a batch for the harness: marks up to columnCount files not yet handled in the
 * current mode, unencrypted files when encrypting and .aes files otherwise, adds their paths to
 * the static selection, bumps the matching count and, two seconds later, clicks continue through
 * ScanRestartRunnable.
 */
package com.jalteria.encrypt;

import android.os.Handler;

class FileScanRunnable implements Runnable {
	final ThumbnailLoadTask task;
	
    FileScanRunnable(ThumbnailLoadTask task) {
		this.task = task;
	}

	@Override
    public void run() {
		int num = 0;

		for (int i=0;i<task.screen.selected.length;i++) {			
			task.screen.selected[i] = false;

			if (num >= task.screen.columnCount) 
				break;
			
			String name = task.screen.mediaFiles[i].getName();
			boolean encryptedFile = name.endsWith(".aes");
			
			// State entries are keyed by the name without .aes, so a file and its encrypted copy
			// share one entry; the value is cast to boolean, so each name needs an entry.
			if (encryptedFile) 
				name = name.replace(".aes", "");
			
			System.out.println("looking at file " + task.screen.mediaFiles[i].getName());
			
			if (task.screen.isEncrypting) {
				if (encryptedFile || (boolean) task.screen.selectionState.get(name))
					continue;

				task.screen.selectionState.put(name, true);
			}
			else {
				if (!encryptedFile || (boolean) task.screen.checkedState.get(name))
					continue;

				task.screen.checkedState.put(name, true);
			}
			
			num++;
			
			task.screen.selected[i] = true;
			EncryptMediaScreen.selectedFiles.add(task.screen.mediaFiles[i].toString());
		}
		
		if (task.screen.isEncrypting) {
			task.screen.encryptedCount += num;					
		}
		else {
			task.screen.decryptedCount += num;					
		}
		
		task.screen.adapter.notifyDataSetChanged();
		
		new Handler().postDelayed(new ScanRestartRunnable(this), 2000);
    }
}
