/*
 * Lists forty bundled font file names and hands the tapped one to FontSelector.selectFont.
 * onCreateView refills the list and backs a FontListAdapter with it. It then uses the same list to
 * map a tapped row's position back to its file name.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import unnamed.FontListAdapter;
import unnamed.FontSelector;

public class ImageOneFragment extends Fragment {

    /**
     * Shared by the adapter and the click listener, so a row's position indexes straight into it.
     */
    public ArrayList<String> fontFileNames = new ArrayList<>();
    public ListView gridView;

    /**
     * Empty public constructor, which the platform needs to re-create the fragment, for example
     * after a configuration change.
     */
    public ImageOneFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bgeraser_e, container, false);

        // Cleared because onCreateView runs again each time the view is re-created; without it the
        // field would collect duplicate entries.
        fontFileNames.clear();


        // Names are kept exactly as written, including the upper-case .TTF and the .otf endings,
        // since they are passed on unchanged.
        fontFileNames.add("font1.ttf");
        fontFileNames.add("font2.ttf");
        fontFileNames.add("font3.ttf");
        fontFileNames.add("font4.ttf");
        fontFileNames.add("font5.ttf");
        fontFileNames.add("font6.ttf");
        fontFileNames.add("font7.ttf");
        fontFileNames.add("font8.ttf");
        fontFileNames.add("font9.TTF");
        fontFileNames.add("font10.ttf");
        fontFileNames.add("font11.ttf");
        fontFileNames.add("font12.ttf");
        fontFileNames.add("font13.ttf");
        fontFileNames.add("font14.ttf");
        fontFileNames.add("font15.ttf");
        fontFileNames.add("font16.ttf");
        fontFileNames.add("font17.ttf");
        fontFileNames.add("font18.ttf");
        fontFileNames.add("font19.ttf");
        fontFileNames.add("font20.TTF");
        fontFileNames.add("font21.ttf");
        fontFileNames.add("font22.otf");
        fontFileNames.add("font23.TTF");
        fontFileNames.add("font24.ttf");
        fontFileNames.add("font25.ttf");
        fontFileNames.add("font26.ttf");
        fontFileNames.add("font27.ttf");
        fontFileNames.add("font28.ttf");
        fontFileNames.add("font29.ttf");
        fontFileNames.add("font30.ttf");
        fontFileNames.add("font31.ttf");
        fontFileNames.add("font32.ttf");
        fontFileNames.add("font33.otf");
        fontFileNames.add("font34.TTF");
        fontFileNames.add("font35.TTF");
        fontFileNames.add("font36.ttf");
        fontFileNames.add("font37.ttf");
        fontFileNames.add("font38.TTF");
        fontFileNames.add("font39.ttf");
        fontFileNames.add("font40.ttf");

        FontListAdapter fontAdapter = new FontListAdapter(getActivity(), fontFileNames);
        gridView = (ListView) rootView.findViewById(R.id.grid);
        gridView.setAdapter(fontAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the file name is passed on; nothing in this fragment changes after a tap.
                FontSelector.selectFont(fontFileNames.get(position));

            }
        });

        return rootView;
    }
}
