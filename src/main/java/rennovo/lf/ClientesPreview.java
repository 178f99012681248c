/*
 * Shows the filtered client list as swipeable preview pages and can write the same pages into an
 * A4 PDF in the public Downloads folder, then offer it through a share chooser. onCreate takes the
 * clients and the grouped map from static fields of ClienteLista, splits them into pages sized
 * from the screen height, and hands those pages to PantallasClientesAdapter for a ViewPager. The
 * share action runs AsyncSendImage: onPreExecute opens the Document and its output stream, then
 * sendImages adds a header, an optional group banner, a client table and a footer for each page
 * and closes the document. The generado flag keeps a built file for later shares, and a failed
 * build clears it so the next share starts over.
 */
package rennovo.lf;

import adaptadores.PantallasClientesAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.sembozdemir.viewpagerarrowindicator.library.ViewPagerArrowIndicator;

import helper.HelperApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import modelos.ClienteModel;
import modelos.DomicilioEntregaModel;
import modelos.UsuarioModel;

public class ClientesPreview extends AppCompatActivity {
	private Resources r;
	/**
	 * Set in onCreate to a fixed name, so every build overwrites the same file in Downloads
	 * whatever fileName says.
	 */
	static private String FILENAMEPDF;
	/**
	 * Number of table rows getContent pads each page up to; set in onPreExecute to the A4 height
	 * divided by 30, which is 842 / 30 = 28 after the int cast.
	 */
	private int limitecomplete;
	private String dirpath;
	private Document document;
	/**
	 * Opened in onPreExecute on the file in dirpath; sendImages closes it itself only on its
	 * failure path.
	 */
	private FileOutputStream salida;
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private static Font titleehaderFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
	private static Font subtitleehaderFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL);
	private static Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 9, Font.BOLD);
	private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
	private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL, BaseColor.RED);
	private static Font greenFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL, BaseColor.GREEN);
	private static Font tablecontent = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
	private static Font rubroFont = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD, BaseColor.WHITE);
	private static Font subrubroFont = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD, BaseColor.WHITE);
	/**
	 * True once a PDF has been built and closed; while it is true, onPreExecute and sendImages
	 * skip building and only the share intent is sent again.
	 */
	private boolean generado=false;
	//PANTALLAS
	private Context context=this;
	/**
	 * Filled by the Runnable posted at the end of onCreate, once the pager has been measured.
	 */
	private int w,h;
	private ViewPager mPager;
	private UsuarioModel usuario;
	private ClienteModel cliente;
	private ArrayList<ClienteModel> clientes;
	/**
	 * Group key to its clients; in grouped mode each entry becomes one or more pages that never
	 * mix two groups.
	 */
	private HashMap<String, ArrayList<ClienteModel>> provinciasylocalidades;
	private HashMap<String,ArrayList<String>> provyloc;
	/**
	 * 0 means one ungrouped list; any other value pages by group and adds a province and locality
	 * banner to each PDF page.
	 */
	private int opcion;
	private String fileName,filtros;
	private ViewPagerArrowIndicator viewPagerArrowIndicator;
	private PantallasClientesAdapter adapter;
	/**
	 * Page i of the preview, the adapter and the PDF all show lista.get(i).
	 */
	private ArrayList<ArrayList<ClienteModel>> lista;
	/**
	 * Line budget per page, counted in the units used by the paging loops in onCreate.
	 */
	private int limite;

	/**
	 * Asks for both storage permissions only when write access is missing; the request returns at
	 * once and the user answers later, so the calling code goes on before the permission is known.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					activity,
					PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE
			);
		}
	}
	/**
	 * Back closes this screen, and the key is still passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Uses the receipt preview menu but hides print, leaving home and share for
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
		menu.findItem(R.id.action_print).setVisible(false);
		return true;
	}
	/**
	 * Each share tap starts a new AsyncSendImage; after the first successful build the later ones
	 * only resend the file.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id){
			case R.id.action_home:
				Home();
				break;
			case R.id.action_share:
				new AsyncSendImage().execute();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Builds the page lists the adapter shows and that sendImages later prints.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_standard);
		//En telefonos se fija la orientacion vertical
		if(getResources().getBoolean(R.bool.isTablet)==false) {
			// Phones are held in portrait; tablets keep free rotation.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		//obtengo variables
		Intent intent = getIntent();
		// The filtered list and the grouped map come from static fields of ClienteLista, not from
		// the intent, so that screen must have filled them before this one starts.
		clientes = (ArrayList<ClienteModel>) ClienteLista.itemFilter;
		usuario = intent.getParcelableExtra("usuario");
		cliente=intent.getParcelableExtra("cliente");
		provyloc = (HashMap<String, ArrayList<String>>) intent.getSerializableExtra("pyl");
		provinciasylocalidades=ClienteLista.provinciasylocalidades;
		opcion=intent.getIntExtra("opcion",0);
		filtros=intent.getStringExtra("filtros");
		FILENAMEPDF ="Lista_clientes.pdf";
		fileName = "Listado_de_clientes";
		// Grouped output gets the "_por_grupos" suffix; fileName only goes into the PDF title and
		// the share text, while the file on disk keeps FILENAMEPDF.
		if(opcion!=0){
			fileName=fileName+"_por_grupos";
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		verifyStoragePermissions(this);

		ArrayList<ClienteModel> lista_clientes=new ArrayList<>(); //lista auxiliar
		lista=new ArrayList<>(); //listas de listas. Cada lista es una pagina.

		int count=0;

		//preview de la pantalla
		limite=10;
		HelperApp helperApp=new HelperApp(this);

		// The page budget comes from HelperApp given the screen height factor, 40 for the plain
		// list and 35 for grouped pages; the earlier 10 is always replaced.
		if(opcion==0) {
			//logica para definir el limite por h
			limite = helperApp.getCantidadForHeight(40);
		}else{
			limite = helperApp.getCantidadForHeight(35);
		}

		// A client whose combined text plus 50 passes this length is counted as two lines.
		int limit_caracter=helperApp.getCantidadForHeight(120);

		int lugares_encabezado=helperApp.getCantidadForHeight(25);

		// A client costs as many line units as it has delivery addresses (one when the array is
		// null), plus one if its text is long. A client joins the current page while the running
		// count is still below limite, so a page can overshoot: with limite 10 and clients costing
		// 3 each, counts go 0, 3, 6, 9, the fourth client is added at 9 and the fifth opens a new
		// page.
		if(opcion==0) { //Sin agrupar
			for (ClienteModel cliente : clientes) {
				if (count < limite) {
					lista_clientes.add(cliente);
				} else {
					lista.add(lista_clientes);
					lista_clientes = new ArrayList<>();
					lista_clientes.add(cliente);
					count = 0;

				}
				count += (cliente.getDomicilioEntrega() != null) ? cliente.getDomicilioEntrega().length - 1 : 0;
				count++;
				//logica para definir el limite por caracter
				int sum = cliente.getName().length() + cliente.getLocation().length() + cliente.getProvince().length() + cliente.getListaPre().length() + 50;
				if (sum > limit_caracter) {
					//ocupa dos renglones
					count++;
				}
			}
			// The last page is always added, so an empty client list still yields one empty page.
			lista.add(lista_clientes);
		}else{
			// Pages follow the HashMap's iteration order, so the group order is not fixed.
			for(Map.Entry<String,ArrayList<ClienteModel>> entry : provinciasylocalidades.entrySet()) {
				// This test counts clients, not line units, so a group with fewer clients than
				// limite stays on one page however many addresses they have; the map's own list is
				// used as the page.
				if(entry.getValue().size()<limite){
					//entra en una sola pagina
					lista.add(entry.getValue());
				}else{
					//voy a distribuir
					lista_clientes = new ArrayList<>();
					count=0;
					// Larger groups are split with the same line-unit rule as the plain list.
					for (ClienteModel cliente : entry.getValue()) {
						if (count < limite) {
							lista_clientes.add(cliente);
						} else {
							lista.add(lista_clientes);
							lista_clientes = new ArrayList<>();
							lista_clientes.add(cliente);
							count = 0;
						}
						count += (cliente.getDomicilioEntrega() != null) ? cliente.getDomicilioEntrega().length - 1 : 0;
						count++;
						int sum=cliente.getName().length() + cliente.getLocation().length() + cliente.getProvince().length() + cliente.getListaPre().length() + 50;
						if(sum>limit_caracter){
							//ocupa dos renglones
							count++;
						}
					}
					lista.add(lista_clientes);
				}
			}
		}

		viewPagerArrowIndicator=(ViewPagerArrowIndicator)findViewById(R.id.viewPagerArrowIndicator);
		mPager=(ViewPager)findViewById(R.id.pager);
		// The adapter also gets the total client count for its page captions.
		adapter = new PantallasClientesAdapter(this,usuario,lista,provyloc,opcion,clientes.size(),filtros);
		mPager.setAdapter(adapter);
		viewPagerArrowIndicator.bind(mPager);
		// Posting delays the read until after layout, when the pager has a real width and height.
		mPager.post(new Runnable() {
			@Override
			public void run() {
				w=mPager.getWidth();
				h=mPager.getHeight();
			}
		});
	}
	/**
	 * Returns to Main with the user, clearing activities above it, and closes this one.
	 */
	public void Home(){
		Intent intent = new Intent(getApplicationContext(), Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("usuario",usuario);
		startActivity(intent);
		finish();
	}
	////////////////////////////////////////////
	/////////////comapartir pdf/////////////////
	////////////////////////////////////////////
	public class AsyncSendImage extends AsyncTask<Void,Boolean,Boolean> {
		/**
		 * Modal, non-cancelable dialog shown while the PDF is built.
		 */
		private ProgressDialog progress;
		/**
		 * Runs on the UI thread before doInBackground. If creating the stream or opening the
		 * document fails, the error is only printed; the document stays closed, so sendImages then
		 * fails its isOpen check and returns false.
		 */
		@Override
		protected void onPreExecute() {
			//progres Bar
			progress = new ProgressDialog(context);
			progress.setMessage("Generando PDF...");
			progress.setCancelable(false);
			progress.show();
			if (!generado) {
				document = new Document(PageSize.A4);
				dirpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
				File filepdf = new File(dirpath, "/" + FILENAMEPDF);
				// getContent reads this value, so no PDF page can be built before this line has
				// run.
				limitecomplete =(int) (PageSize.A4.getHeight() / 30);
				try {
					salida = new FileOutputStream(filepdf);
					PdfWriter writer = PdfWriter.getInstance(document, salida);
					writer.setFullCompression();
					document.open();
					addMetaData();
				} catch (DocumentException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * sendImages runs on a worker thread, including its startActivity call for the chooser.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			return sendImages();
		}
		/**
		 * A false result means no chooser was shown, so the user is told to try again.
		 */
		@Override
		protected void onPostExecute(Boolean val) {
			progress.dismiss();
			if (!val){
				Toast.makeText(context, "No se pudo compartir. Intente nuevamente", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Builds the PDF when none is ready, then sends the share intent; returns false only when
	 * building failed.
	 */
	public boolean sendImages(){
		boolean ret = true;
		if (!generado){
			try {
				if (!document.isOpen()) {
					throw new DocumentException();
				}
				// Built once, so every page shows the same logo and the same timestamp.
				PdfPTable header = getHeader();
				// Footer values: 0 is the user, 1 the active filters, 2 the client count of this
				// page over the total, 3 the page number. With 25 clients split 10, 10 and 5, the
				// third page shows "(5 de 25)" and "(3 de 3)".
				String detalles[]=new String[4];
				detalles[0]="("+usuario.getIdentificador()+") "+usuario.getName();
				detalles[1]=filtros;
				// Walks pages by adapter.getCount() while reading lista with the same index.
				for (int i = 0; i < adapter.getCount(); i++) {
					try{
						document.newPage();
						document.add(header);
						if(opcion!=0){
							// Each grouped page holds one group's clients, so its first client
							// supplies the banner text.
							document.add(addHeaderRySR(lista.get(i).get(0).getProvince(),lista.get(i).get(0).getLocation()));
						}
						document.add(getContent(i));
						detalles[2]="("+lista.get(i).size()+" de "+clientes.size()+")";
						detalles[3]="("+(i+1)+" de "+lista.size()+")";
						document.add(getFooter(detalles));
					} catch (DocumentException e) {
						e.printStackTrace();
						throw e;
					}
				}
				document.close();
			}catch(Exception e){
				e.printStackTrace();
				ret=false;
				// A failed build clears the flag and closes the stream; the next share makes a new
				// Document in onPreExecute.
				generado=false;
				if (salida != null) {
					try {
						salida.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		if (!ret) {
			return false;
		}
		// Also set when the build was skipped, so a ready file keeps being reused.
		generado=true;
		//MANDO A COMPARTIR EL ARCHIVO
		Intent share = new Intent(Intent.ACTION_SEND);
		// The read-grant flag lets the receiving app open the Uri.
		share.setType("application/pdf");
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		share.putExtra(Intent.EXTRA_SUBJECT, String.format("%s", fileName+".pdf"));
		share.putExtra(Intent.EXTRA_TEXT, String.format("%s", fileName+".pdf"));
		// Get the location of this file on the device:
		Uri uri;
		// Above API 23 a content Uri comes from FileProvider, whose getUriForFile throws if no
		// provider with this authority is declared for the app; older versions share a plain file
		// Uri.
		if (Build.VERSION.SDK_INT>23) {
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri= FileProvider.getUriForFile(ClientesPreview.this.context,ClientesPreview.this.context.getApplicationContext().getPackageName() + ".fileprovider",new File(dirpath, FILENAMEPDF));
		}else{
			uri= Uri.fromFile(new File(dirpath, FILENAMEPDF));
		}
		// Include the file as an extra:
		share.putExtra(Intent.EXTRA_STREAM, uri);
		// -- FIN COMPARTIR
		startActivity(Intent.createChooser(share, "Compartir vía"));
		// Always true here, since the false case returned earlier.
		return ret;
	}
	//METADATOS: INFORMACION COMPLEMENTARIA
	public void addMetaData() {
		// Title is fileName; subject, author and creator all use the app_name2 string.
		document.addTitle(fileName);
		document.addSubject(getString(R.string.app_name2));
		document.addAuthor(getString(R.string.app_name2));
		document.addCreator(getString(R.string.app_name2));
	}
	//OBTENER LOGO
	public Image getLogo(){
		// The saved drawable is cast to BitmapDrawable and re-encoded as JPEG at quality 100,
		// because iText builds its Image from bytes.
		Drawable log = HelperApp.getSaveImage(context,"add_logo_",usuario.getIdentificador()+"_logo.jpg");
		Bitmap bitmap = ((BitmapDrawable)log).getBitmap();
		// Convert to byte array
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] bitmapdata = stream.toByteArray();
		// create a new image
		Image logo=null;
		try {
			logo = Image.getInstance(bitmapdata);
			logo.setAlignment(30);
			// Scaled to a third of the A4 width and a tenth of its height, about 198 by 84 points.
			// On an iText or IO error the method returns null and getHeader leaves the logo out.
			logo.scaleAbsolute(PageSize.A4.getWidth()/3,PageSize.A4.getHeight()/10);
		} catch (BadElementException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return logo;
	}
	//ENCABEZADO
	public PdfPTable getHeader(){
		// Two equal columns: the logo cell on the left, the title with the build date and time on
		// the right.
		String date=HelperApp.getCurrentDate("dd/MM/yyyy HH:mm");
		String titleheader="LISTA DE CLIENTES";
		String subtitleheader="Lista de Clientes al: ";
		PdfPTable table = new PdfPTable(2);//defino tamanio de la table
		table.setWidthPercentage(100);
		//LOGO
		Paragraph p = new Paragraph();
		PdfPCell c1 = new PdfPCell();
		Image logo=getLogo();
		if(logo!=null){
			p.add(new Chunk(logo, 0, 0, true));
		}
		p.setAlignment(Element.ALIGN_CENTER);
		c1.setPadding(5);
		c1.setHorizontalAlignment(Element.ALIGN_CENTER);
		c1.addElement(p);
		table.addCell(c1);
		//FIN LOGO
		//dato
		PdfPCell c11 = new PdfPCell();
		c11.setPadding(5);
		c11.setHorizontalAlignment(Element.ALIGN_CENTER);
		c11.setVerticalAlignment(Element.ALIGN_MIDDLE);
		Paragraph p1 = new Paragraph(titleheader,titleehaderFont);
		p1.setAlignment(Element.ALIGN_CENTER);
		c11.addElement(p1);
		p1 = new Paragraph(subtitleheader+date,subtitleehaderFont);
		p1.setAlignment(Element.ALIGN_CENTER);
		c11.addElement(p1);
		table.addCell(c11);
		return table;
	}
	/**
	 * One-column banner for grouped pages: two 10-point spacer rows, the province on dark gray, a
	 * 5-point spacer, then the locality on gray with a 20-point indent. Empty names become a space
	 * so their rows keep their height.
	 */
	public PdfPTable addHeaderRySR(String rubro,String subrubro)	throws DocumentException{
		PdfPTable table = new PdfPTable(1);//defino tamanio de la table
		table.setWidthPercentage(100);
		table.setPaddingTop(10);

		Paragraph p;
		PdfPCell c1;

		//espacio
		p = new Paragraph(" ");
		c1 = new PdfPCell();
		c1.setBorderWidthBottom(0);
		c1.addElement(p);
		c1.setNoWrap(true);
		c1.setFixedHeight(10f);
		c1.setBorder(Rectangle.NO_BORDER);
		table.addCell(c1);
		p = new Paragraph(" ");
		c1 = new PdfPCell();
		c1.setBorderWidthBottom(0);
		c1.addElement(p);
		c1.setNoWrap(true);
		c1.setFixedHeight(10f);
		table.addCell(c1);
		//fin dle espacio

		p = new Paragraph((rubro.equals("")) ? " " : rubro,rubroFont);
		p.setLeading(0,1);
		c1 = new PdfPCell();
		c1.setNoWrap(true);
		c1.setVerticalAlignment(Element.ALIGN_MIDDLE);
		c1.setBackgroundColor(BaseColor.DARK_GRAY);

		c1.addElement(p);
		c1.setPaddingTop(0);
		c1.setPaddingRight(5);
		c1.setPaddingBottom(0);
		c1.setPaddingLeft(5);
		c1.setBorderWidthTop(0);
		c1.setBorderWidthBottom(0);

		table.addCell(c1);

		//espacio
		p = new Paragraph(" ");
		c1 = new PdfPCell();
		c1.setNoWrap(true);
		c1.setFixedHeight(5f);
		c1.addElement(p);
		c1.setBorderWidthTop(0);
		c1.setBorderWidthBottom(0);
		table.addCell(c1);
		//fin dle espacio (solo para tabla de un columna)

		p = new Paragraph((subrubro.equals("")) ? " " : subrubro,subrubroFont);
		p.setLeading(0,1);
		c1 = new PdfPCell();
		c1.setNoWrap(true);
		c1.setVerticalAlignment(Element.ALIGN_MIDDLE);
		c1.setBackgroundColor(BaseColor.GRAY);

		c1.addElement(p);
		c1.setPaddingTop(0);
		c1.setPaddingRight(5);
		c1.setPaddingBottom(0);
		c1.setPaddingLeft(20);
		c1.setBorderWidthTop(0);
		c1.setBorderWidthBottom(0);
		table.addCell(c1);


		return table;
	}
	/**
	 * Two columns in a 0.7 to 2.0 ratio, so labels get about 26 percent of the width. It reads
	 * detalles in the order 0, 2, 1, 3, and inner borders are zeroed so the four label and value
	 * rows form one box.
	 */
	public PdfPTable getFooter(String[] detalles)	throws DocumentException{
		PdfPTable table;
		Paragraph p;
		PdfPCell c1;
		PdfPCell c12;
		PdfPCell c13;
		PdfPCell c14;
		PdfPCell c15;
		table = new PdfPTable(2);//defino tamanio de la table
		table.setWidths(new float[] {0.7f,2.0f});
		table.setWidthPercentage(100);

		p = new Paragraph("Usuario: ",titleFont);
		c1 = new PdfPCell();
		c1.addElement(p);
		c1.setPaddingTop(5);
		c1.setPaddingRight(5);
		c1.setPaddingBottom(0);
		c1.setPaddingLeft(5);
		c1.setBorderWidthBottom(0);
		c1.setBorderWidthRight(0);
		table.addCell(c1);

		p = new Paragraph(detalles[0],subFont);
		c12 = new PdfPCell();
		c12.addElement(p);
		c12.setPaddingTop(5);
		c12.setPaddingRight(5);
		c12.setPaddingBottom(0);
		c12.setPaddingLeft(5);
		c12.setBorderWidthBottom(0);
		c12.setBorderWidthLeft(0);
		table.addCell(c12);

		p = new Paragraph("Can. de item mostrado: ",titleFont);
		c13 = new PdfPCell();
		c13.addElement(p);
		c13.setPaddingTop(0);
		c13.setPaddingRight(5);
		c13.setPaddingBottom(0);
		c13.setPaddingLeft(5);
		c13.setBorderWidthTop(0);
		c13.setBorderWidthBottom(0);
		c13.setBorderWidthRight(0);
		table.addCell(c13);

		p = new Paragraph(detalles[2],subFont);
		c14 = new PdfPCell();
		c14.addElement(p);
		c14.setPaddingTop(0);
		c14.setPaddingRight(5);
		c14.setPaddingBottom(0);
		c14.setPaddingLeft(5);
		c14.setBorderWidthTop(0);
		c14.setBorderWidthBottom(0);
		c14.setBorderWidthLeft(0);
		table.addCell(c14);

		p = new Paragraph("Filtros Activos: ",titleFont);
		c15 = new PdfPCell();
		c15.addElement(p);
		c15.setPaddingTop(0);
		c15.setPaddingRight(5);
		c15.setPaddingBottom(0);
		c15.setPaddingLeft(5);
		c15.setBorderWidthTop(0);
		c15.setBorderWidthBottom(0);
		c15.setBorderWidthRight(0);
		table.addCell(c15);

		p = new Paragraph(detalles[1],subFont);
		c15 = new PdfPCell();
		c15.addElement(p);
		c15.setPaddingTop(0);
		c15.setPaddingRight(5);
		c15.setPaddingBottom(0);
		c15.setPaddingLeft(5);
		c15.setBorderWidthTop(0);
		c15.setBorderWidthBottom(0);
		c15.setBorderWidthLeft(0);
		table.addCell(c15);

		p = new Paragraph("Página: ",titleFont);
		PdfPCell c16 = new PdfPCell();
		c16.addElement(p);
		c16.setPadding(5);
		c16.setBorderWidthTop(0);
		c16.setBorderWidthRight(0);
		table.addCell(c16);

		p = new Paragraph(detalles[3],subFont);
		PdfPCell c17 = new PdfPCell();
		c17.addElement(p);
		c17.setPadding(5);
		c17.setBorderWidthTop(0);
		c17.setBorderWidthLeft(0);
		table.addCell(c17);

		return table;
	}
	/**
	 * Five columns weighted 4, 3, 3, 2 and 1 out of 13, so the name column gets about 31 percent;
	 * a title row comes first, then one row per client on the page.
	 */
	public PdfPTable getContent(int position) throws DocumentException{
		PdfPTable table = new PdfPTable(5);//defino tamanio de la table
		table.setWidths(new float[] {4.0f,3.0f,3.0f,2.0f,1.0f});
		table.setWidthPercentage(100);
		String nombretxt="NOMBRE";
		String domiciliotxt="DOMICILIO";
		String localidadtxt="LOCALIDAD";
		String provinciatxt="PROVINCIA";
		String listapreciottxt="LISTA";
		Paragraph p = new Paragraph();
		PdfPCell c1;
		c1 = new PdfPCell();
		c1.setBorderWidthTop(0);
		c1.setBorderWidthRight(0);
		p = new Paragraph(nombretxt,titleFont);
		p.setAlignment(Element.ALIGN_LEFT);
		c1.addElement(p);
		table.addCell(c1);


		c1 = new PdfPCell();
		c1.setBorderWidthTop(0);
		c1.setBorderWidthLeft(0);
		c1.setBorderWidthRight(0);
		p = new Paragraph(domiciliotxt,titleFont);
		p.setAlignment(Element.ALIGN_LEFT);
		c1.addElement(p);
		table.addCell(c1);


		c1 = new PdfPCell();
		c1.setBorderWidthTop(0);
		c1.setBorderWidthLeft(0);
		c1.setBorderWidthRight(0);
		p = new Paragraph(localidadtxt,titleFont);
		p.setAlignment(Element.ALIGN_LEFT);
		c1.addElement(p);
		table.addCell(c1);

		c1 = new PdfPCell();
		c1.setBorderWidthTop(0);
		c1.setBorderWidthLeft(0);
		c1.setBorderWidthRight(0);
		p = new Paragraph(provinciatxt,titleFont);
		p.setAlignment(Element.ALIGN_LEFT);
		c1.addElement(p);
		table.addCell(c1);

		c1 = new PdfPCell();
		c1.setBorderWidthTop(0);
		c1.setBorderWidthLeft(0);
		p = new Paragraph(listapreciottxt,titleFont);
		p.setAlignment(Element.ALIGN_LEFT);
		c1.addElement(p);
		table.addCell(c1);

		for(ClienteModel cliente: lista.get(position)){
			String codigo="";
			// The code falls back to the web id when the client's own identifier is empty.
			if(cliente.getIdentificador().equals("")) {
				codigo = cliente.getIdweb();
			}else {
				codigo = cliente.getIdentificador();
			}
			String nombre=cliente.getName();
			//codigo y nombre
			c1 = new PdfPCell();
			p = new Paragraph(codigo+" | "+nombre,tablecontent);
			p.setAlignment(Element.ALIGN_LEFT);
			c1.addElement(p);
			c1.setBorderWidthTop(0);
			c1.setBorderWidthRight(0);
			c1.setBorderWidthBottom(0);
			c1.setPaddingTop(0);
			c1.setPaddingRight(5);
			c1.setPaddingBottom(0);
			c1.setPaddingLeft(5);
			table.addCell(c1);

			//domicilios de entrega, uno por renglon
			String dom="";
			if(cliente.getDomicilioEntrega()!=null) {
				// Collections.sort needs DomicilioEntregaModel to be Comparable; the Arrays.asList
				// view is backed by the client's array, so sorting it reorders that array too.
				// Addresses are then joined one per line with no trailing newline.
				List<DomicilioEntregaModel> domicilios = Arrays.asList(cliente.getDomicilioEntrega());
				Collections.sort(domicilios);
				int i = 0;
				for (DomicilioEntregaModel domicilio : domicilios) {
					if (i == domicilios.size() - 1) {
						dom += domicilio.getDomicilio();
					} else {
						dom += domicilio.getDomicilio() + "\n";
					}
					i++;
				}
			}
			c1 = new PdfPCell();
			p = new Paragraph(dom,tablecontent);
			p.setAlignment(Element.ALIGN_LEFT);
			c1.addElement(p);
			c1.setBorderWidth(0);
			c1.setPaddingTop(0);
			c1.setPaddingRight(5);
			c1.setPaddingBottom(0);
			c1.setPaddingLeft(5);
			table.addCell(c1);

			//localidad
			c1 = new PdfPCell();
			p = new Paragraph(cliente.getLocation(),tablecontent);
			p.setAlignment(Element.ALIGN_LEFT);
			c1.addElement(p);
			c1.setBorderWidth(0);
			c1.setPaddingTop(0);
			c1.setPaddingRight(5);
			c1.setPaddingBottom(0);
			c1.setPaddingLeft(5);
			table.addCell(c1);

			//Provincia
			c1 = new PdfPCell();
			p = new Paragraph(cliente.getProvince(),tablecontent);
			p.setAlignment(Element.ALIGN_LEFT);
			c1.addElement(p);
			c1.setBorderWidth(0);
			c1.setPaddingTop(0);
			c1.setPaddingRight(5);
			c1.setPaddingBottom(0);
			c1.setPaddingLeft(5);
			table.addCell(c1);

			//ListaPrecio
			c1 = new PdfPCell();
			p = new Paragraph(cliente.getListaPre(),tablecontent);
			p.setAlignment(Element.ALIGN_LEFT);
			c1.addElement(p);
			c1.setBorderWidthTop(0);
			c1.setBorderWidthLeft(0);
			c1.setBorderWidthBottom(0);

			c1.setPaddingTop(0);
			c1.setPaddingRight(5);
			c1.setPaddingBottom(0);
			table.addCell(c1);
		}
		//relleno espacios extra
		for(int cont=lista.get(position).size();cont<limitecomplete;cont++){
			// Blank rows fill each page up to limitecomplete, counting clients rather than lines:
			// a page of 10 clients gets 18 blank rows, and a page already at 28 or more gets none.
			c1 = new PdfPCell();
			p = new Paragraph(" ",tablecontent);
			c1.addElement(p);
			c1.setBorderWidthTop(0);
			c1.setBorderWidthRight(0);
			c1.setBorderWidthBottom(0);
			c1.setPaddingTop(5);
			c1.setPaddingRight(5);
			c1.setPaddingBottom(0);
			c1.setPaddingLeft(5);
			table.addCell(c1);

			c1 = new PdfPCell();
			p = new Paragraph(" ",tablecontent);
			c1.addElement(p);
			c1.setBorderWidth(0);
			c1.setPaddingTop(0);
			c1.setPaddingRight(5);
			c1.setPaddingBottom(0);
			c1.setPaddingLeft(5);
			table.addCell(c1);

			//localidad
			c1 = new PdfPCell();
			p = new Paragraph(" ",tablecontent);
			c1.addElement(p);
			c1.setBorderWidth(0);
			c1.setPaddingTop(0);
			c1.setPaddingRight(5);
			c1.setPaddingBottom(0);
			c1.setPaddingLeft(5);
			table.addCell(c1);

			//Provincia
			c1 = new PdfPCell();
			p = new Paragraph(" ",tablecontent);
			c1.addElement(p);
			c1.setBorderWidth(0);
			c1.setPaddingTop(0);
			c1.setPaddingRight(5);
			c1.setPaddingBottom(0);
			c1.setPaddingLeft(5);
			table.addCell(c1);

			//ListaPrecio
			c1 = new PdfPCell();
			p = new Paragraph(" ",tablecontent);
			c1.addElement(p);
			c1.setBorderWidthTop(0);
			c1.setBorderWidthLeft(0);
			c1.setBorderWidthBottom(0);

			c1.setPaddingTop(0);
			c1.setPaddingRight(5);
			c1.setPaddingBottom(0);
			c1.setPaddingLeft(5);
			table.addCell(c1);
		}
		return table;
	}
}
