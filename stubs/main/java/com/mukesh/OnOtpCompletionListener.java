// Stand-in for android-otpview-pinview's com.mukesh.OnOtpCompletionListener (not served by any registry here).
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
