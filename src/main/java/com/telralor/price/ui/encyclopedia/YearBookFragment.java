/*
 * Shows a vertical list of year-book entries from get_stamp_year_book_list. createView starts the
 * request, and the callback then gives the RecyclerView its layout manager, adapter, divider and
 * click handler. Until a reply arrives the list has no adapter. yearBooks backs the adapter, and a
 * tap shows a toast with the entry's one-based position.
 */
package com.telralor.price.ui.encyclopedia;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.FragmentRoot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YearBookFragment extends FragmentRoot {
    private View rootView;
    /**
     * Backing list of the adapter. It is cleared before the request, and the callback adds nothing
     * to it.
     */
    private List<YearBookFragment.YearBookItem> yearBooks = new ArrayList<>();

    public YearBookFragment() {
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_year_book, container, false);
        this.loadYearBooks();
        return this.rootView;
    }

    @Override
    public void onVisibilityChange(int visible) {
    }

    private void loadYearBooks() {
        // Captured by the callback, which sets the list up only after the reply, whether it
        // succeeded or failed.
        final RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(R.id.mRVYearBook);
        this.yearBooks.clear();
        String url = String.format("%s/stamp/get_stamp_year_book_list", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 0);
        // Sent without parameters. isActive ties the callback to the fragment's own state.
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return YearBookFragment.this.isActive();
            }

            @Override
            public void onResult(Object userData, String rawData, JSONObject json, boolean bStatusSucc) {
                if (bStatusSucc) {
                    try {
                        // get throws JSONException when "items" is missing; that is caught and
                        // printed below. A value that is not an array fails the cast instead.
                        JSONArray secArray = (JSONArray) json.get("items");
                        if (secArray != null && secArray.length() > 0) {
                            // Entries are read but not yet added to the list.
                            for (int i = 0; i < secArray.length(); ++i) {
                                YearBookFragment.YearBookItem item = new YearBookFragment.YearBookItem();
                                JSONObject stampObj = secArray.getJSONObject(i);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on success and failure alike, so the list gets an adapter whenever onResult
                // runs.
                LinearLayoutManager manager = new LinearLayoutManager(YearBookFragment.this.getActivity());
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(manager);
                // The adapter wraps yearBooks itself, which was cleared before the request.
                final BaseQuickAdapter adapter = new YearBookFragment.YearBookAdapter(R.layout.list_item_year_book, YearBookFragment.this.yearBooks);
                recyclerView.setAdapter(adapter);
                recyclerView.addItemDecoration(new DividerItemDecoration(YearBookFragment.this.getActivity(), DividerItemDecoration.VERTICAL));
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                        // The message counts from one: position 0 reads as entry 1.
                        Toast.makeText(YearBookFragment.this.getActivity(), "点击了第" + (position + 1) + "条条目", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Has no fields. The instances made in the parsing loop are not kept.
     */
    class YearBookItem {
        YearBookItem() {
        }
    }

    /**
     * Its convert binds nothing, so each row shows list_item_year_book exactly as inflated.
     */
    class YearBookAdapter extends BaseQuickAdapter<YearBookFragment.YearBookItem, BaseViewHolder> {
        public YearBookAdapter(@LayoutRes int layoutResId, @Nullable List<YearBookFragment.YearBookItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, YearBookFragment.YearBookItem item) {
        }
    }
}
