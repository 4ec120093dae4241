/*
 * Scans one barcode with a full-screen DecoratedBarcodeView and returns its text to the caller
 * under the extra "Result" with RESULT_OK. The camera permission is requested in onCreate if it is
 * missing. The preview starts in onResume only when the permission is held, or in
 * onRequestPermissionsResult once it is granted. On denial the activity finishes without calling
 * setResult, so the caller receives RESULT_CANCELED.
 */
package com.tordarex.muyi.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordarex.muyi.base.BaseActivity;
import com.tordarex.muyi.util.Constants;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * 扫码：识别到的文本以 Result 返回
 */
public class ScanActivity extends BaseActivity {

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = new DecoratedBarcodeView(this);
        setContentView(barcodeView);
        // decodeSingle reports only the first barcode decoded; the callback then finishes the
        // activity, so no second result is sent.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                Intent data = new Intent();
                data.putExtra("Result", result.getText());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    Constants.RequestPermissionCode.REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming the camera without the permission is skipped here; the grant path in
        // onRequestPermissionsResult starts it instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing unconditionally releases the camera whenever the activity leaves the foreground,
        // including after a scan result.
        barcodeView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.RequestPermissionCode.REQUEST_CAMERA) {
            // An empty grantResults array, as when the request is interrupted, is treated the same
            // as a denial and closes the scanner.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                barcodeView.resume();
            } else {
                finish();
            }
        }
    }
}
