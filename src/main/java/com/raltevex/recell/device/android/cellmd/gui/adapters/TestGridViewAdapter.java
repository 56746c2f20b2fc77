/*
 * Shows tests as a grid of buttons, each with the test's icon, its name, and a background picked
 * from that test's latest result in the given result container. getView reuses a cell's holder
 * when the grid hands back a recycled view. The holder is also the click listener, so tapping a
 * button runs whichever test is bound to that cell at that moment.
 */
package com.raltevex.recell.device.android.cellmd.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestResultContainer;
import com.raltevex.recell.device.android.cellmd.R;

import java.util.List;

public class TestGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<Test> tests;
    private TestResultContainer resultContainer;

    public TestGridViewAdapter(Context context, List<Test> tests, TestResultContainer resultContainer){
        this.context = context;
        this.tests = tests;
        this.resultContainer = resultContainer;
    }

    @Override
    public int getCount() {
        return tests.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Test test = tests.get(position);
        TestButtonHolder holder;

        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.test_button, null);

            // The holder is created only for a fresh view and stored as its tag, so later binds
            // fetch it back instead of looking up the child views again.
            holder = new TestButtonHolder(convertView, test);
            convertView.setTag(holder);

        }else{
            holder = (TestButtonHolder) convertView.getTag();
            // A recycled view still points at its previous test, so the holder must be moved to
            // the new one or a tap would run the test that used to sit in this cell.
            holder.test = test;
        }

        holder.icon.setImageDrawable(test.getIconImage());
        holder.icon.setBackgroundResource(getResultDrawable(test));
        holder.nameText.setText(test.getName());

        return convertView;
    }

    /**
     * Looks up the latest result by the test's identifier. A user result of PASS gives the pass
     * background and FAIL gives the fail background, while any other user result, or no result at
     * all, gives the plain button.
     */
    private int getResultDrawable(Test test){
        TestResult result = resultContainer.getLatestTestResult(test.getIdentifier());
        if(result != null){
            switch(result.getUserExecutionResult()){
                case PASS:
                    return R.drawable.test_button_pass;
                case FAIL:
                    return R.drawable.test_button_fail;
                default:
                    return R.drawable.test_button;
            }
        }else
            return R.drawable.test_button;
    }

    class TestButtonHolder implements View.OnClickListener {
        ImageView icon;
        TextView nameText;
        Test test;

        public TestButtonHolder(View view, Test test){
            icon = view.findViewById(R.id.testImage);
            nameText = view.findViewById(R.id.testText);
            this.test = test;

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // When the result container holds no test sessions yet, one is created first; then the
            // test is run and its result saved through the shared run controller.
            if(ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getTestSessions().isEmpty())
                ProDiagnosticsCore.getInstance().getTestRunController().createNewTestSession();

            ProDiagnosticsCore.getInstance().getTestRunController().runTestSaveResult(test);
        }
    }
}
