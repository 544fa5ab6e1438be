/*
 * Fills the six TextView fields of the company-distribution ViewHolder from an inflated item view,
 * each looked up by its resource id. ButterKnife's Utils.findRequiredViewAsType throws if a view
 * is absent or of another type, and its message names the holder field. The adapter's ViewHolder
 * constructor reaches this class through ButterKnife.bind.
 */
package com.belmenex.android.globalMenkul.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmenex.android.globalMenkul.R;

public class CompanyDistributionBuyingSellingRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
    public CompanyDistributionBuyingSellingRecyclerViewAdapter$ViewHolder_ViewBinding(CompanyDistributionBuyingSellingRecyclerViewAdapter.ViewHolder holder, View view) {
        holder.buyingSellignTextView = Utils.findRequiredViewAsType(view, R.id.item_company_distribution_textview_buying_selling, "field 'buyingSellignTextView'", TextView.class);
        holder.netLotTextView = Utils.findRequiredViewAsType(view, R.id.item_company_distribution_textview_net_lot, "field 'netLotTextView'", TextView.class);
        holder.netYuzTextView = Utils.findRequiredViewAsType(view, R.id.item_company_distribution_textview_net_yuz, "field 'netYuzTextView'", TextView.class);
        holder.costTextView = Utils.findRequiredViewAsType(view, R.id.item_company_distribution_textview_cost, "field 'costTextView'", TextView.class);
        holder.buyingLotTextView = Utils.findRequiredViewAsType(view, R.id.item_company_distribution_textview_buying_lot, "field 'buyingLotTextView'", TextView.class);
        holder.sellingLotTextView = Utils.findRequiredViewAsType(view, R.id.item_company_distribution_textview_selling_lot, "field 'sellingLotTextView'", TextView.class);
    }

    /**
     * The holder's fields are not cleared here, so they keep their views after unbinding.
     */
    @Override
    public void unbind() {
        // Nothing to release.
    }
}
