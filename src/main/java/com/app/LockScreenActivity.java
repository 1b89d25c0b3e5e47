package com.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lite.reddit.R;
import com.model.Account;
import com.utils.AppUtils;

/**
 * The passcode screen, started for result (request PASSCODE_REQUEST) with "type" and "user" (Account JSON).
 * Type 1 creates a passcode, 0 changes it (the current one first), 2 unlocks the current account,
 * 3 unlocks an account before switching to it. It returns "type" and "user" (with the new passcode
 * for 0 and 1), or type 4 when the user logs in with another account instead.
 */
public class LockScreenActivity extends AppCompatActivity {
    private int type;
    private Account account;
    private boolean currentConfirmed;
    private TextView messageView;
    private EditText passcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        type = getIntent().getIntExtra("type", 2);
        account = AppUtils.fromJson(getIntent().getStringExtra("user"), Account.class);
        messageView = (TextView) findViewById(R.id.lock_message);
        passcodeView = (EditText) findViewById(R.id.passcode);
        if (type == 1) {
            messageView.setText(getString(R.string.passcode_create, account.getName()));
        } else if (type == 0) {
            messageView.setText(R.string.passcode_current);
        } else {
            messageView.setText(getString(R.string.passcode_unlock, account.getName()));
            findViewById(R.id.other_account).setVisibility(View.VISIBLE);
        }
    }

    public void onUnlock(View view) {
        String typed = passcodeView.getText().toString();
        passcodeView.setText("");
        if (typed.isEmpty()) {
            AppUtils.showToast(this, getString(R.string.passcode_empty));
        } else if (type == 1 || (type == 0 && currentConfirmed)) {
            account.setPasscode(typed);
            finishWith(type);
        } else if (!typed.equals(account.getPasscode())) {
            AppUtils.showToast(this, getString(R.string.passcode_wrong));
        } else if (type == 0) {
            currentConfirmed = true;
            messageView.setText(R.string.passcode_new);
        } else {
            finishWith(type);
        }
    }

    public void onOtherAccount(View view) {
        finishWith(4);
    }

    private void finishWith(int resultType) {
        Intent result = new Intent();
        result.putExtra("type", resultType);
        result.putExtra("user", AppUtils.toJson(account));
        setResult(RESULT_OK, result);
        finish();
    }

    /** A locked account stays hidden: back leaves the app instead of revealing it. */
    @Override
    public void onBackPressed() {
        if (type == 2) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
