/*
 * Backs a three-page flow for building a receipt: selecting comprobantes, entering payment means,
 * and a closing summary. The adapter holds the comprobantes, cheques, retenciones, transferencias,
 * efectivo, usuario, cliente, recibo and from values, and getItem hands all of them to
 * PlaceholderFragment.newInstance along with the page position. Each fragment unpacks those values
 * from its arguments Bundle in onCreateView, inflates the layout for its position and runs one
 * init method. The payment page sums amounts into instance fields and computes the cheque
 * ponderacion from them. It also starts other activities, passing the full data set to them as
 * Intent extras.
 */
package rennovo.lf;

import adaptadores.ComprobanteAdapter;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import helper.DatabaseHelper;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.ChequeModel;
import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.EfectivoModel;
import modelos.ReciboModel;
import modelos.RetencionModel;
import modelos.TransferenciasModel;
import modelos.UsuarioModel;

/**
 * Supplies fragment pages through a FragmentManager. Every page is built from the same data
 * received in the constructor, and the adapter never replaces these references after construction.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Shared data passed unchanged to each page. No field here is reassigned after the
     * constructor.
     */
    private ArrayList<ComprobanteModel> comprobantes;
    private ArrayList<ChequeModel> cheques;
    private ArrayList<RetencionModel> retenciones;
    private ArrayList<TransferenciasModel> transferencias;
    private EfectivoModel efectivo;
    private UsuarioModel usuario;
    private ClienteModel cliente;
    private ReciboModel recibo;
    /**
     * An int passed through to every fragment and then to each launched activity as the "from"
     * extra. Nothing in this code reads its value.
     */
    private int from;


    /**
     * Stores the arguments as given, with no copying and no null checks, so nulls reach the
     * fragments as they are. The payment page iterates cheques, retenciones and transferencias and
     * reads efectivo without checking them, so those must be non-null when that page is built.
     */
    public TabsPagerAdapter(FragmentManager fm, ArrayList<ComprobanteModel> comprobanteModels,
                            ArrayList<ChequeModel> chequesModels,
                            ArrayList<RetencionModel> retencioneModels,
                            ArrayList<TransferenciasModel> transferenciasModels,
                            EfectivoModel efectivoModel,
                            UsuarioModel usuarioModel,
                            ClienteModel clienteModel,
                            ReciboModel recibo,
                            int from) {
        super(fm);
        comprobantes = comprobanteModels;
        cheques = chequesModels;
        retenciones = retencioneModels;
        transferencias = transferenciasModels;
        efectivo = efectivoModel;
        usuario = usuarioModel;
        cliente = clienteModel;
        this.recibo = recibo;
        this.from = from;
    }

    /**
     * Each call builds a new fragment. The position becomes its section number, which selects both
     * the layout and the init method in onCreateView.
     */
    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return PlaceholderFragment.newInstance(position, comprobantes, cheques, retenciones,
                transferencias, efectivo, usuario, cliente, recibo, from);
    }

    /**
     * Fixed at three pages, matching the three positions handled in getPageTitle and onCreateView.
     */
    @Override
    public int getCount() {
        return 3;
    }

    /**
     * Maps 0, 1 and 2 to the tab titles. Any other position falls through the switch and returns
     * null.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String nombre = null;
        switch (position) {
            case 0:
                nombre = "COMPROBANTES";
                break;
            case 1:
                nombre = "PAGO";
                break;
            case 2:
                nombre = "FINALIZAR";
                break;
        }
        return nombre;
    }

    /**
     * One fragment class serves all three pages, and the section number in its arguments alone
     * decides which page it shows. Its totals are instance fields that the init methods fill in
     * and that the click handlers read later.
     */
    public static class PlaceholderFragment extends Fragment {
        //Private fields - widget properties

        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Bundle keys for each value newInstance stores. onCreateView must read each key with the
         * matching getter type: parcelable list, parcelable or int.
         */
        private static final String ARG_SECTION_COMPROBATES = "comprobantes";
        private static final String ARG_SECTION_MP_CHEQUES = "mp_cheques";
        private static final String ARG_SECTION_MP_RETENCIONES = "mp_retenciones";
        private static final String ARG_SECTION_MP_TRANSFERENCIAS = "mp_transferencias";
        private static final String ARG_SECTION_MP_EFECTIVO = "mp_efectivo";
        private static final String ARG_SECTION_MP_USUARIO = "mp_usuario";
        private static final String ARG_SECTION_MP_CLIENTE = "mp_cliente";
        private static final String ARG_SECTION_MP_RECIBO = "mp_recibo";
        private static final String ARG_SECTION_MP_FROM = "mp_from";
        private int tabPosition;
        /**
         * These starting values are replaced by whatever the arguments hold when onCreateView
         * runs, including null.
         */
        private EfectivoModel efectivo = new EfectivoModel();
        private ArrayList<ChequeModel> cheques = new ArrayList<>();
        private ArrayList<TransferenciasModel> transferencias = new ArrayList<>();
        private ArrayList<RetencionModel> retenciones = new ArrayList<>();
        private UsuarioModel usuario;
        private ClienteModel cliente;
        private int from;

        //PESTA A
        //RecyclerView con sus adaptadores y manejadores
        private RecyclerView recycler;
        private RecyclerView.Adapter adapter;
        private RecyclerView.LayoutManager lManager;
        /**
         * Views of the payment page's four cards, looked up in initTabMediosDePagos.
         */
        TextView cardViewCantidad;
        ImageView cardViewTransferenciasAdd;
        TextView cardViewTotal;
        ImageView cardViewChequeAdd;
        TextView cardViewChequeResCantidad;
        TextView cardViewChequeResImporte;
        TextView cardViewChequePonderacion;
        ImageView cardViewEfectivoAdd;
        TextView cardViewEfectivoResImporte;
        ImageView cardViewRetencionesAdd;
        TextView cardViewRetencionesResCantidad;
        TextView cardViewRetencionesResImporte;

        //Variables
        ArrayList<ComprobanteModel> comprobantes;

        //PESTA B
        CardView cardViewEfectivo;
        CardView cardViewCheque;
        CardView cardViewTransferencias;
        CardView cardViewRetenciones;
        /**
         * Counted only in initTabMediosDePagos, one per comprobante whose seleccionado flag is
         * set.
         */
        int CantidadComprobantesSeleccionados = 0;
        /**
         * Amount to collect for the selected comprobantes. It is first summed in
         * initTabMediosDePagos, then overwritten with HelperApp.CalcularTotalRecibo whenever a
         * payment card handler runs, except the retenciones long-press.
         */
        Double total = 0.00;
        /**
         * Amount entered across all payment means: retenciones plus cheques plus transferencias
         * plus efectivo. It is the divisor in CalcularPonderacion, so it must be set before that
         * call.
         */
        Double parcial = 0.00;
        ProgressBar progressBarMedioPago;
        TextView progressBarTextMedioPago;
        /**
         * Running sums that start at zero and are added to in initTabMediosDePagos. The four tax
         * buckets split totalReteImporte by retention type.
         */
        Double totalIIBB = 0.00;
        Double totalGanancia = 0.00;
        Double totalSUSS = 0.00;
        Double totalIVA = 0.00;
        Double totalReteImporte = 0.00;
        Double totalChequesImporte = 0.00;
        Double totalTransferenciasImporte = 0.00;
        String fechaVto = null;

        //Lado 4
        EditText resumenObservaciones;
        /**
         * Views of the summary page, assigned in initTabResumen.
         */
        TextView resumenEfectivoImporte;
        TextView resumenChequeImporte;
        TextView resumenChequeCantidad;
        TextView resumenChequeVto;
        TextView resumenReteCantidad;
        TextView resumenReteImporte;
        TextView resumenTransferenciaCantidad;
        TextView resumenTransferenciaImporte;
        TextView resumenTotal;
        /**
         * Layout inflated for this fragment's page. Every init method looks its views up inside
         * it.
         */
        View rootView = null;
        /**
         * Importe-weighted day count of the cheques, computed by CalcularPonderacion. Both the
         * payment and summary pages compare it to 15 to print correcta or incorrecta.
         */
        Double ponderacion = 0.00;
        FloatingActionButton fab;
        ReciboModel recibo;

        /**
         * Packs every value into the arguments Bundle so the framework can rebuild the fragment
         * from it. The list types must hold Parcelable items for putParcelableArrayList to accept
         * them.
         */
        public static PlaceholderFragment newInstance(int sectionNumber,
                                                      ArrayList<ComprobanteModel> comprobantes,
                                                      ArrayList<ChequeModel> chequesModels,
                                                      ArrayList<RetencionModel> retencioneModels,
                                                      ArrayList<TransferenciasModel> transferenciasModels,
                                                      EfectivoModel efectivoModel,
                                                      UsuarioModel usuario,
                                                      ClienteModel cliente,
                                                      ReciboModel recibo,
                                                      int from) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putParcelableArrayList(ARG_SECTION_COMPROBATES, comprobantes);
            args.putParcelableArrayList(ARG_SECTION_MP_CHEQUES, chequesModels);
            args.putParcelableArrayList(ARG_SECTION_MP_RETENCIONES, retencioneModels);
            args.putParcelableArrayList(ARG_SECTION_MP_TRANSFERENCIAS, transferenciasModels);
            args.putParcelable(ARG_SECTION_MP_EFECTIVO, efectivoModel);
            args.putParcelable(ARG_SECTION_MP_USUARIO, usuario);
            args.putParcelable(ARG_SECTION_MP_CLIENTE, cliente);
            args.putParcelable(ARG_SECTION_MP_RECIBO, recibo);
            args.putInt(ARG_SECTION_MP_FROM, from);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them. All
         * state comes from the arguments set in newInstance.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // Every value is re-read from the arguments each time the view is created, overwriting
            // the field defaults. getArguments() is assumed non-null, which holds for instances
            // built by newInstance.
            int opt = getArguments().getInt(ARG_SECTION_NUMBER);
            comprobantes = getArguments().getParcelableArrayList(ARG_SECTION_COMPROBATES);
            cheques = getArguments().getParcelableArrayList(ARG_SECTION_MP_CHEQUES);
            retenciones = getArguments().getParcelableArrayList(ARG_SECTION_MP_RETENCIONES);
            transferencias = getArguments().getParcelableArrayList(ARG_SECTION_MP_TRANSFERENCIAS);
            efectivo = getArguments().getParcelable(ARG_SECTION_MP_EFECTIVO);
            usuario = getArguments().getParcelable(ARG_SECTION_MP_USUARIO);
            cliente = getArguments().getParcelable(ARG_SECTION_MP_CLIENTE);
            recibo = getArguments().getParcelable(ARG_SECTION_MP_RECIBO);
            from = getArguments().getInt(ARG_SECTION_MP_FROM);

            // Positions other than 0 to 2 inflate nothing, leaving rootView at its previous value.
            switch (opt) {
                case 0:
                    rootView = inflater.inflate(R.layout.cliente_erecibo_comprobantes_act,
                            container, false);
                    // Each init method runs after inflation because it looks its views up in
                    // rootView.
                    initTabComprobantes();
                    break;
                case 1:
                    rootView = inflater.inflate(R.layout.cliente_erecibo_mediopago_act,
                            container, false);
                    initTabMediosDePagos();
                    break;
                case 2:
                    rootView = inflater.inflate(R.layout.cliente_erecibo_finalizar_act,
                            container, false);
                    initTabResumen();
                    break;
            }
            return rootView;
        }

        public void initTabComprobantes() {
            // A missing or empty list is replaced with the result of ComprobanteModel.mapper,
            // called with a null cursor and this fragment's context.
            if (comprobantes == null || comprobantes.size() <= 0) {
                comprobantes = new ArrayList<>();
                DatabaseHelper.getInstance(this.getContext());
                Cursor cursor = null;
                comprobantes = ComprobanteModel.mapper(cursor, getContext());
            }

            //Obtener el Recycler
            recycler = (RecyclerView) rootView.findViewById(R.id.reciclador);
            // A fixed size lets RecyclerView skip remeasuring itself when the adapter contents
            // change.
            recycler.setHasFixedSize(true);

            //Usar un administrador para LinearLayout
            lManager = new LinearLayoutManager(getContext());
            recycler.setLayoutManager(lManager);

            //Crear un nuevo adaptador
            adapter = new ComprobanteAdapter(getContext(), comprobantes, false,
                    DatabaseHelper.getInstance(getContext()).getNombreEmpresa());
            // After the adapter is attached, the recycler is handed to the host through a cast.
            // This page therefore only works inside ClienteGeneracionReciboActivity, and any other
            // host throws ClassCastException.
            recycler.setAdapter(adapter);
            ((ClienteGeneracionReciboActivity) getActivity()).setRecyclerView(recycler);
        }

        /**
         * Builds the payment page in order: it sums each payment mean into the fields, totals the
         * selected comprobantes, fills the four cards, wires their clicks and finally draws the
         * progress bar. Null list items are skipped, as are cheques and transferencias whose
         * importe is null.
         */
        public void initTabMediosDePagos() {

            //Sumarizar los valores
            for (RetencionModel item : retenciones) {
                if (item != null) {
                    totalReteImporte = totalReteImporte + item.getImporteRetencion();

                    // Types "1" to "4" feed the IIBB, IVA, Ganancia and SUSS sums. Any other type
                    // still counts toward totalReteImporte but goes into no bucket. Example: a
                    // retention of 100 of type "1" plus one of 50 of type "9" give
                    // totalReteImporte 150 and totalIIBB 100.
                    switch (item.getTipoRetencion()) {
                        case "1":
                            totalIIBB = totalIIBB + item.getImporteRetencion();
                            break;
                        case "2":
                            totalIVA = totalIVA + item.getImporteRetencion();
                            break;
                        case "3":
                            totalGanancia = totalGanancia + item.getImporteRetencion();
                            break;
                        case "4":
                            totalSUSS = totalSUSS + item.getImporteRetencion();
                            break;
                    }
                }
            }
            // parcial grows in steps: retentions here, then cheques, transferencias and efectivo
            // below.
            parcial = parcial + totalReteImporte;

            for (ChequeModel item : cheques) {
                if (item != null && item.getImporte() != null)
                    totalChequesImporte = totalChequesImporte + item.getImporte();
            }
            fechaVto = HelperApp.GetFechaPromedio(cheques);
            parcial = parcial + totalChequesImporte;

            for (TransferenciasModel item : transferencias) {
                if (item != null && item.getImporte() != null)
                    totalTransferenciasImporte = totalTransferenciasImporte + item.getImporte();
            }
            parcial = parcial + totalTransferenciasImporte;
            // Example: retentions of 150, cheques of 1000, transferencias of 300 and efectivo of
            // 50 give parcial 1500.
            parcial = parcial + efectivo.getImporte();

            //Sumarizar los comprobantes seleccionados
            for (int iCont = 0; comprobantes != null && iCont < comprobantes.size(); iCont++) {
                if (comprobantes.get(iCont).seleccionado) {
                    CantidadComprobantesSeleccionados = CantidadComprobantesSeleccionados + 1;
                    switch (comprobantes.get(iCont).tipo) {
                        case "1":
                            // Type "1" adds the unpaid remainder and type "2" subtracts the full
                            // importe; other types are counted but change nothing. Example: a type
                            // "1" of 1000 with importeParcial 200 plus a type "2" of 150 give
                            // total 650 and a count of 2.
                            total = total + comprobantes.get(iCont).importe - comprobantes.get(iCont).importeParcial;
                            break;
                        case "2":
                            total = total - comprobantes.get(iCont).importe;
                            break;
                    }
                }
            }

            // Every card layout reuses the same child ids (card_image_add, card_total,
            // card_cantidad). That is why each child is looked up inside its own card view rather
            // than in rootView.
            cardViewEfectivo = rootView.findViewById(R.id.cardViewEfectivo);
            cardViewEfectivoAdd = cardViewEfectivo.findViewById(R.id.card_image_add);
            cardViewEfectivoResImporte = cardViewEfectivo.findViewById(R.id.card_total);
            cardViewEfectivoResImporte.setText(this.getString(R.string.totalingresado) +
                    HelperApp.getFormatMonto(efectivo.getImporte()));

            cardViewEfectivoAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // total is recomputed by HelperApp.CalcularTotalRecibo before the extras are
                    // sent. Only this efectivo launch also passes total and parcial, as
                    // recibo_total and recibo_parcial.
                    total = HelperApp.CalcularTotalRecibo(comprobantes);
                    Intent intent = new Intent(getContext(), ClienteEreciboMediopagoEfectivo.class);
                    intent.putParcelableArrayListExtra("cheques", cheques);
                    intent.putParcelableArrayListExtra("retenciones", retenciones);
                    intent.putParcelableArrayListExtra("transferencias", transferencias);
                    intent.putParcelableArrayListExtra("comprobantes", comprobantes);
                    intent.putExtra("efectivo", efectivo);
                    intent.putExtra("usuario", usuario);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("from", from);
                    intent.putExtra("recibo", recibo);
                    intent.putExtra("recibo_total", total);
                    intent.putExtra("recibo_parcial", parcial);
                    startActivity(intent);
                }
            });

            //Calcular Ponderacion
            CalcularPonderacion();

            // The ponderacion shown on this card comes from the CalcularPonderacion call just
            // above. That call depends on the final parcial computed earlier in this method.
            cardViewCheque = rootView.findViewById(R.id.cardViewCheque);
            cardViewChequeAdd = cardViewCheque.findViewById(R.id.card_image_add);
            cardViewChequeResImporte = cardViewCheque.findViewById(R.id.card_total);
            cardViewChequeResCantidad = cardViewCheque.findViewById(R.id.card_cantidad);
            cardViewChequePonderacion = cardViewCheque.findViewById(R.id.card_vencimiento);

            cardViewChequeResImporte.setText(this.getString(R.string.totalingresado) +
                    HelperApp.getFormatMonto(totalChequesImporte));
            cardViewChequeResCantidad.setText(this.getString(R.string.cantidadingresada) + " " +
                    cheques.size());
            // Prints correcta up to 15 and incorrecta above it. The %.2f formatting follows the
            // device's default locale.
            cardViewChequePonderacion.setText(String.format("Ponderación %s (%.2f/%d)",
                    (ponderacion > 15 ? "incorrecta" : "correcta"), ponderacion, 15));

            // A click on the add icon opens the cheque entry activity, and a long-press on the
            // whole card opens the cheque viewer. Both send the same extras, without recibo_total
            // or recibo_parcial.
            cardViewChequeAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    total = HelperApp.CalcularTotalRecibo(comprobantes);
                    Intent intent = new Intent(getContext(), ClienteEreciboMediopagoCheque.class);
                    intent.putParcelableArrayListExtra("cheques", cheques);
                    intent.putParcelableArrayListExtra("retenciones", retenciones);
                    intent.putParcelableArrayListExtra("transferencias", transferencias);
                    intent.putParcelableArrayListExtra("comprobantes", comprobantes);
                    intent.putExtra("efectivo", efectivo);
                    intent.putExtra("usuario", usuario);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("from", from);
                    intent.putExtra("recibo", recibo);
                    startActivity(intent);
                }
            });

            cardViewCheque.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    total = HelperApp.CalcularTotalRecibo(comprobantes);
                    Intent intent = new Intent(getContext(), ClienteEreciboMedioPagoChequeVer.class);
                    intent.putParcelableArrayListExtra("cheques", cheques);
                    intent.putParcelableArrayListExtra("retenciones", retenciones);
                    intent.putParcelableArrayListExtra("transferencias", transferencias);
                    intent.putParcelableArrayListExtra("comprobantes", comprobantes);
                    intent.putExtra("efectivo", efectivo);
                    intent.putExtra("usuario", usuario);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("from", from);
                    intent.putExtra("recibo", recibo);
                    startActivity(intent);
                    return true;
                }
            });

            // The transferencias card mirrors the cheque card: count and total text, a click on
            // the icon to add, and a long-press on the card to view.
            cardViewTransferencias = rootView.findViewById(R.id.cardViewTransferencias);
            cardViewTransferenciasAdd = cardViewTransferencias.findViewById(R.id.card_image_add);
            cardViewCantidad = cardViewTransferencias.findViewById(R.id.card_cantidad);
            cardViewCantidad.setText(this.getString(R.string.cantidadingresada) + " " + transferencias.size());
            cardViewTotal = cardViewTransferencias.findViewById(R.id.card_total);
            cardViewTotal.setText(this.getString(R.string.totalingresado) +
                    HelperApp.getFormatMonto(totalTransferenciasImporte));

            cardViewTransferenciasAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    total = HelperApp.CalcularTotalRecibo(comprobantes);
                    Intent intent = new Intent(getContext(), ClienteEreciboMediopagoTransferencias.class);
                    intent.putParcelableArrayListExtra("transferencias", transferencias);
                    intent.putParcelableArrayListExtra("cheques", cheques);
                    intent.putParcelableArrayListExtra("retenciones", retenciones);
                    intent.putParcelableArrayListExtra("comprobantes", comprobantes);
                    intent.putExtra("efectivo", efectivo);
                    intent.putExtra("usuario", usuario);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("from", from);
                    intent.putExtra("recibo", recibo);
                    startActivity(intent);
                }
            });

            // Returning true consumes the long-press, so no click fires after it.
            cardViewTransferencias.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    total = HelperApp.CalcularTotalRecibo(comprobantes);
                    Intent intent = new Intent(getContext(), ClienteEreciboMedioPagoTransferenciasVer.class);
                    intent.putParcelableArrayListExtra("transferencias", transferencias);
                    intent.putParcelableArrayListExtra("cheques", cheques);
                    intent.putParcelableArrayListExtra("retenciones", retenciones);
                    intent.putParcelableArrayListExtra("comprobantes", comprobantes);
                    intent.putExtra("efectivo", efectivo);
                    intent.putExtra("usuario", usuario);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("from", from);
                    intent.putExtra("recibo", recibo);
                    startActivity(intent);
                    return true;
                }
            });

            cardViewRetenciones = rootView.findViewById(R.id.cardViewRetenciones);
            cardViewRetencionesAdd = cardViewRetenciones.findViewById(R.id.card_image_add);
            cardViewRetencionesResCantidad = cardViewRetenciones.findViewById(R.id.card_cantidad);
            cardViewRetencionesResImporte = cardViewRetenciones.findViewById(R.id.card_total);
            cardViewRetencionesResCantidad.setText(this.getString(R.string.cantidadingresada) + " " +
                    retenciones.size());
            cardViewRetencionesResImporte.setText(this.getString(R.string.totalingresado) +
                    HelperApp.getFormatMonto(totalReteImporte));

            cardViewRetencionesAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    total = HelperApp.CalcularTotalRecibo(comprobantes);
                    Intent intent = new Intent(getContext(), ClienteEreciboMediopagoRetenciones.class);
                    intent.putParcelableArrayListExtra("cheques", cheques);
                    intent.putParcelableArrayListExtra("retenciones", retenciones);
                    intent.putParcelableArrayListExtra("transferencias", transferencias);
                    intent.putParcelableArrayListExtra("comprobantes", comprobantes);
                    intent.putExtra("efectivo", efectivo);
                    intent.putExtra("usuario", usuario);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("from", from);
                    intent.putExtra("recibo", recibo);
                    startActivity(intent);
                }
            });

            // This is the only handler that leaves total untouched. Only the efectivo handler
            // sends total, so the launched activity gets the same kind of extras either way.
            cardViewRetenciones.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(getContext(), ClienteEreciboMediopagoRetencionesVer.class);
                    intent.putParcelableArrayListExtra("cheques", cheques);
                    intent.putParcelableArrayListExtra("retenciones", retenciones);
                    intent.putParcelableArrayListExtra("transferencias", transferencias);
                    intent.putParcelableArrayListExtra("comprobantes", comprobantes);
                    intent.putExtra("efectivo", efectivo);
                    intent.putExtra("usuario", usuario);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("from", from);
                    intent.putExtra("recibo", recibo);
                    startActivity(intent);
                    return true;
                }
            });

            progressBarMedioPago = (ProgressBar) rootView.findViewById(R.id.progressBarMedioPago);
            progressBarTextMedioPago = (TextView) rootView.findViewById(R.id.progressBarTextMedioPago);
            // Saldo a Cobrar is total minus parcial, and it goes negative when more has been
            // entered than is owed.
            progressBarTextMedioPago.setText(String.format("Cant. Comprobantes a Cobrar: %d\nImporte Total a Cobrar: $%s\nImporte Total Ingresado: $%s\nSaldo a Cobrar: $%s",
                    CantidadComprobantesSeleccionados, HelperApp.getFormatMonto(total), HelperApp.getFormatMonto(parcial),
                    HelperApp.getFormatMonto(total - parcial)));
            // Both values are rounded to int, so the bar works in whole currency units. Example:
            // total 650.40 and parcial 500.60 set max 650 and progress 501.
            progressBarMedioPago.setMax((int) Math.round(total));
            progressBarMedioPago.setProgress((int) Math.round(parcial));
        }

        /**
         * Builds the summary page from the arguments alone, using the HelperApp total functions
         * instead of the payment page's loops.
         */
        private void initTabResumen() {
            // This page is its own fragment: the totals of the PAGO page are summed again here.
            totalReteImporte = HelperApp.CalcularTotalRetencion(retenciones, "");
            totalChequesImporte = HelperApp.CalcularTotalCheques(cheques);
            totalTransferenciasImporte = HelperApp.CalcularTotalTransferencias(transferencias);
            // parcial is assigned here, not added to, so re-running this method does not double
            // it. It must be set before the CalcularPonderacion call on the next line.
            parcial = totalReteImporte + totalChequesImporte + totalTransferenciasImporte + efectivo.getImporte();
            CalcularPonderacion();
            resumenEfectivoImporte = rootView.findViewById(R.id.card_efectivo_imprte);
            resumenChequeImporte = rootView.findViewById(R.id.card_cheque_importe);
            resumenChequeCantidad = rootView.findViewById(R.id.card_cheque_cantidad);
            resumenChequeVto = rootView.findViewById(R.id.card_cheque_ponderacion);

            resumenReteCantidad = rootView.findViewById(R.id.card_rete_cantidad);
            resumenReteImporte = rootView.findViewById(R.id.card_rete_importe);
            resumenTransferenciaCantidad = rootView.findViewById(R.id.card_trans_cantidad);
            resumenTransferenciaImporte = rootView.findViewById(R.id.card_trans_importe);
            resumenTotal = rootView.findViewById(R.id.card_importe_res_total);
            resumenObservaciones = rootView.findViewById(R.id.resumen_observaciones);

            resumenReteCantidad.setText(this.getString(R.string.cantidadingresada) + " " +
                    retenciones.size());
            resumenReteImporte.setText(this.getString(R.string.totalingresado) +
                    HelperApp.getFormatMonto(totalReteImporte));
            resumenTransferenciaCantidad.setText(this.getString(R.string.cantidadingresada) + " " +
                    transferencias.size());
            resumenTransferenciaImporte.setText(this.getString(R.string.totalingresado) +
                    HelperApp.getFormatMonto(totalTransferenciasImporte));

            resumenChequeImporte.setText(this.getString(R.string.totalingresado) +
                    HelperApp.getFormatMonto(totalChequesImporte));
            // The cheque count uses its own fixed format string instead of
            // R.string.cantidadingresada.
            resumenChequeCantidad.setText(String.format("Cantidad de Cheques: %s", cheques.size()));
            resumenChequeVto.setText(String.format("Ponderación %s (%.2f/%d)",
                    (ponderacion > 15 ? "incorrecta" : "correcta"), ponderacion, 15));

            resumenEfectivoImporte.setText(this.getString(R.string.totalingresado) +
                    HelperApp.getFormatMonto(efectivo.getImporte()));
            resumenTotal.setText(this.getString(R.string.impTotal) +
                    HelperApp.getFormatMonto(parcial));
            // When recibo is missing, the observations box stays empty; otherwise it shows the
            // recibo's stored text, which the user can edit.
            resumenObservaciones.setText(recibo != null ? recibo.getObservaciones() : "");
        }

        /**
         * Weights each cheque's day count from HelperApp.GetDiferenciaDias by that cheque's share
         * of parcial, then sums the results. Because parcial includes every payment mean, the
         * shares add up to less than one when other means are present. Example: cheques of 600 at
         * 10 days and 400 at 30 days with parcial 1000 give 0.6 × 10 + 0.4 × 30 = 18, which is
         * shown as incorrecta.
         */
        private void CalcularPonderacion() {
            //Suma de los días de cada cheque ponderados por su importe sobre el total ingresado
            Double IMPORTE_RECIBO = parcial;
            // Reset first so that repeated calls do not accumulate.
            ponderacion = 0.00;
            // Reads cheques directly, so the list must be non-null. Null entries and entries with
            // a null importe are skipped.
            for (int iCont = 0; iCont < cheques.size(); iCont++) {
                if (cheques.get(iCont) == null || cheques.get(iCont).getImporte() == null)
                    continue;
                long DIAS = HelperApp.GetDiferenciaDias(cheques.get(iCont));
                // Multiplying by 100 and then dividing by 100 cancel out, leaving importe divided
                // by parcial, times days. If parcial is zero, the Double division yields infinity
                // or NaN instead of throwing.
                ponderacion += ((cheques.get(iCont).getImporte() * 100 / IMPORTE_RECIBO / 100) * DIAS);
            }
        }
    }
}
