// Stand-in for zxing's embedded camera scanner, which no registry serves in a form that fits:
// there is no camera here, so a scan is cancelled (RESULT_CANCELED) and the activity finishes.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes cancelled at once; zxing's scanner opens the camera.
        setResult(RESULT_CANCELED);
        finish();
    }
}
