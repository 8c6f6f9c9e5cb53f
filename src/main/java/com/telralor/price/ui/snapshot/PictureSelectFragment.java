/*
 * Scans the public DCIM and Pictures folders recursively each time the view is made and shows the
 * found images in a grid. The same paths list backs the adapter and the click handler, so a tapped
 * position maps straight to its file. The title bar is set up in createView, and
 * onVisibilityChange does nothing.
 */
package com.telralor.price.ui.snapshot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.ImageHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the pictures in the device's DCIM and Pictures folders. Tapping one returns its path under
 * "SelectPicKey" as the activity result.
 */
public class PictureSelectFragment extends FragmentRoot {
    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("选择图片");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);

        // The field outlives the view, so without this a recreated view would list every picture
        // twice.
        paths.clear();
        // The scan runs synchronously here, before the grid is built, so the grid sees the full
        // list.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

        GridView grid = (GridView) inflater.inflate(R.layout.fragment_picture_select, container, false);
        grid.setAdapter(new ArrayAdapter<String>(getActivity(), 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                // Every cell is an ImageView 240 pixels tall that fills its column. A recycled
                // view is reused with its settings reapplied.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageHelper.displayImage("file://" + getItem(position), view, true);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The caller reads the chosen absolute path from this extra of the result.
                data.putExtra("SelectPicKey", paths.get(position));
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        return grid;
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, which ends that branch without
        // an error.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-cased, so .JPG and .Png match too. Files with any other extension are skipped.
            String name = file.getName().toLowerCase();
            // Recurses into every subfolder, hidden ones included. The order follows listFiles,
            // which does not sort.
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    public void onVisibilityChange(int mode) {
    }
}
