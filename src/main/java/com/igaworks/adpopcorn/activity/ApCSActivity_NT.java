/*
 * Builds a support form in onCreate, using text from the shared APListJsonParser. send checks the
 * address against Patterns.EMAIL_ADDRESS and requires a question that is not blank; otherwise it
 * shows the parser's error text in a TextView that starts hidden. On success it opens a mail
 * chooser with a subject, the reply address, the question and APLog.read_cs_log, then finishes
 * with bridgeFinish = true. The list button finishes without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.listview.APListJsonParser;

/**
 * The support form: the user's reply address and question. Sending hands them, with the campaign
 * key and the support log, to the device's mail app, then returns bridgeFinish to the bridge.
 */
public class ApCSActivity_NT extends Activity {
	private final APListJsonParser jsonParser = APListJsonParser.getAPListJsonParser();
	private EditText emailInput;
	private EditText messageInput;
	private TextView formError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		form.setPadding(20, 20, 20, 20);
		emailInput = new EditText(this);
		emailInput.setHint(jsonParser.email_address);
		messageInput = new EditText(this);
		messageInput.setHint(jsonParser.qa_request);
		messageInput.setMinLines(4);
		formError = new TextView(this);
		// Stays GONE until the first error; after that it stays visible with the last error until
		// the form closes.
		formError.setVisibility(View.GONE);
		Button send = new Button(this);
		send.setText(jsonParser.send_email);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		Button list = new Button(this);
		list.setText(jsonParser.show_ad_list);
		list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		form.addView(emailInput);
		form.addView(messageInput);
		form.addView(formError);
		form.addView(send);
		form.addView(list);
		setContentView(form);
	}

	private void send() {
		// Both inputs are trimmed, so surrounding spaces don't fail the address check and a
		// question of only spaces counts as empty.
		String email = emailInput.getText().toString().trim();
		String message = messageInput.getText().toString().trim();
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			showFormError(jsonParser.email_form_error);
		} else if (message.length() == 0) {
			showFormError(jsonParser.no_message);
		} else {
			String campaignKey = getIntent().getStringExtra("campaignKey");
			// The message/rfc822 type offers mail apps. The subject is the send_email text
			// followed by " [key]" when a campaignKey extra is present, for example "… [abc]".
			Intent mail = new Intent(Intent.ACTION_SEND)
					.setType("message/rfc822")
					.putExtra(Intent.EXTRA_SUBJECT, jsonParser.send_email + (campaignKey != null ? " [" + campaignKey + "]" : ""))
					.putExtra(Intent.EXTRA_TEXT, "reply: " + email + "\n\n" + message + "\n\n" + APLog.read_cs_log(this));
			startActivity(Intent.createChooser(mail, jsonParser.noti_cs_loading));
			// The toast and the result are set as soon as the chooser starts; the mail app's
			// outcome is not awaited.
			Toast.makeText(this, jsonParser.send_success, Toast.LENGTH_SHORT).show();
			// The result is set before finish so the bridge receives bridgeFinish when this
			// activity closes.
			setResult(RESULT_OK, new Intent().putExtra("bridgeFinish", true));
			finish();
		}
	}

	private void showFormError(String error) {
		formError.setText(error);
		formError.setVisibility(View.VISIBLE);
	}
}
