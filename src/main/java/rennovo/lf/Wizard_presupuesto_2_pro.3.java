package rennovo.lf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import helper.HelperApp;
import helper.HelperSync;
import helper.Paginate;
import modelos.UsuarioModel;

public class Wizard_presupuesto_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, Paginate.Callbacks, HelperSync.AsyncOrderListener {

    private Intent i;
    private String inputvalue;
    private UsuarioModel usuario;
    private String[] arrayOptions;
    AlertDialog dialog;
    private int count;

    /* ------------ OPCION MENU ----------------------- */
    public void showPreviewCantidad(final String cant, final String identificador, final String name, final String descuento1,
                                    final String descuento2, final String descuento3, final boolean isnew, final double preciolista,
                                    final String grupo, final String codigoalfa) {
        // Item order matters: the click handler below maps positions to actions, so a reordered or
        // added entry breaks the index checks.
        arrayOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_nuevo)};

//        Si tiene permiso de modificar el precio
        if(usuario.getPermisos().isP_main_modifprecio()){
            arrayOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_precio), getString(R.string.dialog_opcio_producto_nuevo)};
        }

        // This four-item list replaces either earlier list whenever the discount permission is not
        // "0". Its position 3 is the discounts entry.
        if(!usuario.getPermisos().isP_pedidos_descuento().equals("0"))
            arrayOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar2), getString(R.string.dialog_opcio_producto_precio),getString(R.string.dialog_opcio_producto_nuevo), getString(R.string.dialog_opcio_producto_descuentos)};

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));

        alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(this,null,0))
                .setItems(arrayOptions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int opcion) {

                        // 3 abrir descuentos
                        if(!usuario.getPermisos().isP_pedidos_descuento().equals("0") && opcion == 3){
                            showDescuentos(grupo,identificador, name, codigoalfa, preciolista, cant);
                        }else if(usuario.getPermisos().isP_main_modifprecio()) {

                            if (opcion == 1){
                                showModifPrecio(preciolista, identificador, name);
                            } else {
                                // Shadows the Intent field i. With the price entry present,
                                // position 2 ("nuevo") becomes 1, so showSetCantidad gets the same
                                // value as in the two-item list.
                                int i =opcion;
                                if(i == 2) i =1;
                                showSetCantidad(cant, identificador, name, descuento1, descuento2, descuento3, i, isnew, grupo);
                            }

                        }else{
                            // The position is passed as-is. In the two-item list, 0 is modify and
                            // 1 is new.
                            showSetCantidad(cant, identificador, name, descuento1, descuento2, descuento3, opcion, isnew, grupo);
                        }

                    }
                });

        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    public void showModifPrecio(double txt_preciolista, String codigo, String descipcion){
        LayoutInflater li = LayoutInflater.from(this);
        View textenter = li.inflate(R.layout.dialog_ingresarprecio, null);

        final TextView desc = (TextView)textenter.findViewById(R.id.descripcion);

        String cod;

        // Only the part before the first "_" is shown, e.g. "A12_3" gives "A12". A code without
        // "_" is shown whole.
        if (codigo.contains("_")) {
            cod = codigo.substring(0, codigo.indexOf("_"));
        }else cod = codigo;

        desc.setText("("+cod+") "+descipcion);

        TextView preciolista = (TextView) textenter.findViewById(R.id.card_preciolista);
        final EditText nuevoprecio = (EditText) textenter.findViewById(R.id.nuevoprecio);

        preciolista.setText("$"+HelperApp.getFormatMonto(txt_preciolista));
        // Set before the TextWatcher is attached, so this value never touches count.
        nuevoprecio.setText(String.valueOf(txt_preciolista));
        nuevoprecio.requestFocus();
        nuevoprecio.selectAll();
        // -1 means no '.' has been typed in this dialog yet. It is reset on every open because
        // count is a field shared by all dialogs.
        count = -1;

        nuevoprecio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nuevoprecio.requestFocus();
                    nuevoprecio.selectAll();
                }
            }
        });

        nuevoprecio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() > 0) {
                    String str = nuevoprecio.getText().toString();
                    // Typing '.' starts the decimal count. For "12." then "5" then "0", count goes
                    // 1, 2, 3. At "12.50" the length cap is fixed at 5, which blocks a third
                    // decimal.
                    if (str.charAt(arg0.length()-1) == '.'){
                        count = 0;
                    }
                    if(count >=0){
                        if(str.contains(".")) {
                            if (count == 2) {
                                InputFilter[] FilterArray = new InputFilter[1];
                                FilterArray[0] = new InputFilter.LengthFilter(arg0.length());
                                nuevoprecio.setFilters(FilterArray);
                            }
                            count++;
                        }
                    }
                }

            }
        });

        nuevoprecio.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only deletions lower count and lift the two-decimal cap. The cap is replaced
                // with a length filter of getMaxEms().
                if(keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!nuevoprecio.getText().toString().isEmpty()) {
                        count--;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(nuevoprecio.getMaxEms());
                        nuevoprecio.setFilters(FilterArray);

                        String str = nuevoprecio.getText().toString();

                        // The text read here ends in '.', so count is set back to 1.
                        if (str.charAt(str.length()-1) == '.'){
                            count = 1;
                        }

                    }
                }
                // Returns false so the EditText still handles the key itself.
                return false;
            }
        });

        AlertDialog.Builder builder;

        if(Build.VERSION.SDK_INT >= 21){
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
            builder = new AlertDialog.Builder(this);
        }

        builder.setView(textenter)
                .setTitle("Modificar Precio");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            // Left empty because onShow replaces this listener. The button needs a listener here
            // to be created at all.
            public void onClick(DialogInterface dialog, int id) {

            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                hideKeyboard();
            }
        });


        dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface d) {

                // A listener set directly on the button keeps the dialog open on invalid input, so
                // setError stays visible. The builder's listener would dismiss it after any click.
                final Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        final String inputvalue;
                        inputvalue = nuevoprecio.getText().toString();

                        // Texto no numérico (p. ej. ".") se trata como precio inválido
                        boolean invalido;
                        try {
                            // Zero is accepted and only negatives are rejected.
                            invalido = inputvalue.isEmpty() || Double.parseDouble(inputvalue) < 0;
                        } catch (NumberFormatException e) {
                            invalido = true;
                        }

                        if (invalido) {
                            nuevoprecio.setError("Debe ingresar una cantidad válida");
                            nuevoprecio.requestFocus();
                        } else {
                            /** Pop-up de confirmación del nuevo precio **/
                            android.app.AlertDialog.Builder alertDialogBuilder;

                            if(Build.VERSION.SDK_INT >= 21){
                                alertDialogBuilder = new android.app.AlertDialog.Builder(Wizard_presupuesto_2_pro.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                            }else{
                                alertDialogBuilder = new android.app.AlertDialog.Builder(Wizard_presupuesto_2_pro.this);
                            }

                            alertDialogBuilder.setMessage("¿Confirma el nuevo precio establecido?");

                            alertDialogBuilder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // dialog is the shared field, which holds the price dialog at
                                    // this point. The price is applied before that dialog closes.
                                    changePriceList(inputvalue);
                                    dialog.dismiss();
                                    hideKeyboard();
                                }
                            });

                            alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Answering "No" also closes the price dialog, not just this
                                    // confirmation.
                                    dialog.cancel();
                                    hideKeyboard();
                                }
                            });

                            android.app.AlertDialog d = alertDialogBuilder.create();
                            d.show();
                        }
                    }
                });
            }
        });

        // show it
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Back and outside touches do nothing, so the dialog closes only through its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

}
