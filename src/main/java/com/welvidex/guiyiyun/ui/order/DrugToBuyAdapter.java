/*
 * Displays a list of drugs to buy as rows with an image, name, specification, company, count,
 * price and a checkbox. The constructor copies the list, marks every drug id as checked, and
 * builds an image loader. getView creates or reuses a row, keeping its child views in a ViewHolder
 * stored as the row's tag, then bindView fills it. Callers toggle rows with setChecked and read
 * the selection through getSetCheckedId, which hands back the adapter's own set. The price comes
 * from the list passed to setDurgsPrices in consult mode, or from each drug's unit price
 * otherwise, and mType decides whether the checkbox and price are shown.
 */
package com.welvidex.guiyiyun.ui.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.welvidex.appclient.AppClient;
import com.welvidex.appclient.app.DrugPrices;
import com.welvidex.appclient.app.DrugToBuy;
import com.welvidex.guiyiyun.GopharApplication;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.BitmapCacheUtil;
import com.welvidex.guiyiyun.common.FormatUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DrugToBuyAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mcontext;
    private ArrayList<DrugToBuy> drugToByList;
    private AppClient appClient;
    private Set<Long> checkedIds;// used to record which item is selected
    private ImageLoader imageLoader;
    private List<DrugPrices> pricesList = new ArrayList<>();
    private boolean isCanSelect = true;
    private boolean isConsult = true;
    private int mType;

    /**
     * constructor, works on a clone of the list and starts with every item checked
     * @param context
     * @param list
     * @param appClient
     */
    public DrugToBuyAdapter(Context context, ArrayList<DrugToBuy> list, AppClient appClient, boolean canBeSelected, int type) {
        mInflater = LayoutInflater.from(context);
        mcontext = context;
        // ArrayList.clone copies only the list, so later changes to the caller's list don't reach
        // the adapter, but the DrugToBuy objects are shared.
        this.drugToByList = (ArrayList<DrugToBuy>) list.clone();
        this.appClient = appClient;
        this.isCanSelect = canBeSelected;
        this.checkedIds = new HashSet<Long>();
        this.mType = type;

        // Every item starts selected, and items with the same id share one entry in the set.
        for (DrugToBuy drugToBuy : drugToByList)
            checkedIds.add((Long) drugToBuy.getId());

        // Adapters share one Volley request queue; each builds its own image loader.
        imageLoader = new ImageLoader(((GopharApplication) mcontext.getApplicationContext()).getRequestQueue(), new BitmapCacheUtil());
    }

    public AppClient getAppClient() {
        return appClient;
    }

    /**
     * toggles the checked state of the item with the given id
     *
     * @param view
     */
    public void setChecked(long id, View view) {
        // The view must be a row built by getView, because its tag is read as a ViewHolder. The
        // set and the checkbox are updated directly, without notifyDataSetChanged. For example, if
        // id 5 is in the set, it is removed and the box is unchecked.
        ViewHolder holder = (ViewHolder) view.getTag();

        if (checkedIds.contains(id)) {
            checkedIds.remove(id);
            holder.checkSelect.setChecked(false);
        } else {
            checkedIds.add(id);
            holder.checkSelect.setChecked(true);
        }
    }

    /**
     * Returns the value it was given. Nothing is redrawn here, so rows already on screen keep
     * their old price until they are bound again.
     */
    public boolean setComeType(boolean isConsult) {
        this.isConsult = isConsult;
        return isConsult;
    }

    /**
     * The list must not be null, because bindView calls size() on it in consult mode.
     */
    public void setDurgsPrices(List<DrugPrices> mPrice) {
        this.pricesList = mPrice;
        notifyDataSetChanged();
    }

    /**
     * @return the set that records which item was selected
     */
    public Set<Long> getSetCheckedId() {
        return checkedIds;
    }

    @Override
    public int getCount() {
        return drugToByList == null ? 0 : drugToByList.size();
    }

    @Override
    public Object getItem(int position) {
        return drugToByList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The drug id is both the row id and the key in checkedIds.
        return drugToByList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.recommend_drug_list_item, null);
            // The tag is the same holder object that is filled below. bindView and setChecked read
            // it back later.
            convertView.setTag(holder);
            holder.icon = (NetworkImageView) convertView.findViewById(R.id.icon);
            holder.drug = (TextView) convertView.findViewById(R.id.drug);
            holder.form = (TextView) convertView.findViewById(R.id.form);
            holder.company = (TextView) convertView.findViewById(R.id.company);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.checkSelect = (CheckBox) convertView.findViewById(R.id.checkSelect);
            view = convertView;
        } else {
            view = convertView;
        }

        bindView(position, view);
        return view;
    }

    public void bindView(int pos, View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        DrugToBuy drugToByItem = (DrugToBuy) getItem(pos);
        String url = drugToByItem.getPictureUrl();
        // The placeholder images are set on every bind. When a recycled row has no URL, a null URL
        // clears the image it showed before.
        holder.icon.setDefaultImageResId(R.drawable.default_pic_thum);
        holder.icon.setErrorImageResId(R.drawable.default_pic_thum);
        if (!TextUtils.isEmpty(url))
            holder.icon.setImageUrl(getAppClient().getImageHttpAbsoluteUrl(url, 1), imageLoader);
        else
            holder.icon.setImageUrl(null, imageLoader);
        holder.drug.setText(drugToByItem.getCnName());
        holder.form.setText(drugToByItem.getSpecification());
        holder.company.setText(drugToByItem.getCompanyName());
        holder.num.setText("x" +String.valueOf( drugToByItem.getCount()));
        // Rows are recycled, so the checkbox is restored from the set on each bind instead of
        // keeping its last state.
        holder.checkSelect.setChecked(checkedIds.contains(getItemId(pos)));

        if (isCanSelect) {
            // With prices loaded, the price is matched by drug id; in consult mode the price text
            // is cleared first, so a drug with no matching entry or no loaded prices shows none.
            if (isConsult)
                holder.price.setText("");
            if(isConsult && pricesList.size()>0) {
                for (DrugPrices drugPrice : pricesList) {
                    // The loop does not stop at the first match, so if several entries share a
                    // drug id, the last one's price is shown.
                    if (drugPrice.getDrugId() == drugToByItem.getId()) {
                        holder.price.setText(FormatUtil.priceFormat(Double.valueOf(drugPrice.getPrice())));
                    }
                }
            }
            else if(!isConsult){
                String str = FormatUtil.priceFormat(drugToByItem.getUnitPrice());
                holder.price.setText(str);
            }
            // Types 0 and 2 hide both the checkbox and the price, even though the price text was
            // set above. Type 1 shows the checkbox and leaves the price's visibility unchanged.
            // Any other type changes neither.
            if(mType == 0||mType == 2)
            {
                holder.checkSelect.setVisibility(View.GONE);
                holder.price.setVisibility(View.GONE);
            }
            if(mType == 1)
            {
                holder.checkSelect.setVisibility(View.VISIBLE);
            }
        } else {
            // In this branch the price text is never set, so the row shows whatever the price view
            // already holds.
            holder.checkSelect.setVisibility(View.GONE);
        }

    }

    /**
     * Holds one row's child views so that binding skips repeated findViewById lookups.
     */
    private class ViewHolder {
        NetworkImageView icon;
        TextView drug;
        TextView form;
        TextView company;
        TextView price;
        TextView num;
        CheckBox checkSelect;
    }
}
