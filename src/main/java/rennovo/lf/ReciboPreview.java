/*
 * Builds a one-page receipt preview for BasePreview. crearAdapter stores the receipt and client in
 * fields, names the file and returns a one-page PagerAdapter. That adapter calls crearPagina,
 * which inflates the order layout and fills the header and client block. crearPagina then adds a
 * table section for each payment kind through seccion and fila, and monto formats every amount.
 */
package rennovo.lf;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import helper.AppConstant;
import helper.DatabaseHelper;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import modelos.ChequeModel;
import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.ReciboModel;
import modelos.RetencionModel;
import modelos.TransferenciasModel;

/**
 * Receipt preview: one page (layout pedido_preview, order-only rows hidden) with the client, the
 * comprobantes paid and the payments (cheques, transferencias, efectivo, retenciones), using the
 * AppConstant.PREVIEW_* formats. Extras: usuario, recibo, share, home (and from/recibos from
 * ClienteConsultarRecibosActivity, not needed here). The client is the receipt's, else the
 * "cliente" extra.
 */
public class ReciboPreview extends BasePreview {
	/**
	 * Set in crearAdapter and read later by crearPagina when the pager builds its page, so
	 * crearAdapter must run first.
	 */
	private ReciboModel recibo;
	private ClienteModel cliente;

	@Override
	protected PagerAdapter crearAdapter(Intent intent) {
		recibo = intent.getParcelableExtra("recibo");
		// The receipt's own client wins, and the "cliente" extra is only a fallback.
		cliente = recibo.getCliente() != null ? recibo.getCliente() : (ClienteModel) intent.getParcelableExtra("cliente");
		getSupportActionBar().setTitle("Recibo");
		String nro = recibo.getNroRecibo();
		// For example, nro "0001-00000012" gives "Recibo_0001-00000012"; a null or empty number
		// gives just "Recibo".
		fileName = "Recibo" + (nro != null && !nro.equals("") ? "_" + nro : "");
		// The pager always has exactly one page, built anew each time it is instantiated.
		return new PagerAdapter() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page key is the page view itself, so identity comes from equals on the view.
				return view.equals(object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View pagina = crearPagina(container);
				// The view is returned as its own key, and destroyItem removes that same view.
				container.addView(pagina, 0);
				return pagina;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		};
	}

	private View crearPagina(ViewGroup container) {
		// The container is passed only for layout params; attachToRoot is false because
		// instantiateItem adds the view.
		View v = LayoutInflater.from(this).inflate(R.layout.pedido_preview, container, false);
		((ImageView) v.findViewById(R.id.logo)).setImageDrawable(HelperApp.getSaveImage(this, "add_logo_", usuario.getIdentificador() + "_logo.jpg"));
		((TextView) v.findViewById(R.id.preview_txt2)).setText("Recibo");
		String nro = recibo.getNroRecibo();
		((TextView) v.findViewById(R.id.preview_nro)).setText(String.format(AppConstant.PREVIEW_NRO, nro != null && !nro.equals("") ? nro : "(XXXX-XXXXXXXX)"));
		((TextView) v.findViewById(R.id.preview_fecha)).setText(recibo.getFechaRecibo());
		// Client block, as PantallasAdapter fills it.
		boolean eventual = cliente.getIdentificador().equals("");
		// An empty identificador marks an eventual client. It changes the label and shows idweb in
		// place of the identificador.
		if (eventual) {
			((TextView) v.findViewById(R.id.cliente_txt)).setText("Cliente Eventual: ");
		}
		((TextView) v.findViewById(R.id.preview_cliente)).setText("(" + (eventual ? cliente.getIdweb() : cliente.getIdentificador()) + ") | " + cliente.getName());
		((TextView) v.findViewById(R.id.preview_domicilio)).setText(String.format(AppConstant.PREVIEW_DIRECCION, cliente.getAddress()));
		((TextView) v.findViewById(R.id.preview_localidad)).setText(String.format(AppConstant.PREVIEW_LOCALIDAD,
				cliente.getCodigoPostal().isEmpty() ? "----" : cliente.getCodigoPostal(), cliente.getLocation(), cliente.getProvince()));
		((TextView) v.findViewById(R.id.preview_iva)).setText(DatabaseHelper.getInstance(this).getTipoResponsable(cliente.getTipoResponsable()));
		((TextView) v.findViewById(R.id.preview_cuit)).setText(cliente.getCuit().equals("0") ? "NO INFORMADO" : cliente.getCuit());
		// Rows of orders only.
		for (int id : new int[]{R.id.preview_doment, R.id.preview_fechaent, R.id.preview_condicion, R.id.preview_codigo}) {
			((View) v.findViewById(id).getParent()).setVisibility(View.GONE);
		}
		// The bonus and VAT blocks of the order layout are hidden for receipts.
		v.findViewById(R.id.libon).setVisibility(View.GONE);
		v.findViewById(R.id.li_iva).setVisibility(View.GONE);

		TableLayout table = (TableLayout) v.findViewById(R.id.table);
		List<String> lineas = new ArrayList<>();
		if (recibo.getComprobantes() != null) {
			for (ComprobanteModel comp : recibo.getComprobantes()) {
				// Comprobantes of tipo "2" use the favor format, and all others use the plain one.
				// Each line gets the formulario, number and amount.
				lineas.add(String.format("2".equals(comp.getTipo()) ? AppConstant.PREVIEW_NRO_2_FAVOR : AppConstant.PREVIEW_NRO_2,
						comp.getFormulario(), comp.getNro(), monto(comp.getImporte())));
			}
		}
		((TextView) v.findViewById(R.id.preview_items)).setText(String.valueOf(lineas.size()));
		// The items count shows only how many comprobantes there are, not the payment lines.
		seccion(table, "COMPROBANTES", lineas);
		lineas = new ArrayList<>();
		if (recibo.getCheques() != null) {
			for (ChequeModel cheque : recibo.getCheques()) {
				lineas.add(String.format(AppConstant.PREVIEW_CHEQUE_DET, cheque.getNumeroCheque(), cheque.getFechaVencimiento(), monto(cheque.getImporte())));
			}
		}
		seccion(table, "CHEQUES", lineas);
		lineas = new ArrayList<>();
		if (recibo.getTransferencias() != null) {
			for (TransferenciasModel transferencia : recibo.getTransferencias()) {
				lineas.add(String.format(AppConstant.PREVIEW_CHEQUE_DET, transferencia.getReferencia(), transferencia.getFecha(), monto(transferencia.getImporte())));
			}
		}
		seccion(table, "TRANSFERENCIAS", lineas);
		lineas = new ArrayList<>();
		// Cash of exactly 0 is left out, so the EFECTIVO section appears only for a nonzero
		// amount.
		if (recibo.getEfectivo() != null && recibo.getEfectivo().getImporte() != 0) {
			lineas.add(String.format(AppConstant.PREVIEW_IMPORTE_EFECTIVO, monto(recibo.getEfectivo().getImporte())));
		}
		seccion(table, "EFECTIVO", lineas);
		lineas = new ArrayList<>();
		if (recibo.getRetenciones() != null) {
			for (RetencionModel retencion : recibo.getRetenciones()) {
				// The type code is looked up in RETENCION_KEY and shown by the label at the same
				// index in RETENCION. A code not in the list shows as it is.
				int tipo = Arrays.asList(RetencionModel.RETENCION_KEY).indexOf(retencion.getTipoRetencion());
				lineas.add(String.format(AppConstant.PREVIEW_CHEQUE_DET, tipo < 0 ? retencion.getTipoRetencion() : RetencionModel.RETENCION[tipo],
						retencion.getNroCertificado(), monto(retencion.getImporteRetencion())));
			}
		}
		seccion(table, "RETENCIONES", lineas);

		((TextView) v.findViewById(R.id.preview_total)).setText(String.format(AppConstant.PREVIEW_TOTAL, monto(recibo.getImorteTotal())));
		((TextView) v.findViewById(R.id.preview_observaciones)).setText(recibo.getObservaciones() == null ? "" : recibo.getObservaciones());
		return v;
	}

	/**
	 * A null amount is formatted as 0.
	 */
	private String monto(Double importe) {
		return HelperApp.getFormatMonto(importe == null ? 0 : importe);
	}

	/** A title row and one row per line; nothing when there are no lines. */
	private void seccion(TableLayout table, String titulo, List<String> lineas) {
		// Empty sections add no rows at all, so no stray title shows.
		if (lineas.isEmpty()) {
			return;
		}
		// Title rows are bold on the marron_back color, and their detail rows are normal weight.
		fila(table, titulo, Typeface.BOLD).setBackgroundColor(getResources().getColor(R.color.marron_back));
		for (String linea : lineas) {
			fila(table, linea, Typeface.NORMAL);
		}
	}

	private TableRow fila(TableLayout table, String texto, int estilo) {
		TableRow tr = new TableRow(this);
		TextView txt = new TextView(this);
		txt.setText(texto);
		// Size 7 is in sp, the default unit of setTextSize.
		txt.setTextSize(7);
		txt.setTypeface(null, estilo);
		tr.addView(txt);
		// Each row spans the table width and wraps its height, and it is returned so the caller
		// can style it.
		table.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		return tr;
	}
}
