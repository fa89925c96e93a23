/*
 * Gate screen that makes sure the storage, fine-location and phone-call permissions are settled
 * before the home screen opens. On API levels above Lollipop it opens the home screen at once if
 * all three are granted, and otherwise asks for them through PermissionUtil. On lower levels it
 * skips the check. A granted, denied or old-API path each start the home screen with
 * IS_FROM_NOTIFICATION false and an empty INTENT_NOTIFICATION_DATA, then finish this activity. The
 * system's permission result reaches the PermissionUtil callback only because
 * onRequestPermissionsResult forwards it to the stored request object.
 */
package com.RalneRia.permissions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.RalneRia.R;
import com.RalneRia.activities.AkalLiveHomeScreen;
import com.github.kayvannj.permission_utils.Func2;
import com.github.kayvannj.permission_utils.PermissionUtil;

public class AllowPermission extends AppCompatActivity {
    /**
     * Set only by askPermissions; it stays null when the permissions were already granted or the
     * API level skipped the check.
     */
    private PermissionUtil.PermissionRequestObject mBothPermissionRequest;
    /**
     * Request code handed to ask(); PermissionUtil is given the same code when results are
     * forwarded.
     */
    private static final int REQUEST_CODE_BOTH = 103;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.permissions);
    // LOLLIPOP is level 21, so this branch runs on 22 and up; 21 and below go straight to the else
    // branch.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED  &&
                ContextCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE)==PackageManager.PERMISSION_GRANTED){
            // setFlags after addFlags replaces the flags, so the intent ends up carrying only
            // FLAG_ACTIVITY_NEW_TASK.
            startActivity(new Intent(AllowPermission.this, AkalLiveHomeScreen.class).putExtra("IS_FROM_NOTIFICATION", false).putExtra("INTENT_NOTIFICATION_DATA", "").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        }else {
            askPermissions();
        }
    }else{
        startActivity(new Intent(AllowPermission.this, AkalLiveHomeScreen.class).putExtra("IS_FROM_NOTIFICATION", false).putExtra("INTENT_NOTIFICATION_DATA", "").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}



    private void askPermissions() {
        mBothPermissionRequest= PermissionUtil.with(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CALL_PHONE,Manifest.permission.ACCESS_FINE_LOCATION).
                onResult(new Func2() {
            @Override
            protected void call(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {

                // an empty result opens nothing
                boolean result=permissions.length > 0;
                int length=permissions.length;
                for (int i=0;i<length;i++) {
                    // A denial still opens the home screen. Example: grants [GRANTED, DENIED,
                    // GRANTED] stop at i=1, start the screen once and break, and result=false
                    // keeps the second start below from running.
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){

                        result = false;
                        startActivity(new Intent(AllowPermission.this, AkalLiveHomeScreen.class).putExtra("IS_FROM_NOTIFICATION", false).putExtra("INTENT_NOTIFICATION_DATA", "").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                        break;
                    }

                }
                // True only when every entry was granted and the array was non-empty.
                if(result){

                    startActivity(new Intent(AllowPermission.this, AkalLiveHomeScreen.class).putExtra("IS_FROM_NOTIFICATION", false).putExtra("INTENT_NOTIFICATION_DATA", "").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                }
            }

        }).ask(REQUEST_CODE_BOTH);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        // Null when askPermissions never ran; forwarding is what triggers the onResult callback
        // above.
        if(mBothPermissionRequest!=null)
            mBothPermissionRequest.onRequestPermissionsResult(requestCode,permissions,grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
