// Stand-in for the image preview library: one page, an ImageView that the app's loader fills from the "url" argument.
package com.previewlibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PreviewPageFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getContext());
        ZoomMediaLoader.getInstance().getLoader().displayImage(getArguments().getString("url"), imageView);
        return imageView;
    }
}
