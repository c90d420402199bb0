/*
 * Shows the data an OnuStatusPresenter produces as a key-value list, in the same layout and list
 * view as the port statistics screen. The fragment lifecycle sets it up in order. onCreateView
 * stores the inflated root, onViewCreated binds a KeyValueAdapter to a new items list, and
 * onActivityCreated creates the presenter with this fragment as its view. showItems swaps the list
 * contents and notifies the adapter. lazyLoad runs the presenter when loading is requested and
 * stops it when it is not.
 */
package com.ralvivan.function.newonu.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.ralvivan.function.newonu.OnuBaseFragment;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LinkDetailFragment extends OnuBaseFragment implements StatusContract.StatusListView {

    private static final String TAG = LinkDetailFragment.class.getName();
    private ListView listView = null;
    private KeyValueAdapter adapter = null;
    private List<Map<String, Object>> items = null;
    private StatusContract.StatusPresenter presenter;
    private View rootView = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_onustatus_link, container, false);


        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }


    @Override
    public void setPresenter(StatusContract.StatusPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showItems(List<Map<String, Object>> datas) {

        // This guard ignores null data and any call made before onViewCreated has created items
        // and the adapter.
        if (datas != null && items != null) {
            items.clear();
            items.addAll(datas);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        listView = (ListView) rootView.findViewById(R.id.lv_onustatus_link);
        // The list is created here, not in onCreateView. The adapter wraps this exact instance, so
        // the list must never be reassigned while the adapter is bound to it.
        items =  new ArrayList<Map<String, Object>>();
        adapter = new KeyValueAdapter(getActivity(), items);
        listView.setAdapter(adapter);

        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        new OnuStatusPresenter(this, getActivity());

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected void lazyLoad(boolean isLazyLoad) {
        if(isLazyLoad){

            showWaitDialog(R.string.optical_loading);
            if (presenter == null){
                return;
            }
            // This runs only after a presenter has been supplied through setPresenter.
            presenter.start();
        }
        else{
            presenter.stop();
        }
    }


}
