package rennovo.lf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import helper.DatabaseHelper;
import helper.HelperSync;
import helper.InputFilterMinMax;
import helper.Paginate;

import modelos.ClienteModel;
import modelos.UsuarioModel;

/**
 * Activity that hosts the quantity and discount dialog, and the discount lookup behind it.
 */
public class Wizard_presupuesto_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, Paginate.Callbacks, HelperSync.AsyncOrderListener {

    private String inputvalue;
    private UsuarioModel usuario;
    private ClienteModel cliente;

    private int count;//contador de cantidad
    private int countdto;//contador de dto
    private int countdto2;//contador de dto2
    private int countdto3;//contador de dto3
    /**
     * These are reassigned for every dialog and read by verificar100_v2, so they always refer to
     * the latest dialog's fields.
     */
    EditText dto,dto2,dto3;
    /**
     * Holds the latest quantity dialog. The confirmation callbacks dismiss it through this field.
     */
    AlertDialog dialog;

    private boolean pedircodigo;

    /**
     * Opens the dialog to enter the quantity and up to three discounts for a product. The status
     * label is shown only for a new line or opcion 1. The result goes to onPossitiveButtonClick
     * with the quantity and either the original or the edited discounts.
     */
    public void showSetCantidad(String cantanterior,String codigo,String descipcion, String descu,final String descu2,final String descu3, final int opcion,final boolean isnew,final String grupo){
        LayoutInflater layoutInflater = LayoutInflater.from(Wizard_presupuesto_2_pro.this);
        final View textenter = layoutInflater.inflate(R.layout.dialog_ingresarcantidad, null);

        TextView desc = (TextView) textenter.findViewById(R.id.descripcion);

        String cod;
        // Only the part before the first underscore is displayed, e.g. "A12_3" shows as "A12".
        if (codigo.contains("_"))
            cod = codigo.substring(0,codigo.indexOf("_"));
        else
            cod= codigo;
        desc.setText("("+cod+") "+descipcion);

        dto = (EditText)textenter.findViewById(R.id.dto);
        dto2 = (EditText)textenter.findViewById(R.id.dto2);
        dto3 = (EditText)textenter.findViewById(R.id.dto3);
        final TextView tipo = (TextView)textenter.findViewById(R.id.tipo);
        final EditText userinput = (EditText) textenter.findViewById(R.id.cantidad);
        userinput.setText(cantanterior);
        userinput.requestFocus();
        userinput.selectAll();
        if (isnew || opcion==1){
            tipo.setVisibility(View.VISIBLE);
            // Any discount text containing "100", such as "100" or "100.0", marks the duplicated
            // product as a gift.
            if (descu.contains("100") || descu2.contains("100") || descu3.contains("100"))
                tipo.setText("Producto Duplicado | REGALO");
        }
        dto.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        dto2.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        dto3.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        dto.setText(descu);
        dto2.setText(descu2);
        dto3.setText(descu3);

        // Focusing a field selects its whole text, so typing replaces the value instead of
        // appending to it.
        userinput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    userinput.requestFocus();
                    userinput.selectAll();
                }
            }
        });

        dto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    dto.requestFocus();
                    dto.selectAll();
                }
            }
        });
        dto2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    dto2.requestFocus();
                    dto2.selectAll();
                }
            }
        });
        dto3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    dto3.requestFocus();
                    dto3.selectAll();
                }
            }
        });

        if (usuario.getPermisos().isP_pedidos_descuento().equals("1")) {
            // This runs before any watcher is attached, so values it writes don't trigger them.
            // With ini true, only the enable state is set from the given discounts. A permission
            // other than "1" or "0" leaves the discount section visible without this check.
            verificar100_v2(true,cantanterior,grupo);
        }else if(usuario.getPermisos().isP_pedidos_descuento().equals("0")){
            textenter.findViewById(R.id.descuentos_view).setVisibility(View.GONE);
        }

        // -1 means no decimal point typed yet. The counters are fields shared by every dialog, so
        // each new dialog resets them.
        count =-1;
        countdto =-1;
        countdto2 =-1;
        countdto3 =-1;
        userinput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {

                if (text.length()>0) {

                    String str = userinput.getText().toString();
                    if (str.charAt(text.length() - 1) == '.') {
                        count = 0;
                    }
                    // Limits input to two decimals. Typing "5" leaves the counter at -1. "5." sets
                    // it to 0 and then 1. "5.2" brings it to 2, and "5.25" arrives with 2 and
                    // freezes the length at 4.
                    if (count>=0 && str.contains(".")) {
                        if (count==2) {
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(text.length());
                            userinput.setFilters(filters);
                        }
                        count++;
                    }
                    // Every quantity change reloads the three discounts for this client, group and
                    // quantity, overwriting anything typed by hand. An empty field is looked up as
                    // quantity zero.
                    verificar100_v2(false,str,grupo);
                }else
                {
                    verificar100_v2(false,"0",grupo);
                }
            }
        });

        userinput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String str = userinput.getText().toString();
                // Delete lifts the frozen length. onKey runs before the key is applied, so str
                // still holds the text before deletion. If that text ends in '.', the counter goes
                // back to 1.
                if ( keyCode == KeyEvent.KEYCODE_DEL && !userinput.getText().toString().isEmpty()) {
                    count--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(userinput.getMaxEms());
                    userinput.setFilters(fArray);
                    if  (str.charAt(str.length() - 1) == '.') {
                        count = 1;
                    }
                }

                // This runs on every key, with the text as it was before the key took effect.
                // afterTextChanged then repeats the lookup with the new text. Returning false lets
                // the field still handle the key.
                verificar100_v2(false,str,grupo);

                return false;
            }
        });

        dto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count1, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count1) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                if (text.length()>0) {
                    String str = dto.getText().toString();
                    if (str.charAt(text.length() - 1) == '.') {
                        countdto = 0;
                    }
                    if (countdto>=0 && str.contains(".")) {
                        if (countdto==2) {
                            // setFilters replaces the whole filter array, so this also drops the
                            // 0–100 range filter set above. From then on, the check below trims
                            // values over 100.
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(text.length());
                            dto.setFilters(filters);
                        }
                        countdto++;
                    }
                    String txt = dto.getText().toString();
                    if (Double.parseDouble(txt)>100.0){
                        // Drops the last character, e.g. "1000" becomes "100" and "100.5" becomes
                        // "100.". The setText re-enters this watcher with the shorter text.
                        dto.setText(txt.substring(0,dto.length()-1));
                        dto.selectAll();
                        txt = dto.getText().toString();
                    }
                    // Write the two sibling fields before disabling them. Writing "0" runs their
                    // own watchers, whose below-99.99 branch re-enables fields, so disabling
                    // afterwards is what keeps them locked. Any value above 99.99 counts as a full
                    // discount here.
                    if (Double.parseDouble(txt)>99.99){
                        dto2.setText(String.valueOf(0));
                        dto3.setText(String.valueOf(0));
                        dto2.setEnabled(false);
                        dto3.setEnabled(false);
                        if (isnew || opcion==1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    }else{
                        dto2.setEnabled(true);
                        dto3.setEnabled(true);
                        if (isnew || opcion==1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });
        dto.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String str = dto.getText().toString();
                if ( keyCode == KeyEvent.KEYCODE_DEL && !dto.getText().toString().isEmpty()) {
                    countdto--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(dto.getMaxEms());
                    dto.setFilters(fArray);
                    str = dto.getText().toString();
                    if  (str.charAt(str.length() - 1) == '.') {
                        countdto = 1;
                    }
                }

                return false;
            }
        });

        dto2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                if (text.length()>0) {
                    String str = dto2.getText().toString();
                    if (str.charAt(text.length() - 1) == '.') {
                        countdto2 = 0;
                    }
                    if (countdto2>=0 && str.contains(".")) {
                        if (countdto2==2) {
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(text.length());
                            dto2.setFilters(filters);
                        }
                        countdto2++;
                    }
                    String txt = dto2.getText().toString();
                    if (Double.parseDouble(txt)>100.0){
                        dto2.setText(txt.substring(0,dto2.length()-1));
                        dto2.selectAll();
                        txt = dto2.getText().toString();
                    }
                    // Same order as in the first discount field: zero the siblings, then disable
                    // them, because their watchers re-enable fields when they see a value below
                    // 99.99.
                    if (Double.parseDouble(txt)>99.99){
                        dto.setText(String.valueOf(0));
                        dto3.setText(String.valueOf(0));
                        dto.setEnabled(false);
                        dto3.setEnabled(false);
                        if (isnew || opcion==1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    }else{
                        dto.setEnabled(true);
                        dto3.setEnabled(true);
                        if (isnew || opcion==1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });

        dto2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String str =dto2.getText().toString();
                if ( keyCode == KeyEvent.KEYCODE_DEL && !dto2.getText().toString().isEmpty()) {
                    countdto2--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(dto2.getMaxEms());
                    dto2.setFilters(fArray);
                    str =dto2.getText().toString();
                    if  (str.charAt(str.length() - 1) == '.') {
                        countdto2 = 1;
                    }
                }
                return false;
            }
        });

        dto3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                if (text.length()>0) {
                    String str = dto3.getText().toString();
                    if (str.charAt(text.length() - 1) == '.') {
                        countdto3 = 0;
                    }
                    if (countdto3>=0 && str.contains(".")) {
                        if (countdto3==2) {
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(text.length());
                            dto3.setFilters(filters);
                        }
                        countdto3++;
                    }
                    String txt = dto3.getText().toString();
                    if (Double.parseDouble(txt)>100.0){
                        dto3.setText(txt.substring(0,dto3.length()-1));
                        dto3.selectAll();
                        txt = dto3.getText().toString();
                    }
                    // Zero first, disable second, for the same reason as in the other two discount
                    // watchers.
                    if (Double.parseDouble(txt)>99.99){
                        dto.setText(String.valueOf(0));
                        dto2.setText(String.valueOf(0));
                        dto.setEnabled(false);
                        dto2.setEnabled(false);
                        if (isnew || opcion==1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    }else{
                        dto.setEnabled(true);
                        dto2.setEnabled(true);
                        if (isnew || opcion==1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });

        dto3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String str =dto3.getText().toString();
                if ( keyCode == KeyEvent.KEYCODE_DEL && !dto3.getText().toString().isEmpty()) {
                    countdto3--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(dto3.getMaxEms());
                    dto3.setFilters(fArray);
                    str =dto3.getText().toString();
                    if  (str.charAt(str.length() - 1) == '.') {
                        countdto3 = 1;
                    }
                }
                return false;
            }
        });

        AlertDialog.Builder alertDialogBuilder;

        if (Build.VERSION.SDK_INT >= 21) {
            // API 21 and up get the Material light alert theme, older versions the default one.
            alertDialogBuilder = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
            alertDialogBuilder = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this);
        }

        alertDialogBuilder
                .setView(textenter)
                .setTitle("Ingresar Cantidad");

        // the positive button gets its real listener in onShow so the dialog stays open on invalid input
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                hideKeyboard();
                if (pedircodigo) {
                    showCodeBar();
                }
            }
        });
        // create alert dialog
        dialog = alertDialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shown) {
                // getButton returns the button only once the dialog is shown, hence onShow.
                // Replacing its click listener stops the automatic dismiss, so invalid input keeps
                // the dialog open.
                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputvalue = userinput.getText().toString();
                        boolean show = true;
                        if (!inputvalue.isEmpty() && !(Double.parseDouble(inputvalue) < 0)) {
                            show=false;
                            try {
                                if (Double.parseDouble(inputvalue) != 0) {
                                    // The discounts are compared as text, so "5" and "5.0" differ.
                                    // The lookup writes String.valueOf(double), so a reloaded
                                    // value counts as a change and asks for confirmation. If
                                    // nothing changed, the original discounts are passed on.
                                    if (descu.equals(dto.getText().toString()) && descu2.equals(dto2.getText().toString()) && descu3.equals(dto3.getText().toString())) {
                                        onPossitiveButtonClick(inputvalue,descu,descu2,descu3,opcion);
                                        dialog.dismiss();
                                        hideKeyboard();
                                        if (pedircodigo) {
                                            showCodeBar();
                                        }
                                    }else{
                                        AlertDialog.Builder alertDialogBuilder;

                                        if (Build.VERSION.SDK_INT >= 21) {
                                            alertDialogBuilder = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                                        }else{
                                            alertDialogBuilder = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this);
                                        }

                                        alertDialogBuilder.setMessage("¿Confirma los nuevos descuentos establecidos?");
                                        alertDialogBuilder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                onPossitiveButtonClick(inputvalue, dto.getText().toString(), dto2.getText().toString(), dto3.getText().toString(),opcion);
                                                dialog.dismiss();
                                                hideKeyboard();
                                                if (pedircodigo) {
                                                    showCodeBar();
                                                }
                                            }
                                        });
                                        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // "No" also closes the quantity dialog, and nothing
                                                // is saved.
                                                dialog.dismiss();
                                                hideKeyboard();
                                                if (pedircodigo) {
                                                    showCodeBar();
                                                }
                                            }
                                        });
                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();

                                    }
                                } else {
                                    // A zero quantity commits with the current field values and
                                    // asks no confirmation.
                                    onPossitiveButtonClick(inputvalue, dto.getText().toString(), dto2.getText().toString(), dto3.getText().toString(),opcion);
                                    dialog.dismiss();
                                    hideKeyboard();
                                    if (pedircodigo) {
                                        showCodeBar();
                                    }
                                }
                            }catch (Exception e){
                                Log.e("Wizard2","No se pudo convertir a entero");
                            }
                        }else{
                            userinput.setError("Debe ingresar una cantidad válida");
                            userinput.requestFocus();
                        }
                        // show stays true only on the empty or negative path. A parse failure
                        // inside the try leaves it false, so the dialog stays open with no
                        // message.
                        if (show){
                            Toast.makeText(Wizard_presupuesto_2_pro.this,"Verifique los datos ingresados",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        // Keeps the keyboard up, since the quantity field takes focus as soon as the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Back and outside touches don't close the dialog. Only the buttons do, and they also
        // bring back the barcode prompt when pedircodigo is set.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Sets the discount fields for a quantity. With ini false, the values come from
     * DatabaseHelper.getDescuentos for the client, group and quantity, which must return at least
     * three entries. With ini true, the current field values are kept. Needs dto, dto2 and dto3 to
     * have been set by showSetCantidad.
     */
    public void verificar100_v2(boolean ini,String cant,String grupo){
        try {
            double cantidad = Double.parseDouble(cant);
            // A zero quantity zeroes all three discounts.
            if (cantidad == 0.0) {
                dto.setEnabled(false);
                dto2.setEnabled(false);
                dto3.setEnabled(false);
                dto.setText((String.valueOf(0.0)));
                dto2.setText((String.valueOf(0.0)));
                dto3.setText((String.valueOf(0.0)));
            } else {
                double d1 = Double.parseDouble(dto.getText().toString());
                double d2 = Double.parseDouble(dto2.getText().toString());
                double d3 = Double.parseDouble(dto3.getText().toString());

                if (!ini) {
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
                    double[] desc = databaseHelper.getDescuentos(cliente, grupo, cantidad);

                    d1 = desc[0];
                    d2 = desc[1];
                    d3 = desc[2];
                    // Each setText runs that field's watcher, which can enable or disable the
                    // other fields. The branches below run after these writes, so they decide the
                    // final enable state.
                    dto.setText((String.valueOf(d1)));
                    dto2.setText((String.valueOf(d2)));
                    dto3.setText((String.valueOf(d3)));
                }

                // a 100% discount in one field locks the other two
                if (d1 == 100.0) {
                    // This needs exactly 100.0, while the field watchers treat anything above
                    // 99.99 as a full discount.
                    dto.setEnabled(true);
                    dto2.setEnabled(false);
                    dto3.setEnabled(false);
                } else if (d2 == 100.0) {
                    dto.setEnabled(false);
                    dto2.setEnabled(true);
                    dto3.setEnabled(false);
                } else if (d3 == 100.0) {
                    dto.setEnabled(false);
                    dto2.setEnabled(false);
                    dto3.setEnabled(true);
                } else {
                    dto.setEnabled(true);
                    dto2.setEnabled(true);
                    dto3.setEnabled(true);
                }
            }
        }catch (Exception e){
            // Any parse failure resets all three fields to "0.0", e.g. an empty or lone "."
            // discount field, or a non-numeric quantity. The enable state is left as it was.
            Log.e("Wizard2","verificar100_v2: "+e.toString());
            dto.setText((String.valueOf(0.0)));
            dto2.setText((String.valueOf(0.0)));
            dto3.setText((String.valueOf(0.0)));
        }
    }
}
