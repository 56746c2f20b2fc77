/*
 * Fills a device information screen with the model, OS release, IMEI, SIM state, battery state and
 * SD card free space. Most values are read once in onCreateView. Battery values update through a
 * receiver that is registered there and unregistered in onDestroyView. SD card views update
 * through ExternalStorage listener callbacks, which are added in onAttach and onCreateView and
 * removed in onDetach. The phone-state permission is requested in onCreate, and if it is granted,
 * onRequestPermissionsResult fills in the IMEI.
 */
package com.raltevex.prodiagnosticscore.gui.bbre;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.gui.views.BatteryImageView;
import com.raltevex.prodiagnosticscore.tests.BatteryHealthTest;
import com.raltevex.prodiagnosticscore.utils.ExternalStorage;
import com.raltevex.prodiagnosticscore.utils.IMEIMEIDUtils;
import com.raltevex.prodiagnosticscore.utils.SIMUtils;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BBREInfosFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BBREInfosFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BBREInfosFragment extends Fragment implements ExternalStorage.ExternalStorageListener {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * The SD card views are kept as fields because onExternalStorageChanged updates them outside
     * onCreateView.
     */
    private TextView sdCardTitleView;

    private TextView sdCardDetailsView;

    private ProgressBar sdCardProgressBar;

    /**
     * Kept so onDestroyView can unregister it; it is null whenever no receiver is registered.
     */
    private BroadcastReceiver batteryReceiver;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BBREInfosFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static BBREInfosFragment newInstance(String param1, String param2) {
        // The strings go into the arguments bundle, which onCreate reads back and which stays with
        // the fragment when it is re-created.
        BBREInfosFragment fragment = new BBREInfosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so parameters
     * travel only in the arguments.
     */
    public BBREInfosFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The request is answered asynchronously in onRequestPermissionsResult, which does not
        // check the request code 1 used here.
        if ( ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED ) {
            requestPermissions(new String[]{ Manifest.permission.READ_PHONE_STATE }, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate( R.layout.fragment_bbreinfos, container, false );

        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        TextView modelTitleView = (TextView) view.findViewById( R.id.infos_model_title );
        TextView modelDetailsView = (TextView) view.findViewById( R.id.infos_model_details );
        modelTitleView.setText( deviceDescriptor.getCommercialName() );
        modelDetailsView.setText( deviceDescriptor.getModelNumber() );

        TextView osDetailsView = (TextView) view.findViewById( R.id.infos_os_details );
        osDetailsView.setText( Build.VERSION.RELEASE );

        TextView imeiDetailsView = (TextView) view.findViewById( R.id.infos_imei_details );
        // The permission is checked again because the request from onCreate may still be
        // unanswered when the view is built.
        if ( ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE ) == PackageManager.PERMISSION_GRANTED ) {
            imeiDetailsView.setText( IMEIMEIDUtils.getDeviceId( 0 ) );
        } else {
            imeiDetailsView.setText( "Please allow BBRE the Phone permission in order to show your IMEI." );
            RelativeLayout layout = (RelativeLayout) view.findViewById( R.id.infos_imei_relativelayout );
            // Only without the permission does tapping the IMEI row open this app's page in system
            // settings, where the permission can be granted.
            layout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    Intent intent = new Intent();
                    intent.setAction( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                    // A "package" URI naming this app tells the settings screen which app's
                    // details to show.
                    Uri uri = Uri.fromParts( "package", getActivity().getPackageName(), null );
                    intent.setData( uri );
                    getActivity().startActivity( intent );
                }
            } );
        }

        RelativeLayout powerRelativeLayout = (RelativeLayout) view.findViewById( R.id.infos_power_relativelayout );
        powerRelativeLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Tapping the power row opens the system battery usage screen.
                Intent intent = new Intent( Intent.ACTION_POWER_USAGE_SUMMARY );
                BBREInfosFragment.this.startActivity( intent );
            }
        } );

        // These are final so the anonymous receiver below can capture them.
        final TextView powerTitleView = (TextView) view.findViewById( R.id.infos_power_title );
        final BatteryImageView batteryImageView = (BatteryImageView) view.findViewById( R.id.batteryImageView );
        final TextView batteryTextView = ( TextView )view.findViewById( R.id.batteryTextView );
        batteryImageView.setLowLevelColor( Color.parseColor( "#FF6C9BC8" ) );
        batteryImageView.setLevelColor( Color.parseColor( "#FF6C9BC8" ) );
        final LinearLayout powerHealthLayout = (LinearLayout) view.findViewById( R.id.infos_power_health );

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once and the battery views fill without waiting for a change.
        IntentFilter ifilter = new IntentFilter( Intent.ACTION_BATTERY_CHANGED );
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive( Context context, Intent intent ) {
                // Broadcasts can arrive after the fragment has been removed, when getActivity()
                // and its resources are no longer usable.
                if( ! BBREInfosFragment.this.isAdded() )
                    return;
                // Are we currently charging?
                int iStatus = intent.getIntExtra( BatteryManager.EXTRA_STATUS, -1 );

                powerTitleView.setText( BatteryHealthTest.getBatteryCharge( getActivity(), iStatus ) );

                int health = intent.getIntExtra( BatteryManager.EXTRA_HEALTH, -1 );
                // Any health other than good, including -1 when the extra is absent, shows the red
                // dot.
                if( health != BatteryManager.BATTERY_HEALTH_GOOD ) {
                    powerHealthLayout.setBackgroundResource( R.drawable.red_dot );
                } else {
                    powerHealthLayout.setBackgroundResource( R.drawable.green_dot );
                }

                int level = intent.getIntExtra( BatteryManager.EXTRA_LEVEL, 0 );
                int scale = intent.getIntExtra( BatteryManager.EXTRA_SCALE, 0 );
                // Integer division truncates, e.g. level 45 and scale 50 give 90, and level 33 and
                // scale 70 give 3300 / 70 = 47.
                int batteryPercent = level * 100 / scale;
                batteryImageView.setBatteryLevel( batteryPercent );
                // The doubled percent sign prints a literal "%", so 90 shows as "90%".
                batteryTextView.setText( String.format( "%d%%", batteryPercent ) );
            }
        };
        // The receiver is registered on the activity, so onDestroyView must unregister it from
        // that same activity.
        getActivity().registerReceiver( batteryReceiver, ifilter );


        TextView simDetailsView = (TextView) view.findViewById( R.id.infos_sim_details );
        simDetailsView.setText( SIMUtils.getSIMState() );

        sdCardTitleView = (TextView) view.findViewById( R.id.infos_sd_title );
        sdCardDetailsView = (TextView) view.findViewById( R.id.infos_sd_details );
        sdCardProgressBar = (ProgressBar) view.findViewById( R.id.infos_sd_progressBar );
        // Calling the callback right after registering shows the current SD card state instead of
        // waiting for the first change.
        ExternalStorage.getInstance().addListener( this );
        onExternalStorageChanged();


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Clearing the field after unregistering stops a second call from unregistering again,
        // which would throw IllegalArgumentException.
        if( batteryReceiver != null ) {
            getActivity().unregisterReceiver( batteryReceiver );
            batteryReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onExternalStorageChanged() {
        // Storage callbacks can come while the fragment is not attached, when getString and the
        // views cannot be used.
        if( ! isAdded() )
            return;

        // check SD card state and adjust layout
        boolean isExternalStorageReadyForFusion = ExternalStorage.getInstance().isSdCardMounted();
        // When a card is mounted, a progress bar shows its available space as a percent; otherwise
        // the text view shows the sim_card_test_absent string.
        if( isExternalStorageReadyForFusion ) {
            sdCardDetailsView.setVisibility( View.GONE );
            sdCardProgressBar.setVisibility( View.VISIBLE );
            sdCardProgressBar.setProgress( ExternalStorage.getInstance().getSdCardSizeAvailablePercent() );
        } else {
            sdCardDetailsView.setVisibility( View.VISIBLE );
            sdCardProgressBar.setVisibility( View.GONE );
            sdCardDetailsView.setText( getString( R.string.sim_card_test_absent ) );
        }
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is added here and removed in onDetach, so callbacks follow the attach
        // lifetime.
        ExternalStorage.getInstance().addListener( this );
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        ExternalStorage.getInstance().removeListener( this );
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href="http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        // An empty result array, as when the request is cancelled, changes nothing on screen.
        if( grantResults.length > 0 ) {
            boolean allPermissionsGranted = true;
            // A single denied entry is enough to leave the IMEI text unchanged.
            for( int i = 0; i < grantResults.length; i++ ) {
                if( grantResults[ i ] != PackageManager.PERMISSION_GRANTED )
                    allPermissionsGranted = false;
            }
            // On a full grant the IMEI text is replaced in place; the settings click listener set
            // in onCreateView stays on the row.
            if( allPermissionsGranted ) {
                ( (TextView) getView().findViewById( R.id.infos_imei_details ) ).setText( IMEIMEIDUtils.getDeviceId( 0 ) );
            }
        }
    }
}
