package com.lorvavo.tbb_vip.authen;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.lorvavo.tbb_vip.R;

/**
 * Keeps the logged-in member as an AccountManager account of the app's type: name = user,
 * password, and the user data "member_id", "account_num" and "name" that Member_model reads back.
 */
public class Login {

    public boolean getLogin(String member_id, String user, String pass, String account_num, String name, Context ctx) {
        try {
            AccountManager am = AccountManager.get(ctx);
            Account account = new Account(user, ctx.getString(R.string.ACCOUNT_TYPE));
            if (!am.addAccountExplicitly(account, pass, null)) {
                // The account exists already: refresh what it holds.
                am.setPassword(account, pass);
            }
            am.setUserData(account, "member_id", member_id);
            am.setUserData(account, "account_num", account_num);
            am.setUserData(account, "name", name);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
