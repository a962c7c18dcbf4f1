/*
 * Alert dialog built from R.layout.dialog_layout on a transparent window that ignores touches
 * outside it. Its three public TextViews are looked up in onCreate, so they stay null until the
 * dialog is created or first shown; callers attach their handlers after that.
 */
package eldania.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.excoord.little.littleant_eldania.R;

public class MyAlertDialog extends AlertDialog{

    public TextView tvsure;
    public TextView tvCancel;
    public TextView refresh;

    public MyAlertDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        initView();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setAttributes(params);
    }

    /**
     * Each id must exist in dialog_layout, or the matching field stays null.
     */
    private void initView(){
        tvsure = (TextView) findViewById(R.id.sure);
        tvCancel = (TextView) findViewById(R.id.cancel);
        refresh = (TextView) findViewById(R.id.refresh);
    }

}
