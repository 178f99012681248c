/*
 * Renders one editable card per electronic payment method, holding its kind, active flag, logo,
 * either company or personal holder data, phone, mail and key. The kind spinner decides which
 * group of inputs is visible through visibilityField, both at bind time and when the user changes
 * the selection. A permisos array indexed like the items makes a card read-only where its entry is
 * "1". Saving is handed to the hosting MedioCobroE activity. sendMedios and isValidForm hold the
 * online check, the ordered field validation and the start of ServiceSendMedioCobroE.
 */
package adaptadores;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import rennovo.lf.MedioCobroE;
import rennovo.lf.R;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import modelos.MedioCobroEModel;

import servicios.ServiceSendMedioCobroE;

import viewholders.MedioCobroEViewHolder;

public class MedioCobroEAdapter extends RecyclerView.Adapter<MedioCobroEViewHolder>{

    /**
     * This is also the host activity: the save button casts it to MedioCobroE, so the adapter must
     * be created from that activity.
     */
    private Context context;
    private List<MedioCobroEModel> items;
    /**
     * Holds one entry per item, read at the same index as items, and "1" locks that card. It must
     * be at least as long as the list, or binding throws.
     */
    private String[] permisos;

    public MedioCobroEAdapter(Context context, List<MedioCobroEModel> items , String[] permisos) {
        this.context = context;
        // The list is copied, so later changes to the caller's list don't reach the adapter.
        this.items = new ArrayList<>(items);
        this.permisos = permisos;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MedioCobroEViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_mediocobroe, viewGroup, false);
        MedioCobroEViewHolder imageViewHolder = new MedioCobroEViewHolder(v);
        return imageViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder is never recycled into another row.
        // This keeps the tag-based one-time image shrink below tied to a single row.
        return position;
    }

    @Override
    public void onBindViewHolder(final MedioCobroEViewHolder viewHolder, final int i) {
        viewHolder.identificador.setText(String.valueOf(items.get(i).getIdentificador()));

        // The spinner index equals the model's tipo: 0 is the company kind and 1 is the personal
        // kind.
        String tipos[] = {"Empresarial","Personal"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, tipos);
        viewHolder.tipo.setAdapter(adapter);
        viewHolder.tipo.setSelection(items.get(i).getTipo());
        viewHolder.activo.setChecked(items.get(i).isActivo());

        // This is the default logo, used for identifier 0 and for any identifier without its own
        // case.
        Bitmap aux = BitmapFactory.decodeResource(context.getResources(), R.mipmap.mercado_pago);
        //MODIFICAR APARTIR DE ACA PARA AGREGAR MAS MEDIOS DE COBRO
        switch (items.get(i).getIdentificador()){
            case 0:
                // Shrinks the image by 50 px in each dimension, measured from the original layout
                // params, only once per holder.
                if (viewHolder.image.getTag() == null) {
                    // The tag marks the holder as already shrunk. Without it, each rebind would
                    // subtract another 50, e.g. 200 then 150 then 100.
                    int x = viewHolder.image.getLayoutParams().width - 50; int y = viewHolder.image.getLayoutParams().height - 50;
                    viewHolder.image.getLayoutParams().width = x; viewHolder.image.getLayoutParams().height = y;
                    viewHolder.image.setTag(Boolean.TRUE);
                }
                break;
            case 1:
                aux = BitmapFactory.decodeResource(context.getResources(), R.mipmap.todo_pago);
                break;
        }
        viewHolder.image.setImageBitmap(aux);

        // Tipo 0 shows and fills the company fields, and any other value shows and fills the
        // personal ones.
        if (items.get(i).getTipo() == 0) {
            visibilityField(0, viewHolder);
            viewHolder.nombre_empresa.setText(items.get(i).getNombreempresa());
            viewHolder.razon_social.setText(items.get(i).getRazon());
            viewHolder.cuit.setText(items.get(i).getCuit());
        } else {
            visibilityField(1, viewHolder);
            viewHolder.nombre.setText(items.get(i).getNombre());
            viewHolder.apellido.setText(items.get(i).getApellido());
            viewHolder.dni.setText(items.get(i).getDni());
        }

        viewHolder.telefono.setText(items.get(i).getTelefono());
        viewHolder.mail.setText(items.get(i).getMail());

        // A "1" permission hides the save button and disables the active switch, the kind spinner
        // and every text input, leaving the card view-only. Other values change nothing here.
        if( permisos[i].equals("1") ) {
            viewHolder.itemView.setClickable(false);
            viewHolder.btnsave.setVisibility(View.GONE);
            viewHolder.activo.setEnabled(false);

            viewHolder.tipo.setEnabled(false);
            viewHolder.nombre_empresa.setEnabled(false);
            viewHolder.razon_social.setEnabled(false);
            viewHolder.nombre.setEnabled(false);
            viewHolder.apellido.setEnabled(false);
            viewHolder.telefono.setEnabled(false);
            viewHolder.mail.setEnabled(false);
            viewHolder.cuit.setEnabled(false);
            viewHolder.dni.setEnabled(false);
            viewHolder.clave.setEnabled(false);
        }

        //Eventos
        viewHolder.tipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Changing the kind only toggles which inputs are visible; the model's tipo is not
                // updated here.
                visibilityField(position, viewHolder);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        viewHolder.verclave.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Holding the eye control shows the key as plain text, and releasing it masks the
                // key again. Returning true consumes every touch on that control.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewHolder.clave.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case MotionEvent.ACTION_UP:
                        viewHolder.clave.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        break;
                }
                return true;
            }
        });

        viewHolder.btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MedioCobroE) context).sendMedios(i);
            }
        });

        viewHolder.cuit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                String aux;
                if (!focused) {
                    // Hyphens are stripped before validation, so an already formatted value
                    // validates the same as bare digits.
                    if(!HelperApp.validarCuit(viewHolder.cuit.getText().toString().replace("-", ""))){
                        viewHolder.cuit.setError("El cuit ingresado no es válido.");
                    }else{
                        aux = viewHolder.cuit.getText().toString();
                        if(!aux.contains("-")){
                            // A valid value without hyphens is split into the first two
                            // characters, the middle block and the last character: 20123456789
                            // gives 20, 12345678 and 9, shown as 20-12345678-9.
                            String c = aux.substring(0,2)+"-"+aux.substring(2,aux.length()-1)+"-"+aux.substring(aux.length()-1,aux.length());
                            viewHolder.cuit.setText(c);
                        }
                    }
                }
            }
        });

        viewHolder.mail.setFocusable(true); // validación de mail
        viewHolder.mail.setThreshold(1); // 1 = Mínimos caracteres para mostrar el dropdonw. Para que aparezca al ingresar una letra.
        viewHolder.mail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        viewHolder.mail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When the last character typed is an @, the field offers the typed text completed
                // with each of four common mail domains. Filtering with null clears any previous
                // filter, so all four show at once. Any other text closes the list.
                if (viewHolder.mail.getText().toString().endsWith("@")) {
                    final ArrayList<String> MAILS = new ArrayList<>();
                    MAILS.add(viewHolder.mail.getText().toString() + "hotmail.com");
                    MAILS.add(viewHolder.mail.getText().toString() + "outlook.com");
                    MAILS.add(viewHolder.mail.getText().toString() + "gmail.com");
                    MAILS.add(viewHolder.mail.getText().toString() + "yahoo.com");
                    ArrayAdapter<String> adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, MAILS);
                    adapter.getFilter().filter(null);
                    viewHolder.mail.setAdapter(adapter);
                    viewHolder.mail.showDropDown();
                } else {
                    viewHolder.mail.dismissDropDown();
                }
            }
        });
        viewHolder.mail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    // On losing focus, the whole text must match Android's email pattern, or the
                    // field is marked with an error.
                    if (!Patterns.EMAIL_ADDRESS.matcher(viewHolder.mail.getText().toString()).matches())
                        viewHolder.mail.setError("El mail ingresado no es válido");
                }
            }
        });
    }

    /**
     * A p of 0 shows the company name, business name and tax id inputs and hides the personal
     * ones. Any other value does the reverse, so exactly one group is visible.
     */
    private void visibilityField(int p, MedioCobroEViewHolder viewHolder) {
        if (p == 0) {
            viewHolder.input_nombre.setVisibility(View.GONE);
            viewHolder.input_apellido.setVisibility(View.GONE);
            viewHolder.input_dni.setVisibility(View.GONE);

            viewHolder.input_nombre_empresa.setVisibility(View.VISIBLE);
            viewHolder.input_razon_social.setVisibility(View.VISIBLE);
            viewHolder.input_cuit.setVisibility(View.VISIBLE);
        } else {
            viewHolder.input_nombre_empresa.setVisibility(View.GONE);
            viewHolder.input_razon_social.setVisibility(View.GONE);
            viewHolder.input_cuit.setVisibility(View.GONE);

            viewHolder.input_nombre.setVisibility(View.VISIBLE);
            viewHolder.input_apellido.setVisibility(View.VISIBLE);
            viewHolder.input_dni.setVisibility(View.VISIBLE);
        }
    }

    private void sendMedios(MedioCobroEViewHolder viewHolder, int pos){
        // Sends only when online and when isValidForm passes, passing the model at pos to the
        // service as its extra. Offline, a toast shows the connection message instead.
        if ( HelperApp.isOnline(context) ) {
            //Enviar solo si los datos son validos
            if (isValidForm(viewHolder, pos)) {
                Intent service = new Intent(context, ServiceSendMedioCobroE.class);
                service.putExtra("mediocobroe", items.get(pos));
                context.startService(service);
                Toast.makeText(context, "Enviando datos", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.conexion), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the model's stored values, not the text in the inputs, in a fixed order. It stops at
     * the first failure, marks that input with an error and focuses it. Both the company and the
     * personal fields are required whatever the kind, and the tax id is checked without hyphens.
     */
    private boolean isValidForm(MedioCobroEViewHolder viewHolder, int pos){
        boolean ret = true;
        String msj = "Debe ingresar un valor";
        if (items.get(pos).getNombreempresa().equals("")){
            viewHolder.nombre_empresa.setError(msj);
            viewHolder.nombre_empresa.requestFocus();
            ret = false;
        } else if (items.get(pos).getRazon().equals("")){
            viewHolder.razon_social.setError(msj);
            viewHolder.razon_social.requestFocus();
            ret = false;
        } else if (items.get(pos).getNombre().equals("")) {
            viewHolder.nombre.setError(msj);
            viewHolder.nombre.requestFocus();
            ret = false;
        } else if (items.get(pos).getApellido().equals("")) {
            viewHolder.apellido.setError(msj);
            viewHolder.apellido.requestFocus();
            ret = false;
        } else if (!HelperApp.validarCuit(items.get(pos).getCuit().replace("-", ""))) {
            viewHolder.cuit.setError("El cuit ingresado no es válido");
            viewHolder.cuit.requestFocus();
            ret = false;
        } else if (items.get(pos).getDni().equals("")) {
            viewHolder.dni.setError(msj);
            viewHolder.dni.requestFocus();
            ret = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(items.get(pos).getMail()).matches()) {
            viewHolder.mail.setError("El mail ingresado no es válido");
            viewHolder.mail.requestFocus();
            ret = false;
        } else if (items.get(pos).getTelefono().equals("")) {
            viewHolder.telefono.setError(msj);
            viewHolder.telefono.requestFocus();
            ret = false;
        } else if (items.get(pos).getClave().equals("")) {
            viewHolder.clave.setError(msj);
            viewHolder.clave.requestFocus();
            ret = false;
        }
        return ret;
    }
}
