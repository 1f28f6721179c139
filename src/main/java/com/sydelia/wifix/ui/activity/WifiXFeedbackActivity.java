package com.sydelia.wifix.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sydelia.wifix.R;
import com.sydelia.wifix.assist.AssistRequest;
import com.sydelia.wifix.data.CacheStore;
import com.sydelia.wifix.data.entity.FeedbackRequest;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.network.PrefsUtil;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.request.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback form: the text and an optional e-mail address go to the server through the assist
 * request. An empty text is not sent.
 */
public class WifiXFeedbackActivity extends BaseActivity {

    EditText contentInput, emailInput;

    Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wifix_feedback);
        setBackToolbar(getString(R.string.navigation_feedback));

        contentInput = (EditText) findViewById(R.id.et_feedback_content);
        emailInput = (EditText) findViewById(R.id.et_feedback_email);
        sendButton = (Button) findViewById(R.id.btn_feedback_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.text_feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        final FeedbackRequest feedback = new FeedbackRequest();
        feedback.setContent(content);
        try {
            // The e-mail travels inside "other" as JSON, e.g. {"email":""} when the field is left
            // empty.
            feedback.setOther(new JSONObject().put("email", emailInput.getText().toString().trim()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The cached token comes first; the stored preference is read only when the cache has
        // none.
        String token = CacheStore.getInstance(this).getString("token");
        if (TextUtils.isEmpty(token)) {
            token = PrefsUtil.getString(this, "token");
        }
        // Disabled until the server answers, so repeated taps don't send the feedback twice.
        sendButton.setEnabled(false);
        if (TextUtils.isEmpty(token)) {
            // no token yet: ask the server for one first, as the home screen does
            WifiHelper.syncToken(this, new WifiHelper.ResultCallback() {
                @Override
                public void onResult(Object msg, int code) {
                    if (code == 200) {
                        // Only a 200 answer is stored as the token.
                        PrefsUtil.putString(WifiXFeedbackActivity.this, "token", (String) msg);
                    }
                    send(feedback, (String) msg);
                }
            });
            return;
        }
        send(feedback, token);
    }

    private void send(FeedbackRequest feedback, String token) {
        // Network type 1 is sent as "wifi", any other value as "mobile".
        String networkType = 1 == DeviceUtils.getNetworkType(this) ? "wifi" : "mobile";
        new AssistRequest(getApplicationContext(), token, feedback, DeviceUtils.getCountry(this),
                DeviceUtils.getAppVersionName(this), DeviceUtils.getAndroidId(this), DeviceUtils.getLanguage(this),
                networkType, DeviceUtils.getScreenHeight(this), DeviceUtils.getScreenWidth(this))
                .sendRequest(new ApiRequest.ResultCallback() {
                    @Override
                    public void onResult(int code, Object result) {
                        sendButton.setEnabled(true);
                        if (code == 200) {
                            Toast.makeText(WifiXFeedbackActivity.this, R.string.text_feedback_sent, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(WifiXFeedbackActivity.this, R.string.text_feedback_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
