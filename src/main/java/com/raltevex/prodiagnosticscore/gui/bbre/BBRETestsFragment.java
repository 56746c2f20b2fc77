/*
 * Lists the configured test suites under one header, then a second header and a single entry that
 * opens the test chooser. A tap on a suite hands that suite's test container to the run
 * controller, and a tap on the last row starts BBRETestChooserActivity.
 */
package com.raltevex.prodiagnosticscore.gui.bbre;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.test.container.TestContainer;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.gui.adapters.BBRETestsFragmentAdapter;
import com.raltevex.prodiagnosticscore.gui.dummy.DummyContent;

import java.io.IOException;

public class BBRETestsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * These are the argument keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;
    private AbsListView listView;
    private BBRETestsFragmentAdapter adapter;
    private OnFragmentInteractionListener listener;

    /**
     * Packs both strings into the arguments bundle, so they survive when the system recreates the
     * fragment.
     */
    public static BBRETestsFragment newInstance(String param1, String param2) {
        BBRETestsFragment fragment = new BBRETestsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    public BBRETestsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }

        // The adapter is created once here and filled in onCreateView.
        adapter = new BBRETestsFragmentAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bbretests, container, false);

        listView = (AbsListView) view.findViewById(R.id.bbreTestsListView);

        // Row order is: index 0 is a header, the suites follow in collection order, then a second
        // header, and the chooser entry comes last. With three suites the rows are header 0,
        // suites 1 to 3, header 4 and chooser 5.
        adapter.addSectionHeaderItem(getString(R.string.test_suites));

        for (TestSuite testSuite : TestSuiteCollectionManager.getInstance().getTestSuiteCollection().getTestSuites()) {
            adapter.addItem(testSuite.getIconPath(), testSuite.getName());
        }

        adapter.addSectionHeaderItem(getString(R.string.test_chooser));
        // The chooser entry uses a fixed asset path for its icon instead of a suite's icon path.
        adapter.addItem("images/test_suite_icons/test_suite_icon_test_chooser.png", getString(R.string.choose_a_test));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (adapter.getItemViewType(position)) {
            // Corresponds to Item Type
            case 0: // Item
                // The chooser entry is always the last row, so it is recognized by position alone;
                // with three suites, that is position 5 of a count of 6.
                if (position == adapter.getCount() - 1) {
                    // Launch the TestChooser if the final item has been selected
                    getActivity().startActivity(new Intent(getActivity(), BBRETestChooserActivity.class));
                } else {
                    try {
                        // Subtracting one skips the leading header, so row 1 selects suite 0. The
                        // second header sits after all the suites and is not a view type 0 row, so
                        // it never reaches this line.
                        TestContainer testContainer = TestSuiteCollectionManager.getInstance().getTestSuiteCollection().getTestSuite(position - 1).getTestContainer();
                        ProDiagnosticsCore.getInstance().getTestRunController().runTests(testContainer);
                    } catch (IOException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                }
                break;
        }

        if (listener != null) {
            listener.onFragmentInteraction(DummyContent.ITEMS.get(position).id);
        }
    }

    /**
     * Sets the text only when the list's empty view is a TextView; any other empty view is left
     * unchanged.
     */
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = listView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * Callback for the host, passed the id of the DummyContent.ITEMS entry found at the tapped
     * position.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }
}
