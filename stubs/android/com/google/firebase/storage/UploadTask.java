// Stand-in for Firebase Storage's UploadTask: only its TaskSnapshot, the result type of an upload task.
package com.google.firebase.storage;

public class UploadTask {

    /** What a finished upload reports; the app only checks that the task succeeded. */
    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
