package rennovo.lf;

import adaptadores.PantallasAdapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;

import helper.HelperApp;

import java.util.Arrays;

import modelos.ClienteModel;
import modelos.PedidoModel;

/**
 * Order preview: the products of the order split into pages of PantallasAdapter (ispedido true).
 * Extras: pedido, cliente (else the order's client), usuario, isacopio, share, home.
 */
public class PedidoPreview extends BasePreview {

	@Override
	protected PagerAdapter crearAdapter(Intent intent) {
		PedidoModel pedido = intent.getParcelableExtra("pedido");
		ClienteModel cliente = intent.getParcelableExtra("cliente");
		if (cliente == null) {
			cliente = pedido.getClient();
		}
		if (intent.getBooleanExtra("isacopio", false)) {
			pedido.setIsacopio(true);
		}
		String titulo = pedido.isIsacopio() ? "Pedido Acopio" : "Pedido";
		getSupportActionBar().setTitle(titulo);
		String nro = pedido.getNroPedido();
		fileName = titulo.replace(" ", "_") + (nro != null && !nro.equals("") ? "_" + nro : "");
		int limite = new HelperApp(this).getCantidadForHeight(20);
		return new PantallasAdapter(this, true, cliente, pedido, usuario,
				paginar(Arrays.asList(pedido.getProductMinModel()), limite));
	}
}
