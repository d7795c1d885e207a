/*
 * Wires five buttons on the test layout. Four of them each build a new BaseLogin of type 1 or 2
 * from the share library and call login or logout on it. The fifth opens a yes/no confirmation
 * dialog. No login object is kept between clicks: each click creates its own instance and drops it
 * after the call.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CustomDialog;
import com.welvidex.share.BaseLogin;

public class TestActivity extends BaseActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        Button btn1 = (Button) findViewById(R.id.btnLoginQQ);
        btn1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Type 1 is used here and by the third button's logout; the second and fourth
                // buttons use type 2.
                BaseLogin baseLogin = BaseLogin.create(TestActivity.this, 1);

                baseLogin.login();
            }
        });

        Button btn2 = (Button) findViewById(R.id.btnLoginWX);
        btn2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BaseLogin baseLogin = BaseLogin.create(TestActivity.this, 2);

                baseLogin.login();
            }
        });
        Button btn3 = (Button) findViewById(R.id.btnLogoutQQ);
        btn3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BaseLogin baseLogin = BaseLogin.create(TestActivity.this, 1);

                baseLogin.logout();
            }
        });
        Button btn4 = (Button) findViewById(R.id.btnLogoutWX);
        btn4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BaseLogin baseLogin = BaseLogin.create(TestActivity.this, 2);

                baseLogin.logout();
            }
        });

        Button btn5 = (Button) findViewById(R.id.btnPlay);
        btn5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only shows the dialog; nothing here reacts to the choice the user makes.
                dlgNoLocation();
            }
        });
    }



    /**
     * Builds a CustomDialog with a title, a message and yes/no buttons. Both buttons only dismiss
     * it, so neither choice runs any delete action.
     */
    public void dlgNoLocation()
    {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("确认删除");
        builder.setMessage("是否删除所选择的咨询记录?\n(删除后不可恢复)");

        builder.setPositiveButton("是",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("否",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        CustomDialog dlg = builder.create();
        // Cancelling is turned off before the dialog is shown, so the two buttons are left to
        // close it.
        dlg.setCancelable(false);
        dlg.show();
    }
}
