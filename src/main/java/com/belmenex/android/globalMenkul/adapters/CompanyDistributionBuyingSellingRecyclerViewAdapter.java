/*
 * Shows, for one side of a company's trade distribution, one list row per agent: its name, buying
 * and selling lots, net lot, net percent and cost. The constructor flag chooses whether each row
 * reads the bid or the ask figures. The view holder's text views are filled through ButterKnife.
 */
package com.belmenex.android.globalMenkul.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.util2.DecimalFormatFactory;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.dumrul.rest.model.Member;
import com.belmenex.dumrul.rest.model.akd.All;
import com.belmenex.dumrul.rest.model.akd.AllAgentInfo;

import java.text.DecimalFormat;
import java.util.List;

public class CompanyDistributionBuyingSellingRecyclerViewAdapter extends RecyclerView.Adapter<CompanyDistributionBuyingSellingRecyclerViewAdapter.ViewHolder> {

    /**
     * The adapter keeps the caller's list reference and reads it on every bind and count.
     */
    private List<All> items;
    private DecimalFormat quantityFormat = DecimalFormatFactory.createFormat(0);
    private DecimalFormat percentFormat = DecimalFormatFactory.createFormat(2);
    private DecimalFormat costFormat = DecimalFormatFactory.createFormat(3);
    /**
     * True reads getBid() of each row, false reads getAsk(). It also decides which of the two lot
     * columns receives the full quantity.
     */
    private boolean isBidSide;

    public CompanyDistributionBuyingSellingRecyclerViewAdapter(List<All> items, boolean isBidSide) {
        this.items = items;
        this.isBidSide = isBidSide;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View contactView = inflater.inflate(R.layout.item_company_distribution, parent, false);

        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        All item = items.get(position);

        AllAgentInfo companyDistributionInfo = null;

        if (isBidSide) {
            companyDistributionInfo = item.getBid();

            // Bid side with quantity 1000 and net 300: buying shows 1000 and selling shows 1000 -
            // 300 = 700.
            holder.buyingLotTextView.setText(quantityFormat.format(companyDistributionInfo.getQuantity()));
            holder.sellingLotTextView.setText(quantityFormat.format(companyDistributionInfo.getQuantity() - companyDistributionInfo.getNetQuantity()));
        } else {
            companyDistributionInfo = item.getAsk();

            // Ask side with the same numbers swaps them: buying shows 700 and selling shows 1000.
            holder.buyingLotTextView.setText(quantityFormat.format(companyDistributionInfo.getQuantity() - companyDistributionInfo.getNetQuantity()));
            holder.sellingLotTextView.setText(quantityFormat.format(companyDistributionInfo.getQuantity()));
        }

        // The agent code is looked up among the session's members. If no member matches, the raw
        // code is shown instead of a display name.
        Member member = SessionManager.getInstance().getMember(item.getAgent());

        if (member != null) {
            holder.buyingSellignTextView.setText(member.getDisplayName());
        } else {
            holder.buyingSellignTextView.setText(item.getAgent());
        }

        // Net lot, net percent and cost come from whichever side was chosen above, formatted by
        // the three DecimalFormats built with arguments 0, 2 and 3.
        holder.netLotTextView.setText(quantityFormat.format(companyDistributionInfo.getNetQuantity()));
        holder.netYuzTextView.setText(percentFormat.format(companyDistributionInfo.getNetPercent()));
        holder.costTextView.setText(costFormat.format(companyDistributionInfo.getCost()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_company_distribution_textview_buying_selling)
        TextView buyingSellignTextView;
        @BindView(R.id.item_company_distribution_textview_net_lot)
        TextView netLotTextView;
        @BindView(R.id.item_company_distribution_textview_net_yuz)
        TextView netYuzTextView;
        @BindView(R.id.item_company_distribution_textview_cost)
        TextView costTextView;
        @BindView(R.id.item_company_distribution_textview_buying_lot)
        TextView buyingLotTextView;
        @BindView(R.id.item_company_distribution_textview_selling_lot)
        TextView sellingLotTextView;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
