/*
 * Shows a Cordova web page and links it to native code through local broadcasts on the action
 * "native-page-handler". onCreate loads launchUrl and registers a receiver. The receiver answers a
 * parameter request with user and class values from the launching Intent, or opens the exit
 * dialog; onDestroy unregisters it. The dialog's buttons close the screen, close only the dialog,
 * or restart the activity with the same values.
 */
package eldania.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import org.apache.cordova.CordovaActivity;

import eldania.widget.MyAlertDialog;

public class LocalClassRoomeVideoActivity extends CordovaActivity {

    private BroadcastReceiver pageReceiver;
    private MyAlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alertDialog = new MyAlertDialog(this);
        Bundle extras = getIntent().getExtras();
        // When the launcher sets cdvStartInBackground, the task is moved to the back before the
        // page loads.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false))
            moveTaskToBack(true);
        super.loadUrl(launchUrl);

        pageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Bundle data = intent.getExtras();
                    Log.e("classroom_debug","data:"+data);
                    // Missing extras or a missing method key throw here and are swallowed by the
                    // catch below, so such broadcasts are ignored.
                    String method = data.getString("method");
                    if (method.equals("requestParams")) {// 发送参数
                        // The reply uses the same action this receiver listens on, so it comes
                        // back here too; its method "responseParams" matches neither branch and is
                        // dropped.
                        final Intent it = new Intent("native-page-handler");
                        Bundle b = new Bundle();
                        b.putString("method", "responseParams");
                        b.putString("userId", getIntent().getStringExtra("userId"));
                        b.putString("userName", getIntent().getStringExtra("userName"));
                        b.putString("vid", getIntent().getStringExtra("vid"));
                        // The value read under "classId" is sent under the key "clazzId".
                        b.putString("clazzId", getIntent().getStringExtra("classId"));
                        it.putExtras(b);

                        // Synchronous delivery means receivers of the reply run before this call
                        // returns.
                        LocalBroadcastManager.getInstance(LocalClassRoomeVideoActivity.this).sendBroadcastSync(it);
                    } else if (method.equals("exitClassConfirm")) {
                        showAlertDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(pageReceiver,
                        new IntentFilter("native-page-handler"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(pageReceiver!=null){
            LocalBroadcastManager
                    .getInstance(this).unregisterReceiver(pageReceiver);
            // Nulling the field makes a second onDestroy skip the unregister.
            pageReceiver=null;
        }
    }

    /**
     * Confirm closes the dialog and the activity, cancel closes only the dialog, and refresh
     * starts a new instance.
     */
    public void showAlertDialog(){
        alertDialog.show();
        alertDialog.tvsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                finish();
            }
        });
        alertDialog.tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Carries only the four user and class extras, so the new instance can answer
                // parameter requests with the same values.
                Intent intent = new Intent(LocalClassRoomeVideoActivity.this,LocalClassRoomeVideoActivity.class);
                intent.putExtra("userId",getIntent().getStringExtra("userId"));
                intent.putExtra("vid",getIntent().getStringExtra("vid"));
                intent.putExtra("classId",getIntent().getStringExtra("classId"));
                intent.putExtra("userName",getIntent().getStringExtra("userName"));
                startActivity(intent);
                alertDialog.dismiss();
                finish();
            }
        });
    }
}
