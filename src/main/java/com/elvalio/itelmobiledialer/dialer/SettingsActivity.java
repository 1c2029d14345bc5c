/*
 * Lets the user enter the account and the always-ask choice, and saves them to the shared
 * "MobileDialer" preferences.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R;

/** The settings screen (request 1): Save keeps the account and returns RESULT_OK, Back cancels. */
public class SettingsActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        findViewById(R.id.save).setOnClickListener(view -> {
            // Writes to the same file RootActivity.register checks, so saved non-empty credentials
            // let registration go ahead.
            getSharedPreferences("MobileDialer", MODE_PRIVATE).edit()
                    .putString("username", text(R.id.username))
                    .putString("password", text(R.id.password))
                    .putInt("alwaysask", this.<RadioGroup>findViewById(R.id.always_ask).getCheckedRadioButtonId())
                    .commit();
            // Only Save sets RESULT_OK; Back finishes with the default RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.back).setOnClickListener(view -> finish());
    }

    private String text(int id) {
        return this.<EditText>findViewById(id).getText().toString();
    }
}
