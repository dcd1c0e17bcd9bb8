/*
 * Runs the owner's fetchText on AsyncTask's background thread, then calls onComplete on the main
 * thread; the fetched text is not passed to onComplete, and a null owner turns both steps into
 * no-ops with an empty result.
 */
package app.ads.helper;

import android.os.AsyncTask;

public class AsyncTextTask extends AsyncTask<Void, Void, String> {

    TextCallback owner;

    public interface TextCallback {
        String fetchText();
        void onComplete();
    }

    public AsyncTextTask(TextCallback owner) {
        this.owner = owner;
    }

    @Override
    protected String doInBackground(Void... params) {
        return owner != null ? owner.fetchText() : "";
    }

    @Override
    protected void onPostExecute(String result) {
        if (owner != null) owner.onComplete();
    }
}
