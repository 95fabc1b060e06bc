/*
 * Placeholder tab page. newInstance stores the text in the argument bundle and onCreateView shows
 * it in a centred TextView, so the text survives when the system re-creates the fragment.
 */
package com.mivaza.wai;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 没有实际页面的tab，只显示文字
 */
public class TestFragment extends Fragment {
    private static final String KEY_CONTENT = "content";

    /**
     * Use this factory rather than the constructor; without arguments, getArguments returns null
     * in onCreateView.
     */
    public static TestFragment newInstance(String content) {
        TestFragment fragment = new TestFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setText(getArguments().getString(KEY_CONTENT));
        return text;
    }
}
