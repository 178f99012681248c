/*
 * Shows the profile of the user passed in the launching Intent, taking name and mail from a stored
 * JSON row when one exists, and shows each permission flag as SI or NO. The profile photo can be
 * replaced by a camera capture or a gallery pick. loadImagefromGallery launches the chosen intent,
 * onActivityResult decodes the bitmap, scales it to 300x300 and clips it to a circle, then shows
 * it and hands it to SaveImageasync, which writes it to app-private storage off the UI thread. The
 * "add_logo_user" flag in the "PrimerLogin" preferences is cleared whenever a result arrives and
 * set true only after the file write completes. When the camera permission is missing, the system
 * prompt is shown first and onRequestPermissionsResult starts the capture itself once the user
 * grants it.
 */
package rennovo.lf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import helper.DatabaseHelper;
import helper.HelperApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity
{

    private ImageView foto;
    private UsuarioModel usuario;
    /**
     * These codes tell onActivityResult which picker returned, so they must stay distinct from
     * each other.
     */
    private static int RESULT_LOAD_IMG = 1, REQUEST_CAMERA = 2;
    /**
     * This is the code for the runtime permission prompt. It shares the value 1 with
     * RESULT_LOAD_IMG, but the two arrive through different callbacks (onRequestPermissionsResult
     * and onActivityResult), so they are never compared against each other.
     */
    private static final int REQUEST_CAMERA2 = 1;
    private static String TAG = "UserProfileActivity";
    private static String[] PERMISSIONS_CAMERA =
            {
                    Manifest.permission.CAMERA
            };


    /**
     * Returns true only when CAMERA is already granted. Otherwise it shows the system prompt with
     * REQUEST_CAMERA2 and returns false, so the caller must not start the camera itself;
     * onRequestPermissionsResult does that once the user answers.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have the camera permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        boolean writePermissionOs = false;
        if (writePermission == PackageManager.PERMISSION_GRANTED) {
            writePermissionOs = true;
        } else {
            writePermissionOs = false;
            // We don't have the permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_CAMERA, REQUEST_CAMERA2);
        }
        return writePermissionOs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_userprofile);

        // Phones are locked to portrait, while devices flagged by the isTablet resource keep free
        // rotation.
        if (!getResources().getBoolean(R.bool.isTablet))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        // The toolbar's navigation arrow finishes this screen instead of navigating up to a parent
        // activity.
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showInfo();
            }
        });

        ImageView camera = (ImageView) findViewById(R.id.camera);
        camera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                loadImagefromGallery();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /* Obtengo los datos del usuario */
        usuario = getIntent().getParcelableExtra("usuario");
        // The launcher must supply a parcelable UsuarioModel under "usuario". Its name and mail
        // are defaults that the stored row below may override.
        String name = usuario.getName();
        String mail = usuario.getMail();

        /* COMPLETAR EL NOMBRE Y MAIL CON LOS VALORES GUARDADOS DEL USUARIO */
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        // The rol string must parse as an integer, or parseInt throws and onCreate stops here.
        // Column 0 holds JSON whose "nombre" and "e_mail" replace the Intent values. If "nombre"
        // parses but "e_mail" is missing, name is already replaced while mail keeps the Intent
        // value.
        Cursor cur = db.GetUsuarioForRol(mail, Integer.parseInt(usuario.getRol()));
        if (cur != null) {
            if (cur.moveToFirst()) {
                try {
                    JSONObject json = new JSONObject(cur.getString(0));
                    name = json.getString("nombre");
                    mail = json.getString("e_mail");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The cursor is closed whether or not a row was found.
            cur.close();
        }


        foto = (ImageView) findViewById(R.id.user_profile_photo);

        // Loads the earlier saved photo by the same "<identificador>_logo_user.jpg" name that
        // saveToInternalStorage writes, passing the preference key that saveSharePreferences
        // toggles.
        if (foto != null) {
            /* SETEAR LA FOTO SI EXISTE */
            foto.setImageDrawable(
                    HelperApp.getSaveImage(this, "add_logo_user",
                            usuario.getIdentificador() + "_logo_user.jpg"));
            foto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadImagefromGallery();
                }
            });
        }

        TextView tvuser = (TextView) findViewById(R.id.user);
        TextView tvemail = (TextView) findViewById(R.id.user_mail);

        tvuser.setText(name);
        tvemail.setText(mail);

        /* LLENAR LA INFORMACIÓN DEL USUARIO */

        TextView tvnombre = (TextView) findViewById(R.id.tvnombre);
        TextView tvemai = (TextView) findViewById(R.id.tvemail);
        TextView pedidos = (TextView) findViewById(R.id.tvpedidos);
        TextView recibos = (TextView) findViewById(R.id.tvrecibos);
        TextView gastos = (TextView) findViewById(R.id.tvgastos);
        TextView presupuesto = (TextView) findViewById(R.id.tvpresupuesto);
        TextView eclientes = (TextView) findViewById(R.id.tveclientes);
        TextView descuento = (TextView) findViewById(R.id.tvdescuento);
        TextView bonificaciones = (TextView) findViewById(R.id.tvbonificaciones);
        TextView modifprecio = (TextView) findViewById(R.id.tvmodifprecio);

        TextView tvtipouser2 = (TextView) findViewById(R.id.tvtipouser);

        tvtipouser2.setText("Tipo Usuario: " + ((usuario.isSuperUser()) ? "SUPER USER" : "USER"));

        // The descuento and bonificacion permissions are strings and show SI only for exactly "1",
        // so "true" or "01" show NO. The other permissions are booleans.
        descuento.setText((usuario.getPermisos().isP_pedidos_descuento().equals("1")) ? "SI" : "NO");
        bonificaciones.setText((usuario.getPermisos().isP_pedidos_bonificacion().equals("1")) ? "SI" : "NO");
        modifprecio.setText((usuario.getPermisos().isP_main_modifprecio()) ? "SI" : "NO");
        pedidos.setText((usuario.getPermisos().isP_main_clientes_e_pedidos()) ? "SI" : "NO");
        recibos.setText((usuario.getPermisos().isP_main_recibos()) ? "SI" : "NO");
        gastos.setText((usuario.getPermisos().isP_main_gastos()) ? "SI" : "NO");
        presupuesto.setText((usuario.getPermisos().isP_main_clientes_e_presupuesto()) ? "SI" : "NO");
        eclientes.setText((usuario.getPermisos().isP_main_eclientes()) ? "SI" : "NO");

        tvemai.setText(mail);
        tvnombre.setText(name);

    }

    private void showInfo()
    {
        AlertDialog.Builder dialogo1;

        // The Material alert theme exists only from API 21, so older devices fall back to the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            dialogo1 = new AlertDialog.Builder(this);

        View titleView = HelperApp.getViewTitleDialog(this, "Información", 0);

        dialogo1.setCustomTitle(titleView);
        dialogo1.setIcon(R.mipmap.ic_info_outline_black_24dp);
        dialogo1.setMessage(getString(R.string.guia_userprofile));
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Entendido", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogo1, int id)
            {
            }
        });
        AlertDialog dialog = dialogo1.create();
        dialog.show();

        // The message TextView is looked up only after show(), because the dialog's views exist
        // from that point on. That is why the custom font is applied after the dialog is
        // displayed.
        HelperApp helperApp = new HelperApp(this);
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        Typeface mediumFont_text = helperApp.getFontText();
        message.setTypeface(mediumFont_text);
    }

    public void loadImagefromGallery() {
        // Options: take a photo with the camera or pick one from the gallery
        final String[] arrayOptions = new String[]{getString(R.string.dialog_perfil_item1), getString(R.string.dialog_perfil_item2)};


        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AppTheme));
        View titleView = HelperApp.getViewTitleDialog(this, "ELEGIR IMAGEN | ACCIONES POSIBLES", 0);

        // Setting Dialog Title
        alertDialogBuilder.setCustomTitle(titleView)
                .setItems(arrayOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichSup) {

                        // Index 0 is the camera and any other index is the gallery, matching the
                        // order of arrayOptions.
                        if (whichSup == 0) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // On API 22 and above the camera permission is checked first. If it is
                            // missing, this intent is dropped and the capture is relaunched from
                            // onRequestPermissionsResult after a grant.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                                if (verifyStoragePermissions(UserProfileActivity.this))
                                    startActivityForResult(cameraIntent, REQUEST_CAMERA);
                            } else {
                                startActivityForResult(cameraIntent, REQUEST_CAMERA);

                            }

                        } else {

                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMG);

                        }

                    }
                });


        // Showing Alert Message
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Clears the saved-photo flag on every return, including a cancel, so it stays false until
        // a new image is written.
        saveSharePreferences(false);
        try {
            Bitmap bm = null;

            // A cancelled picker, or a result with no Intent, goes to the else branch and restores
            // the default icon.
            if (resultCode == Activity.RESULT_OK && intent != null) {

                if (requestCode == REQUEST_CAMERA) {

                    // The capture intent carries no output URI, so the camera returns only a small
                    // thumbnail bitmap under the "data" extra.
                    bm = (Bitmap) intent.getExtras().get("data");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                } else if (requestCode == RESULT_LOAD_IMG) {
                    // Resolves the picked content URI to a file path through the MediaStore DATA
                    // column and decodes that file. decodeFile returns null for an unreadable
                    // file, which leads to the error toast below.
                    Uri selectedImage = intent.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    // Move to first row
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imgDecodableString = cursor.getString(columnIndex);
                    cursor.close();

                    bm = BitmapFactory.decodeFile(imgDecodableString);

                }

                if (bm != null) {
                    // Both sources are forced to 300x300 without keeping the aspect ratio, so a
                    // 640x480 photo is squeezed horizontally. This size matches the fixed
                    // 300-pixel canvas in getRoundedRectBitmap.
                    final int radius = 300;
                    bm = Bitmap.createScaledBitmap(bm, radius, radius, true);
                    Bitmap conv_bm = getRoundedRectBitmap(bm, radius);

                    foto.setImageBitmap(conv_bm);

                    // The view shows the new image at once, while the file write runs on a
                    // background thread.
                    new SaveImageasync().execute(conv_bm);

                } else {
                    Toast.makeText(UserProfileActivity.this, "Ocurrió un error. Intente nuevamente",
                            Toast.LENGTH_LONG).show();
                    resetImagenDefault();
                }
            } else {
                Toast.makeText(UserProfileActivity.this, "No se seleccionó ninguna imagen",
                        Toast.LENGTH_LONG).show();
                resetImagenDefault();
            }
        } catch (Exception e) {
            // Any exception, such as a null cursor or missing extras, ends with the same toast and
            // the default icon.
            Log.e("DatActivit", e.toString());
            Toast.makeText(UserProfileActivity.this, "Ocurrió un error. Intente nuevamente",
                    Toast.LENGTH_LONG).show();
            resetImagenDefault();
        }

    }

    /**
     * The progress dialog is shown on the UI thread, saveToInternalStorage runs on a worker
     * thread, and the dialog is dismissed afterwards. Because the save runs off the UI thread, it
     * reports results through showToast and resetImagenDefault, which post their work to the UI
     * thread.
     */
    class SaveImageasync extends AsyncTask<Bitmap, Void, Boolean> {

        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(UserProfileActivity.this);
            progress.setMessage("Guardando imagen...");
            progress.show();

        }


        @Override
        protected Boolean doInBackground(Bitmap... params) {

            // The directory path returned here is not used; success or failure is reported by
            // toasts raised inside saveToInternalStorage.
            saveToInternalStorage(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            progress.dismiss();

        }

    }

    /**
     * apply() updates the in-memory preferences immediately and writes them to disk
     * asynchronously.
     */
    public void saveSharePreferences(boolean val) {
        SharedPreferences pref = getSharedPreferences("PrimerLogin", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("add_logo_user", val);
        edit.apply();
    }

    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // getDir creates this app-private directory on first use.
        File directory = cw.getDir(".image", Context.MODE_PRIVATE);

        // There is one file per user identifier, and each new save overwrites it.
        File mypath = new File(directory, usuario.getIdentificador() + "_logo_user.jpg");
        saveSharePreferences(false);
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            // PNG keeps the transparent corners of the circular bitmap. PNG is lossless, so the
            // quality value 80 has no effect.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 80, fos);

            // Reached only after compress returns without throwing, so a failed write leaves the
            // flag false from the earlier call.
            saveSharePreferences(true);

            showToast("Imagen guardada correctamente");

        } catch (Exception e) {
            showToast("Ocurrió un error al guardar la imagen. Intente nuevamente");

            Log.e(TAG, "SaveToInternalStorage 1: " + e.toString());
            resetImagenDefault();
        } finally {
            try {
                // The stream is closed in finally whether or not compress succeeded. A failed
                // close is reported like a failed save.
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                showToast("Ocurrió un error al guardar la imagen. Intente nuevamente");
                Log.e(TAG, "SaveToInternalStorage 2: " + e.toString());
                resetImagenDefault();
            }

        }
        return directory.getAbsolutePath();
    }

    /**
     * This can be called from the AsyncTask's background thread, so the view change is posted to
     * the UI thread. ContextCompat keeps it working below API 21.
     */
    public void resetImagenDefault() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                foto.setImageDrawable(ContextCompat.getDrawable(UserProfileActivity.this,
                        R.mipmap.ic_account_white_48dp));
            }
        });
    }

    public void showToast(final String msj) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(UserProfileActivity.this, msj,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    // Always produces a 300x300 circular bitmap; the size argument is not used
    public static Bitmap getRoundedRectBitmap(Bitmap bitmap, int pixels) {
        Bitmap result = null;
        try {
            // Draws on a transparent 300x300 ARGB canvas. A filled circle of radius 150 centred at
            // (150,150) acts as a mask: with SRC_IN, bitmap pixels are kept only where the circle
            // was drawn, so the green colour never shows and the corners stay transparent.
            result = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);
            int color = 0xff41ba7a;
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, 300, 300);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);

            canvas.drawCircle(150.0F, 150.0F, 150.0F, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // Source and destination rectangles are both 0..300. A larger input would therefore be
            // cropped to its top-left corner, which is why the caller scales to 300x300 first.
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } catch (OutOfMemoryError o) {
            Log.e(TAG, o.toString());
            o.printStackTrace();
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only REQUEST_CAMERA2 is handled; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_CAMERA2: {
                Intent cameraIntent;
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, can now take a photo
                    cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Completes the camera launch that the permission check in
                    // loadImagefromGallery skipped.
                    startActivityForResult(cameraIntent, REQUEST_CAMERA);

                } else {
                    // Explain to the user that the feature is unavailable because
                    // the features requires a permission that the user has denied.
                    Toast.makeText(this, getString(R.string.permission),
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

}
