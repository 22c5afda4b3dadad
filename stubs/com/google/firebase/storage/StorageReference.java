/*
 * Stand-in for StorageReference of Cloud Storage for Firebase (see FirebaseStorage).
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    /**
     * The write finishes before this returns, unlike Firebase, which uploads in the background.
     */
    public UploadTask putBytes(byte[] bytes) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        if (!file.isFile()) {
            return Tasks.forException(new Exception("Object does not exist at location."));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }
}
