/*
 * Runs doInBackground on a shared pool and hands the result back through a Handler as a message
 * with what 2, which calls onPostExecute on the Handler's thread. onPreExecute runs on the
 * caller's thread before the work is queued. The Handler binds to the looper of the thread that
 * builds the task, so tasks must be created on a looper thread such as the main thread.
 */
package eldania.base;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ExAsyncTask<ARG>
{
    /**
     * Shared by every task; beyond 20 running at once, new tasks wait in the pool's queue.
     */
    private static ExecutorService executors = Executors.newFixedThreadPool(20);
    
    public void onPreExecute()
    {
    }
    
    public void onPostExecute(ARG result)
    {
    }
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(android.os.Message msg)
        {
            if(msg.what == 2)
            {
                try
                {
                    onPostExecute((ARG)msg.obj);
                }
                catch(ClassCastException e)
                {
                }
            }
        }
    };
    
    public void execute()
    {
        onPreExecute();
        executors.execute(new Runnable()
        {
            @Override
            public void run()
            {
                ARG result = doInBackground();
                Message postMessage = new Message();
                postMessage.what = 2;
                postMessage.obj = result;
                handler.sendMessage(postMessage);
            }
        });
    }
    
    public abstract ARG doInBackground();
    
}
