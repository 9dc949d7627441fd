// Stand-in for Firebase Storage's StorageReference: a path in the bucket. The download URL is the
// backend stand-in's address for the file, and asking for it fails when no file is there, as in Firebase.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.standin.Backend;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<Uri> getDownloadUrl() {
        return Backend.task(() -> {
            // A HEAD request answers 404 for a missing file, which fails the task.
            Backend.send("HEAD", route(), null, null);
            return Uri.parse(Backend.baseUrl() + route());
        });
    }

    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
        return Backend.task(() -> {
            Backend.send("PUT", route(), bytes, "application/octet-stream");
            return new UploadTask.TaskSnapshot();
        });
    }

    private String route() {
        return "fb/storage/o/" + Uri.encode(path);
    }
}
