/*
 * Fragment that shows a bundled HTML asset in a WebView, with a factory that stores the page index
 * in its arguments.
 */
package com.raltevex.recell.device.android.cellmd.gui.consumer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.raltevex.recell.device.android.cellmd.R;

public class ConsumerIntegrationFragment extends Fragment {

    public static final String ARG_PAGE = "ARG_PAGE";

	public static final String PATH_TO_INTEGRATION = "file:///android_asset/integration.html";

    public static ConsumerIntegrationFragment newInstance(int page){
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        ConsumerIntegrationFragment fragment = new ConsumerIntegrationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_integration, container, false);
		WebView webView = (WebView) rootView.findViewById(R.id.webView);
		webView.loadUrl(PATH_TO_INTEGRATION);

        return rootView;
    }
}
