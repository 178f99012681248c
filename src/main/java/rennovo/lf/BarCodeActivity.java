package rennovo.lf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collections;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scanner de códigos. Los productos lo abren con barcode=true (códigos de barra);
 * AMClientesActivity lo abre sin extras para leer el QR de AFIP.
 * Devuelve RESULT_OK con "code" (el texto leído); volver atrás devuelve RESULT_CANCELED.
 */
public class BarCodeActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private static final int REQUEST_CAMERA = 1;
    private ZXingScannerView scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);

        scanner = new ZXingScannerView(this);
        if (!getIntent().getBooleanExtra("barcode", false)) {
            scanner.setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        ((FrameLayout) findViewById(R.id.content_barcode)).addView(scanner);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Al conceder el permiso la pantalla vuelve a onResume y la cámara arranca.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scanner.setResultHandler(this);
            scanner.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanner.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Intent data = new Intent();
        data.putExtra("code", result.getText());
        setResult(RESULT_OK, data);
        finish();
    }
}
