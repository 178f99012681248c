/*
 * Lets the user pick a Bluetooth device and opens an RFCOMM socket to it, which other code reads
 * through getSocket after this activity returns RESULT_OK. onCreate runs initDevicesList, which
 * resets the shared state and asks the system to enable Bluetooth; onActivityResult then fills the
 * list with bonded devices and starts discovery, and the receiver appends each newly found device.
 * The static lists mArrayAdapter (names shown) and btDevices (device objects) are filled in step,
 * so a tapped row's position indexes its device. A tap cancels discovery and connects on a
 * background thread, finishing on success or re-enabling taps on failure.
 */
package helper;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import rennovo.lf.R;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public class BTDeviceList extends AppCompatActivity{

    /**
     * Public request code for callers that launch this activity for a result; nothing in this
     * class reads it.
     */
    public static final int REQUEST_CONNECT_BT = 0x2300;
    private static BluetoothAdapter mBluetoothAdapter = null;
    private static final int REQUEST_ENABLE_BT = 0x1000;
    /**
     * Gates taps so only one connection attempt runs at a time; cleared when a row is tapped and
     * set again only when the attempt fails.
     */
    private boolean clickenable;
    private ProgressDialog progress;
    private ListView list;
    /**
     * Static, so its contents outlive a single activity instance; flushData empties and nulls it
     * and initDevicesList then creates a new one.
     */
    private static ArrayAdapter<String> mArrayAdapter = null;
    /**
     * Holds the BluetoothDevice objects in the same order as the names in mArrayAdapter; it is
     * never attached to a view, only used as an indexed store so onclick can turn a row position
     * into a device.
     */
    private static ArrayAdapter<BluetoothDevice> btDevices = null;
    /**
     * Connected socket handed to other code via getSocket; null until a connection succeeds, and
     * reset to null on a failed attempt or a refresh.
     */
    private static BluetoothSocket mbtSocket = null;

    /**
     * Handles ACTION_FOUND broadcasts during discovery and appends each device not already held,
     * keeping both lists at matching indexes.
     */
    private final BroadcastReceiver mBTReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                try {
                    // Created lazily in case discovery reports a device before onActivityResult
                    // has created the store.
                    if(btDevices == null)
                        btDevices = new ArrayAdapter<BluetoothDevice>(getApplicationContext(), android.R.layout.simple_list_item_1);

                    // getPosition relies on BluetoothDevice equality, which compares hardware
                    // addresses, so a bonded device seen again by discovery, or a device reported
                    // twice, is listed only once.
                    if (btDevices.getPosition(device)<0) {
                        btDevices.add(device);
                        mArrayAdapter.add(device.getName());
                        mArrayAdapter.notifyDataSetInvalidated();
                    }
                } catch(Exception ex) {
                    ex.fillInStackTrace();
                }
            }
        }
    };

    /**
     * Posted to the UI thread from the connect thread because the toast must be shown there; it
     * restarts the discovery that onclick cancelled before connecting.
     */
    private Runnable socketErrorRunnable = new Runnable() {
        @Override
        public void run() {
                // Show a toast
                Toast.makeText(getApplicationContext(), "No se pudo establecer conexión", Toast.LENGTH_SHORT).show();
                mBluetoothAdapter.startDiscovery();
        }
    };

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista);
        // Must run after setContentView, since the toolbar is looked up in the inflated layout.
        SetBack();
        clickenable = true;

        list = (ListView) findViewById(R.id.lista);
        ViewCompat.setNestedScrollingEnabled(list, true);
        // Row taps pass only the position; onclick resolves it against btDevices.
        list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
                onclick(position);
            }
        });

        progress = new ProgressDialog(this);
        progress.setMessage("Buscando dispositivos");

        // A non-zero status or any exception closes the activity before the receiver is
        // registered, which is why onDestroy tolerates an unregistered receiver.
        try{
            int status = initDevicesList();
            if(status != 0) {
                finish();
                return;
            }
        }
        catch(Exception ex)  {
            finish();
            return;
        }

        // Registered only after initDevicesList has created mArrayAdapter, because the receiver
        // adds names to it.
        IntentFilter btIntentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mBTReceiver, btIntentFilter);
    }

    private void SetBack(){
        final android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Dispositivos");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });
    }

    /**
     * Static so the caller can fetch the socket after this activity has finished with RESULT_OK.
     */
    public static BluetoothSocket getSocket() { return mbtSocket; }

    /**
     * Resets state left by an earlier instance or scan: closes any socket, stops discovery and
     * empties both lists, swallowing any failure so a refresh always continues.
     */
    private void flushData() {
        try {
            if(mbtSocket != null) {
                mbtSocket.close();
                mbtSocket = null;
            }
            if(mBluetoothAdapter != null)
                mBluetoothAdapter.cancelDiscovery();

            if(btDevices != null) {
                btDevices.clear();
                btDevices = null;
            }
            if(mArrayAdapter != null) {
                mArrayAdapter.clear();
                mArrayAdapter.notifyDataSetChanged();
                mArrayAdapter.notifyDataSetInvalidated();
                mArrayAdapter = null;
            }
            this.finalize();
        }
        catch(Exception ex) { }
        catch(Throwable th) { }
    }

    /**
     * Returns 0 when the enable request was launched, -1 when the device has no Bluetooth adapter
     * and -2 when the request could not be started; the list itself is filled later in
     * onActivityResult.
     */
    private int initDevicesList() {
        flushData();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "Bluetooth no soportado", Toast.LENGTH_LONG).show();
            return -1;
        }
        if(mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        // The fresh adapter is set on the ListView before any bonded-device result or broadcast
        // adds names to it.
        mArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simpleitems, R.id.text);
        list.setAdapter(mArrayAdapter);

        // The answer arrives in onActivityResult under REQUEST_ENABLE_BT.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        try {
            this.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

        }
        catch (Exception e) {
            return -2;
        }

        return 0;
    }

    /**
     * On an approved enable request the bonded devices are added first; an empty bonded set or a
     * refused request closes the activity with a toast. Discovery is started at the end for any
     * request code, so devices found in range follow the bonded ones in the list.
     */
    protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
        super.onActivityResult(reqCode, resultCode, intent);
        switch(reqCode)
        {
            case REQUEST_ENABLE_BT:
                if(resultCode == RESULT_OK) {
                    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                    try {
                        Set<BluetoothDevice> btDeviceList = pairedDevices;
                        if (btDeviceList.size() > 0) {
                            if(btDevices == null)
                                btDevices = new ArrayAdapter<BluetoothDevice>(getApplicationContext(), R.layout.simpleitems, R.id.text);

                            // Each device and its name are added at the same index in both lists,
                            // which onclick relies on.
                            for (BluetoothDevice device : btDeviceList) {
                                btDevices.add(device);
                                mArrayAdapter.add(device.getName());
                                mArrayAdapter.notifyDataSetInvalidated();
                            }
                        }
                        else {
                            Toast.makeText(this, "No se encontraron dispositivos", Toast.LENGTH_LONG).show();
                            this.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Ha ocurrido un error vuelva a intentar", Toast.LENGTH_LONG).show();
                        this.finish();
                    }
                }
                else {
                    Toast.makeText(this, "Ha ocurrido un error vuelva a intentar", Toast.LENGTH_LONG).show();
                    this.finish();
                }
                break;
        }

        mBluetoothAdapter.startDiscovery();
    }

    /**
     * Receives the tapped row's position, which indexes btDevices. Discovery is cancelled first
     * because an ongoing scan slows or disrupts a Bluetooth connection.
     */
    public void onclick(final int position) {
        if(clickenable) {
            clickenable = false;

            if (mBluetoothAdapter != null) {
                if(mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }

                progress.setMessage("Conectando a " + btDevices.getItem(position).getName());
                progress.show();

                // connect() blocks, so it runs off the UI thread; success sets RESULT_OK and
                // closes this activity, while an IOException closes the half-open socket,
                // re-enables taps and hides the dialog.
                Thread connectThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UUID uuid;
                            // A device that reports no service UUIDs is sent down the same failure
                            // path by throwing; otherwise the first UUID in its array is used for
                            // the RFCOMM service record.
                            if (btDevices.getItem(position).getUuids() == null)
                                throw new IOException("No UUID");
                            uuid = btDevices.getItem(position).getUuids()[0].getUuid();
                            mbtSocket = btDevices.getItem(position).createRfcommSocketToServiceRecord(uuid);
                            mbtSocket.connect();

                            progress.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        } catch (IOException e) {
                            runOnUiThread(socketErrorRunnable);

                            try { if (mbtSocket != null) mbtSocket.close(); } catch (IOException e1) { }
                            mbtSocket = null;
                            clickenable = true;
                            progress.dismiss();
                        }
                    }
                });

                connectThread.start();
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_actualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Refresh reruns initDevicesList, which clears both lists and asks again to enable Bluetooth,
     * so the list is rebuilt through onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                initDevicesList();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when onCreate finished before
        // registering, so that case is ignored.
        try { unregisterReceiver(mBTReceiver); } catch (IllegalArgumentException e) { }
    }
}
