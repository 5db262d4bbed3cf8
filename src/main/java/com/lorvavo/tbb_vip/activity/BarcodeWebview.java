package com.lorvavo.tbb_vip.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.model.changeLanguage;

/**
 * Shows the payment code page of the "acc" extra, in the app's language.
 */
public class BarcodeWebview extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_payment);
        String acc = getIntent().getExtras().getString("acc");
        String lang = changeLanguage.isThai(this) ? "th" : "en";
        // E.g. acc "8800000001" in Thai gives .../barcode/8800000001/th.
        WebDetail.showPage(this, "https://pay.provider.example/barcode/" + acc + "/" + lang,
                getString(R.string.title_payment));
    }
}
