// Stand-in for Fabric's AsyncTask (io.fabric.sdk.android.services.concurrency.AsyncTask): Fabric
// is not served on this registry. It hands on to android.os.AsyncTask, which runs doInBackground
// on its executor and posts onPreExecute/onPostExecute results to the main looper.
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
