package com.welvidex.qrcode.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QRCodeCaptureActivityTest {

    @Test
    public void scansQrCodeFromPreviewFrame() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeCaptureActivity.class).putExtra("netState", 1);
        QRCodeCaptureActivity scanner = Robolectric.buildActivity(QRCodeCaptureActivity.class, intent).setup().get();
        scanner.decodeFrame(Frames.frameWith(BarcodeFormat.QR_CODE, "http://app.clinic.example/invite?code=A1B2", 300, 300),
                Frames.WIDTH, Frames.HEIGHT);
        long end = System.currentTimeMillis() + 60000;
        while (!scanner.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("http://app.clinic.example/invite?code=A1B2", shadowOf(scanner).getResultIntent().getStringExtra("result"));
    }
}
