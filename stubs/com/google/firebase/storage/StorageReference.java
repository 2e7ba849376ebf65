// Part of the Firebase Storage replacement: a file's place, its upload and its download address.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String child) {
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    /** Stores the bytes of a local file; its download address changes with its content. */
    public UploadTask putFile(Uri uri) {
        try {
            // Reads the file and stores it at once on the calling thread, whereas Firebase uploads
            // in the background.
            byte[] bytes = Files.readAllBytes(new File(uri.getPath()).toPath());
            synchronized (storage) {
                storage.files.put(path, bytes);
            }
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(bytes.length)));
        } catch (IOException | RuntimeException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        synchronized (storage) {
            byte[] bytes = storage.files.get(path);
            if (bytes == null) {
                return Tasks.forException(new IOException("Object does not exist at location " + path));
            }
            // The token is a hash of the stored bytes, not one issued by the server.
            return Tasks.forResult(Uri.parse("https://firebasestorage.googleapis.com/v0/b/" + storage.bucket
                    + "/o/" + Uri.encode(path) + "?alt=media&token=" + Integer.toHexString(Arrays.hashCode(bytes))));
        }
    }
}
