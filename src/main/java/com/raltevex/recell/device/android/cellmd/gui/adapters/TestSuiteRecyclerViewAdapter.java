/*
 * Lists test suites as expandable cards, pairing each suite with the container at the same
 * position in a parallel list. Binding a card keeps only the container's tests that the device
 * descriptor supports, fills the title and description from string keys built on the suite name,
 * sets a summary status icon, and hands the filtered tests to a fresh TestGridViewAdapter for the
 * inner grid. Which cards are open is kept in a position-keyed sparse array that both the bind
 * step and the card's click handler read and write, so recycled views come back in the right
 * state. The RecyclerView captured on attach is used to scroll a newly opened card into view.
 */
package com.raltevex.recell.device.android.cellmd.gui.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestResultContainer;
import com.raltevex.prodiagnosticscore.framework.test.container.TestContainer;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.recell.device.android.cellmd.R;
import com.raltevex.recell.device.android.cellmd.gui.views.StaticGridView;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class TestSuiteRecyclerViewAdapter extends RecyclerView.Adapter<TestSuiteRecyclerViewAdapter.ViewHolder>{
    private Context context;
    private List<TestSuite> suites;
    private List<TestContainer> containers;
    private TestResultContainer resultContainer;
    private RecyclerView recyclerView;
    /**
     * Maps adapter position to whether that card is expanded; a position never stored reads as
     * collapsed.
     */
    private SparseBooleanArray expandedStates;

    /**
     * suites and containers are read by the same index, so containers needs at least as many
     * entries as suites, which alone sets the item count.
     */
    public TestSuiteRecyclerViewAdapter(Context context, List<TestSuite> suites, List<TestContainer> containers, TestResultContainer resultContainer){
        this.context = context;
        this.suites = suites;
        this.containers = containers;
        this.resultContainer = resultContainer;
        this.expandedStates = new SparseBooleanArray();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView){
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the click handler can scroll to a card after it opens.
        this.recyclerView = recyclerView;
    }

    @Override
    public TestSuiteRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_suite_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final TestSuiteRecyclerViewAdapter.ViewHolder holder, final int position) {
        final TestSuite suite = suites.get(position);
        TestContainer container = containers.get(position);

        // Only device-supported tests are counted in the subtitle, shown in the grid and used for
        // the status icon.
        List<Test> tests = new ArrayList<>();
        for(Test test : container.getTests()){
            if(DeviceDescriptorManager.getInstance().getDeviceDescriptor().isTestSupported(test))
                tests.add(test);
        }

        String name = suite.getName();
        holder.iconImage.setImageDrawable(ProDiagnosticsCore.getInstance().getImageAtPath(suite.getIconPath()));
        // Keys are built on the suite name, so a suite named audio reads audio_name here and
        // audio_description below.
        holder.titleText.setText(ProDiagnosticsCore.getInstance().getStringResourceFromKey(name + "_name"));
        holder.secondaryTitleText.setText(String.format(context.getString(R.string.testing_number_tests), tests.size()));
        holder.descriptionText.setText(ProDiagnosticsCore.getInstance().getStringResourceFromKey(name + "_description"));

        // The stored state is applied without animation, so a recycled card snaps to its new
        // position's state instead of animating from the old one.
        if(expandedStates.get(position, false)){
            holder.clickableContent.setBackgroundColor(ContextCompat.getColor(context, R.color.card_grey_background));
            holder.expandableLayout.setExpanded(true, false);
            holder.runAllButton.setVisibility(View.VISIBLE);
        }else{
            holder.clickableContent.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.expandableLayout.setExpanded(false, false);
            holder.runAllButton.setVisibility(View.GONE);
        }

        int resultDrawable = getOverallStatusIcon(tests);
        if(resultDrawable > 0)
            holder.resultImage.setImageDrawable(ContextCompat.getDrawable(context, resultDrawable));
        else
            holder.resultImage.setImageDrawable(null);

        // A new grid adapter is built on every bind, so the grid shows results as of the last bind
        // of this card.
        TestGridViewAdapter adapter = new TestGridViewAdapter(context, tests, resultContainer);
        holder.gridView.setAdapter(adapter);
    }

    /**
     * Returns the fail icon as soon as any test's latest user result is FAIL. Otherwise, a test
     * with no result or with a result other than PASS marks the suite unfinished and gives the
     * expand arrow, and only all-PASS gives the pass icon. For [PASS, none, PASS] the arrow is
     * returned, and for [none, FAIL] the fail icon. An empty list skips the loop and gives the
     * pass icon.
     */
    private int getOverallStatusIcon(List<Test> tests){
        boolean notCompleted = false;

        for(Test test : tests){
            TestResult result = resultContainer.getLatestTestResult(test.getIdentifier());

            if(result != null){
                switch(result.getUserExecutionResult()){
                    case PASS:
                        break;
                    case FAIL:
                        return R.drawable.status_fail;
                    default:
                        notCompleted = true;
                }
            }else{
                notCompleted = true;
            }
        }

        if(notCompleted)
            return R.drawable.arrow_expand;
        else
            return R.drawable.status_pass;
    }

    @Override
    public int getItemCount() {
        return suites.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconImage;
        ImageView resultImage;
        TextView runAllButton;
        TextView titleText;
        TextView secondaryTitleText;
        TextView descriptionText;
        RelativeLayout clickableContent;
        ExpandableLayout expandableLayout;
        StaticGridView gridView;

        ViewHolder(View v){
            super(v);
            iconImage = v.findViewById(R.id.iconImageView);
            resultImage = v.findViewById(R.id.resultImageView);
            runAllButton = v.findViewById(R.id.runAllTestsButton);
            titleText = v.findViewById(R.id.titleTextView);
            secondaryTitleText = v.findViewById(R.id.secondaryTitleTextView);
            descriptionText = v.findViewById(R.id.descriptionTextView);
            clickableContent = v.findViewById(R.id.clickableContent);
            expandableLayout = v.findViewById(R.id.expandableContent);
            gridView = v.findViewById(R.id.gridView);

            clickableContent.setOnClickListener(this);

            // Runs the whole container at this card's current position, not the filtered list
            // shown in the grid.
            runAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TestContainer container = containers.get(getAdapterPosition());
                    ProDiagnosticsCore.getInstance().getTestRunController().runTests(container);
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Read before toggling and captured for the delayed scroll; expandedStates is keyed by
            // this position.
            final int position = getAdapterPosition();

            // Expand the content
            expandableLayout.toggle();
            if(expandableLayout.isExpanded()){
                clickableContent.setBackgroundColor(ContextCompat.getColor(context, R.color.card_grey_background));
                runAllButton.setVisibility(View.VISIBLE);
                expandedStates.put(position, true);

                // Give the layout time to finish expanding before scrolling to it
                Handler handler = new Handler();
                // The Handler is created here on the UI thread, so after 350 ms the scroll also
                // runs on that thread.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        recyclerView.smoothScrollToPosition(position);
                    }
                }, 350);
            }else{
                clickableContent.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                runAllButton.setVisibility(View.GONE);
                expandedStates.put(position, false);
            }
        }
    }

    /**
     * Returns the adapter's own array, not a copy, so changes made through it alter how cards are
     * bound next.
     */
    public SparseBooleanArray getSelectedState(){
        return expandedStates;
    }
}
