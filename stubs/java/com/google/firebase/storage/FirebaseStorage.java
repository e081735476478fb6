// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage, not served here): the
// bucket is a folder on the device, <app files dir>/firebase-storage/<bucket> (a temp folder when
// FirebaseApp is not initialised); download URLs are file:// URLs into it.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;

/**
 * A device folder stands in for the bucket; where the real getInstance throws
 * IllegalStateException without an initialised default FirebaseApp, this one falls back to the
 * temp directory and a null context.
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    final Context context;
    final String bucket;
    final File root;

    private FirebaseStorage(Context context, String bucket, File base) {
        this.context = context;
        this.bucket = bucket;
        this.root = new File(base, "firebase-storage/" + bucket);
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            Context context = null;
            String bucket = null;
            File base;
            try {
                FirebaseApp app = FirebaseApp.getInstance();
                context = app.getApplicationContext();
                bucket = app.getOptions().getStorageBucket();
                base = context.getFilesDir();
            } catch (IllegalStateException e) {
                base = new File(System.getProperty("java.io.tmpdir"));
            }
            instance = new FirebaseStorage(context, bucket == null || bucket.isEmpty() ? "default-bucket" : bucket, base);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Takes gs://<bucket>/<path> or a download URL of this storage. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        if ("gs".equals(uri.getScheme()) && bucket.equals(uri.getAuthority())) {
            return new StorageReference(this, StorageReference.normalize(uri.getPath()));
        }
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            String rootPath = root.getAbsolutePath() + "/";
            if (uri.getPath().startsWith(rootPath)) {
                return new StorageReference(this, StorageReference.normalize(uri.getPath().substring(rootPath.length())));
            }
        }
        throw new IllegalArgumentException("The storage Uri could not be parsed.");
    }
}
