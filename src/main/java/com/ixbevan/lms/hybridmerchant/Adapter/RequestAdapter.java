/*
 * Shows card requests as rows of the card_request_item layout: name, contact, card type and
 * request date, plus a process section whose contents depend on the request's status.
 * onCreateViewHolder inflates a row and ViewHolder finds its views once, then onBindViewHolder
 * fills them from requestList for each position. The cardRequest field is overwritten on every
 * bind, so it only ever holds the row bound last. Tapping a row passes that row's request to
 * ApprovalActivity.showDialog.
 */
package com.ixbevan.lms.hybridmerchant.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.lms.hybridmerchant.ApprovalActivity;
import com.ixbevan.lms.hybridmerchant.R;
import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.CardRequest;

import java.util.ArrayList;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.ViewHolder> {
    /**
     * The Activity that built this adapter, for string lookups and Glide loads.
     */
    private Activity activity;
    /**
     * Stored as passed in, with no copy, so every read in this adapter sees later changes the
     * caller makes to the same list.
     */
    private ArrayList<CardRequest> requestList;
    /**
     * Reassigned at the start of every bind, so the instance created here is replaced as soon as
     * the first row is bound.
     */
    private CardRequest cardRequest = new CardRequest();

    public RequestAdapter(ArrayList<CardRequest> requestList, Activity activity) {
        this.requestList = requestList;
        this.activity = activity;
    }

    /**
     * Looks up each row's views once at creation, so that binds of recycled rows only set their
     * contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtRequestName, txtCardNo, txtRequestContact,
                txtCardName, txtRequestDate, txtProcessDate, txtRequestStatus;
        private LinearLayout requestLayout, mProcessLayout;
        private ImageView mProcessImg;

        public ViewHolder(View view) {
            super(view);
            requestLayout = view.findViewById(R.id.requestLayout);
            mProcessLayout = view.findViewById(R.id.mProcessLayout);
            txtRequestName = view.findViewById(R.id.txtRequestName);
            txtRequestContact = view.findViewById(R.id.txtRequestContact);
            txtProcessDate = view.findViewById(R.id.txtProcessDate);
            txtRequestDate = view.findViewById(R.id.txtRequestDate);
            txtCardName = view.findViewById(R.id.txtCardName);
            txtCardNo = view.findViewById(R.id.txtCardNo);
            mProcessImg = view.findViewById(R.id.mProcessImg);
            txtRequestStatus = view.findViewById(R.id.txtRequestStatus);

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the row's layout params come from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_request_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        cardRequest = requestList.get(position);
        holder.txtRequestDate.setText(cardRequest.getRequestDate());
        holder.txtCardName.setText(cardRequest.getCardTypeName());
        holder.txtRequestName.setText(cardRequest.getName());
        // The stored mobile number is shown with a leading "+" added.
        holder.txtRequestContact.setText("+" + cardRequest.getMobileNo());
        String processDate;

        // getUpdateDate must not return null, since equalsIgnoreCase is called on it directly.
        if (!cardRequest.getUpdateDate().equalsIgnoreCase("")) {
            processDate = cardRequest.getUpdateDate();
        } else {
            processDate = "";
        }

        // Status is matched against the pending, approved and rejected string resources. A null
        // status, or one matching none of them, leaves the holder's views as a previous bind left
        // them. Each status sets the process section and card number visibility itself, since a
        // recycled holder may come from a row of another status.
        if (cardRequest.getStatus() != null) {
            // equals is case-sensitive and compares against the resource text, so the stored
            // status has to match the string resource exactly for any branch to run.
            if (cardRequest.getStatus().equals(activity.getString(R.string.pending))) {
                holder.mProcessLayout.setVisibility(View.GONE);
                holder.txtCardNo.setVisibility(View.GONE);
            } else if (cardRequest.getStatus().equals(activity.getString(R.string.approved))) {
                // The approve drawable goes into the process image, with loading_small shown while
                // it loads and if the load fails.
                Glide.with(activity).load(R.drawable.approve).apply(new RequestOptions().placeholder(R.drawable.loading_small).dontAnimate().error(R.drawable.loading_small).fitCenter().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(holder.mProcessImg);
                holder.txtProcessDate.setText(processDate);
                holder.mProcessLayout.setVisibility(View.VISIBLE);
                holder.txtCardNo.setVisibility(View.VISIBLE);

                // A non-empty card number is shown through CommonUtil.getFormattedCardNo; a null
                // or empty one shows "-".
                if (cardRequest.getCardNo() != null) {
                    if (!cardRequest.getCardNo().equalsIgnoreCase("")) {
                        holder.txtCardNo.setText(CommonUtil.getFormattedCardNo(cardRequest.getCardNo()));
                    } else if (cardRequest.getCardNo().equalsIgnoreCase("")) {
                        holder.txtCardNo.setText("-");
                    }
                } else if (cardRequest.getCardNo() == null) {
                    holder.txtCardNo.setText("-");
                }
            } else if (cardRequest.getStatus().equals(activity.getString(R.string.rejected))) {
                Glide.with(activity).load(R.drawable.reject).apply(new RequestOptions().placeholder(R.drawable.loading_small).dontAnimate().error(R.drawable.loading_small).fitCenter().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(holder.mProcessImg);
                holder.txtProcessDate.setText(processDate);
                holder.mProcessLayout.setVisibility(View.VISIBLE);
                // Only visibility changes for rejected rows, so the card number text set by an
                // earlier bind stays in the hidden view.
                holder.txtCardNo.setVisibility(View.GONE);
            }
        }

        // A new listener replaces the previous one on each bind and reads the list at this bind's
        // position, not the cardRequest field, which later binds overwrite.
        holder.requestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApprovalActivity.showDialog(requestList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return requestList.size();
    }


}
