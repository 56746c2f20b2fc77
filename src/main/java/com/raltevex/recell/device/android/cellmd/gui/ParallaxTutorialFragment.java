/*
 * Tutorial page built from a background drawable, four stacked image layers and a description.
 * newInstance packs the drawable ids and the text into the argument bundle. onCreate reads them
 * back into fields, and onCreateView inflates the layout and applies each value to its view.
 * Because the values travel in the arguments, the platform can recreate the fragment with the same
 * content.
 */
package com.raltevex.recell.device.android.cellmd.gui;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltevex.recell.device.android.cellmd.R;

public class ParallaxTutorialFragment extends Fragment
{
    /**
     * These fields are filled in onCreate and read in onCreateView, so they depend on onCreate
     * running first.
     */
    private int layer4ResId;
    private int layer3ResId;
    private int layer2ResId;
    private int layer1ResId;
    private int backgroundResId;
    private String description;

    public static ParallaxTutorialFragment newInstance(@DrawableRes int background, @DrawableRes int layer1,
                                                       @DrawableRes int layer2, @DrawableRes int layer3,
                                                       @DrawableRes int layer4, String description)
    {
        ParallaxTutorialFragment parallaxTutorialFragment = new ParallaxTutorialFragment();

        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate. A key renamed on only one side leaves
        // that field at its default value.
        args.putInt("bgId", background);
        args.putInt("layer1Id", layer1);
        args.putInt("layer2Id", layer2);
        args.putInt("layer3Id", layer3);
        args.putInt("layer4Id", layer4);
        args.putString("description", description);
        parallaxTutorialFragment.setArguments(args);

        return parallaxTutorialFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments, every field keeps its default: 0 for the drawable ids and null for
        // the description.
        if (getArguments() != null)
        {
            backgroundResId = getArguments().getInt("bgId");
            layer1ResId = getArguments().getInt("layer1Id");
            layer2ResId = getArguments().getInt("layer2Id");
            layer3ResId = getArguments().getInt("layer3Id");
            layer4ResId = getArguments().getInt("layer4Id");
            description = getArguments().getString("description");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_tutorial_parallax, container, false);

        // The background goes on the container layout, while the four layers go into separate
        // image views found by their ids.
        ConstraintLayout backgroundLayout = (ConstraintLayout) rootView.findViewById(R.id.container);
        backgroundLayout.setBackground(ContextCompat.getDrawable(getContext(), backgroundResId));

        ImageView layer1ImageView = (ImageView) rootView.findViewById(R.id.layer1ImageView);
        layer1ImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), layer1ResId));

        ImageView layer2ImageView = (ImageView) rootView.findViewById(R.id.layer2ImageView);
        layer2ImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), layer2ResId));

        ImageView layer3ImageView = (ImageView) rootView.findViewById(R.id.layer3ImageView);
        layer3ImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), layer3ResId));

        ImageView layer4ImageView = (ImageView) rootView.findViewById(R.id.layer4ImageView);
        layer4ImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), layer4ResId));

        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.descriptionTextView);
        // With no arguments the description is null and the text view shows nothing.
        descriptionTextView.setText(description);

        return rootView;
    }
}
