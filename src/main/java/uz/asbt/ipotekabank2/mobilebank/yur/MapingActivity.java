/*
 * Shows a map centred on one point with a titled marker, both taken from the intent extras: "geo"
 * holds latitude and longitude separated by a comma and "name" is the marker title. Any failure
 * inside the try block, such as a missing map fragment, unparsable numbers or fewer than two
 * parts, ends in an error dialog instead of a crash.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapingActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maping);
        String coord = getIntent().getExtras().getString("geo");
        String name = getIntent().getExtras().getString("name");
        // For example, "10.5, 20.25" splits into "10.5" and " 20.25", and trim removes the space
        // before parsing.
        String[] parts = coord.split(",");
        try{
            GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            LatLng position = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            // Zoom level 16 is passed to the camera update together with the parsed point.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
            map.addMarker(new MarkerOptions().position(position).title(name));
        }catch (Exception e){
            showAlertDialog(getString(R.string.mapping_app_error));
        }
    }

    /**
     * The OK button's listener is empty, so pressing it only dismisses the dialog; back also
     * closes it because it is cancelable.
     */
    public void showAlertDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
