/*
 * Shows one member's record for editing in one of two forms and sends the edited fields back to
 * the server. Startup runs a strictly sequential request chain. Each response handled in
 * processWSData fills a lookup list and issues the next request. The member-details response
 * builds the MemberDetails and calls setupViews, which closes the progress dialog opened by the
 * first request. The record's card type indicator picks either the full update form or the
 * expiry-only extension form, and per-field required flags hide parts of the update form. On save,
 * checkInput copies the visible inputs into shared string fields, reqUpdateMemberDetails joins
 * them into one backtick-separated payload, and its response finishes the activity.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.helper.SelectDateFragment;
import com.ixbevan.lms.hybridmerchant.model.Country;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.Gender;
import com.ixbevan.lms.hybridmerchant.model.MemberDetails;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Occupation;
import com.ixbevan.lms.hybridmerchant.model.Race;
import com.ixbevan.lms.hybridmerchant.model.State;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Every view reference is assigned only in setupViews, which runs after all lookups and the member
 * record have arrived, so view fields are null until then.
 */
public class ExtendMembershipActivity extends BaseActivity {

    private CheckBox mNoExpDate, mUpdateNoExpDate;
    private LinearLayout mExtendMembershipLayout, mUpdateMemberLayout, mICLayout, mAddressLayout, mStateLayout, mCountryLayout, mGenderLayout, mRaceLayout, mOccupationLayout, mMaritalStatusLayout;
    private EditText mExpMonth, mExpYear, mEmailAddress, mIC, mAddress, mStateText, mUpdateMobile, mUpdateBirthDate, mUpdateExpMonth, mUpdateExpYear, mUpdateName;
    private Button mSave;
    private TextView mCardNo, mCardHolderName, mMobileNo, mDob, mValidThru, mEmail, mUpdateCardNo;
    /**
     * These are the values sent by reqUpdateMemberDetails. checkInput and the extension branch of
     * setupViews assign them, and any not assigned on the chosen path are sent as their initial
     * empty string. expMonth and expYear also feed the checkbox listeners' restore step, so they
     * change after each save attempt.
     */
    private String card_mobile, inputType = "", expYear = "", expMonth = "", name = "", mobileNo = "", countryCode = "", dob = "", email = "", IC = "", address = "", state = "", country = "", gender = "", race = "", occupation = "", maritalStatus = "";
    private MerchantProfile profile;
    private CountryCodePicker countryCodePicker;
    private NumberPicker mMonthPicker, mYearPicker;
    /**
     * One month dialog and one year dialog serve both forms. Their OK handlers pick the target
     * field by which form's controls are on screen.
     */
    private Dialog monthDialog, yearDialog;

    private Spinner mGender, mRace, mOccupation, mMaritalStatus, mState;
    private SearchableSpinner mCountry;

    /**
     * processWSData fills these lists in place. The state, race, occupation and country adapters
     * wrap these same lists, so the lists must be complete before setupViews builds the adapters,
     * which the request chain ensures.
     */
    private ArrayList<Race> raceList = new ArrayList<>();
    private ArrayList<Occupation> occupationList = new ArrayList<>();
    private ArrayList<State> stateList = new ArrayList<>();
    private ArrayList<Country> countryList = new ArrayList<>();

    /**
     * This is null until the member-details response arrives. setupViews and
     * reqUpdateMemberDetails dereference it, so neither may run earlier.
     */
    private MemberDetails memberDetails;

    /**
     * showProgress creates this when the first lookup request starts, and the end of setupViews
     * dismisses it, so it covers the whole startup chain.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_extend_membership);
        getSupportActionBar().setTitle(getResources().getText(R.string.update_member));

        // The profile supplies the CCode, MID, TID and IMEI sent with every request, plus the PKEY
        // used by the two member requests.
        profile = CommonUtil.getMerchantProfile(ExtendMembershipActivity.this);
        // The caller's card or mobile value and the input type are only used to build the
        // member-details query. setupViews later replaces card_mobile with the card number from
        // the record.
        card_mobile = getIntent().getStringExtra("cardNo");
        inputType = getIntent().getStringExtra("INPUT_TYPE");

        // Lookup lists are loaded in a chain: race, occupation, state, country, then member details
        reqGetRaceList();
    }

    private void setupViews() {
        mExtendMembershipLayout = findViewById(R.id.mExtendMembershipLayout);
        mUpdateMemberLayout = findViewById(R.id.mUpdateMemberLayout);
        mICLayout = findViewById(R.id.mICLayout);
        mAddressLayout = findViewById(R.id.mAddressLayout);
        mStateLayout = findViewById(R.id.mStateLayout);
        mCountryLayout = findViewById(R.id.mCountryLayout);
        mGenderLayout = findViewById(R.id.mGenderLayout);
        mRaceLayout = findViewById(R.id.mRaceLayout);
        mOccupationLayout = findViewById(R.id.mOccupationLayout);
        mMaritalStatusLayout = findViewById(R.id.mMaritalStatusLayout);
        mCardNo = findViewById(R.id.mCardNo);
        mCardHolderName = findViewById(R.id.mCardHolderName);
        mMobileNo = findViewById(R.id.mMobileNo);
        mDob = findViewById(R.id.mDob);
        mValidThru = findViewById(R.id.mValidThru);
        mEmail = findViewById(R.id.mEmail);
        mExpMonth = findViewById(R.id.mExpMonth);
        mExpYear = findViewById(R.id.mExpYear);
        mNoExpDate = findViewById(R.id.mNoExpDate);
        mUpdateCardNo = findViewById(R.id.mUpdateCardNo);
        mUpdateName = findViewById(R.id.mUpdateName);
        mIC = findViewById(R.id.mIC);
        mEmailAddress = findViewById(R.id.mEmailAddress);
        mUpdateMobile = findViewById(R.id.mUpdateMobile);
        mUpdateBirthDate = findViewById(R.id.mUpdateBirthDate);
        countryCodePicker = findViewById(R.id.countryCodePicker);
        mAddress = findViewById(R.id.mAddress);
        mState = findViewById(R.id.mState);
        mStateText = findViewById(R.id.mStateText);
        mCountry = findViewById(R.id.mCountry);
        mGender = findViewById(R.id.mGender);
        mRace = findViewById(R.id.mRace);
        mOccupation = findViewById(R.id.mOccupation);
        mMaritalStatus = findViewById(R.id.mMaritalStatus);
        mUpdateExpMonth = findViewById(R.id.mUpdateExpMonth);
        mUpdateExpYear = findViewById(R.id.mUpdateExpYear);
        mUpdateNoExpDate = findViewById(R.id.mUpdateNoExpDate);
        mSave = findViewById(R.id.mSave);

        // The server's "-" for both month and year marks a membership with no expiry. Both forms
        // then show "-", their expiry fields are disabled and their checkboxes ticked.
        expMonth = memberDetails.getExpiryMonth();
        expYear = memberDetails.getExpiryYear();
        if (expMonth.equalsIgnoreCase("-") && expYear.equalsIgnoreCase("-")) {
            mExpMonth.setText("-");
            mExpYear.setText("-");
            mExpYear.setEnabled(false);
            mExpMonth.setEnabled(false);
            mNoExpDate.setChecked(true);
            mValidThru.setText(getString(R.string.lifetime));
            mUpdateExpMonth.setText("-");
            mUpdateExpYear.setText("-");
            mUpdateExpMonth.setEnabled(false);
            mUpdateExpYear.setEnabled(false);
            mUpdateNoExpDate.setChecked(true);
        } else {
            mExpMonth.setText(expMonth);
            mExpYear.setText(expYear);
            mUpdateExpMonth.setText(expMonth);
            mUpdateExpYear.setText(expYear);
            mUpdateNoExpDate.setChecked(false);

            // Valid-thru is the last moment of the expiry month
            String expiryDate = expYear + "-" + expMonth + "-11";
            SimpleDateFormat simpleFormat   = new SimpleDateFormat("yyyy-MM-dd");
            Date newDate = null;
            try {
                newDate = simpleFormat.parse(expiryDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(newDate);
            // getActualMaximum uses the parsed year, so February gives 29 in a leap year and 28
            // otherwise.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);

            Date lastDayOfMonth = calendar.getTime();
            // Only the date part reaches the label; the 23:59:59.999 time set above is not
            // displayed.
            simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
            mValidThru.setText(simpleFormat.format(lastDayOfMonth));
        }

        // Both picker dialogs must exist before any expiry field can be clicked, since the click
        // listeners below show them directly.
        setupMonthPicker();
        setupYearPicker();

        // Unticking re-enables the extension fields and restores expMonth and expYear unless they
        // are blank. Those fields hold the loaded expiry at first, but checkInput overwrites them,
        // so after a rejected save they hold the last submitted values. A lifetime record restores
        // "-" and leaves the user to pick through the dialogs. Ticking writes "-" to both fields,
        // which checkInput treats as lifetime.
        mNoExpDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    mExpMonth.setEnabled(true);
                    mExpYear.setEnabled(true);
                    if (!expMonth.trim().equalsIgnoreCase("") && !expYear.trim().equalsIgnoreCase("")) {
                        mExpMonth.setText(expMonth);
                        mExpYear.setText(expYear);
                    }
                } else {
                    mExpMonth.setEnabled(false);
                    mExpYear.setEnabled(false);
                    mExpMonth.setText("-");
                    mExpYear.setText("-");
                }
            }
        });

        // This opens the shared month dialog, whose OK handler writes back here because the
        // extension form's checkbox is then on screen.
        mExpMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDialog.show();
            }
        });

        mExpYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearDialog.show();
            }
        });

        // This is the same behaviour for the update form's expiry fields, restoring from the same
        // expMonth and expYear fields.
        mUpdateNoExpDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    mUpdateExpMonth.setEnabled(true);
                    mUpdateExpYear.setEnabled(true);
                    if (!expMonth.trim().equalsIgnoreCase("") && !expYear.trim().equalsIgnoreCase("")) {
                        mUpdateExpMonth.setText(expMonth);
                        mUpdateExpYear.setText(expYear);
                    }
                } else {
                    mUpdateExpMonth.setEnabled(false);
                    mUpdateExpYear.setEnabled(false);
                    mUpdateExpMonth.setText("-");
                    mUpdateExpYear.setText("-");
                }
            }
        });

        mUpdateExpMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDialog.show();
            }
        });

        mUpdateExpYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearDialog.show();
            }
        });

        // From here card_mobile holds the record's card number, which the update payload also
        // sends through memberDetails.
        card_mobile = memberDetails.getCardNo();

        // Indicator "1" selects the full update form. Any other value shows the extension form,
        // where only the expiry can change.
        if (memberDetails.getCardTypeIndicator().equalsIgnoreCase("1")) {
            mExtendMembershipLayout.setVisibility(View.GONE);
            mUpdateMemberLayout.setVisibility(View.VISIBLE);

            // One filter is applied to every free-text field of the update form; the mobile and
            // birth date fields are not given it here.
            mUpdateName.setFilters(new InputFilter[] { filter });
            mEmailAddress.setFilters(new InputFilter[] { filter });
            mIC.setFilters(new InputFilter[] { filter });
            mAddress.setFilters(new InputFilter[] { filter });
            mStateText.setFilters(new InputFilter[] { filter });

            mUpdateCardNo.setText(CommonUtil.getFormattedCardNo(card_mobile));
            mUpdateName.setText(memberDetails.getName());
            mEmailAddress.setText(memberDetails.getEmail());
            mUpdateBirthDate.setText(memberDetails.getDob());
            // The date picker fragment is handed the field itself and its current text, so the
            // stored birth date is its starting value.
            mUpdateBirthDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dob = mUpdateBirthDate.getText().toString();
                    SelectDateFragment datePickerFragment = new SelectDateFragment();
                    datePickerFragment.newInstance(mUpdateBirthDate, dob).show(getSupportFragmentManager(), "DatePicker");
                }
            });

            // The stored mobile has no leading "+", so one is added and the number is parsed with
            // an empty region, which makes the library take the country from the number's own
            // calling code. The picker gets that code and the field only the national digits, and
            // checkInput later joins them back as code plus digits. On a parse failure the raw
            // stored value goes into the field unchanged.
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            mobileNo = "+" + memberDetails.getMobile();
            try {
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(mobileNo,"");
                countryCodePicker.setCountryForPhoneCode(numberProto.getCountryCode());
                mUpdateMobile.setText(String.valueOf(numberProto.getNationalNumber()));
            } catch (NumberParseException e) {
                e.printStackTrace();
                mUpdateMobile.setText(memberDetails.getMobile());
            }

            // Each required flag is compared to the string "true". A hidden layout makes its inner
            // input report isShown false, which is how checkInput skips reading and validating it.
            if (memberDetails.getRequiredIC().equalsIgnoreCase("true")) {
                mIC.setText(memberDetails.getIc());
            } else {
                mICLayout.setVisibility(View.GONE);
            }

            if (memberDetails.getRequiredAddress().equalsIgnoreCase("true")) {
                mAddress.setText(memberDetails.getAddress1());
            } else {
                mAddressLayout.setVisibility(View.GONE);
            }

            if (memberDetails.getRequiredState().equalsIgnoreCase("true")) {
                // The adapter's item text comes from each State's toString. getSpinnerIndex
                // matches that text against the stored state, and no match selects the first item.
                ArrayAdapter stateAdapter = new ArrayAdapter(ExtendMembershipActivity.this, R.layout.custom_spinner_item, stateList);
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mState.setAdapter(stateAdapter);
                mState.setSelection(getSpinnerIndex(mState, memberDetails.getState()));
            } else {
                mStateLayout.setVisibility(View.GONE);
            }

            if (memberDetails.getRequiredCountry().equalsIgnoreCase("true")) {
                // Selection matches the stored country against each Country's short name rather
                // than its displayed text.
                ArrayAdapter countryAdapter = new ArrayAdapter(ExtendMembershipActivity.this, R.layout.custom_spinner_item, countryList);
                countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mCountry.setAdapter(countryAdapter);
                mCountry.setSelection(getCountrySpinnerIndex(mCountry, memberDetails.getCountry()));

                // The state dropdown only applies to Malaysia; other countries use free text
                if (!memberDetails.getCountry().equalsIgnoreCase("MYS")) {
                    mState.setVisibility(View.GONE);
                    mStateText.setVisibility(View.VISIBLE);
                    mStateText.setText(memberDetails.getState());
                }

                // The listener keeps the state input in step with the chosen country: "MYS" shows
                // the dropdown and anything else shows the free-text field. checkInput reads
                // whichever of the two is on screen. When the country layout is hidden, this
                // listener is never attached and the dropdown stays the state input.
                mCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String shortName = ((Country) mCountry.getSelectedItem()).getShortName();
                        if (!shortName.equalsIgnoreCase("MYS")) {
                            mState.setVisibility(View.GONE);
                            mStateText.setVisibility(View.VISIBLE);
                        } else if (shortName.equalsIgnoreCase("MYS")){
                            mState.setVisibility(View.VISIBLE);
                            mStateText.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                mCountryLayout.setVisibility(View.GONE);
            }

            if (memberDetails.getRequiredGender().equalsIgnoreCase("true")) {
                // Gender items are built locally as M and F with localised labels. The stored
                // gender is matched by its short code, so an unknown code selects the first item.
                ArrayAdapter genderAdapter = new ArrayAdapter(ExtendMembershipActivity.this, R.layout.custom_spinner_item, getGenderArray());
                genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mGender.setAdapter(genderAdapter);
                mGender.setSelection(getGenderSpinnerIndex(mGender, memberDetails.getGender()));
            } else {
                mGenderLayout.setVisibility(View.GONE);
            }

            if (memberDetails.getRequiredRace().equalsIgnoreCase("true")) {
                ArrayAdapter raceAdapter = new ArrayAdapter(ExtendMembershipActivity.this, R.layout.custom_spinner_item, raceList);
                raceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mRace.setAdapter(raceAdapter);
                mRace.setSelection(getSpinnerIndex(mRace, memberDetails.getRace()));
            } else {
                mRaceLayout.setVisibility(View.GONE);
            }

            if (memberDetails.getRequiredDesignation().equalsIgnoreCase("true")) {
                ArrayAdapter occupationAdapter = new ArrayAdapter(ExtendMembershipActivity.this, R.layout.custom_spinner_item, occupationList);
                occupationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mOccupation.setAdapter(occupationAdapter);
                mOccupation.setSelection(getSpinnerIndex(mOccupation, memberDetails.getOccupation()));
            } else {
                mOccupationLayout.setVisibility(View.GONE);
            }

            if (memberDetails.getRequiredMaritalStatus().equalsIgnoreCase("true")) {
                // Marital status items come from a string array resource, so the selected text
                // itself is what checkInput sends.
                ArrayAdapter maritalAdapter = new ArrayAdapter(ExtendMembershipActivity.this, R.layout.custom_spinner_item, getResources().getStringArray(R.array.marital_array));
                maritalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mMaritalStatus.setAdapter(maritalAdapter);
                mMaritalStatus.setSelection(getSpinnerIndex(mMaritalStatus, memberDetails.getStatus()));
            } else {
                mMaritalStatusLayout.setVisibility(View.GONE);
            }

        } else {
            // In extension mode, the member fields are taken unchanged from the loaded record,
            // because checkInput only reads them from the update form.
            mUpdateMemberLayout.setVisibility(View.GONE);
            mExtendMembershipLayout.setVisibility(View.VISIBLE);

            // The extension form only displays these values; its one editable part is the expiry.
            mCardNo.setText(CommonUtil.getFormattedCardNo(card_mobile));
            mCardHolderName.setText(memberDetails.getName());
            mMobileNo.setText(memberDetails.getMobile());
            mDob.setText(memberDetails.getDob());
            mEmail.setText(memberDetails.getEmail());

            name = memberDetails.getName();
            mobileNo = memberDetails.getMobile();
            dob = memberDetails.getDob();
            email = memberDetails.getEmail();
            IC = memberDetails.getIc();
            address = memberDetails.getAddress1();
            state = memberDetails.getState();
            country = memberDetails.getCountry();
            gender = memberDetails.getGender();
            race = memberDetails.getRace();
            occupation = memberDetails.getOccupation();
            maritalStatus = memberDetails.getStatus();
        }

        // checkInput both validates and copies inputs into the payload fields, so
        // reqUpdateMemberDetails must run only after it returns true.
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()){
                    reqUpdateMemberDetails();
                }
            }
        });

        // This is the last step of the startup chain and closes the dialog opened in
        // reqGetRaceList.
        cancelProgress();
    }

    /**
     * This is the first link of the startup chain and the only one that opens the progress dialog.
     * The later links are started from processWSData as each response arrives.
     */
    private void reqGetRaceList() {
        showProgress();

        Bundle data = new Bundle();
        data.putString("CCode", profile.getCCode());
        data.putString("MID", profile.getMID());
        data.putString("TID", profile.getTID());
        data.putString("IMEI", profile.getIMEI());
        // The command goes both to the CallWebServices constructor and into the bundle;
        // processWSData dispatches on the bundle copy.
        data.putInt("command", QueryService.QUERY_GET_RACE_LIST);
        new CallWebServices(QueryService.QUERY_GET_RACE_LIST, ExtendMembershipActivity.this, false).execute(data);
    }

    /**
     * Lookup requests carry only the merchant identifiers; unlike the two member requests, they
     * send no PKEY or EnData.
     */
    private void reqGetOccupationList() {
        Bundle data = new Bundle();
        data.putString("CCode", profile.getCCode());
        data.putString("MID", profile.getMID());
        data.putString("TID", profile.getTID());
        data.putString("IMEI", profile.getIMEI());
        data.putInt("command", QueryService.QUERY_GET_OCCUPATION_LIST);
        new CallWebServices(QueryService.QUERY_GET_OCCUPATION_LIST, ExtendMembershipActivity.this,false).execute(data);
    }

    private void reqGetStateList() {
        Bundle data = new Bundle();
        data.putString("CCode", profile.getCCode());
        data.putString("MID", profile.getMID());
        data.putString("TID", profile.getTID());
        data.putString("IMEI", profile.getIMEI());
        data.putInt("command", QueryService.QUERY_GET_STATE_LIST);
        new CallWebServices(QueryService.QUERY_GET_STATE_LIST, ExtendMembershipActivity.this,false).execute(data);
    }

    private void reqGetCountryList() {
        Bundle data = new Bundle();
        data.putString("CCode", profile.getCCode());
        data.putString("MID", profile.getMID());
        data.putString("TID", profile.getTID());
        data.putString("IMEI", profile.getIMEI());
        data.putInt("command", QueryService.QUERY_GET_COUNTRY_LIST);
        new CallWebServices(QueryService.QUERY_GET_COUNTRY_LIST, ExtendMembershipActivity.this,false).execute(data);
    }

    /**
     * The query is the card-or-mobile value and the input type joined by a backtick and sent as
     * EnData.
     */
    private void reqGetMemberDetails() {
        String data = card_mobile + "`" + inputType;

        Bundle b = new Bundle();
        b.putString("PKEY", profile.getPKEY());
        b.putString("CCode", profile.getCCode());
        b.putString("MID", profile.getMID());
        b.putString("TID", profile.getTID());
        b.putString("IMEI", profile.getIMEI());
        b.putString("EnData", data);
        b.putInt("command", QueryService.QUERY_GET_MEMBER_DETAILS);
        new CallWebServices(QueryService.QUERY_GET_MEMBER_DETAILS, ExtendMembershipActivity.this, false).execute(b);
    }

    /**
     * Nineteen values are joined by backticks in a fixed order, so reordering or dropping one
     * shifts every later position. Address2, address3, zip and city come unchanged from the loaded
     * record. The rest are the values checkInput last assigned, so a lifetime expiry arrives as
     * "12" and the current year plus 1000.
     */
    private void reqUpdateMemberDetails() {
        String data = memberDetails.getCardNo()
                + "`" + name
                + "`" + IC
                + "`" + address
                + "`" + memberDetails.getAddress2()
                + "`" + memberDetails.getAddress3()
                + "`" + memberDetails.getZip()
                + "`" + state
                + "`" + memberDetails.getCity()
                + "`" + country
                + "`" + email
                + "`" + mobileNo
                + "`" + dob
                + "`" + gender
                + "`" + race
                + "`" + occupation
                + "`" + maritalStatus
                + "`" + expMonth
                + "`" + expYear;

        Bundle b = new Bundle();
        b.putString("PKEY", profile.getPKEY());
        b.putString("CCode", profile.getCCode());
        b.putString("MID", profile.getMID());
        b.putString("TID", profile.getTID());
        b.putString("IMEI", profile.getIMEI());
        b.putString("EnData", data);
        b.putInt("command", QueryService.QUERY_UPDATE_MEMBER_DETAILS);
        // This is the only request built with true as the third constructor argument; the lookups
        // and the member-details query pass false.
        new CallWebServices(QueryService.QUERY_UPDATE_MEMBER_DETAILS, ExtendMembershipActivity.this, true).execute(b);
    }

    /**
     * This dispatches on the bundle's command, so each branch handles one response type. The four
     * lookup branches parse rows the same way and then start the next request, in the order race,
     * occupation, state, country, member details.
     */
    public void processWSData(Bundle data) {
        int command = data.getInt("command");
        DataResult dataResult = data.getParcelable("dataResult");

        if (command == QueryService.QUERY_GET_RACE_LIST) {
            if (dataResult.values != null) {
                for (int i = 0; i < dataResult.values.size(); i ++) {
                    // Each row is split on backticks. Rows with fewer than two tokens are skipped,
                    // and the first two tokens, trimmed, become the item's two constructor values.
                    ArrayList<String> itemList = CommonUtil.tokenize(dataResult.values.get(i), "`");
                    if (itemList.size() >= 2) {
                        Race race = new Race(itemList.get(0).trim(), itemList.get(1).trim());
                        raceList.add(race);
                    }
                }
                // The occupation request is sent only when the race response carried values.
                reqGetOccupationList();
            }
        } else if (command == QueryService.QUERY_GET_OCCUPATION_LIST) {
            if (dataResult.values != null) {
                for (int i = 0; i < dataResult.values.size(); i ++) {
                    ArrayList<String> itemList = CommonUtil.tokenize(dataResult.values.get(i), "`");
                    if (itemList.size() >= 2) {
                        Occupation occupation = new Occupation(itemList.get(0).trim(), itemList.get(1).trim());
                        occupationList.add(occupation);
                    }
                }
            }
            // This is sent whether or not occupation values came back, so an empty lookup still
            // lets the chain continue; the state and country branches behave the same way.
            reqGetStateList();
        } else if (command == QueryService.QUERY_GET_STATE_LIST) {
            if (dataResult.values != null) {
                for (int i = 0; i < dataResult.values.size(); i ++) {
                    ArrayList<String> itemList = CommonUtil.tokenize(dataResult.values.get(i), "`");
                    if (itemList.size() >= 2) {
                        State state = new State(itemList.get(0).trim(), itemList.get(1).trim());
                        stateList.add(state);
                    }
                }
            }
            reqGetCountryList();
        } else if (command == QueryService.QUERY_GET_COUNTRY_LIST) {
            if (dataResult.values != null) {
                for (int i = 0; i < dataResult.values.size(); i ++) {
                    ArrayList<String> itemList = CommonUtil.tokenize(dataResult.values.get(i), "`");
                    if (itemList.size() >= 2) {
                        Country country = new Country(itemList.get(0).trim(), itemList.get(1).trim());
                        countryList.add(country);
                    }
                }
            }
            reqGetMemberDetails();
        } else if (command == QueryService.QUERY_GET_MEMBER_DETAILS) {
            if (dataResult.values != null) {
                // Only the first row is used. It must split into at least 28 backtick-separated
                // tokens, which are passed to MemberDetails by position.
                ArrayList<String> itemList = CommonUtil.tokenize(dataResult.values.get(0), "`");
                memberDetails = new MemberDetails(
                        itemList.get(0),
                        itemList.get(1),
                        itemList.get(2),
                        itemList.get(3),
                        itemList.get(4),
                        itemList.get(5),
                        itemList.get(6),
                        itemList.get(7),
                        itemList.get(8),
                        itemList.get(9),
                        itemList.get(10),
                        itemList.get(11),
                        itemList.get(12),
                        itemList.get(13),
                        itemList.get(14),
                        itemList.get(15),
                        itemList.get(16),
                        itemList.get(17),
                        itemList.get(18),
                        itemList.get(19),
                        itemList.get(20),
                        itemList.get(21),
                        itemList.get(22),
                        itemList.get(23),
                        itemList.get(24),
                        itemList.get(25),
                        itemList.get(26),
                        itemList.get(27));
                // setupViews needs memberDetails and all four lookup lists, which is why it runs
                // only at the end of the chain.
                setupViews();
            }
        } else if (command == QueryService.QUERY_UPDATE_MEMBER_DETAILS) {
            // The "Finish_Activity" broadcast is sent before this activity finishes itself.
            sendBroadcast(new Intent("Finish_Activity"));
            finish();
            Toast.makeText(ExtendMembershipActivity.this, getString(R.string.updated_successfully), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog is non-cancelable, so the user cannot dismiss it while the chain runs. Each call
     * creates a new dialog and replaces the reference.
     */
    private void showProgress() {
        progress = new ProgressDialog(this, R.style.AlertDialogCustom);
        progress.setTitle(getString(R.string.title_loading));
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.setCancelable(false);
        progress.show();
    }

    /**
     * This does nothing when no dialog exists or it is already hidden. Any exception thrown by
     * dismiss is printed and otherwise ignored.
     */
    public void cancelProgress() {
        if (null != progress && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when every applicable check passes. All checks run even after a failure,
     * so several fields can show errors at once, and focus ends on the last failing text field.
     * The payload fields are overwritten with the inputs even when false is returned.
     */
    private boolean checkInput() {
        boolean valid = true;
        // Name, mobile, birth date and email are read only from the update form. In extension mode
        // they keep the values copied from the record in setupViews.
        if (mUpdateMemberLayout.isShown()) {
            expMonth = mUpdateExpMonth.getText().toString();
            expYear = mUpdateExpYear.getText().toString();
            name = mUpdateName.getText().toString().trim();
            countryCode = countryCodePicker.getSelectedCountryCode();
            // The calling code and national digits are concatenated without "+", matching the
            // stored form parsed in setupViews.
            mobileNo = countryCode + mUpdateMobile.getText().toString().trim();
            dob = mUpdateBirthDate.getText().toString().trim();
            email = mEmailAddress.getText().toString().trim();
        } else {
            expMonth = mExpMonth.getText().toString();
            expYear = mExpYear.getText().toString();
        }

        // A lifetime membership is sent as December, 1000 years from now
        if (expMonth.equalsIgnoreCase("-") && expYear.equalsIgnoreCase("-")) {
            expMonth = "12";
            expYear = String.valueOf(Integer.parseInt(CommonUtil.getCurrentYear()) + 1000);
        }

        // The name, mobile, birth date and email checks run only when the merchant setting's
        // indicator is "1". Otherwise these four fields are sent without being checked, including
        // an unvalidated mobile number.
        if (CommonUtil.getMerchantSetting(ExtendMembershipActivity.this).getBlockTrxPinIndicator().equalsIgnoreCase("1")) {
            if (mUpdateName.isShown()) {
                if (name.length() == 0) {
                    mUpdateName.setError(getString(R.string.enter_your_name));
                    mUpdateName.requestFocus();
                    valid = false;
                }
            }

            if (mUpdateMobile.isShown()) {
                if (mUpdateMobile.getText().toString().length() == 0) {
                    mUpdateMobile.setError(getString(R.string.enter_your_mobile_no));
                    mUpdateMobile.requestFocus();
                    valid = false;
                } else {
                    // If parsing fails, numberProto stays an empty PhoneNumber, which
                    // isValidNumber rejects, so an unparsable number gets the same invalid-number
                    // error.
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    Phonenumber.PhoneNumber numberProto = new Phonenumber.PhoneNumber();
                    try {
                        numberProto = phoneUtil.parse("+" + mobileNo, "");
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }
                    if (phoneUtil.isValidNumber(numberProto)) {
                        mUpdateMobile.setError(null);
                    } else {
                        mUpdateMobile.setError(getString(R.string.invalid_mobile_number));
                        mUpdateMobile.requestFocus();
                        valid = false;
                    }
                }
            }

            if (mUpdateBirthDate.isShown()) {
                if (dob.length() == 0) {
                    mUpdateBirthDate.setError(getString(R.string.enter_your_birth_date));
                    mUpdateBirthDate.requestFocus();
                    valid = false;
                }
            }

            if (mEmailAddress.isShown()) {
                if (email.length() == 0) {
                    mEmailAddress.setError(getString(R.string.enter_your_email));
                    mEmailAddress.requestFocus();
                    valid = false;
                }
            }
        }

        // From here each field is read only when it is on screen. A field that is not on screen
        // keeps its earlier value: the record's value copied in extension mode, or the initial
        // empty string.
        if (mIC.isShown()) {
            IC = mIC.getText().toString().trim();
            if (IC.length() == 0) {
                mIC.setError(getString(R.string.enter_your_nric_passport));
                mIC.requestFocus();
                valid = false;
            }
        }

        if (mAddress.isShown()) {
            address = mAddress.getText().toString().trim();
            if (address.length() == 0) {
                mAddress.setError(getString(R.string.enter_your_address));
                mAddress.requestFocus();
                valid = false;
            }
        }

        // Item text "-" marks the unselected entry. The error goes on the spinner's selected
        // TextView, and unlike the text fields no focus is requested.
        if (mState.isShown()) {
            state = mState.getSelectedItem().toString().trim();
            if (state.equalsIgnoreCase("-")) {
                ((TextView)mState.getSelectedView()).setError(getString(R.string.Select_a_state));
                valid = false;
            }
        } else if (mStateText.isShown()) {
            state = mStateText.getText().toString().trim();
        }

        // Country and race are taken from the model objects (short name and capitalised name),
        // while state and occupation use the item text.
        if (mCountry.isShown()) {
            country = ((Country) mCountry.getSelectedItem()).getShortName();
            if (country.equalsIgnoreCase("-")) {
                ((TextView)mCountry.getSelectedView()).setError(getString(R.string.Select_a_country));
                valid = false;
            }
        }

        if (mRace.isShown()) {
            race = ((Race)mRace.getSelectedItem()).getCapitalizedName();
            if (race.equalsIgnoreCase("-")) {
                ((TextView)mRace.getSelectedView()).setError(getString(R.string.Select_race));
                valid = false;
            }
        }

        if (mOccupation.isShown()) {
            occupation = mOccupation.getSelectedItem().toString().trim();
            if (occupation.equalsIgnoreCase("-")) {
                ((TextView)mOccupation.getSelectedView()).setError(getString(R.string.Select_occupation));
                valid = false;
            }
        }

        // Gender and marital status are not validated; whichever item is selected is sent.
        if (mGender.isShown()) {
            gender = ((Gender) mGender.getSelectedItem()).getShortName();
        }

        if (mMaritalStatus.isShown()) {
            maritalStatus = mMaritalStatus.getSelectedItem().toString().trim();
        }

        // Only one of month/year set to "-" is an invalid expiry
        int expiryCount = 0;
        // A both-"-" expiry was already mapped to a lifetime date above, so the count here is 0 or
        // 1. For example, month "5" with year "-" gives 1 and is rejected.
        if (expMonth.equalsIgnoreCase("-")) {
            expiryCount++;
        }
        if (expYear.equalsIgnoreCase("-")) {
            expiryCount++;
        }
        if (expiryCount == 1) {
            displayErrorAlertDialog(getString(R.string.err_invalid_exp_date));
            valid = false;
        }

        return valid;
    }

    /**
     * setupViews builds this dialog each time it runs. It offers 1 to 12 without wrapping, and OK
     * writes the number without zero padding, so March becomes "3".
     */
    private void setupMonthPicker() {
        monthDialog = new Dialog(this, R.style.AlertDialogCustom);
        monthDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        monthDialog.setContentView(R.layout.number_picker);

        mMonthPicker = monthDialog.findViewById(R.id.mNumberPicker);
        TextView mTitle = monthDialog.findViewById(R.id.mTitle);
        Button mOk = monthDialog.findViewById(R.id.mOk);
        Button mCancel = monthDialog.findViewById(R.id.mCancel);

        mTitle.setText(getString(R.string.select_month));

        mMonthPicker.setMaxValue(12);
        mMonthPicker.setMinValue(1);

        mMonthPicker.setWrapSelectorWheel(false);

        monthDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one form is visible at a time, so whichever checkbox is on screen picks the
                // target field. If neither is shown, the value is dropped and the dialog just
                // closes.
                if (mNoExpDate.isShown()) {
                    mExpMonth.setText(String.valueOf(mMonthPicker.getValue()));
                } else if (mUpdateNoExpDate.isShown()) {
                    mUpdateExpMonth.setText(String.valueOf(mMonthPicker.getValue()));
                }

                monthDialog.dismiss();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDialog.dismiss();
            }
        });
    }

    /**
     * The year dialog ranges from the current year to 2999 without wrapping, so past years cannot
     * be picked.
     */
    private void setupYearPicker() {
        yearDialog = new Dialog(this, R.style.AlertDialogCustom);
        yearDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        yearDialog.setContentView(R.layout.number_picker);

        mYearPicker = yearDialog.findViewById(R.id.mNumberPicker);
        TextView mTitle = yearDialog.findViewById(R.id.mTitle);
        Button mOk = yearDialog.findViewById(R.id.mOk);
        Button mCancel = yearDialog.findViewById(R.id.mCancel);

        // This relies on the timestamp starting with a four-digit year, which the parseInt below
        // needs.
        String currentYear = CommonUtil.getCurrentDateTimestamp().substring(0, 4);

        mTitle.setText(getString(R.string.select_year));

        mYearPicker.setMaxValue(2999);
        mYearPicker.setMinValue(Integer.parseInt(currentYear));

        mYearPicker.setWrapSelectorWheel(false);

        yearDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extension form is detected by its checkbox and the update form by its year
                // field itself; either way, only the visible form receives the year.
                if (mNoExpDate.isShown()) {
                    mExpYear.setText(String.valueOf(mYearPicker.getValue()));
                } else if (mUpdateExpYear.isShown()) {
                    mUpdateExpYear.setText(String.valueOf(mYearPicker.getValue()));
                }

                yearDialog.dismiss();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearDialog.dismiss();
            }
        });
    }

    /**
     * This returns a fresh list on every call. The order M then F must match the adapter built in
     * setupViews, because getGenderSpinnerIndex reads this list by spinner position.
     */
    private ArrayList<Gender> getGenderArray() {
        ArrayList<Gender> genderArrayList = new ArrayList<>();
        genderArrayList.add(new Gender("M", getString(R.string.male)));
        genderArrayList.add(new Gender("F", getString(R.string.female)));
        return genderArrayList;
    }

    /**
     * This is a linear, case-insensitive search on item text. An unmatched or null value returns
     * 0, the first item.
     */
    private int getSpinnerIndex(Spinner spinner, String value){
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i ++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(value)){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * It walks spinner positions but reads countryList by index, which lines up because the
     * country adapter wraps countryList itself.
     */
    private int getCountrySpinnerIndex(Spinner spinner, String value){
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i ++) {
            if (countryList.get(i).getShortName().equalsIgnoreCase(value)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The gender list is rebuilt on every iteration. Matching still works because each build
     * yields the same two items in adapter order.
     */
    private int getGenderSpinnerIndex(Spinner spinner, String value){
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i ++) {
            if (getGenderArray().get(i).getShortName().equalsIgnoreCase(value)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
