/*
 * Inflates a page whose splash_click text opens GestureGuideActivity and then finishes the host
 * activity, so pressing back in the guide does not return to this page.
 */
package com.velvoro.stick.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvoro.stick.R;

public class Fragment3 extends Fragment {
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_3, container, false);
        TextView click = (TextView) rootView.findViewById(R.id.splash_click);
        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), GestureGuideActivity.class));
                getActivity().finish();
            }
        });
        return rootView;
    }
}
