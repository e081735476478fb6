// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage, not served here): a
// path in the on-device bucket of FirebaseStorage.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Each reference maps to a file under the bucket folder, with no network: putFile copies on one
 * shared daemon thread, while getDownloadUrl and delete return tasks that have already finished.
 */
public class StorageReference {
    private static final Executor UPLOADS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "firebase-storage");
        t.setDaemon(true);
        return t;
    });

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                if (part.equals("..") || part.equals(".")) {
                    throw new IllegalArgumentException("Invalid path: " + path);
                }
                sb.append(sb.length() == 0 ? "" : "/").append(part);
            }
        }
        return sb.toString();
    }

    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        return new StorageReference(storage, normalize(path + "/" + pathString));
    }

    private File file() {
        return new File(storage.root, path);
    }

    /** Copies the file (file:// or content://) into the bucket, off the main thread. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        UPLOADS.execute(() -> {
            File target = file();
            try {
                if (path.isEmpty()) {
                    throw new IllegalArgumentException("Cannot upload to the root of the bucket.");
                }
                target.getParentFile().mkdirs();
                try (InputStream in = open(uri); OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[65536];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                task.source.setResult(task.new TaskSnapshot(Uri.fromFile(target)));
            } catch (Exception e) {
                target.delete();
                task.source.setException(e);
            }
        });
        return task;
    }

    private InputStream open(Uri uri) throws Exception {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new java.io.FileInputStream(uri.getPath());
        }
        if (storage.context == null) {
            throw new IllegalStateException("FirebaseApp is not initialized: cannot read " + uri);
        }
        InputStream in = storage.context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new java.io.FileNotFoundException(uri.toString());
        }
        return in;
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        if (path.isEmpty() || !f.isFile()) {
            return Tasks.forException(notFound());
        }
        return Tasks.forResult(Uri.fromFile(f));
    }

    public Task<Void> delete() {
        File f = file();
        if (path.isEmpty() || !f.isFile() || !f.delete()) {
            return Tasks.forException(notFound());
        }
        return Tasks.forResult(null);
    }

    /**
     * The real class fails these calls with StorageException, a FirebaseException subclass that
     * carries an object-not-found code; this stub gives a plain FirebaseException.
     */
    private static FirebaseException notFound() {
        return new FirebaseException("Object does not exist at location.");
    }

    @Override
    public String toString() {
        return "gs://" + storage.bucket + "/" + path;
    }
}
