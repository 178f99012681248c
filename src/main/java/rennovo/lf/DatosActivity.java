/*
 * Builds the company-data screen in code: a toolbar on top of a RecyclerView. It reads every row
 * of the synced empresasinternas table through DatabaseHelper and turns each one into a flat array
 * of label and value pairs. It then hands the rows to DatosEmpresaAdapter together with the
 * app_name2 string.
 */
package rennovo.lf;

import adaptadores.DatosEmpresaAdapter;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Company data (drawer nav_logo, extra "usuario" unused): one DatosEmpresaAdapter card per synced
 * empresasinternas row (columns 0 codigo, 2 nombre, 3 cuit, 4 fecha). The screen is built in code.
 */
public class DatosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are held in portrait, while tablets, marked by the isTablet resource, keep free
        // rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Vertical root: the toolbar takes its own height and the list fills the rest, since the
        // list is added with MATCH_PARENT height after the toolbar.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundResource(R.color.colorPrimary);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle("Datos");
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView recycler = new RecyclerView(this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        root.addView(recycler, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // The toolbar serves as the action bar, and its back arrow only finishes the activity.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Position 0 is the adapter's header; its entry only holds the place.
        List<String[]> datos = new ArrayList<>();
        datos.add(new String[0]);
        // A null or empty cursor leaves only the placeholder, so the adapter gets just its header.
        Cursor cursor = DatabaseHelper.getInstance(this).GetAll("empresasinternas");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Each card is 14 strings read as label and value pairs: four filled pairs, then
                // three blank pairs. For example, codigo "1" gives {"Código", "1", "Nombre", ...}.
                datos.add(new String[]{"Código", cursor.getString(0), "Nombre", cursor.getString(2),
                        "CUIT", cursor.getString(3), "Actualizado", cursor.getString(4), "", "", "", "", "", ""});
            } while (cursor.moveToNext());
        }
        // The cursor is closed after reading, even when it had no rows.
        if (cursor != null) {
            cursor.close();
        }
        recycler.setAdapter(new DatosEmpresaAdapter(getString(R.string.app_name2), datos));
    }
}
