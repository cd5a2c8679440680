package com.ixbevan.lms.hybridmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void loginOpensHomeWithTiles() {
        MainActivity main = login();
        assertEquals(TID, CommonUtil.getMerchantProfile(main).getTID());
        String screen = screenText(main);
        assertTrue(screen, screen.contains(main.getString(R.string.redemption)));
    }
}
