/*
 * Renders the full detail of one card request for approval. The request arrives in the arguments,
 * and setupViews fills every field from it. Some rows depend on the status, plain text fields show
 * "-" for a missing value, phone numbers can be dialled, and the referral section shows only when
 * it has data. A set of optional member fields is each gated by its own Required flag. Country
 * codes are turned into names through the static country list on ApprovalActivity, and gender
 * codes through geGender.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.CardRequest;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;

public class AuthorizeRequestFragment extends Fragment {

    private View view;
    private Activity activity;
    private CardRequest cardRequest;
    private static String approve ="1";
    private static String reject="0";
    private MerchantProfile profile;

    public AuthorizeRequestFragment() {
        // Required empty public constructor
    }

    /**
     * The request goes into the arguments, so a fragment that the system recreates through the
     * empty constructor gets it back in onCreate.
     */
    public AuthorizeRequestFragment(CardRequest cardRequest) {
        Bundle args = new Bundle();
        args.putParcelable(CardRequest.class.getName(), cardRequest);
        setArguments(args);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Expects the bundle built by the one-argument constructor, keyed by the class name of
        // CardRequest.
        cardRequest = getArguments().getParcelable(CardRequest.class.getName());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_authorize_request, container, false);
        setupViews(view);
        return view;
    }

    /**
     * Looks up all views first, then fills them in a fixed order: status rows, card number, member
     * fields, mobile number, referral section and additional fields. Status checks use equals
     * against the text of string resources, so they are case-sensitive and depend on the app's
     * language.
     */
    private void setupViews(View view) {
        LinearLayout mCardNoLayout, mUpdateLayout;
        TextView mMemberName, mMobileNo, mCardTypeName, mCardNo, mRequestDate, mRequestID, mStatus, mUpdateDateLbl, mUpdateDate;
        LinearLayout mReferralInfoLayout;
        TextView mReferCardNo, mReferMemberName, mReferMobileNo, mReferralCode;
        LinearLayout mAdditionalInfoLayout, mNRICLayout, mAddressLayout, mStateLayout, mCountryLayout, mGenderLayout, mRaceLayout, mOccupationLayout, mMaritalStatusLayout;
        TextView mNRIC, mAddress, mState, mCountry, mGender, mRace, mOccupation, mMaritalStatus;


        mCardNoLayout = view.findViewById(R.id.mCardNoLayout);
        mUpdateLayout = view.findViewById(R.id.mUpdateLayout);
        mMemberName = view.findViewById(R.id.mMemberName);
        mMobileNo = view.findViewById(R.id.mMobileNo);
        mCardTypeName = view.findViewById(R.id.mCardTypeName);
        mCardNo = view.findViewById(R.id.mCardNo);
        mRequestDate = view.findViewById(R.id.mRequestDate);
        mRequestID = view.findViewById(R.id.mRequestID);
        mStatus = view.findViewById(R.id.mStatus);
        mUpdateDateLbl = view.findViewById(R.id.mUpdateDateLbl);
        mUpdateDate = view.findViewById(R.id.mUpdateDate);

        mReferralInfoLayout = view.findViewById(R.id.mReferralInfoLayout);
        mReferCardNo = view.findViewById(R.id.mReferCardNo);
        mReferMemberName = view.findViewById(R.id.mReferMemberName);
        mReferMobileNo = view.findViewById(R.id.mReferMobileNo);
        mReferralCode = view.findViewById(R.id.mReferralCode);

        mAdditionalInfoLayout = view.findViewById(R.id.mAdditionalInfoLayout);
        mNRICLayout = view.findViewById(R.id.mNRICLayout);
        mAddressLayout = view.findViewById(R.id.mAddressLayout);
        mStateLayout = view.findViewById(R.id.mStateLayout);
        mCountryLayout = view.findViewById(R.id.mCountryLayout);
        mGenderLayout = view.findViewById(R.id.mGenderLayout);
        mRaceLayout = view.findViewById(R.id.mRaceLayout);
        mOccupationLayout = view.findViewById(R.id.mOccupationLayout);
        mMaritalStatusLayout = view.findViewById(R.id.mMaritalStatusLayout);
        mNRIC = view.findViewById(R.id.mNRIC);
        mAddress = view.findViewById(R.id.mAddress);
        mState = view.findViewById(R.id.mState);
        mCountry = view.findViewById(R.id.mCountry);
        mGender = view.findViewById(R.id.mGender);
        mRace = view.findViewById(R.id.mRace);
        mOccupation = view.findViewById(R.id.mOccupation);
        mMaritalStatus = view.findViewById(R.id.mMaritalStatus);

        // Any status other than pending shows the update row. A rejected status also relabels it
        // as the rejection date, while approved keeps the default label. A pending request hides
        // the row.
        if (!cardRequest.getStatus().equals(activity.getString(R.string.pending))) {
            if (cardRequest.getStatus().equals(activity.getString(R.string.rejected))) {
                mUpdateDateLbl.setText(activity.getString(R.string.rejection_date));
            }
            mUpdateDate.setVisibility(View.VISIBLE);
            // A null update date shows "-"; an empty one is shown as it is, unlike the fields
            // below.
            if (cardRequest.getUpdateDate() != null) {
                mUpdateDate.setText(cardRequest.getUpdateDate());
            } else {
                mUpdateDate.setText("-");
            }

        } else {
            mUpdateLayout.setVisibility(View.GONE);
        }

        // The card number is only shown for an approved request, formatted by CommonUtil; null or
        // empty shows "-". Every other status hides the row.
        if (cardRequest.getStatus().equals(activity.getString(R.string.approved))) {
            if (cardRequest.getCardNo() != null) {
                if(!cardRequest.getCardNo().equalsIgnoreCase("") ){
                    mCardNo.setText(CommonUtil.getFormattedCardNo(cardRequest.getCardNo()));
                }else if (cardRequest.getCardNo().equalsIgnoreCase("") ){
                    mCardNo.setText("-");
                }

            }else if (cardRequest.getCardNo() == null){
                mCardNo.setText("-");
            }
        } else {
            mCardNoLayout.setVisibility(View.GONE);
        }

        // This and the next four fields follow one rule: a null or empty value shows "-", and
        // anything else is shown unchanged.
        if (cardRequest.getName() != null) {
            if (cardRequest.getName().length() > 0) {
                mMemberName.setText(cardRequest.getName());
            } else {
                mMemberName.setText("-");
            }
        } else {
            mMemberName.setText("-");
        }

        if (cardRequest.getCardTypeName() != null) {
            if (cardRequest.getCardTypeName().length() > 0) {
                mCardTypeName.setText(cardRequest.getCardTypeName());
            } else {
                mCardTypeName.setText("-");
            }
        } else {
            mCardTypeName.setText("-");
        }

        if (cardRequest.getRequestDate() != null) {
            if (cardRequest.getRequestDate().length() > 0) {
                mRequestDate.setText(cardRequest.getRequestDate());
            } else {
                mRequestDate.setText("-");
            }
        } else {
            mRequestDate.setText("-");
        }

        if (cardRequest.getRequestID() != null) {
            if (cardRequest.getRequestID().length() > 0) {
                mRequestID.setText(cardRequest.getRequestID());
            } else {
                mRequestID.setText("-");
            }
        } else {
            mRequestID.setText("-");
        }

        if (cardRequest.getStatus() != null) {
            if (cardRequest.getStatus().length() > 0) {
                mStatus.setText(cardRequest.getStatus());
            } else {
                mStatus.setText("-");
            }
        } else {
            mStatus.setText("-");
        }

        // The "+" prefix makes an empty or null number length 1, which the next check turns into
        // "-".
        final String mobileNo = "+" + (cardRequest.getMobileNo() == null ? "" : cardRequest.getMobileNo());
        if (mobileNo.length()>1) {
            mMobileNo.setText(mobileNo);
            // Linkify marks text matching the phone pattern as a tel: link, and the click listener
            // opens the dialer with the number filled in; ACTION_DIAL does not place the call
            // itself.
            Linkify.addLinks(mMobileNo, Patterns.PHONE, "tel:",
                    Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            mMobileNo.setLinksClickable(true);
            // The listener captures the final mobileNo, so a click dials the number shown when the
            // view was built.
            mMobileNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number keeps its "+" prefix in the URI, e.g. "61234" dials "tel:+61234".
                    Uri number = Uri.parse("tel:" + mobileNo);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    activity.startActivity(callIntent);
                }
            });

        } else {
            mMobileNo.setText("-");
        }

        // The referral section is hidden only when card number, referral code and member name are
        // all null or empty; the referred mobile number does not count toward this.
        if ((cardRequest.getReferredCardNo() == null || cardRequest.getReferredCardNo().length() == 0)
                && (cardRequest.getReferralCode() == null || cardRequest.getReferralCode().length() == 0)
                && (cardRequest.getReferredMemberName() == null || cardRequest.getReferredMemberName().length() == 0)) {
            mReferralInfoLayout.setVisibility(View.GONE);
        }

        if (cardRequest.getReferredCardNo() != null) {
            if (cardRequest.getReferredCardNo().length() > 0) {
                // The referred card number is formatted by CommonUtil like the member's own.
                mReferCardNo.setText(CommonUtil.getFormattedCardNo(cardRequest.getReferredCardNo()));
            } else {
                mReferCardNo.setText("-");
            }
        } else {
            mReferCardNo.setText("-");
        }

        if (cardRequest.getReferredMemberName() != null) {
            if (cardRequest.getReferredMemberName().length() > 0) {
                mReferMemberName.setText(cardRequest.getReferredMemberName());
            } else {
                mReferMemberName.setText("-");
            }
        } else {
            mReferMemberName.setText("-");
        }

        // An empty referred number gives "+", of length 1, which shows "-"; otherwise the row
        // links to the dialer as above.
        final String referMobileNo = "+"+cardRequest.getReferredMobile();
        if (referMobileNo.length()>1) {
            mReferMobileNo.setText(referMobileNo);
            Linkify.addLinks(mReferMobileNo, Patterns.PHONE, "tel:",
                    Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            mReferMobileNo.setLinksClickable(true);
            mReferMobileNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri number = Uri.parse("tel:" + referMobileNo);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    activity.startActivity(callIntent);
                }
            });

        } else {
            mReferMobileNo.setText("-");
        }

        // Referral code follows the same "-" rule as the other referral fields.
        if (cardRequest.getReferralCode() != null) {
            if (cardRequest.getReferralCode().length() > 0) {
                mReferralCode.setText(cardRequest.getReferralCode());
            } else {
                mReferralCode.setText("-");
            }
        } else {
            mReferralCode.setText("-");
        }

        // The additional-info section is hidden when none of the eight Required flags is "1",
        // compared case-insensitively; each flag below then also decides its own row.
        if (!cardRequest.getRequiredIC().equalsIgnoreCase("1") && !cardRequest.getRequiredMaritalStatus().equalsIgnoreCase("1") && !cardRequest.getRequiredDesignation().equalsIgnoreCase("1") &&
                !cardRequest.getRequiredRace().equalsIgnoreCase("1") && !cardRequest.getRequiredGender().equalsIgnoreCase("1") && !cardRequest.getRequiredCountry().equalsIgnoreCase("1") &&
                !cardRequest.getRequiredAddress().equalsIgnoreCase("1") && !cardRequest.getRequiredState().equalsIgnoreCase("1")
        ) {
            mAdditionalInfoLayout.setVisibility(View.GONE);
        }

        // For a required field only the length is checked: an empty value shows "-", otherwise it
        // is shown; a field that is not required hides its row.
        if (cardRequest.getRequiredIC().equalsIgnoreCase("1")) {
            if (cardRequest.getIC().length() > 0) {
                mNRIC.setText(cardRequest.getIC());
            } else {
                mNRIC.setText("-");
            }
        } else {
            mNRICLayout.setVisibility(View.GONE);
        }

        if (cardRequest.getRequiredAddress().equalsIgnoreCase("1")) {
            if (cardRequest.getAddress().length() > 0) {
                mAddress.setText(cardRequest.getAddress());
            } else {
                mAddress.setText("-");
            }
        } else {
            mAddressLayout.setVisibility(View.GONE);
        }

        if (cardRequest.getRequiredState().equalsIgnoreCase("1")) {
            if (cardRequest.getState().length() > 0) {
                mState.setText(cardRequest.getState());
            } else {
                mState.setText("-");
            }
        } else {
            mStateLayout.setVisibility(View.GONE);
        }

        if (cardRequest.getRequiredCountry().equalsIgnoreCase("1")) {
            if (cardRequest.getCountry().length() > 0) {
                // An unknown country code yields "" from getCountry, so the field shows blank
                // rather than "-".
                mCountry.setText(getCountry(cardRequest.getCountry()));
            } else {
                mCountry.setText("-");
            }
        } else {
            mCountryLayout.setVisibility(View.GONE);
        }

        if (cardRequest.getRequiredGender().equalsIgnoreCase("1")) {
            if (cardRequest.getGender().length() > 0) {
                // Codes other than M or F come back from geGender as "", leaving the field blank.
                mGender.setText(geGender(cardRequest.getGender()));
            } else {
                mGender.setText("-");
            }
        } else {
            mGenderLayout.setVisibility(View.GONE);
        }

        if (cardRequest.getRequiredRace().equalsIgnoreCase("1")) {
            if (cardRequest.getRace().length() > 0) {
                // Keeps the first character and lowercases the rest in the default locale, e.g.
                // "ABC" becomes "Abc".
                mRace.setText(cardRequest.getRace().substring(0, 1) + cardRequest.getRace().substring(1).toLowerCase());
            } else {
                mRace.setText("-");
            }
        } else {
            mRaceLayout.setVisibility(View.GONE);
        }

        if (cardRequest.getRequiredDesignation().equalsIgnoreCase("1")) {
            // The Required designation flag gates the occupation row, so the occupation text comes
            // from the designation field.
            if (cardRequest.getDesignation().length() > 0) {
                mOccupation.setText(cardRequest.getDesignation());
            } else {
                mOccupation.setText("-");
            }
        } else {
            mOccupationLayout.setVisibility(View.GONE);
        }

        if (cardRequest.getRequiredMaritalStatus().equalsIgnoreCase("1")) {
            if (cardRequest.getMaritalStatus().length() > 0) {
                // Marital status is shown as stored, with no mapping like country or gender.
                mMaritalStatus.setText(cardRequest.getMaritalStatus());
            } else {
                mMaritalStatus.setText("-");
            }
        } else {
            mMaritalStatusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Scans ApprovalActivity.countryList in order and returns the name of the first entry whose
     * short name equals the code, ignoring case; no match returns "". The list is a static on the
     * activity, so it must be filled before this fragment builds its views.
     */
    private static String getCountry(String code){
        String countryName = "";
        for(int i= 0; i<ApprovalActivity.countryList.size(); i++){
            if(ApprovalActivity.countryList.get(i).getShortName().equalsIgnoreCase(code)){
                countryName = ApprovalActivity.countryList.get(i).getName();
                break;
            }
        }
        return countryName;
    }

    /**
     * Maps "M" and "F", in any case, to "Male" and "Female"; every other code returns "".
     */
    private static String geGender(String gender){
        String genderName = "";
        if(gender.equalsIgnoreCase("M")){
            genderName = "Male";
        }else if(gender.equalsIgnoreCase("F")){
            genderName= "Female";
        }
        return genderName;
    }




    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
