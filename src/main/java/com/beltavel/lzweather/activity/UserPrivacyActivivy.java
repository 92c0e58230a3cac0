/*
 * Shows the privacy policy and the user agreement. Each is held as an HTML string resource and
 * converted with Html.fromHtml into styled text for its own TextView. The image button only closes
 * the screen.
 */
package com.beltavel.lzweather.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beltavel.lzweather.R;

public class UserPrivacyActivivy extends Activity {
private TextView textView;
    private TextView user_agreement;
    private ImageButton ib_go_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        textView=(TextView) findViewById(R.id.text_privacy);
        user_agreement = (TextView) findViewById(R.id.user_agreement);
        ib_go_back=(ImageButton)findViewById(R.id.ib_go_back);
        ib_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // From API 24 (N), fromHtml takes a flags argument, and FROM_HTML_MODE_COMPACT separates
        // block elements with single line breaks. Older releases only offer the one-argument form,
        // so the same two resources are converted without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(getResources().getString(R.string.privacy_policy), Html.FROM_HTML_MODE_COMPACT));
            user_agreement.setText(Html.fromHtml(getResources().getString(R.string.user_agreement), Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setText(Html.fromHtml(getResources().getString(R.string.privacy_policy)));
            user_agreement.setText(Html.fromHtml(getResources().getString(R.string.user_agreement)));
        }

    }
}
