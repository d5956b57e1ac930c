// Stand-in for Google Play services' OnCompleteListener (com.google.android.gms:play-services-tasks),
// which no registry reachable here serves. See the README.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
